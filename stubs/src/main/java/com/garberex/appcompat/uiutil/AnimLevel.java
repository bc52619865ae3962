// Stand-in for the vendor UI library's animation levels, which can't be had.
package com.garberex.appcompat.uiutil;

public enum AnimLevel {
    LOW, MID, MID_END, HIGH
}
