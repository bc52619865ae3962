package app.display;

/** Told when an image could not be loaded, so the caller can fall back. */
public interface FailCallback {
    void onFail();
}
