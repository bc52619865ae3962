package androidx.window.embedding;

import cardhost.CardHost;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import tags.TagRegistry;
import utils.Metrics;

/**
 * Stateless adapter: a tag handler that does nothing and a corner-size operator that delegates to
 * MaskableFrameLayout.
 */
public final class t1_2 implements TagRegistry.Handler, ShapeAppearanceModel.CornerSizeUnaryOperator {
    /**
     * A null Long is appended as the text "null".
     */
    public static String b(String s, Long l) {
        return new StringBuilder(s).append(l).toString();
    }

    @Override
    public void handle(Object context, Metrics metrics) {
        // Cast throws ClassCastException if the context is not a CardHost.
        CardHost cardHost = (CardHost) context;
    }

    @Override
    public CornerSize apply(CornerSize object) {
        return MaskableFrameLayout.b(object);
    }
}
