/*
 * Shows a media playback position as a seek bar between an elapsed-time label and a total-time
 * label, and reports user seeks as a card action. The host card feeds state through setData, which
 * parses duration and value from the slider component, maps them onto a 0–10000 progress scale and
 * formats both labels. setEngineInstance must run first, because setData, the touch callbacks and
 * the label getters all dereference the engine. While a drag is in progress, mIsOnSeeking keeps
 * setData from moving the thumb or labels, and onProgressChanged derives the elapsed time from the
 * thumb instead. When the drag ends, the chosen value goes into clickParams and the engine's
 * action executor runs it for the slider component.
 */
package com.oplus.ule.lite.customview.CustomProgressView;

import app.display.CompareHelper;
import app.display.TimeFormatter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.card.CardEngine;
import app.card.WidthSpan;
import app.card.Logger2;
import app.card.ColorRes;
import app.card.IdRes;
import app.card.LayoutRes;
import app.card.ViewStyleUtils;
import app.card.GallaVel;

import com.garberex.appcompat.seekbar.COUISeekBar;
import com.oplus.ule.lite.components.SliderComponent;

import org.json.JSONException;
import org.json.JSONObject;

public class SeekBarView extends FrameLayout implements GallaVel.AlwaysOnListener {
    private final String TAG = "SeekBarView";
    /**
     * Resolution of the bar: a position is stored as a fraction of the duration scaled to
     * 0..10000, so one step is 1/10000 of the duration.
     */
    private final int MAX_PROGRESS = 10000;
    private final View inflate;
    private CardEngine engineInstance;
    private COUISeekBar.OnSeekBarChangeListener seekBarChangeListener;
    private TextView mPreTextView;
    private TextView mLastTextView;
    private COUISeekBar mSeekBar;
    /**
     * Holds the real formatted text even in always-on mode; the getters below decide whether it or
     * the placeholder is shown.
     */
    private String preTimeString;
    private String totalTimeString;
    // 息屏显示时显示占位文案，而不是显示真实的时间
    private String MEDIA_DURATION_PLACEHOLDER_TEXT = "--:--";
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; it gates both the label
     * recompute in onProgressChanged and the data refresh in setData.
     */
    private boolean mIsOnSeeking = false;
    /**
     * Same unit as totalTimeLong; setData clamps it to totalTimeLong when a new value arrives.
     */
    private long preTimeLong;
    private long totalTimeLong;
    /**
     * Sent as the action payload on release; the "value" key is overwritten each time, so any
     * other keys set by the caller are kept.
     */
    private JSONObject clickParams;

    private SliderComponent mSliderComponent;

    public SeekBarView(Context context) {
        this(context, null);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SeekBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate = LayoutInflater.from(context).inflate(LayoutRes.seekbarview, this);
        initView();
    }

    /**
     * Falls back to the placeholder whenever the host reports always-on display, so callers never
     * need to check the mode themselves.
     */
    private String getPreTime() {
        return engineInstance.getHost().isAlwaysOnDisplay() ? MEDIA_DURATION_PLACEHOLDER_TEXT : preTimeString;
    }

