/*
 * Builds the largest panel view tree, or wraps an existing one, and exposes about forty
 * descendants as typed fields: barriers, Lottie animations, mirror layouts, plain and cross-fade
 * and mirror-fade switchers, linear layouts, an image, spacers and a frame. Both inflate overloads
 * delegate to bind. bind walks the IDs in a fixed sequence and aborts at the first absent view
 * with a NullPointerException naming that resource. The container field is not looked up at all;
 * it is the root itself. Any binding that is returned holds non-null references for every field.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.LayoutRes;

import com.airbnb.lottie.LottieAnimationView;
import com.oplus.ule.lite.customview.modularview.widget.MultiMirrorCenterLayout;
import com.oplus.ule.lite.customview.modularview.widget.MultiMirrorCoreLayout;
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher;
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher;
import com.oplus.ule.lite.customview.switcher.MirrorFadeViewSwitcher;

import app.view.ViewFinder;

/** DESC: 主面板视图绑定类。 */
public final class MainPanelBinding {

	/**
	 * This is the root passed to bind. container refers to the same object.
	 */
	@NonNull
	private final ConstraintLayout rootView;
	/**
	 * The barriers are resolved like any other child. Their absence fails the bind just as a
	 * missing visible view would.
	 */
	@NonNull
	public final Barrier        barrierTop;
	@NonNull
	public final Barrier        barrierBottom;
	@NonNull
	public final ConstraintLayout contentLayout;
	/**
	 * Unlike the other fields, this comes from no ID lookup. bind sets it to the root cast to
	 * ConstraintLayout, so it is identical to getRoot().
	 */
	@NonNull
	public final ConstraintLayout container;
	@NonNull
	public final LottieAnimationView  lottieAnimation1;
	@NonNull
	public final LottieAnimationView  lottieAnimation2;
	@NonNull
	public final LottieAnimationView  lottieAnimation3;
	@NonNull
	public final LottieAnimationView  lottieAnimation4;
	@NonNull
	public final LottieAnimationView  lottieAnimation5;
	@NonNull
	public final MultiMirrorCenterLayout mirrorCenterLayout;
	@NonNull
	public final MultiMirrorCoreLayout   mirrorCoreLayout;
	/**
	 * The FadeViewSwitcher numbering follows lookup order, not grouping by ID. Switchers 1 to 3
	 * come from Z3, b4 and e4, while 4 to 9 are interleaved with the CrossFadeViewSwitcher lookups
	 * further down.
	 */
	@NonNull
	public final FadeViewSwitcher     fadeSwitcher1;
	@NonNull
	public final FadeViewSwitcher     fadeSwitcher2;
	@NonNull
	public final FadeViewSwitcher     fadeSwitcher3;
	@NonNull
	public final LinearLayout         linearLayout1;
	@NonNull
	public final LinearLayout         linearLayout2;
	@NonNull
	public final LinearLayout         linearLayout3;
	@NonNull
	public final LinearLayout         linearLayout4;
	@NonNull
	public final ImageView            imageView;
	/**
	 * The spacers are typed only as View, so any view carrying these IDs satisfies the lookup.
	 */
	@NonNull
	public final View                 spacerView1;
	@NonNull
	public final View                 spacerView2;
	@NonNull
	public final View                 spacerView3;
	@NonNull
	public final FrameLayout          frameLayout;
	@NonNull
	public final CrossFadeViewSwitcher crossFadeSwitcher1;
	@NonNull
	public final CrossFadeViewSwitcher crossFadeSwitcher2;
	@NonNull
	public final CrossFadeViewSwitcher crossFadeSwitcher3;
	@NonNull
	public final CrossFadeViewSwitcher crossFadeSwitcher4;
	@NonNull
	public final FadeViewSwitcher     fadeSwitcher4;
	@NonNull
	public final FadeViewSwitcher     fadeSwitcher5;
	@NonNull
	public final CrossFadeViewSwitcher crossFadeSwitcher5;
	@NonNull
	public final FadeViewSwitcher     fadeSwitcher6;
	@NonNull
	public final CrossFadeViewSwitcher crossFadeSwitcher6;
	@NonNull
	public final CrossFadeViewSwitcher crossFadeSwitcher7;
	@NonNull
	public final CrossFadeViewSwitcher crossFadeSwitcher8;
	@NonNull
	public final FadeViewSwitcher     fadeSwitcher7;
	@NonNull
	public final FadeViewSwitcher     fadeSwitcher8;
	@NonNull
	public final FadeViewSwitcher     fadeSwitcher9;
	@NonNull
	public final MirrorFadeViewSwitcher mirrorFadeSwitcher1;
	@NonNull
	public final MirrorFadeViewSwitcher mirrorFadeSwitcher2;

