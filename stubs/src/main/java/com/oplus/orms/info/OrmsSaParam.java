// Stand-in for the vendor OS's resource-manager scene parameter, which only the vendor's devices have: a scene, an action and a timeout.
package com.oplus.orms.info;

public class OrmsSaParam {
    public String scene;
    public String action;
    public int timeout;

    public OrmsSaParam(String scene, String action, int timeout) {
        this.scene = scene;
        this.action = action;
        this.timeout = timeout;
    }
}
