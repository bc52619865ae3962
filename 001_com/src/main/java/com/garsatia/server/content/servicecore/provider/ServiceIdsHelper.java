/*
 * Reads the "serviceIds" entry from a Bundle as an ArrayList; a missing entry, or one of another
 * type, gives null.
 */
package com.garsatia.server.content.servicecore.provider;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

public final class ServiceIdsHelper {
    public static Serializable getServiceIds(Bundle bundle) {
        return bundle.getSerializable("serviceIds", ArrayList.class);
    }
}
