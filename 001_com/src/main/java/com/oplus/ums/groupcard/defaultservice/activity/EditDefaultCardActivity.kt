/*
 * Shows the default-card editor as a bottom sheet that holds EditDefaultCardFragment. Before
 * inflating, onCreate classifies the screen to decide large mode and writes pixel sizes into
 * CardDimens. While the activity is alive, Glide runs at HIGH memory and
 * CardPreviewHelper.showLoadFailureToast is true; onDestroy reverts both, unregisters the
 * broadcast receiver and dismisses the sheet. A press of Home or Recents finishes the activity
 * with result DEFAULT_CODE.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowInsetsCompat
import card.MiscTask
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.nearme.instant.xcard.ListenerAdapter
import com.oplus.account.netrequest.utils.CardDimens
import com.oplus.pantanal.ums.R
import com.oplus.garsatia.ums.groupcard.databinding.GroupCardBinding
import com.oplus.systembarlib.ActivitySystemBarController
import com.oplus.systembarlib.SystemBarOwner
import com.oplus.systembarlib.SystemBarStyle
import com.oplus.systembarlib.SystemBarUtils
import com.oplus.ums.common.logger.LogUtils2.LogFacade
import com.oplus.ums.groupcard.defaultservice.utils.CardPreviewHelper
import com.oplus.ums.groupcard.defaultservice.utils.DeviceTypeUtils
import com.oplus.ums.card.common.FoldScreenJudge
import com.oplus.ums.groupcard.defaultservice.utils.ScreenType
import com.oplus.ums.groupcard.defaultservice.utils.createResolutionContext
import compat.registerReceiverCompat
import java.lang.ref.WeakReference
import kotlin.math.min
import manager.ActivityStackManager
import org.koin.java.KoinJavaComponent

class EditDefaultCardActivity : AppCompatActivity(), ActivitySystemBarController.StyleGetter, SystemBarOwner {

    /**
     * Bound in onCreate; it drives the style returned by systemBarStyle and receives configuration
     * changes before the superclass does.
     */
    private val systemBarController = ActivitySystemBarController()

    /**
     * Created on first use, which is the registerReceiverCompat call in onCreate, so onDestroy
     * unregisters that same instance.
     */
    private val receiver: CloseSystemDialogsReceiver by lazy { CloseSystemDialogsReceiver(this) }

    override fun systemBarStyle(): SystemBarStyle {
        return object : SystemBarStyle {
            /**
             * Makes the navigation bar transparent, so the content's padding from
             * onApplyWindowInsets decides where the content ends.
             */
            override fun setupSystemBar() {
                systemBarController.initSystemBar()
                systemBarController.setLightStatusBar(false)
                systemBarController.setNavigationBarColor(Color.TRANSPARENT)
            }

            override fun onApplyWindowInsets(windowInsets: WindowInsetsCompat) {
                val roundRectInsets = SystemBarUtils.getRoundedCornerInsets(windowInsets, true)
                // With no visible navigation bar the bottom padding is 0, so the content reaches
                // the bottom edge; the other sides always use the rounded-corner insets.
                val bottom = if(systemBarController.isNavigationBarShown()) roundRectInsets.bottom else 0
                systemBarController.setContentPadding(roundRectInsets.left, roundRectInsets.top, roundRectInsets.right, bottom)
            }
        }
    }

    class CloseSystemDialogsReceiver(activity: EditDefaultCardActivity) : BroadcastReceiver() {
        /**
         * Holds the activity only weakly, so the registered receiver does not keep a destroyed
         * activity in memory; once the activity is collected, get() returns null and the calls
         * below do nothing.
         */
        val activityRef = WeakReference<AppCompatActivity>(activity)

        override fun onReceive(context: Context?, intent: Intent?) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == intent?.action) {
                val reason = intent?.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
                LogFacade.debug(HOME_KEY_RECEIVER_TAG, "HomeKeyReceiver onReceive reason = $reason")
                // A missing or empty reason is only logged. Other reasons, such as those not equal
                // to recentapps or homekey, leave the activity open.
                if (reason != null && reason.isNotEmpty()) {
                    if(SYSTEM_DIALOG_REASON_RECENT_APPS == reason || SYSTEM_DIALOG_REASON_HOME_KEY == reason) {
                        val activity = activityRef.get()
                        // DEFAULT_CODE is 0, the same value as Activity.RESULT_CANCELED.
                        activity?.setResult(DEFAULT_CODE)
                        activity?.finish()
                    }
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        systemBarController.onConfigurationChanged(newConfig)
        super.onConfigurationChanged(newConfig)
        // The open sheet is dismissed on every configuration change, such as a fold or a rotation.
        bottomSheetFragment?.dismiss()
    }

    var bottomSheetFragment: COUIBottomSheetDialogFragment? = null
    lateinit var binding: GroupCardBinding

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackManager.Holder.addActivity(this)
        // Enlarges Glide's memory cache and bitmap pool for card previews; onDestroy restores
        // NORMAL.
        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH)
        systemBarController.bind(this, this)
        // Dimensions for CardDimens come from this context. The fallback thresholds below read the
        // application context's resources instead.
        val context = createResolutionContext()
        val resources = context.resources
        // Large mode applies only to tablets and foldables whose screen resolves to LARGE
        DeviceTypeUtils.update()
        val isLargeMode = if (DeviceTypeUtils.isTablet || DeviceTypeUtils.isFold) {
            val applicationContext = KoinJavaComponent.get<Context>(Context::class.java)
            var type: ScreenType
            // Below API 33, any tablet or foldable counts as SMALL, so large mode is never used
            // there.
            if (Build.VERSION.SDK_INT >= 33) {
                DeviceTypeUtils.update()
                var isSmallDevice = false
                if (!DeviceTypeUtils.isTablet) {
                    DeviceTypeUtils.update()
                    isSmallDevice = !DeviceTypeUtils.isFold
                }
                // A device that is neither tablet nor foldable is SMALL. Tablets are LARGE. A
                // foldable is SMALL when it is a flip device or folded, and LARGE when unfolded.
                // DEFAULT remains only if none of these checks match.
                if (isSmallDevice) {
                    type = ScreenType.SMALL
                } else {
                    DeviceTypeUtils.update()
                    if (DeviceTypeUtils.isTablet) {
                        type = ScreenType.LARGE
                    } else {
                        DeviceTypeUtils.update()
                        if (DeviceTypeUtils.isFold && FoldScreenJudge.isFlipDevice()) {
                            type = ScreenType.SMALL
                        } else {
                            DeviceTypeUtils.update()
                            if (DeviceTypeUtils.isFold && !FoldScreenJudge.isUnfolded(applicationContext)) {
                                type = ScreenType.SMALL
                            } else {
                                DeviceTypeUtils.update()
                                type = if (DeviceTypeUtils.isFold && FoldScreenJudge.isUnfolded(applicationContext)) {
                                    ScreenType.LARGE
                                } else {
                                    ScreenType.DEFAULT
                                }
                            }
                        }
                    }
                }
            } else {
                type = ScreenType.SMALL
            }
            if (type == ScreenType.DEFAULT) {
                // Fall back to the shorter side of the maximum window bounds
                type = if (Build.VERSION.SDK_INT >= 33) {
                    val height = (applicationContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)
                        ?.maximumWindowMetrics?.bounds?.height() ?: 0
                    val width = (applicationContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)
                        ?.maximumWindowMetrics?.bounds?.width() ?: 0
                    val minSide = min(height, width)
                    val smallModeMaxWidth =
                        applicationContext.resources.getDimensionPixelSize(R.dimen.small_mode_max_width)
                    val middleModeMaxWidth =
                        applicationContext.resources.getDimensionPixelSize(R.dimen.middle_mode_max_width)
                    // Example: bounds of 1600×2560 give minSide 1600. The result is LARGE only if
                    // 1600 is not below middle_mode_max_width in pixels; MIDDLE still means large
                    // mode is off.
                    if (minSide < smallModeMaxWidth) {
                        ScreenType.SMALL
                    } else if (minSide < middleModeMaxWidth) {
                        ScreenType.MIDDLE
                    } else {
                        ScreenType.LARGE
                    }
                } else {
                    ScreenType.SMALL
                }
            }
            type == ScreenType.LARGE
        } else {
            false
        }
        // Large mode changes only three sizes: the viewpager item space, the compose container
        // width and the compose card space. All the other sizes use the same dimension for every
        // screen type.
        CardDimens.viewpagerItemSpace = if (isLargeMode) {
            resources.getDimensionPixelSize(R.dimen.viewpager_item_space_large)
        } else {
            resources.getDimensionPixelSize(R.dimen.viewpager_item_space_default)
        }
        CardDimens.cardContainer2x2Height = resources.getDimensionPixelSize(R.dimen.card_container_2x2_height)
        CardDimens.cardContainer2x4Width = resources.getDimensionPixelSize(R.dimen.card_container_2x4_width)
        CardDimens.card2x2Height = resources.getDimensionPixelSize(R.dimen.card_2x2_height)
        CardDimens.card2x4Width = resources.getDimensionPixelSize(R.dimen.card_2x4_width)
        CardDimens.composeContainerWidth = if (isLargeMode) {
            resources.getDimensionPixelSize(R.dimen.card_compose_container_width_large)
        } else {
            resources.getDimensionPixelSize(R.dimen.card_compose_container_width)
        }
        CardDimens.composeContainerHeight = resources.getDimensionPixelSize(R.dimen.card_compose_container_height)
        resources.getDimension(R.dimen.card_radius)
        CardDimens.cardHorizontalSpace = resources.getDimensionPixelSize(R.dimen.card_horizontal_space)
        CardDimens.viewpagerHeight = resources.getDimensionPixelSize(R.dimen.card_viewpager_height)
        CardDimens.composeNameTopMargin = resources.getDimensionPixelSize(R.dimen.compose_name_top_margin)
        CardDimens.composeCardSpace = if (isLargeMode) {
            resources.getDimensionPixelSize(R.dimen.compose_card_space_large)
        } else {
            resources.getDimensionPixelSize(R.dimen.compose_card_space_default)
        }
        CardDimens.viewpagerMarginTop = resources.getDimensionPixelSize(R.dimen.viewpager_margin_top)
        // Left true for the activity's whole lifetime; onDestroy sets it back to false.
        CardPreviewHelper.showLoadFailureToast = true
        // The view is inflated with no parent. A null result throws an NPE named rootView, and a
        // root that is not a CoordinatorLayout fails the cast below.
        val view = layoutInflater.inflate(R.layout.activity_edit_default_card, null, false)
            ?: throw NullPointerException("rootView")
        val layout = view as CoordinatorLayout
        binding = GroupCardBinding(layout)
        setContentView(layout)

        val editDefaultCardFragment = EditDefaultCardFragment()

        if (bottomSheetFragment == null || !bottomSheetFragment!!.isAdded) {
            // 在重新显示底部弹框之前隐藏可能正在显示的弹框
            bottomSheetFragment?.setOnDismissListener(null)
            bottomSheetFragment?.dismiss()

            // A fresh sheet hosts the editor fragment at maximum height and is added under a fixed
            // tag, so supportFragmentManager can find it by that tag.
            bottomSheetFragment = COUIBottomSheetDialogFragment()
            bottomSheetFragment?.let {
                it.setMainPanelFragment(editDefaultCardFragment)
                it.setIsShowInMaxHeight(true)
                it.setOnDismissListener(ListenerAdapter(this))
                it.show(supportFragmentManager, "edit-default-card-bottom-sheet")
                // Posting runs MiscTask on the UI thread after the current message, that is, after
                // show has been queued.
                binding.rootView.post(MiscTask(it, 3))
            }
        }
        val filter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        // Goes through baseContext, which must match the context used to unregister in onDestroy.
        baseContext.registerReceiverCompat(receiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        baseContext.unregisterReceiver(receiver)
        // The listener is cleared before dismissing, so tearing down the sheet does not call back
        // into this finishing activity.
        bottomSheetFragment?.setOnDismissListener(null)
        bottomSheetFragment?.dismiss()
        bottomSheetFragment = null
        CardPreviewHelper.showLoadFailureToast = false
        Glide.get(this).setMemoryCategory(MemoryCategory.NORMAL)
        // Drops Glide's cached bitmaps once the memory category is back to NORMAL.
        Glide.get(this).clearMemory()
    }

    companion object {
        const val DEFAULT_CODE = 0
        private const val HOME_KEY_RECEIVER_TAG = "HomeKeyReceiver"
        private const val SYSTEM_DIALOG_REASON_KEY = "reason"
        private const val SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps"
        private const val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
    }

}
