/*
 * Parcelable holder for a haptic loop count, an interval and a label. writeToParcel writes the
 * label, then loop, then interval, so whatever reads these parcels back has to read the fields in
 * that order.
 */
package com.lanratro.haptic.sync;

import android.os.Parcel;
import android.os.Parcelable;

import haptic.HapticConfigCreator;

public class HapticLoopConfig implements Parcelable {
    public int loop;
    public int interval;
    public String label;

    @Override
    public final String toString() {
        return "loop='" + loop + "'" +
                ",interval='" + interval + "'," + label;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel p, int i) {
        p.writeString(this.label);
        p.writeInt(this.loop);
        p.writeInt(this.interval);
    }

    public static final Parcelable.Creator<HapticLoopConfig> CREATOR = new HapticConfigCreator();

}
