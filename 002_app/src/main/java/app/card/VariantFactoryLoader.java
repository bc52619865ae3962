package app.card;

import android.content.Context;
import android.view.View;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * The template factory of a product variant, loaded once through ServiceLoader: the template views
 * and colour domains the base library leaves to it. Without a variant the base loader builds no
 * view and knows no domain (Integer.MAX_VALUE).
 */
public class VariantFactoryLoader {
    private static volatile VariantFactoryLoader instance;

    public static VariantFactoryLoader getInstance() {
        if (instance == null) {
            synchronized (VariantFactoryLoader.class) {
                if (instance == null) {
                    Iterator<VariantFactoryLoader> variants =
                            ServiceLoader.load(VariantFactoryLoader.class).iterator();
                    instance = variants.hasNext() ? variants.next() : new VariantFactoryLoader();
                }
            }
        }
        return instance;
    }

    public View createView(Context context, GallaVel.CardInfo2 cardInfo, long sessionId, int rgb,
            CardEngine engine) {
        return null;
    }

    public int getDomainCode(String domain) {
        return Integer.MAX_VALUE;
    }
}
