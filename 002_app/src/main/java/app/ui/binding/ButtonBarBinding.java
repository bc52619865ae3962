/*
 * Builds a button-bar view tree, or wraps an existing one, and exposes its three ButtonView
 * children as typed fields. Both inflate overloads end in bind. bind resolves each child by ID in
 * a fixed order and stops at the first one that is missing, so a binding exists only when all
 * three are present.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.card.LayoutRes;

import com.oplus.ule.lite.customview.ButtonView;

import app.view.ViewFinder;

/** DESC: 按钮栏视图绑定类。 */
public final class ButtonBarBinding {

	@NonNull private final LinearLayout rootView;
	@NonNull public final ButtonView buttonView1;
	@NonNull public final ButtonView buttonView2;
	@NonNull public final ButtonView buttonView3;

	private ButtonBarBinding(@NonNull LinearLayout rootView, 
			@NonNull ButtonView buttonView1,
			@NonNull ButtonView buttonView2,
			@NonNull ButtonView buttonView3) {
		this.rootView = rootView;
		this.buttonView1 = buttonView1;
		this.buttonView2 = buttonView2;
		this.buttonView3 = buttonView3;
	}

	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ButtonBarBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ButtonBarBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// attachToParent is forced to false here, so the inflater takes the parent's layout
		// parameters without adding the view. Attaching happens separately below, and a true flag
		// then requires a non-null parent.
		View root = inflater.inflate(LayoutRes.q, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ButtonBarBinding bind(@NonNull View rootView) {
		
		int id;
// A failed lookup leaves id holding the ID just tried. For example, if N5 and O5 resolve but P5
// does not, id is IdRes.P5 and the exception names that resource.
missingId: {
			id = IdRes.N5;
			ButtonView buttonView1 = ViewFinder.findChildViewById(rootView, id);
			if (buttonView1 == null) {
				break missingId;
			}

			id = IdRes.O5;
			ButtonView buttonView2 = ViewFinder.findChildViewById(rootView, id);
			if (buttonView2 == null) {
				break missingId;
			}

			id = IdRes.P5;
			ButtonView buttonView3 = ViewFinder.findChildViewById(rootView, id);
			if (buttonView3 == null) {
				break missingId;
			}

			// The root itself must be a LinearLayout, or this cast throws ClassCastException.
			return new ButtonBarBinding((LinearLayout) rootView, buttonView1, buttonView2, buttonView3);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
