package androidx.window.embedding

import com.oplus.ocs.base.common.AuthResult
import com.oplus.ums.card.common.trimOrNull
import com.oplus.ums.card.configuration.data.entity.MergeResponse
import com.garsatia.server.decision.manager.DecisionEvent
import text.StringFormatter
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
        // Log info accessor
        1 -> {
            val e = instance as MergeResponse
            e.getLogInfo()
        }
        // Permission status log message
        2 -> {
            val e = instance as AuthResult
            val pkg = e.packageName.trimOrNull()
            // Arrays.toString prints "null" for a null permissions array instead of throwing.
            val permission = Arrays.toString(e.permissions)
            "addPermissionStatusToList: pkg = " + pkg + ", errorCode = " + e.errorCode + ", permission = " +
                permission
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
            StringFormatter.concat("timestamp : ", e.timestamp)
        }
        // Fallback: file update log message
        else -> {
            val e = instance as File
            "onFileUpdated in: $e"
        }
    }
}
