package haptic;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanratro.haptic.sync.HapticLoopConfig;

/**
 * Rebuilds a HapticLoopConfig from a parcel, reading label, loop and interval in the order that
 * writeToParcel writes them.
 */
public final class HapticConfigCreator implements Parcelable.Creator<HapticLoopConfig> {
    @Override
    public HapticLoopConfig createFromParcel(Parcel in) {
        HapticLoopConfig config = new HapticLoopConfig();
        config.label = in.readString();
        config.loop = in.readInt();
        config.interval = in.readInt();
        return config;
    }

    @Override
    public HapticLoopConfig[] newArray(int size) {
        return new HapticLoopConfig[size];
    }
}
