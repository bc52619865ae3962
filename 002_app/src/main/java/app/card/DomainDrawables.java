package app.card;


/**
 * The drawables of a card template's colour domain in the library's own resources: the domain's
 * background ("domain") and the overlay its model image is drawn on ("domain_model").
 * Integer.MAX_VALUE when the library has none for the domain.
 */
public final class DomainDrawables {
    private DomainDrawables() {
    }

    public static int background(String domain) {
        return drawable(domain);
    }

    public static int modelOverlay(String domain) {
        return drawable(domain + "_model");
    }

    private static int drawable(String name) {
        try {
            return R.drawable.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return Integer.MAX_VALUE;
        }
    }
}
