/*
 * Produces display bitmaps: circular crops, rounded-corner images with an optional stroke and a
 * small rounded badge, and blurred copies made with RenderScript's intrinsic blur. The masking
 * methods each draw an opaque shape on a new transparent ARGB_8888 bitmap, then draw the source
 * with SRC_IN so only pixels inside the shape survive. Sources in HARDWARE config go through
 * copyHardwareBitmap before being drawn. Each blur call creates its own RenderScript context and
 * destroys it before returning.
 */
package app.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import app.card.Logger2;
import app.card.ViewStyleUtils;

import com.oplus.wrapper.os.Trace;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * 圆形图片
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "getCircleBitmap#" + bitmap.getWidth() + "#" + bitmap.getHeight());
        // The square side is the shorter edge, and targetR comes from integer division before
        // widening to float, so a 101x150 source gives size 101 and radius 50.0, not 50.5.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        final float targetR = size / 2;
        final float x = targetR;
        final float y = targetR;

        // The offsets centre the crop. For a 300x200 source, size is 200, offsetX is 50 and
        // offsetY is 0, so drawing at (-50, 0) keeps the middle 200 columns.
        final int offsetX = (bitmap.getWidth() - size) / 2;
        final int offsetY = (bitmap.getHeight() - size) / 2;

        Bitmap dstBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBmp);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // The default paint is opaque, so this circle is the alpha mask that the SRC_IN draw below
        // keeps source pixels inside.
        canvas.drawCircle(x, y, targetR, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(copyHardwareBitmap(bitmap), -offsetX, -offsetY, paint);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        return dstBmp;
    }

    /**
     * getRoundBitmap 得到圆角图片
     *
     * @param context      context
     * @param source       源图片
     * @param radius       圆角半径
     * @param width        图片宽度（目标大小）
     * @param height       图片的高度（目标大小）
     * @param strokeColor  圆角描边色值
     * @param iconRawBitmap 小区域图标
     */
    public static Bitmap getRoundBitmap(Context context, Bitmap source, Float radius,
                                        int width, int height, int strokeColor,
                                        Bitmap iconRawBitmap) {
        try {
            // Layers go onto target in order: rounded source, then the border if any, then the
            // badge, so later layers cover earlier ones.
            Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas targetCanvas = new Canvas(target);
            Bitmap targetBitmap = createRoundedBitmap(source, radius, width, height);
            targetCanvas.drawBitmap(targetBitmap, 0, 0, null);
            // A strokeColor of 0 is fully transparent and means no border. The same value is
            // passed to the badge, so the badge gets a border only when the main image does.
            if (strokeColor != 0) {
                Bitmap border = createBorderBitmap(strokeColor, width, height, radius);
                targetCanvas.drawBitmap(border, 0, 0, null);
            }
            if(iconRawBitmap != null) {
                // The badge is a 16dp square with 5dp corners, its top-left placed 20dp in from
                // the right and bottom edges, which leaves a 4dp margin. The recursive call passes
                // null as the icon, so it stops after one level.
                final int iconSize = ViewStyleUtils.dpToPx(context, 16.0f);
                final int iconLeft = ViewStyleUtils.dpToPx(context, 20.0f);
                Bitmap iconTargetRoundBitmap = getRoundBitmap(context, iconRawBitmap, (float) ViewStyleUtils.dpToPx(context, 5.0f), iconSize, iconSize, strokeColor, null);
                targetCanvas.drawBitmap(iconTargetRoundBitmap, width - iconLeft, height - iconLeft, null);
            }
            targetCanvas.save();
            targetCanvas.restore();
            return target;
        } catch (Exception e) {
            Logger2.error(TAG, "getRoundBitmap Exception =>" + e);
            // On any exception the original source is returned unscaled, so the result may not
            // measure width x height.
            return source;
        }
    }

    /**
     * 复制图片并添加圆角
     *
     * @param roundPx 圆角程度
     */
    public static Bitmap createRoundedBitmap(Bitmap source, Float roundPx, int width, int height) {
        // 硬件图片不可修改,需要copy图片进行处理
        Bitmap nSource = copyHardwareBitmap(source);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        // The round rect covers the whole output and acts as the mask for the SRC_IN draw that
        // follows.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A null source rect stretches the whole source into width x height, so the aspect ratio
        // is not kept.
        canvas.drawBitmap(nSource, null, rectF, paint);
        return output;
    }

    /**
     * 「资源工具」如果图片为HARDWARE模式,用该方法复制图片后才可以修改图片
     */
    private static Bitmap copyHardwareBitmap(Bitmap hBitmap) {
        Bitmap copyBitmap = hBitmap;
        // Only HARDWARE bitmaps are copied, into an immutable ARGB_8888 copy; any other bitmap is
        // returned as the same instance.
        if (hBitmap.getConfig() == Bitmap.Config.HARDWARE) {
            copyBitmap = copyBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return copyBitmap;
    }


    /**
     * 创建描边图片
     */
    private static Bitmap createBorderBitmap(int strokeColor, int width, int height, Float radius) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        // The 2px stroke is centred on a rect inset by 0.66px, so it spans about -0.34px to 1.66px
        // from each edge and roughly 1.66px of it lands inside the bitmap.
        paint.setStrokeWidth(1f * 2);
        RectF rectF = new RectF(0.33f * 2, 0.33f * 2, width - 0.33f * 2, height - 0.33f * 2);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        // SRC writes the stroke colour, alpha included, straight into the pixels instead of
        // blending it over them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return output;
    }

    /**
     * 对指定bitmap进行模糊处理
     *
     * @param context 上下文
     * @param source  待处理的bitmap
     * @return 处理后的bitmap
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, float mRadius) {
        // The output is a mutable copy of source and is filled by the blur
        // below.
        Bitmap outputBmp = source.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript renderScript = RenderScript.create(context);
        if (renderScript == null) {
            // If no RenderScript context is created, the caller gets the unblurred mutable copy.
            return outputBmp;
        }
        // Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(renderScript, source);
        Allocation output = Allocation.createFromBitmap(renderScript, outputBmp);

        // U8_4 treats each pixel as four bytes, which matches ARGB_8888. ScriptIntrinsicBlur
        // accepts only radii above 0 and up to 25 and throws otherwise.
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.setRadius(mRadius);
        scriptIntrinsicBlur.forEach(output);

        // forEach writes the blur into the output allocation, and it reaches outputBmp only
        // through this copy. The allocations, the script and the context are destroyed afterwards
        // to free their native memory.
        output.copyTo(outputBmp);
        input.destroy();
        output.destroy();
        scriptIntrinsicBlur.destroy();
        renderScript.destroy();

        return outputBmp;
    }

    /**
     * 对指定bitmap缩小后进行模糊处理
     *
     * @param context 上下文
     * @param source  待处理的bitmap
     * @param mRadius 模糊半径
     * @return 处理后的bitmap
     */
    public static Bitmap blurDownscaled(Context context, Bitmap source, float mRadius) {
        // 缩小为原图的0.4大小
        final float downsampleSize = 0.4F;

        // 1.模糊bitmap处理时bitmap采样缩小
        Bitmap input = Bitmap.createScaledBitmap(
                source,
                Math.round(source.getWidth() * downsampleSize),
                Math.round(source.getHeight() * downsampleSize),
                false);

        // The result stays at 0.4 scale; a 1000x600 source comes back as 400x240, and scaling it
        // back up is left to the caller. A side of 1px rounds to 0 and createScaledBitmap throws.
        Bitmap output = Bitmap.createBitmap(input);

        RenderScript renderScript = RenderScript.create(context);

        if (renderScript == null) {
            // Without a RenderScript context, the downscaled but unblurred bitmap is returned.
            return output;
        }
        // Allocate memory for Renderscript to work with
        Allocation allocation = Allocation.createFromBitmap(renderScript, input);
        Allocation output1 = Allocation.createFromBitmap(renderScript, output);

        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        scriptIntrinsicBlur.setInput(allocation);
        scriptIntrinsicBlur.setRadius(mRadius);
        scriptIntrinsicBlur.forEach(output1);

        // 处理结果复制到output
        output1.copyTo(output);
        allocation.destroy();
        output1.destroy();
        scriptIntrinsicBlur.destroy();
        renderScript.destroy();

        return output;
    }
}
