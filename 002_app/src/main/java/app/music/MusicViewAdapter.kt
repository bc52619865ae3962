/*
 * Shows one music-playback row per MusicState in a RecyclerView and binds each row's cover art,
 * title, subtitle, progress slider, control buttons, background and recommendation tiles.
 * submitMusicData replaces the list and pushes the first item's firstLoad flag into the shared
 * Controller's isAttached. It then either rebinds every row when the row count changed or rebinds
 * the visible holders in place. bindEngine must run before any holder is created, because
 * onCreateViewHolder hands the lateinit controller to each holder, and the holder reads the engine
 * and host from it. Each holder keeps per-row state (formatted time strings, a seek-touch flag, a
 * deferred button action), so a button tap made during a seek gesture runs only after the touch
 * ends.
 */
package app.music

import app.card.IdRes

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.animation.CardAnimHelper
import app.card.CardEngine
import app.card.LayoutRes
import app.card.Logger2
import app.card.TextStyles
import app.card.GallaVel
import app.card.GallaVel.CardEntrance
import app.card.ViewStyleUtils
import app.display.TimeFormatter
import app.display.getStringTag
import app.display.isCapsuleCoverCameraHole
import app.display.ViewDataUtils
import app.display.setStringTag
import app.ui.base.ModularBase.Controller
import app.ui.base.pxToDp
import app.ui.base.setOutline
import app.ui.binding.MusicItemBinding
import com.airbnb.lottie.LottieAnimationView
import com.garberex.appcompat.seekbar.COUISeekBar
import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.components.CircleImageLottieView
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.DivComponent
import com.oplus.ule.lite.components.ImageComponent
import com.oplus.ule.lite.components.LottieComponent
import com.oplus.ule.lite.components.SliderComponent
import com.oplus.ule.lite.customview.UIFirstToggleButton
import com.oplus.ule.lite.customview.modularview.widget.LevelDView
import com.oplus.ule.lite.customview.modularview.widget.LevelEView
import org.json.JSONObject
import kotlin.math.min
import kotlin.math.round

class MusicViewAdapter(private val context: Context) : RecyclerView.Adapter<MusicViewAdapter.MusicViewHolder>() {
    /**
     * Backing list whose index is the adapter position; submitMusicData replaces its contents
     * wholesale rather than diffing.
     */
    private val musicData = mutableListOf<MusicState>()
    /**
     * Created once by the first bindEngine call and shared by every holder; reading it before
     * bindEngine throws UninitializedPropertyAccessException.
     */
    private lateinit var controller: Controller
    private var engine: CardEngine? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Read only when a row is bound, so a change takes effect on the next submitMusicData or
     * onBindViewHolder.
     */
    private var interactive = false
    /**
     * Each bindEngine call appends another entrance/instance suffix, and each holder copies the
     * tag as it is when the holder is created.
     */
    private var logTag = "MusicViewAdapter"
    /**
     * Keeps the last firstLoad value so that a controller created later in bindEngine starts with
     * the same isAttached state; it is true until the first submission.
     */
    private var playing = true

    /**
     * Precondition: newData must not be empty, because newData[0] is read unconditionally and an
     * empty list throws IndexOutOfBoundsException.
     */
    fun submitMusicData(newData: List<MusicState>) {
        // Compared before clear(), which would otherwise make the sizes meaningless.
        val isItemCountChanged = newData.size != musicData.size
        musicData.clear()
        musicData.addAll(newData)
        // Only the first item's firstLoad decides the attached state, whatever the other items
        // carry.
        updatePlaying(newData[0].firstLoad)
        if (isItemCountChanged) {
            // A count change also changes every row's cover height, which onBindViewHolder
            // recomputes through setCoverHeight.
            notifyDataSetChanged()
        } else {
            // Same count, so cover heights are unchanged and only content is rebound. Rows that
            // are off screen return no holder, are skipped, and get the new data from
            // onBindViewHolder when they scroll in.
            musicData.forEachIndexed { index, data ->
                (recyclerView?.findViewHolderForAdapterPosition(index) as? MusicViewHolder)?.bind(data, interactive)
            }
        }
    }

    override fun getItemCount() = musicData.size

    /**
     * The controller is built only on the first call, so a later engine updates this.engine and
     * the log tag but not the controller the holders use. The controller is registered with the
     * host as a screen-state listener.
     */
    fun bindEngine(engine: CardEngine) {
        logTag += "-${engine.cardData.cardEntrance.name}-${engine.host.instanceId}"
        this.engine = engine
        if (!::controller.isInitialized) {
            this.controller = Controller(context, engine, engine.cardData.cardEntrance, engine.host.instanceId, CardAnimHelper(context, engine.host.instanceId))
            // Seeds the attached flag from any submission that arrived before the engine was
            // bound.
            controller.isAttached = playing
            engine.host.addScreenStateListener(controller)
        }
    }

