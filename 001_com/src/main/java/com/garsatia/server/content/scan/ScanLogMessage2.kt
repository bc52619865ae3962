/*
 * Defers one of two log texts chosen by the constructor. The first reports a waiting scan task
 * with its current and last times. The second compares a stored RepoInfo's versionCode with a
 * seedling versionCode.
 */
package com.garsatia.server.content.scan

import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo

class ScanLogMessage2 : Function0<Any> {
    override fun invoke(): Any {
        // data is cast according to type: a Long? for 0 and a RepoInfo for any other value,
        // matching what each constructor stores.
        val ret = when(type) {
            0 -> "scan return,scanTask ${name} is waiting, currentTime = $number, " +
                    "lastTime = ${(data as Long?)}"
            else -> "repoInfo serviceId:$name versionCode:${(data as RepoInfo).versionCode}" +
                    " and seedlingInfo versionCode:$number"
        }
        return ret
    }

    val type: Int
    val name: String
    val number: Long
    val data: Any?

    constructor(TAG: String, currentTime: Long, lastTime: Long?) {
        this.type = 0
        this.name = TAG
        this.number = currentTime
        // A null lastTime is printed as "null".
        this.data = lastTime
    }

    constructor(serviceId: String, repoInfo: RepoInfo, versionCode: Long) {
        this.type = 1
        this.name = serviceId
        this.data = repoInfo
        this.number = versionCode
    }
}
