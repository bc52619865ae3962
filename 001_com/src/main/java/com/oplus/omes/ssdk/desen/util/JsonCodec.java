/*
 * Holds one shared Gson instance that maps Java field names to lowercase underscored JSON keys, so
 * userName becomes user_name.
 */
package com.oplus.omes.ssdk.desen.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class JsonCodec {

    public static final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

}
