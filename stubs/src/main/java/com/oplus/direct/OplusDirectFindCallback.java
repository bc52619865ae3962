// Stand-in for the vendor OS's direct-find callback, which only the vendor's devices have: the OS calls it with what it found on screen.
package com.oplus.direct;

public abstract class OplusDirectFindCallback {
    public abstract void onDirectInfoFound(OplusDirectFindResult result);
}
