package app.groupcard.broadcast

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.app.groupcard.popup.PopupItem
import garsatia.app.groupcard.popup.PopupItemId
import garsatia.appplugin.groupcard.R

/**
 * The one-time guide that explains the group card: the card service shows it (through its
 * RemoveGroupCardProvider) the first time the user touches the card or opens its menu, on card
 * service versions that declare it ("isSupportGroupCardGuide").
 */
object GuideDialogHelper {

    private const val TAG = "GuideDialogHelper"
    private const val UMS_PACKAGE = "com.oplus.garsatia.ums"
    private const val KEY_GUIDE_SUPPORT = "isSupportGroupCardGuide"
    private const val PREF_NAME = "group_card_guide"
    private const val KEY_GUIDE_SHOWN = "guide_shown"
    private val removeGroupCardUri: Uri = Uri.parse("content://com.oplus.garsatia.ums.RemoveGroupCardProvider")

    @Volatile
    private var guideSupported = false

    @Volatile
    private var guideShown = true

    fun initialize(context: Context) {
        refreshGuide(context)
    }

    /** Reads again whether the guide was shown, before a group card is created. */
    fun prepare(context: Context) {
        guideShown = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_GUIDE_SHOWN, false)
    }

    /** Reads again whether the card service offers the guide (e.g. after it was updated). */
    fun refreshGuide(context: Context) {
        guideSupported = try {
            context.packageManager.getApplicationInfo(UMS_PACKAGE, PackageManager.GET_META_DATA)
                .metaData?.getBoolean(KEY_GUIDE_SUPPORT, false) ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        prepare(context)
        GCPLog.i(TAG, "refreshGuide supported=$guideSupported shown=$guideShown")
    }

    fun canShowGuide(context: Context): Boolean = guideSupported && !guideShown

    /** Asks the card service to show the guide; it counts as shown once the service took it. */
    fun showGuideDialog(context: Context) {
        val success = runCatching {
            context.contentResolver.call(removeGroupCardUri, "showGroupCardGuideDialog", null, null)
                ?.getBoolean("success", false) ?: false
        }.onFailure { GCPLog.e(TAG, "showGuideDialog error: ${it.message}") }.getOrDefault(false)
        if (success) {
            guideShown = true
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_GUIDE_SHOWN, true).apply()
        }
    }

    /**
     * The menu of a scene, with an entry that opens the guide while it was not shown yet.
     */
    fun addRecommendItems(
        context: Context,
        popupItems: List<PopupItem>,
        sceneId: Long,
        forceMustRecommend: Boolean,
    ): List<PopupItem> {
        if (!canShowGuide(context)) return popupItems
        GCPLog.d(TAG, "addRecommendItems sceneId=$sceneId forceMustRecommend=$forceMustRecommend")
        val iconView = View(context).apply { setBackgroundResource(R.drawable.card_popup_information_ic) }
        val textView = TextView(context).apply { setText(R.string.group_card_recommend_service) }
        return popupItems + PopupItem(PopupItemId.SELL_MODE_SERVICE_INTRODUCTION, iconView, textView, null) {
            showGuideDialog(context)
        }
    }
}
