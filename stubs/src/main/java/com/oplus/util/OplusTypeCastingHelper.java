// Stand-in for the vendor OS's OplusTypeCastingHelper, which only the vendor's devices have: an object of the type is cast; a stock
// object, which lacks the vendor part, is read as a fresh vendor part with its defaults.
package com.oplus.util;

public final class OplusTypeCastingHelper {
    private OplusTypeCastingHelper() {
    }

    public static <T> T typeCasting(Class<T> type, Object object) {
        if (type.isInstance(object)) {
            return type.cast(object);
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