    /**
     * The cover height depends on the total row count, not on this row, so every bind passes
     * musicData.size.
     */
    override fun onBindViewHolder(holder: MusicViewHolder, position: Int) {
        holder.bind(musicData[position], interactive)
        holder.setCoverHeight(musicData.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        val view = LayoutInflater.from(parent.context).inflate(LayoutRes.music_item, parent, false)
        // The current itemCount is passed as the holder's position, not the adapter position.
        // isFirstPosition() uses the holder's bound position instead.
        return MusicViewHolder(controller, logTag, itemCount, view)
    }

    fun setInteractive(isInteractive: Boolean) {
        interactive = isInteractive
    }

    /**
     * Needed by the in-place path of submitMusicData; while it is null, a same-size submission
     * rebinds no visible holder.
     */
    fun setRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
    }

    /**
     * The guard avoids touching the lateinit controller before bindEngine; the stored value is
     * applied when bindEngine creates it.
     */
    private fun updatePlaying(playing: Boolean) {
        if (::controller.isInitialized) {
            controller.isAttached = playing
        }
        this.playing = playing
    }

    /**
     * Binds one MusicState into the music_item layout and listens for always-on display changes
     * from the host. All actions go through engine.cardFrontend.actionManager.actionExecutor with
     * the row's itemDivValue.
     */
    class MusicViewHolder(
        private val controller: Controller,
        private val logTag: String,
        private val position: Int,
        view: View
    ) : RecyclerView.ViewHolder(view),
        GallaVel.AlwaysOnListener {
        companion object {
            /**
             * Parsed once; applied as the progress color whenever a real duration is bound, and
             * swapped for transparent by resetTimeLabels.
             */
            private val seekTrackColor = Color.parseColor("#E6FFFFFF")
        }

        private val binding = MusicItemBinding.bind(view)
        /**
         * Visible E-slot buttons for the current bind, sorted by ComponentOrder; both bindButtons
         * and updateButtonVisibility read it.
         */
        private val components = mutableListOf<ButtonComponent>()
        /**
         * Lazy, so the engine and host are resolved from the controller on first use rather than
         * during construction.
         */
        private val engine by lazy { controller.engine }
        private val card by lazy { controller.engine.host }
        /**
         * The background switcher's corner outline is applied once per holder, on the first bind.
         */
        private var backgroundReady = false
        /**
         * Formatted time strings are kept so getDurationLabel and getPositionLabel can switch
         * between them and the placeholder when the display mode changes.
         */
        private var durationText = ""
        private var positionText = ""
        /**
         * Number of recommendation tiles to show; both the init block and layoutListener set it
         * from isLandscape.
         */
        private var columnCount = 4
        /**
         * Set when a seek is reported; maybeUpdateProgress ignores incoming progress for 1000 ms
         * after it.
         */
        private var lastSeekTime = 0L
        /**
         * -1 means the root has not been laid out yet, which updateButtonVisibility treats as zero
         * button margins.
         */
        private var lastWidth = -1
        /**
         * True between onStartTrackingTouch and finishSeekTo. While it is set, incoming progress
         * is ignored and button actions are deferred.
         */
        private var seekBarTouching = false
        private var musicData: MusicState? = null
        /**
         * Holds at most one deferred button action; a second tap during the same seek replaces the
         * first.
         */
        private var pendingSeekAction: Runnable? = null

        init {
            // isLandscape() false maps to 6 columns and true to 4, the same mapping layoutListener
            // uses.
            columnCount = if (isLandscape().not()) 6 else 4
            card.addAodListener(this)

            // Without effect support the cover gets a plain 10-radius outline; with it, bindImage
            // relies on setRotationDirection and effect bitmaps instead.
            if (!GallaVel.SUPPORT_EFFECT) {
                setOutline(itemView.resources, binding.imageD1, 10f)
            }
        }

        /**
         * A null isOn falls into the else branch. Off always-on display, a slider duration of "0"
         * keeps the placeholders; otherwise the label getters decide. During always-on display
         * those getters themselves return "--:--".
         */
        override fun onAlwaysOnStateChanged(isOn: Boolean?) {
            if (isOn == false) { //不在息屏
                if (musicData?.slotD3?.duration == "0") {
                    binding.durationLabel.text = "--:--"
                    binding.positionLabel.text = "--:--"
                } else {
                    binding.durationLabel.text = getDurationLabel()
                    binding.positionLabel.text = getPositionLabel()
                }
            } else {
                binding.durationLabel.text = getDurationLabel()
                binding.positionLabel.text = getPositionLabel()
            }
            // The background key becomes "none" during always-on display, so this call switches to
            // or from the transparent background.
            musicData?.component?.let { updateBackground(it) }
        }

        /**
         * Reacts only when the width (right minus left) changes, so repeated layouts at the same
         * width do nothing. A new width rebinds the recommendation tiles for the current column
         * count and recomputes button margins.
         */
        private val layoutListener = View.OnLayoutChangeListener { _, left, _, right, _, _, _, _, _ ->
            val i = right - left
            if (lastWidth != i) {
                lastWidth = i
                columnCount = if (isLandscape()) 4 else 6
                bindSwitchers(columnCount)
                // Posted so the margin changes, which request a new layout, run after the current
                // layout pass.
                binding.root.post {
                    updateButtonVisibility(i)
                }
            }
        }

        fun bind(musicData: MusicState, interactive: Boolean) {
            this.musicData = musicData
            // The root click is only installed when interactive. It runs the "-2:swiper" click
            // action with this row's itemDivValue.
            if (interactive) {
                binding.root.setOnClickListener {
                    engine.cardFrontend.actionManager.actionExecutor.execute(engine, "-2:swiper", "click", -1, musicData.itemDivValue)
                }
            }
            // The same listener instance is added on each bind.
            binding.root.addOnLayoutChangeListener(layoutListener)
            if (!backgroundReady) {
                // Radius is 26 only for a capsule-cover camera-hole device shown from the
                // StatusBar entrance, and 20 otherwise.
                val radius = if (card.cardInfo.isCapsuleCoverCameraHole() && engine.cardData.cardEntrance == CardEntrance.StatusBar) 26f else 20f
                setOutline(itemView.resources, binding.imageBackgroundSwitcher, radius)
                backgroundReady = true
            }
            // The cover is rebound only when updateImageTag reports a change, so repeated binds
            // with identical data do not reload the image or restart the Lottie.
            musicData.slotD1?.let { component ->
                if (binding.imageD1.updateImageTag(component)) {
                    // The cover's content description is mirrored onto contentView, which is
                    // focusable only while a description exists.
                    if (!component.contentDescription.isNullOrEmpty()) {
                        binding.contentView.contentDescription = component.contentDescription
                        binding.contentView.isFocusable = true
                    } else {
                        binding.contentView.contentDescription = null
                        binding.contentView.isFocusable = false
                    }
                    if (component is ImageComponent) {
                        bindImage(component, musicData.slotB1?.value?.toString() ?: "")
                    }
                    if (component is LottieComponent) {
                        bindLottie(component)
                    }
                }
            }
            // The title is bound with marquee. After binding, it measures the glyph bounds of the
            // actual text, and when they are taller than pxToDp(22, ...) it shrinks the text size
            // by pxToDp(4, ...). For example, if the latter yields 12, a 48px size becomes 36px.
            musicData.slotB1?.let { component ->
                controller.bindStyledTextComponent(binding.textB1, component, TextStyles.music_title, false,
                    ViewStyleUtils.parseColorForComponent("coui_color_primary_neutral_dark",
                        engine), 16, marquee = true,
                    onTextViewBound = {
                        it.textView?.let { textView ->
                            val rect = Rect()
                            // getTextBounds returns the ink bounds of these characters, not the
                            // line height, so tall glyphs trigger the shrink and short ones do
                            // not.
                            textView.paint.getTextBounds(
                                textView.text.toString(),
                                0, textView.text.length, rect
                            )
                            val bounds = rect.height()
                            if (bounds > pxToDp(22, itemView.context)) {
                                val textSize = (textView.textSize - pxToDp(4, textView.context))
                                textView.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    textSize
                                )
                                Logger2.debugLazy(
                                    logTag,
                                    { "text:" + textView.text + " reset textSize:" + textSize + "px" })
                            }
                        }
                    })
            }
            musicData.slotC1?.let { component ->
                controller.bindStyledTextComponent(binding.textC1, component, TextStyles.music_subtitle, true,
                    ViewStyleUtils.parseColorForComponent("coui_color_white", engine), 16)
            }
            // Small icon slot: 22 by 22 with corner radius 4, each converted through pxToDp.
            musicData.slotA1?.let { component ->
                controller.bindSwitcherLevelD(binding.imageA1, component,
                    LevelDView.ComponentInfo(pxToDp(22, itemView.context).toInt(),
                        pxToDp(22, itemView.context).toInt(), pxToDp(4, itemView.context).toInt()))
            }
            // The progress slot drives the seek bar, both time labels and the seek listener.
            musicData.slotD3?.let { component ->
                bindProgress(component)
            }
            val slotD4 = musicData.slotD4
            // D4 is shown only when present, visible and with a non-empty value; otherwise it is
            // GONE so it takes no space.
            if (slotD4 != null && slotD4.isVisible && !slotD4.value.isNullOrEmpty()) {
                binding.imageD4.visibility = View.VISIBLE
                controller.bindSwitcherLevelD(binding.imageD4, slotD4,
                    LevelDView.ComponentInfo(pxToDp(16, itemView.context).toInt(),
                        pxToDp(16, itemView.context).toInt(), pxToDp(4, itemView.context).toInt()))
            } else {
                binding.imageD4.visibility = View.GONE
            }
            musicData.component?.let { updateBackground(it) }
            // Rebuilt on every bind in E5, E1, E2, E3, E4 order; with one or two buttons, the
            // sorted order alone decides which lands on buttonE1 and buttonE2.
            components.clear()
            musicData.slotE5?.let { component ->
                if (component.isVisible) {
                    components.add(component)
                }
            }
            musicData.slotE1?.let { component ->
                if (component.isVisible) {
                    components.add(component)
                }
            }
            musicData.slotE2?.let { component ->
                if (component.isVisible) {
                    components.add(component)
                }
            }
            musicData.slotE3?.let { component ->
                if (component.isVisible) {
                    components.add(component)
                }
            }
            musicData.slotE4?.let { component ->
                if (component.isVisible) {
                    components.add(component)
                }
            }
            if (components.size > 1) {
                components.sortWith(ComponentOrder())
            }
            // On the first bind lastWidth is still -1, so the margins are zero until
            // layoutListener sees a real width and recomputes them.
            updateButtonVisibility(lastWidth)
            bindButtons(musicData)
            // Rebuilt from D19 to D24, keeping only visible tiles, in slot order; bindSwitchers
            // shows them in this order.
            recommendComponents.clear()
            musicData.slotD19?.let { component ->
                if (component.isVisible) {
                    recommendComponents.add(component)
                }
            }
            musicData.slotD20?.let { component ->
                if (component.isVisible) {
                    recommendComponents.add(component)
                }
            }
            musicData.slotD21?.let { component ->
                if (component.isVisible) {
                    recommendComponents.add(component)
                }
            }
            musicData.slotD22?.let { component ->
                if (component.isVisible) {
                    recommendComponents.add(component)
                }
            }
            musicData.slotD23?.let { component ->
                if (component.isVisible) {
                    recommendComponents.add(component)
                }
            }
            musicData.slotD24?.let { component ->
                if (component.isVisible) {
                    recommendComponents.add(component)
                }
            }
            // Recommendations appear only when there are tiles, the data hides the album logo, the
            // entrance is StatusBar, and this holder is at layout position 0; any other row hides
            // the row of tiles.
            if (recommendComponents.isNotEmpty() && musicData.shouldHideAlbumLogo()
                && engine.cardData.cardEntrance == CardEntrance.StatusBar && isFirstPosition()
            ) {
                binding.layoutRecommend.visibility = View.VISIBLE
                bindSwitchers(columnCount)
            } else {
                binding.layoutRecommend.visibility = View.GONE
            }
        }

