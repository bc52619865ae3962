/*
 * Unchecked recognition failure that may carry an ErrorCode. getErrorCodeValue returns that code's
 * number, or 0 when a message-only constructor was used and no code is set.
 */
package com.oplus.omes.pcc.ssdk.exception;

import com.oplus.ums.card.configuration.repository.local.impl.LogUtils2;

public class DataRecognizedException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  private ErrorCode errorCode;

  public final int getErrorCodeValue() {
    return this.errorCode != null ? this.errorCode.getCode() : 0;
  }

  public DataRecognizedException(ErrorCode code, String msg) {
    // code must not be null, because its number is read here to build the message before the field
    // is stored.
    super(LogUtils2.join(msg, " with error code: ").append(code.getCode()).toString());
    this.errorCode = code;
  }

  public DataRecognizedException(String msg) {
    super(msg);
  }

  public DataRecognizedException(String msg, Throwable throwable) {
    super(msg, throwable);
  }
}
