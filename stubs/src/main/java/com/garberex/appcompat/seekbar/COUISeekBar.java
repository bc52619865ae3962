// Stand-in for the vendor UI library's seek bar, which can't be had: the platform seek bar, whose
// change listener is handed this bar and whose progress and track colours are its tint lists.
package com.garberex.appcompat.seekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class COUISeekBar extends SeekBar {

    public COUISeekBar(Context context) {
        super(context);
    }

    public COUISeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener == null ? null : new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(COUISeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(COUISeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(COUISeekBar.this);
            }
        });
    }

    public void setProgressColor(ColorStateList color) {
        setProgressTintList(color);
    }

    public void setSeekBarBackgroundColor(ColorStateList color) {
        setProgressBackgroundTintList(color);
    }

    /** The vendor bar's limit on how far the thumb follows a drag; the platform bar follows it all the way. */
    public void setMaxMovingDistance(int distance) {
    }

    /** The vendor bar thickens by this much while pressed; the platform bar keeps its thickness. */
    public void setMaxHeightDeformed(float height) {
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(COUISeekBar seekBar);

        void onStopTrackingTouch(COUISeekBar seekBar);
    }
}
