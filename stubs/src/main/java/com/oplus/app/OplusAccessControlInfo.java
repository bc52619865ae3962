// Stand-in for the vendor access-control service's app state, which can't be had.
package com.oplus.app;

public class OplusAccessControlInfo {
    public String mName = "";
    public int userId;
    public boolean isHideIcon;
}