        /**
         * Initialized during construction like the other properties, so it is ready by the first
         * bind even though it is declared after bind.
         */
        private val recommendComponents = mutableListOf<ImageComponent>()

        /**
         * Rows get a 26 cover height when there is more than one row and 14 otherwise, each
         * converted through pxToDp.
         */
        fun setCoverHeight(itemCount: Int) {
            val height = if (itemCount > 1) {
                pxToDp(26, itemView.context)
            } else {
                pxToDp(14, itemView.context)
            }

            val params = binding.coverView.layoutParams
            // Reassigning layoutParams requests a layout, so an unchanged height returns early.
            if (params.height == height.toInt()) {
                return
            }
            params.height = height.toInt()
            binding.coverView.layoutParams = params
        }

        /**
         * Shows the static cover and hides the Lottie one. It loads the bitmap at a pxToDp(72)
         * square with a pxToDp(10) corner radius, and rotation is only requested when effects are
         * supported.
         */
        private fun bindImage(image: ImageComponent, text: String) {
            binding.imageD1.visibility = View.VISIBLE
            binding.lottieD1.visibility = View.GONE
            // The image view is registered as a screen-state listener on the host on each call.
            card.addScreenStateListener(binding.imageD1)
            binding.imageD1.setEngin(controller.engine)
            binding.imageD1.scaleType = ImageView.ScaleType.CENTER_CROP
            val dp2px = pxToDp(72, itemView.context).toInt()
            binding.imageD1.setViewArguments(dp2px, dp2px, radius = pxToDp(10, itemView.context).toInt())
            binding.imageD1.setRotationDirection(if (GallaVel.SUPPORT_EFFECT) image.rotate else null)
            binding.imageD1.setSupportPreAnimation(image.supportPreAnimation)

            controller.primaryController.loadBitmap(binding.imageD1, image.value,
                image.altText, true, 1f, dp2px, dp2px,
                { _, bitmap ->
                    if (GallaVel.SUPPORT_EFFECT) {
                        // With effects, a null bitmap returns from the callback and leaves the
                        // previous effect bitmap; without effects, a null bitmap is passed to
                        // setImageBitmap and clears the image.
                        binding.imageD1.setEffectBitmap(bitmap ?: return@loadBitmap)
                        binding.imageD1.clearEffect()
                    } else {
                        binding.imageD1.setImageBitmap(bitmap)
                    }
                }
            ) {
                // A failed load is only logged; the view keeps whatever it showed before.
                Logger2.warn(logTag, "$it load failed.")
            }
        }

