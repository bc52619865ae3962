/*
 * Keeps boolean AI settings keyed by int in two concurrent maps. setSettingValue stages values,
 * commit moves them into the live map and writes them to the private "ai_setting" preferences,
 * reset drops unstaged ones, and initAiSettingFromLocal reloads stored values. initialize must run
 * first, or nothing is persisted or loaded.
 */
package aisetting

import android.content.Context
import com.oplus.ums.common.aisetting.AiSettingComponent
import com.oplus.ums.common.logger.LogUtils2
import java.util.concurrent.ConcurrentHashMap

/**
 * The AI setting component that ComponentManager loads (META-INF/services): values are staged with
 * [setSettingValue], applied and stored by [commit], dropped by [reset], and read back from the local
 * store by [initAiSettingFromLocal].
 */
class AiSettingManagerImpl : AiSettingComponent {

    private val staged = ConcurrentHashMap<Int, Boolean>()
    private val settings = ConcurrentHashMap<Int, Boolean>()

    @Volatile
    private var context: Context? = null

    override fun initialize(context: Context) {
        LogUtils2.d(TAG, "initialize")
        // Falls back to the given context when it has no application context.
        this.context = context.applicationContext ?: context
    }

    override fun setSettingValue(i: Int, z: Boolean) {
        staged[i] = z
    }

    override fun commit() {
        val values = HashMap(staged)
        // Two-argument remove drops a key only if it still holds the copied value, so a value
        // staged again during commit waits for the next commit.
        values.forEach { (key, value) -> staged.remove(key, value) }
        settings.putAll(values)
        LogUtils2.d(TAG, "commit ${values.size} values")
        val ctx = context ?: return
        val editor = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
        // Keys are stored as decimal strings, so setting 7 becomes "7".
        values.forEach { (key, value) -> editor.putBoolean(key.toString(), value) }
        editor.apply()
    }

    override fun reset() {
        LogUtils2.d(TAG, "reset ${staged.size} staged values")
        staged.clear()
    }

    fun getSettingValue(i: Int): Boolean? = settings[i]

    fun initAiSettingFromLocal() {
        val ctx = context ?: return
        ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).all.forEach { (key, value) ->
            val id = key.toIntOrNull()
            // Entries with a non-numeric key or a non-Boolean value are skipped.
            if (id != null && value is Boolean) settings[id] = value
        }
        LogUtils2.d(TAG, "initAiSettingFromLocal ${settings.size} values")
    }

    private companion object {
        const val TAG = "AISettingManagerImpl"
        const val SP_NAME = "ai_setting"
    }
}
