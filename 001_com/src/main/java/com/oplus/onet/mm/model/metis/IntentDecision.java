/*
 * Holds the data of one intent decision as a plain mutable bean: ranked candidate intents, two
 * lists of user behaviour records, a snapshot of device and location context, and two int
 * settings. The three nested static classes carry the list elements and the context. None of the
 * types computes or checks anything, so each getter returns exactly what its setter last stored. A
 * field that is never set stays null for objects and 0 for numbers. Each class has a public
 * no-argument constructor, so instances start empty and are filled through setters.
 */
package com.oplus.onet.mm.model.metis;

import java.util.List;

public class IntentDecision {

    /**
     * Candidate list as stored by setCandidates; it is null until then, and an empty list stays
     * empty rather than becoming null.
     */
    private List<CandidateDTO> candidates;
    /**
     * The two behaviour lists share the element type UserBehavioursDTO but are stored
     * independently, so one can be null while the other is set.
     */
    private List<UserBehavioursDTO> expUserBehaviours;
    private List<UserBehavioursDTO> impUserBehaviours;
    /**
     * Both ints read 0 when never set, and the class cannot tell that apart from an explicit 0.
     */
    private int decisionMode;
    private int numRanked;
    private ContextDTO context;

    public IntentDecision() {
    }

    /**
     * Returns the stored list itself, so adding or removing elements through the result changes
     * this decision.
     */
    public List<CandidateDTO> getCandidates() {
        return candidates;
    }

    /**
     * Stores the reference without copying, so later changes the caller makes to the list show up
     * here.
     */
    public void setCandidates(List<CandidateDTO> candidates) {
        this.candidates = candidates;
    }

    public List<UserBehavioursDTO> getExpUserBehaviours() {
        return expUserBehaviours;
    }

    public void setExpUserBehaviours(List<UserBehavioursDTO> expUserBehaviours) {
        this.expUserBehaviours = expUserBehaviours;
    }

    public List<UserBehavioursDTO> getImpUserBehaviours() {
        return impUserBehaviours;
    }

    public void setImpUserBehaviours(List<UserBehavioursDTO> impUserBehaviours) {
        this.impUserBehaviours = impUserBehaviours;
    }

    public int getDecisionMode() {
        return decisionMode;
    }

    public void setDecisionMode(int decisionMode) {
        this.decisionMode = decisionMode;
    }

    public int getNumRanked() {
        return numRanked;
    }

    public void setNumRanked(int numRanked) {
        this.numRanked = numRanked;
    }

    /**
     * Returns the shared ContextDTO instance, so setting fields on it updates this decision's
     * context directly.
     */
    public ContextDTO getContext() {
        return context;
    }

    public void setContext(ContextDTO context) {
        this.context = context;
    }

    /**
     * One user behaviour record. Its intentId is a String, while CandidateDTO.intentId is a long,
     * so matching a behaviour to a candidate needs an explicit conversion such as Long.parseLong,
     * which throws NumberFormatException on non-numeric text.
     */
    public static class UserBehavioursDTO {
        /**
         * The timestamp is kept as a long, unlike the String timestamps in PushIntent and
         * ThirdUserData.
         */
        private long timestamp;
        private int eventCode;
        private String serviceId;
        private String intentId;
        private String policyName;
        /**
         * The four int fields from here down default to 0, so an unset rank or duration reads the
         * same as an explicit 0.
         */
        private int finalRank;
        private int cardType;
        private int expDuration;
        private int entryType;

