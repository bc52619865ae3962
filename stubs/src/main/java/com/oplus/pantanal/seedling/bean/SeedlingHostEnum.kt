// Stand-in for the host's seedling support SDK host names, which can't be had: the hosts a seedling card shows on.
package com.oplus.pantanal.seedling.bean

enum class SeedlingHostEnum {
    Launcher,
    CarLauncher
}
