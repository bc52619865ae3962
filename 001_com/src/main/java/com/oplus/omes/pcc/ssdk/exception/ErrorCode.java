/*
 * Fixed table of numeric error codes, each with a short text, grouped by range: 101000 to 101005
 * for system and loading failures, 102000 to 102007 for configuration, recognition, plugin,
 * encryption and size-limit failures, and 103000 to 103006 for model download, init, request,
 * response and parameter failures. Every number is distinct, and only the number is exposed,
 * through getCode, which DataRecognizedException reads both when building its message and in
 * getErrorCodeValue.
 */
package com.oplus.omes.pcc.ssdk.exception;

public enum ErrorCode {
   SYS_ERROR(101000, "system unknown error"),
   SYS_NOT_SUPPORT_ERROR(101001, "not support yet"),
   SYS_CONFIG_LOAD_ERROR(101002, "config-file load error"),
   SYS_RECOGNIZER_LOAD_ERROR(101003, "recognizer load error"),
   SYS_PRE_CHECKER_LOAD_ERROR(101004, "pre-checker load error"),
   SYS_POST_CHECKER_LOAD_ERROR(101005, "post-checker load error"),
   BIZ_INVALID_CONFIG_ERROR(102000, "invalid config-param error"),
   BIZ_RECOGNIZE_ERROR(102001, "recognize error"),
   BIZ_PLUGIN_EXECUTE_ERROR(102002, "recognize plugin execute error"),
   BIZ_PLUGIN_INTERRUPT_ERROR(102003, "recognize plugin interrupted error"),
   BIZ_ENCRYPT_ERROR(102004, "encrypt error"),
   BIZ_DECRYPT_ERROR(102005, "decrypt error"),
   BIZ_REQUEST_TOO_LARGE_ERROR(102006, "request size over limit"),
   BIZ_RESPONSE_TOO_LARGE_ERROR(102007, "response size over limit"),
   RELY_DOWNLOAD_ERROR(103000, "ai model package download error"),
   RELY_BEFORE_DOWNLOAD_CHECK_ERROR(103001, "ai model before download check error"),
   RELY_AFTER_DOWNLOAD_CHECK_ERROR(103002, "ai model after download check error"),
   RELY_INIT_ERROR(103003, "init error"),
   RELY_REQUEST_ERROR(103004, "request error"),
   RELY_RESPONSE_ERROR(103005, "response error"),
   RELY_INVALID_PARAM_ERROR(103006, "invalid param error");

   private final int code;
   private final String message;

   private ErrorCode(int code, String message) {
      this.code = code;
      this.message = message;
   }

   public final int getCode() {
      return this.code;
   }
}
