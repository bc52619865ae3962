/*
 * Builds a panel view tree, or wraps an existing one, and exposes eight descendants as typed
 * fields: three LevelDViews, a nested ConstraintLayout, a LinearLayout and three
 * CrossFadeViewSwitchers. Inflating always goes through bind. bind looks the children up in a
 * fixed order and throws on the first one that is absent, so lookups after that ID are never made.
 * A returned binding therefore has every field non-null.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.LayoutRes;

import com.oplus.ule.lite.customview.modularview.widget.LevelDView;
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher;

import app.view.ViewFinder;

/** DESC: LevelDView 面板视图绑定类。 */
public final class LevelPanelBinding {

	/**
	 * This is the object passed to bind, cast to ConstraintLayout. It is distinct from container,
	 * which is a child found by its own ID.
	 */
	@NonNull private final ConstraintLayout rootView;
	@NonNull public final LevelDView levelDView1;
	@NonNull public final LevelDView levelDView2;
	@NonNull public final LevelDView levelDView3;
	@NonNull public final ConstraintLayout container;
	@NonNull public final LinearLayout linearLayout;
	@NonNull public final CrossFadeViewSwitcher crossFadeSwitcher1;
	@NonNull public final CrossFadeViewSwitcher crossFadeSwitcher2;
	@NonNull public final CrossFadeViewSwitcher crossFadeSwitcher3;

	private LevelPanelBinding(@NonNull ConstraintLayout rootView, 
			@NonNull LevelDView levelDView1,
			@NonNull LevelDView levelDView2,
			@NonNull LevelDView levelDView3,
			@NonNull ConstraintLayout container,
			@NonNull LinearLayout linearLayout,
			@NonNull CrossFadeViewSwitcher crossFadeSwitcher1,
			@NonNull CrossFadeViewSwitcher crossFadeSwitcher2,
			@NonNull CrossFadeViewSwitcher crossFadeSwitcher3) {
		this.rootView = rootView;
		this.levelDView1 = levelDView1;
		this.levelDView2 = levelDView2;
		this.levelDView3 = levelDView3;
		this.container = container;
		this.linearLayout = linearLayout;
		this.crossFadeSwitcher1 = crossFadeSwitcher1;
		this.crossFadeSwitcher2 = crossFadeSwitcher2;
		this.crossFadeSwitcher3 = crossFadeSwitcher3;
	}

	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static LevelPanelBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static LevelPanelBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// The parent is used only for layout parameters during inflation. It is attached below
		// when attachToParent is true, and that path needs a non-null parent.
		View root = inflater.inflate(LayoutRes.p, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static LevelPanelBinding bind(@NonNull View rootView) {
		
		int id;
// id is declared before the labelled block so that it survives a break and still names the lookup
// that failed. The label and the local String share the name missingId without clashing, because
// Java keeps labels and variables apart.
missingId: {
			id = IdRes.w3;
			LevelDView levelDView1 = ViewFinder.findChildViewById(rootView, id);
			if (levelDView1 == null) {
				break missingId;
			}

			id = IdRes.x3;
			LevelDView levelDView2 = ViewFinder.findChildViewById(rootView, id);
			if (levelDView2 == null) {
				break missingId;
			}

			id = IdRes.z3;
			LevelDView levelDView3 = ViewFinder.findChildViewById(rootView, id);
			if (levelDView3 == null) {
				break missingId;
			}

			// container is a real descendant lookup here, unlike a root alias. A layout without
			// IdRes.c4 fails at this step even though the root is itself a ConstraintLayout.
			id = IdRes.c4;
			ConstraintLayout container = ViewFinder.findChildViewById(rootView, id);
			if (container == null) {
				break missingId;
			}

			id = IdRes.q4;
			LinearLayout linearLayout = ViewFinder.findChildViewById(rootView, id);
			if (linearLayout == null) {
				break missingId;
			}

			id = IdRes.a7;
			CrossFadeViewSwitcher crossFadeSwitcher1 = ViewFinder.findChildViewById(rootView, id);
			if (crossFadeSwitcher1 == null) {
				break missingId;
			}

			id = IdRes.q7;
			CrossFadeViewSwitcher crossFadeSwitcher2 = ViewFinder.findChildViewById(rootView, id);
			if (crossFadeSwitcher2 == null) {
				break missingId;
			}

			id = IdRes.u7;
			CrossFadeViewSwitcher crossFadeSwitcher3 = ViewFinder.findChildViewById(rootView, id);
			if (crossFadeSwitcher3 == null) {
				break missingId;
			}

			// The root must be a ConstraintLayout, or this cast throws ClassCastException after
			// all eight lookups have already succeeded.
			return new LevelPanelBinding((ConstraintLayout) rootView, levelDView1, levelDView2, levelDView3, container, linearLayout, crossFadeSwitcher1, crossFadeSwitcher2, crossFadeSwitcher3);
		}
		// The numeric ID is turned into its resource name for the message. For example, a missing
		// IdRes.q7 after w3 through a7 resolve reports q7's name, and u7 is never checked.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