        /**
         * The mirror of bindImage: hides the static cover and binds the Lottie slot at the same
         * pxToDp(72) size with a pxToDp(10) corner.
         */
        private fun bindLottie(lottie: LottieComponent) {
            binding.imageD1.visibility = View.GONE
            binding.lottieD1.visibility = View.VISIBLE
            val dp2px = pxToDp(72, binding.root.context).toInt()
            val rx = pxToDp(10, binding.root.context).toInt()
            controller.bindLevelDView(binding.lottieD1, lottie,
                LevelDView.ComponentInfo(dp2px, dp2px, rx))
        }

        /**
         * With fewer than three buttons they fill buttonE1 and buttonE2 by sorted index. With
         * three or more, each id picks a fixed slot, so ids "4-1:", "4-3:" and "4-5:" land on E1,
         * E3 and E5. A button with an unmatched id gets no view and is skipped.
         */
        private fun bindButtons(musicData: MusicState) {
            for (i in components.indices) {
                val component = components[i]
                val buttonE: LevelEView? = if (components.size < 3) {
                    when (i) {
                        0 -> {
                            binding.buttonE1
                        }
                        1 -> {
                            binding.buttonE2
                        }
                        else -> {
                            null
                        }
                    }
                } else {
                    when (component.id) {
                        "4-1:" -> {
                            binding.buttonE1
                        }
                        "4-2:" -> {
                            binding.buttonE2
                        }
                        "4-3:" -> {
                            binding.buttonE3
                        }
                        "4-4:" -> {
                            binding.buttonE4
                        }
                        "4-5:" -> {
                            binding.buttonE5
                        }
                        else -> {
                            null
                        }
                    }
                }
                buttonE?.let { levelEView ->
                    if (component.buttonType == "toggle") {
                        // For a toggle, the container's describe tag is cleared to an empty string
                        // before it is rebound.
                        levelEView.setStringTag(IdRes.describe_tag, "")
                        val actualView = levelEView.getActualView()
                        // An existing UIFirstToggleButton inside the container is reused; anything
                        // else is removed and replaced at index 0 by a new toggle on a transparent
                        // background.
                        val toggleButton = if (actualView is UIFirstToggleButton) {
                            actualView
                        } else {
                            levelEView.removeView(actualView)
                            UIFirstToggleButton(itemView.context).apply {
                                this.initialize(engine, controller.refreshAnimation, false)
                                levelEView.addView(this, 0)
                                levelEView.background = ColorDrawable(Color.TRANSPARENT)
                            }
                        }
                        val minContainerSize = pxToDp(36, itemView.context).toInt()
                        // The flag passed is true when the controller is attached or when the
                        // toggle was created in this call. A missing itemDivValue becomes an empty
                        // JSONObject.
                        toggleButton.setData(component, minContainerSize, minContainerSize,
                            musicData.itemDivValue ?: JSONObject(),
                            controller.isAttached || actualView !is UIFirstToggleButton, false)
                        // Routed through onOperateClick so that a tap made during a seek is
                        // deferred until the seek ends.
                        toggleButton.setClickCallback {
                            onOperateClick(component, musicData)
                        }
                        levelEView.initOverLayHelper(controller.engine, component)
                    } else {
                        controller.bindLevelEView(levelEView, component, false)
                        // If the button's view is a Lottie with a loaded composition, it plays the
                        // animation before the action runs; without a composition the action still
                        // runs.
                        levelEView.setOnClickListener {
                            val button = levelEView.getActualView()
                            if (button is LottieAnimationView && button.composition != null) {
                                button.playAnimation()
                            }
                            onOperateClick(component, musicData)
                        }
                    }
                }
            }
        }

