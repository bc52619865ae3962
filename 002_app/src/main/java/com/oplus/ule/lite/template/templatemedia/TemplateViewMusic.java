/*
 * Shows music cards in a horizontal pager with a page-dot indicator. updateData turns a sparse
 * array of components into a list of MusicCardData: initData picks the swiper entry, and
 * parseDivChildren maps each child's sign string to a card field. The list is then passed to a
 * MusicSwiperPagerAdapter, which is created on the first update and reused on later ones.
 * attachEngine must run before updateData, because it sets the engine, the sliding flag and the
 * view helper that updateData uses. While updates are blocked, the newest data waits in
 * pendingData. In RTL layouts, page positions are mirrored before they reach the indicator or the
 * card list.
 */
package com.oplus.ule.lite.template.templatemedia;

import app.display.ExtraInfoKt;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.card.CardEngine;
import app.card.ColorRes;
import app.card.DrawableRes;
import app.card.IdRes;
import app.card.LayoutRes;
import app.card.Logger2;
import app.card.GallaVel;
import app.card.ViewStyleUtils;

import com.garberex.appcompat.indicator.COUIPageIndicator;
import com.oplus.ule.lite.components.ButtonComponent;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.DivComponent;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.components.IndexComponent;
import com.oplus.ule.lite.components.LottieComponent;
import com.oplus.ule.lite.components.PictureData;
import com.oplus.ule.lite.components.SliderComponent;
import com.oplus.ule.lite.components.TextComponent;
import com.oplus.ule.lite.components.WidgetComponent;
import com.oplus.ule.lite.customview.swipe.SwiperViewPager;
import com.oplus.ule.lite.template.base.BaseTemplateView;

import app.animation.CardAnimHelper;
import app.animation.CardAnimEndListener;