    private String getTotalTime() {
        return engineInstance.getHost().isAlwaysOnDisplay() ? MEDIA_DURATION_PLACEHOLDER_TEXT : totalTimeString;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        mPreTextView = inflate.findViewById(IdRes.preTime);
        mSeekBar = inflate.findViewById(IdRes.seekBar);
        mLastTextView = inflate.findViewById(IdRes.totalTime);

        // Must be set before any setProgress call so the 0..MAX_PROGRESS mapping in setData holds.
        mSeekBar.setMax(MAX_PROGRESS);
        mSeekBar.setOnSeekBarChangeListener(new COUISeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from setData happen with this flag false, so only
                // a drag rewrites the elapsed label here.
                if (mIsOnSeeking) {
                    Logger2.debug(TAG, () -> "onProgressChanged");

                    // Example: totalTimeLong 120000 and progress 2500 give 120000*2500/10000f =
                    // 30000. The product is computed as a long before the float division.
                    preTimeLong = Math.round(totalTimeLong * progress / (float) MAX_PROGRESS);
                    preTimeString = TimeFormatter.formatProgress(preTimeLong, totalTimeLong);
                    mPreTextView.setText(getPreTime());
                }

                // The external listener is told about every change, whether it comes from a drag
                // or from setData.
                if (null != seekBarChangeListener) {
                    seekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(COUISeekBar seekBar) {
                Logger2.debug(TAG, () -> "onStartTrackingTouch");
                // Both the direct parent and the host's parent are told not to intercept, so a
                // horizontal drag is not taken over by scrolling containers.
                getParent().requestDisallowInterceptTouchEvent(true);
                // 添加对操作滑动条的保护，当手指在滚动条上滚动时，父布局不去拦截触摸事件
                engineInstance.getHost().getParent().requestDisallowInterceptTouchEvent(true);
                // Set before forwarding so the external listener already sees the seeking state.
                mIsOnSeeking = true;
                if (null != seekBarChangeListener) {
                    seekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(COUISeekBar seekBar) {
                Logger2.debug(TAG, () -> "onStopTrackingTouch");
                try {
                    if (clickParams == null) {
                        clickParams = new JSONObject();
                    }
                    // The value is the last elapsed time computed during the drag, not the raw
                    // 0..10000 progress.
                    clickParams.put("value", preTimeLong);
                    if (engineInstance == null) {
                        Logger2.error(TAG, "OnClickListener failed to performAction: engine is null");
                    } else {
                        // The target id comes from the component stored by the last setData call
                        // made while not seeking.
                        engineInstance.getCardFrontend().getActionManager().getActionExecutor().execute(
                                engineInstance,
                                mSliderComponent.getId(),
                                null,
                                -1,
                                clickParams);
                        CompareHelper.setStringTag(SeekBarView.this, IdRes.id_component_data, "");
                    }
                } catch (JSONException e) {
                    // A failure to write into the JSON is turned into an unchecked exception, so
                    // the flag reset and forwarding below do not run in that case.
                    throw new RuntimeException(e);
                }
                // Cleared after the action is dispatched, so setData calls that arrive during the
                // dispatch still leave the thumb alone.
                mIsOnSeeking = false;
                if (null != seekBarChangeListener) {
                    seekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    @Override
    public void onAlwaysOnStateChanged(Boolean isAlwaysOn) {
        if (mLastTextView != null) {
            mLastTextView.setText(getTotalTime());
        }
        if (mPreTextView != null) {
            mPreTextView.setText(getPreTime());
        }
    }

    public void setClickParams(JSONObject clickParams) {
        this.clickParams = clickParams;
    }

    /**
     * A null component is ignored. Colors are applied even during a drag, but position and labels
     * are only refreshed when not seeking.
     */
    public void setData(SliderComponent sliderComponent) {
        if (sliderComponent == null) {
            return;
        }
        Logger2.debug(TAG, () -> "setData mIsOnSeeking ==>" + mIsOnSeeking);
        // Any failure, including an unset engine or a duration or value that is not a number, is
        // caught below and logged, leaving earlier state on screen.
        try {
            // On this SDK level, only colors the component supplies are applied, with zero meaning
            // not supplied; otherwise the widget's own colors stay.
            if (engineInstance.isSdkAtLeast34()) {
                if (sliderComponent.getProgressColor() != 0) {
                    mSeekBar.setProgressColor(ColorStateList.valueOf(sliderComponent.getProgressColor()));
                }
                if (sliderComponent.getProgressBgColor() != 0) {
                    mSeekBar.setSeekBarBackgroundColor(ColorStateList.valueOf(sliderComponent.getProgressBgColor()));
                }
            } else {
                // Below that level, both bar colors are always set, using a night or day default
                // pair for any color given as zero.
                int defaultBgProgressColor;
                int defaultProgressColor;
                if (engineInstance.isNightMode()) {
                    defaultBgProgressColor = Color.parseColor("#33FFFFFF");
                    defaultProgressColor = Color.parseColor("#FFFFFFFF");
                } else {
                    defaultBgProgressColor = Color.parseColor("#1F000000");
                    defaultProgressColor = Color.parseColor("#FF000000");
                }
                int inputProgressColor = sliderComponent.getProgressColor();
                int inputProgressBgColor = sliderComponent.getProgressBgColor();

                int progressColor = inputProgressColor != 0 ? inputProgressColor : defaultProgressColor;
                int progressBgColor = inputProgressBgColor != 0 ? inputProgressBgColor : defaultBgProgressColor;

                mSeekBar.setProgressColor(ColorStateList.valueOf(progressColor));
                mSeekBar.setSeekBarBackgroundColor(ColorStateList.valueOf(progressBgColor));
            }
            // A zero text color leaves the current label color, which may come from
            // setEngineInstance's night-mode color.
            if (sliderComponent.getTextColor() != 0) {
                mPreTextView.setTextColor(sliderComponent.getTextColor());
                mLastTextView.setTextColor(sliderComponent.getTextColor());
            }

            // Skipped while dragging so incoming playback updates do not pull the thumb away from
            // the user's finger.
            if (!mIsOnSeeking) {
                mSliderComponent = sliderComponent;
                long duration = Long.parseLong(sliderComponent.getDuration());
                long value = Long.parseLong(sliderComponent.getValue());
                // Nothing changed, so the labels and thumb are left as they are; a zero duration
                // still goes on so the zero-duration branch below is applied.
                if (preTimeLong == value && totalTimeLong == duration && duration != 0) {
                    return;
                }
                Logger2.debug(TAG, () -> "setData preTimeLong ==>" + preTimeLong + " ,value ==>" + value + " ,totalTimeLong ==>" + totalTimeLong + " ,duration ==>" + duration);
                if (totalTimeLong != duration) {
                    totalTimeLong = duration;
                }
                // The clamp only runs when a new value arrives; example: value 130000 with
                // duration 120000 stores 120000.
                if (preTimeLong != value) {
                    preTimeLong = value;
                    if (preTimeLong > totalTimeLong) {
                        // preTimeLong 不可大于 totalTimeLong
                        preTimeLong = totalTimeLong;
                    }
                }

                // 更新播放进度
                if (totalTimeLong > 0) {
                    // With a zero or negative duration, no progress is set here; the zero-duration
                    // branch below handles the "0" case.
                    if (preTimeLong >= totalTimeLong) {
                        mSeekBar.setProgress(MAX_PROGRESS);
                    } else {
                        // The long arithmetic avoids int overflow; example: 10000*30000/120000 =
                        // 2500.
                        int progress = (int) (MAX_PROGRESS * preTimeLong / totalTimeLong);
                        mSeekBar.setProgress(progress);
                    }
                }
                totalTimeString = TimeFormatter.formatTotal(totalTimeLong);
                preTimeString = TimeFormatter.formatProgress(preTimeLong, totalTimeLong);
                WidthSpan totalSpan = new WidthSpan(getContext(), totalTimeString);
                // Both labels get the width of the formatted total, so the elapsed label keeps a
                // steady width as its digits change.
                int width = (int) Math.ceil(totalSpan.computeSpanWidth(mLastTextView.getPaint()));
                // Skipped for a "0" duration because the placeholder branch below sets its own
                // width.
                if (mPreTextView.getWidth() != width && !"0".equals(sliderComponent.getDuration())) {
                    mPreTextView.setWidth(width);
                }
                if (mLastTextView.getWidth() != width && !"0".equals(sliderComponent.getDuration())) {
                    mLastTextView.setWidth(width);
                }
                mPreTextView.setFocusable(true);
                mPreTextView.setText(getPreTime());
                Logger2.debug(TAG, () -> "setData mPreTextView.text ==>" + mPreTextView.getText());
                mLastTextView.setFocusable(true);
                mLastTextView.setText(getTotalTime());
                Logger2.debug(TAG, () -> "setData mLastTextView.text ==>" + mLastTextView.getText());
            }

            // Runs regardless of seeking: the placeholder is shown, the bar is reset to zero and
            // disabled, and fixed colors override any component colors.
            if ("0".equals(sliderComponent.getDuration())) {
                Paint paint = new Paint();
                paint.setTextSize(mPreTextView.getTextSize());
                paint.setTypeface(mPreTextView.getTypeface());
                int width = (int) paint.measureText("--:--");
                if (mPreTextView.getWidth() != width) {
                    mPreTextView.setWidth(width);
                }
                if (mLastTextView.getWidth() != width) {
                    mLastTextView.setWidth(width);
                }
                mPreTextView.setText("--:--");
                mLastTextView.setText("--:--");
                mPreTextView.setTextColor(0x8AFFFFFF);
                mLastTextView.setTextColor(0x8AFFFFFF);

                mSeekBar.setProgress(0);
                mSeekBar.setSeekBarBackgroundColor(ColorStateList.valueOf(0x26FFFFFF));
                mSeekBar.setEnabled(false);
            } else if (!mSeekBar.isEnabled()) {
                int bgColor;
                int color;
                if (sliderComponent.getProgressBgColor() == 0) {
                    bgColor = getResources().getColor(ColorRes.seekBarBackground, null);
                    mSeekBar.setSeekBarBackgroundColor(ColorStateList.valueOf(bgColor));
                }
                if (sliderComponent.getTextColor() == 0) {
                    color = getResources().getColor(ColorRes.timeTextColor, null);
                    mPreTextView.setTextColor(color);
                    mLastTextView.setTextColor(color);
                }
                mSeekBar.setEnabled(true);
            }
        } catch (Exception e) {
            Logger2.debug(TAG, () -> "setData Failed" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Night mode gives both labels a secondary neutral color, which a nonzero component text color
     * in setData will later override. The view then registers for always-on changes on the host.
     */
    public void setEngineInstance(CardEngine engineInstance) {
        this.engineInstance = engineInstance;
        if (this.engineInstance != null && this.engineInstance.isNightMode()) {
            // 夜间模式下，使用次要颜色
            int nightModeSecondColor = ViewStyleUtils.parseColorForComponent("coui_color_secondary_neutral_dark", this.engineInstance);
            mPreTextView.setTextColor(nightModeSecondColor);
            mLastTextView.setTextColor(nightModeSecondColor);
        }
        if (this.engineInstance != null) {
            this.engineInstance.getHost().addAodListener(this);
        }
    }

    /**
     * Receives every progress, start and stop event after this view's own handling.
     */
    public void setSeekBarChangeListener(COUISeekBar.OnSeekBarChangeListener listener) {
        this.seekBarChangeListener = listener;
    }

}
