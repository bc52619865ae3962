// Stand-in for the vendor's settings-tile library, which can't be had: one switch that a
// SwitchesProvider exposes to the system Settings app, named by its key.
package com.oplus.settingstilelib.application;

public abstract class SwitchController {
    /** Where the switch is shown in Settings. */
    public static final class MetaData {
        public final String category;

        public MetaData(String category) {
            this.category = category;
        }
    }

    protected abstract String getSwitchKey();

    protected abstract MetaData getMetaData();

    protected abstract boolean isChecked();

    protected abstract boolean onCheckedChanged(boolean checked);
}
