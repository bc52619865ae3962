package com.oplus.ule.lite.customview.CustomProgressView;

import app.display.BitmapUtils;
import app.display.ViewDataUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.card.CardEngine;
import app.card.ColorRes;
import app.card.DrawableRes;
import app.card.GallaVel;
import app.card.Logger2;
import app.card.ViewStyleUtils;

import com.oplus.ule.lite.components.ProgressComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LineCircleProgressView extends View {
    /**
     * The constructor appends the view id to this tag, so log lines from several instances of this
     * view can be told apart.
     */
    private String mLogTag = "LineCricleProgressView";

    private final int mMaxProgress = 100;

    private final int mMinProgress = 0;

    private final int mDefaultSize = Math.round(76.5f);

    /**
     * Color of the unreached track and unreached nodes; it starts as defaultColor and is copied
     * into inLinePaint by setInLineColor.
     */
    private int mInLineColor = 0;

    private int mOutLineColor = 0;

    /**
     * Reached color that the cached scan bitmap was last built for. buildGradientBitmap rebuilds
     * the bitmap when this differs from mOutLineColor, and setOutLineColor stores the old color
     * here so that a color change forces that rebuild.
     */
    private int mPreviousOutLineColor = 0;

    /**
     * Number of segments; the layout code places mStep + 1 nodes around them, so 3 segments give 4
     * nodes.
     */
    private int mStep = 1;

    /**
     * Index of the segment that holds the end of the progress, from 0 up to mStep.
     */
    private int mCurrentStep;

    /**
     * Horizontal span the bar is laid out in, set by onMeasure from the measured width minus
     * padding, and minus a further 32 dp for the none and nodeHalo styles.
     */
    private int realWidth;

    /**
     * Fill of the current segment as a percentage in [0, 100]; at 100 the node after the segment
     * also counts as reached.
     */
    private int mCurrentWidthPercent;

    /**
     * Last result of getRealStepLength, returned as is by getStepLength.
     */
    private float mStepLength;

    /**
     * Thickness of the reached bar; initStyle gives it the same value as mLineWidth.
     */
    private int mCircleSize;

    private int mLineWidth;

    private int mCircleColor;

    /**
     * Width in dp that onMeasure uses when the parent does not give an exact width.
     */
    private int mDefaultWidth = 300;

    /**
     * Height in dp that onMeasure always uses; the constructor changes it for the nodeHalo style
     * and for the none style without glow.
     */
    private int mDefaultHeight = 30;

    private ProgressComponent mStyleConfig;

    /**
     * Rectangle of the current, partly filled segment from the latest draw; the scan glow, the
     * gradient shader and tryStartScanAnimation all read it.
     */
    private RectF mRectF = new RectF();

    private int mMeasuredWidth;

    private int mMeasuredHeight;

    /**
     * A 16 dp inset at each end used by the none and nodeHalo styles, which is why onMeasure takes
     * 32 dp off realWidth for those two styles.
     */
    int startOffset = ViewStyleUtils.dpToPx(getContext(), 16.0f);

    private Paint inLinePaint;

    private Paint progressPaint;

    private CardEngine mCardEngine;

    private OnProgressListener mOnProgressListener;

    /**
     * Blurred glow bitmap for the current node, built on the first drawGlow call and reused for
     * every later one.
     */
    private Bitmap bitmap;

    /**
     * Set by drawInsideSegments when the current fill is shorter than the minimum length it is
     * drawn at; the value is passed on to the listener.
     */
    boolean isPartialFill = false;

    /**
     * Default track color; the constructor replaces this day value with the night value when the
     * card engine is in night mode.
     */
    public int defaultColor = getContext().getColor(ColorRes.progressDefault);

    /**
     * Label-inside flag passed to setProgressData; drawInsideSegments lengthens short fills by 6
     * dp only when it is set.
     */
    private boolean showInside = false;

    /**
     * Scan animation time per reached segment, in milliseconds.
     */
    private int mStepTime = 500;

    /**
     * Scan duration that setProgressData sets to (mCurrentStep + 1) * mStepTime, e.g. 1500 ms when
     * the progress is in segment 2.
     */
    private int mLineCircleTime;

    private String mProgressStyle = "discrete";

    public final int mYellowColor = Color.parseColor("#CCBD00");

    private boolean isScanEnabled = false;

    /**
     * True while a scan animation runs, so startScanAnimation does not start a second one over it.
     */
    boolean isAni = false;

    /**
     * Icon keys for the discrete style. When the list is not empty, that style draws icons instead
     * of circles, and node i uses entry i, or the last entry if the list is shorter.
     */
    private List<String> mNodeIcons = new ArrayList<>();

    /**
     * Node radius in px: initStyle sets 9 dp, initOuterCirclePaint changes it to 5 dp for
     * nodeHalo, and onDraw sets it to 0 for the none style.
     */
    private int nodeRadius;

    /**
     * Gap in px kept between a discrete node and the line segments on either side of it.
     */
    private int nodeGap;

    private Paint outerCirclePaint;

    private Paint innerCirclePaint;

    private static final float DEFAULT_INNER_RADIUS = 7.0f;

    private static final float DEFAULT_OUTER_RADIUS = 9.0f;

    private static final int ICON_SIZE_DP = 24;

    private static final int NODE_STROKE_GAP_DP = 8;

    private static final int GLOW_CORE_RADIUS_DP = 3;

    /**
     * Alpha of the blurred halo drawn around the bar in the none style, taken from the config.
     */
    private int mGlowAlpha = 180;

    private static final int MAX_ALPHA = 255;

    /**
     * Alpha factors for unreached discrete nodes: 0.6 * 255 gives 153 for the inner dot and 0.15 *
     * 255 gives 38 for the outer circle.
     */
    private static final float INNER_ALPHA_RATIO = 0.6f;

    private static final float OUTER_ALPHA_RATIO = 0.15f;

    /**
     * Ring stroke width, 4 dp in the nodeHalo style and 0 otherwise. A stroke is centered on the
     * circle, so the ring's outer edge lies half a stroke outside nodeRadius and one node takes
     * nodeRadius * 2 + haloStrokeWidth of width.
     */
    private int haloStrokeWidth;

    /**
     * Size from the config: the nodeHalo height is derived from it, and drawGlow reads it in dp as
     * the half-size of the glow bitmap.
     */
    private int mConfigSize;

    /**
     * X position in px of the scan bitmap's right edge; startScanAnimation animates it, and it is
     * 0 when no scan is running.
     */
    private int mScanOffset;

    /**
     * Width in px of the scan glow bitmap.
     */
    private int mScanWidth = 1600;

    /**
     * Shared width: drawScanGlow sets it to mScanWidth, drawGradientShader sets it to the width of
     * mRectF, and tryStartScanAnimation adds it to the scan end position.
     */
    int mGradientWidth = 200;

    /**
     * Cached radial scan bitmap, rebuilt by buildGradientBitmap only when it is absent or the
     * reached color has changed.
     */
    private Bitmap mGradientBitmap;

    /**
     * 扫描光效白色
     */
    private int mGlowColor = Color.parseColor("#e6FFFFFF");

    /**
     * Width one node takes along the bar, set by the segment drawers. The gradient uses it to
     * reach past a fully reached node, and buildGradientBitmap uses it for the bitmap height.
     */
    private int mCircleUsageWidth;

    /**
     * Reads the style, glow alpha, node icons and size from the config. It then picks the day or
     * night default color before calling initStyle, because initStyle copies defaultColor into the
     * track and node colors.
     */
    public LineCircleProgressView(Context context, ProgressComponent config, CardEngine cardEngine, long id,
            boolean isCenter) {
        super(context);
        this.mStyleConfig = config;
        mGlowAlpha = config.getGlowAlpha();
        this.mProgressStyle = config.getProgressStyle();
        this.mNodeIcons.addAll(config.getNodeIcons());
        this.mCardEngine = cardEngine;
        if (mCardEngine.isNightMode()) {
            defaultColor = getContext().getColor(ColorRes.progressDefaultNight);
        } else {
            defaultColor = getContext().getColor(ColorRes.progressDefault);
        }
        this.mConfigSize = config.getConfigSize();

        // Heights are in dp. nodeHalo uses twice the config size but at least 30, so a size of 10
        // gives 30 and a size of 20 gives 40. The none style without glow is 2 * size tall when
        // centered with an inside label, and otherwise a thin 6 dp bar, or 4 dp for line type 4.
        if (TextUtils.equals(config.getProgressStyle(), "nodeHalo")) {
            int minHeight = 30;
            mDefaultHeight = Math.max(mConfigSize * 2, minHeight);
        } else if (TextUtils.equals(config.getProgressStyle(), "none")
                && config.getGlowAlpha() == 0) {
            if (isCenter && "inside".equals(config.getLabelPosition())) {
                mDefaultHeight = mConfigSize * 2;
            } else {
                mDefaultHeight = 6;
                if (TextUtils.equals(config.getLineType(), "4")) {
                    mDefaultHeight = 4;
                }
            }
        }
        // Must come after mProgressStyle is assigned, because initOuterCirclePaint chooses the
        // node radius and ring stroke from it.
        initStyle(config.getLineType());
        this.mLogTag += id;
    }

    /**
     * Returns the length of one line segment: realWidth minus the widths of the mStep + 1 nodes
     * (and, for discrete, a 4 dp gap on each side of every segment), divided by mStep. Example for
     * discrete without icons at density 1: realWidth 300, mStep 3, node 18 and gap 4 give (300 -
     * 72 - 24) / 3 = 68.
     */
    private float getRealStepLength() {
        switch (mProgressStyle) {
            case "discrete":
                // Icon nodes are 24 dp wide; circle nodes are one node diameter wide.
                int width = mNodeIcons == null || mNodeIcons.isEmpty()
                        ? nodeRadius * 2
                        : ViewStyleUtils.dpToPx(getContext(), (float) 24);
                int gapDp = ViewStyleUtils.dpToPx(getContext(), (float) 4);
                mStepLength = (float) (realWidth - width * (mStep + 1) - 2 * gapDp * mStep) / mStep;
                break;
            case "none":
                // The none style has no nodes, so its single segment spans the whole width.
                mStepLength = realWidth;
                break;
            case "inside":
                mStepLength = (float) (realWidth - (nodeRadius * 2) * (mStep + 1)) / mStep;
                break;
            case "nodeHalo":
                // Each halo node also includes its ring stroke, which matches the width
                // drawCircleNodes gives a node.
                mStepLength = (float) (realWidth - (nodeRadius * 2 + haloStrokeWidth) * (mStep + 1)) / mStep;
                break;
            default:
                mStepLength = 0;
        }
        return mStepLength;
    }

    /**
     * Sets the line and bar thickness (4 dp for line type 4, otherwise 6 dp), the starting colors
     * and the node metrics, then builds the four paints.
     */
    private void initStyle(String lineType) {
        final float type1 = 6f;
        final float type2 = 4f;

        if (TextUtils.equals(lineType, "4")) {
            mLineWidth = mCircleSize = dpToPx(type2);
        } else {
            mLineWidth = mCircleSize = dpToPx(type1);
        }
        mInLineColor = defaultColor;
        // The reached color starts as a fixed yellow, and the previous color is set to the same
        // value so that buildGradientBitmap sees no color change at first.
        mPreviousOutLineColor = mOutLineColor = mYellowColor;
        mCircleColor = defaultColor;

        nodeGap = dpToPx(4f);
        // initOuterCirclePaint overrides this default 9 dp radius for nodeHalo, so that call has
        // to stay after this line.
        nodeRadius = dpToPx(9f);

        initInLinePaint();
        initProgressPaint();
        initOuterCirclePaint();
        initInnerCirclePaint();
    }

    private void initProgressPaint() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(mOutLineColor);
    }

    private void initInnerCirclePaint() {
        innerCirclePaint = new Paint();
        innerCirclePaint.setStyle(Paint.Style.FILL);
        innerCirclePaint.setAntiAlias(true);
    }

    /**
     * Sets up outerCirclePaint for the style: nodeHalo draws its nodes as 4 dp rings with a 5 dp
     * radius, and the other styles fill them.
     */
    private void initOuterCirclePaint() {
        outerCirclePaint = new Paint();
        outerCirclePaint.setAntiAlias(true);
        final float innerRadius = 9f;
        if (TextUtils.equals(mProgressStyle, "inside")) {
            nodeRadius = ViewStyleUtils.dpToPx(getContext(), innerRadius);
        } else if (TextUtils.equals(mProgressStyle, "nodeHalo")) {
            outerCirclePaint.setStyle(Paint.Style.STROKE);
            haloStrokeWidth = ViewStyleUtils.dpToPx(getContext(), 4f);
            outerCirclePaint.setStrokeWidth(haloStrokeWidth);
            nodeRadius = ViewStyleUtils.dpToPx(getContext(), 5f);
        } else {
            outerCirclePaint.setStyle(Paint.Style.FILL);
        }
    }

    private void initInLinePaint() {
        inLinePaint = new Paint();
        inLinePaint.setAntiAlias(true);
        inLinePaint.setColor(mInLineColor);
    }

    /**
     * Every style draws in two passes. The unreached track and nodes go straight onto the canvas,
     * and the reached part goes into a saveLayer offscreen layer. Inside that layer the scan glow
     * and gradient use SRC_IN, so they only recolor pixels already drawn there, and restoreToCount
     * then composites the layer over the track.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger2.info(mLogTag, () -> "onDraw");
        if (isRtlLayout()) {
            switch (mProgressStyle) {
                case "nodeHalo":

                    drawSegmentedLine(canvas, true);
                    drawDiscreteOuterCircles(canvas, true);
                    // Reached segments and rings go into the layer first and are tinted by the
                    // scan and the gradient. The current node glow is drawn after them, so the
                    // tint does not cover it.
                    Paint halolayerPaint = new Paint();
                    int haloLayerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), halolayerPaint, Canvas.ALL_SAVE_FLAG);
                    drawInsideProgress(canvas, true);
                    drawCircleNodes(canvas, true);
                    drawScanGlow(canvas, halolayerPaint);
                    drawGradientShader(canvas, halolayerPaint);
                    drawCurrentNodeGlow(canvas, true);
                    canvas.restoreToCount(haloLayerId);
                    break;

                case "discrete":
                    // A non-empty icon list switches the discrete style from circle nodes to
                    // tinted icon nodes.
                    if (mNodeIcons != null && !mNodeIcons.isEmpty()) {
                        // discrete with icons: draw line first, then icons, then segments on top
                        drawDiscreteInLine(canvas, true);
                        drawDiscreteIcons(canvas, true);
                        Paint discreteIconsPaint = new Paint();
                        int discreteIconsLayerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), discreteIconsPaint, Canvas.ALL_SAVE_FLAG);
                        drawDiscreteSegments(canvas, true, true);
                        drawDiscreteOutIcons(canvas, true);
                        drawScanGlow(canvas, discreteIconsPaint);
                        drawGradientShader(canvas, discreteIconsPaint);
                        canvas.restoreToCount(discreteIconsLayerId);
                    } else {
                        drawDiscreteInLine(canvas, true);
                        drawDiscreteLowerLayer(canvas, true);
                        Paint discreteLayerPaint = new Paint();
                        int discreteLayerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), discreteLayerPaint, Canvas.ALL_SAVE_FLAG);
                        drawDiscreteSegments(canvas, false, true);
                        drawDiscreteUpperLayer(canvas, true);
                        drawScanGlow(canvas, discreteLayerPaint);
                        drawGradientShader(canvas, discreteLayerPaint);
                        canvas.restoreToCount(discreteLayerId);
                    }
                    break;

                case "none":
                    // The none style has no nodes, so the node radius and gap are set to zero
                    // here, and they stay zero afterwards.
                    nodeRadius = 0;
                    nodeGap = 0;
                    drawBaseTrack(canvas);
                    Paint noneLayerPaint = new Paint();
                    int noneLayerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), noneLayerPaint, Canvas.ALL_SAVE_FLAG);
                    drawNoneProgress(canvas, true);
                    drawScanGlow(canvas, noneLayerPaint);
                    drawGradientShader(canvas, noneLayerPaint);
                    canvas.restoreToCount(noneLayerId);
                    break;

                case "inside":
                    drawStraightLine(canvas, true);
                    drawEdgeIcons(canvas, true);
                    Paint insideLayerPaint = new Paint();
                    int insideLayerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), insideLayerPaint, Canvas.ALL_SAVE_FLAG);
                    drawInsideSegments(canvas, true);
                    // In right-to-left layout the bar starts at the right, so the edge icons for
                    // the reached part are laid out from the right edge.
                    drawRightEdge(canvas);
                    drawScanGlow(canvas, insideLayerPaint);
                    drawGradientShader(canvas, insideLayerPaint);
                    canvas.restoreToCount(insideLayerId);
                    break;

                default:
                    break;
            }
        } else {
            switch (mProgressStyle) {
                case "nodeHalo":
                    drawSegmentedLine(canvas, false);
                    drawDiscreteOuterCircles(canvas, false);
                    Paint haloRtlPaint = new Paint();
                    haloRtlPaint.setAntiAlias(true);
                    int haloRtlLayerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), haloRtlPaint, Canvas.ALL_SAVE_FLAG);
                    drawInsideProgress(canvas, false);
                    drawCircleNodes(canvas, false);
                    drawScanGlow(canvas, haloRtlPaint);
                    drawGradientShader(canvas, haloRtlPaint);
                    drawCurrentNodeGlow(canvas, false);
                    canvas.restoreToCount(haloRtlLayerId);
                    break;

                case "discrete":
                    if (mNodeIcons != null && !mNodeIcons.isEmpty()) {
                        // discrete with icons: draw line first, then icons, then segments on top
                        drawDiscreteInLine(canvas, false);
                        drawDiscreteIcons(canvas, false);
                        Paint discreteIconsPaint = new Paint();
                        discreteIconsPaint.setAntiAlias(true);
                        int discreteIconsLayerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), discreteIconsPaint, Canvas.ALL_SAVE_FLAG);
                        drawDiscreteSegments(canvas, true, false);
                        drawDiscreteOutIcons(canvas, false);
                        drawScanGlow(canvas, discreteIconsPaint);
                        drawGradientShader(canvas, discreteIconsPaint);
                        canvas.restoreToCount(discreteIconsLayerId);
                    } else {
                        drawDiscreteInLine(canvas, false);
                        drawDiscreteLowerLayer(canvas, false);
                        Paint discreteLayerPaint = new Paint();
                        discreteLayerPaint.setAntiAlias(true);
                        int discreteLayerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), discreteLayerPaint, Canvas.ALL_SAVE_FLAG);
                        drawDiscreteSegments(canvas, false, false);
                        drawDiscreteUpperLayer(canvas, false);
                        drawScanGlow(canvas, discreteLayerPaint);
                        drawGradientShader(canvas, discreteLayerPaint);
                        canvas.restoreToCount(discreteLayerId);
                    }
                    break;

                case "none":
                    nodeRadius = 0;
                    nodeGap = 0;
                    drawBaseTrack(canvas);
                    Paint noneRtlPaint = new Paint();
                    noneRtlPaint.setAntiAlias(true);
                    int noneRtlLayerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), noneRtlPaint, Canvas.ALL_SAVE_FLAG);
                    drawNoneProgress(canvas, false);
                    drawScanGlow(canvas, noneRtlPaint);
                    drawGradientShader(canvas, noneRtlPaint);
                    canvas.restoreToCount(noneRtlLayerId);
                    break;

                case "inside":
                    drawStraightLine(canvas, false);
                    drawEdgeIcons(canvas, false);
                    Paint insideRtlPaint = new Paint();
                    insideRtlPaint.setAntiAlias(true);
                    int insideRtlLayerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), insideRtlPaint, Canvas.ALL_SAVE_FLAG);
                    drawInsideSegments(canvas, false);
                    drawLeftEdge(canvas);
                    drawScanGlow(canvas, insideRtlPaint);
                    drawGradientShader(canvas, insideRtlPaint);
                    canvas.restoreToCount(insideRtlLayerId);
                    break;

                default:
                    Logger2.error(mLogTag, "progress style is error!");
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasuredWidth = dpToPx(mDefaultWidth);
        mMeasuredHeight = dpToPx(mDefaultHeight);
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY) {
            mMeasuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        }
        // none and nodeHalo draw from startOffset, so 16 dp is taken off each end for them.
        if (!TextUtils.equals(mStyleConfig.getProgressStyle(), "none")
                && !TextUtils.equals(mStyleConfig.getProgressStyle(), "nodeHalo")) {
            realWidth = mMeasuredWidth - getPaddingStart() - getPaddingEnd();
        } else {
            realWidth = mMeasuredWidth - getPaddingStart() - getPaddingEnd()
                    - ViewStyleUtils.dpToPx(getContext(), 32.0f);
        }
        Logger2.info(mLogTag, () -> realWidthLog());
        setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
    }

    /**
     * Uses the view's resolved layout direction; the scan animation and the gradient instead ask
     * ViewStyleUtils.isRtl with the context.
     */
    private boolean isRtlLayout() {
        return View.LAYOUT_DIRECTION_RTL == getLayoutDirection();
    }

    /**
     * Draws the inside style's unreached track as mStep rectangles, one in each space between
     * nodes. The first starts one node diameter from the start edge, and each later one is one
     * stepLength plus one diameter further on. With diameter 18 and stepLength 60 the segments are
     * 18-78, 96-156 and so on.
     */
    private void drawStraightLine(Canvas canvas, boolean isRTL) {
        float nodeDiameter = nodeRadius * 2;
        float stepLength = getRealStepLength();

        float startX, endX;
        if (isRTL) {
            endX = getPaddingStart() + realWidth - nodeDiameter;
            startX = endX - stepLength;
        } else {
            startX = getPaddingStart() + nodeDiameter;
            endX = startX + stepLength;
        }

        float top = (mMeasuredHeight - mLineWidth) / 2f;
        float bottom = (mMeasuredHeight + mLineWidth) / 2f;

        for (int i = 0; i < mStep; i++) {
            RectF linePart = new RectF(startX, top, endX, bottom);
            canvas.drawRect(linePart, inLinePaint);

            if (isRTL) {
                endX -= stepLength + nodeDiameter;
                startX = endX - stepLength;
            } else {
                startX += stepLength + nodeDiameter;
                endX = startX + stepLength;
            }
        }
    }

    /**
     * Draws the whole none-style track as one rounded rectangle realWidth long, starting
     * startOffset after the start padding.
     */
    private void drawBaseTrack(Canvas canvas) {
        float left = getPaddingStart() + startOffset;

        float top = (mMeasuredHeight - mLineWidth) / 2f;
        float right = left + realWidth;
        float bottom = (mMeasuredHeight + mLineWidth) / 2f;

        RectF background = new RectF(left, top, right, bottom);
        canvas.drawRoundRect(background, mLineWidth, mLineWidth, inLinePaint);
    }

    /**
     * Draws a single 14 dp node cap at the bar's starting edge, tinted in the reached color; the
     * edge drawers use it when nothing is reached yet.
     */
    private void drawEndIcon(Canvas canvas, boolean isRtl) {
        Drawable drawable = getResources().getDrawable(DrawableRes.nodeSingle, null);
        float startX;
        float endX;
        if (isRtl) {
            endX = getPaddingStart() + realWidth;
            startX = endX - ViewStyleUtils.dpToPx(getContext(), 7.0f) * 2;
        } else {
            startX = getPaddingStart();
            // endX is measured from startX, so the cap keeps its 14 dp width with any start
            // padding.
            endX = startX + ViewStyleUtils.dpToPx(getContext(), 7.0f) * 2;
        }
        drawIcon(canvas, drawable, startX, endX, mOutLineColor);
    }

    /**
     * Draws the inside style's reached node icons for left-to-right layout. The first node gets
     * the left-edge icon, the node where the progress ends gets the right-edge icon pulled 2 dp
     * back, and every other node gets the middle icon.
     */
    public void drawLeftEdge(Canvas canvas) {
        Logger2.debug(mLogTag, () -> insideUpperLayerLog());

        if (mCurrentStep == 0 && mCurrentWidthPercent == 0) {
            drawEndIcon(canvas, false);
        } else {
            float nodeDiameter = nodeRadius * 2;
            float stepLength = getRealStepLength();
            float iconWidth = dpToPx(2.0f);
            // Visits nodes 0 to mCurrentStep, plus node mCurrentStep + 1 when the current segment
            // is full; mCurrentStep 1 at 100 percent visits nodes 0, 1 and 2.
            for (int i = 0; i < mCurrentStep + 1 || (i == mCurrentStep + 1 && mCurrentWidthPercent == 100); i++) {
                int iconId = DrawableRes.nodeMiddle;
                float segmentStart = (nodeDiameter + stepLength) * i;

                float startX = getPaddingStart() + segmentStart;
                float endX = startX + nodeDiameter;

                if (i == 0) {
                    iconId = DrawableRes.nodeLeftEdge;
                } else if ((mCurrentStep == i && mCurrentWidthPercent == 0)
                        || (i == mCurrentStep + 1 && mCurrentWidthPercent == 100)) {
                    iconId = DrawableRes.nodeRightEdge;
                    startX = getPaddingStart() + segmentStart - iconWidth;
                    endX = startX + nodeDiameter;

                    // When the end node is the bar's last node, its icon instead stretches from
                    // the node's start to the end of realWidth, matching the final edge that
                    // drawEdgeIcons draws.
                    if (mCurrentStep == mStep
                            || (mCurrentStep == mStep - 1 && mCurrentWidthPercent == 100)) {
                        startX = getPaddingStart() + segmentStart;
                        endX = getPaddingStart() + realWidth;
                    }
                }

                Drawable drawable = getResources().getDrawable(iconId, null);
                drawIcon(canvas, drawable, startX, endX, mOutLineColor);
            }
        }
    }

    /**
     * Mirror of drawLeftEdge for right-to-left layout. Nodes are counted from the right edge, the
     * first node gets the right-edge icon, and the end node gets the left-edge icon pushed 2 dp
     * outward.
     */
    public void drawRightEdge(Canvas canvas) {
        Logger2.debug(mLogTag, () -> insideUpperRtlLog());

        if (mCurrentStep == 0 && mCurrentWidthPercent == 0) {
            drawEndIcon(canvas, true);
        } else {
            float nodeDiameter = nodeRadius * 2;
            float stepLength = getRealStepLength();
            float iconWidth = dpToPx(2.0f);

            for (int i = 0; i < mCurrentStep + 1 || (i == mCurrentStep + 1 && mCurrentWidthPercent == 100); i++) {
                int iconId = DrawableRes.nodeMiddle;
                float segmentStart = (nodeDiameter + stepLength) * i;

                float endX = getPaddingStart() + realWidth - segmentStart;
                float startX = endX - nodeDiameter;

                if (i == 0) {
                    iconId = DrawableRes.nodeRightEdge;
                } else if ((i == mCurrentStep && mCurrentWidthPercent == 0)
                        || (i == mCurrentStep + 1 && mCurrentWidthPercent == 100)) {
                    iconId = DrawableRes.nodeLeftEdge;
                    endX = getPaddingStart() + realWidth - segmentStart + iconWidth;
                    startX = endX - nodeDiameter;

                    // A final end node stretches from its node position to the start padding,
                    // which is the bar's far end in this direction.
                    if (mCurrentStep == mStep
                            || (mCurrentStep == mStep - 1 && mCurrentWidthPercent == 100)) {
                        endX = getPaddingStart() + realWidth - segmentStart;
                        startX = getPaddingStart();
                    }
                }

                Drawable drawable = getResources().getDrawable(iconId, null);
                drawIcon(canvas, drawable, startX, endX, mOutLineColor);
            }
        }
    }

    private String insideUpperLayerLog() {
        return "drawInsideCircleUpperLayer: "
                + "mStep=" + mStep + ", "
                + "mCurrentStep=" + mCurrentStep + ", "
                + "mCurrentWidthPercent=" + mCurrentWidthPercent;
    }

    private String insideUpperRtlLog() {
        return "drawInsideCircleUpperLayerRTL: "
                + "mStep=" + mStep + ", "
                + "mCurrentStep=" + mCurrentStep + ", "
                + "mCurrentWidthPercent=" + mCurrentWidthPercent;
    }

    /**
     * 按指定颜色绘制节点图标
     */
    // CHECKSTYLE:OFF
    private void drawIcon(Canvas canvas, Drawable drawable, float start, float end, int color) {
        float IconStartHeightDp = 8f;
        float IconEndHeightDp = 8f;
        Bitmap temp = Bitmap
                .createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(temp);

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(tempCanvas);

        Rect rectIconSrc = new Rect(0, 0, temp.getWidth(), temp.getHeight());
        RectF rectIconDst = new RectF(start, ViewStyleUtils.dpToPx(getContext(), IconStartHeightDp),
                end,
                mMeasuredHeight - ViewStyleUtils.dpToPx(getContext(), IconEndHeightDp));
        outerCirclePaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(temp, rectIconSrc, rectIconDst, outerCirclePaint);

        Logger2.debug(mLogTag, () -> insideSvgLog(color));
    }
    // CHECKSTYLE:ON

    public void drawInsideProgress(Canvas canvas, boolean isRtl) {
        if (mStep <= 0) {
            return;
        }
        // Stored for the gradient, which extends past the reached ring by this width when the
        // segment is full.
        mCircleUsageWidth = nodeRadius * 2 + haloStrokeWidth;
        final int mr = mCircleUsageWidth;
        float mAllItemW = getRealStepLength();
        float lineW = mLineWidth / 2f;
        float insideStart = ViewStyleUtils.dpToPx(getContext(), 16);
        int mDragRadius = mr;
        progressPaint.setColor(mOutLineColor);

        for (int i = 0; i <= mCurrentStep; i++) {
            float startX = 0;
            float endX = 0;
            if (isRtl) {
                endX = mMeasuredWidth - insideStart - (i + 1) * mr - i * mAllItemW;
            } else {
                startX = (i + 1) * mr + insideStart + i * mAllItemW;
            }

            float startY = (mMeasuredHeight - mCircleSize) / 2f;
            float endY = startY + mCircleSize;

            if (mCurrentStep == i) {
                if (isRtl) {
                    startX = endX - mCurrentWidthPercent * mAllItemW / 100f;
                } else {
                    endX = startX + mCurrentWidthPercent * mAllItemW / 100f;
                }
                RectF rectF;
                // Caps: a 0 percent bar keeps its exact, empty bounds; a full bar grows half a
                // line width at both ends to meet both nodes; a partial bar grows only at the node
                // it starts from.
                if (mCurrentWidthPercent == 0) {
                    rectF = new RectF(startX, startY, endX, endY);
                } else if (mCurrentWidthPercent == 100) {
                    rectF = new RectF(startX - lineW, startY, endX + lineW, endY);
                } else {
                    if (isRtl) {
                        rectF = new RectF(startX, startY, endX + lineW, endY);
                    } else {
                        rectF = new RectF(startX - lineW, startY, endX, endY);
                    }
                }
                canvas.drawRoundRect(rectF, lineW, lineW, progressPaint);
                mRectF = rectF;
                mOnProgressListener.onProgressChanged(i, mCurrentWidthPercent, mDragRadius, false);
            } else {
                if (isRtl) {
                    startX = endX - mAllItemW;
                } else {
                    endX = startX + mAllItemW;
                }
                RectF rectF = new RectF(startX - lineW, startY, endX + lineW, endY);
                canvas.drawRect(rectF, progressPaint);
            }
        }
    }

    /**
     * 设置进度数据
     *
     * @param step 段数
     * @param currentStep 当前进度所在的段数 <= step
     * @param currentStepPercent [0,100]
     */
    public void setProgressData(int step, int currentStep, int currentStepPercent,
            boolean labelInside) {
        this.showInside = labelInside;
        if (step > 0 && currentStep > 0 && currentStepPercent == 0) {
            currentStep--;
            currentStepPercent = 100;
        }
        if (mStep == step && mCurrentStep == currentStep
                && mCurrentWidthPercent == currentStepPercent) {
            return;
        }
        final int logStep = currentStep;
        final int logPercent = currentStepPercent;
        Logger2.debug(mLogTag,
                () -> progressDataLog(logStep, logPercent));

        mStep = step;
        this.mCurrentStep = currentStep;
        mLineCircleTime = (mCurrentStep + 1) * mStepTime;
        this.mCurrentWidthPercent = currentStepPercent;
        postInvalidate();
    }

    private static String progressDataLog(int currentStep, int currentStepPercent) {
        return "setProgressData currentStep: " + currentStep + " percent: "
                + currentStepPercent;
    }

    /**
     * Redraws only when the color actually changes.
     */
    public void setCircleColor(int circleColor) {
        if (circleColor != mCircleColor) {
            mCircleColor = circleColor;
            postInvalidate();
        }
    }

    /**
     * Updates the track paint together with the field, because the track drawers read inLinePaint.
     */
    public void setInLineColor(int inLineColor) {
        if (inLineColor != mInLineColor) {
            inLinePaint.setColor(inLineColor);
            mInLineColor = inLineColor;
            postInvalidate();
        }
    }

    public void setOnProgressListener(LineCircleProgressView.OnProgressListener progressListener) {
        this.mOnProgressListener = progressListener;
    }

    /**
     * Also sets the circle color. Keeping the old color in mPreviousOutLineColor makes the next
     * buildGradientBitmap call rebuild the scan bitmap in the new color.
     */
    public void setOutLineColor(int outLineColor) {
        setCircleColor(outLineColor);
        if (outLineColor != mOutLineColor) {
            mPreviousOutLineColor = mOutLineColor;
            progressPaint.setColor(outLineColor);
            mOutLineColor = outLineColor;
            postInvalidate();
        }
    }

    /**
     * Changes the segment count without the equality check or the step normalization that
     * setProgressData applies.
     */
    public void setStep(int step) {
        mStep = step;
        postInvalidate();
    }

    /**
     * Builds a fully opaque version of the track color and sets the alphas only after setColor,
     * because setColor replaces the paint's alpha with the color's own alpha.
     */
    private void setDiscreteLowerColors() {
        logPaintState("setDiscreteNodeLowerColor, before");
        int argb = Color.argb(MAX_ALPHA,
                Color.red(mInLineColor),
                Color.green(mInLineColor),
                Color.blue(mInLineColor));
        outerCirclePaint.setColor(argb);
        outerCirclePaint.setAlpha((int) (MAX_ALPHA * OUTER_ALPHA_RATIO));
        innerCirclePaint.setColor(argb);
        innerCirclePaint.setAlpha((int) (MAX_ALPHA * INNER_ALPHA_RATIO));
        logPaintState("setDiscreteNodeLowerColor, after");
    }

    private void logPaintState(String prefix) {
        Logger2.debug(prefix, () -> paintStateLog());
    }

    private static String lowerLayerLog() {
        return "drawDiscreteCicleLowerLayer: mNodeIcons is not null.";
    }

    private static String inCircleLog() {
        return "drawDiscreteInCircle: mNodeIcons is not null.";
    }

    private String upperLayerLog() {
        return "drawDiscreteCircleUpperLayer: "
                + "mStep=" + mStep + ", "
                + "mCurrentStep=" + mCurrentStep + ", "
                + "mCurrentWidthPercent=" + mCurrentWidthPercent;
    }

    public boolean isPartialFill() {
        return isPartialFill;
    }

    public void setScanEnabled(boolean enabled) {
        this.isScanEnabled = enabled;
    }

    /**
     * 绘制离散进度条尚未到达的节点圆点（仅DISCRETE模式）
     */
    public void drawDiscreteLowerLayer(Canvas canvas, boolean isRTL) {
        if (mNodeIcons != null && !mNodeIcons.isEmpty()) {
            Logger2.info(mLogTag, () -> lowerLayerLog());
            return;
        }
        float nodeDiameter = nodeRadius * 2f;
        float innerDiameter = mCircleSize;
        float stepSpacing = getRealStepLength() + nodeDiameter + 2 * nodeGap;
        float startX = getPaddingStart() + nodeDiameter / 2;
        if (isRTL) {
            startX = getPaddingStart() + realWidth - nodeDiameter / 2;
        }
        float centerY = mMeasuredHeight / 2f;
        setDiscreteLowerColors();
        for (int i = mCurrentStep + 1; i <= mStep; i++) {
            if (i == mCurrentStep + 1 && mCurrentWidthPercent == 100) {
                continue;
            }
            float centerX = isRTL ? startX - i * stepSpacing : startX + i * stepSpacing;
            canvas.drawCircle(centerX, centerY, innerDiameter / 2, innerCirclePaint);
            canvas.drawCircle(centerX, centerY, nodeDiameter / 2, outerCirclePaint);
            logPaintState("drawDiscreteCicleLowerLayer");
        }
    }

    /**
     * Draws the reached circle nodes in the reached color, with the outer circle at 30 percent of
     * that color's alpha (255 gives 76). It visits nodes 0 to mCurrentStep, plus the next node
     * when the segment is full, and leaves out the node where the progress ends when the label
     * position is inside.
     */
    public void drawDiscreteUpperLayer(Canvas canvas, boolean isRTL) {
        Logger2.debug(mLogTag, () -> upperLayerLog());
        if (mNodeIcons != null && !mNodeIcons.isEmpty()) {
            Logger2.info(mLogTag, () -> inCircleLog());
            return;
        }
        float nodeDiameter = nodeRadius * 2f;
        float innerDiameter = mCircleSize;
        boolean isInside = TextUtils.equals(mStyleConfig.getLabelPosition(), "inside");
        float stepSpacing = getRealStepLength() + nodeDiameter + 2 * nodeGap;
        float startX = getPaddingStart() + nodeDiameter / 2;
        if (isRTL) {
            startX = getPaddingStart() + realWidth - nodeDiameter / 2;
        }
        float centerY = mMeasuredHeight / 2f;
        innerCirclePaint.setColor(mOutLineColor);
        outerCirclePaint.setColor(mOutLineColor);
        outerCirclePaint.setAlpha(outerCirclePaint.getAlpha() * 3 / 10);
        for (int i = 0; i < mCurrentStep + 1 || (i == mCurrentStep + 1 && mCurrentWidthPercent == 100); i++) {
            if ((i == mCurrentStep && mCurrentWidthPercent == 0) ||
                    (i == mCurrentStep + 1 && mCurrentWidthPercent == 100)) {
                if (isInside) {
                    continue;
                }
            }
            float centerX = isRTL ? startX - i * stepSpacing : startX + i * stepSpacing;
            canvas.drawCircle(centerX, centerY, innerDiameter / 2, innerCirclePaint);
            canvas.drawCircle(centerX, centerY, nodeDiameter / 2, outerCirclePaint);
            logPaintState("drawDiscreteCircleUpperLayer");
        }
    }

    /**
     * Draws the unreached icon nodes in the track color, choosing nodes the same way as
     * drawDiscreteLowerLayer. Icons are 24 dp wide and totalWidth apart (icon, segment and two
     * gaps). drawNodeIcon skips a bitmap that ViewDataUtils.getBitmap returns as null.
     */
    private void drawDiscreteIcons(Canvas canvas, boolean isRTL) {
        if (mNodeIcons == null || mNodeIcons.isEmpty()) {
            Logger2.info(mLogTag, () -> iconsEmptyLog());
            return;
        }
        float iconSize = dpToPx(24f);
        float stepLength = getRealStepLength();
        float totalWidth = iconSize + stepLength + nodeGap * 2;
        float startX = getPaddingStart();
        if (isRTL) {
            startX = getPaddingStart() + realWidth - iconSize;
        }
        for (int i = mCurrentStep + 1; i <= mStep; i++) {
            if (i == mCurrentStep + 1 && mCurrentWidthPercent == 100) {
                continue;
            }
            Bitmap icon;
            if (mNodeIcons.size() > i) {
                icon = ViewDataUtils.getBitmap(mCardEngine, 0, mNodeIcons.get(i));
            } else {
                icon = ViewDataUtils.getBitmap(mCardEngine, 0, mNodeIcons.get(mNodeIcons.size() - 1));
            }
            float iconX = isRTL ? startX - i * totalWidth : startX + i * totalWidth;
            drawNodeIcon(canvas, isRTL, iconSize, icon, iconX, mInLineColor);
        }
    }

    /**
     * Draws the reached icon nodes in the reached color inside the offscreen layer, so the scan
     * glow and the gradient recolor them together with the segments.
     */
    public void drawDiscreteOutIcons(Canvas canvas, boolean isRTL) {
        if (mNodeIcons == null || mNodeIcons.isEmpty()) {
            Logger2.info(mLogTag, () -> outIconsEmptyLog());
            return;
        }
        float iconSize = dpToPx(24f);
        float stepLength = getRealStepLength();
        float totalWidth = iconSize + stepLength + nodeGap * 2;
        float startX = getPaddingStart();
        if (isRTL) {
            startX = getPaddingStart() + realWidth - iconSize;
        }
        for (int i = 0; i < mCurrentStep + 1 || (i == mCurrentStep + 1 && mCurrentWidthPercent == 100); i++) {
            Bitmap icon;
            if (mNodeIcons.size() > i) {
                icon = ViewDataUtils.getBitmap(mCardEngine, 0, mNodeIcons.get(i));
            } else {
                icon = ViewDataUtils.getBitmap(mCardEngine, 0, mNodeIcons.get(mNodeIcons.size() - 1));
            }
            float iconX = isRTL ? startX - i * totalWidth : startX + i * totalWidth;
            drawNodeIcon(canvas, isRTL, iconSize, icon, iconX, mOutLineColor);
        }
    }

    private static String iconsEmptyLog() {
        return "drawDiscreteIcon: mNodeIcons is empty";
    }

    private static String outIconsEmptyLog() {
        return "drawDiscreteIcon: mNodeIcons is empty";
    }

    /**
     * Draws all mStep + 1 inside-style node icons in the track color. The start node gets its edge
     * icon, inner nodes get a middle icon one node diameter wide, and the last node gets the
     * opposite edge icon stretched to the end of the bar. Node i starts i * (diameter + segment)
     * from the start edge, the same spacing drawStraightLine uses.
     */
    public void drawEdgeIcons(Canvas canvas, boolean isRTL) {
        float nodeDiameter = nodeRadius * 2;
        float stepLength = getRealStepLength();
        float iconFullWidth = nodeDiameter + stepLength;
        for (int i = 0; i <= mStep; i++) {
            int iconId = DrawableRes.nodeMiddle;
            float startX;
            float endX;
            if (isRTL) {
                endX = getPaddingStart() + realWidth - i * iconFullWidth;
                startX = endX - nodeDiameter;
                if (i == 0) {
                    iconId = DrawableRes.nodeRightEdge;
                } else if (i == mStep) {
                    iconId = DrawableRes.nodeLeftEdge;
                    startX = getPaddingStart();
                }
            } else {
                startX = i * iconFullWidth + getPaddingStart();
                endX = startX + nodeDiameter;
                if (i == 0) {
                    iconId = DrawableRes.nodeLeftEdge;
                } else if (i == mStep) {
                    iconId = DrawableRes.nodeRightEdge;
                    // The last node's far edge runs to the padding start plus realWidth, which
                    // mirrors the RTL branch.
                    endX = getPaddingStart() + realWidth;
                }
            }
            Drawable drawable = getResources().getDrawable(iconId, null);
            drawIcon(canvas, drawable, startX, endX, mInLineColor);
        }
    }

    /**
     * Scales the icon to iconSize wide, keeping its aspect ratio, then limits the height to the
     * view height. A 48 x 96 bitmap at iconSize 24 would be 48 tall, so it is drawn 40 tall in a
     * 40 px view. In right-to-left layout the canvas is flipped around the icon's center so the
     * artwork is mirrored, and save/restore undoes the flip.
     */
    private void drawNodeIcon(Canvas canvas, boolean isRtl, float iconSize, Bitmap icon, float iconX, int tintColor) {
        float nodeDiameter = iconSize;
        if (icon == null) {
            return;
        }
        float srcWidth = icon.getWidth();
        float srcHeight = icon.getHeight();
        float scale = nodeDiameter / srcWidth;
        srcHeight = srcHeight * scale;
        float drawHeight = Math.min(srcHeight, mMeasuredHeight);
        int srcWidthRounded = icon.getWidth();
        int srcHeightRounded = icon.getHeight();
        Rect src = new Rect(0, 0, srcWidthRounded, srcHeightRounded);
        float startY = (mMeasuredHeight - drawHeight) / 2;
        float endY = (mMeasuredHeight + drawHeight) / 2;
        RectF dst = new RectF(iconX, startY, iconX + nodeDiameter, endY);
        canvas.save();
        if (isRtl) {
            canvas.scale(-1, 1, iconX + nodeDiameter / 2, mMeasuredHeight / 2f);
        }
        Paint tintPaint = new Paint();
        tintPaint.setAntiAlias(true);
        tintPaint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(icon, src, dst, tintPaint);
        canvas.restore();
    }

    /**
     * Draws the nodeHalo style's unreached rings in the track color, skipping the node that a full
     * current segment already reaches. Each node takes mdr (diameter plus stroke), and node i
     * starts at startOffset + i * (segment + mdr), so these rings line up with drawCircleNodes.
     * Radius 5 and stroke 4 give a ring 14 px across.
     */
    private void drawDiscreteOuterCircles(Canvas canvas, boolean isRTL) {
        int mr = nodeRadius * 2 + haloStrokeWidth;
        float mAllItemW = getRealStepLength();
        final float mdr = mr;
        float itemLength = mAllItemW + mdr;
        outerCirclePaint.setColor(mInLineColor);
        for (int i = mCurrentStep + 1; i <= mStep; i++) {
            if (mCurrentStep + 1 == i && mCurrentWidthPercent == 100) {
                continue;
            }
            float startX = 0;
            if (isRTL) {
                startX = startOffset + realWidth - i * itemLength - mdr;
            } else {
                startX = startOffset + i * itemLength;
            }
            RectF rectF = new RectF(startX, 0, startX + mdr, mMeasuredHeight);
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), nodeRadius, outerCirclePaint);
        }
    }

    private String paintStateLog() {
        return "mInLineColor=" + mInLineColor + ", "
                + "mOutLineColor=" + mOutLineColor + ", "
                + "mCircleColor=" + mCircleColor + ", "
                + "mInLinePaint=" + inLinePaint.getColor() + ", "
                + "mInLinePaintA=" + inLinePaint.getAlpha() + ", "
                + "mInCirclePaint=" + innerCirclePaint.getColor() + ", "
                + "mInCirclePaintA=" + innerCirclePaint.getAlpha() + ", "
                + "mOutCirclePaint=" + outerCirclePaint.getColor() + ", "
                + "mOutCirclePaintA=" + outerCirclePaint.getAlpha();
    }

    private static String insideSvgLog(int color) {
        return "setInsideSvgBitmap mOutLineColor=" + color;
    }

    private String realWidthLog() {
        return "realWidth:" + realWidth;
    }

    private static String startScanLog() {
        return "startScanAnimation";
    }

    /**
     * Animates mScanOffset linearly from 0 to the target (reversed for right-to-left) over
     * mLineCircleTime and redraws on every frame. isAni blocks a restart until the end callback
     * clears it.
     */
    public void startScanAnimation(int targetScanXPosition) {
        Logger2.info(mLogTag, () -> startScanLog());
        if (isAni) {
            return;
        }
        isAni = true;
        ValueAnimator animator;
        if (ViewStyleUtils.isRtl(getContext())) {
            animator = ValueAnimator.ofInt(targetScanXPosition, 0);
        } else {
            animator = ValueAnimator.ofInt(0, targetScanXPosition);
        }
        animator.setDuration(mLineCircleTime);
        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this::onScanUpdate);
        animator.addListener(new AnimatorListenerAdapter() {
            private static String getScanEndLog() {
                return "startScanAnimation onAnimationEnd";
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger2.info(mLogTag, () -> getScanEndLog());
                // Resetting the offset moves the scan bitmap back off-screen to the left on the
                // next draw.
                mScanOffset = 0;
                isAni = false;
                invalidate();
            }
        });
        animator.start();
    }

    private void onScanUpdate(ValueAnimator animation) {
        mScanOffset = (int) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Starts a scan only when the current segment is full, or when the progress sits exactly on a
     * node past the first, and the host allows animations. The target is mRectF.right plus
     * mGradientWidth. The scan bitmap ends at the animated x, so at the end of the animation its
     * left edge reaches mRectF.right and the glow has passed the whole reached part.
     */
    public void tryStartScanAnimation() {
        if (mCurrentWidthPercent == 100 || (mCurrentWidthPercent == 0 && mCurrentStep >= 1)) {
            if (mCardEngine.getHost().getCanStartAnimation()) {
                startScanAnimation((int) (mRectF.right + mGradientWidth));
            }
        }
    }

    /**
     * Builds the scan bitmap, mGradientWidth wide and twice mCircleUsageWidth tall (24 dp when
     * that width is not set yet, giving 48 dp). It is filled with a radial gradient running from
     * the glow color at its center to the reached color at half the width and beyond. The cached
     * bitmap is returned until the reached color changes; a change in mGradientWidth alone does
     * not rebuild it.
     */
    private Bitmap buildGradientBitmap() {
        if (mGradientBitmap == null || mPreviousOutLineColor != getOutLineColor()) {
            if (mGradientWidth <= 0) {
                mGradientWidth = mScanWidth;
            }
            int gradientMidX = mCircleUsageWidth;
            if (gradientMidX <= 0) {
                gradientMidX = ViewStyleUtils.dpToPx(getContext(), 24);
            }
            mGradientBitmap = Bitmap.createBitmap(mGradientWidth,
                    gradientMidX * 2,
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(mGradientBitmap);
            RectF bitmapRect = new RectF(0, 0, mGradientWidth, gradientMidX * 2);

            Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gradientPaint.setDither(true);
            RadialGradient radialGradient = new RadialGradient(
                    mGradientWidth / 2, gradientMidX, mGradientWidth / 2,
                    mGlowColor, getOutLineColor(), Shader.TileMode.CLAMP);
            gradientPaint.setShader(radialGradient);

            canvas.drawRect(bitmapRect, gradientPaint);
            mPreviousOutLineColor = getOutLineColor();
        }

        return mGradientBitmap;
    }

    /**
     * Draws the scan only when no gradient color is configured and the global sweep switch is on.
     * The bitmap's right edge sits at mScanOffset, so at rest (offset 0) the whole 1600 px bitmap
     * lies left of the view. SRC_IN limits the scan to pixels already in the layer. The mode is
     * cleared afterwards because this paint is also the layer's paint, whose transfer mode applies
     * when the layer is restored.
     */
    private void drawScanGlow(Canvas canvas, Paint srcInPaint) {
        boolean noGradient = TextUtils.isEmpty(mStyleConfig.getColors())
                || !mStyleConfig.getColors().contains("gradient");

        if (!noGradient || !GallaVel.sweepLightEnabled) {
            return;
        }
        if (mRectF == null) {
            return;
        }
        mGradientWidth = mScanWidth;
        float revealX = mScanOffset;
        RectF scanRect = new RectF(revealX - mGradientWidth, mRectF.top,
                revealX, mRectF.bottom);

        srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(buildGradientBitmap(), scanRect.left, 0, srcInPaint);
        srcInPaint.setXfermode(null);
    }

    /**
     * Parses a CSS-like value such as linear-gradient(90deg,#FF0000,#00FF00). Whitespace is
     * removed and the function name and argument list are split off. The first argument is
     * dropped, and the remaining ones are matched as rgb()/rgba() calls or #hex or word tokens,
     * each with an optional stop. Fewer than two colors draw nothing.
     */
    private void drawGradientShader(Canvas canvas, Paint paint) {
        if ((TextUtils.isEmpty(mStyleConfig.getColors())
                || !mStyleConfig.getColors().contains("gradient"))) {
            return;
        }
        Logger2.debug(mLogTag, () -> colorsLog());
        if (mRectF == null) {
            return;
        }
        // Recorded so that tryStartScanAnimation's target uses the width of the reached part when
        // a gradient is set.
        mGradientWidth = (int) (mRectF.right - mRectF.left);
        Logger2.debug(mLogTag, () -> rightBottomLog());

        String content = mStyleConfig.getColors().replaceAll("\\s+", "");
        String gradientPattern = "^([0-9a-zA-Z-]+)\\((.*)\\)";
        Matcher gradientMatcher = Pattern.compile(gradientPattern).matcher(content);
        if (!gradientMatcher.find()) {
            return;
        }

        String functionName = gradientMatcher.group(1);
        if (functionName == null) {
            return;
        }

        if (functionName.equals("linear-gradient")) {
            if (gradientMatcher.group(2) == null) {
                return;
            }
            String params = gradientMatcher.group(2);
            String[] gradientParams = params.split(",");
            if (gradientParams.length < 2) {
                return;
            }

            // Splitting on commas also splits rgb() arguments. Arrays.toString rejoins the pieces
            // with a comma and a space, and the color pattern allows spaces inside the
            // parentheses, so a value like rgba(1,2,3,0.5) is still matched as one color.
            String colorStopsString = Arrays.toString(Arrays.copyOfRange(gradientParams, 1, gradientParams.length));
            String colorPattern = "(rgba|rgb)\\([0-9,.\\spx%]+\\)\\s?[0-9-+.\\spx%]*|[#]?\\w+\\s?[0-9-+.\\spx%]*";
            Matcher colorMatcher = Pattern.compile(colorPattern).matcher(colorStopsString);
            List<Integer> argbs = new ArrayList<>();
            while (colorMatcher.find()) {
                String colorStr = colorMatcher.group();
                int color = ViewStyleUtils.parseColorWithContext(colorStr, getContext(), mCardEngine.isNightMode());
                argbs.add(color);
            }
            int colorListCount = argbs.size();
            if (colorListCount < 2) {
                return;
            }

            // The gradient runs from the start of the reached part to the far edge. When the
            // segment is full it reaches one node width further, plus the gap for discrete, so the
            // reached end node is tinted too. In right-to-left layout the colors are reversed so
            // the first color stays at the bar's start.
            if (ViewStyleUtils.isRtl(getContext())) {
                float startX = mRectF.left;
                if (mCurrentWidthPercent == 100 && TextUtils.equals(mProgressStyle, "discrete")) {
                    startX = mRectF.left - (mCircleUsageWidth + nodeGap);
                } else if (mCurrentWidthPercent == 100) {
                    startX = mRectF.left - mCircleUsageWidth;
                }

                Collections.reverse(argbs);
                final int[] colors = new int[colorListCount];
                for (int i = 0; i < colorListCount; i++) {
                    colors[i] = argbs.get(i);
                }
                LinearGradient linearGradient = new LinearGradient(startX, 0,
                        getWidth(), getHeight(), colors, null, Shader.TileMode.MIRROR);
                paint.setShader(linearGradient);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawRect(startX, 0, getWidth(), getHeight(), paint);
                paint.setXfermode(null);
            } else {
                float endX = mRectF.right;
                if (mCurrentWidthPercent == 100 && TextUtils.equals(mProgressStyle, "discrete")) {
                    endX = mRectF.right + (mCircleUsageWidth + nodeGap);
                } else if (mCurrentWidthPercent == 100) {
                    endX = mRectF.right + mCircleUsageWidth;
                }

                final int[] colors = new int[colorListCount];
                for (int i = 0; i < colorListCount; i++) {
                    colors[i] = argbs.get(i);
                }

                LinearGradient linearGradient = new LinearGradient(0, 0,
                        endX, getHeight(), colors, null, Shader.TileMode.MIRROR);
                paint.setShader(linearGradient);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawRect(0, 0, endX, getHeight(), paint);
                paint.setXfermode(null);
            }
        }
    }

    private String colorsLog() {
        return "getColors:" + mStyleConfig.getColors();
    }

    private String rightBottomLog() {
        return "right:" + mRectF.right + "bottom:" + mRectF.bottom;
    }

    /**
     * Draws the none-style fill starting 16 dp in from the start edge and mCurrentWidthPercent of
     * realWidth long (40 percent of 300 gives 120). It then draws the same bounds again with an 8
     * dp outer blur at mGlowAlpha as a halo. The blur filter stays on progressPaint after the
     * call, which is why it is cleared before the solid draw, and the alpha is reset to opaque at
     * the end.
     */
    private void drawNoneProgress(Canvas canvas, boolean isRTL) {
        if (mStep <= 0) {
            return;
        }
        mStepLength = getRealStepLength();
        float radius = mLineWidth;
        progressPaint.setColor(mOutLineColor);

        float startX, endX;
        if (!isRTL) {
            startX = ViewStyleUtils.dpToPx(getContext(), 16f);
            endX = startX + (mCurrentWidthPercent * realWidth / 100f);
        } else {
            endX = mMeasuredWidth - ViewStyleUtils.dpToPx(getContext(), 16f);
            startX = endX - (mCurrentWidthPercent * realWidth / 100f);
        }
        float startY = (mMeasuredHeight - mCircleSize) / 2f;
        float endY = startY + mCircleSize;
        RectF rectF = new RectF(startX, startY, endX, endY);

        progressPaint.setMaskFilter(null);
        canvas.drawRoundRect(rectF, radius, radius, progressPaint);

        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(ViewStyleUtils.dpToPx(getContext(), 8f),
                BlurMaskFilter.Blur.OUTER);
        progressPaint.setMaskFilter(blurMaskFilter);
        progressPaint.setAlpha(mGlowAlpha);

        canvas.drawRoundRect(startX, startY, endX, endY, ViewStyleUtils.dpToPx(getContext(), 8f),
                ViewStyleUtils.dpToPx(getContext(), 8f), progressPaint);
        progressPaint.setAlpha(MAX_ALPHA);

        mRectF = rectF;
        // Reports segment 0 and the fill percent with no node size, because this style has no
        // nodes.
        mOnProgressListener.onProgressChanged(0, mCurrentWidthPercent, 0, false);
    }

    /**
     * Draws the discrete track as mStep rounded segments, each one node (or a 24 dp icon) plus a
     * gap away from the previous segment, so the segments fill exactly the widths
     * getRealStepLength leaves for them. The loop's update clause logs the paint state after each
     * segment.
     */
    private void drawDiscreteInLine(Canvas canvas, boolean isRTL) {
        float iconSize = nodeRadius * 2;
        if (mNodeIcons != null && !mNodeIcons.isEmpty()) {
            iconSize = dpToPx(24f);
        }
        float stepLength = getRealStepLength();
        float startX, endX;

        if (isRTL) {
            endX = getPaddingStart() + realWidth - iconSize - nodeGap;
            startX = endX - stepLength;
        } else {
            startX = getPaddingStart() + iconSize + nodeGap;
            endX = startX + stepLength;
        }
        float startY = (mMeasuredHeight - mLineWidth) / 2f;
        float endY = (mMeasuredHeight + mLineWidth) / 2f;

        for (int i = 0; i < mStep; i++, logPaintState("drawDiscreteInLine")) {
            RectF linePart = new RectF(startX, startY, endX, endY);
            canvas.drawRoundRect(linePart, mLineWidth, mLineWidth, inLinePaint);
            if (isRTL) {
                endX -= stepLength + iconSize + 2 * nodeGap;
                startX = endX - stepLength;
            } else {
                startX += stepLength + iconSize + 2 * nodeGap;
                endX = startX + stepLength;
            }
        }
    }

    /**
     * Draws the reached discrete segments over the track. Segment i starts after i + 1 nodes, 2(i
     * + 1) - 1 gaps and i segments, so node 18, gap 4 and segment 68 put segment 1 at 2*18 + 3*4 +
     * 68 = 116. Full segments take the whole bar height. The current segment is stored in mRectF
     * and reported to the listener.
     */
    private void drawDiscreteSegments(Canvas canvas, boolean hasIcons, boolean isRTL) {
        if (mStep <= 0) {
            return;
        }
        int nodeWidth;
        if (hasIcons) {
            nodeWidth = ViewStyleUtils.dpToPx(getContext(), 24f);
        } else {
            nodeWidth = nodeRadius * 2;
        }
        int gap = ViewStyleUtils.dpToPx(getContext(), 4f);
        // Recorded so that the gradient and the scan bitmap know how wide a node is in the current
        // discrete mode.
        mCircleUsageWidth = nodeWidth;
        float stepLength = getRealStepLength();
        float lineW = mLineWidth / 2f;
        progressPaint.setColor(mOutLineColor);
        for (int i = 0; i <= mCurrentStep; i++) {
            float startX = 0;
            float endX;
            if (isRTL) {
                int count = i + 1;
                endX = realWidth - nodeWidth * count - (count * 2 - 1) * gap - i * stepLength;
            } else {
                int count = i + 1;
                endX = 0;
                startX = nodeWidth * count + (count * 2 - 1) * gap + i * stepLength;
            }
            float startY = (mMeasuredHeight - mCircleSize) / 2f;
            float endY = mCircleSize + startY;
            float halfHeight = mCircleSize / 2f;
            RectF rectF;
            if (mCurrentStep == i) {
                float progressLength = mCurrentWidthPercent * stepLength / 100f;
                if (isRTL) {
                    startX = endX - progressLength;
                } else {
                    endX = startX + progressLength;
                }
                // 进度较短时按已走长度收窄高度，最多为线宽的一半
                if (progressLength > halfHeight) {
                    progressLength = halfHeight;
                }
                // halfBar equals the clamped length, so on a 6 px bar (half height 3) a 2 px fill
                // is drawn 4 px tall and a 0 percent fill has zero height.
                float halfBar = progressLength * halfHeight / halfHeight;
                rectF = new RectF(startX, mMeasuredHeight / 2f - halfBar, endX, mMeasuredHeight / 2f + halfBar);
                mRectF = rectF;
                mOnProgressListener.onProgressChanged(i, mCurrentWidthPercent, nodeWidth, false);
            } else {
                if (isRTL) {
                    startX = endX - stepLength;
                } else {
                    endX = startX + stepLength;
                }
                rectF = new RectF(startX, startY, endX, endY);
            }
            canvas.drawRoundRect(rectF, lineW, lineW, progressPaint);
        }
    }

    /**
     * Called on every draw by the drawer of the current segment. It receives the segment index,
     * its fill percent, the node width in px (0 for the none style) and, for the inside style,
     * whether the fill is held at its minimum length.
     */
    public interface OnProgressListener {
        void onProgressChanged(int currentStep, int mCurrentWidthPercent, int mDragRadius, boolean isDot);
    }

    public int getCircleUsageWidth() {
        return mCircleUsageWidth;
    }

    public int getCurrentStep() {
        return mCurrentStep;
    }

    public int getCurrentStepPercent() {
        return mCurrentWidthPercent;
    }

    public int getInLineColor() {
        return mInLineColor;
    }

    public int getOutLineColor() {
        return mOutLineColor;
    }

    public int getRealWidth() {
        return realWidth;
    }

    public int getStep() {
        return mStep;
    }

    /**
     * Returns the value cached by the last getRealStepLength call, so it reflects realWidth and
     * mStep as of the last draw.
     */
    public float getStepLength() {
        return mStepLength;
    }

    /**
     * Draws the inside style's reached segments. Segment i starts after i + 1 nodes and i
     * segments, and full segments overlap the nodes by 1 px on each side. The current segment is
     * lengthened by extraLength and starts endDot back under its start node. Its fill is
     * mCurrentWidthPercent of segment plus extraLength but never shorter than outlineOffset, and
     * when it is held at that minimum isPartialFill is set for the listener.
     */
    private void drawInsideSegments(Canvas canvas, boolean isRTL) {
        if (mStep <= 0) {
            return;
        }
        int mr = nodeRadius * 2;
        float mAllItemW = getRealStepLength();
        float lineW = mLineWidth / 2f;
        progressPaint.setColor(mOutLineColor);
        mCircleUsageWidth = mr;
        for (int i = 0; i <= mCurrentStep; i++){
            float startX = 0;
            float endX = 0;
            if (isRTL) {
                endX = realWidth - mr - i * mAllItemW - i * mr;
            } else {
                startX = mr + i * mr + i * mAllItemW;
            }
            float startY = (mMeasuredHeight - mCircleSize) / 2f;
            float endY = startY + mCircleSize;
            if (mCurrentStep == i) {
                int extraLength;
                int outlineOffset;
                int endDot;
                // The extra length and the minimum depend on position. A single segment gets 8 dp
                // extra, the first of several and the last get 6 dp, and middle ones get 4 dp. The
                // first segment starts 4 dp back and needs at least 4 dp plus half a line; later
                // ones use 2 dp.
                if (mCurrentStep == 0) {
                    extraLength = mStep == 1
                            ? ViewStyleUtils.dpToPx(getContext(), 8f)
                            : ViewStyleUtils.dpToPx(getContext(), 6f);
                    outlineOffset = (int) (ViewStyleUtils.dpToPx(getContext(), 4f) + lineW);
                    endDot = ViewStyleUtils.dpToPx(getContext(), 4f);
                } else if (mCurrentStep + 1 == mStep) {
                    extraLength = ViewStyleUtils.dpToPx(getContext(), 6f);
                    outlineOffset = (int) (ViewStyleUtils.dpToPx(getContext(), 2f) + lineW);
                    endDot = ViewStyleUtils.dpToPx(getContext(), 2f);
                } else {
                    extraLength = ViewStyleUtils.dpToPx(getContext(), 4f);
                    outlineOffset = (int) (ViewStyleUtils.dpToPx(getContext(), 2f) + lineW);
                    endDot = ViewStyleUtils.dpToPx(getContext(), 2f);
                }
                float totalLength = extraLength + mAllItemW;
                float cw;
                if (mCurrentWidthPercent == 0) {
                    isPartialFill = false;
                    cw = 0;
                } else {
                    // 进度过短时至少显示 outlineOffset 的长度
                    cw = outlineOffset;
                    // Example at density 1 with a 100 px middle segment and a 6 px line: the total
                    // is 104. At 1 percent the fill is 1.04 px, below the 5 px minimum, so 5 px is
                    // drawn and isPartialFill is true; 50 percent gives 52 px.
                    if (mCurrentWidthPercent * totalLength / 100f >= cw) {
                        isPartialFill = false;
                        cw = mCurrentWidthPercent * totalLength / 100f;
                    } else {
                        isPartialFill = true;
                    }
                }
                if (isRTL) {
                    endX = endX + endDot;
                    startX = endX - cw;
                } else {
                    startX = startX - endDot;
                    endX = startX + cw;
                }

                RectF rectF = new RectF(startX, startY, endX, endY);
                // When an inside label is shown and the segment is less than half filled, the bar
                // grows 6 dp further in the progress direction.
                if (TextUtils.equals(mProgressStyle, "inside")
                        && TextUtils.equals(mStyleConfig.getLabelPosition(), "inside")
                        && showInside) {
                    if (mCurrentWidthPercent < 50 && isRTL) {
                        rectF = new RectF(startX - (float) dpToPx(6), startY,
                                endX, endY);
                    } else if (mCurrentWidthPercent < 50) {
                        rectF = new RectF(startX, startY,
                                endX + (float) dpToPx(6), endY);
                    }
                }

                canvas.drawRoundRect(rectF, lineW, lineW, progressPaint);
                mRectF = rectF;
                mOnProgressListener.onProgressChanged(i, mCurrentWidthPercent, mr, isPartialFill);
            } else {
                if (isRTL) {
                    startX = endX - mAllItemW;
                } else {
                    endX = startX + mAllItemW;
                }
                RectF rectF = new RectF(startX - 1, startY, endX + 1, endY);
                canvas.drawRect(rectF, progressPaint);
            }
        }
    }

    /**
     * Repeats drawInsideSegments' minimum-length test without drawing, using the same extra
     * lengths and minimums for a sole, first, last or middle segment. It returns true when the
     * fill length falls below the minimum; 0 and 100 percent never count.
     */
    public boolean isOverlapping(int step, int i, int currentStepPercent) {
        if (currentStepPercent == 0 || currentStepPercent == 100) {
            return false;
        }
        float mAllItemW = getRealStepLength();
        float lineW = mLineWidth / 2f;
        if (step == 1) {
            float tw = mAllItemW + dpToPx(4) + dpToPx(4);
            if (dpToPx(4) + lineW > (tw * currentStepPercent / 100.0)) {
                return true;
            }
        } else {
            if (i == 0) {
                float tw = mAllItemW + dpToPx(4) + dpToPx(2);
                if (dpToPx(4) + lineW > (tw * currentStepPercent / 100.0)) {
                    return true;
                }
            } else if (i > 0) {
                if (i + 1 == step) {
                    float tw = mAllItemW + dpToPx(4) + dpToPx(2);
                    if (dpToPx(2) + lineW > (tw * currentStepPercent / 100f)) {
                        return true;
                    }
                } else {
                    float tw = mAllItemW + dpToPx(2) + dpToPx(2);
                    if (dpToPx(2) + lineW > (tw * currentStepPercent / 100f)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, so 6 dp at density 2.75 is 16.5
     * and becomes 17.
     */
    private int dpToPx(float dpValue) {
        final float offset = 0.5f;
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, getResources().getDisplayMetrics()) + offset);
    }

    /**
     * Draws the nodeHalo style's reached rings in the reached color. It covers the same node range
     * as the other reached-node drawers, at the same spacing as drawDiscreteOuterCircles.
     */
    private void drawCircleNodes(Canvas canvas, boolean isRTL) {
        int circleRadius = nodeRadius * 2 + haloStrokeWidth;
        float mAllItemW = getRealStepLength();
        outerCirclePaint.setColor(mOutLineColor);
        for (int i = 0; i < mCurrentStep + 1 || (i == mCurrentStep + 1 && mCurrentWidthPercent == 100); i++) {
            float startX = startOffset + (circleRadius + mAllItemW) *i;
            if (isRTL) {
                startX = startOffset + realWidth - (circleRadius + mAllItemW) * i
                        - circleRadius;
            }
            RectF rectF = new RectF(startX, 0, startX + circleRadius, mMeasuredHeight);
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), nodeRadius, outerCirclePaint);
        }
    }

    /**
     * Redraws the node at the progress end in the configured current-node color and puts the glow
     * bitmap on it. That node is mCurrentStep + 1 when the segment is full and mCurrentStep
     * otherwise, so step 2 at 100 percent lights node 3.
     */
    private void drawCurrentNodeGlow(Canvas canvas, boolean isRTL) {
        int circleRadius = nodeRadius * 2 + haloStrokeWidth;
        float mAllItemW = getRealStepLength();
        Paint glowPaint = new Paint();
        int glowIndex = mCurrentWidthPercent == 100
                ? mCurrentStep + 1 : mCurrentStep;
        float startX = startOffset + (circleRadius + mAllItemW) *glowIndex;
        if (isRTL) {
            startX = startOffset + realWidth - (circleRadius + mAllItemW) * glowIndex
                    - circleRadius;
        }
        RectF rectF = new RectF(startX, 0, startX + circleRadius, mMeasuredHeight);
        outerCirclePaint.setColor(mStyleConfig.getCurrentNodeColor());
        canvas.drawCircle(rectF.centerX(), rectF.centerY(), nodeRadius, outerCirclePaint);
        drawGlow(canvas, glowPaint, mStyleConfig.getGlowColor(), circleRadius / 2f, rectF);
    }

    /**
     * Draws the nodeHalo track as mStep rectangles between the rings, each lengthened by 2 dp at
     * both ends so it runs under the rings. The next segment starts one segment plus one node
     * width later, because the two 2 dp extensions cancel out of the advance.
     */
    private void drawSegmentedLine(Canvas canvas, boolean isRTL) {
        float circleStart = nodeRadius * 2 + haloStrokeWidth;
        float lineExtend = dpToPx(2f);
        float mAllItemW = getRealStepLength();
        float stepLength = mAllItemW + lineExtend * 2;
        float startX, endX;
        if (isRTL) {
            endX = getPaddingStart() + startOffset + realWidth - circleStart + lineExtend;
            startX = endX - stepLength;
        } else {
            startX = getPaddingStart() + startOffset + circleStart - lineExtend;
            endX = startX + stepLength;
        }
        float startY = (mMeasuredHeight - mLineWidth) / 2f;
        float endY = (mMeasuredHeight + mLineWidth) / 2f;
        for (int i = 0; i < mStep; i++) {
            canvas.drawRect(new RectF(startX, startY, endX, endY), inLinePaint);
            if (isRTL) {
                endX -= stepLength + circleStart - lineExtend * 2;
                startX = endX - stepLength;
            } else {
                startX += stepLength + circleStart - lineExtend * 2;
                endX = startX + stepLength;
            }
        }
    }
    /**
     * Builds the glow once: a square bitmap 2 * lw wide, where lw is mConfigSize in dp, so lw must
     * be positive. Its radial gradient is clear at the center, solid from 3 dp out to radius,
     * fades to alpha 27 at 60 percent and to clear at the edge, and the bitmap is then passed
     * through BitmapUtils.blurBitmap. It is drawn centered on the node with SCREEN, which only
     * lightens what lies below. mConfigSize 20 at density 1 gives a 40 px bitmap with stops 0,
     * 0.15, radius / 20, 0.6 and 1.
     */
    private void drawGlow(Canvas canvas, Paint paint, int color, float radius, RectF rectF) {
        int lw = ViewStyleUtils.dpToPx(getContext(), mConfigSize);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(lw * 2, lw * 2, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bitmapPaint.setShader(new RadialGradient(lw, lw, lw, new int[]{
                    0x00000000, color, color,
                    Color.argb(27, Color.red(color), Color.green(color), Color.blue(color)), 0x00000000
            }, new float[]{
                    0f, ViewStyleUtils.dpToPx(getContext(), 3) / (float) lw, radius / (float) lw, 0.6f, 1f
            }, Shader.TileMode.CLAMP));
            bitmapCanvas.drawCircle(lw, lw, lw, bitmapPaint);
            bitmap = BitmapUtils.blurBitmap(getContext(), bitmap, 25f);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        canvas.drawBitmap(bitmap, rectF.centerX() - lw, rectF.centerY() - lw, paint);
    }
}
