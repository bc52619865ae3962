package com.oplus.onet.mm.model.metis;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Snapshot of user context fields passed across processes; every field travels through the parcel
 * in one fixed order.
 */
public class UserShadow implements Parcelable {
    private int callInNum;
    private int callNum;
    private String city;
    private int healthApp;
    private int isCommute;
    private int isSleep;
    private int missCallNum;
    private int nearAirport;
    private int nearBusStation;
    private int nearCompany;
    private int nearHome;
    private int nearMarket;
    private int nearSubway;
    private int nearTrainStation;
    private long nextScheduleTime;
    private String province;
    private int scheduleNum;
    private int step;
    private int weatherApp;
    private int yesterdaySleep;

    public UserShadow() {
    }

    public int getNearHome() {
        return this.nearHome;
    }

    public int getNearAirport() {
        return this.nearAirport;
    }

    public String getCity() {
        return this.city;
    }

    public String getProvince() {
        return this.province;
    }

    public int getIsCommute() {
        return this.isCommute;
    }

    public int getNearMarket() {
        return this.nearMarket;
    }

    public int getCallInNum() {
        return this.callInNum;
    }

    public long getNextScheduleTime() {
        return this.nextScheduleTime;
    }

    public int getHealthApp() {
        return this.healthApp;
    }

    public int getIsSleep() {
        return this.isSleep;
    }

    public int getNearBusStation() {
        return this.nearBusStation;
    }

    public int getScheduleNum() {
        return this.scheduleNum;
    }

    public int getNearTrainStation() {
        return this.nearTrainStation;
    }

    public int getStep() {
        return this.step;
    }

    public int getWeatherApp() {
        return this.weatherApp;
    }

    public int getYesterdaySleep() {
        return this.yesterdaySleep;
    }

    public int getNearCompany() {
        return this.nearCompany;
    }

    public int getCallNum() {
        return this.callNum;
    }

    public int getNearSubway() {
        return this.nearSubway;
    }

    public int getMissCallNum() {
        return this.missCallNum;
    }

    public void setWeatherApp(int weatherApp) {
        this.weatherApp = weatherApp;
    }

    public void setYesterdaySleep(int yesterdaySleep) {
        this.yesterdaySleep = yesterdaySleep;
    }

    public void setIsSleep(int isSleep) {
        this.isSleep = isSleep;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setNearCompany(int nearCompany) {
        this.nearCompany = nearCompany;
    }

    public void setNearSubway(int nearSubway) {
        this.nearSubway = nearSubway;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setNearAirport(int nearAirport) {
        this.nearAirport = nearAirport;
    }

    public void setIsCommute(int isCommute) {
        this.isCommute = isCommute;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setNextScheduleTime(long nextScheduleTime) {
        this.nextScheduleTime = nextScheduleTime;
    }

    public void setNearHome(int nearHome) {
        this.nearHome = nearHome;
    }

    public void setHealthApp(int healthApp) {
        this.healthApp = healthApp;
    }

    public void setScheduleNum(int scheduleNum) {
        this.scheduleNum = scheduleNum;
    }

    public void setNearMarket(int nearMarket) {
        this.nearMarket = nearMarket;
    }

    public void setNearBusStation(int nearBusStation) {
        this.nearBusStation = nearBusStation;
    }

    public void setCallInNum(int callInNum) {
        this.callInNum = callInNum;
    }

    public void setCallNum(int callNum) {
        this.callNum = callNum;
    }

    public void setNearTrainStation(int nearTrainStation) {
        this.nearTrainStation = nearTrainStation;
    }

    public void setMissCallNum(int missCallNum) {
        this.missCallNum = missCallNum;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the parcel constructor exactly; moving, adding
        // or removing one field here without the same change there shifts every later value.
        dest.writeInt(this.scheduleNum);
        // The only long in the layout; reading it as an int would misalign all fields after it.
        dest.writeLong(this.nextScheduleTime);
        dest.writeInt(this.callNum);
        dest.writeInt(this.callInNum);
        dest.writeInt(this.missCallNum);
        dest.writeInt(this.nearHome);
        dest.writeInt(this.nearCompany);
        dest.writeInt(this.nearTrainStation);
        dest.writeInt(this.nearAirport);
        dest.writeInt(this.nearSubway);
        dest.writeInt(this.nearBusStation);
        dest.writeInt(this.nearMarket);
        dest.writeInt(this.isSleep);
        dest.writeInt(this.isCommute);
        dest.writeInt(this.step);
        dest.writeInt(this.yesterdaySleep);
        dest.writeInt(this.weatherApp);
        dest.writeInt(this.healthApp);
        // Strings go last, after all the fixed-width numbers, and may be null, which writeString
        // and readString carry through.
        dest.writeString(this.city);
        dest.writeString(this.province);
    }

    public UserShadow(Parcel in) {
        // Reads mirror writeToParcel field by field; keep the two lists in step when editing
        // either.
        this.scheduleNum = in.readInt();
        this.nextScheduleTime = in.readLong();
        this.callNum = in.readInt();
        this.callInNum = in.readInt();
        this.missCallNum = in.readInt();
        this.nearHome = in.readInt();
        this.nearCompany = in.readInt();
        this.nearTrainStation = in.readInt();
        this.nearAirport = in.readInt();
        this.nearSubway = in.readInt();
        this.nearBusStation = in.readInt();
        this.nearMarket = in.readInt();
        this.isSleep = in.readInt();
        this.isCommute = in.readInt();
        this.step = in.readInt();
        this.yesterdaySleep = in.readInt();
        this.weatherApp = in.readInt();
        this.healthApp = in.readInt();
        // Read after the numeric fields, matching where writeToParcel puts the two strings.
        this.city = in.readString();
        this.province = in.readString();
    }

    public static final Creator<UserShadow> CREATOR = new Creator<UserShadow>() {
        public UserShadow createFromParcel(Parcel in) {
            return new UserShadow(in);
        }

        public UserShadow[] newArray(int size) {
            return new UserShadow[size];
        }
    };
}
