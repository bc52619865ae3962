// Stand-in for the host's seedling support SDK card bean, which can't be had: the type the card updaters encode for.
package com.oplus.pantanal.seedling.bean

open class SeedlingCard
