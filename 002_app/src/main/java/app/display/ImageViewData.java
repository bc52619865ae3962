package app.display;

import android.widget.ImageView;

import app.animation.CardAnimHelper;

/**
 * One image load into a view: the source, the target view and its size (-1/-2: derived from the
 * aspect ratio, 0: wait for layout), and how the bitmap is shown.
 */
public class ImageViewData {
    public final int nodeId;
    public final String res;
    public final ImageView imageView;
    public final boolean circle;
    public final float width;
    public final float height;
    public final boolean playAnimation;
    public final boolean makeVisible;
    public final CardAnimHelper animationController;
    public boolean tintEnabled;
    public int tintColor;
    private int sortOrder;

    public ImageViewData(int nodeId, String res, ImageView imageView, boolean circle, float width,
            float height, boolean playAnimation, boolean makeVisible, int sortOrder,
            CardAnimHelper animationController) {
        this.nodeId = nodeId;
        this.res = res;
        this.imageView = imageView;
        this.circle = circle;
        this.width = width;
        this.height = height;
        this.playAnimation = playAnimation;
        this.makeVisible = makeVisible;
        this.sortOrder = sortOrder;
        this.animationController = animationController;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
