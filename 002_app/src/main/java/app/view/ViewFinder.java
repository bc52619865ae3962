package app.view;

import android.view.View;
import android.view.ViewGroup;

/** Looks up the views of an inflated layout for its binding class. */
public final class ViewFinder {
    private ViewFinder() {
    }

    /**
     * The view with the id among the descendants of the root's children, or null; the root itself
     * is not a candidate.
     */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            T view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
