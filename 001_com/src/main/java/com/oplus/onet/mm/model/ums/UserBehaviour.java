/*
 * Packs two lists of user behaviour event records, one held as exp and one as imp, into a
 * Parcelable so they can cross a Binder boundary. Each record is a nested Parcelable bean holding
 * a timestamp, five int codes and three strings. The outer writeToParcel writes both lists with
 * writeTypedList, which hands each element to the bean's own writeToParcel. The outer Parcel
 * constructor reads them back with createTypedArrayList and the bean's CREATOR, so the list order
 * and the bean field order must match on both sides.
 */
package com.oplus.onet.mm.model.ums;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserBehaviour implements Parcelable {
    public static final Creator<UserBehaviour> CREATOR = new Creator<UserBehaviour>() {
        @Override
        public UserBehaviour createFromParcel(Parcel parcel) {
            return new UserBehaviour(parcel);
        }

        @Override
        public UserBehaviour[] newArray(int size) {
            return new UserBehaviour[size];
        }
    };
    /**
     * Either list may be null: writeTypedList writes a -1 length for null, and
     * createTypedArrayList turns that back into null, so a null list comes back as null rather
     * than empty.
     */
    private List<UserBehaviourBean> expUserBehaviours;
    private List<UserBehaviourBean> impUserBehaviours;

    /**
     * One behaviour event. Its Parcel layout is a long timestamp, then eventCode, entryType,
     * cardType, exposureDuration and finalRank as ints, then intentId, serviceId and policyName as
     * strings.
     */
    public static class UserBehaviourBean implements Parcelable {
        public static final Creator<UserBehaviourBean> CREATOR = new Creator<UserBehaviourBean>() {
            @Override
            public UserBehaviourBean createFromParcel(Parcel parcel) {
                return new UserBehaviourBean(parcel);
            }

            @Override
            public UserBehaviourBean[] newArray(int size) {
                return new UserBehaviourBean[size];
            }
        };
        private int cardType;
        private int entryType;
        private int eventCode;
        private int exposureDuration;
        private int finalRank;
        private String intentId;
        private String policyName;
        private String serviceId;
        private long timestamp;

        public UserBehaviourBean() {
        }

        /**
         * Reads in the same order writeToParcel writes. Reordering either side alone would put
         * values into the wrong fields, or misread the long timestamp as ints.
         */
        public UserBehaviourBean(Parcel parcel) {
            timestamp = parcel.readLong();
            eventCode = parcel.readInt();
            entryType = parcel.readInt();
            cardType = parcel.readInt();
            exposureDuration = parcel.readInt();
            finalRank = parcel.readInt();
            intentId = parcel.readString();
            serviceId = parcel.readString();
            policyName = parcel.readString();
        }

        public int describeContents() {
            return 0;
        }

        public int getCardType() {
            return cardType;
        }

        public int getEntryType() {
            return entryType;
        }

        public int getEventCode() {
            return eventCode;
        }

        public int getExposureDuration() {
            return exposureDuration;
        }

        public int getFinalRank() {
            return finalRank;
        }

        public String getIntentId() {
            return intentId;
        }

        public String getPolicyName() {
            return policyName;
        }

        public String getServiceId() {
            return serviceId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setCardType(int cardType) {
            this.cardType = cardType;
        }

        public void setEntryType(int entryType) {
            this.entryType = entryType;
        }

        public void setEventCode(int eventCode) {
            this.eventCode = eventCode;
        }

        public void setExposureDuration(int exposureDuration) {
            this.exposureDuration = exposureDuration;
        }

        public void setFinalRank(int finalRank) {
            this.finalRank = finalRank;
        }

        public void setIntentId(String intentId) {
            this.intentId = intentId;
        }

        public void setPolicyName(String policyName) {
            this.policyName = policyName;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeLong(timestamp);
            parcel.writeInt(eventCode);
            parcel.writeInt(entryType);
            parcel.writeInt(cardType);
            parcel.writeInt(exposureDuration);
            parcel.writeInt(finalRank);
            parcel.writeString(intentId);
            parcel.writeString(serviceId);
            parcel.writeString(policyName);
        }
    }

    public UserBehaviour() {
    }

    public UserBehaviour(Parcel parcel) {
        // One CREATOR rebuilds both lists. The reads must stay in exp-then-imp order to match
        // writeToParcel; swapping them would silently exchange the two lists.
        Creator<UserBehaviourBean> creator = UserBehaviourBean.CREATOR;
        expUserBehaviours = parcel.createTypedArrayList(creator);
        impUserBehaviours = parcel.createTypedArrayList(creator);
    }

    public int describeContents() {
        return 0;
    }

    public List<UserBehaviourBean> getExpUserBehaviours() {
        return expUserBehaviours;
    }

    public List<UserBehaviourBean> getImpUserBehaviours() {
        return impUserBehaviours;
    }

    public void setExpUserBehaviours(List<UserBehaviourBean> expUserBehaviours) {
        this.expUserBehaviours = expUserBehaviours;
    }

    public void setImpUserBehaviours(List<UserBehaviourBean> impUserBehaviours) {
        this.impUserBehaviours = impUserBehaviours;
    }

    /**
     * Each list's elements are written with the bean's writeToParcel, preceded by the list length,
     * which the constructor's createTypedArrayList reads back.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(expUserBehaviours);
        parcel.writeTypedList(impUserBehaviours);
    }
}
