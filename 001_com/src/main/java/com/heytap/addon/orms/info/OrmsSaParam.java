/*
 * Holds a scene-action request for OplusResourceManager and builds the matching platform parameter
 * object at construction: the com.oplus class directly on R or later, or the older com.oppo class
 * by reflection below R.
 */
package com.heytap.addon.orms.info;

import android.util.Log;

import com.heytap.addon.utils.VersionUtils;

import java.lang.reflect.Constructor;

public class OrmsSaParam {
    private static final String TAG = "OrmsSaParam";

    private com.oplus.orms.info.OrmsSaParam mOrmsSaParam;
    private Object mOppoOrmsSaParam;

    public String scene;
    public String action;
    public int timeout;

    public OrmsSaParam(String scene, String action, int timeout) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOrmsSaParam = new com.oplus.orms.info.OrmsSaParam(scene, action, timeout);
        } else {
            // Any reflection failure (class or constructor absent, construction error) is logged
            // and leaves mOppoOrmsSaParam null instead of failing the constructor.
            try {
                Class<?> cls = Class.forName("com.oppo.orms.info.OrmsSaParam");
                Constructor c = cls.getConstructor(String.class, String.class, int.class);
                mOppoOrmsSaParam = c.newInstance(scene, action, timeout);
            } catch (Throwable e) {
                Log.d(TAG, "OrmsSaParam: " + e.toString());
            }
        }
        // The plain fields are set on every path, even when no platform object could be built.
        this.scene = scene;
        this.action = action;
        this.timeout = timeout;
    }

    public Object getOppoOrmsSaParam() {
        if (VersionUtils.greaterOrEqualsToR()) {
            // should not be call here
            return null;
        } else {
            return mOppoOrmsSaParam;
        }
    }

    public com.oplus.orms.info.OrmsSaParam getOrmsSaParam() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOrmsSaParam;
        } else {
            // should not be call here
            return null;
        }
    }
}
