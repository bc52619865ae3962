// Stand-in for the host's seedling support SDK card options bean, which can't be had: the type the card updaters take.
package com.oplus.pantanal.seedling.update

open class SeedlingCardOptions
