/*
 * Adapts the loader's fragment-producing function to the fragment provider interface, invoking the
 * function on every request instead of caching a fragment.
 */
package com.garsatia.teltavel.main.data.loader;

import androidx.fragment.app.Fragment;

import calendarapi.FragmentProvider;

public final class FragmentProviderAdapter implements FragmentProvider {
    public final CardViewLoaderV2 loader;

    public FragmentProviderAdapter(CardViewLoaderV2 cardViewLoaderV2) {
        this.loader = cardViewLoaderV2;
    }

    @Override
    public final Fragment getFragment() {
        return this.loader.fragmentProvider.invoke();
    }
}
