/*
 * Builds and rebinds the pages of a swipeable music card, one page per MusicCardData entry in
 * dataList. instantiateItem inflates a page, wires its child views into a MusicPageHolder,
 * registers that holder under the data position and binds every text, picture, seek bar and
 * button. updateList, refreshDataBindings and onConfigChanged later walk dataList by index and
 * rebind the holders already registered. Most binders compare a describe() string kept in a view
 * tag with the new data and skip views whose content has not changed. Button and toggle clicks are
 * held back while a seek bar is being dragged and run when the drag ends.
 */
package com.oplus.ule.lite.template.templatemedia;

import app.display.CompareHelper;
import app.display.ExtraInfoKt;
import app.display.ImageViewData;
import app.display.ViewDataUtils;
import app.display.LottieUtils;
import app.display.ScreenMetricsUtil;
import app.display.TextDataUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.CardEngine;
import app.card.DimenRes;
import app.card.IdRes;
import app.card.ImageLoadCallback;
import app.card.LayoutRes;
import app.card.Logger2;
import app.card.PromptData;
import app.card.GallaVel;
import app.card.ViewStyleUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.oplus.ule.lite.components.ButtonComponent;
import com.oplus.ule.lite.components.CircleImageView;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.components.LottieComponent;
import com.oplus.ule.lite.components.PictureData;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.SliderComponent;
import com.oplus.ule.lite.components.DivComponent;
import com.oplus.ule.lite.components.WidgetComponent;
import com.oplus.ule.lite.customview.ButtonView;
import com.oplus.ule.lite.customview.Card3DImageView;
import com.oplus.ule.lite.customview.CustomProgressView.SeekBarView;
import com.oplus.ule.lite.customview.LiteWidgetTemplateView;
import com.oplus.ule.lite.customview.MarqueeEffectTextView;
import com.oplus.ule.lite.customview.SimpleMarqueeView;
import com.oplus.ule.lite.customview.UIFirstToggleButton;

import app.animation.CardAnimHelper;

import app.widget.card.ColorFlowView;

import app.ui.base.FoldUtilsKt;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import pager.BaseViewPagerAdapter;

import app.ui.crossfade.CrossFadeViewSwitcherHelper;

import viewholder.MusicPageHolder;

import kotlin.Unit;

import app.sync.lock.MusicCardData;

/**
 * Pager adapter for music cards. Each page gets a MusicPageHolder holder, which is stored in
 * mViewHolders under its data position. Reusable holders are refreshed through updateList,
 * refreshDataBindings and onConfigChanged instead of being inflated again.
 */
public class MusicSwiperPagerAdapter<T extends MusicCardData> extends BaseViewPagerAdapter<T> implements COUISeekBar.OnSeekBarChangeListener {
    /**
     * Base log tag. logTag is built by appending to it, and the background logs pass it as their
     * extra tag.
     */
    private final String defaultLogTag = "MusicSwiperPagerAdapter";

    /**
     * Unit for the column check in isSixItems: the six-slot layout needs at least defaultColumns *
     * 6 = 6 columns.
     */
    private final int defaultColumns = 1;

    private final Context context;

    /**
     * Used by nearly every bind step. instantiateItem dereferences it, for example in
     * getCornerRadius, so setEngine must run before the first page is created.
     */
    private CardEngine engine;

    /**
     * Handed by reference to toggle buttons, widget slots and button animations while a page is
     * built. Replacing the field later does not reach views that already hold the old one.
     * bindText creates one on demand if it is still null.
     */
    private CardAnimHelper templateHelper;

    /**
     * Set through setCircleMode. It is forwarded to the toggle button and to widget updates, and
     * it is passed as the third argument of bindDivBackground.
     */
    private boolean circleMode;

    /**
     * When true, adapter position p shows data position dataList.size() - 1 - p.
     */
    private boolean reverseOrder;

    // Adapter position -> data position, filled while the order is reversed.
    private final HashMap<Integer, Integer> positionMap;

    /**
     * Read from config at construction and given to every widget view the adapter creates.
     */
    private final long instanceId;

    /**
     * Content width in pixels from the last updateColumnWidth run, 0 until that first runs. New
     * pages start at this width so they match pages already laid out.
     */
    private int containerWidth;

    /**
     * Root layout width plus its start and end padding, refreshed by updateColumnWidth and read by
     * isSixItems.
     */
    private int cardWidth;

    private final CrossFadeViewSwitcherHelper config;

    private String logTag = defaultLogTag;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch of any seek bar that reports to
     * this adapter.
     */
    private boolean isTouching = false;

    /**
     * The click deferred during a drag. A later click in the same drag overwrites it, so at most
     * one action runs when the drag stops.
     */
    private Runnable pendingCallback;

    /**
     * The instance id is also appended to the log tag, so two adapters log under different tags.
     */
    public MusicSwiperPagerAdapter(Context context, CrossFadeViewSwitcherHelper config) {
        this.context = context ;
        instanceId = config.getInstanceId();
        logTag = logTag + config.getInstanceId();
        this.config = config;
        positionMap = new HashMap<Integer, Integer>();
    }


    /**
     * Pushes only the selected state, not new content, to each page's texts, buttons and Lottie
     * views. The list index is used as the key into mViewHolders. Nothing happens when there are
     * more holders than items, and indexes without a holder are skipped.
     */
    public void refreshDataBindings(boolean isMultiSelected) {
        if (mViewHolders.size() > dataList.size()) {
            return;
        }
        for (int i = 0; i < dataList.size() ; i++) {
            MusicPageHolder holder = (MusicPageHolder) mViewHolders.get(i);
            if (holder == null) {
                continue;
            }
            MusicCardData musicData = dataList.get(i);
            int index = i;
            Logger2.debug(logTag, () -> describeUpdateItem(index, musicData));
            TextDataUtils.setSelectedState(config.getTextView(holder.titleSwitcher), musicData.getTextB1(), isMultiSelected);
            TextDataUtils.setSelectedState(config.getTextView(holder.subtitleSwitcher), musicData.getTextC1(), isMultiSelected);
            if (holder.buttonView1 != null) {
                holder.buttonView1.setSelectedState(isMultiSelected, musicData.getButtonE1());
            }
            if (holder.buttonView2 != null) {
                holder.buttonView2.setSelectedState(isMultiSelected, musicData.getButtonE3());
            }
            if (holder.buttonView3 != null) {
                holder.buttonView3.setSelectedState(isMultiSelected, musicData.getButtonData3());
            }
            if (holder.buttonView4 != null) {
                holder.buttonView4.setSelectedState(isMultiSelected, musicData.getButtonData4());
            }
            // getPictureInfoD1() is optional and is skipped when missing. getAltPictureData()
            // below must be present whenever extraView is a Lottie view.
            if (musicData.getPictureInfoD1() != null) {
                // The always-on-display flag is read from the host on every pass and handed to the
                // Lottie state update along with the selection.
                LottieUtils.updateAnimationState(holder.topLottie, musicData.getPictureInfoD1().getLottieData(), isMultiSelected, engine.getHost().isAlwaysOnDisplay());
            }
            if (holder.extraView instanceof LottieAnimationView) {
                LottieUtils.updateAnimationState((LottieAnimationView) holder.extraView, musicData.getAltPictureData().getLottieData(), isMultiSelected, engine.getHost().isAlwaysOnDisplay());
            }
        }
    }

    /**
     * Acts only when isPause is false. For each holder, a title or subtitle marquee view that
     * currently has focus gets updateSelected(false). Passing true changes nothing. Holders are
     * fetched by keys 0 to size-1, so a holder stored under a higher key is not visited.
     */
    public void pauseMarquees(boolean isPause) {
        if (mViewHolders == null) {
            return;
        }
        for (int i = 0; i < mViewHolders.size(); i++) {
            MusicPageHolder holder = (MusicPageHolder) mViewHolders.get(i);
            if (holder != null && !isPause) {
                View titleTv = config.getTextView(holder.titleSwitcher);
                if (holder.titleSwitcher != null && titleTv instanceof SimpleMarqueeView && titleTv.isFocused()) {
                    ((SimpleMarqueeView) titleTv).updateSelected(false);
                }

                View subtitleTv = config.getTextView(holder.subtitleSwitcher);
                if (holder.subtitleSwitcher != null && subtitleTv instanceof SimpleMarqueeView && subtitleTv.isFocused()) {
                    ((SimpleMarqueeView) subtitleTv).updateSelected(false);
                }
            }
        }
    }