	/**
	 * The constructor takes exactly forty references and stores each unchanged. Many neighbouring
	 * parameters share a type: five Lottie views, several fade and cross-fade switchers, four
	 * LinearLayouts and three Views. A swapped pair in the call inside bind would therefore
	 * compile and silently wire the wrong views to fields.
	 */
	private MainPanelBinding(
			@NonNull
			ConstraintLayout rootView, @NonNull
	Barrier barrierTop, @NonNull
	Barrier barrierBottom, @NonNull
	ConstraintLayout contentLayout, @NonNull
	ConstraintLayout container, @NonNull
	LottieAnimationView lottieAnimation1, @NonNull
	LottieAnimationView lottieAnimation2, @NonNull
	LottieAnimationView lottieAnimation3, @NonNull
	LottieAnimationView lottieAnimation4, @NonNull
	LottieAnimationView lottieAnimation5, @NonNull
	MultiMirrorCenterLayout mirrorCenterLayout, @NonNull
	MultiMirrorCoreLayout mirrorCoreLayout, @NonNull
	FadeViewSwitcher fadeSwitcher1, @NonNull
	FadeViewSwitcher fadeSwitcher2, @NonNull
	FadeViewSwitcher fadeSwitcher3, @NonNull
	LinearLayout linearLayout1, @NonNull
	LinearLayout linearLayout2, @NonNull
	LinearLayout linearLayout3, @NonNull
	LinearLayout linearLayout4, @NonNull
	ImageView imageView, @NonNull
	View spacerView1, @NonNull
	View spacerView2, @NonNull
	View spacerView3, @NonNull
	FrameLayout frameLayout, @NonNull
	CrossFadeViewSwitcher crossFadeSwitcher1, @NonNull
	CrossFadeViewSwitcher crossFadeSwitcher2, @NonNull
	CrossFadeViewSwitcher crossFadeSwitcher3, @NonNull
	CrossFadeViewSwitcher crossFadeSwitcher4, @NonNull
	FadeViewSwitcher fadeSwitcher4, @NonNull
	FadeViewSwitcher fadeSwitcher5, @NonNull
	CrossFadeViewSwitcher crossFadeSwitcher5, @NonNull
	FadeViewSwitcher fadeSwitcher6, @NonNull
	CrossFadeViewSwitcher crossFadeSwitcher6, @NonNull
	CrossFadeViewSwitcher crossFadeSwitcher7, @NonNull
	CrossFadeViewSwitcher crossFadeSwitcher8, @NonNull
	FadeViewSwitcher fadeSwitcher7, @NonNull
	FadeViewSwitcher fadeSwitcher8, @NonNull
	FadeViewSwitcher fadeSwitcher9, @NonNull
	MirrorFadeViewSwitcher mirrorFadeSwitcher1, @NonNull
	MirrorFadeViewSwitcher mirrorFadeSwitcher2) {
		this.rootView = rootView;
		this.barrierTop = barrierTop;
		this.barrierBottom = barrierBottom;
		this.contentLayout = contentLayout;
		this.container = container;
		this.lottieAnimation1 = lottieAnimation1;
		this.lottieAnimation2 = lottieAnimation2;
		this.lottieAnimation3 = lottieAnimation3;
		this.lottieAnimation4 = lottieAnimation4;
		this.lottieAnimation5 = lottieAnimation5;
		this.mirrorCenterLayout = mirrorCenterLayout;
		this.mirrorCoreLayout = mirrorCoreLayout;
		this.fadeSwitcher1 = fadeSwitcher1;
		this.fadeSwitcher2 = fadeSwitcher2;
		this.fadeSwitcher3 = fadeSwitcher3;
		this.linearLayout1 = linearLayout1;
		this.linearLayout2 = linearLayout2;
		this.linearLayout3 = linearLayout3;
		this.linearLayout4 = linearLayout4;
		this.imageView = imageView;
		this.spacerView1 = spacerView1;
		this.spacerView2 = spacerView2;
		this.spacerView3 = spacerView3;
		this.frameLayout = frameLayout;
		this.crossFadeSwitcher1 = crossFadeSwitcher1;
		this.crossFadeSwitcher2 = crossFadeSwitcher2;
		this.crossFadeSwitcher3 = crossFadeSwitcher3;
		this.crossFadeSwitcher4 = crossFadeSwitcher4;
		this.fadeSwitcher4 = fadeSwitcher4;
		this.fadeSwitcher5 = fadeSwitcher5;
		this.crossFadeSwitcher5 = crossFadeSwitcher5;
		this.fadeSwitcher6 = fadeSwitcher6;
		this.crossFadeSwitcher6 = crossFadeSwitcher6;
		this.crossFadeSwitcher7 = crossFadeSwitcher7;
		this.crossFadeSwitcher8 = crossFadeSwitcher8;
		this.fadeSwitcher7 = fadeSwitcher7;
		this.fadeSwitcher8 = fadeSwitcher8;
		this.fadeSwitcher9 = fadeSwitcher9;
		this.mirrorFadeSwitcher1 = mirrorFadeSwitcher1;
		this.mirrorFadeSwitcher2 = mirrorFadeSwitcher2;
	}

