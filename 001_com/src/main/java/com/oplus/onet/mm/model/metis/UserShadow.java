/*
 * Holds a snapshot of twenty fields (city and province Strings, counts, a time and int indicators)
 * and moves it between processes as a Parcelable. writeToParcel writes one int, one long, sixteen
 * more ints and then the two Strings. The Parcel constructor reads them back in exactly that
 * sequence, which differs from the field declaration order. CREATOR lets the platform call that
 * constructor when unparcelling.
 */
package com.oplus.onet.mm.model.metis;

import android.os.Parcel;
import android.os.Parcelable;

public class UserShadow implements Parcelable {
    private String city;
    private String province;
    private int isCommute;
    private int scheduleNum;
    private long nextScheduleTime;
    private int callNum;
    private int callInNum;
    private int missCallNum;
    private int nearAirport;
    private int weatherApp;
    private int healthApp;
    private int isSleep;
    private int step;
    private int yesterdaySleep;
    private int nearHome;
    private int nearCompany;
    private int nearTrainStation;
    private int nearSubway;
    private int nearBusStation;
    private int nearMarket;

    /**
     * Leaves every int and the long at 0, and both Strings null, until setters run.
     */
    public UserShadow() {
    }

    /**
     * Reads the fields in the exact sequence writeToParcel writes them. Parcel values carry no
     * names, so reading in a different sequence silently assigns values to the wrong fields, and
     * reading a long where an int was written shifts every later field.
     */
    public UserShadow(Parcel in) {
        scheduleNum = in.readInt();
        nextScheduleTime = in.readLong();
        callNum = in.readInt();
        callInNum = in.readInt();
        missCallNum = in.readInt();
        nearHome = in.readInt();
        nearCompany = in.readInt();
        nearTrainStation = in.readInt();
        nearAirport = in.readInt();
        nearSubway = in.readInt();
        nearBusStation = in.readInt();
        nearMarket = in.readInt();
        isSleep = in.readInt();
        isCommute = in.readInt();
        step = in.readInt();
        yesterdaySleep = in.readInt();
        weatherApp = in.readInt();
        healthApp = in.readInt();
        // The Strings come last, after the seventeen ints and the long. writeString and readString
        // carry null, so a null city arrives as null.
        city = in.readString();
        province = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR. createFromParcel delegates to the Parcel constructor,
     * and newArray only allocates an array of nulls.
     */
    public static final Creator<UserShadow> CREATOR = new Creator<UserShadow>() {
        @Override
        public UserShadow createFromParcel(Parcel in) {
            return new UserShadow(in);
        }

        @Override
        public UserShadow[] newArray(int size) {
            return new UserShadow[size];
        }
    };

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getIsCommute() {
        return isCommute;
    }

    public void setIsCommute(int isCommute) {
        this.isCommute = isCommute;
    }

    public int getScheduleNum() {
        return scheduleNum;
    }

    public void setScheduleNum(int scheduleNum) {
        this.scheduleNum = scheduleNum;
    }

    /**
     * nextScheduleTime is the only long, and it is written second, right after scheduleNum.
     */
    public long getNextScheduleTime() {
        return nextScheduleTime;
    }

    public void setNextScheduleTime(long nextScheduleTime) {
        this.nextScheduleTime = nextScheduleTime;
    }


    public int getCallNum() {
        return callNum;
    }

    public void setCallNum(int callNum) {
        this.callNum = callNum;
    }

    public int getCallInNum() {
        return callInNum;
    }

    public void setCallInNum(int callInNum) {
        this.callInNum = callInNum;
    }

    public int getMissCallNum() {
        return missCallNum;
    }

    public void setMissCallNum(int missCallNum) {
        this.missCallNum = missCallNum;
    }

    public int getNearAirport() {
        return nearAirport;
    }

    public void setNearAirport(int nearAirport) {
        this.nearAirport = nearAirport;
    }

    public int getWeatherApp() {
        return weatherApp;
    }

    public void setWeatherApp(int weatherApp) {
        this.weatherApp = weatherApp;
    }

    public int getHealthApp() {
        return healthApp;
    }

    public void setHealthApp(int healthApp) {
        this.healthApp = healthApp;
    }

    public int getIsSleep() {
        return isSleep;
    }

    public void setIsSleep(int isSleep) {
        this.isSleep = isSleep;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getYesterdaySleep() {
        return yesterdaySleep;
    }

    public void setYesterdaySleep(int yesterdaySleep) {
        this.yesterdaySleep = yesterdaySleep;
    }


    public int getNearHome() {
        return nearHome;
    }

    public void setNearHome(int nearHome) {
        this.nearHome = nearHome;
    }

    public int getNearCompany() {
        return nearCompany;
    }

    public void setNearCompany(int nearCompany) {
        this.nearCompany = nearCompany;
    }

    public int getNearTrainStation() {
        return nearTrainStation;
    }

    public void setNearTrainStation(int nearTrainStation) {
        this.nearTrainStation = nearTrainStation;
    }

    public int getNearSubway() {
        return nearSubway;
    }

    public void setNearSubway(int nearSubway) {
        this.nearSubway = nearSubway;
    }

    public int getNearBusStation() {
        return nearBusStation;
    }

    public void setNearBusStation(int nearBusStation) {
        this.nearBusStation = nearBusStation;
    }

    public int getNearMarket() {
        return nearMarket;
    }

    public void setNearMarket(int nearMarket) {
        this.nearMarket = nearMarket;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all twenty fields. To add a field, append a write here and the matching read at the
     * same position in the Parcel constructor. A new int written after healthApp must be read
     * after healthApp and before city, or readString would start at the wrong offset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(scheduleNum);
        dest.writeLong(nextScheduleTime);
        dest.writeInt(callNum);
        dest.writeInt(callInNum);
        dest.writeInt(missCallNum);
        dest.writeInt(nearHome);
        dest.writeInt(nearCompany);
        dest.writeInt(nearTrainStation);
        // nearAirport is written between nearTrainStation and nearSubway, not at its declaration
        // position, and the constructor mirrors that.
        dest.writeInt(nearAirport);
        dest.writeInt(nearSubway);
        dest.writeInt(nearBusStation);
        dest.writeInt(nearMarket);
        dest.writeInt(isSleep);
        // isCommute, declared third, is written fourteenth, after isSleep.
        dest.writeInt(isCommute);
        dest.writeInt(step);
        dest.writeInt(yesterdaySleep);
        dest.writeInt(weatherApp);
        dest.writeInt(healthApp);
        dest.writeString(city);
        dest.writeString(province);
    }
}
