/*
 * Supplies the DeepThinker bridge from the DTUtil client connection, or null when there is no
 * connection.
 */
package app.decision.calc

import com.oplus.deepthinker.platform.server.IDeepThinkerBridge
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.utils.DeepThinkerTask
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.utils.DTUtil
import java.util.function.Supplier

class DeepThinkerBridgeSupplier(private val util: DTUtil) : Supplier<IDeepThinkerBridge?> {
    override fun get(): IDeepThinkerBridge? {
        val clientConnection = util.clientConnection
        val deepThinkerBridge =
            if (clientConnection == null) null else clientConnection.deepThinkerBridge
        // Each get also submits a DeepThinkerTask, built from 3, the possibly null bridge and
        // util, before returning.
        LogUtils2.submit("DT_Calculate_DTUtil", DeepThinkerTask(3, deepThinkerBridge, util))
        return deepThinkerBridge
    }
}