	/**
	 * This returns the same object as the container field, typed as ConstraintLayout.
	 */
	public @NonNull
	ConstraintLayout getRoot() {
		return rootView;
	}

	/**
	 * With no parent, the inflated root gets no layout parameters from a parent and stays detached
	 * until the caller adds it.
	 */
	public static @NonNull
	MainPanelBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static @NonNull
	MainPanelBinding inflate(
			@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		// attachToParent is always passed to the inflater as false. Attaching is done by addView
		// below, which requires a non-null parent when the flag is true.
		View root = inflater.inflate(LayoutRes.o, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	public static @NonNull
	MainPanelBinding bind(@NonNull View rootView) {
		// id is kept outside the labelled block so that, after a break, it still holds the ID
		// whose lookup returned null.
		int id;
		missingId:
		{
			// The lookups run strictly in this sequence. If several views are absent, only the
			// first one in this order is reported, and nothing after it is searched.
			id = IdRes.i;
			Barrier barrierTop = ViewFinder.findChildViewById(rootView, id);
			if (barrierTop == null) {
				break missingId;
			}

			id = IdRes.k;
			Barrier barrierBottom = ViewFinder.findChildViewById(rootView, id);
			if (barrierBottom == null) {
				break missingId;
			}

			id = IdRes.n0;
			ConstraintLayout contentLayout = ViewFinder.findChildViewById(rootView, id);
			if (contentLayout == null) {
				break missingId;
			}

			// No lookup happens here. If the root is not a ConstraintLayout, this throws
			// ClassCastException as soon as the barriers and content layout have been found,
			// before any Lottie view is checked.
			ConstraintLayout container = (ConstraintLayout) rootView;

			// The five Lottie views use consecutive lookups n3 to r3, numbered 1 to 5 in that
			// order.
			id = IdRes.n3;
			LottieAnimationView lottieAnimation1 = ViewFinder.findChildViewById(rootView, id);
			if (lottieAnimation1 == null) {
				break missingId;
			}

			id = IdRes.o3;
			LottieAnimationView lottieAnimation2 = ViewFinder.findChildViewById(rootView, id);
			if (lottieAnimation2 == null) {
				break missingId;
			}

			id = IdRes.p3;
			LottieAnimationView lottieAnimation3 = ViewFinder.findChildViewById(rootView, id);
			if (lottieAnimation3 == null) {
				break missingId;
			}

			id = IdRes.q3;
			LottieAnimationView lottieAnimation4 = ViewFinder.findChildViewById(rootView, id);
			if (lottieAnimation4 == null) {
				break missingId;
			}

			id = IdRes.r3;
			LottieAnimationView lottieAnimation5 = ViewFinder.findChildViewById(rootView, id);
			if (lottieAnimation5 == null) {
				break missingId;
			}

			id = IdRes.K3;
			MultiMirrorCenterLayout mirrorCenterLayout = ViewFinder.findChildViewById(rootView, id);
			if (mirrorCenterLayout == null) {
				break missingId;
			}

			id = IdRes.P3;
			MultiMirrorCoreLayout mirrorCoreLayout = ViewFinder.findChildViewById(rootView, id);
			if (mirrorCoreLayout == null) {
				break missingId;
			}

			id = IdRes.Z3;
			FadeViewSwitcher fadeSwitcher1 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher1 == null) {
				break missingId;
			}

			id = IdRes.b4;
			FadeViewSwitcher fadeSwitcher2 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher2 == null) {
				break missingId;
			}

			id = IdRes.e4;
			FadeViewSwitcher fadeSwitcher3 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher3 == null) {
				break missingId;
			}

			// The four LinearLayouts come from E4, S4, T4 and U4 in that order.
			id = IdRes.E4;
			LinearLayout linearLayout1 = ViewFinder.findChildViewById(rootView, id);
			if (linearLayout1 == null) {
				break missingId;
			}

			id = IdRes.S4;
			LinearLayout linearLayout2 = ViewFinder.findChildViewById(rootView, id);
			if (linearLayout2 == null) {
				break missingId;
			}

			id = IdRes.T4;
			LinearLayout linearLayout3 = ViewFinder.findChildViewById(rootView, id);
			if (linearLayout3 == null) {
				break missingId;
			}

			id = IdRes.U4;
			LinearLayout linearLayout4 = ViewFinder.findChildViewById(rootView, id);
			if (linearLayout4 == null) {
				break missingId;
			}

			id = IdRes.d5;
			ImageView imageView = ViewFinder.findChildViewById(rootView, id);
			if (imageView == null) {
				break missingId;
			}

			id = IdRes.e5;
			View spacerView1 = ViewFinder.findChildViewById(rootView, id);
			if (spacerView1 == null) {
				break missingId;
			}

			id = IdRes.g5;
			View spacerView2 = ViewFinder.findChildViewById(rootView, id);
			if (spacerView2 == null) {
				break missingId;
			}

			id = IdRes.h5;
			View spacerView3 = ViewFinder.findChildViewById(rootView, id);
			if (spacerView3 == null) {
				break missingId;
			}

			id = IdRes.i5;
			FrameLayout frameLayout = ViewFinder.findChildViewById(rootView, id);
			if (frameLayout == null) {
				break missingId;
			}

			// For example, if every lookup through IdRes.i5 succeeds and IdRes.k6 returns null, id
			// stays IdRes.k6. The break skips all remaining switcher lookups, and the exception
			// below names k6's resource.
			id = IdRes.k6;
			CrossFadeViewSwitcher crossFadeSwitcher1 = ViewFinder.findChildViewById(rootView, id);
			if (crossFadeSwitcher1 == null) {
				break missingId;
			}

			id = IdRes.l6;
			CrossFadeViewSwitcher crossFadeSwitcher2 = ViewFinder.findChildViewById(rootView, id);
			if (crossFadeSwitcher2 == null) {
				break missingId;
			}

			id = IdRes.n6;
			CrossFadeViewSwitcher crossFadeSwitcher3 = ViewFinder.findChildViewById(rootView, id);
			if (crossFadeSwitcher3 == null) {
				break missingId;
			}

			id = IdRes.o6;
			CrossFadeViewSwitcher crossFadeSwitcher4 = ViewFinder.findChildViewById(rootView, id);
			if (crossFadeSwitcher4 == null) {
				break missingId;
			}

			id = IdRes.r6;
			FadeViewSwitcher fadeSwitcher4 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher4 == null) {
				break missingId;
			}

