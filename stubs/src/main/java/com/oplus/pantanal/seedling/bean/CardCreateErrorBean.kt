// Stand-in for the host's seedling support SDK bean of a card the host failed to create, which can't be had: the type
// the event provider receives.
package com.oplus.pantanal.seedling.bean

open class CardCreateErrorBean
