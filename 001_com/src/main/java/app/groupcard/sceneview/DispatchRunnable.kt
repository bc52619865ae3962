package app.groupcard.sceneview

import com.oplus.ums.common.logger.LogUtils2.LogFacade
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardFragment
import java.util.stream.Stream

class DispatchRunnable(
    @JvmField val targetF: Any,
    @JvmField val variantOverride: Int
) : Runnable {

    /**
     * Each branch casts targetF to a different type; variantOverride must match the type passed
     * in. Variants 0 (the vendor tool tip's layout refresh, on its private fields) and 2 (the
     * absent CardComponentService's puller) are not built: nothing creates them.
     */
    override fun run() {
        when (variantOverride) {
            1 -> {
                (targetF as Stream<*>).close()
            }
            else -> {
                val fragment = targetF as EditDefaultCardFragment
                // Null-safe because the recycler view may not exist when the start action runs;
                // the log then shows alpha=null.
                EditDefaultCardFragment.getRecyclerview(fragment)?.alpha = 0f
                LogFacade.debug(
                    "EditDefaultCardFragment",
                    "withStartAction alpha=${EditDefaultCardFragment.getRecyclerview(fragment)?.alpha}"
                )
            }
        }
    }
}
