/*
 * Implements AuthenticationDao by keeping the given database as a RoomDatabase and building an
 * IInteractionDecisionListener from it.
 */
package app.auth.data

import androidx.room.RoomDatabase
import com.oplus.ocs.authenticate.data.AuthenticationDao
import com.oplus.ocs.authenticate.data.AuthenticationDb

class AuthenticationDaoImpl(database: AuthenticationDb) : AuthenticationDao {
    val database: RoomDatabase = database

    val dao: IInteractionDecisionListener = IInteractionDecisionListener(database)
}
