package app.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Tints an SVG that Glide loaded into an image view with one colour; the picture is drawn in
 * software so the view's colour filter reaches it.
 */
public class SvgColorFilter implements RequestListener<PictureDrawable> {
    private final int color;

    public SvgColorFilter(int color) {
        this.color = color;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<PictureDrawable> target,
            boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target,
            DataSource dataSource, boolean isFirstResource) {
        if (target instanceof ImageViewTarget) {
            ImageView view = ((ImageViewTarget<?>) target).getView();
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return false;
    }
}
