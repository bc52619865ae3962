package teltavel.display

import android.content.Context
import android.content.Intent
import com.garsatia.teltavel.main.AIBriefSettingActivity

/** Opens the brief's settings pages. */
object SettingsNavigator {
    /** The brief's settings screen, told which page [source] opened it. */
    fun openSettings(context: Context, source: String) {
        context.startActivity(
            Intent(context, AIBriefSettingActivity::class.java).putExtra("extra_entry_source", source)
        )
    }
}