        /**
         * The key is "none" during always-on display and the component's describe() otherwise.
         * When the switcher already carries that key, it returns early so repeated binds do not
         * restart the transition.
         */
        private fun updateBackground(background: DivComponent) {
            val bgColor = if (card.isAlwaysOnDisplay) {
                "none"
            } else {
                background.describe()
            }

            if (binding.imageBackgroundSwitcher.getStringTag(IdRes.describe_tag) == bgColor) {
                return
            }
            binding.imageBackgroundSwitcher.setStringTag(IdRes.describe_tag, bgColor)
            // Any running transition is cancelled before a new drawable is placed, so the two do
            // not overlap.
            binding.imageBackgroundSwitcher.cancelAnimator()
            // Always-on display and a bgColor of 0 both produce a transparent background.
            val drawable = if (card.isAlwaysOnDisplay || background.bgColor == 0) {
                ColorDrawable(Color.TRANSPARENT)
            } else {
                ColorDrawable(background.bgColor)
            }
            // While the card is shown, the next view receives the drawable and is animated in.
            // While hidden, the current view is replaced directly with no animation.
            val imageView = if (card.isShown()) {
                binding.imageBackgroundSwitcher.nextView as ImageView
            } else {
                binding.imageBackgroundSwitcher.currentView as ImageView
            }
            imageView.setImageDrawable(drawable)
            if (card.isShown()) {
                binding.imageBackgroundSwitcher.animShowNext()
            }
        }

        private fun bindProgress(component: SliderComponent) {
            // The literal string "0" marks unknown duration and disables the seek bar. Any other
            // value is parsed as the total time in the same unit as the slider value.
            if (component.duration == "0") {
                resetTimeLabels()
            } else {
                try {
                    val progress = component.duration.toLong()
                    updateSeekBar(component, progress)
                    bindSeekBar(component, progress)
                    maybeUpdateProgress(component, progress)
                } catch (e: Exception) {
                    Logger2.error(logTag, "Set progress exception:" + e.message)
                }
            }
        }

