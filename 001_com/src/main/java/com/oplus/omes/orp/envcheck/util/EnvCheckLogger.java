package com.oplus.omes.orp.envcheck.util;

import android.util.Log;

public final class EnvCheckLogger {
    public static void logError(String content) {
        StringBuilder append = new StringBuilder().append("EnvCheck_");
        // Index 3 skips the VM helper, getStackTrace and logError to reach the method that
        // called logError; this breaks if logError is called through a wrapper.
        StackTraceElement stackTrace = Thread.currentThread().getStackTrace()[3];
        // Tag example: a call from ShellUtils.readStream becomes
        // "EnvCheck_ShellUtils.readStream(Line:59)".
        String signature = stackTrace == null ? "EnvCheck" : String.format("%s.%s(Line:%d)", stackTrace.getClassName().substring(stackTrace.getClassName().lastIndexOf(".") + 1), stackTrace.getMethodName(), Integer.valueOf(stackTrace.getLineNumber()));
        Log.e(append.append(signature).toString(), content);
    }
}