        /**
         * The empty constructor leaves every String null and every number 0.
         */
        public UserBehavioursDTO() {
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public int getEventCode() {
            return eventCode;
        }

        public void setEventCode(int eventCode) {
            this.eventCode = eventCode;
        }

        public String getServiceId() {
            return serviceId;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public String getIntentId() {
            return intentId;
        }

        public void setIntentId(String intentId) {
            this.intentId = intentId;
        }

        public String getPolicyName() {
            return policyName;
        }

        public void setPolicyName(String policyName) {
            this.policyName = policyName;
        }

        public int getFinalRank() {
            return finalRank;
        }

        public void setFinalRank(int finalRank) {
            this.finalRank = finalRank;
        }

        public int getCardType() {
            return cardType;
        }

        public void setCardType(int cardType) {
            this.cardType = cardType;
        }

        public int getExpDuration() {
            return expDuration;
        }

        public void setExpDuration(int expDuration) {
            this.expDuration = expDuration;
        }

        public int getEntryType() {
            return entryType;
        }

        public void setEntryType(int entryType) {
            this.entryType = entryType;
        }
    }

    /**
     * Context snapshot with a mix of String, int, long and float fields and no validation, so any
     * range a value should fall in is up to whoever fills it.
     */
    public static class ContextDTO {
        /**
         * coordinate, latitude and longitude are separate Strings that nothing ties together, so
         * setting one never updates the others.
         */
        private String coordinate;
        private String province;
        private String network;
        /**
         * The int fields here and below have no range checks, and unset ones read as 0.
         */
        private int isCommute;
        private int scheduleNum;
        /**
         * This field is a long, not an int, so values beyond Integer.MAX_VALUE (2147483647) fit,
         * and casting it to an int would truncate them.
         */
        private long nextScheduleTime;
        private int callNum;
        private int callInNum;
        private int missCallNum;
        private int gps;
        private int earphone;
        private int bluetooth;
        private int darkMode;
        /**
         * These four fields are floats, which carry about seven significant digits, so storing
         * 123456789 gives 123456792.
         */
        private float disk;
        private float diskUsage;
        private float ram;
        private float ramUsage;
        private int isSleep;
        private int step;
        private int yesterdaySleep;
        private int weatherApp;
        private int nearHome;
        private int nearCompany;
        private int nearTrainStation;
        private int nearSubway;
        private int nearBusStation;
        private int nearMarket;
        /**
         * Latitude and longitude are Strings, so numeric use needs parsing:
         * Double.parseDouble("31.2") gives 31.2, while null throws NullPointerException and
         * non-numeric text throws NumberFormatException.
         */
        private String latitude;
        private String longitude;

        public ContextDTO() {
        }

        public String getCoordinate() {
            return coordinate;
        }

        public void setCoordinate(String coordinate) {
            this.coordinate = coordinate;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getNetwork() {
            return network;
        }

        public void setNetwork(String network) {
            this.network = network;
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

        public int getGps() {
            return gps;
        }

        public void setGps(int gps) {
            this.gps = gps;
        }

        public int getEarphone() {
            return earphone;
        }

        public void setEarphone(int earphone) {
            this.earphone = earphone;
        }

        public int getBluetooth() {
            return bluetooth;
        }

        public void setBluetooth(int bluetooth) {
            this.bluetooth = bluetooth;
        }

        public int getDarkMode() {
            return darkMode;
        }

        public void setDarkMode(int darkMode) {
            this.darkMode = darkMode;
        }

        public float getDisk() {
            return disk;
        }

        public void setDisk(float disk) {
            this.disk = disk;
        }

        public float getDiskUsage() {
            return diskUsage;
        }

        public void setDiskUsage(float diskUsage) {
            this.diskUsage = diskUsage;
        }

        public float getRam() {
            return ram;
        }

        public void setRam(float ram) {
            this.ram = ram;
        }

        public float getRamUsage() {
            return ramUsage;
        }

        public void setRamUsage(float ramUsage) {
            this.ramUsage = ramUsage;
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

        public int getWeatherApp() {
            return weatherApp;
        }

        public void setWeatherApp(int weatherApp) {
            this.weatherApp = weatherApp;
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

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        /**
         * Stores the text as given, with no check that it pairs with latitude.
         */
        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }
    }

    /**
     * Candidate intent with a long id, a list of service strings and a float score. The class does
     * no sorting, so any ranking order comes from the list it sits in.
     */
    public static class CandidateDTO {
        private long intentId;
        private String domain;
        private String action;
        /**
         * serviceList is stored and returned by reference and is null until set.
         */
        private List<String> serviceList;
        /**
         * The score defaults to 0.0f when never set.
         */
        private float score;
        private String policyName;

        public CandidateDTO() {
        }

        public long getIntentId() {
            return intentId;
        }

        public void setIntentId(long intentId) {
            this.intentId = intentId;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public List<String> getServiceList() {
            return serviceList;
        }

        public void setServiceList(List<String> serviceList) {
            this.serviceList = serviceList;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        /**
         * policyName is also a String on UserBehavioursDTO, so the two can be compared with
         * equals, and either may be null.
         */
        public String getPolicyName() {
            return policyName;
        }

        public void setPolicyName(String policyName) {
            this.policyName = policyName;
        }
    }
}
