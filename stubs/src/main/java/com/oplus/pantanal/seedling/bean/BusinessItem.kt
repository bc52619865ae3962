// Stand-in for the host's seedling support SDK bean of a business event, which can't be had: the type the event listeners receive.
package com.oplus.pantanal.seedling.bean

open class BusinessItem
