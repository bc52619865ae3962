// Stand-in for the host's seedling support SDK card observer type, which can't be had: the type the card observers implement.
package com.oplus.pantanal.seedling.observer

interface ISeedlingCardObserver
