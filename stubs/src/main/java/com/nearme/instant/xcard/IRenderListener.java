// Stand-in for the quick-app card client's render listener (its SDK can't be had).
package com.nearme.instant.xcard;


public interface IRenderListener {
    boolean onRenderFailed(int code, String msg);
    void onRenderException(int code, String msg);
    boolean onRenderProgress();
    void onRenderSuccess();
    void onRouter(String uri);
}
