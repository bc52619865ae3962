// Stand-in for the vendor UI library's preference fragment, which can't be had: AndroidX's preference
// fragment. Its list is recyclerView, made by createRecyclerView(inflater, container); its preferences
// are added in onCreatePreferences().
package com.garberex.appcompat.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class COUIPreferenceFragment extends PreferenceFragmentCompat {
    /** The fragment's list, once its view is made. */
    public RecyclerView recyclerView;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        onCreatePreferences();
    }

    public void onCreatePreferences() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = getListView();
        return view;
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return createRecyclerView(inflater, parent);
    }

    public RecyclerView createRecyclerView(LayoutInflater inflater, ViewGroup container) {
        return super.onCreateRecyclerView(inflater, container, null);
    }
}
