// Stand-in for the vendor OS's Osense event configuration, which only the vendor's devices have: the
// events that a callback asks for.
package com.oplus.osense.eventinfo;

import java.util.HashSet;
import java.util.Set;

public class EventConfig {
    private Set<OsenseConfig> osenseConfigSet = new HashSet<>();

    public void setOsenseConfigSet(Set<OsenseConfig> set) {
        osenseConfigSet = set;
    }
}
