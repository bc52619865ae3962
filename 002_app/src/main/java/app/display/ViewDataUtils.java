package app.display;

import app.card.IdRes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import app.animation.CardAnimHelper;
import app.asset.AssetFile;
import app.card.CardEngine;
import app.card.DimenRes;
import app.card.DrawableRes;
import app.card.ImageLoadCallback;
import app.card.ImageResult;
import app.card.JsCardParser;
import app.card.Logger2;
import app.card.GallaVel;
import app.widget.card.EffectListener;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.caverock.androidsvg.SVG;
import com.oplus.ule.lite.components.DivComponent;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.customview.Card3DImageView;
import com.oplus.wrapper.os.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static helpers with no fields of their own; the state they touch lives in the engine's page data
 * (cached bytes, bitmapCache, raw image map, pending images) and in view tags.
 */
public class ViewDataUtils {

    private static final String IMAGE_UTIL_TAG = "ImageUtils";
    /**
     * Target size in dp for svg bitmaps that renderSvgToCache puts in the page cache; dpToPx turns
     * it into pixels, e.g. 63 px at density 2.625.
     */
    private static final int SVG_WIDTH = 24;
    private static final int SVG_HEIGHT = 24;

    /**
     * Receives results from decodeImageData and loadImageData: onDrawableLoaded for webp and svg
     * values, onBitmapLoaded for every other suffix. Either one may receive null when decoding
     * produced nothing.
     */
    public interface DrawableCallback {
        /**
         * onDrawableLoaded
         * @param drawable drawable
         */
        void onDrawableLoaded(Drawable drawable);

        /**
         * onBitmapLoaded
         * @param bitmap bitmap
         */
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Suffix tests are case-sensitive and look at the whole string, so "a.SVG" or "a.svg?v=2"
     * match none of them and take the generic bitmap paths.
     */
    public static boolean isJson(String url) {
        return !TextUtils.isEmpty(url) && url.endsWith(".json");
    }

    public static boolean isSvg(String url) {
        return !TextUtils.isEmpty(url) && url.endsWith(".svg");
    }

    public static boolean isWebp(String url) {
        return !TextUtils.isEmpty(url) && url.endsWith(".webp");
    }

    /**
     * set image
     *
     * @param engineInstance engineInstance
     * @param data data
     * @return data
     */
    public static boolean setImage(CardEngine engineInstance, ImageViewData data) {
        // Same as setImageChecked with no load callback.
        return setImageChecked(engineInstance, data, null);
    }

    /**
     * set imageCallback
     *
     * @param engineInstance engineInstance
     * @param data data
     * @param imageCallback imageCallback
     * @return bool
     */
    public static boolean setImageChecked(
            final CardEngine engineInstance,
            final ImageViewData data,
            final ImageLoadCallback imageCallback) {
        // Returns false before any thread hop or lookup, and no callback is told.
        if (data == null || data.imageView == null || engineInstance == null) {
            Logger2.error(IMAGE_UTIL_TAG,
                    "setImage: engine, ImageViewData or imageView is null, return");
            return false;
        }
        // On the main looper the load is posted to the IO thread and false is returned at once,
        // whatever the later outcome. Callers that fall back on false, such as setImageByDataFull,
        // call this from inside a runOnIOThread task.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger2.info(IMAGE_UTIL_TAG, () -> describeMainThreadSet());
            ThreadUtils2.runOnIOThread(new Runnable() {
                @Override
                public void run() {
                    setImageFromWorker(engineInstance, data, imageCallback);
                }
            });
            return false;
        }
        return setImageInternal(engineInstance, data, imageCallback);
    }

    /**
     * Entry point for the posted task: goes straight to setImageInternal without repeating the
     * main-looper check.
     */
    static boolean setImageFromWorker(
            final CardEngine engineInstance,
            final ImageViewData data,
            final ImageLoadCallback imageCallback) {
        return setImageInternal(engineInstance, data, imageCallback);
    }

    private static boolean setImageInternal(
            final CardEngine engineInstance,
            final ImageViewData data,
            final ImageLoadCallback imageCallback) {
        try {
            // Resource URIs are never read from the asset source. Their bytes are looked up under
            // res plus the engine's cache key suffix, and on a miss the fetch is queued.
            if (isResourceUri(data.res)) {
                byte[] imgData = engineInstance.getCardFrontend().getPageData()
                        .getCachedImage(data.res + engineInstance.getCacheKeySuffix());
                if (imgData == null) {
                    Logger2.info(IMAGE_UTIL_TAG,
                            () -> describeUrlImageStart());
                    // The view's hashCode is used both as the pending-image key and as the last
                    // argument of the controller request.
                    engineInstance.getCardFrontend().getPageData()
                            .addPendingImage(data.imageView.hashCode(), data);
                    engineInstance.getController()
                            .addImageRequest(data.nodeId,
                                    data.res,
                                    imageCallback,
                                    null,
                                    data.imageView.hashCode());
                    // False here means pending, not failed; setImageAsyncWithFallback and
                    // setImageByDataFull check isResourceUri so they do not replace an image that
                    // is still being fetched.
                    return false;
                }
                Logger2.info(IMAGE_UTIL_TAG, () -> describeCachedImage());
                // Cached bytes that fail to decode show the night or day default drawable through
                // the fail callback.
                return setImageFromBytes(data,
                        imgData, new FailCallback() {
                            @Override
                            public void onFail() {
                                setPlaceholderImage(data, engineInstance);
                            }
                        }, true, imageCallback, null, engineInstance);
            } else if (!TextUtils.isEmpty(data.res)) {
                // Other non-empty sources load their bytes from the asset source with no fail
                // callback, so a bad image leaves the view as it was; a load that throws is caught
                // below and returns false.
                return setImageFromBytes(data,
                        engineInstance.getSource().load(data.res).getBytes(), null, true, imageCallback, null,
                        engineInstance);
            }
        } catch (Exception exception) {
            Logger2.error(IMAGE_UTIL_TAG, "setImage exception: " + exception);
            exception.printStackTrace();
            return false;
        }
        // Reached for an empty or null res, which is reported as false.
        return false;
    }

    private static void setPlaceholderImage(
            final ImageViewData data,
            final CardEngine engineInstance) {
        // Runs on the UI thread, because fail callbacks are posted there.
        data.imageView.setImageResource(engineInstance.isNightMode()
                ? DrawableRes.imageDefaultNight : DrawableRes.imageDefault);
    }

