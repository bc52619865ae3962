package app.card;

import android.content.Context;
import android.view.View;

import app.widget.card.TemplateProvider;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * The template factory of a product variant, loaded once through ServiceLoader: the template views
 * and colour domains the base library leaves to it. Without a variant the base loader builds its
 * views with the variant's TemplateProvider (the full variant's FullTemplateViewFactory, also found
 * through ServiceLoader), or none without one, and knows no domain (Integer.MAX_VALUE).
 */
public class VariantFactoryLoader {
    private static volatile VariantFactoryLoader instance;

    private final TemplateProvider templates = loadTemplates();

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
        return templates == null ? null : templates.createTemplate(context, cardInfo, sessionId, rgb, engine);
    }

    private static TemplateProvider loadTemplates() {
        Iterator<TemplateProvider> providers = ServiceLoader.load(TemplateProvider.class).iterator();
        return providers.hasNext() ? providers.next() : null;
    }

    public int getDomainCode(String domain) {
        return Integer.MAX_VALUE;
    }
}