    private String describeUpdateItem(int index, MusicCardData musicData) {
        return "updateListmList.index" + index + " + mList  ==>" + musicData;
    }

    /**
     * Removes one page for an adapter position. In reverse mode the data position is read from
     * positionMap and the entry is dropped, so the map holds only live pages. For example, with
     * three items, adapter position 0 was mapped to data position 2, and holder 2 is the one
     * removed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        Integer itemPosition = position;
        if (reverseOrder) {
            itemPosition = positionMap.get(position);
            positionMap.remove(position);
        }
        Integer finalItemPosition = itemPosition;
        Logger2.debug(logTag, () -> describeDestroy(finalItemPosition));
        container.removeView((View) view);
        // currentView is cleared when it is the page being removed, so the field never refers to a
        // view no longer in the container.
        if (view.equals(currentView)) {
            currentView = null;
        }
        // A null itemPosition means the adapter position was never recorded, so the holder is
        // kept. Removal uses the data position as the key, which is where holders were stored.
        if (itemPosition != null && mViewHolders.contains(itemPosition)) {
            Logger2.debug(logTag, () -> describeViewHolders(finalItemPosition));
            mViewHolders.remove(itemPosition);
        }
    }

    private String describeViewHolders(Integer position) {
        return "mViewHolders.size ==>" + mViewHolders.size() + "removeViewViewHolder ==>" + mViewHolders.get(position);
    }

    private String describeDestroy(Integer position) {
        return "destroyItem position ==>" + position + "mViewHoldersCount ==> " + mViewHolders.size();
    }

    /**
     * Must be called before pages are instantiated, because each new page copies the current
     * helper into its views.
     */
    public void setTemplateHelper(CardAnimHelper templateHelper) {
        this.templateHelper = templateHelper;
    }

    /**
     * Under the ViewPager contract, POSITION_NONE reports every page as gone. A data-set change
     * therefore destroys each page and instantiates it again instead of keeping it at its old
     * index.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setEngine(CardEngine engine) {
        this.engine = engine;
        // The card's entrance is appended to a tag that already ends in the instance id. Calling
        // this twice appends it twice.
        logTag = logTag + engine.getCardData().cardEntrance;
    }

    /**
     * Mirrors a position within dataList. With 5 items, 0 becomes 4 and 4 becomes 0. Valid only
     * for 0 <= position < size.
     */
    private int reversePosition(int position) {
        return dataList.size() - 1 - position;
    }

