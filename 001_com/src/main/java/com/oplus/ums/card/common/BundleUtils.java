/*
 * Reads the serializable HashMap that a Bundle holds under the "extra_map" key.
 */
package com.oplus.ums.card.common;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

public final class BundleUtils {

    public static Serializable getSerializableMap(Bundle bundle) {
        return bundle.getSerializable("extra_map", HashMap.class);
    }
}
