/*
 * A two-method listener for init outcomes, where failure gets a code and message and success gets
 * only a code.
 */
package garsatia.app;

public interface OnEngineCallback {
    void onInitFailed(int code, String message);

    void onInitSuccess(int code);
}
