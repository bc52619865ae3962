/*
 * Abstract holder of a static instance; its getManager returns the shared IRecognizedManager,
 * creating the builder and parsing a manager only when RecognizedBuilder has none cached.
 */
package com.oplus.omes.pcc.ssdk.core;

import android.content.Context;

/**
 * IRecognizedManager全局实例的提供者
 */
public abstract class RecognizedManagerProvider {

    public static RecognizedManagerProvider instance;

    /**
     * 检查记录
     *
     * @param entity 待检查的记录
     * @return 检查结果
     */
    public abstract boolean onRecordCheck(com.oplus.nearx.track.internal.db.CrashEntity entity);

    /**
     * 获取默认全局实例
     *
     * @param context 当前上下文
     */
    public static synchronized IRecognizedManager getManager(Context context) {
        // The builder keeps the first context passed here, and later contexts do not replace it.
        if (RecognizedBuilder.builderInstance == null) {
            RecognizedBuilder.builderInstance = new RecognizedBuilder(context, null);
        }
        if (RecognizedBuilder.recognizedManager != null) {
            return RecognizedBuilder.recognizedManager;
        }
        synchronized (IRecognizedManager.class) {
            RecognizedBuilder.recognizedManager = RecognizedBuilder.builderInstance.parseRecognizer();
        }
        return RecognizedBuilder.recognizedManager;
    }
}