import app.sync.lock.MusicCardData;
import app.ui.crossfade.CrossFadeViewSwitcherHelper;
import util.ContextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateViewMusic extends BaseTemplateView {
    /**
     * Pager heights in dp, converted with dpToPx where they are used. The recommend height applies
     * only to a single recommend-style card that has recommend data at the StatusBar entrance. The
     * multi height applies when the indicator is shown, and the single height otherwise.
     */
    private static final int VIEWPAGER_HEIGHT_RECOMMEND = 251;
    private static final int VIEWPAGER_HEIGHT_MULTI = 182;
    private static final int VIEWPAGER_HEIGHT_SINGLE = 174;
    /**
     * Rebuilt from scratch by initData on each applied update. An index into it is a logical page
     * index, so RTL positions must be mirrored before lookup.
     */
    private final ArrayList<MusicCardData> mMusicData;
    private final COUIPageIndicator pageIndicatorView;
    private final Context mContext;
    private final CardAnimHelper commonRefreshAnimation;
    private CrossFadeViewSwitcherHelper viewHelper;
    private MusicSwiperPagerAdapter<MusicCardData> adapter;
    private final SwiperViewPager viewPager;
    /**
     * Last logical page reported by onPageSelected. It starts at 0, so a first selection of page 0
     * fires no change action.
     */
    private int mPageIndex;
    /**
     * Set in attachEngine. It decides whether initData keeps every swiper child as a card or only
     * the child at the swiper's own index.
     */
    private boolean mEnableSlidingAbility;
    private boolean blockViewUpdate = false;
    /**
     * Last window visibility seen. It starts at 0, which equals View.VISIBLE, so the first call
     * that reports VISIBLE does not count as a transition.
     */
    private int mVisibility;
    /**
     * Configuration snapshot compared in onConfigurationChanged. It is only replaced when that
     * method decides to refresh the adapter.
     */
    private int currentDpi = this.getResources().getConfiguration().densityDpi;
    private int currentWidth = this.getResources().getConfiguration().screenWidthDp;
    private int currentHeight = this.getResources().getConfiguration().screenHeightDp;
    /**
     * Holds only the latest array received while blocked, because each blocked update overwrites
     * it.
     */
    private SparseArray<Component> pendingData = null;
    private long mInstanceId;
    /**
     * Read at construction and kept current by onRtlPropertiesChanged. The page listener and
     * adapter creation read it to mirror positions.
     */
    private boolean mIsRTL = this.getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    /**
     * Whether a stroke is currently shown, so applyCardStroke only calls showStroke or hideStroke
     * when the wanted state differs.
     */
    private boolean hasStroke = false;

    /**
     * Sets the instance id after delegation, so the tag built here has no entrance suffix until
     * attachEngine appends one.
     */
    public TemplateViewMusic(Context context, long instanceId) {
        this(context, null);
        mInstanceId = instanceId;
        mTAG = "TemplateViewMusic" + mInstanceId;

    }

    public TemplateViewMusic(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Inflates the layout, looks up the pager and the indicator, and installs the page listener.
     * Field initialisers such as mIsRTL have already run against the base view by this point.
     */
    public TemplateViewMusic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMusicData = new ArrayList<>();
        mContext = context;
        LayoutInflater.from(ContextUtil.wrap(mContext)).inflate(LayoutRes.N, this);
        commonRefreshAnimation = new CardAnimHelper(getContext());
        viewPager = findViewById(IdRes.Y7);
        pageIndicatorView = findViewById(IdRes.a5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int reversePosition, float positionOffset, int positionOffsetPixels) {
                // In RTL layouts the indicator is driven with mirrored positions.
                if (mIsRTL) {
                    // Page count. Example with three pages: adapter positions 2, 1, 0 show logical
                    // pages 0, 1, 2.
                    int reverseOffset = viewPager.getAdapter().getCount();
                    float positionOffsetOfReverseList;
                    int reverseOffsetPixels;

                    // At rest, the indicator index is the mirror of the current item. With count 3
                    // and current item 2, the position is 3 - 1 - 2 = 0.
                    if (positionOffset == 0.0f && positionOffsetPixels == 0) {
                        positionOffsetOfReverseList = 0;
                        reverseOffsetPixels = reverseOffset - 1;
                        int position = reverseOffsetPixels - viewPager.getCurrentItem();
                        Logger2.debug(mTAG,
                            () -> "onPageScrolled" + reversePosition + ", reversePosition"
                                + position + ", reverseOffset:" + positionOffsetOfReverseList
                                + ", positionOffsetPixels:" + positionOffsetPixels);
                        pageIndicatorView.onPageScrolled(position, positionOffsetOfReverseList, positionOffsetPixels);
                        return;
                    }
                    // ViewPager reports the page on the left, which in mirrored order is the right
                    // neighbour of the indicator's left page. So the index becomes count - 2 -
                    // position and the progress is flipped. Example: count 3, position 1, offset
                    // 0.25 gives indicator page 0 at 0.75.
                    if (positionOffset > 0) {
                        reverseOffsetPixels = reverseOffset - 2 - reversePosition;
                        positionOffsetOfReverseList = 1.0f - positionOffset;
                    } else {
                        // Reached when the fractional offset is zero but the pixel offset is not.
                        // The same mirrored index is used, with no fractional progress.
                        reverseOffsetPixels = reverseOffset - 2 - reversePosition;
                        positionOffsetOfReverseList = 0.0F;
                    }
                    Logger2.debug(mTAG,
                        () -> "onPageScrolled" + reversePosition + ", reversePosition" + reverseOffsetPixels + ", reverseOffset:"
                            + positionOffsetOfReverseList + ", positionOffsetPixels:" + positionOffsetPixels);
                    pageIndicatorView.onPageScrolled(reverseOffsetPixels, positionOffsetOfReverseList, positionOffsetPixels);
                } else {
                    Logger2.debug(mTAG,
                        () -> "onPageScrolled" + reversePosition + ", positionOffset" + positionOffset + ", positionOffsetPixels" + positionOffsetPixels);
                    // Left-to-right positions need no mirroring and go to the indicator unchanged.
                    pageIndicatorView.onPageScrolled(reversePosition, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger2.debug(mTAG, () -> "onPageScrollStateChanged" + state);
                pageIndicatorView.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int currentGroupIndex) {
                // Converts the adapter position to a logical index. Example: count 3, position 2
                // gives 3 - 1 - 2 = 0.
                if (mIsRTL) {
                    currentGroupIndex = viewPager.getAdapter().getCount() - 1 - currentGroupIndex;
                }
                int finalCurrentGroupIndex = currentGroupIndex;
                Logger2.debug(mTAG, () -> "onPageSelected" + finalCurrentGroupIndex);
                pageIndicatorView.onPageSelected(currentGroupIndex);
                // The swiper "change" action runs only on a real change of logical page, with that
                // card's click params. mPageIndex is updated first so a repeated selection is
                // ignored.
                if (mPageIndex != currentGroupIndex) {
                    mPageIndex = currentGroupIndex;
                    MusicCardData finalCurrentGroup = mMusicData.get(currentGroupIndex);
                    mEngineInstance.getCardFrontend().getActionManager().getActionExecutor()
                        .execute(mEngineInstance, "-2:swiper", "change", -1, finalCurrentGroup.getClickParams());
                }
            }
        });
        updateBackgroundAndStrokeHeight(IdRes.Y7);
    }

    /**
     * Needs an attached engine. It does nothing when the entrance draws its own radius and stroke.
     */
    private void applyCardStroke() {
        if (mEngineInstance == null) {
            Logger2.error(mTAG, "applyCardStroke but engine is null!");
            return;
        }
        if (ExtraInfoKt.isEntranceDrawRadiusAndStroke(mEngineInstance.getCardData())) {
            Logger2.info(mTAG, () -> "render engineInstance don't draw the radius.");
            return;
        }
        boolean isNeedDisplayStroke = ExtraInfoKt.isNeedDisplayStroke(mEngineInstance.getCardData());
        Logger2.info(mTAG, () -> "applyCardStroke needDisplayStroke:" + isNeedDisplayStroke);
        // The XOR is true only when the wanted state differs from hasStroke. Example: hasStroke
        // false and needed true gives true, so the stroke is shown. Both false gives an early
        // return.
        if (!(hasStroke ^ isNeedDisplayStroke)) {
            Logger2.info(mTAG, () -> "applyCardStroke same value and return.");
            return;
        }
        if (isNeedDisplayStroke) {
            showStroke(mContext.getColor(ColorRes.l));
            hasStroke = true;
        } else {
            hideStroke();
            hasStroke = false;
        }
    }

    /**
     * Fills the given PictureData, or a new one if it is null, from an image, widget or lottie
     * component. Any other type returns the data untouched. Only a null component type yields
     * null, and parseDivChildren stores that null into the card field.
     */
    private PictureData getPictureInfo(PictureData pictureData, Component component) {
        final String type = component.getType();
        if (type != null) {
            PictureData data = pictureData == null ? new PictureData() : pictureData;
            switch (type) {
                case "image": {
                    data.setImageData((ImageComponent) component);
                    break;
                }
                case "widget": {
                    data.setWidgetData((WidgetComponent) component);
                    break;
                }
                case "lottie": {
                    data.setLottieData((LottieComponent) component);
                    break;
                }
                default: {
                    break;
                }
            }
            return data;
        } else {
            Logger2.error(mTAG, "UNEXPECTED: component.type == null");
        }
        return null;
    }

    /**
     * Clears the card list, then walks entries in the sparse array's key order until the first
     * "swiper" component. It returns after handling that swiper, so later entries are ignored.
     * With no swiper, the list stays empty.
     */
    private void initData(SparseArray<Component> componentSparseArray) {
        mMusicData.clear();
        for (int i = 0; i < componentSparseArray.size(); i++) {
            Component component = componentSparseArray.get(componentSparseArray.keyAt(i));
            if (component == null) {
                continue;
            }
            String type = component.getType();
            if (type != null && TextUtils.equals(type, "swiper")) {
                // Assumes every "swiper" component is an IndexComponent. getIndex gives the child
                // shown when sliding is off.
                IndexComponent indexComponent = (IndexComponent) component;
                int index = indexComponent.getIndex();
                List<Component> componentList = component.getChildren();
                Logger2.info(mTAG, () -> "mEnableSlidingAbility->" + mEnableSlidingAbility);
                // Sliding on: each child with a non-null type becomes one card. Only "div"
                // children are parsed, so a child of another type adds a default card.
                if (mEnableSlidingAbility) {
                    for (int j = 0; j < componentList.size(); j++) {
                        MusicCardData musicData = new MusicCardData();
                        Component musicComponent = componentList.get(j);
                        String musicComponentType = musicComponent.getType();
                        if (musicComponentType != null) {
                            if (TextUtils.equals(musicComponentType, "div")) {
                                String content = musicComponent.getProperties();
                                try {
                                    musicData.setStyle(((DivComponent) musicComponent).getStyle());
                                    musicData.parse(new JSONObject(content));
                                } catch (JSONException e) {
                                    // A malformed properties string becomes an unchecked
                                    // exception, which ends this update with the list partly
                                    // built.
                                    throw new RuntimeException(e);
                                }
                                parseDivChildren(musicComponent, musicData);
                            }
                            Logger2.info(mTAG, () -> "musicData" + musicData);
                            mMusicData.add(musicData);
                        }
                    }
                } else {
                    if (!componentList.isEmpty()) {
                        MusicCardData musicCardData = new MusicCardData();
                        // An index past the end falls back to the first child. Example: index 5
                        // with two children selects child 0.
                        if (index >= componentList.size()) {
                            index = 0;
                        }
                        Component singleComponent = componentList.get(index);
                        String singleComponentType = singleComponent.getType();
                        if (singleComponentType == null) {
                            // This skips to the next sparse-array entry instead of returning, so a
                            // later swiper entry can still supply the card.
                            continue;
                        }
                        if (TextUtils.equals(singleComponentType, "div")) {
                            String singleContent = singleComponent.getProperties();
                            try {
                                musicCardData.setStyle(((DivComponent) singleComponent).getStyle());
                                musicCardData.parse(new JSONObject(singleContent));
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            parseDivChildren(singleComponent, musicCardData);
                        }
                        Logger2.info(mTAG, () -> "musicData" + musicCardData);
                        if (viewPager != null) {
                            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                            if (mMusicData.isEmpty()) {
                                // Recommend height requires all three conditions. Otherwise the
                                // single-card height is used.
                                if (musicCardData.isRecommendStyle() && musicCardData.hasRecommendData()
                                    && mEngineInstance.getCardData().cardEntrance == GallaVel.CardEntrance.StatusBar) {
                                    layoutParams.height = ViewStyleUtils.dpToPx(mContext, VIEWPAGER_HEIGHT_RECOMMEND);
                                } else {
                                    layoutParams.height = ViewStyleUtils.dpToPx(mContext, VIEWPAGER_HEIGHT_SINGLE);
                                }
                            } else {
                                layoutParams.height = ViewStyleUtils.dpToPx(mContext, VIEWPAGER_HEIGHT_MULTI);
                            }
                        }
                        mMusicData.add(musicCardData);
                    }
                }
                return;
            }
        }
    }

    /**
     * Copies a div's children into card fields by sign string. Each picture slot gets its own new
     * PictureData per call, and children with a null sign or type are skipped. Slots that expect a
     * button, image or slider are only filled when the child has that type.
     */
    private void parseDivChildren(Component data, MusicCardData musicData) {
        if (!data.getChildren().isEmpty()) {
            PictureData musicIcon = new PictureData();
            PictureData musicBtnPlay = new PictureData();
            PictureData musicPreviousIcon = new PictureData();
            PictureData musicNextIcon = new PictureData();
            PictureData musicLoopPattern = new PictureData();
            PictureData musicLyric = new PictureData();
            PictureData musicFavorite = new PictureData();
            PictureData musicRingtone = new PictureData();
            PictureData musicComment = new PictureData();
            String dataType = data.getType();
            // Only a div container is recorded on the card. A "trailing" component recursed into
            // below does not replace it.
            if (dataType != null && dataType.equals("div")) {
                DivComponent divData = (DivComponent) data;
                musicData.setDivComponent(divData);
            }

            for (int i = 0; i < data.getChildren().size(); i++) {
                Component component = data.getChildren().get(i);
                String partType = component.getType();
                String index = component.getSign();
                if (index == null || partType == null) {
                    continue;
                }
                switch (index) {
                    case "0-1:" : {
                        if (partType.equals("image")) {
                            ImageComponent imageIcon = (ImageComponent) component;
                            musicData.setIconImage(imageIcon);
                        }
                        break;
                    }
                    case "1-1:" : {
                        // The card's current text is passed to buildTextSpan with the new
                        // component, and the result replaces the title field.
                        TextComponent titleText = musicData.getTextB1();
                        Component titleComponent = component;
                        musicData.setTextB1(ViewStyleUtils.buildTextSpan(titleText, titleComponent, partType));
                        break;
                    }
                    case "2-1:" : {
                        TextComponent descriptionText = musicData.getTextC1();
                        Component descriptionComponent = component;
                        musicData.setTextC1(ViewStyleUtils.buildTextSpan(descriptionText, descriptionComponent, partType));
                        break;
                    }
                    case "3-1:" : {
                        musicData.setPictureInfoD1(getPictureInfo(musicIcon, component));
                        break;
                    }
                    case "3-2:" : {
                        musicData.setD2(getPictureInfo(musicBtnPlay, component));
                        break;
                    }
                    case "3-3:" : {
                        if (partType.equals("slider")) {
                            musicData.setSlider((SliderComponent) component);
                        }
                        break;
                    }
                    case "3-4:" : {
                        musicData.setPreviousPicture(getPictureInfo(musicPreviousIcon, component));
                        break;
                    }
                    case "4-1:" : {
                        if (partType.equals("button")) {
                            ButtonComponent buttonPre = (ButtonComponent) component;
                            musicData.setButtonE1(buttonPre);
                        }
                        break;
                    }
                    case "4-2:" : {
                        if (partType.equals("button")) {
                            ButtonComponent buttonNext = (ButtonComponent) component;
                            musicData.setButtonE2(buttonNext);
                        }
                        break;
                    }
                    case "4-3:" : {
                        if (partType.equals("button")) {
                            ButtonComponent buttonShare = (ButtonComponent) component;
                            musicData.setButtonE3(buttonShare);
                        }
                        break;
                    }
                    case "4-4:" : {
                        if (partType.equals("button")) {
                            ButtonComponent buttonDownload = (ButtonComponent) component;
                            musicData.setDownloadButton(buttonDownload);
                        }
                        break;
                    }
                    case "4-5:" : {
                        if (partType.equals("button")) {
                            ButtonComponent buttonFavorite = (ButtonComponent) component;
                            musicData.setFavoriteButton(buttonFavorite);
                        }
                        break;
                    }
                    case "3-19:" : {
                        musicData.setNextPicture(getPictureInfo(musicNextIcon, component));
                        break;
                    }
                    case "3-20:" : {
                        musicData.setLoopPicture(getPictureInfo(musicLoopPattern, component));
                        break;
                    }
                    case "3-21:" : {
                        musicData.setLyricPicture(getPictureInfo(musicLyric, component));
                        break;
                    }
                    case "3-22:" : {
                        musicData.setFavoritePicture(getPictureInfo(musicFavorite, component));
                        break;
                    }
                    case "3-23:" : {
                        musicData.setRingtonePicture(getPictureInfo(musicRingtone, component));
                        break;
                    }

                    case "3-24:" : {
                        musicData.setCommentPicture(getPictureInfo(musicComment, component));
                        break;
                    }
                    // An unknown sign on a "trailing" component is treated as a nested container.
                    // Its children fill the same card through recursion.
                    default : {
                        if (partType.equals("trailing")) {
                            parseDivChildren(component, musicData);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each call appends the entrance to mTAG again. It also rebuilds viewHelper, which updateData
     * uses on every applied update.
     */
    @Override
    public void attachEngine(CardEngine engineInstance) {
        Logger2.info(mTAG, () -> "attachEngine");
        this.mEngineInstance = engineInstance;
        if (engineInstance != null) {
            mTAG += mEngineInstance.getCardData().cardEntrance;
        }
        if (viewPager != null) {
            viewPager.setEngineInstance(mEngineInstance);
        }
        // The background is only initialised here when the engine reports an SDK below 34.
        if (mEngineInstance != null && !mEngineInstance.isSdkAtLeast34()) {
            ViewStyleUtils.initBackground(mEngineInstance, mEngineInstance.getHost(),
                DrawableRes.p, mTAG);
        }

        if (mEngineInstance != null) {
            applyCardStroke();
        }
        mEnableSlidingAbility = ViewStyleUtils.isSlidingAbilityEnabled(engineInstance);
        Logger2.info(mTAG, () -> "getEnableSlidingAbility->" + mEnableSlidingAbility);
        if (pageIndicatorView != null) {
            // In night mode, the dots are set to white for the current page and translucent white
            // for the others.
            if (mEngineInstance != null && mEngineInstance.isNightMode()) {
                pageIndicatorView.setTraceDotColor(Color.parseColor("#FFFFFF"));
                pageIndicatorView.setPageIndicatorDotsColor(Color.parseColor("#42FFFFFF"));
            }
            // The indicator's visibility and the pager height follow the sliding flag here.
            // updateData later recomputes both from the real card count.
            int visibilityStatus = mEnableSlidingAbility ? View.VISIBLE : View.GONE;
            pageIndicatorView.setVisibility(visibilityStatus);
            if (viewPager != null) {
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                layoutParams.height = visibilityStatus == View.VISIBLE ? ViewStyleUtils.dpToPx(mContext, VIEWPAGER_HEIGHT_MULTI)
                    : ViewStyleUtils.dpToPx(mContext, VIEWPAGER_HEIGHT_SINGLE);
            }
        }
        if (viewPager != null) {
            viewPager.setEnableSlidingAbility(mEnableSlidingAbility);
        }
        // An adapter that already exists gets the new flag too. A new one receives it in
        // updateData.
        if (adapter != null) {
            adapter.setEnableSlidingAbility(mEnableSlidingAbility);
        }
        viewHelper = new CrossFadeViewSwitcherHelper(mContext,
            mEngineInstance, mInstanceId, commonRefreshAnimation);
    }

    /**
     * A repeated value is ignored. Unblocking replays the newest held data through updateData,
     * which clears pendingData.
     */
    @Override
    public void blockViewUpdate(boolean blocked) {
        Logger2.debug(mTAG, () -> "new blockViewUpdate: " + blocked + " local: " + blockViewUpdate);
        if (blockViewUpdate == blocked) {
            return;
        }
        blockViewUpdate = blocked;
        if (!blockViewUpdate && pendingData != null) {
            updateData(pendingData);
        }
    }

    @Override
    public int getVisibility() {
        return super.getVisibility();
    }

    @Override
    public void needDisplayStroke(boolean needDisplayStroke) {
        Logger2.info(mTAG, () -> "needDisplayStroke: " + needDisplayStroke);
        applyCardStroke();
    }

    /**
     * Forwarded to the adapter. It is ignored before the first update creates one.
     */
    @Override
    public void notifyCanStartAnimation(boolean canStartAnimation) {
        if (adapter != null) {
            adapter.refreshDataBindings(canStartAnimation);
        }
    }

    @Override
    public void setMaxHeight(int maxHeight) {
    }

    @Override
    public void setMaxWidth(int maxWidth) {
    }

    /**
     * The helper is returned so the caller can use the same instance the adapter was given.
     */
    @Override
    public CardAnimHelper setOnCardAnimEndListener(CardAnimEndListener listener) {
        commonRefreshAnimation.setAnimationEndListener(listener);
        return commonRefreshAnimation;
    }

    @Override
    public void setScreenLocked(boolean isLocked) {
    }

    @Override
    public void setSecondaryScreenCapsuleDarkMode(boolean isDarkScene, boolean isSyncScene, int dynamicIslandType) {
    }

    @Override
    public void setWidgetColor(int color, boolean isDispatched) {
    }

    /**
     * Refreshes the adapter only on a density change, or a width change that is not a plain swap
     * of width and height. Example: 400x800 to 800x400 is a swap and skips the refresh. 400x800 to
     * 420x800 refreshes. Without an adapter, the method returns before the snapshot is updated.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newDpi = newConfig.densityDpi;
        int newWidth = newConfig.screenWidthDp;
        int newHeight = newConfig.screenHeightDp;
        if (adapter == null) {
            return;
        }
        if (newDpi != currentDpi
            || ((newWidth != currentWidth)
            && ((newWidth != currentHeight) || (newHeight != currentWidth)))) {
            Logger2.debug(mTAG, () -> "onConfigurationChanged oldDpi=" + currentDpi
                + " newDpi=" + newDpi + " oldWidth=" + currentWidth + " newWidth="
                + newWidth + " oldHeight=" + currentHeight + " newHeight=" + newHeight);
            currentDpi = newDpi;
            currentWidth = newWidth;
            currentHeight = newHeight;
            adapter.onConfigChanged("config", -1);
        }
    }

    /**
     * Acts only when the direction actually flips. It reverses the adapter order and redraws, so
     * the mirrored positions in the page listener stay consistent.
     */
    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        boolean isRTL = layoutDirection == LAYOUT_DIRECTION_RTL;
        Logger2.debug(mTAG, () -> "onRtlPropertiesChanged mIsRTL:" + isRTL);
        if (mIsRTL != isRTL) {
            mIsRTL = isRTL;
            if (adapter != null) {
                adapter.setReverseOrder(isRTL);
                adapter.notifyDataSetChanged();
            }
            requestLayout();
        }
    }

    /**
     * The window focus flag is passed straight to the adapter's marquee handling.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (adapter != null) {
            adapter.pauseMarquees(hasWindowFocus);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // On the change from not visible to visible, the dot count is reset to the current number
        // of cards.
        if (mVisibility != View.VISIBLE && visibility == View.VISIBLE) {

            if (pageIndicatorView != null && mMusicData != null) {
                pageIndicatorView.setDotsCount(mMusicData.size());
                pageIndicatorView.postInvalidate();
                Logger2.debug(mTAG, () -> "onWindowVisibilityChanged pageIndicatorView setDotsCount" + mMusicData.size());
            }
        }
        mVisibility = visibility;
    }

    /**
     * A null or empty array is ignored. While blocked, a clone is kept so later changes by the
     * caller do not alter the held data.
     */
    @Override
    public void updateData(SparseArray<Component> componentSparseArray) {
        if (componentSparseArray != null && componentSparseArray.size() > 0) {
            if (blockViewUpdate) {
                pendingData = componentSparseArray.clone();
                Logger2.debug(mTAG, () -> "updateData blockViewUpdate = true");
                return;
            }
            pendingData = null;
            Logger2.debugWithData(mTAG, () -> "updateData data", componentSparseArray);
            initData(componentSparseArray);
            // The first-load flag comes from the component stored under key 0, not from the first
            // entry by position.
            viewHelper.setFirstLoad(componentSparseArray.get(0).isFirstLoad());
            // Circle mode and indicator visibility follow from the new list. Dots appear only with
            // more than one card.
            boolean isCircle = !mMusicData.isEmpty() && mMusicData.get(0).isCircleStyle();
            int visibility = mMusicData.size() > 1 ? View.VISIBLE : View.GONE;
            // The pager height is recomputed only when the indicator's visibility changes.
            // Otherwise the height set by attachEngine or initData stays.
            if (pageIndicatorView.getVisibility() != visibility) {
                pageIndicatorView.setVisibility(visibility);
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                if (mMusicData.size() == 1 && mMusicData.get(0).isRecommendStyle() && mMusicData.get(0).hasRecommendData()
                    && mEngineInstance.getCardData().cardEntrance == GallaVel.CardEntrance.StatusBar) {
                    layoutParams.height = ViewStyleUtils.dpToPx(mContext, VIEWPAGER_HEIGHT_RECOMMEND);
                } else {
                    layoutParams.height = visibility == View.VISIBLE ? ViewStyleUtils.dpToPx(mContext, VIEWPAGER_HEIGHT_MULTI)
                        : ViewStyleUtils.dpToPx(mContext, VIEWPAGER_HEIGHT_SINGLE);
                }
            }
            if (adapter != null) {
                adapter.setCircleMode(isCircle);
                // A changed card count needs new dots and a full data replacement. With the same
                // count, updateList decides, and reattaching the adapter happens only when it
                // returns true.
                if (mMusicData.size() != adapter.getCount()) {
                    Logger2.debug(mTAG, () -> "updateData + isCountChange");
                    pageIndicatorView.setDotsCount(mMusicData.size());
                    pageIndicatorView.postInvalidate();
                    adapter.replaceData(mMusicData);
                    adapter.notifyDataSetChanged();
                    requestLayout();
                } else {
                    Logger2.debug(mTAG, () -> "updateData + notCountChange");
                    boolean isTryUpdate = adapter.updateList(mMusicData, false);
                    if (isTryUpdate) {
                        Logger2.debug(mTAG, () -> "updateData + notCountChange + mViewHolders.size() <= mList.size()");
                        viewPager.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        requestLayout();
                    }
                }
            } else {
                // First update: the adapter is built with all current settings. In RTL, the pager
                // starts on the last adapter item, which is logical page 0 in reversed order.
                pageIndicatorView.setDotsCount(mMusicData.size());
                adapter = new MusicSwiperPagerAdapter<>(mContext, viewHelper);
                adapter.setEnableSlidingAbility(mEnableSlidingAbility);
                adapter.setEngine(mEngineInstance);
                adapter.setTemplateHelper(commonRefreshAnimation);
                adapter.replaceData(mMusicData);
                adapter.setCircleMode(isCircle);
                adapter.setReverseOrder(mIsRTL);
                viewPager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                if (mIsRTL) {
                    viewPager.setCurrentItem(adapter.getCount() - 1);
                }
                // The adapter-change logger is added only here, so it is registered once for the
                // view's lifetime.
                viewPager.addOnAdapterChangeListener(
                    (viewPager, oldAdapter, newAdapter) ->
                        Logger2.debug(mTAG, () -> "onAdapterChangedoldAdapter ==> " + oldAdapter
                            + "newAdapter ==>" + newAdapter)
                );
            }
        }
    }

}
