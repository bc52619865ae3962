/*
 * Registers two services of the same package through ServiceRegisterMgr and reads back the
 * fluid-cloud row each one gets from nordeViaDao. Before that, ServiceIdResolver learns both
 * service ids, and a row for 268451923 is stored with its own switch values. The row for 536878801
 * is expected to take closeEntry 1 and serviceSwitch 0 over from that stored row. The row for
 * 536878000 keeps closeEntry 0 and serviceSwitch 1.
 */
package nordevia.service

import android.app.Application
import cloud.CloudEntityStore
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo
import com.garsatia.server.repository.entry.NordeViaEntity
import com.garsatia.server.repository.support.ServiceIdResolver
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The register's fluid-cloud row of a new service keeps the user's switches of the stored service it follows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServiceRegisterMgrTest {

    /**
     * Builds a main repo entry for the id and asserts that registerRepo accepted it. It returns
     * the row the register wrote, and the !! fails the test if no row was written.
     */
    private fun register(serviceId: String): NordeViaEntity {
        val repo = RepoInfo("h$serviceId", "com.example.box", serviceId, 2L, null, isMain = 1, url = "u", name = "box", supportEntry = 1)
        assertTrue(ServiceRegisterMgr.registerRepo(repo, arrayListOf()))
        return CloudEntityStore.nordeViaDao().findByServiceId(serviceId)!!
    }

    @Test
    fun theBoxServiceTakesTheSwitchesOfTheStoredOneAndOthersKeepTheirOwn() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        ServiceIdResolver().addServices(listOf(ServiceInfo("536878801", "com.example.box", 2, 0), ServiceInfo("536878000", "com.example.box", 2, 0)))
        // The stored row must exist before the first registration, since that registration is
        // expected to copy its switches.
        CloudEntityStore.nordeViaDao().insertAll(listOf(NordeViaEntity("268451923", 1, 0, null, "old box", 1, 0, 0)))

        val box = register("536878801")
        assertEquals(1, box.closeEntry)
        assertEquals(0, box.serviceSwitch)
        val other = register("536878000")
        assertEquals(0, other.closeEntry)
        assertEquals(1, other.serviceSwitch)
    }
}
