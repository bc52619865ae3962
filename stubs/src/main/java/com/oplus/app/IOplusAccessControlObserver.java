// Stand-in for the vendor access-control service's observer interface, which can't be had.
package com.oplus.app;

public interface IOplusAccessControlObserver {
    void onEncryptEnableChange(boolean enableEncrypt);

    void onEncryptStateChange(OplusAccessControlInfo info);

    void onHideEnableChange(boolean enable);

    void onHideStateChange(OplusAccessControlInfo info);

    abstract class Stub implements IOplusAccessControlObserver {
    }
}
