package androidx.window.embedding

import androidx.window.reflection.ReflectionUtils
import com.oplus.ocs.base.common.AuthResult
import com.oplus.pantanal.ums.R
import com.oplus.ums.card.common.StringHelper
import com.oplus.ums.card.configuration.data.entity.MergeResponse
import com.garsatia.teltavel.main.view.ToolbarBehavior
import com.garsatia.server.decision.manager.DecisionEvent
import logtext.LogText
import app.UpkResolveTask
import java.io.File
import java.util.Arrays

/**
 * Lambda implementation for reflection-based tasks and resource accessors.
 */
class ReflectiveTaskSupplier(val instance: Any, val kind: Int) :
    () -> Any? {

    /**
     * As in the other suppliers, kind decides the expected type of instance and a mismatch throws
     * at the cast.
     */
    override fun invoke(): Any? = when (kind) {
        // Reflection method lookup (clearEmbeddedActivityWindowInfoCallback)
        0 -> {
            // getMethod throws NoSuchMethodException if the class returned by b() has no public
            // no-argument method of that name.
            val method = (instance as SafeActivityEmbeddingComponentProvider).b()
                .getMethod("clearEmbeddedActivityWindowInfoCallback")
            ReflectionUtils.e(method)
        }
        // Log info accessor
        1 -> {
            val e = instance as MergeResponse
            e.logInfo
        }
        // Permission status log message
        2 -> {
            val e = instance as AuthResult
            val pkg = StringHelper.trimOrNull(e.packageName)
            // Arrays.toString prints "null" for a null permissions array instead of throwing.
            val permission = Arrays.toString(e.permissions)
            "addPermissionStatusToList: pkg = " + pkg + ", errorCode = " + e.errorCode + ", permission = " +
                permission
        }
        // Resources accessor
        3 -> {
            val e = instance as ToolbarBehavior
            // Reading the lazy value here creates the resources on first use.
            val resources = e.resources.value
            resources.getDimensionPixelOffset(R.dimen.toolbar_alpha_range_change_offset)
        }
        // Cloud result keys log message
        4 -> {
            // A null map prints "cloud result: null".
            val e = instance as Map<*, *>?
            "queryCloudResult, cloud result: ${e?.keys}"
        }
        // Need remove UPK set debug
        5 -> {
            val e = instance as UpkResolveTask
            "mNeedRemoveUpkSet left " + e.existingRepos + "."
        }
        // Timestamp info
        6 -> {
            val e = instance as DecisionEvent
            LogText.concat("timestamp : ", e.timestamp)
        }
        // Fallback: file update log message
        else -> {
            val e = instance as File
            "onFileUpdated in: $e"
        }
    }
}
