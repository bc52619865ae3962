// Stand-in for the scene service SDK's user profile, which can't be had: the home and office places
// the travel mode (1 driving) and the sleep habit (start and end as numbers in text) as the scene service
// reports them.
package com.coloros.sceneservice.dataprovider.bean;

public class UserProfileInfo {
    public double mHomeLatitude;
    public double mHomeLongitude;
    public String mHomeLatLonType;
    public String mHomeAddress;
    public double mCompanyLatitude;
    public double mCompanyLongitude;
    public String mCompanyLatLonType;
    public String mCompanyAddress;
    public int mTravelMode;
    public String mStartSleepTime;
    public String mEndSleepTime;

    public boolean isHomeLocationValid() {
        return isValid(mHomeLatitude, mHomeLongitude);
    }

    public boolean isCompanyLocationValid() {
        return isValid(mCompanyLatitude, mCompanyLongitude);
    }

    private static boolean isValid(double latitude, double longitude) {
        return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180 && !(latitude == 0 && longitude == 0);
    }
}
