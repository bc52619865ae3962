// Stand-in for the vendor's settings-tile library, which can't be had: a provider that answers the
// Settings app's calls for the switches that createSwitchControllers returns.
package com.oplus.settingstilelib.application;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class SwitchesProvider extends ContentProvider {
    public static final String METHOD_GET_SWITCH_DATA = "getSwitchData";
    public static final String METHOD_IS_CHECKED = "isChecked";
    public static final String METHOD_ON_CHECKED_CHANGED = "onCheckedChanged";
    public static final String EXTRA_SWITCH_DATA = "switch_data";
    public static final String EXTRA_SWITCH_KEY = "switch_key";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_CHECKED = "checked_state";
    public static final String EXTRA_SET_CHECKED_RESULT = "set_checked_result";

    private final Map<String, SwitchController> controllers = new LinkedHashMap<>();

    protected abstract List<SwitchController> createSwitchControllers();

    @Override
    public boolean onCreate() {
        for (SwitchController controller : createSwitchControllers()) {
            controllers.put(controller.getSwitchKey(), controller);
        }
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if (METHOD_GET_SWITCH_DATA.equals(method)) {
            ArrayList<Bundle> data = new ArrayList<>();
            for (SwitchController controller : controllers.values()) {
                Bundle item = new Bundle();
                item.putString(EXTRA_SWITCH_KEY, controller.getSwitchKey());
                item.putString(EXTRA_CATEGORY, controller.getMetaData().category);
                data.add(item);
            }
            result.putParcelableArrayList(EXTRA_SWITCH_DATA, data);
            return result;
        }
        SwitchController controller = controllers.get(arg);
        if (controller == null) {
            return result;
        }
        if (METHOD_IS_CHECKED.equals(method)) {
            result.putBoolean(EXTRA_CHECKED, controller.isChecked());
        } else if (METHOD_ON_CHECKED_CHANGED.equals(method)) {
            boolean checked = extras != null && extras.getBoolean(EXTRA_CHECKED);
            result.putBoolean(EXTRA_SET_CHECKED_RESULT, controller.onCheckedChanged(checked));
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
