/*
 * Joins type, cardId and hostId with '&' into one card key string.
 */
package com.garsatia.teltavel.main.data

import garsatia.app.bean.CardViewInfo

val CardViewInfo.key
    get() = "${type}&${cardId}&${hostId}"
