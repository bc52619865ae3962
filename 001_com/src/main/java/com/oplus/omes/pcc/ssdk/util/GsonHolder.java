/*
 * Shared Gson instance that maps camelCase fields to lower_case_with_underscores keys, e.g. appId
 * becomes "app_id".
 */
package com.oplus.omes.pcc.ssdk.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class GsonHolder {
    public static final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
}