    /**
     * Builds one page from scratch. It maps the adapter position, inflates the item layout, wires
     * every child view into a new holder and registers that holder under the data position. It
     * then binds the item with the same sequence of binders that updateList uses for existing
     * holders.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MusicPageHolder holder;
        if (reverseOrder) {
            int newPosition = reversePosition(position);
            // Recorded so that destroyItem can find the data position, and so the holder key, for
            // this adapter position.
            positionMap.put(position, newPosition);
            position = newPosition;
        }
        holder = new MusicPageHolder();
        T musicData = dataList.get(position);
        View v = LayoutInflater.from(context).inflate(LayoutRes.music_swiper_item, container, false);
        ViewStub viewStub = v.findViewById(IdRes.stub_background);

        holder.position = position;
        ConstraintLayout rootLayout = v.findViewById(IdRes.container_layout);
        // A width change of this page's root layout runs onConfigChanged for this page only,
        // matched through holder.position.
        rootLayout.addOnLayoutChangeListener((View view, int left, int top, int right, int bottom, int leftWas, int topWas,
                int rightWas, int bottomWas) -> onContainerLayoutChange(holder, view, left, top, right, bottom, leftWas,
                topWas, rightWas, bottomWas));
        holder.rootLayout = rootLayout;

        holder.rootView = v;
        v.setTag(holder);
        // The page is attached to the pager before any of its children are bound.
        container.addView(v);

        // Cleared here, so the background stub further down is inflated on this path.
        holder.inflatedView = null;
        holder.bgView = v.findViewById(IdRes.default_background);
        holder.topLottie = v.findViewById(IdRes.top_lottie);
        Card3DImageView topCard3D = v.findViewById(IdRes.top_card_3d);
        topCard3D.setEngine(engine);
        holder.topCard3D = topCard3D;
        holder.contentLayout = v.findViewById(IdRes.content_layout);
        // Applies the width from the last updateColumnWidth run. While containerWidth is still 0,
        // the layout's own width is kept.
        if (containerWidth > 0) {
            ViewGroup.LayoutParams params = holder.contentLayout.getLayoutParams();
            if (params.width != containerWidth) {
                params.width = containerWidth;
                holder.contentLayout.setLayoutParams(params);
            }
        }
        holder.pictureGroup = v.findViewById(IdRes.picture_group);
        CircleImageView topCircleImageView = v.findViewById(IdRes.circle_image);
        topCircleImageView.setShapeSmooth(1, 5.0f, 0.0f, 20.0f, false);
        holder.circleView = topCircleImageView;
        holder.iconGroup = v.findViewById(IdRes.icon_group);
        holder.cardGroup = v.findViewById(IdRes.card_group);
        holder.titleSwitcher = v.findViewById(IdRes.title_switcher);
        holder.subtitleSwitcher = v.findViewById(IdRes.subtitle_switcher);
        SeekBarView seekBarView = v.findViewById(IdRes.seek_bar);
        seekBarView.setEngineInstance(engine);
        holder.seekBarView = seekBarView;
        ButtonView buttonViewLeft = v.findViewById(IdRes.button_1);
        buttonViewLeft.setEngineInstance(engine);
        holder.buttonView1 = buttonViewLeft;
        UIFirstToggleButton toggleButton = v.findViewById(IdRes.toggle_button);
        toggleButton.initialize(engine, templateHelper, true);
        holder.toggleButton = toggleButton;
        ButtonView buttonViewCenter = v.findViewById(IdRes.button_2);
        buttonViewCenter.setEngineInstance(engine);
        holder.buttonView2 = buttonViewCenter;
        ButtonView buttonViewRight = v.findViewById(IdRes.button_3);
        buttonViewRight.setEngineInstance(engine);
        holder.buttonView3 = buttonViewRight;
        ButtonView buttonViewExtraRight = v.findViewById(IdRes.button_4);
        buttonViewExtraRight.setEngineInstance(engine);
        holder.buttonView4 = buttonViewExtraRight;
        ViewStub extraStub = v.findViewById(IdRes.stub_extra);
        // Inflates the six status-bar slots and wires each slot's group, circle image, Lottie view
        // and widget view. The stub is inflated only while the holder has no extraLayout.
        if (holder.extraLayout == null) {
            extraStub.inflate();
            holder.extraLayout = v.findViewById(IdRes.extra_layout);
            holder.slot1Group = v.findViewById(IdRes.slot_1_group);
            CircleImageView circleView1 = v.findViewById(IdRes.slot_1_circle);
            circleView1.setShapeSmooth(1, 10.0f, 0.0f, 65.0f, false);
            holder.slot1Circle = circleView1;
            holder.slot1Lottie = v.findViewById(IdRes.slot_1_lottie);
            LiteWidgetTemplateView widgetView1 = v.findViewById(IdRes.slot_1_widget);
            // Each widget slot receives the adapter's instance id and the templateHelper current
            // at this moment.
            widgetView1.setInstanceId(instanceId);
            holder.slot1Widget = widgetView1;
            holder.slot1Widget.setCommonRefreshAnimation(templateHelper);
            holder.slot2Group = v.findViewById(IdRes.slot_2_group);
            CircleImageView circleView2 = v.findViewById(IdRes.slot_2_circle);
            circleView2.setShapeSmooth(1, 10.0f, 0.0f, 65.0f, false);
            holder.slot2Circle = circleView2;
            holder.slot2Lottie = v.findViewById(IdRes.slot_2_lottie);
            LiteWidgetTemplateView widgetView2 = v.findViewById(IdRes.slot_2_widget);
            widgetView2.setInstanceId(instanceId);
            holder.slot2Widget = widgetView2;
            holder.slot2Widget.setCommonRefreshAnimation(templateHelper);
            holder.slot3Group = v.findViewById(IdRes.slot_3_group);
            CircleImageView circleView3 = v.findViewById(IdRes.slot_3_circle);
            circleView3.setShapeSmooth(1, 10.0f, 0.0f, 65.0f, false);
            holder.slot3Circle = circleView3;
            holder.slot3Lottie = v.findViewById(IdRes.slot_3_lottie);
            LiteWidgetTemplateView widgetView3 = v.findViewById(IdRes.slot_3_widget);
            widgetView3.setInstanceId(instanceId);
            holder.slot3Widget = widgetView3;
            holder.slot3Widget.setCommonRefreshAnimation(templateHelper);
            holder.slot4Group = v.findViewById(IdRes.slot_4_group);
            CircleImageView circleView4 = v.findViewById(IdRes.slot_4_circle);
            circleView4.setShapeSmooth(1, 10.0f, 0.0f, 65.0f, false);
            holder.slot4Circle = circleView4;
            holder.slot4Lottie = v.findViewById(IdRes.slot_4_lottie);
            LiteWidgetTemplateView widgetView4 = v.findViewById(IdRes.slot_4_widget);
            widgetView4.setInstanceId(instanceId);
            holder.slot4Widget = widgetView4;
            holder.slot4Widget.setCommonRefreshAnimation(templateHelper);
            holder.slot5Group = v.findViewById(IdRes.slot_5_group);
            CircleImageView circleView5 = v.findViewById(IdRes.slot_5_circle);
            circleView5.setShapeSmooth(1, 10.0f, 0.0f, 65.0f, false);
            holder.slot5Circle = circleView5;
            holder.slot5Lottie = v.findViewById(IdRes.slot_5_lottie);
            LiteWidgetTemplateView widgetView5 = v.findViewById(IdRes.slot_5_widget);
            widgetView5.setInstanceId(instanceId);
            holder.slot5Widget = widgetView5;
            holder.slot5Widget.setCommonRefreshAnimation(templateHelper);
            holder.slot6Group = v.findViewById(IdRes.slot_6_group);
            CircleImageView circleView6 = v.findViewById(IdRes.slot_6_circle);
            circleView6.setShapeSmooth(1, 10.0f, 0.0f, 65.0f, false);
            holder.slot6Circle = circleView6;
            holder.slot6Lottie = v.findViewById(IdRes.slot_6_lottie);
            LiteWidgetTemplateView widgetView6 = v.findViewById(IdRes.slot_6_widget);
            widgetView6.setInstanceId(instanceId);
            holder.slot6Widget = widgetView6;
            holder.slot6Widget.setCommonRefreshAnimation(templateHelper);
        }

        holder.bgSwitcher = v.findViewById(IdRes.background_switcher);
        // Stored under the data position, not the adapter position, so that updateList,
        // refreshDataBindings and onConfigChanged can find holders by list index.
        mViewHolders.put(position, holder);
        v.setTag(holder);
        Logger2.debug(logTag, () -> describeAddViewHolder(holder));
        addItemView(v, position, engine);
        Logger2.debug(logTag, () -> describeInstantiate(musicData));
        // Seeds pageState so that bindPageState can tell when the next updateList changes it.
        holder.pageState = musicData.getPageState();
        if (holder.inflatedView == null) {
            holder.inflatedView = viewStub.inflate();
        } else {
            holder.inflatedView.setVisibility(View.VISIBLE);
        }
        Logger2.debug(logTag, () -> describeOutline());
        // The background stub and the crossfade switcher get the same rounded outline. Its radius
        // from getCornerRadius is 26 or 20.
        FoldUtilsKt.setOutline(context.getResources(), holder.inflatedView, getCornerRadius(engine), false, true);
        FoldUtilsKt.setOutline(context.getResources(), holder.bgSwitcher, getCornerRadius(engine), false, true);
        holder.imageView = holder.inflatedView.findViewById(IdRes.background_image);
        // One ColorFlowView per holder, created once and reused by later background binds.
        if (holder.colorFlowView == null) {
            holder.colorFlowView = new ColorFlowView(context);
            holder.colorFlowView.setEngine(engine);
        }

        // Binding order: background, title and subtitle, then the circle-style or plain header,
        // then the top picture, seek bar, first button, toggle and the remaining three buttons.
        bindPicture(musicData, holder);
        config.bindTextWithCallback(holder.titleSwitcher, musicData.getTextB1(), DimenRes.title_text_size, ViewStyleUtils.parseColorForComponent("coui_color_primary_neutral_dark", engine), true, view -> onFirstTextClick(view));
        config.bindTextWithCallback(holder.subtitleSwitcher, musicData.getTextC1(), DimenRes.subtitle_text_size, ViewStyleUtils.parseColorForComponent("coui_color_white", engine), true, view -> onSecondTextClick(view));
        // Circle style hides iconGroup and the 3D logo and shows the 20 dp circle image plus a 14
        // by 14 dp control in cardGroup. The plain style hides cardGroup and the circle image,
        // shows the logo and uses a 26 by 26 dp control in iconGroup.
        if (musicData.isCircleStyle()) {
            setVisibilityIfChanged(holder.iconGroup, View.GONE);
            bindImage(holder.circleView, musicData.getImageData(), 20, 20);
            bindLogo(topCard3D, musicData.getImageData(), false);
            // The returned view must be stored back, because createOrUpdateControl may replace it
            // or return null.
            holder.cardView = createOrUpdateControl(musicData.getD2(), holder.cardGroup, holder.cardView, 14, 14, musicData.getClickParams(), true);
            if (holder.cardView instanceof CircleImageView) {
                CircleImageView cardCircleImageView = (CircleImageView) holder.cardView;
                cardCircleImageView.setShapeSmooth(1, 2.0f, 0.0f, 14.0f, false);
            }
            // The six-slot extra layout is shown only for a single item that is a single status
            // card opened from the status bar.
            if (dataList.size() == 1 && musicData.isSingleStatusCard() && engine.getCardData().cardEntrance == GallaVel.CardEntrance.StatusBar) {
                setVisibilityIfChanged(holder.extraLayout, View.VISIBLE);
                bindStatusBarPictures(holder, musicData);
            } else {
                setVisibilityIfChanged(holder.extraLayout, View.GONE);
            }
        } else {
            setVisibilityIfChanged(holder.extraLayout, View.GONE);
            setVisibilityIfChanged(holder.cardGroup, View.GONE);
            setVisibilityIfChanged(holder.circleView, View.GONE);
            bindLogo(topCard3D, musicData.getImageData(), true);
            holder.extraView = createOrUpdateControl(musicData.getAltPictureData(), holder.iconGroup, holder.extraView, 26, 26, musicData.getClickParams(), false);
        }
        // widgetView is null here, so the top picture is shown as an image or a Lottie and never
        // as a widget.
        bindPictureData(holder.topLottie, topCard3D, holder.pictureGroup, null, musicData.getPictureInfoD1(), 56, 56, musicData.getClickParams());
        bindSeekBar(holder.seekBarView, musicData.getSeekBarData(), musicData.getClickParams());
        bindButton(holder.buttonView1, musicData.getButtonE1(), musicData.getClickParams());
        // 48 dp in pixels for the toggle logo's width and height, for example 144 px at density 3.
        int px48 = ViewStyleUtils.dpToPx(context, 48);
        bindToggleButton(holder.toggleButton, musicData.getButtonE2(), px48, px48, musicData.getClickParams(), circleMode, true);
        bindButton(holder.buttonView2, musicData.getButtonE3(), musicData.getClickParams());
        bindButton(holder.buttonView3, musicData.getButtonData3(), musicData.getClickParams());
        bindButton(holder.buttonView4, musicData.getButtonData4(), musicData.getClickParams());

        // isViewFromObject compares by identity, so the object returned here must be the page view
        // v for the pager to match it.
        return super.instantiateItem(container, position);
    }

    /**
     * Title callback for bindTextWithCallback. It re-centres the text vertically and returns null
     * where the Kotlin signature expects Unit.
     */
    private Unit onFirstTextClick(MarqueeEffectTextView view) {
        centerTextView(view);
        return null;
    }

