/*
 * Adapts the view's static applyMeasuredSize into a two-argument function: both arguments are
 * unboxed as ints and the stored view is passed first.
 */
package app.ui;

import com.garsatia.teltavel.main.view.ColorStripAnimationView;

import kotlin.jvm.functions.Function2;

public final class ColorStripInvoker implements Function2 {

	public ColorStripInvoker(ColorStripAnimationView view) {
		this.view = view;
	}

	@Override
	public final Object invoke(Object o1, Object o2) {
		return ColorStripAnimationView.applyMeasuredSize(view, (int) o1, (int) o2);
	}
	
	public final ColorStripAnimationView view;
}
