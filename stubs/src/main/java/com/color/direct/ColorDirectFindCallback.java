// Stand-in for the vendor OS's direct-find callback, which only the vendor's devices have: the OS calls it with what it found on screen.
package com.color.direct;

public abstract class ColorDirectFindCallback {
    public abstract void onDirectInfoFound(ColorDirectFindResult result);
}
