package com.oplus.seedling.sdk.pid

/** The process ids of the card hosts (by host package) and of the UMS processes. */
class PidInfo {
    var hostPidMap: HashMap<String, HashSet<Int>> = HashMap()
    var umsPidSet: HashSet<Int> = HashSet()
}