        private fun bindSeekBar(sliderComponent: SliderComponent, totalTime: Long) {
            // The listener is replaced on every bind, so it always captures the current slider and
            // total time.
            binding.seekBar.setOnSeekBarChangeListener(object :
                COUISeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: COUISeekBar) {
                    Logger2.debugIf(logTag,
                        { "onStartTrackingTouch" }, "MUSIC2_LOG_CONDITION")
                    seekBarTouching = true
                }

                override fun onProgressChanged(seekBar: COUISeekBar, progress: Int, fromUser: Boolean) {
                    // Progress changes made while no touch is active, such as setProgress from
                    // updateProgress, do not rewrite the position label here.
                    if (seekBarTouching) {
                        updateSeekPreview(progress, totalTime)
                    }
                }

                override fun onStopTrackingTouch(seekBar: COUISeekBar) {
                    Logger2.debugIf(logTag, { "onStopTrackingTouch" }, "MUSIC2_LOG_CONDITION")
                    // Ends the touch whether or not the position moved, which also releases any
                    // deferred button action.
                    finishSeekTo(sliderComponent, totalTime)
                }
            })
        }

        private fun updateSeekBar(sliderComponent: SliderComponent, totalTime: Long) {
            // Re-enables the seek bar and restores the track color that resetTimeLabels may have
            // disabled or made transparent.
            binding.seekBar.isEnabled = true
            binding.seekBar.setProgressColor(ColorStateList.valueOf(seekTrackColor))
            durationText = TimeFormatter.format(totalTime)
            binding.durationLabel.text = getDurationLabel()
            binding.durationLabel.contentDescription = getDurationLabel()
            binding.durationLabel.isFocusable = true
            binding.seekBar.setMaxMovingDistance(pxToDp(6, itemView.context).toInt())
            // The seek bar description is only set when one exists; an earlier description is not
            // cleared here.
            if (!sliderComponent.contentDescription.isNullOrEmpty()) {
                binding.seekBar.contentDescription = sliderComponent.contentDescription
                binding.seekBar.isFocusable = true
            }
            binding.seekBar.setMaxHeightDeformed(pxToDp(3, itemView.context))
        }

        /**
         * Stores the component's describe() on the view and returns true when it differs from the
         * previous tag. For an image with an unchanged tag, it returns true only when the value is
         * a resource URI with no cached image. For example, the same describe with a resource URI
         * and a cache miss returns true and the cover is rebound.
         */
        private fun View.updateImageTag(component: Component): Boolean {
            val describe = getStringTag(IdRes.describe_tag)
            setStringTag(IdRes.describe_tag, component.describe())
            val isSameId = component.describe() != describe
            if (isSameId || component !is ImageComponent) {
                return isSameId
            }
            val imageUrl = component.value
            if (!ViewDataUtils.isResourceUri(imageUrl)) {
                return isSameId
            }
            // an unchanged resource image is rebound when it is not cached yet
            return engine.cardFrontend.pageData.getCachedImage(imageUrl + engine.density) == null
        }

        /**
         * While the seek bar is touched, the action is stored instead of run, so a seek and a
         * button press are reported in that order.
         */
        private fun onOperateClick(component: Component, musicData: MusicState) {
            Logger2.debugIf(logTag,
                { "onOperateButtonClicked seekBarIsTouching:$seekBarTouching" }, "MUSIC2_LOG_CONDITION")
            if (seekBarTouching) {
                pendingSeekAction = Runnable {
                    engine.cardFrontend.actionManager.actionExecutor.execute(engine, component.id, null, -1, musicData.itemDivValue)
                }
            } else {
                engine.cardFrontend.actionManager.actionExecutor.execute(engine, component.id, null, -1, musicData.itemDivValue)
            }
        }

        /**
         * When the row has an itemDivValue, that same JSONObject gains the "value" key, so later
         * actions sending it carry the seek time too.
         */
        private fun reportSeekValue(sliderComponent: SliderComponent, timeValue: Long) {
            val divValue = musicData?.itemDivValue ?: JSONObject()
            divValue.put("value", timeValue.toString())
            // Stamping the time makes maybeUpdateProgress ignore progress for the next second, so
            // the thumb does not jump back before the new position arrives.
            lastSeekTime = System.currentTimeMillis()
            engine.cardFrontend.actionManager.actionExecutor.execute(engine, sliderComponent.id, null, -1, divValue)
        }

        private fun updateSeekPreview(progress: Int, totalTime: Long) {
            // The progress is on a 0 to 1000 scale. For example, progress 250 with totalTime
            // 200000 previews 50000.
            val formatValue = round(progress / 1000f * totalTime).toLong()
            positionText = TimeFormatter.format(formatValue)
            binding.positionLabel.text = getPositionLabel()
        }

        private fun finishSeekTo(sliderComponent: SliderComponent, totalTime: Long) {
            // Converts the final thumb position to time. For example, progress 500 with totalTime
            // 180000 gives 90000, which is reported only if it differs from slotD3's current
            // value.
            val timeValue = round(binding.seekBar.progress.toFloat() * totalTime / 1000).toLong()
            val currentTimeValue = parseCurrentTime()
            Logger2.debugIf(logTag,
                { "timeValue:$timeValue, currentTimeValue:$currentTimeValue" }, "MUSIC2_LOG_CONDITION")
            if (timeValue != currentTimeValue) {
                reportSeekValue(sliderComponent, timeValue)
            }
            // The touch flag is cleared before the deferred action runs, so that action executes
            // directly. The pending action is then dropped so it runs only once.
            seekBarTouching = false
            pendingSeekAction?.run()
            pendingSeekAction = null
        }

        private fun maybeUpdateProgress(sliderComponent: SliderComponent, totalTime: Long) {
            if (seekBarTouching) {
                return
            }
            // The slider's value, read through parseTotalTime, is clamped to the total time, so
            // the thumb never passes the end.
            var timeValue = parseTotalTime(sliderComponent)
            if (timeValue > totalTime) {
                timeValue = totalTime
            }
            // ignore updates that arrive shortly after a seek was reported
            if (System.currentTimeMillis() - lastSeekTime < 1000L) {
                return
            }
            updateProgress(timeValue, totalTime)
        }

        /**
         * Reads the current slot's value; a missing slot or a non-numeric value gives 0.
         */
        private fun parseCurrentTime(): Long {
            return try {
                musicData?.slotD3?.value?.toString()?.toLong() ?: 0L
            } catch (e: Exception) {
                0L
            }
        }

        /**
         * Parses the slider's value; a non-numeric value gives 0, so the thumb goes to the start.
         */
        private fun parseTotalTime(sliderComponent: SliderComponent): Long {
            return try {
                sliderComponent.value.toString().toLong()
            } catch (e: Exception) {
                0L
            }
        }

        /**
         * The seek bar is fixed to a 1000 maximum and the progress is computed with integer
         * division. For example, 90000 * 1000 / 180000 = 500. A duration string other than "0"
         * that still parses to 0 makes this division throw, which bindProgress's catch logs.
         */
        private fun updateProgress(timeValue: Long, totalTime: Long) {
            positionText = TimeFormatter.format(timeValue)
            binding.positionLabel.text = getPositionLabel()
            binding.positionLabel.contentDescription = getPositionLabel()
            binding.positionLabel.isFocusable = true
            binding.seekBar.max = 1000
            // Animation of the thumb depends on the host's canStartAnimation.
            binding.seekBar.setProgress((timeValue * 1000 / totalTime).toInt(), engine.host.canStartAnimation)
        }

        /**
         * The stored durationText and positionText are kept. onAlwaysOnStateChanged checks
         * slotD3's duration itself so the placeholders stay in place.
         */
        private fun resetTimeLabels() {
            binding.positionLabel.text = "--:--"
            binding.durationLabel.text = "--:--"
            binding.seekBar.setProgressColor(ColorStateList.valueOf(Color.TRANSPARENT))
            binding.seekBar.isEnabled = false
        }

        /**
         * Zero buttons hide all five slots; one shows only E1; two show E1 and E2 with a
         * pxToDp(42) gap. Three or more spread the five fixed slots across the width: slots
         * without a matching id are INVISIBLE rather than GONE, so they still take space and each
         * button keeps its position.
         */
        private fun updateButtonVisibility(viewWidth: Int) {
            if (components.isEmpty()) {
                binding.buttonE1.visibility = View.GONE
                binding.buttonE2.visibility = View.GONE
                binding.buttonE3.visibility = View.GONE
                binding.buttonE4.visibility = View.GONE
                binding.buttonE5.visibility = View.GONE
            } else if (components.size == 1) {
                binding.buttonE1.visibility = View.VISIBLE
                binding.buttonE1.setMarginStart(0)
                binding.buttonE2.visibility = View.GONE
                binding.buttonE2.setMarginStart(0)
                binding.buttonE3.visibility = View.GONE
                binding.buttonE3.setMarginStart(0)
                binding.buttonE4.visibility = View.GONE
                binding.buttonE4.setMarginStart(0)
                binding.buttonE5.visibility = View.GONE
            } else if (components.size == 2) {
                binding.buttonE1.visibility = View.VISIBLE
                binding.buttonE1.setMarginStart(0)
                binding.buttonE2.visibility = View.VISIBLE
                binding.buttonE2.setMarginStart(pxToDp(42, itemView.context).toInt())
                binding.buttonE3.visibility = View.GONE
                binding.buttonE3.setMarginStart(0)
                binding.buttonE4.visibility = View.GONE
                binding.buttonE4.setMarginStart(0)
                binding.buttonE5.visibility = View.GONE
            } else { //>=3
                // The width minus pxToDp(32) padding, minus five pxToDp(36) buttons, is split over
                // four gaps and capped at pxToDp(36). If those convert to 96, 108 and 108, a width
                // of 1080 gives (1080 - 96 - 540) / 4 = 111, capped at 108.
                val buttonSpace = viewWidth - pxToDp(32, itemView.context).toInt()
                val buttonWidth = pxToDp(36, itemView.context).toInt() * 5
                val margin = buttonSpace - buttonWidth
                // Before the first layout (width -1) the gaps are zero.
                val minMargin = if (viewWidth == -1) 0 else min(margin / 4, pxToDp(36, itemView.context).toInt())
                binding.buttonE2.setMarginStart(minMargin)
                binding.buttonE3.setMarginStart(minMargin)
                binding.buttonE4.setMarginStart(minMargin)
                binding.buttonE5.setMarginStart(minMargin)
                var sort1Exist = false
                var sort2Exist = false
                var sort3Exist = false
                var sort4Exist = false
                var sort5Exist = false
                components.forEach { component ->
                    if (component.id == "4-1:") {
                        sort1Exist = true
                    }
                    if (component.id == "4-2:") {
                        sort2Exist = true
                    }
                    if (component.id == "4-3:") {
                        sort3Exist = true
                    }
                    if (component.id == "4-4:") {
                        sort4Exist = true
                    }
                    if (component.id == "4-5:") {
                        sort5Exist = true
                    }
                }
                binding.buttonE1.visibility = if (sort1Exist) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
                binding.buttonE2.visibility = if (sort2Exist) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
                binding.buttonE3.visibility = if (sort3Exist) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
                binding.buttonE4.visibility = if (sort4Exist) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
                binding.buttonE5.visibility = if (sort5Exist) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            }
        }

        /**
         * The parent must use MarginLayoutParams, or the cast throws ClassCastException;
         * reassigning layoutParams makes the change take effect.
         */
        private fun View.setMarginStart(margin: Int) {
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                marginStart = margin
                layoutParams = this
            }
        }

        /**
         * During always-on display both time labels are masked with the placeholder, whatever text
         * is stored.
         */
        private fun getDurationLabel(): String {
            if (card.isAlwaysOnDisplay) {
                return "--:--"
            }
            return durationText
        }

        private fun getPositionLabel(): String {
            if (card.isAlwaysOnDisplay) {
                return "--:--"
            }
            return positionText
        }

        /**
         * Returns true only when the smaller screen side, converted through ViewStyleUtils.pxToDp,
         * is under 600 and the orientation is not landscape. For example, a 360 by 780 portrait
         * screen gives true (4 columns); the same screen rotated gives false (6 columns).
         */
        private fun isLandscape(): Boolean {
            val configuration = itemView.context.resources.configuration
            val displayMetrics = itemView.context.resources.displayMetrics
            val screenOrientation = configuration.orientation
            val landscape = screenOrientation == Configuration.ORIENTATION_LANDSCAPE
            val screenWidth = ViewStyleUtils.pxToDp(itemView.context, displayMetrics.widthPixels.toFloat())
            val screenHeight = ViewStyleUtils.pxToDp(itemView.context, displayMetrics.heightPixels.toFloat())
            Logger2.infoLazy(logTag,
                { "isLandscape:$landscape, screenWidthDp:$screenWidth, screenHeightDp:$screenHeight" })
            return screenWidth.coerceAtMost(screenHeight) < 600 && !landscape
        }

        /**
         * Binds the first min(recommendComponents.size, columnCount) of the six switchers and
         * hides the rest. For example, five tiles with 4 columns bind switchers 1 to 4 and hide 5
         * and 6. A tile whose value and altText are both empty is hidden too.
         */
        private fun bindSwitchers(columnCount: Int) {
            val switchers = listOf(binding.switcher1, binding.switcher2,
                binding.switcher3, binding.switcher4, binding.switcher5, binding.switcher6
            )
            val count = min(recommendComponents.size, columnCount)
            val imageSize = pxToDp(65, itemView.context).toInt()
            val info = LevelDView.ComponentInfo(imageSize, imageSize, 0)
            switchers.forEachIndexed { index, view ->
                if (index < count) {
                    val component = recommendComponents[index]
                    val value = component.value
                    if (!(value.isNullOrEmpty() && component.altText.isNullOrEmpty())) {
                        // Posted because the view's height is only known after layout, and the
                        // corner radius is derived from it.
                        view.post {
                            val radius = ViewStyleUtils.pxToDp(itemView.context, view.height * 0.15384616f)
                            setOutline(itemView.resources, view, radius.toFloat())
                        }
                        controller.bindSwitcherLevelD(view, component, info)
                        view.visibility = View.VISIBLE
                        // A click is bound only when the current child is an image LevelDView
                        // wrapping a CircleImageLottieView and the action manager has a click
                        // action for this tile's id.
                        val cirView = (view.currentView as? LevelDView)?.let {
                            if (it.componentType == LevelDView.ComponentType.IMAGE) {
                                it.getChildAt(0) as? CircleImageLottieView
                            } else {
                                null
                            }
                        }
                        musicData?.let { data ->
                            if (cirView != null && engine.cardFrontend.actionManager.hasClickAction(component.id)) {
                                cirView.bindClick(engine, component, data.itemDivValue, controller.refreshAnimation)
                            }
                        }
                    } else {
                        view.visibility = View.GONE
                    }
                } else {
                    view.visibility = View.GONE
                }
            }
        }

        /**
         * Uses layoutPosition rather than the constructor's position, so only the holder currently
         * laid out first qualifies for recommendations.
         */
        private fun isFirstPosition(): Boolean {
            return layoutPosition == 0
        }
    }
}
