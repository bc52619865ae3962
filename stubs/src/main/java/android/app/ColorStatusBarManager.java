// Stand-in for the vendor OS's ColorStatusBarManager, which only the vendor's devices have: it keeps the full-screen flag that it was told.
package android.app;

public class ColorStatusBarManager {
    private boolean mTopIsFullscreen;

    public boolean getTopIsFullscreen() {
        return mTopIsFullscreen;
    }

    public void topIsFullscreen(boolean fullscreen) {
        mTopIsFullscreen = fullscreen;
    }
}
