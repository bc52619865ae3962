/*
 * Holds one shared Gson that writes characters such as < and > without HTML escaping.
 */
package com.oplus.omes.proguard;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * gson holder
 *
 */
public abstract class GsonHolder {

    public static final Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .create();

}