    private Unit onSecondTextClick(MarqueeEffectTextView view) {
        centerTextView(view);
        return null;
    }

    /**
     * Changes the gravity of the view's existing FrameLayout params in place. With any other
     * params type it does nothing.
     */
    private void centerTextView(MarqueeEffectTextView view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
            flp.gravity = Gravity.CENTER_VERTICAL;
        }
    }

    /**
     * Writes visibility only when it differs. Null views are ignored, which lets callers pass
     * slots that may not exist.
     */
    private void setVisibilityIfChanged(View view, int visibility) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Shows one child of cardGroup for a PictureData, preferring a valid image, then a valid
     * Lottie, then a valid widget, and hides the other two. Null or hidden data hides all three
     * and the group. If the data is shown but none of the three is valid or has a view, the group
     * becomes visible and its children keep their previous state. lottieWidth and lottieHeight are
     * in dp and also size the image load.
     */
    private void bindPictureData(LottieAnimationView lottieAnimationView, ImageView imageView, ViewGroup cardGroup, LiteWidgetTemplateView widgetView, PictureData pictureData, int lottieWidth, int lottieHeight, JSONObject clickParams) {
        if (cardGroup == null || pictureData == null || !pictureData.refreshShown()) {
            setVisibilityIfChanged(imageView, View.GONE);
            setVisibilityIfChanged(lottieAnimationView, View.GONE);
            setVisibilityIfChanged(widgetView, View.GONE);
            setVisibilityIfChanged(cardGroup, View.GONE);
            Logger2.warn(logTag, "setPictureData: pictureData == null");
            return;
        }
        cardGroup.setVisibility(View.VISIBLE);
        Logger2.info(logTag, () -> describePictureData(pictureData));
        if (imageView != null && pictureData.getImageData() != null && pictureData.getImageData().isValid()) {
            setVisibilityIfChanged(imageView, View.VISIBLE);
            setVisibilityIfChanged(lottieAnimationView, View.GONE);
            setVisibilityIfChanged(widgetView, View.GONE);
            // Description and focusability are set only when the text is non-empty, so an older
            // description remains when the new one is empty.
            if (!TextUtils.isEmpty(pictureData.getImageData().getContentDescription())) {
                imageView.setContentDescription(pictureData.getImageData().getContentDescription());
                imageView.setFocusable(true);
            }
            if (needsRebind(imageView, pictureData.getImageData())) {
                if (imageView instanceof Card3DImageView) {
                    Card3DImageView card3DImageView = (Card3DImageView) imageView;
                    // The rotation is passed only when GallaVel.supportRotate is true. Otherwise
                    // null is passed.
                    card3DImageView.setRotateDirection(GallaVel.supportRotate ? pictureData.getImageData().getRotate() : null);
                    card3DImageView.setSupportPreAnimation(pictureData.getImageData().isVisible());
                }
                ViewDataUtils.setImageByDataOpt(context, engine, imageView, pictureData.getImageData(), false, ViewStyleUtils.dpToPx(context, lottieWidth), ViewStyleUtils.dpToPx(context, lottieHeight));
                // Records the new content so that needsRebind skips the next identical bind.
                CompareHelper.setStringTag(imageView, IdRes.tag_component_content, pictureData.getImageData().describe());
            }
            // A click is bound only for a CircleImageView whose image id has a registered click
            // action.
            if (imageView instanceof CircleImageView && engine.getCardFrontend().getActionManager().hasClickAction(pictureData.getImageData().getId())) {
                ((CircleImageView) imageView).bindClick(engine, pictureData.getImageData(), clickParams, templateHelper);
            }
        } else if (lottieAnimationView != null && pictureData.getLottieData() != null && pictureData.getLottieData().isValid()) {
            setVisibilityIfChanged(lottieAnimationView, View.VISIBLE);
            setVisibilityIfChanged(imageView, View.GONE);
            setVisibilityIfChanged(widgetView, View.GONE);
            if (!TextUtils.isEmpty(pictureData.getLottieData().getContentDescription())) {
                lottieAnimationView.setContentDescription(pictureData.getLottieData().getContentDescription());
                lottieAnimationView.setFocusable(true);
            }
            if (needsRebind(lottieAnimationView, pictureData.getLottieData())) {
                // Hardware rendering is set before the composition is assigned through
                // LottieUtils.
                lottieAnimationView.setRenderMode(RenderMode.HARDWARE);
                LottieUtils.setLottieData(engine, lottieAnimationView, pictureData.getLottieData());
                CompareHelper.setStringTag(lottieAnimationView, IdRes.tag_component_content, pictureData.getLottieData().describe());
            }
        } else if (widgetView != null && pictureData.getWidgetData() != null && pictureData.getWidgetData().isValid()) {
            setVisibilityIfChanged(widgetView, View.VISIBLE);
            setVisibilityIfChanged(imageView, View.GONE);
            setVisibilityIfChanged(lottieAnimationView, View.GONE);
            if (!TextUtils.isEmpty(pictureData.getWidgetData().getContentDescription())) {
                widgetView.setContentDescription(pictureData.getWidgetData().getContentDescription());
                widgetView.setFocusable(true);
            }
            if (needsRebind(widgetView, pictureData.getWidgetData())) {
                templateHelper.updateWidget(pictureData.getWidgetData(), widgetView, engine, circleMode);
                CompareHelper.setStringTag(widgetView, IdRes.tag_component_content, pictureData.getWidgetData().describe());
            }
            // Click params are refreshed on every bind, even when the widget content is unchanged.
            widgetView.setClickParams(clickParams);
        }
    }

    /**
     * Binds a valid background div. Otherwise the stub background is hidden if it is showing, and
     * the crossfade switcher is left as it is.
     */
    private void bindPicture(T musicData, MusicPageHolder holder) {
        if (musicData.getBgDivData() != null && musicData.getBgDivData().isValid()) {
            bindDivBackground(holder, musicData.getBgDivData(), circleMode);
        } else if (holder.inflatedView != null && holder.inflatedView.getVisibility() == View.VISIBLE) {
            holder.inflatedView.setVisibility(View.GONE);
        }
    }

    private String describePictureData(PictureData pictureData) {
        return "setPictureData == " + pictureData;
    }

    /**
     * Two background modes. A non-empty bgImage loads into the crossfade switcher and hides the
     * stub background. Otherwise the stub is shown, the switcher is hidden, and ViewStyleUtils
     * draws the div into the stub's views. The reverseOrder parameter receives circleMode from
     * bindPicture, not the adapter's reverseOrder field, which it shadows.
     */
    private void bindDivBackground(MusicPageHolder holder, DivComponent divComponent, Boolean reverseOrder) {
        if (!TextUtils.isEmpty(divComponent.getBgImage())) {
            // Bindings continue only if the content tag differs, judging by needsRebind's use of
            // isDataUnchanged. When this parameter is true, the check is skipped and the image is
            // always reloaded.
            if (!reverseOrder && CompareHelper.isDataUnchanged(holder.bgSwitcher, divComponent, engine)) {
                // For an unchanged div, nothing is reloaded and the visible background stays.
                Logger2.logWithTag(logTag, () -> describeUnchangedDiv(divComponent), defaultLogTag);
                return;
            }
            // The tag is written before the load starts. While the flag is false, a repeat call
            // with the same div returns early even if this load has not finished.
            CompareHelper.setStringTag(holder.bgSwitcher, IdRes.tag_component_content, divComponent.describe());
            if (holder.inflatedView.getVisibility() != View.GONE) {
                holder.inflatedView.setVisibility(View.GONE);
            }
            if (holder.bgSwitcher.getVisibility() != View.VISIBLE) {
                holder.bgSwitcher.setVisibility(View.VISIBLE);
            }
            Logger2.logWithTag(logTag, () -> describeLoadImageBg(), defaultLogTag);
            // This ImageView serves only as a load target. The drawable is copied into the
            // switcher's views in onLoadFinish.
            ImageView imageBgView = new ImageView(context);
            ViewDataUtils.setImageChecked(engine, new ImageViewData(divComponent.nodeId, divComponent.getBgImage(), imageBgView, false, -1F, -1F, false, false, -1, null), new ImageLoadCallback() {
                @Override
                public void onLoadFinish(Drawable drawable) {
                    Logger2.logWithTag(logTag, () -> describeDrawableLoad(drawable), defaultLogTag);
                    // With the flag set or in always-on-display, the drawable replaces the visible
                    // image without animation. Otherwise it goes into the hidden view and the
                    // switcher crossfades to it.
                    if (reverseOrder || engine.getHost().isAlwaysOnDisplay()) {
                        ((ImageView)holder.bgSwitcher.getCurrentView()).setImageDrawable(drawable);
                        return;
                    }
                    ((ImageView)holder.bgSwitcher.getNextView()).setImageDrawable(drawable);
                    holder.bgSwitcher.animShowNext();
                }

                private String describeDrawableLoad(Drawable drawable) {
                    return "onLoadFinish(drawable):" + drawable;
                }

                @Override
                public void onDataParsed(PromptData promptData, String url) {
                }

                @Override
                public void onBitmapReady(Bitmap bitmap, String url) {
                    Logger2.logWithTag(logTag, () -> describeBitmapLoad(bitmap), defaultLogTag);
                }
                private String describeBitmapLoad(Bitmap bitmap) {
                    return "onLoadFinish(bitmap):" + bitmap;
                }
            });
        } else {
            if (holder.inflatedView.getVisibility() != View.VISIBLE) {
                holder.inflatedView.setVisibility(View.VISIBLE);
            }
            if (holder.bgSwitcher.getVisibility() != View.GONE) {
                holder.bgSwitcher.setVisibility(View.GONE);
            }
            Logger2.logWithTag(logTag, () -> describeLoadOtherBg(), defaultLogTag);
            // Images, colour flows and plain colours for a div without bgImage are drawn into the
            // stub's imageView, colorFlowView and bgView.
            ViewStyleUtils.bindImageBackground(holder.inflatedView, holder.imageView, holder.colorFlowView, holder.bgView, divComponent, circleMode, context, engine, null);
        }
    }

    private String describeUnchangedDiv(DivComponent divComponent) {
        return "divComponent value not change --> level: " + divComponent.getLevel();
    }

    private String describeLoadOtherBg() {
        return "Load other bg";
    }

    private String describeLoadImageBg() {
        return "Load image bg";
    }

    /**
     * Sets the click delegate, params and animation before checking the data, so even a hidden
     * button routes clicks through dispatchClickDelayed. Null or invalid data hides the button and
     * clears its text.
     */
    private void bindButton(ButtonView buttonView, ButtonComponent buttonData, JSONObject clickParams) {
        if (buttonView == null) {
            return;
        }
        buttonView.setClickDelegate(this::dispatchClickDelayed);
        buttonView.setClickParams(clickParams);
        buttonView.setButtonCommonAnim(templateHelper);
        if (buttonData == null || !buttonData.isValid()) {
            bindText(buttonView, null, View.GONE, "normal", "");
            return;
        }
        if (!TextUtils.isEmpty(buttonData.getContentDescription())) {
            buttonView.setContentDescription(buttonData.getContentDescription());
        }
        // The button receives the new data, and its content tag is updated only when the describe
        // text changed.
        if (needsRebind(buttonView, buttonData)) {
            buttonView.setButtonDataList(buttonData);
            String resultText = buttonData.describe();
            if (!TextUtils.equals(CompareHelper.getStringTag(buttonView, IdRes.tag_component_content), resultText)) {
                CompareHelper.setStringTag(buttonView, IdRes.tag_component_content, resultText);
            }
            // The call named isButtonTextChanged is used here in the same sense as
            // isDataUnchanged: false triggers the text bind.
            if (!CompareHelper.isButtonTextChanged(buttonView, buttonData)) {
                bindText(buttonView, buttonData, View.VISIBLE, "normal", "");
            }
        }
    }

    /**
     * While a seek bar is being dragged, the click is saved instead of run, and
     * onStopTrackingTouch runs it. Tapping button 1 and then button 2 before release runs only
     * button 2's action.
     */
    private void dispatchClickDelayed(String actionName, int buttonIndex, JSONObject clickParams) {
        if (isTouching) {
            pendingCallback = () -> dispatchEngineClick(actionName, buttonIndex, clickParams);
        } else {
            dispatchEngineClick(actionName, buttonIndex, clickParams);
        }
    }

    /**
     * Does nothing when no engine is set. Otherwise the action name, button index and click params
     * go to the engine's action executor, with null as the third argument.
     */
    private void dispatchEngineClick(String actionName, int buttonIndex, JSONObject clickParams) {
        if (engine != null) {
            engine.getCardFrontend().getActionManager().getActionExecutor().execute(engine, actionName, null, buttonIndex, clickParams);
        }
    }

    /**
     * The click callback is replaced on every bind, so it always captures the latest toggle data
     * and click params.
     */
    private void bindToggleButton(UIFirstToggleButton toggleButton, ButtonComponent toggleData, int logoWidth, int logoHeight, JSONObject clickParams, boolean isCircleLayout, boolean isStatusBar) {
        toggleButton.setClickCallback(() -> onToggleClick(toggleData, clickParams));
        toggleButton.setData(toggleData, logoWidth, logoHeight, clickParams, isCircleLayout, isStatusBar);
    }

    /**
     * The toggle's level is used as the action name, with button index -1.
     */
    private Unit onToggleClick(ButtonComponent toggleData, JSONObject clickParams) {
        dispatchClickDelayed(toggleData.getLevel(), -1, clickParams);
        return null;
    }

    /**
     * Registers the adapter as the seek bar's listener, which is what lets a drag delay clicks.
     * Valid data is applied only when needsRebind says so. A hidden seek bar is then revealed
     * through bindText's animation, and a visible one only gets its tag refreshed. Null or invalid
     * data hides it.
     */
    private void bindSeekBar(SeekBarView seekBar, SliderComponent seekBarData, JSONObject clickParams) {
        if (seekBar == null) {
            return;
        }
        seekBar.setSeekBarChangeListener(this);
        seekBar.setClickParams(clickParams);
        if (seekBarData != null && seekBarData.isValid()) {
            if (needsRebind(seekBar, seekBarData)) {
                // The slider values are set before any visibility change or tag update.
                seekBar.setData(seekBarData);
                if (seekBar.getVisibility() != View.VISIBLE) {
                    bindText(seekBar, seekBarData, View.VISIBLE, "normal", "");
                } else {
                    String resultText = seekBarData.describe();
                    if (!TextUtils.equals(CompareHelper.getStringTag(seekBar, IdRes.tag_component_content), resultText)) {
                        CompareHelper.setStringTag(seekBar, IdRes.tag_component_content, resultText);
                    }
                }
            }
            return;
        }
        bindText(seekBar, null, View.GONE, "normal", "");
    }

    /**
     * Shows or hides a view and animates when content or visibility changed. With a component and
     * no tag yet, it stores the tag and sets visibility directly. A different tag or visibility
     * stores the tag and hands the change to doAnimationFromType, except for a WidgetComponent,
     * which is set directly. The same tag and visibility is also set directly. With null, a
     * marquee view's text becomes animationText before visibility is applied.
     */
    private void bindText(View textView, Component component, int visibility, String animationType, CharSequence animationText) {
        if (textView == null) {
            return;
        }
        if (component != null) {
            CharSequence resultText = component.describe();
            String oldTag = CompareHelper.getStringTag(textView, IdRes.tag_component_content);
            if (oldTag == null) {
                CompareHelper.setStringTag(textView, IdRes.tag_component_content, resultText.toString());
            } else if (!(TextUtils.equals(oldTag, resultText) && textView.getVisibility() == visibility)) {
                CompareHelper.setStringTag(textView, IdRes.tag_component_content, resultText.toString());
                if (!(component instanceof WidgetComponent)) {
                    if (templateHelper == null) {
                        // Created here on demand if setTemplateHelper was never called.
                        templateHelper = new CardAnimHelper(context);
                    }
                    templateHelper.doAnimationFromType(textView, engine, visibility, animationType, component);
                    return;
                }
            }
        }
        // Every caller passes an empty animationText, so hiding a marquee view this way also
        // clears its text.
        if (textView instanceof MarqueeEffectTextView && ((MarqueeEffectTextView) textView).getTextView() != null) {
            ((MarqueeEffectTextView) textView).getTextView().setText(animationText);
        }
        textView.setVisibility(visibility);
    }

    private boolean needsRebind(View view, Component component) {
        // isDataUnchanged is true when the view's tag matches the data, so a rebind is
        // needed when it is false. A hidden view is always rebound, because hiding does not clear
        // the tag.
        return !CompareHelper.isDataUnchanged(view, component, engine) || view.getVisibility() != View.VISIBLE;
    }

    /**
     * imageWidth and imageHeight are in dp and are converted to pixels for the load. After
     * loading, bindText with the image makes the view visible and records its tag.
     */
    private void bindImage(ImageView imageView, ImageComponent imageData, float imageWidth, float imageHeight) {
        if (imageView == null) {
            return;
        }
        if (imageData == null || !imageData.isValid()) {
            bindText(imageView, null, View.GONE, "normal", "");
            return;
        }
        if (!TextUtils.isEmpty(imageData.getContentDescription())) {
            imageView.setContentDescription(imageData.getContentDescription());
            imageView.setFocusable(true);
        }
        if (needsRebind(imageView, imageData)) {
            ViewDataUtils.setImageByData(context, engine, imageView, imageData, ViewStyleUtils.dpToPx(context, imageWidth), ViewStyleUtils.dpToPx(context, imageHeight));
            bindText(imageView, imageData, View.VISIBLE, "normal", "");
        }
    }

    /**
     * Sets the 3D view's logo from imageData, keyed by its own tag_logo_content tag so it does not
     * collide with the content tag. needLogoIcon false, null or invalid data clears the logo. The
     * tag is written before loading, so a load that yields nothing is not retried until the data's
     * describe text changes.
     */
    private void bindLogo(Card3DImageView logoIcon, ImageComponent imageData, boolean needLogoIcon) {
        if (logoIcon == null) {
            return;
        }
        if (imageData == null || !imageData.isValid() || !needLogoIcon) {
            Logger2.info(logTag, () -> describeClearLogo());
            logoIcon.setLogoIcon(null);
            return;
        }
        String resultText = imageData.describe();
        String oldTagContent = CompareHelper.getStringTag(logoIcon, IdRes.tag_logo_content);
        if (TextUtils.equals(oldTagContent, resultText)) {
            return;
        }
        Logger2.info(logTag, () -> describeTagChange(resultText, oldTagContent));
        CompareHelper.setStringTag(logoIcon, IdRes.tag_logo_content, resultText);
        ImageLoadCallback imageLoadCallback = new ImageLoadCallback() {
            @Override
            public void onLoadFinish(Drawable drawable) {
                Logger2.info(logTag, () -> describeDrawableLoad(drawable));
                logoIcon.updateLogoIcon(ViewDataUtils.drawableToBitmap(drawable));
            }

            private String describeDrawableLoad(Drawable drawable) {
                return "setImageDataTo3D onLoadFinish drawable=" + drawable;
            }

            @Override
            public void onDataParsed(PromptData promptData, String url) {
            }

            @Override
            public void onBitmapReady(Bitmap bitmap, String url) {
                Logger2.info(logTag, () -> describeUriBitmap(url, bitmap));
                logoIcon.updateLogoIcon(bitmap);
            }

            private String describeUriBitmap(String url, Bitmap bitmap) {
                return "setImageDataTo3D onLoadFinish uri=" + url + "bitmap=" + bitmap;
            }
        };
        // Tries the image value first and falls back to getAltText() when no bitmap comes back at
        // once. The logo may be set to null here and filled in later by the callback when loading
        // finishes.
        Bitmap bitmap = ViewDataUtils.getBitmapWithCallback(engine, imageData.nodeId, imageData.getValue(), imageLoadCallback, null);
        if (bitmap == null) {
            bitmap = ViewDataUtils.getBitmapWithCallback(engine, imageData.nodeId, imageData.getAltText(), imageLoadCallback, null);
        }
        Bitmap finalBitmap = bitmap;
        Logger2.info(logTag, () -> describeLogo(finalBitmap));
        logoIcon.setLogoIcon(bitmap);
    }

    private String describeClearLogo() {
        return "setImageDataTo3D clear logo";
    }

    private String describeTagChange(String resultText, String oldTagContent) {
        return "setImageDataTo3D setTag" + resultText + "oldValue" + oldTagContent;
    }

    private String describeLogo(Bitmap bitmap) {
        return "setImageDataTo3D setLogoIcon=" + bitmap;
    }

    /**
     * Copies the item's page state into the holder. A change is only logged.
     */
    private void bindPageState(T musicData, MusicPageHolder holder) {
        if (musicData.getPageState() != holder.pageState) {
            Logger2.debug(logTag, () -> describeSetPageState(musicData));
        }
        holder.pageState = musicData.getPageState();
    }

    private String describeSetPageState(T musicData) {
        return "setPageState: data.getPageState()" + musicData.getPageState();
    }

    /**
     * Keeps one control inside cardGroup that matches the type of the shown component: an
     * ImageView, a LottieAnimationView or a LiteWidgetTemplateView. An existing view of another
     * type is removed and replaced, and one of the right type is made visible and reused. The
     * caller must store the result, which is null when the data is missing or hidden. width and
     * height are dp for images and are passed unchanged to a new widget view.
     */
    private View createOrUpdateControl(PictureData pictureData, ViewGroup cardGroup, View cardView, int width, int height, JSONObject clickParams, boolean isCircle) {
        Logger2.info(logTag, () -> describeCreateControl(width, height, pictureData));
        if (cardGroup == null || pictureData == null || !pictureData.refreshShown()) {
            setVisibilityIfChanged(cardView, View.GONE);
            setVisibilityIfChanged(cardGroup, View.GONE);
            return null;
        }
        cardGroup.setVisibility(View.VISIBLE);
        Component shownData = pictureData.getShownComponent();
        Logger2.info(logTag, () -> describeShownData(shownData, isCircle));
        if (shownData != null) {
            if (shownData instanceof ImageComponent) {
                if (cardView != null) {
                    // Any ImageView subclass counts as a match, so an existing view is reused
                    // whatever isCircle says now. isCircle only picks the class of a newly created
                    // view.
                    if (cardView instanceof ImageView) {
                        cardView.setVisibility(View.VISIBLE);
                    } else {
                        cardGroup.removeView(cardView);
                        cardView = null;
                    }
                }
                if (cardView == null) {
                    if (isCircle) {
                        cardView = new CircleImageView(context);
                    } else {
                        cardView = new ImageView(context);
                    }
                    cardGroup.addView(cardView);
                }
                // The content comes from getImageData(), while the type was chosen from
                // getShownComponent().
                if (needsRebind(cardView, pictureData.getImageData())) {
                    if (cardView instanceof Card3DImageView) {
                        Card3DImageView card3DImageView = (Card3DImageView) cardView;
                        card3DImageView.setRotateDirection(GallaVel.supportRotate ? pictureData.getImageData().getRotate() : null);
                        card3DImageView.setSupportPreAnimation(pictureData.getImageData().isVisible());
                    }
                    ViewDataUtils.setImageByDataOpt(context, engine, (ImageView) cardView, pictureData.getImageData(), false, ViewStyleUtils.dpToPx(context, width), ViewStyleUtils.dpToPx(context, height));
                    CompareHelper.setStringTag(cardView, IdRes.tag_component_content, pictureData.getImageData().describe());
                }
                if (cardView instanceof CircleImageView && engine.getCardFrontend().getActionManager().hasClickAction(pictureData.getImageData().getId())) {
                    ((CircleImageView) cardView).bindClick(engine, pictureData.getImageData(), clickParams, templateHelper);
                }
            } else if (shownData instanceof LottieComponent) {
                if (cardView != null) {
                    if (!(cardView instanceof LottieAnimationView)) {
                        cardGroup.removeView(cardView);
                        cardView = null;
                    } else {
                        cardView.setVisibility(View.VISIBLE);
                    }
                }
                if (cardView == null) {
                    cardView = new LottieAnimationView(context);
                    cardGroup.addView(cardView);
                }
                if (needsRebind(cardView, pictureData.getLottieData())) {
                    LottieAnimationView lottieAnimationView = (LottieAnimationView) cardView;
                    lottieAnimationView.setRenderMode(RenderMode.HARDWARE);
                    LottieUtils.setLottieData(engine, lottieAnimationView, pictureData.getLottieData());
                    CompareHelper.setStringTag(cardView, IdRes.tag_component_content, pictureData.getLottieData().describe());
                }
            } else if (shownData instanceof WidgetComponent) {
                if (cardView != null) {
                    if (!(cardView instanceof LiteWidgetTemplateView)) {
                        cardGroup.removeView(cardView);
                        cardView = null;
                    } else {
                        cardView.setVisibility(View.VISIBLE);
                    }
                }
                if (cardView == null) {
                    cardView = new LiteWidgetTemplateView(context, width, height, instanceId, templateHelper);
                    cardGroup.addView(cardView);
                }
                if (needsRebind(cardView, pictureData.getWidgetData())) {
                    templateHelper.updateWidget(pictureData.getWidgetData(), (LiteWidgetTemplateView) cardView, engine, circleMode);
                    CompareHelper.setStringTag(cardView, IdRes.tag_component_content, pictureData.getWidgetData().describe());
                }
                ((LiteWidgetTemplateView) cardView).setClickParams(clickParams);
            } else {
                Logger2.error(logTag, "createOrUpdateControlByData NOT expected type");
            }
            if (!TextUtils.isEmpty(shownData.getContentDescription()) && cardView != null) {
                cardView.setContentDescription(shownData.getContentDescription());
                cardView.setFocusable(true);
            }
        } else {
            // A shown PictureData with no shown component hides the group but returns the existing
            // view unchanged.
            setVisibilityIfChanged(cardGroup, View.GONE);
        }
        return cardView;
    }

    private static String describeShownData(Component shownData, boolean isCircle) {
        return "createOrUpdateControlByData: getShownData=" + shownData + ", isCircle=" + isCircle;
    }

    private static String describeCreateControl(int width, int height, PictureData pictureData) {
        return "createOrUpdateControlByData: width=" + width + ", height=" + height + ", pictureData=" + pictureData;
    }

    /**
     * Binds the six slots at 65 by 65 dp. Slots 5 and 6 receive null unless isSixItems() is true,
     * which hides them through bindPictureData. isSixItems is evaluated separately for each of the
     * two slots.
     */
    private void bindStatusBarPictures(MusicPageHolder holder, T musicData) {
        bindPictureData(holder.slot5Lottie, holder.slot5Circle, holder.slot5Group, holder.slot5Widget, isSixItems() ? musicData.getPictureData5() : null, 65, 65, musicData.getClickParams());
        bindPictureData(holder.slot6Lottie, holder.slot6Circle, holder.slot6Group, holder.slot6Widget, isSixItems() ? musicData.getPictureData6() : null, 65, 65, musicData.getClickParams());
        bindPictureData(holder.slot1Lottie, holder.slot1Circle, holder.slot1Group, holder.slot1Widget, musicData.getPictureData1(), 65, 65, musicData.getClickParams());
        bindPictureData(holder.slot2Lottie, holder.slot2Circle, holder.slot2Group, holder.slot2Widget, musicData.getPictureData2(), 65, 65, musicData.getClickParams());
        bindPictureData(holder.slot3Lottie, holder.slot3Circle, holder.slot3Group, holder.slot3Widget, musicData.getPictureData3(), 65, 65, musicData.getClickParams());
        bindPictureData(holder.slot4Lottie, holder.slot4Circle, holder.slot4Group, holder.slot4Widget, musicData.getPictureData4(), 65, 65, musicData.getClickParams());
    }

    /**
     * Identity match between a page view and the object returned by instantiateItem.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setCircleMode(boolean circleMode) {
        this.circleMode = circleMode;
    }

    /**
     * Applies to pages created afterwards. destroyItem reads positionMap only while this flag is
     * true, so entries recorded earlier are read only in reverse mode.
     */
    public void setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
    }

    /**
     * 26 when the capsule covers the camera hole and the card was entered from the status bar,
     * otherwise 20. The value is boxed as a Float.
     */
    private Float getCornerRadius(CardEngine engine) {
        if (ExtraInfoKt.isCapsuleCoverCameraHole(engine.getCardData()) && engine.getCardData().cardEntrance == GallaVel.CardEntrance.StatusBar) {
            return 26.0f;
        } else {
            return 20.0f;
        }
    }

    private String describeOutline() {
        return "setViewOutlineRoundCorner " + getCornerRadius(engine);
    }

    private String describeInstantiate(MusicCardData musicData) {
        return "instantiateItem: data.getPageState()" + musicData.getPageState();
    }

    private static String describeAddViewHolder(MusicPageHolder holder) {
        return "mViewHolders.add(viewHolder)" + holder;
    }

    /**
     * Reacts only to a change in width. Height changes and moves of equal width are ignored. For
     * example, left 0 and right 1080 after leftWas 0 and rightWas 1000 compares 1080 with 1000 and
     * runs onConfigChanged for this page's position.
     */
    private void onContainerLayoutChange(MusicPageHolder holder, View view, int left, int top, int right, int bottom, int leftWas, int topWas, int rightWas, int bottomWas) {
        int containerWidth = right - left;
        int lastContainerWidth = rightWas - leftWas;

        if (containerWidth != lastContainerWidth) {
            Logger2.debug(logTag, () -> describeContainerChange(lastContainerWidth, containerWidth));
            onConfigChanged("containerWidth", holder.position);
        }
    }

    private static String describeContainerChange(int old, int next) {
        return "container layoutChange old==>" + old + "new ==>" + next;
    }

    /**
     * Recomputes layout for pages already bound. A negative onePosition means every holder,
     * otherwise only the holder whose data position equals it. Holders are found by list index,
     * and the call stops with an error log when there are more holders than items.
     */
    public void onConfigChanged(String tag, int onePosition) {
        if (mViewHolders.size() > dataList.size() ) {
            Logger2.error(logTag, "OnConfigurationChangedOrContainerWidthChange from:" + tag + "; Error Data!");
            return;
        }
        Logger2.debug(logTag, () -> describeConfigChange(tag, onePosition));
        for (int i = 0; i < dataList.size(); i++) {
            MusicPageHolder holder = (MusicPageHolder) mViewHolders.get(i);
            if (holder == null || (onePosition >= 0 && holder.position != onePosition)) {
                continue;
            }
            T musicData = dataList.get(i);
            int index = i;
            Logger2.debug(logTag, () -> describeConfigChangeItem(tag, index, musicData));

            if (holder.rootLayout != null) {
                updateColumnWidth(holder.rootLayout, holder);
            }
            View view = holder.rootView;
            // For a single circle-style status card opened from the status bar, the six slots are
            // rebound once after the next global layout. The listener then removes itself.
            if (view != null && musicData.isCircleStyle() && dataList.size() == 1 && musicData.isSingleStatusCard()
                    && engine.getCardData().cardEntrance == GallaVel.CardEntrance.StatusBar) {
                ViewTreeObserver observer = view.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        bindStatusBarPictures(holder, musicData);
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    private static String describeConfigChange(String tag, int onePositionFinal) {
        return "OnConfigurationChangedOrContainerWidthChange from:" + tag + "; position:" + onePositionFinal;
    }

    private static String describeConfigChangeItem(String tag, int index, MusicCardData musicData) {
        return "OnConfigurationChangedOrContainerWidthChange from:" + tag + ";mList.index" + index + " + mList  ==>" + musicData;
    }

    /**
     * Derives the content width from the root layout's inner width: subtract five 48 dp margins,
     * halve, add three margins, then cap at 240 dp. At density 3 with an inner width of 1080 px:
     * 1080 - 720 = 360, 360 * 2 / 4 = 180, 180 + 432 = 612, which is below the 720 px cap, so 612.
     * It also refreshes cardWidth and containerWidth.
     */
    private void updateColumnWidth(View view, MusicPageHolder holder) {
        int width = view.getWidth() - view.getPaddingStart() - view.getPaddingEnd();
        // padding
        cardWidth = view.getWidth() + view.getPaddingStart() + view.getPaddingEnd();
        Logger2.debug(logTag, () -> describeInflateLayout(width));
        int margin48 = ViewStyleUtils.dpToPx(context, 48);
        int itemWidth = width - (margin48 * 5);
        itemWidth = itemWidth * 2 / 4 + margin48 * 3;
        if (itemWidth > ViewStyleUtils.dpToPx(context, 240)) {
            itemWidth = ViewStyleUtils.dpToPx(context, 240);
        }
        int finalItemWidth = itemWidth;
        Logger2.debug(logTag, () -> describeInflateOld(finalItemWidth));
        ViewGroup.LayoutParams lp = holder.contentLayout.getLayoutParams();
        if (lp.width != itemWidth) {
            lp.width = itemWidth;
            // lp is changed now but applied later through post, and only when the width differs.
            holder.contentLayout.post(() -> applyLayoutParams(holder, lp));
        }
        // Stored even when unchanged, so the next instantiateItem opens pages at this width.
        containerWidth = itemWidth;
    }

    private static void applyLayoutParams(MusicPageHolder holder, ViewGroup.LayoutParams lp) {
        holder.contentLayout.setLayoutParams(lp);
    }

    private String describeInflateLayout(int width) {
        return "inflate isLayoutChange old==>" + width + "   " + ViewStyleUtils.dpToPx(context, 48) + " " + (width - (ViewStyleUtils.dpToPx(context, 48) * 5)) / 4;
    }

    private static String describeInflateOld(int itemWidth) {
        return "inflate isLayoutChange old==>" + itemWidth;
    }

    /**
     * Swaps the list contents in place without notifying the pager or touching any holder.
     */
    public void replaceData(ArrayList<T> list) {
        dataList.clear();
        dataList.addAll(list);
    }

    /**
     * Progress is not handled here. The adapter only tracks when a drag starts and stops.
     */
    @Override
    public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(COUISeekBar seekBar) {
        this.isTouching = true;
    }

    @Override
    public void onStopTrackingTouch(COUISeekBar seekBar) {
        this.isTouching = false;
        if (pendingCallback != null) {
            pendingCallback.run();
            pendingCallback = null;
        }
    }

    /**
     * Gets the column count from ScreenMetricsUtil, using the system display size and the last
     * cardWidth. Six or more columns turns on slots 5 and 6 of the status-bar card. cardWidth is 0
     * until updateColumnWidth first runs.
     */
    public boolean isSixItems() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int columns = ScreenMetricsUtil.computeColumns(context, dm.widthPixels, dm.heightPixels, cardWidth);
        Logger2.debug(logTag, () -> describeColumns(dm, columns));
        return columns >= defaultColumns * 6;
    }

    private String describeColumns(DisplayMetrics dm, int columns) {
        return "hasSixItems width ==>" + dm.widthPixels + " height ==> " + dm.heightPixels + " cardWidth ==> " + cardWidth + " columns ==>" + columns;
    }

    /**
     * Replaces the data and, when possible, rebinds existing holders in place with the same
     * binders as instantiateItem, but without inflating. It returns false after an in-place
     * rebind. It returns true, with the data still replaced and no page touched, when there are no
     * holders, when there are more holders than items, or when isAlwaysOnDisplay is set.
     */
    public boolean updateList(ArrayList<T> musicData, boolean isAlwaysOnDisplay) {
        dataList.clear();
        dataList.addAll(musicData);
        Logger2.debug(logTag, () -> describeUpdateList());

        if (mViewHolders.size() != 0 && mViewHolders.size() <= dataList.size() && !isAlwaysOnDisplay) {
            for (int i = 0; i < dataList.size(); i++) {
                MusicPageHolder holder = (MusicPageHolder) mViewHolders.get(i);
                if (holder == null) {
                    continue;
                }
                if (holder.rootView != null) {
                    Logger2.debug(logTag, () -> describeInflateVisibility(holder));
                    // A hidden page becomes visible again before its data is rebound.
                    holder.rootView.setVisibility(View.VISIBLE);
                }

                T musicData1 = dataList.get(i);
                int index = i;
                Logger2.debug(logTag, () -> describeUpdateHolder(index, musicData1, holder));
                bindPageState(musicData1, holder);

                bindPicture(musicData1, holder);

                // bind text
                config.bindTextWithCallback(holder.titleSwitcher, musicData1.getTextB1(), DimenRes.title_text_size, ViewStyleUtils.parseColorForComponent("coui_color_primary_neutral_dark", engine), true, view -> onFirstTextBind(view));
                config.bindTextWithCallback(holder.subtitleSwitcher, musicData1.getTextC1(), DimenRes.subtitle_text_size, ViewStyleUtils.parseColorForComponent("coui_color_white", engine), true, view -> onSecondTextBind(view));
                if (musicData1.isCircleStyle()) {
                    setVisibilityIfChanged(holder.iconGroup, View.GONE);
                    bindImage(holder.circleView, musicData1.getImageData(), 20, 20);
                    bindLogo(holder.topCard3D, musicData1.getImageData(), false);
                    // As in instantiateItem, the returned control replaces the holder's reference.
                    holder.cardView = createOrUpdateControl(musicData1.getD2(), holder.cardGroup, holder.cardView, 14, 14, musicData1.getClickParams(), true);
                    if (holder.cardView instanceof CircleImageView) {
                        CircleImageView imageView = (CircleImageView) (holder.cardView);
                        imageView.setShapeSmooth(1, 2f, 0.0f, 14.0f, false);
                    }
                    // Same condition as in instantiateItem: the six slots appear only for a single
                    // status card opened from the status bar.
                    if (dataList.size() == 1 && musicData1.isSingleStatusCard() && engine.getCardData().cardEntrance == GallaVel.CardEntrance.StatusBar) {
                        setVisibilityIfChanged(holder.extraLayout, View.VISIBLE);
                        bindStatusBarPictures(holder, musicData1);
                    } else {
                        setVisibilityIfChanged(holder.extraLayout, View.GONE);
                    }
                } else {
                    setVisibilityIfChanged(holder.extraLayout, View.GONE);
                    setVisibilityIfChanged(holder.cardGroup, View.GONE);
                    setVisibilityIfChanged(holder.circleView, View.GONE);
                    bindLogo(holder.topCard3D, musicData1.getImageData(), true);

                    holder.extraView = createOrUpdateControl(musicData1.getAltPictureData(), holder.iconGroup, holder.extraView, 26, 26, musicData1.getClickParams(), false);
                }
                // bind pictureData, then: SeekBarView, toggleButton, buttonViews
                bindPictureData(holder.topLottie, holder.topCard3D, holder.pictureGroup, null, musicData1.getPictureInfoD1(), 56, 56, musicData1.getClickParams());
                bindSeekBar(holder.seekBarView, musicData1.getSeekBarData(), musicData1.getClickParams());
                bindButton(holder.buttonView1, musicData1.getButtonE1(), musicData1.getClickParams());
                int px48 = ViewStyleUtils.dpToPx(context, 48);
                bindToggleButton(holder.toggleButton, musicData1.getButtonE2(), px48, px48,
                        musicData1.getClickParams(), circleMode, true);
                bindButton(holder.buttonView2, musicData1.getButtonE3(), musicData1.getClickParams());
                bindButton(holder.buttonView3, musicData1.getButtonData3(), musicData1.getClickParams());
                bindButton(holder.buttonView4, musicData1.getButtonData4(), musicData1.getClickParams());
            }
            // False tells the caller that the existing pages were rebound in place.
            return false;
        }

        return true;
    }

    private String describeUpdateList() {
        return "updataList musicData.size() ==>" + dataList.size() + "  mViewHolders.size() ==>" + mViewHolders.size();
    }

    private static String describeInflateVisibility(MusicPageHolder holder) {
        return "updateList inflate.getVisibility();" + holder.rootView.getVisibility();
    }

    private static String describeUpdateHolder(int index, MusicCardData musicData, MusicPageHolder holder) {
        return "updateListmList.index" + index + " + mList  ==>" + musicData + "musicTabViewHolder" + holder;
    }

    /**
     * Title callback for the rebind path. It re-centres the text vertically and returns null where
     * the Kotlin signature expects Unit.
     */
    private Unit onFirstTextBind(MarqueeEffectTextView view) {
        centerTextView(view);
        return null;
    }

    /**
     * Subtitle callback for the rebind path, with the same centring and null result as the title
     * callback.
     */
    private Unit onSecondTextBind(MarqueeEffectTextView view) {
        centerTextView(view);
        return null;
    }
}
