/*
 * Decides whether the combined version is active. Below OS version 15 the answer is false. From
 * version 15 on, two system packages must both declare the advice_combine meta-data flag.
 */
package com.oplus.ums.common.switches;

import com.oplus.ums.common.env.UmsEnv;
import com.oplus.ums.common.logger.LogUtils2;
import com.oplus.ums.common.utils.ApplicationUtil;
import com.oplus.ums.common.utils.CommonUtils2;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.Nullable;

public final class CombineVersionHelper {
    @Nullable
    public static Boolean cachedResult;

    @JvmStatic
    public static final boolean isCombineVersion() {
        boolean metaDataBoolean;
        // A non-null cachedResult skips the meta-data lookup and is returned as it is.
        if (cachedResult != null) {
            boolean result = cachedResult.booleanValue();
            LogUtils2.v("CombineVersionHelper", "isCombineVersion first init is " + cachedResult);
            return result;
        }
        if (ApplicationUtil.isAboveOsVersion15()) {
            // The && stops early, so sceneservice's meta-data is read only when assistantscreen's
            // flag is true.
            metaDataBoolean = CommonUtils2.getMetaDataBoolean(UmsEnv.getApplicationContext(), "com.coloros.assistantscreen", "advice_combine") && CommonUtils2.getMetaDataBoolean(UmsEnv.getApplicationContext(), "com.coloros.sceneservice", "advice_combine");
        } else {
            metaDataBoolean = false;
        }
        LogUtils2.d("CombineVersionHelper", "isCombineVersion " + metaDataBoolean);
        return metaDataBoolean;
    }
}
