/*
 * Builds a panel view tree rooted in a RelativeLayout, or wraps an existing one, and exposes eight
 * FadeViewSwitchers and two LinearLayouts as typed fields. The two inflate overloads differ only
 * in whether a parent is supplied and attached. Both hand the new root to bind. bind checks the
 * ten IDs in a fixed order and throws on the first one missing, so a returned binding never holds
 * a null field.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.card.LayoutRes;

import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher;

import app.view.ViewFinder;

/** DESC: 切换面板视图绑定类。 */
public final class SwitcherPanelBinding {

	/**
	 * The root is typed as RelativeLayout because bind casts the supplied view to that class.
	 */
	@NonNull private final RelativeLayout rootView;
	@NonNull public final FadeViewSwitcher fadeSwitcher1;
	@NonNull public final FadeViewSwitcher fadeSwitcher2;
	@NonNull public final FadeViewSwitcher fadeSwitcher3;
	/**
	 * The two LinearLayouts are looked up between the third and fourth FadeViewSwitcher. That
	 * position decides which ID is reported when more than one child is missing.
	 */
	@NonNull public final LinearLayout linearLayout1;
	@NonNull public final LinearLayout linearLayout2;
	/**
	 * Switchers 4 to 8 come from m6, p6, s6, z6 and G6 in that order. Their numbering follows the
	 * lookup sequence, not the first three IDs a4, f4 and h4.
	 */
	@NonNull public final FadeViewSwitcher fadeSwitcher4;
	@NonNull public final FadeViewSwitcher fadeSwitcher5;
	@NonNull public final FadeViewSwitcher fadeSwitcher6;
	@NonNull public final FadeViewSwitcher fadeSwitcher7;
	@NonNull public final FadeViewSwitcher fadeSwitcher8;

	/**
	 * The constructor stores eleven references in parameter order. Nine of them share
	 * FadeViewSwitcher or LinearLayout types, so arguments swapped in bind would still compile.
	 */
	private SwitcherPanelBinding(@NonNull RelativeLayout rootView, 
			@NonNull FadeViewSwitcher fadeSwitcher1,
			@NonNull FadeViewSwitcher fadeSwitcher2,
			@NonNull FadeViewSwitcher fadeSwitcher3,
			@NonNull LinearLayout linearLayout1,
			@NonNull LinearLayout linearLayout2,
			@NonNull FadeViewSwitcher fadeSwitcher4,
			@NonNull FadeViewSwitcher fadeSwitcher5,
			@NonNull FadeViewSwitcher fadeSwitcher6,
			@NonNull FadeViewSwitcher fadeSwitcher7,
			@NonNull FadeViewSwitcher fadeSwitcher8) {
		this.rootView = rootView;
		this.fadeSwitcher1 = fadeSwitcher1;
		this.fadeSwitcher2 = fadeSwitcher2;
		this.fadeSwitcher3 = fadeSwitcher3;
		this.linearLayout1 = linearLayout1;
		this.linearLayout2 = linearLayout2;
		this.fadeSwitcher4 = fadeSwitcher4;
		this.fadeSwitcher5 = fadeSwitcher5;
		this.fadeSwitcher6 = fadeSwitcher6;
		this.fadeSwitcher7 = fadeSwitcher7;
		this.fadeSwitcher8 = fadeSwitcher8;
	}

	@NonNull
	public RelativeLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static SwitcherPanelBinding inflate(@NonNull LayoutInflater inflater) {
		// A null parent means the root gets no parent layout parameters and is returned
		// unattached.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static SwitcherPanelBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// The parent supplies only layout parameters during inflation. attachToParent is honoured
		// by the addView call below, which needs a non-null parent when the flag is true.
		View root = inflater.inflate(LayoutRes.m, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static SwitcherPanelBinding bind(@NonNull View rootView) {
		
		int id;
// Each null lookup jumps past the constructor call with id still set to the failing ID. For
// example, if a4, f4 and h4 resolve but w4 is absent, id is IdRes.w4, and linearLayout2 and later
// switchers are never looked up.
missingId: {
			id = IdRes.a4;
			FadeViewSwitcher fadeSwitcher1 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher1 == null) {
				break missingId;
			}

			id = IdRes.f4;
			FadeViewSwitcher fadeSwitcher2 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher2 == null) {
				break missingId;
			}

			id = IdRes.h4;
			FadeViewSwitcher fadeSwitcher3 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher3 == null) {
				break missingId;
			}

			id = IdRes.w4;
			LinearLayout linearLayout1 = ViewFinder.findChildViewById(rootView, id);
			if (linearLayout1 == null) {
				break missingId;
			}

			id = IdRes.x4;
			LinearLayout linearLayout2 = ViewFinder.findChildViewById(rootView, id);
			if (linearLayout2 == null) {
				break missingId;
			}

			id = IdRes.m6;
			FadeViewSwitcher fadeSwitcher4 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher4 == null) {
				break missingId;
			}

			id = IdRes.p6;
			FadeViewSwitcher fadeSwitcher5 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher5 == null) {
				break missingId;
			}

			id = IdRes.s6;
			FadeViewSwitcher fadeSwitcher6 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher6 == null) {
				break missingId;
			}

			id = IdRes.z6;
			FadeViewSwitcher fadeSwitcher7 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher7 == null) {
				break missingId;
			}

			id = IdRes.G6;
			FadeViewSwitcher fadeSwitcher8 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher8 == null) {
				break missingId;
			}

			// The cast requires the supplied root to be a RelativeLayout. Any other root type
			// throws ClassCastException here, after all ten children were found.
			return new SwitcherPanelBinding((RelativeLayout) rootView, fadeSwitcher1, fadeSwitcher2, fadeSwitcher3, linearLayout1, linearLayout2, fadeSwitcher4, fadeSwitcher5, fadeSwitcher6, fadeSwitcher7, fadeSwitcher8);
		}
		// The failing integer ID is converted to its resource name so that the exception message
		// identifies which layout child is absent.
		String missingId = rootView.getResources().getResourceName(id);
		// A NullPointerException is raised instead of returning a partially filled binding, so
		// callers can rely on every field being set.
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
