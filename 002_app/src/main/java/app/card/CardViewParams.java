/*
 * Holds everything one picture slot of a card needs in order to be filled: the three candidate
 * views and their container, the picture data, the owning engine, three flags and a size. Every
 * field is final and is set only by the one constructor, so an instance is passed as a single
 * argument and read through its getters.
 */
package app.card;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.oplus.ule.lite.components.PictureData;
import com.oplus.ule.lite.customview.LiteWidgetTemplateView;

/**
 * The views a card's picture slot can show (image, lottie, widget) with their container, the
 * picture's data and size in dp, and how it is set.
 */
public class CardViewParams {
    private final LottieAnimationView lottieView;
    private final ImageView imageView;
    private final LiteWidgetTemplateView widgetView;
    private final ViewGroup viewGroup;
    private final PictureData pictureData;
    private final CardEngine engine;
    /**
     * These three flags share a type and sit side by side; the constructor assigns them in the
     * order immediate, circle, primaryEntrance, which matches its parameter order.
     */
    private final boolean immediate;
    private final boolean circle;
    private final boolean primaryEntrance;
    /**
     * Width and height are stored as given; nothing here checks or converts them.
     */
    private final int width;
    private final int height;
    private final long widgetInfo;

    /**
     * Takes all twelve values by position. The views come first, then the three booleans, then
     * width before height. Swapping two arguments of the same type still compiles, so any change
     * to the call sites must keep this order.
     */
    public CardViewParams(LottieAnimationView lottieView, ImageView imageView,
            LiteWidgetTemplateView widgetView, ViewGroup viewGroup, PictureData pictureData,
            CardEngine engine, boolean immediate, boolean circle, boolean primaryEntrance,
            int width, int height, long widgetInfo) {
        this.lottieView = lottieView;
        this.imageView = imageView;
        this.widgetView = widgetView;
        this.viewGroup = viewGroup;
        this.pictureData = pictureData;
        this.engine = engine;
        this.immediate = immediate;
        this.circle = circle;
        this.primaryEntrance = primaryEntrance;
        this.width = width;
        this.height = height;
        this.widgetInfo = widgetInfo;
    }

    public LottieAnimationView getLottieView() {
        return lottieView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public LiteWidgetTemplateView getWidgetView() {
        return widgetView;
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public PictureData getPictureData() {
        return pictureData;
    }

    public CardEngine getEngine() {
        return engine;
    }

    public boolean isImmediate() {
        return immediate;
    }

    public boolean isCircle() {
        return circle;
    }

    public boolean isPrimaryEntrance() {
        return primaryEntrance;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The instance id the widget view logs under. */
    public long getWidgetInfo() {
        return widgetInfo;
    }
}
