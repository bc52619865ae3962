/*
 * Wraps a platform direct-find result, the oplus class on R and later or the color class below R,
 * and exposes its Bundle and string form. Instances are created empty or from a Parcel for the
 * running version, or filled by OplusDirectFindCallback through the setters. Reads choose the
 * field by version, so a setter only has an effect when it matches the running version.
 */
package com.heytap.addon.direct;

import android.os.Bundle;
import android.os.Parcel;

import com.color.direct.ColorDirectFindResult;
import com.heytap.addon.utils.VersionUtils;

/**
 * Result object for find direct info returned by {@link OplusDirectFindCallback#onDirectInfoFound}
 *
 */
public class OplusDirectFindResult {

    private com.oplus.direct.OplusDirectFindResult mOplusDirectFindResult;

    private com.color.direct.ColorDirectFindResult mColorDirectFindResult;

    /**
     * Both branches assign the same key, so the value does not depend on the OS version.
     */
    public static String EXTRA_ERROR;

    static {
        if (VersionUtils.greaterOrEqualsToR()) {
            EXTRA_ERROR = "direct_find_error";
        } else {
            EXTRA_ERROR = "direct_find_error";
        }
    }

    /**
     * Creates an empty result
     */
    public OplusDirectFindResult() {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusDirectFindResult = new com.oplus.direct.OplusDirectFindResult();
        } else {
            mColorDirectFindResult = new com.color.direct.ColorDirectFindResult();
        }
    }

    /**
     * Constructor for parcel
     * @param source the data to be unmarshalled into the bundle
     */
    public OplusDirectFindResult(Parcel source) {
        // The Parcel is handed unchanged to the platform class chosen by the running version.
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusDirectFindResult = new com.oplus.direct.OplusDirectFindResult(source);
        } else {
            mColorDirectFindResult = new com.color.direct.ColorDirectFindResult(source);
        }
    }

    /**
     * Return the bundle
     * @return the bundle
     */
    public Bundle getBundle() {
        // Returns the bundle of the platform result, so error details stored under EXTRA_ERROR
        // would appear here.
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusDirectFindResult.getBundle();
        } else {
            return mColorDirectFindResult.getBundle();
        }
    }

    /**
     * set ColorDirectFindResult
     * @param colorDirectFindResult colorDirectFindResult 
     */
    public void setColorDirectFindResult(
            ColorDirectFindResult colorDirectFindResult) {
        // The other field is left as it is; below R, this replaces the empty object the
        // constructor allocated.
        mColorDirectFindResult = colorDirectFindResult;
    }

    /**
     * set OplusDirectFindResult
     * @param oplusDirectFindResult  OplusDirectFindResult
     */
    public void setOplusDirectFindResult(
            com.oplus.direct.OplusDirectFindResult oplusDirectFindResult) {
        // On R and later, this replaces the empty object the no-argument constructor allocated.
        mOplusDirectFindResult = oplusDirectFindResult;
    }

    @Override
    public String toString() {
        // Uses the platform object's own string form, so the output format comes from the platform
        // class.
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusDirectFindResult.toString();
        } else {
            return mColorDirectFindResult.toString();
        }
    }
}
