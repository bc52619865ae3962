/*
 * Empty implementation that holds the given Room database and declares no queries.
 */
package dao

import androidx.room.RoomDatabase

class ServiceEnhancedDaoImpl(@Suppress("unused") private val database: RoomDatabase) : ServiceEnhancedDao