    /**
     * set image view by raw image bytes
     *
     * @param data data
     * @param imgData imgData
     * @param callback callback
     * @param isCircle isCircle
     * @param imageCallback imageCallback
     * @param cardCache cardCache
     * @param engineInstance engineInstance
     * @return bool
     */
    public static boolean setImageFromBytes(
            final ImageViewData data,
            final byte[] imgData,
            final FailCallback callback,
            final boolean isCircle,
            final ImageLoadCallback imageCallback,
            final Bitmap cardCache,
            final CardEngine engineInstance) {
        // This check comes before the trace section begins, so it needs no traceEnd; the fail
        // callback is still posted.
        if (imgData == null || data.imageView == null) {
            Logger2.error(IMAGE_UTIL_TAG, "setImageViewByData: img bytes or view is null");
            if (callback != null) {
                ThreadUtils2.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail();
                    }
                });
            }
            return false;
        }
        String traceTag = "setImageViewByData#" + data.res + "#" + data.nodeId + "#"
                + data.animationController + "#" + cardCache + "#" + data.imageView;
        // Every exit after this point must call Trace.traceEnd with the same tag (Trace.TRACE_TAG_VIEW). Both the
        // exception path and the normal return below do this.
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, traceTag);
        // The generic bitmap path and a failed svg decode set this to false. For webp the result
        // is reported through the callbacks instead.
        boolean isSuccess = true;
        try {
            Logger2.verbose(IMAGE_UTIL_TAG, () -> describeImageData(data), IMAGE_UTIL_TAG);
            // The format is chosen by the res suffix, not by the bytes, so webp bytes stored under
            // a .png name take the generic bitmap path.
            if (isSvg(data.res)) {
                Logger2.verbose(IMAGE_UTIL_TAG, () -> describeSvgLoad(), IMAGE_UTIL_TAG);
                isSuccess = loadSvgFromStream(new ByteArrayInputStream(imgData), data,
                        callback, imageCallback, engineInstance);
            } else if (isWebp(data.res)) {
                loadWebpFromBytes(data.imageView, imgData, callback,
                        imageCallback, engineInstance, data.playAnimation, data.res);
            } else {
                Logger2.verbose(IMAGE_UTIL_TAG,
                        () -> describeOtherLoad(imgData), IMAGE_UTIL_TAG);
                // A supplied bitmap skips decoding. setImageInternal passes null, so
                // decodeScaledBitmap runs with no fixed size (0 by 0).
                Bitmap bitmap = cardCache;
                if (cardCache == null) {
                    bitmap = ImageUtil.decodeScaledBitmap(imgData, 0, 0, data.res);
                }
                if (bitmap == null) {
                    Logger2.info(IMAGE_UTIL_TAG, () -> describeNullBitmapError());
                    isSuccess = false;
                } else {
                    // data.circle crops before any branch below, so 3D, effect and plain views all
                    // receive the circular bitmap.
                    if (data.circle) {
                        bitmap = BitmapUtils.toCircleBitmap(bitmap);
                    }
                    // isCircle is a caller flag (setImageInternal passes true) that, together with
                    // an animation controller on the data, hands the bitmap to that controller
                    // instead of to any branch below.
                    if (isCircle && data.animationController != null) {
                        Logger2.info(IMAGE_UTIL_TAG, () -> describeAnimationStart());
                        final Bitmap imageBitmap = bitmap;
                        ThreadUtils2.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                applyBitmapWithCallback(data, imageBitmap, imageCallback);
                            }
                        });
                    } else {
                        // The 3D and effect views are only fed when GallaVel.effectEnabled is set.
                        // Otherwise they fall through to the plain setImageBitmap branch.
                        if (data.imageView instanceof Card3DImageView &&
                                !((Card3DImageView) data.imageView).getUseSuperDraw() && GallaVel.effectEnabled) {
                            // The duplicate key is res, "_" and the MD5 hex of the bytes. A view
                            // already tagged with that key shows these exact bytes and is skipped.
                            // Neither this branch nor the effect branch calls imageCallback.
                            String tag = "";
                            String path = CompareHelper.getStringTag(data.imageView, IdRes.imageKeyTag);
                            if (path != null) {
                                tag = path;
                            }
                            String dateKey = data.res + "_" + Md5Utils.md5Hex(imgData);
                            String tagCheck = tag;
                            Logger2.verbose(IMAGE_UTIL_TAG, () -> describe3dUri(tagCheck, dateKey), IMAGE_UTIL_TAG);
                            if (TextUtils.equals(tag, dateKey)) {
                                Logger2.verbose(IMAGE_UTIL_TAG, () -> describeSameBitmap(dateKey), IMAGE_UTIL_TAG);
                            } else {
                                // The tag is written on the worker before the UI post runs, so an
                                // identical request arriving before the post completes is already
                                // treated as a duplicate.
                                CompareHelper.setStringTag(data.imageView, IdRes.imageKeyTag, dateKey);
                                // Card3DImageView takes the bitmap as its back bitmap
                                Logger2.info(IMAGE_UTIL_TAG, () -> describeCard3D());
                                Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                                        "setImageViewByData do Card3DImageView animation");
                                final Bitmap imageBitmap = bitmap;
                                ThreadUtils2.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        setCard3DBackBitmap(data, imageBitmap);
                                    }
                                });
                                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                            }
                        } else if (data.imageView instanceof EffectListener && GallaVel.effectEnabled) {
                                // EffectListener takes the bitmap as its effect bitmap
                                String tag = "";
                                // Same duplicate check as the 3D branch, using the same tag id,
                                // for views that implement EffectListener.
                                String path = CompareHelper.getStringTag(data.imageView, IdRes.imageKeyTag);
                                if (path != null) {
                                    tag = path;
                                }
                                String dateKey = data.res + "_" + Md5Utils.md5Hex(imgData);
                                String tagCheck = tag;
                                Logger2.verbose(IMAGE_UTIL_TAG, () -> describeEffectUri(tagCheck, dateKey),
                                        IMAGE_UTIL_TAG);
                                if (TextUtils.equals(tag, dateKey)) {
                                    Logger2.verbose(IMAGE_UTIL_TAG,
                                            () -> describeEffectSameBitmap(dateKey), IMAGE_UTIL_TAG);
                                } else {
                                    CompareHelper.setStringTag(data.imageView, IdRes.imageKeyTag, dateKey);
                                    Logger2.info(IMAGE_UTIL_TAG, () -> describeEffectAnimation());
                                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "ImageEffectController");
                                    final Bitmap imageBitmap = bitmap;
                                    ThreadUtils2.runOnUI(new Runnable() {
                                        @Override
                                        public void run() {
                                            applyEffectBitmap(data, imageBitmap);
                                        }
                                    });
                                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                                }
                            } else {
                                // plain image view: show the bitmap directly
                                final Bitmap imageBitmap = bitmap;
                                // Plain views get setImageBitmap and the load callback together in
                                // one UI post.
                                ThreadUtils2.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        showBitmap(data, imageBitmap, imageCallback);
                                    }
                                });
                            }
                    }
                }
            }
            // Runs after every branch that did not throw, including a null bitmap, so a GONE view
            // with makeVisible set becomes visible even when no image was set. The visibility is
            // read on the current thread.
            if (data.makeVisible && data.imageView.getVisibility() == View.GONE) {
                Logger2.info(IMAGE_UTIL_TAG, () -> describeSetVisible());
                ThreadUtils2.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        makeViewVisible(data);
                    }
                });
            }
        } catch (Exception error) {
            Logger2.error(IMAGE_UTIL_TAG,
                    "setImageViewByData exception: " + error);
            // An exception from any branch, including a decoder exception, posts the fail
            // callback; the trace section is closed before returning false.
            if (callback != null) {
                ThreadUtils2.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail();
                    }
                });
            }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            return false;
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        // False comes only from a failed svg decode or a null bitmap; a skipped duplicate and any
        // webp load report true.
        return isSuccess;
    }

    /**
     * loadSvgFromStream
     *
     * @param inputStream inputStream
     * @param data        data
     * @param callback    callback
     * @param imageCallback imageCallback
     * @param engineInstance engineInstance
     * @return false when the svg cannot be shown; a load deferred to layout counts as shown
     */
    public static boolean loadSvgFromStream(
            final InputStream inputStream,
            final ImageViewData data,
            final FailCallback callback,
            final ImageLoadCallback imageCallback,
            final CardEngine engineInstance) {
        Logger2.debug(IMAGE_UTIL_TAG,
                () -> describeSvgLoadSize(data));
        final ImageView imgView = data.imageView;
        if (imgView == null || inputStream == null) {
            Logger2.error(IMAGE_UTIL_TAG, "loadSvgByInputStream: imgView or inputStream is null, return");
            return false;
        }
        Drawable drawable = null;
        boolean deferred = false;
        // -2 and -1 (the values Android uses for WRAP_CONTENT and MATCH_PARENT) mean no fixed size
        // on that axis. With neither present, a positive pair decodes now and any other pair, such
        // as 0 by 0 before measure, waits for layout.
        if (data.width != -2 && data.height != -2) {
            if (data.width != -1 && data.height != -1) {
                if (data.width > 0 && data.height > 0) {
                    drawable = decodeSvgDrawable(inputStream,
                            data.width, data.height, data.res, engineInstance);
                } else {
                    // size not known yet: wait for layout, then render with the measured size
                    deferred = true;
                    // The listener keeps the stream and uses it once, on the first layout change
                    // after registration, with the view's measured size; it then removes itself so
                    // later layouts do not decode again.
                    imgView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(
                                View view,
                                int left,
                                int top,
                                int right,
                                int bottom,
                                int oldLeft,
                                int oldTop,
                                int oldRight,
                                int oldBottom) {
                            Logger2.debug(IMAGE_UTIL_TAG,
                                    () -> layoutSizeMessage(imgView));

                            renderSvgAsync(inputStream, data,
                                    imgView.getMeasuredWidth(),
                                    imgView.getMeasuredHeight(), callback, imageCallback);
                            imgView.removeOnLayoutChangeListener(this);
                        }
                    });
                }
            } else {
                // A -1 on one axis becomes 0 so decodeSvgDrawable keeps the aspect ratio from the
                // other axis, e.g. width -1 and height 48 decode at (0, 48). Both -1 become (0, 0)
                // and ImageUtil scales the document.
                drawable = decodeSvgDrawable(inputStream,
                        data.width == -1 ? 0 : data.width,
                        data.height == -1 ? 0 : data.height, data.res, engineInstance);
            }
        } else {
            // Reached when either axis is -2. That axis becomes 0 and the other is kept as given,
            // so width -2 with height -1 becomes (0, -1), which matches no ratio branch and lets
            // ImageUtil scale the document.
            drawable = decodeSvgDrawable(inputStream,
                    data.width == -2 ? 0 : data.width,
                    data.height == -2 ? 0 : data.height, data.res, engineInstance);
        }
        // A null drawable means decoding failed or the load was deferred to layout. A failed
        // decode posts the fail callback; a deferred load posts nothing now.
        if (drawable != null) {
            Drawable finalDrawable = drawable;
            ThreadUtils2.runOnUI(new Runnable() {
                @Override
                public void run() {
                    applyDrawableWithTint(imgView, finalDrawable, imageCallback, data);
                }
            });
        } else if (!deferred) {
            if (callback != null) {
                ThreadUtils2.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail();
                    }
                });
            }
            return false;
        }
        // True covers both a drawable posted for display and a load deferred to layout; a failure
        // in the deferred render is reported later only through callback.
        return true;
    }

    /**
     * decodeSvgDrawable
     *
     * @param inputStream inputStream
     * @param imgViewWidth imgViewWidth
     * @param imgViewHeight imgViewHeight
     * @param res res
     * @param engineInstance engineInstance
     * @return drawable
     */
    public static Drawable decodeSvgDrawable(
            final InputStream inputStream, float imgViewWidth,
            float imgViewHeight, final String res, final CardEngine engineInstance) {
        // A null stream gives null without logging; callers treat null as a failed decode.
        if (inputStream == null) {
            return null;
        }
        try {
            // The SVG library parses the whole stream here; a parse error throws and ends in the
            // catch below with a null result.
            SVG svg = SVG.getFromInputStream(inputStream);
            Logger2.verbose(IMAGE_UTIL_TAG, () -> describeSvgSize(svg),
                    IMAGE_UTIL_TAG);
            // set correct view scale
            if (imgViewWidth > 0 && imgViewHeight > 0) {
                // both sizes known
                svg.setDocumentWidth(imgViewWidth);
                svg.setDocumentHeight(imgViewHeight);
            } else if (imgViewWidth == 0 && imgViewHeight > 0) {
                // only height known: keep the aspect ratio
                float realWidth = svg.getDocumentWidth()
                        * (imgViewHeight / svg.getDocumentHeight());

                // The width follows the height by the document ratio, e.g. a 100x50 document with
                // height 30 gets width 100 * (30 / 50) = 60.
                svg.setDocumentWidth(realWidth);
                svg.setDocumentHeight(imgViewHeight);
            } else if (imgViewWidth > 0 && imgViewHeight == 0) {
                // only width known: keep the aspect ratio
                float realHeight = svg.getDocumentHeight()
                        * (imgViewWidth / svg.getDocumentWidth());

                // The height follows the width by the document ratio, e.g. a 100x50 document with
                // width 40 gets height 50 * (40 / 100) = 20.
                svg.setDocumentWidth(imgViewWidth);
                svg.setDocumentHeight(realHeight);
            } else {
                // no usable size: let ImageUtil scale the document
                ImageUtil.scaleSvgDocument(engineInstance.getContext(), svg, res);
            }

            // The picture is recorded at the document size set above, and the PictureDrawable
            // takes the picture's size as its intrinsic size, which drawableToBitmap uses for
            // cache bitmaps.
            Picture picture = svg.renderToPicture();
            return new PictureDrawable(picture);
        } catch (Exception error) {
            Logger2.error(IMAGE_UTIL_TAG,
                    "getSvg error is " + error.getMessage());
        }
        return null;
    }

    public static void renderSvgAsync(
            final InputStream inputStream, final ImageViewData data, float width, float height,
            final FailCallback callback, final ImageLoadCallback imageCallback) {
        // Moves the deferred render to the IO thread; renderSvgOnIo only logs and calls
        // renderSvgToView, which posts the result back to the UI thread.
        ThreadUtils2.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                renderSvgOnIo(inputStream, data, width, height, callback, imageCallback);
            }
        });
    }

    private static void loadWebpFromBytes(final ImageView imageView,
                                           final byte[] imgData,
                                           final FailCallback callback,
                                           final ImageLoadCallback imageCallback,
                                           final CardEngine engineInstance,
                                           final Boolean isAnimation,
                                           final String res) {
        try {
            Logger2.debug(IMAGE_UTIL_TAG, () -> describeWebpLoad(imgData));
            // ImageDecoder returns an AnimatedImageDrawable for an animated webp and a
            // BitmapDrawable otherwise. The header listener passes the decoder and header info to
            // ImageUtil.setDecoderTargetSize with no fixed size (0, 0).
            Drawable drawable = ImageDecoder.decodeDrawable(
                    ImageDecoder.createSource(imgData),
                    (decoder, info, source) -> {
                            ImageUtil.setDecoderTargetSize(decoder, info, 0, 0, res);
                        });
            // Whether an animated drawable starts is decided on the UI thread in
            // applyAnimatedDrawable.
            ThreadUtils2.runOnUI(new Runnable() {
                @Override
                public void run() {
                    applyAnimatedDrawable(imageView, drawable, imageCallback, engineInstance, isAnimation);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn(IMAGE_UTIL_TAG, "loadWebpWithByte Exception e :" + e);
            // Nothing is returned to setImageFromBytes, so a decode failure is reported only
            // through this posted fail callback.
            if (callback != null) {
                ThreadUtils2.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail();
                    }
                });
            }
        }
    }

    /**
     * display text image
     *
     * @param context context
     * @param engineInstance engineInstance
     * @param imgView imgView
     * @param nodeId nodeId
     * @param imgUrl imgUrl
     */
    public static void setImageSimple(
            final Context context,
            final CardEngine engineInstance,
            final ImageView imgView,
            final int nodeId,
            final String imgUrl,
            final boolean isCircle,
            final int sortOrder) {
        // No fallback resource and isEnable false: a failed non-resource load ends with the
        // default drawable, and only if the view shows nothing.
        setImageNoFallback(context,
                engineInstance, imgView,
                nodeId, imgUrl, isCircle, sortOrder, false);
    }

    /**
     * display text image
     *
     * @param context context
     * @param engineInstance engineInstance
     * @param imgView imgView
     * @param nodeId nodeId
     * @param imgUrl imgUrl
     * @param imgResourceId imgResourceId
     */
    public static void setImageWithFallbackRes(
            final Context context,
            final CardEngine engineInstance,
            final ImageView imgView,
            final int nodeId,
            final String imgUrl,
            final boolean isCircle,
            final int sortOrder,
            final String imgResourceId) {
        // The fallback id is tried only when the first URL fails and is not a resource URI;
        // isEnable is false.
        setImageAsyncWithFallback(context,
                engineInstance, imgView,
                nodeId, imgUrl,
                isCircle, sortOrder,
                imgResourceId, false);
    }

    /**
     * display button image
     *
     * @param context context
     * @param engineInstance engineInstance
     * @param imgView imgView
     * @param nodeId nodeId
     * @param imgUrl imgUrl
     * @param imgResourceId imgResourceId
     */
    public static void setImageAsyncWithFallback(
            final Context context,
            final CardEngine engineInstance,
            final ImageView imgView,
            final int nodeId,
            final String imgUrl,
            final boolean isCircle,
            final int sortOrder,
            final String imgResourceId,
            final boolean isEnable) {
        Logger2.info(IMAGE_UTIL_TAG, () -> describeButtonImage(imgUrl));
        // All work runs in one IO task. The first attempt reads the view's layout params there,
        // and only a failed non-resource attempt falls back on the UI thread.
        ThreadUtils2.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                // The layout params' width and height are passed as the target size, so
                // getLayoutParams must be non-null when the task runs.
                if (!setImage(engineInstance,
                        new ImageViewData(nodeId, imgUrl, imgView, isEnable,
                        imgView.getLayoutParams().width,
                        imgView.getLayoutParams().height,
                        isCircle, false, sortOrder, null))
                        && !isResourceUri(imgUrl)) {
                    // A resource URI whose bytes are still being fetched is skipped, so the
                    // fallback does not replace the real image that arrives later.
                    ThreadUtils2.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            // retryWithFallback runs on the UI thread but only starts another IO
                            // task or sets the placeholder.
                            retryWithFallback(imgResourceId, imgView,
                                    engineInstance, context,
                                    nodeId, isCircle, sortOrder, isEnable);
                        }
                    });
                }
            }
        });
    }

    private static void retryWithFallback(
            final String imgResourceId,
            final ImageView imgView,
            final CardEngine engineInstance,
            final Context context,
            final int nodeId,
            final boolean isCircle,
            final int sortOrder,
            final boolean isEnable) {
        // With no fallback id the night or day default drawable is set, but only when the view
        // shows nothing, so a failed reload keeps an image already shown.
        if (TextUtils.isEmpty(imgResourceId)) {
            if (imgView.getDrawable() == null) {
                imgView.setImageResource(engineInstance.isNightMode()
                        ? DrawableRes.imageDefaultNight
                        : DrawableRes.imageDefault);
            }
        } else {
            // The fallback id is loaded with a null fallback, so the chain stops after one retry:
            // URL fails, fallback id fails, then the branch above sets the default drawable.
            setImageNoFallback(context,
                    engineInstance, imgView,
                    nodeId, imgResourceId, isCircle, sortOrder, isEnable);
        }
    }

    /**
     * display text image
     *
     * @param context context
     * @param engineInstance engineInstance
     * @param imgView imgView
     * @param nodeId nodeId
     * @param imgUrl imgUrl
     */
    public static void setImageNoFallback(
            final Context context,
            final CardEngine engineInstance,
            final ImageView imgView,
            final int nodeId,
            final String imgUrl,
            final boolean isCircle,
            final int sortOrder,
            final boolean isEnable) {
        // A null fallback id makes a failure end in retryWithFallback's default-drawable branch.
        setImageAsyncWithFallback(context,
                engineInstance,
                imgView, nodeId,
                imgUrl, isCircle,
                sortOrder, null, isEnable);
    }

    public static void setImageWithSize(final Context context,
                                           final CardEngine engineInstance,
                                           final ImageView imgView,
                                           final int nodeId,
                                           final String imgUrl,
                                           final float imgViewWidth,
                                           final float imgViewHeight) {
        // Each missing argument, or a negative nodeId, logs and returns without touching the view;
        // nodeId 0 is accepted.
        if (context == null) {
            Logger2.error(IMAGE_UTIL_TAG, "context is null");
            return;
        }
        if (engineInstance == null) {
            Logger2.error(IMAGE_UTIL_TAG, "engineInstance is null");
            return;
        }
        if (imgView == null) {
            Logger2.error(IMAGE_UTIL_TAG, "image is null");
            return;
        }
        if (nodeId < 0) {
            Logger2.error(IMAGE_UTIL_TAG, "nodeId is error");
            return;
        }
        Logger2.info(IMAGE_UTIL_TAG, () -> describeBgImage(imgUrl));
        // Calls setImage directly, so from the main looper the load moves to the IO thread and the
        // false it returns is ignored here; sortOrder -1 and no animation helper are passed.
        setImage(engineInstance, new ImageViewData(
                nodeId, imgUrl, imgView,
                false, imgViewWidth,
                imgViewHeight, false,
                false, -1, null));
    }

    /**
     * set component image data
     *
     * @param context context
     * @param engineInstance engineInstance
     * @param imageView imageView
     * @param imageData imageData
     * @param isCircle isCircle
     * @param imgViewWidth imgViewWidth
     * @param imgViewHeight imgViewHeight
     * @param aodData aodData
     * @param imageCallback imageCallback
     */
    public static void setImageByDataFull(
            final Context context,
            final CardEngine engineInstance,
            final ImageView imageView,
            final ImageComponent imageData,
            final boolean isCircle,
            final float imgViewWidth,
            final float imgViewHeight,
            final CardAnimHelper aodData,
            final ImageLoadCallback imageCallback) {
        if (context == null) {
            Logger2.error(IMAGE_UTIL_TAG, "context is null");
            return;
        }
        if (imageView == null) {
            Logger2.error(IMAGE_UTIL_TAG, "ImageView is null");
            return;
        }
        if (imageData == null) {
            Logger2.error(IMAGE_UTIL_TAG, "imageData is null");
            return;
        }
        // The view is tagged from the component before any load is attempted, including loads that
        // fail later.
        CompareHelper.applyComponentTags(imageView, imageData);

        Logger2.info(IMAGE_UTIL_TAG,
                () -> describeViewSetImage(imageData, engineInstance, imageView));
        // The static AOD image is used only when the value is webp, the host is always-on-display
        // and a static image is set; e.g. a .webp value with a static png set loads the png in
        // that state.
        final String imgViewData = imageData.getValue();
        // aod状态下查找静态图资源，否则默认取UI配置信息
        final String imgRes = isWebp(imgViewData) &&
                engineInstance.getHost().isAlwaysOnDisplay() &&
                !TextUtils.isEmpty(imageData.getAodStaticImage())
                ? imageData.getAodStaticImage() : imgViewData;
        final ImageViewData newImageData = new ImageViewData(
                imageData.nodeId, imgRes, imageView,
                isCircle, imgViewWidth,
                imgViewHeight, false,
                imageData.isOptionShow(), -1, aodData);
        newImageData.setSortOrder(imageData.getSortOrder());
        ThreadUtils2.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                // First attempt with the chosen source; success ends the task. The false also
                // covers a resource URI handed to the controller, which the next check keeps from
                // falling back.
                if (setImageChecked(engineInstance,
                        newImageData, imageCallback)) {
                    return;
                }
                // Checks the raw value, not imgRes, so when a webp value was swapped for its AOD
                // static image, this prefix check still looks at the original value.
                String rawUrl = imageData.getValue();
                if (!TextUtils.isEmpty(rawUrl)
                        && (rawUrl.startsWith("@")
                        || rawUrl.startsWith("content://"))) {
                    return;
                }
                // The second attempt uses the alt text as the source with no animation helper; an
                // empty alt text makes setImageInternal return false at once.
                final ImageViewData fallbackData = new ImageViewData(
                        imageData.nodeId, imageData.getAltText(),
                        imageView, isCircle,
                        imgViewWidth, imgViewHeight, false,
                        imageData.isOptionShow(), -1, null);
                fallbackData.setSortOrder(imageData.getSortOrder());
                if (setImageChecked(engineInstance,
                        fallbackData, imageCallback)) {
                    return;
                }
                // Both attempts failed: the night or day default is shown and the callback gets
                // onLoadFailed, both on the UI thread.
                ThreadUtils2.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                            if (engineInstance != null
                                    && engineInstance.isNightMode()) {
                                imageView.setImageResource(DrawableRes.imageDefaultNight);
                            } else {
                                imageView.setImageResource(DrawableRes.imageDefault);
                            }
                            if (imageCallback != null) {
                                imageCallback.onLoadFailed();
                            }
                        }
                    });
            }
        });
    }

    public static void setImageByDataOpt(final Context context,
            final CardEngine engineInstance,
            final ImageView imageView,
            final ImageComponent imageData,
            final boolean isCircle,
            final float imgViewWidth,
            final float imgViewHeight) {
        setImageByDataFull(context, engineInstance,
                imageView, imageData, isCircle,
                imgViewWidth, imgViewHeight, null, null);
    }

    public static void setImageByData(final Context context,
            final CardEngine engineInstance,
            final ImageView imageView,
            final ImageComponent imageData,
            final float imgViewWidth,
            final float imgViewHeight) {
        setImageByDataFull(context,
                engineInstance, imageView,
                imageData, false, imgViewWidth,
                imgViewHeight, null, null);
    }

    /**
     * display bg image
     *
     * @param context context
     * @param engineInstance engineInstance
     * @param viewBackgroundImage viewBackgroundImage
     * @param floatingView floatingView
     */
    public static void setBackgroundImage(
            final Context context,
            final CardEngine engineInstance,
            final ImageView viewBackgroundImage,
            final DivComponent floatingView) {
        if (viewBackgroundImage == null) {
            Logger2.error(IMAGE_UTIL_TAG, "viewBackgroundImage is  error");
            return;
        }
        // The view is made visible before the load starts, so it keeps showing its old content
        // until the new image arrives. -1, -1 are passed as the target size, and floatingView must
        // be non-null.
        viewBackgroundImage.setVisibility(View.VISIBLE);
        setImageWithSize(context, engineInstance, viewBackgroundImage,
                floatingView.nodeId, floatingView.getBgImage(), -1, -1);
    }

    /**
     * load raw image data of a resource
     *
     * @param engineInstance engineInstance
     * @param data data
     * @param nodeId nodeId
     * @param func func
     * @param tag tag
     * @param templateId templateId
     * @return ImageResult
     */
    public static ImageResult loadImageRawData(
            final CardEngine engineInstance,
            final String data,
            final int nodeId,
            final ImageLoadCallback func,
            final String tag,
            final String templateId) {
        // An empty URL or a null engine returns the fresh ImageResult unchanged, without a source.
        ImageResult imageResult = new ImageResult();
        if (TextUtils.isEmpty(data) || engineInstance == null) {
            return imageResult;
        }
        // bitmapCache uses the plain URL as its key, while getCachedImage below uses the URL plus
        // the engine's cache key suffix, so the two caches use different keys for one image.
        ConcurrentHashMap<String, Bitmap> cache = engineInstance.getCardFrontend().getPageData().bitmapCache;
        JsCardParser cardData = engineInstance.getCardFrontend().getPageData();
        byte[] imageRawData = engineInstance.getCardFrontend().getPageData()
                .getCachedImage(data + engineInstance.getCacheKeySuffix());
        // Only a resource URI with no cached bytes goes to the controller; its result has null
        // data and type "url", and the generic path below is skipped because the type is set. A
        // resource URI whose bytes are cached is handled by suffix like any other URL.
        if (imageRawData == null && isResourceUri(data)) {
            Logger2.info(IMAGE_UTIL_TAG,
                    () -> describeRawDataMiss(nodeId, data));
            engineInstance.getController().addImageRequest(
                    nodeId, data, func, tag, null);
            imageResult.setData(null);
            imageResult.setType("url");
        } else if (isSvg(data)) {
            // svg
            Bitmap svgBitmapData = cache.get(data);
            // The svg is rendered at 24 dp by renderSvgToCache, from the cached bytes when present
            // and otherwise from the asset source's stream, then read back from the cache.
            if (svgBitmapData == null) {
                if (renderSvgToCache(engineInstance, data, cache,
                        imageRawData != null
                                ? new ByteArrayInputStream(imageRawData)
                                : engineInstance.getSource().load(data).openStream())) {
                    svgBitmapData = cache.get(data);
                }
            }
            // If rendering failed the type stays empty and the generic bitmap path below runs.
            if (svgBitmapData != null) {
                byte[] svgPngData = bitmapToPngBytes(svgBitmapData);
                imageResult.setData(svgPngData);
                imageResult.setType("svg");
            }
        } else if (isWebp(data)) {
            // D19 template: return the raw webp bytes
            if (TextUtils.equals(templateId, "D19")) {
                // For template "D19" the raw webp bytes are returned without re-encoding, so an
                // animated webp keeps all its frames. They are looked up in the page's raw image
                // map, then in the cached bytes, then in the asset source, and stored back in the
                // map.
                byte[] webpData = cardData != null ? cardData.getRawImage(data) : null;
                if (webpData == null) {
                    byte[] assetData = null;
                    if (imageRawData != null) {
                        assetData = imageRawData;
                    } else {
                        try {
                            assetData = engineInstance.getSource().load(data).getBytes();
                        } catch (Exception exception) {
                            Logger2.error(IMAGE_UTIL_TAG,
                                    "getImageRawData getAsset data exception: " + exception);
                        }
                    }
                    if (assetData != null && cardData != null) {
                        cardData.putRawImage(data, assetData);
                    }
                    webpData = assetData;
                }
                if (webpData != null) {
                    imageResult.setData(webpData);
                    imageResult.setType("webp");
                }
            } else {
                // Other templates get a still image: the webp is decoded, drawn once into a
                // bitmap, cached under the URL and re-encoded as PNG, while the type still says
                // "webp".
                Bitmap webpBitmap = cache.get(data);
                if (webpBitmap == null) {
                    if (imageRawData != null) {
                        try {
                            Logger2.debug(IMAGE_UTIL_TAG, () -> describeWebpRawStart(imageRawData));
                            Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder
                                    .createSource(imageRawData));
                            webpBitmap = ViewDataUtils.drawableToBitmap(drawable);
                        } catch (Exception error) {
                            error.fillInStackTrace();
                            Logger2.error(IMAGE_UTIL_TAG,
                                    "getImageRawData ImageDecoder.decodeDrawable exception: " + error);
                        }
                    } else {
                        webpBitmap = engineInstance.getSource().load(data).getBitmap();
                    }
                    if (webpBitmap != null) {
                        cache.put(data, webpBitmap);
                    }
                }
                if (webpBitmap != null) {
                    byte[] webpPngData = bitmapToPngBytes(webpBitmap);
                    imageResult.setData(webpPngData);
                    imageResult.setType("webp");
                }
            }
        } else if (isJson(data)) {
            // lottie
            Bitmap lottieBitmapData = cache.get(data);
            // A Lottie json is parsed synchronously and its drawable drawn once into a bitmap at
            // its intrinsic size, which is then cached; the finally block closes the stream on
            // every path.
            if (lottieBitmapData == null) {
                InputStream stream = null;
                try {
                    stream = engineInstance.getSource().load(data).openStream();
                    if (stream != null) {
                        LottieComposition composition =
                                LottieCompositionFactory.fromJsonInputStreamSync(stream, null).getValue();
                        if (composition != null) {
                            // The LottieAnimationView is created only to turn the composition into
                            // a drawable; it needs the engine context and is not attached to any
                            // window here.
                            LottieAnimationView view = new LottieAnimationView(engineInstance.getContext());
                            view.setComposition(composition);
                            lottieBitmapData = ViewDataUtils.drawableToBitmap(view.getDrawable());
                            if (lottieBitmapData != null) {
                                cache.put(data, lottieBitmapData);
                            }
                        }
                    }
                } catch (Exception error) {
                    error.fillInStackTrace();
                    Logger2.error(IMAGE_UTIL_TAG,
                            "getImageRawData LottieFromJsonInputStreamSync exception: " + error);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException exception) {
                            exception.fillInStackTrace();
                        }
                    }
                }
            }
            if (lottieBitmapData != null) {
                byte[] lottiePngData = bitmapToPngBytes(lottieBitmapData);
                imageResult.setData(lottiePngData);
                imageResult.setType("lottie");
            }
        }

        // Reached for plain images and for any typed branch that produced nothing, such as a
        // failed svg or Lottie render; the result is always re-encoded as PNG.
        if (TextUtils.isEmpty(imageResult.getType())) {
            // normal picture
            Bitmap originBitmap = null;
            // Cached bytes come before the bitmap cache; bytes BitmapFactory cannot decode, such
            // as svg text, give null and move on to the asset source.
            if (imageRawData != null) {
                originBitmap = BitmapFactory.decodeByteArray(imageRawData, 0, imageRawData.length);
            } else {
                originBitmap = cache.get(data);
            }
            // A failed decode and a recycled cached bitmap both load the bitmap from the asset
            // source and cache it under the URL; a bitmap decoded from cached bytes is not cached.
            if (originBitmap == null || originBitmap.isRecycled()) {
                originBitmap = engineInstance.getSource()
                        .load(data).getBitmap();
                if (originBitmap != null) {
                    cache.put(data, originBitmap);
                }
            }
            final Bitmap loggedBitmap = originBitmap;
            Logger2.debug(IMAGE_UTIL_TAG,
                    () -> describeRawBitmap(loggedBitmap));
            // If every path failed, originBitmap is null and the data is an empty array, yet the
            // type is still "png".
            byte[] pngData = bitmapToPngBytes(originBitmap);
            imageResult.setData(pngData);
            imageResult.setType("png");
        }
        // The source is set on every path past the early return, including the pending "url"
        // result.
        imageResult.setSource(data);
        return imageResult;
    }

    /**
     * bitmapToPngBytes
     *
     * @param bitmap bitmap
     * @return byte[]
     */
    public static byte[] bitmapToPngBytes(final Bitmap bitmap) {
        // A null bitmap gives an empty array instead of null, so callers always receive an array.
        if (bitmap == null) {
            Logger2.debug(IMAGE_UTIL_TAG, () -> describeNullBitmap());
            return new byte[0];
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality value; the whole encoded image is held
        // in memory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    private static boolean renderSvgToCache(
            final CardEngine engineInstance,
            final String key,
            final ConcurrentHashMap<String, Bitmap> cache,
            final InputStream inputStream) {
        // Fixed 24x24 dp target, converted to pixels with the current display density.
        return renderSvgToCacheSized(key, cache, inputStream,
                dpToPx(SVG_WIDTH, engineInstance),
                dpToPx(SVG_HEIGHT, engineInstance), engineInstance);
    }

    private static boolean renderSvgToCacheSized(
            final String key,
            final ConcurrentHashMap<String, Bitmap> cache,
            final InputStream inputStream,
            float width, float height, final CardEngine engineInstance) {
        Drawable drawable = decodeSvgDrawable(inputStream, width, height, key, engineInstance);
        if (drawable != null) {
            Bitmap svgBitmap = drawableToBitmap(drawable);
            if (svgBitmap != null) {
                cache.put(key, svgBitmap);
            }
            // True means the svg decoded; drawableToBitmap never returns null for a non-null
            // drawable, so the cache entry is then present.
            return true;
        }
        return false;
    }

    private static boolean decodeImageData(final byte[] imageData,
                                           final ImageComponent component,
                                           final DrawableCallback func,
                                           final CardEngine engineInstance) {
        // Null bytes or a null component report failure without calling either callback.
        if (imageData == null || component == null) {
            Logger2.debug(IMAGE_UTIL_TAG,
                    () -> describeParseNull());
            return false;
        }
        String key = component.getValue();
        // The decoder is chosen by the component value's suffix even when the bytes came from
        // another source, such as the AOD static image loaded by loadImageData.
        if (isWebp(key)) {
            Drawable drawable;
            try {
                Logger2.debug(IMAGE_UTIL_TAG,
                        () -> describeAnimationFlag(engineInstance));
                Logger2.debug(IMAGE_UTIL_TAG,
                        () -> describeWebpStart(imageData));
                // decodeDrawable throws on unreadable data, which the catch turns into false with
                // no callback.
                drawable = ImageDecoder.decodeDrawable(
                        ImageDecoder.createSource(imageData),
                        (decoder, info, source) -> {
                            ImageUtil.setDecoderTargetSize(decoder, info, 0, 0, key);
                        });
                // The drawable is handed over before it is started below, and that start is
                // posted to the UI thread after it.
                if (func != null) {
                    final Drawable loadedDrawable = drawable;
                    ThreadUtils2.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            func.onDrawableLoaded(loadedDrawable);
                        }
                    });
                }
                // animation drawable need to start
                if (drawable instanceof AnimatedImageDrawable) {
                    Logger2.info(IMAGE_UTIL_TAG,
                            () -> describeAnimatedLoaded());
                    final AnimatedImageDrawable animatedDrawable = (AnimatedImageDrawable) drawable;
                    ThreadUtils2.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            // setRepeatCount(0) makes the animation play once. It starts only if
                            // the host allows animation when this post runs, after
                            // onDrawableLoaded has been posted.
                            animatedDrawable.setRepeatCount(0);
                            if (engineInstance.getHost().getCanStartAnimation()) {
                                animatedDrawable.start();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Logger2.warn(IMAGE_UTIL_TAG, "loadWebpWithByte Exception e :" + e.getMessage());
                return false;
            }
            return drawable != null;
        } else if (isSvg(key)) {
            // -1, -1 matches no sizing branch in decodeSvgDrawable, so ImageUtil scales the
            // document; onDrawableLoaded is posted even when decoding returned null.
            Drawable drawable = ViewDataUtils.decodeSvgDrawable(
                    new ByteArrayInputStream(imageData),
                    -1, -1, component.getValue(), engineInstance);
            if (func != null) {
                final Drawable loadedDrawable = drawable;
                ThreadUtils2.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        func.onDrawableLoaded(loadedDrawable);
                    }
                });
            }
            return drawable != null;
        }

        // Every other suffix decodes as a scaled bitmap, and onBitmapLoaded is posted with the
        // result, which may be null.
        Bitmap loadedBitmap = decodeBitmapBytes(imageData, key);
        if (func != null) {
            final Bitmap bitmap = loadedBitmap;
            ThreadUtils2.runOnUI(new Runnable() {
                @Override
                public void run() {
                    func.onBitmapLoaded(bitmap);
                }
            });
        }
        return loadedBitmap != null;
    }

    /**
     * Returns the decoded bitmap or null; null bytes and decoder exceptions both give null after
     * logging.
     */
    private static Bitmap decodeBitmapBytes(final byte[] imageData, final String key) {
        if (imageData == null) {
            Logger2.error(IMAGE_UTIL_TAG, "setImageViewByData: img bytes or view is null");
            return null;
        }
        Bitmap bitmap;
        try {
            Logger2.info(IMAGE_UTIL_TAG, () -> describeOtherImageLoad(imageData));
            bitmap = ImageUtil.decodeScaledBitmap(imageData, 0, 0, key);
        } catch (Exception e) {
            Logger2.error(IMAGE_UTIL_TAG, "setImageViewByData exception: " + e.getMessage());
            return null;
        }
        if (bitmap != null) {
            return bitmap;
        }
        return null;
    }

    /**
     * loadBitmap
     *
     * @param engineInstance engineInstance
     * @param nodeId nodeId
     * @param key key
     * @return bitmap
     */
    public static Bitmap getBitmap(final CardEngine engineInstance, final int nodeId, final String key) {
        // Convenience form with no callback and no func value, rendering svgs at 24 dp.
        return getBitmapWithCallback(engineInstance, nodeId, key, null, null);
    }

    /**
     * getBitmapWithCallback
     *
     * @param engineInstance engineInstance
     * @param nodeId nodeId
     * @param key key
     * @param imageCallback imageCallback
     * @param func func
     * @return bitmap
     */
    public static Bitmap getBitmapWithCallback(
            final CardEngine engineInstance, final int nodeId,
            final String key, final ImageLoadCallback imageCallback, final String func) {
        return loadBitmap(engineInstance, nodeId, key, imageCallback, func, true);
    }

    /**
     * loadBitmap
     *
     * @param engineInstance engineInstance
     * @param nodeId nodeId
     * @param key key
     * @param imageCallback imageCallback
     * @param func func
     * @param checkUrlCache render svg assets at 24dp when true, at their own size when false
     * @return bitmap
     */
    public static Bitmap loadBitmap(
            final CardEngine engineInstance,
            final int nodeId, final String key,
            final ImageLoadCallback imageCallback,
            final String func,
            final boolean checkUrlCache) {
        Bitmap bitmap = null;
        if (engineInstance == null) {
            return null;
        }
        ConcurrentHashMap<String, Bitmap> cache = engineInstance.getCardFrontend().getPageData().bitmapCache;
        try {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            // Lookup order: cached bytes under key plus suffix, then a controller request for
            // resource URIs, then the page bitmap cache, then the asset source.
            byte[] content = engineInstance
                    .getCardFrontend().getPageData().getCachedImage(key + engineInstance.getCacheKeySuffix());
            if (content != null) {
                boolean svgReady = false;
                // Cached svg bytes are rendered at 24 dp whatever checkUrlCache says, and stored
                // in the bitmap cache.
                if (key.endsWith(".svg")
                    && renderSvgToCache(engineInstance, key, cache, new ByteArrayInputStream(content))) {
                        svgReady = true;
                }
                if (svgReady) {
                    return cache.get(key);
                }
                // Non-svg cached bytes, or svg bytes that failed to render, are decoded full size
                // by BitmapFactory and not stored in the bitmap cache.
                bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
            } else if (isResourceUri(key)) {
                // A resource URI without cached bytes queues a fetch carrying imageCallback and
                // func, and this call returns null.
                Logger2.info(IMAGE_UTIL_TAG,
                        () -> describeUrlBitmapMiss());
                engineInstance.getController()
                        .addImageRequest(nodeId, key, imageCallback, func, null);
            } else {
                Bitmap cachedBitmap = cache.get(key);
                Logger2.debug(IMAGE_UTIL_TAG,
                        () -> describeBitmap(cachedBitmap));
                // A recycled cached bitmap counts as a miss and is replaced by a fresh load.
                if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                    boolean svgReady = false;
                    if (key.endsWith(".svg")) {
                        InputStream imageStream =
                                engineInstance.getSource().load(key).openStream();
                        if (checkUrlCache
                                ? renderSvgToCache(engineInstance, key, cache, imageStream)
                                : renderSvgToCacheSized(key, cache, imageStream, 0, 0, engineInstance)) {
                            svgReady = true;
                        }
                    }
                    if (svgReady) {
                        return cache.get(key);
                    }
                    // A failed svg render also reaches here, so its bytes go through
                    // decodeScaledBitmap; only a non-null result is cached.
                    byte[] imageData = engineInstance.getSource().load(key).getBytes();
                    bitmap = ImageUtil.decodeScaledBitmap(imageData, 0, 0, key);
                    if (bitmap != null) {
                        cache.put(key, bitmap);
                    }
                } else {
                    bitmap = cachedBitmap;
                }
            }
            return bitmap;
        } catch (Exception error) {
            Logger2.error(IMAGE_UTIL_TAG,
                    "getBitmap exception: " + error);
            // Any exception, including a failed asset load, gives null after logging.
            return null;
        }
    }

    /**
     * decodeBitmapFromBytes
     *
     * @param engineInstance engineInstance
     * @param content content
     * @param key key
     * @return bitmap
     */
    public static Bitmap decodeBitmapFromBytes(
            final CardEngine engineInstance, final byte[] content, final String key) {
        // Unlike loadBitmap this never reads the cache before decoding, and only an svg result is
        // stored, under key, at 24 dp. key must be non-null because endsWith is called on it.
        if (engineInstance == null || content == null) {
            Logger2.warn(IMAGE_UTIL_TAG, "getBitmap engine:"
                    + engineInstance + ", imgData is null:" + (content != null));
            return null;
        }
        ConcurrentHashMap<String, Bitmap> cache = engineInstance.getCardFrontend().getPageData().bitmapCache;
        try {
            boolean svgReady = false;
            if (key.endsWith(".svg")
                    && renderSvgToCache(engineInstance, key, cache, new ByteArrayInputStream(content))) {
                svgReady = true;
            }
            if (svgReady) {
                return cache.get(key);
            }
            Bitmap bitmap = ImageUtil.decodeScaledBitmap(content, 0, 0, key);
            if (bitmap == null) {
                Logger2.debug(IMAGE_UTIL_TAG, () -> describeEmptyResult());
            }
            return bitmap;
        } catch (Exception error) {
            Logger2.error(IMAGE_UTIL_TAG, "getBitmap exception: " + error);
            return null;
        }
    }

    /**
     * isResourceUri
     *
     * @param res res
     * @return bool
     */
    public static boolean isResourceUri(final String res) {
        return(!TextUtils.isEmpty(res) && (res.startsWith("@")
                || res.startsWith("content://")));
    }

    /**
     * loadBitmapForData
     *
     * @param engineInstance engineInstance
     * @param imageViewData imageViewData
     * @param imageCallback imageCallback
     * @param templateId templateId
     * @return bitmap
     */
    public static Bitmap loadBitmapForData(
            final CardEngine engineInstance,
            final ImageComponent imageViewData,
            final ImageLoadCallback imageCallback,
            final String templateId) {
        if (imageViewData == null || engineInstance == null) {
            return null;
        }
        // Tries the component value first, then its alt text; templateId goes in the func slot of
        // any request. A pending resource URI returns null, so the alt text is also tried in that
        // case.
        Bitmap bitmap = getBitmapWithCallback(engineInstance,
                imageViewData.nodeId, imageViewData.getValue(), imageCallback, templateId);
        if (bitmap != null) {
            return bitmap;
        }
        return getBitmapWithCallback(engineInstance, imageViewData.nodeId,
                imageViewData.getAltText(), imageCallback, templateId);
    }

    public static void loadImageData(
            final CardEngine engineInstance,
            final ImageComponent imgData,
            final DrawableCallback func) {
        // webp goes through ImageDecoder so animation can be kept; other types go through
        // loadBitmap with svgs at their own size. imgData must be non-null.
        if (isWebp(imgData.getValue())) {
            String rawImageViewData = imgData.getValue();
            // When the host cannot start animation and a static image is set, the static image's
            // bytes are loaded, while decodeImageData still picks the decoder from the original
            // value's suffix.
            final String imgViewData = !engineInstance.getHost().getCanStartAnimation()
                    && !TextUtils.isEmpty(imgData.getAodStaticImage()) ? imgData.getAodStaticImage()
                    : rawImageViewData;
            AssetFile data = engineInstance.getSource().load(imgViewData);
            if (data != null) {
                final byte[] viewData = data.getBytes();
                // Success returns; a null asset or a failed decode falls through to the listener
                // below.
                boolean isDecoded = decodeImageData(viewData, imgData, func, engineInstance);
                if (isDecoded) {
                    return;
                }
            }
        } else {
            // onBitmapLoaded runs directly on the caller's thread, even with null, before the
            // listener is registered, so the callback may see null first and a real image later.
            Bitmap loadedBitmap = loadBitmap(engineInstance,
                    imgData.nodeId, imgData.getValue(), null, null, false);
            if (func != null) {
                func.onBitmapLoaded(loadedBitmap);
            }
            if (loadedBitmap != null) {
                return;
            }
        }
        // The listener is keyed by the component value and decodes the bytes it receives with
        // decodeImageData, returning that method's result.
        engineInstance.getController().addUleListener(imgData.getValue(),
                imgDataArray -> decodeLoadedData(imgData, func, engineInstance, imgDataArray));
    }

    private static boolean decodeLoadedData(final ImageComponent imgData,
                                             final DrawableCallback func,
                                             final CardEngine engineInstance,
                                             final byte[] imgDataArray) {
                        return decodeImageData(imgDataArray,
                                imgData,
                                func,
                                engineInstance);
    }

    /**
     * the method is to create a Picture for svg
     *
     * @param inputStream is a input stream of a svg
     * @param data the image's data, with the ImageView for display and its tint
     * @param width target width, used only when both sizes are positive
     * @param height target height, used only when both sizes are positive
     * @param callback callback for failure
     * @param imageCallback told when the drawable is set
     */
    public static void renderSvgToView(
            final InputStream inputStream, final ImageViewData data,
            float width, float height, final FailCallback callback, final ImageLoadCallback imageCallback) {
        Logger2.debug(IMAGE_UTIL_TAG,
                () -> describeSvgSecondStage());
        if (inputStream == null) {
            return;
        }
        try {
            // Runs on the caller's thread, here the IO task from renderSvgAsync; only the drawable
            // update and the fail callback are posted to the UI thread.
            SVG svg = SVG.getFromInputStream(inputStream);
            // keep the svg's own size unless both sizes are known
            if (width > 0 && height > 0) {
                svg.setDocumentWidth(width);
                svg.setDocumentHeight(height);
            }
            Picture picture = svg.renderToPicture();
            PictureDrawable pictureDrawable = new PictureDrawable(picture);
            // Setting the drawable happens on the UI thread, where applySvgDrawable also catches a
            // failure and reports it through callback.
            ThreadUtils2.runOnUI(new Runnable() {
                @Override
                public void run() {
                    applySvgDrawable(data, pictureDrawable, callback, imageCallback);
                }
            });
        } catch (Exception e) {
            ThreadUtils2.runOnUI(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            });
            Logger2.error(IMAGE_UTIL_TAG,
                    "getSvg error is " + e.getMessage());
        }
    }

    /**
     * Only adds a stage log before renderSvgToView, so which thread it runs on is decided by
     * renderSvgAsync.
     */
    private static void renderSvgOnIo(
            final InputStream inputStream,
            final ImageViewData data,
            float width, float height, final FailCallback callback, final ImageLoadCallback imageCallback) {
        Logger2.debug(IMAGE_UTIL_TAG,
                () -> describeSvgFirstStage());
        renderSvgToView(inputStream, data, width, height, callback, imageCallback);
    }

    public static Bitmap drawableToBitmap(final Drawable drawable) {
        // A BitmapDrawable that holds a bitmap returns that same bitmap object, so a caller that
        // caches or recycles it also affects the drawable.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size, such as a ColorDrawable, get a 1x1 bitmap; otherwise
        // the bitmap matches the intrinsic size, e.g. a 48x48 PictureDrawable gives a 48x48
        // bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // The drawable only draws inside its bounds, so they are set to the whole canvas; the
        // drawable keeps these bounds afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private static int dpToPx(final float dpValue,
                             final CardEngine engineInstance) {
        // applyDimension multiplies by the display density, and adding 0.5 before the int cast
        // rounds to nearest, e.g. 24 dp at density 1.33 gives 31.92, then 32.42, then 32.
        final float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, engineInstance.getContext().getResources().getDisplayMetrics());
        return (int) (scale + 0.5f);
    }

    /**
     * getTypedDimen
     *
     * @param engineContext engineContext
     * @param template template
     * @return TypedDimen
     */
    public static int getTypedDimen(final Context engineContext, final String template) {
        // Only the exact template "ridehailing" selects the ride-hailing dimension; any other
        // value, including a different case, selects the default. template must be non-null.
        return template.equals("ridehailing") ? engineContext.getResources()
                .getDimensionPixelSize(DimenRes.rideHailingSize) :
                engineContext.getResources()
                        .getDimensionPixelSize(DimenRes.defaultSize);
    }

    /**
     * getAltTypedDimen
     *
     * @param engineContext engineContext
     * @param template template
     * @return AltTypedDimen
     */
    public static int getAltTypedDimen(final Context engineContext, final String template) {
        // Same template rule as getTypedDimen, selecting the alternate pair of dimensions.
        return template.equals("ridehailing") ? engineContext.getResources()
                .getDimensionPixelSize(DimenRes.rideHailingAltSize)
                : engineContext.getResources()
                .getDimensionPixelSize(DimenRes.defaultAltSize);
    }

    private static void applySvgDrawable(final ImageViewData data, final PictureDrawable pictureDrawable,
            final FailCallback callback, final ImageLoadCallback imageCallback) {
        Logger2.debug(IMAGE_UTIL_TAG,
                () -> describeSvgThirdStage());
        // This runs inside a UI post with no caller to return to, so an exception from setting the
        // drawable or tint is reported through callback.
        try {
            applyDrawableWithTint(data.imageView, pictureDrawable, imageCallback, data);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail();
            }
            Logger2.error(IMAGE_UTIL_TAG,
            "getDrawableForSvgAsyncWork setImageDrawable exception: " + e.getMessage());
        }
    }

    private static void applyDrawableWithTint(
            final ImageView imageView,
            final Drawable drawable,
            final ImageLoadCallback imageCallback,
            final ImageViewData data) {
        // The callback is told before any tint is applied.
        imageView.setImageDrawable(drawable);
        if (imageCallback != null) {
            imageCallback.onLoadFinish(imageView.getDrawable());
        }
        // A tint colour of 0, fully transparent, counts as no tint.
        if (data.tintEnabled && data.tintColor != 0) {
            // The view is drawn in a software layer whose paint uses SRC_IN, so every drawn pixel
            // takes the tint colour while keeping its alpha, e.g. a black icon with tintColor
            // white renders white.
            imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            Paint mSrcInPaint = new Paint();
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(data.tintColor, PorterDuff.Mode.SRC_IN);
            mSrcInPaint.setColorFilter(colorFilter);
            Logger2.info(IMAGE_UTIL_TAG, () -> describeSvgColor(imageView, data));
            imageView.setLayerPaint(mSrcInPaint);
        }
    }

    private static void applyAnimatedDrawable(
            final ImageView imageView, final Drawable drawable,
            final ImageLoadCallback imageCallback, final CardEngine engineInstance, final Boolean isAnimation) {
        imageView.setImageDrawable(drawable);
        if (imageCallback != null) {
            imageCallback.onLoadFinish(imageView.getDrawable());
        }
        // animation drawable need to start
        if (drawable instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) drawable).setRepeatCount(0);
            // A plain ImageView counts as super draw; a Card3DImageView counts only when
            // getUseSuperDraw is true, so a 3D view that draws itself never starts the animation
            // here.
            final boolean useSuperDraw = !(imageView instanceof Card3DImageView)
                    || (((Card3DImageView) imageView).getUseSuperDraw() == true);
            // only play webp animation when canStartAnimation() is true!!
            if (engineInstance.getHost().getCanStartAnimation() && useSuperDraw && isAnimation) {
                // Host permission, super draw and the caller's isAnimation flag must all hold;
                // otherwise the webp is shown but not started.
                Logger2.info(IMAGE_UTIL_TAG,
                        () -> describeAnimatedEnd());
                // start animation drawable
                ((AnimatedImageDrawable) imageView
                        .getDrawable()).start();
            }
        }
    }

    private static void showBitmap(ImageViewData data, Bitmap bitmap, ImageLoadCallback imageCallback) {
        Logger2.info(IMAGE_UTIL_TAG,
                () -> describeBitmapShow(data, bitmap));
        // Trace sections nest: onLoadFinish is traced inside the setImageBitmap section, and both
        // end before returning.
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "setImageBitmap");
        data.imageView.setImageBitmap(bitmap);
        if (imageCallback != null) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "onLoadFinish#" + imageCallback);
            imageCallback.onLoadFinish(data.imageView.getDrawable());
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Must run on the UI thread; setImageFromBytes posts it only for a Card3DImageView with
     * getUseSuperDraw false while GallaVel.effectEnabled is set.
     */
    private static void setCard3DBackBitmap(ImageViewData data, Bitmap bitmap) {
        ((Card3DImageView) data.imageView).setBackBitmap(bitmap);
    }

    /**
     * Sets the new bitmap first, then clears the view's current effect.
     */
    private static void applyEffectBitmap(ImageViewData data, Bitmap bitmap) {
        ((EffectListener) data.imageView).setEffectBitmap(bitmap);
        ((EffectListener) data.imageView).clearEffect();
    }

    /**
     * The animation controller takes over showing the bitmap and calling imageCallback; nothing
     * else is set on the view here.
     */
    private static void applyBitmapWithCallback(
            ImageViewData data, Bitmap bitmap, ImageLoadCallback imageCallback) {
        data.animationController.animateBitmap(data.imageView, bitmap, imageCallback);
    }

    /**
     * Posted from setImageFromBytes when makeVisible is set and the view was GONE at check time.
     */
    private static void makeViewVisible(ImageViewData data) {
        data.imageView.setVisibility(View.VISIBLE);
    }

    /**
     * The describe helpers below are passed to Logger2 as lambdas, so their strings are built
     * inside the logger call rather than at each call site.
     */
    private static String describeImageData(ImageViewData data) {
        return "setImageViewByData: " + data.res;
    }

    private static String describeSvgLoad() {
        return "setImageViewByData, start load svg image";
    }

    private static String describeOtherLoad(byte[] imgData) {
        return "setImageViewByData, start load other image, imgSize: " + imgData.length;
    }

    private static String describeNullBitmapError() {
        return "setImageViewByData error: bitmap is null.";
    }

    /**
     * Width and height are joined without a separator, e.g. width 48 and height 24 log as
     * "===>48height ===>24".
     */
    private static String describeSvgLoadSize(ImageViewData data) {
        return "loadSvgByInputStream width ===>" + data.width
                + "height ===>" + data.height + ", imgViData=" + data.res;
    }

    private static String describeOtherImageLoad(byte[] imgData) {
        return "setImageViewByData, start load other image, imgSize: " + imgData.length;
    }

    private static String describeAnimationStart() {
        return "setImageViewByData do animation.";
    }

    private static String describeCard3D() {
        return "Card3DImageView";
    }

    private static String describeEffectAnimation() {
        return "[ImageEffectController] setImageViewByData do ImageEffectController animation.";
    }

    private static String describeSetVisible() {
        return "setImageViewByData set view visible.";
    }

    private static String layoutSizeMessage(ImageView imgView) {
        return "imageView.getMeasuredWidth()" + imgView.getMeasuredWidth()
                + "imageView.getMeasuredHeight()" + imgView.getMeasuredHeight();
    }

    private static String describeSvgSize(SVG svg) {
        return "getSVGDrawableFromInputStream svg: Width="
                + svg.getDocumentWidth() + ",height" + svg.getDocumentHeight();
    }

    private static String describeSvgFirstStage() {
        return " getSvg in IO thread (first stage)";
    }

    private static String describeSvgSecondStage() {
        return " getSvg in IO thread (second stage)";
    }

    private static String describeSvgThirdStage() {
        return "getSvg in UI thread (third stage): setImageDrawable";
    }

    private static String describeWebpLoad(byte[] imgData) {
        return "start loadwebp with byte data:" + imgData.length;
    }

    private static String describeAnimatedEnd() {
        return "end load webp drawable is  AnimatedImageDrawable";
    }

    private static String describeNullBitmap() {
        return "bitmapToByteArray bitmap is null";
    }

    private static String describeParseNull() {
        return "parseImageData data or image is null";
    }

    private static String describeAnimationFlag(CardEngine engineInstance) {
        return "parseImageData getCanStartAnimation:"
                + engineInstance.getHost().getCanStartAnimation();
    }

    private static String describeWebpStart(byte[] imgData) {
        return "start loadwebp with byte data:" + imgData.length;
    }

    private static String describeAnimatedLoaded() {
        return "end load webp drawable is  AnimatedImageDrawable";
    }

    /**
     * isWhite compares tintColor with Color.WHITE (0xFFFFFFFF) and is used only in the log text.
     */
    private static String describeSvgColor(ImageView imgView, ImageViewData data) {
        return imgView.hashCode() + " setSvgColor setLayerPaint: imgViData.color="
                + data.tintColor + ", isWhite=" + (data.tintColor == Color.WHITE);
    }

    private static String describeBgImage(String imgUrl) {
        return "viewSetBgImage: " + imgUrl;
    }

    private static String describeUrlBitmapMiss() {
        return "[URL_IMG] getBitmap imgData == null isUrlImage(imgRes)";
    }

    private static String describeBitmap(Bitmap bitmap) {
        return "bitmap=" + bitmap;
    }

    private static String describeButtonImage(String imgUrl) {
        return "viewSetButtonViewImage: imageRes=" + imgUrl;
    }

    private static String describeRawBitmap(Bitmap bitmap) {
        return "getImageRawData bitmap=" + bitmap;
    }

    /**
     * Reads the host's animation state each time it runs, so engineInstance must be non-null
     * whenever this message is built.
     */
    private static String describeViewSetImage(ImageComponent imageData, CardEngine engineInstance, ImageView imgView) {
        return "viewSetImage: " + imageData.getValue()
                + ", imageData.aodStaticImage="
                + imageData.getAodStaticImage()
                + ", canStartAnimation="
                + engineInstance.getHost().getCanStartAnimation()
                + ", image.hashCode=" + imgView.hashCode()
                + ", image.level=" + imageData.getLevel();
    }

    private static String describeUrlImageStart() {
        return "[URL_IMG] setImage start onImageRequested";
    }

    private static String describeCachedImage() {
        return "[URL_IMG] setImage get cached image";
    }

    private static String describeRawDataMiss(int nodeId, String data) {
        return "[URL_IMG] getImageRawData imgData == null isUrlImage(imgRes) nodeId=" + nodeId + " imgRes=" + data;
    }

    private static String describeWebpRawStart(byte[] imgData) {
        return "getImageRawData start webp with byte data:" + imgData.length;
    }

    private static String describeEmptyResult() {
        return "result bitmap is null!";
    }

    private static String describe3dUri(String tag, String data) {
        return "tag3dUri: " + tag + " data.key=" + data;
    }

    private static String describeSameBitmap(String data) {
        return "the same bitmap: " + data;
    }

    private static String describeEffectUri(String tag, String data) {
        return "[ImageEffectController] tag3dUri: " + tag + " data.key=" + data;
    }

    private static String describeEffectSameBitmap(String data) {
        return "[ImageEffectController] the same bitmap: " + data;
    }

    private static String describeBitmapShow(ImageViewData data, Bitmap bitmap) {
        return "setImageViewByData show the bitmap: " + data.imageView + " : "
                + data.imageView.hashCode() + " : " + bitmap + ", res:" + data.res;
    }

    private static String describeMainThreadSet() {
        return "setImage is Main Thread";
    }

    /**
     * True when either source that setImageByDataFull and loadBitmapForData try, the value or the
     * alt text, is non-empty; imageData must be non-null.
     */
    public static boolean hasImageSource(ImageComponent imageData) {
        return !TextUtils.isEmpty(imageData.getValue())
                || !TextUtils.isEmpty(imageData.getAltText());
    }

    /**
     * Works for any URL the asset source can load; the svg suffix is not checked.
     */
    public static boolean svgExists(CardEngine engineInstance, String url) {
        try (InputStream stream = engineInstance.getSource().load(url).openStream()) {
            // True when the asset loader can open a stream for the URL. The stream is closed
            // again, and any exception counts as missing.
            return stream != null;
        } catch (Exception exception) {
            Logger2.error(IMAGE_UTIL_TAG, "isSvgExist Exception:" + exception);
        }
        return false;
    }
}