			id = IdRes.t6;
			FadeViewSwitcher fadeSwitcher5 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher5 == null) {
				break missingId;
			}

			id = IdRes.y6;
			CrossFadeViewSwitcher crossFadeSwitcher5 = ViewFinder.findChildViewById(rootView, id);
			if (crossFadeSwitcher5 == null) {
				break missingId;
			}

			id = IdRes.A6;
			FadeViewSwitcher fadeSwitcher6 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher6 == null) {
				break missingId;
			}

			id = IdRes.B6;
			CrossFadeViewSwitcher crossFadeSwitcher6 = ViewFinder.findChildViewById(rootView, id);
			if (crossFadeSwitcher6 == null) {
				break missingId;
			}

			id = IdRes.C6;
			CrossFadeViewSwitcher crossFadeSwitcher7 = ViewFinder.findChildViewById(rootView, id);
			if (crossFadeSwitcher7 == null) {
				break missingId;
			}

			id = IdRes.D6;
			CrossFadeViewSwitcher crossFadeSwitcher8 = ViewFinder.findChildViewById(rootView, id);
			if (crossFadeSwitcher8 == null) {
				break missingId;
			}

			id = IdRes.E6;
			FadeViewSwitcher fadeSwitcher7 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher7 == null) {
				break missingId;
			}

			id = IdRes.F6;
			FadeViewSwitcher fadeSwitcher8 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher8 == null) {
				break missingId;
			}

			id = IdRes.l7;
			FadeViewSwitcher fadeSwitcher9 = ViewFinder.findChildViewById(rootView, id);
			if (fadeSwitcher9 == null) {
				break missingId;
			}

			// The two mirror-fade switchers are the last lookups. Reaching the constructor means
			// all thirty-nine lookups and casts have passed.
			id = IdRes.b8;
			MirrorFadeViewSwitcher mirrorFadeSwitcher1 = ViewFinder.findChildViewById(rootView, id);
			if (mirrorFadeSwitcher1 == null) {
				break missingId;
			}

			id = IdRes.c8;
			MirrorFadeViewSwitcher mirrorFadeSwitcher2 = ViewFinder.findChildViewById(rootView, id);
			if (mirrorFadeSwitcher2 == null) {
				break missingId;
			}

			// The arguments must stay in the constructor's parameter order. rootView is cast again
			// here and passed alongside container, which is that same cast root.
			return new MainPanelBinding(
					(ConstraintLayout) rootView,
					barrierTop,
					barrierBottom,
					contentLayout,
					container,
					lottieAnimation1,
					lottieAnimation2,
					lottieAnimation3,
					lottieAnimation4,
					lottieAnimation5,
					mirrorCenterLayout,
					mirrorCoreLayout,
					fadeSwitcher1,
					fadeSwitcher2,
					fadeSwitcher3,
					linearLayout1,
					linearLayout2,
					linearLayout3,
					linearLayout4,
					imageView,
					spacerView1,
					spacerView2,
					spacerView3,
					frameLayout,
					crossFadeSwitcher1,
					crossFadeSwitcher2,
					crossFadeSwitcher3,
					crossFadeSwitcher4,
					fadeSwitcher4,
					fadeSwitcher5,
					crossFadeSwitcher5,
					fadeSwitcher6,
					crossFadeSwitcher6,
					crossFadeSwitcher7,
					crossFadeSwitcher8,
					fadeSwitcher7,
					fadeSwitcher8,
					fadeSwitcher9,
					mirrorFadeSwitcher1,
					mirrorFadeSwitcher2);
		}
		// getResources().getResourceName turns the numeric ID into its full resource name, so the
		// message stays readable even though the code only holds an integer.
		String missingId = rootView.getResources().getResourceName(id);
		// Throwing here, instead of returning a partial binding, is what keeps the @NonNull field
		// annotations true for every binding that is produced.
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
