/*
 * Room database that exposes one DAO for card display rows.
 */
package com.oplus.garsatia.ums.cardservice.repository.request.data

import androidx.room.RoomDatabase

abstract class CardServiceDisplayDatabase : RoomDatabase() {

    abstract fun getCardServiceDao(): CardRequestDao
}
