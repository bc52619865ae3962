/*
 * Subclasses implement onDirectInfoFound. The constructor creates the platform callback for the
 * running version, which turns each platform result into an OplusDirectFindResult and passes it to
 * the subclass. Callers must register the platform object returned by the getter that matches the
 * version; the other getter returns null.
 */
package com.heytap.addon.direct;

import com.color.direct.ColorDirectFindCallback;
import com.color.direct.ColorDirectFindResult;
import com.heytap.addon.utils.VersionUtils;

/**
 * Wraps the platform direct find callback and forwards its results as {@link OplusDirectFindResult}
 */
public abstract class OplusDirectFindCallback {
    /**
     * Despite the s prefix, these are per-instance fields, and only one of them is set.
     */
    private ColorDirectFindCallback sColorDirectFindCallback;
    private com.oplus.direct.OplusDirectFindCallback sOplusDirectFindCallback;

    public OplusDirectFindCallback() {
        if (VersionUtils.greaterOrEqualsToR()) {
            sOplusDirectFindCallback =
                    // anonymous class
                    new com.oplus.direct.OplusDirectFindCallback() {
                        @Override
                        public void onDirectInfoFound(
                                com.oplus.direct.OplusDirectFindResult result) {
                            // The no-argument constructor first allocates an empty platform
                            // result, which the setter then replaces with the received one.
                            OplusDirectFindResult directFindResult = new OplusDirectFindResult();
                            directFindResult.setOplusDirectFindResult(result);
                            // Qualified with the outer class so the call reaches the subclass
                            // implementation rather than the anonymous class's own method.
                            OplusDirectFindCallback.this.onDirectInfoFound(
                                    directFindResult);
                        }
                    };
        } else {
            sColorDirectFindCallback =
                    // anonymous class
                    new ColorDirectFindCallback() {
                        @Override
                        public void onDirectInfoFound(ColorDirectFindResult result) {
                            OplusDirectFindResult directFindResult = new OplusDirectFindResult();
                            directFindResult.setColorDirectFindResult(result);
                            OplusDirectFindCallback.this.onDirectInfoFound(
                                    directFindResult);
                        }
                    };
        }
    }

    /**
     * Returns null on R and later.
     */
    public com.color.direct.ColorDirectFindCallback getColorDirectFindCallback() {
        return sColorDirectFindCallback;
    }

    /**
     * Returns null below R.
     */
    public com.oplus.direct.OplusDirectFindCallback getOplusDirectFindCallback() {
        return sOplusDirectFindCallback;
    }

    /**
     * Called with the wrapped result of a direct info lookup
     *
     * @param result data returned to the client
     */
    public abstract void onDirectInfoFound(OplusDirectFindResult result);
}
