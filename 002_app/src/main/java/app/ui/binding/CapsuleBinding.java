/*
 * Inflates or binds the status-bar capsule layout and keeps typed references to its root and five
 * inner views. Both inflate overloads end in bind. bind looks up each view under the root by id,
 * throws a NullPointerException if any one is absent, and builds the binding only when all five
 * are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.card.LayoutRes;
import app.card.R;
import app.view.ViewFinder;

/** Typed view references of the status-bar capsule's layout: its container, effect, side contents and camera blank. */
public final class CapsuleBinding {
    /**
     * Private, so callers reach the root only through getRoot, typed as the layout's top
     * FrameLayout.
     */
    @NonNull private final FrameLayout rootView;
    @NonNull public final FrameLayout capsuleContainer;
    @NonNull public final ImageView bgEffectImage;
    @NonNull public final LinearLayout leftContentWrapper;
    @NonNull public final View cameraView;
    @NonNull public final LinearLayout rightContentWrapper;

    /**
     * Private: instances come only from bind, which has already checked that every argument is
     * non-null.
     */
    private CapsuleBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout capsuleContainer,
            @NonNull ImageView bgEffectImage, @NonNull LinearLayout leftContentWrapper,
            @NonNull View cameraView, @NonNull LinearLayout rightContentWrapper) {
        this.rootView = rootView;
        this.capsuleContainer = capsuleContainer;
        this.bgEffectImage = bgEffectImage;
        this.leftContentWrapper = leftContentWrapper;
        this.cameraView = cameraView;
        this.rightContentWrapper = rightContentWrapper;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CapsuleBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent to take layout parameters from, so the caller must add
        // the root to a view tree itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CapsuleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for its layout parameters and attaching is done by hand, so
        // the view returned is the layout's own root; parent must be non-null when attachToParent
        // is true, or addView throws.
        View root = inflater.inflate(LayoutRes.capsuleStatusBar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CapsuleBinding bind(@NonNull View rootView) {
        FrameLayout capsuleContainer = ViewFinder.findChildViewById(rootView, R.id.capsuleContainer);
        ImageView bgEffectImage = ViewFinder.findChildViewById(rootView, R.id.bgEffectImage);
        LinearLayout leftContentWrapper = ViewFinder.findChildViewById(rootView, R.id.leftContentWrapper);
        View cameraView = ViewFinder.findChildViewById(rootView, R.id.cameraView);
        LinearLayout rightContentWrapper = ViewFinder.findChildViewById(rootView, R.id.rightContentWrapper);
        // All five lookups run before this one check, so the message does not say which view was
        // absent.
        if (capsuleContainer == null || bgEffectImage == null || leftContentWrapper == null
                || cameraView == null || rightContentWrapper == null) {
            throw new NullPointerException("Missing required view in the status-bar capsule layout");
        }
        // The cast throws ClassCastException if the bound root is not a FrameLayout.
        return new CapsuleBinding((FrameLayout) rootView, capsuleContainer, bgEffectImage,
                leftContentWrapper, cameraView, rightContentWrapper);
    }
}
