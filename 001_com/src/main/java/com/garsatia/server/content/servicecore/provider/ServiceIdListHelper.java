/*
 * Reads the "serviceIdList" entry from a Bundle as an ArrayList, yielding null when the entry is
 * absent or of another type.
 */
package com.garsatia.server.content.servicecore.provider;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

public final class ServiceIdListHelper {
    public static Serializable getServiceIdList(Bundle bundle) {
        return bundle.getSerializable("serviceIdList", ArrayList.class);
    }
}
