/*
 * Read-only view of an online suggestion result, the type passed to onGetSuggestionResult. Its
 * three getters forward by method name to the wrapped plugin object, and getResultId goes through
 * CastUtils to give an int. Each entry returned by getAllSuggestions is a SuggestionInfo, a plain
 * Parcelable holder with public fields describing the suggested place.
 */
package com.coloros.maplib.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.coloros.maplib.model.OppoLatLng;
import com.coloros.maplib.plugin.CastUtils;
import com.coloros.maplib.plugin.PluginUtils;

import java.util.List;

public class OppoSuggestionResult {

    private final Object mSuggestionResult;

    public OppoSuggestionResult(Object suggestionResult) {
        mSuggestionResult = suggestionResult;
    }

    /**
     * 获取建议列表，由SuggestionInfo对象组成列表
     *
     * @return 建议列表
     */
    public List<SuggestionInfo> getAllSuggestions() {
        return PluginUtils.call(mSuggestionResult, "getAllSuggestions");
    }

    /**
     * 获取错误代码
     *
     * @return 错误代码
     */
    public OppoSearchResult.ERRORNO getError() {
        return PluginUtils.call(mSuggestionResult, "getError");
    }

    /**
     * 获取Result Id
     *
     * @return Result Id
     */
    public int getResultId() {
        return CastUtils.castInteger(PluginUtils.call(mSuggestionResult, "getResultId"));
    }

    public static class SuggestionInfo implements Parcelable {
        /**
         * Poi的所在城市
         */
        public String city;

        /**
         * key name
         */
        public String key;

        /**
         * Poi的所在区域
         */
        public String district;

        /**
         * POI点所在经纬度坐标
         */
        public OppoLatLng pt;

        /**
         * Poi的uid
         */
        public String uid;

        /**
         * POI的类型，如"游乐园"等
         */
        public String tag;

        /**
         * POI的地址
         */
        public String address;

        public SuggestionInfo() {
        }

        /**
         * Reads fields in the order writeToParcel writes them: key, city, district, pt, uid, tag,
         * address. That order differs from the declaration order, and swapping two string reads
         * would put each value in the wrong field without raising any error.
         */
        public SuggestionInfo(Parcel in) {
            key = in.readString();
            city = in.readString();
            district = in.readString();
            // Passes OppoLatLng's class loader so readParcelable can load that class; a null pt
            // written by writeParcelable reads back as null.
            pt = in.readParcelable(OppoLatLng.class.getClassLoader());
            uid = in.readString();
            tag = in.readString();
            address = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(city);
            dest.writeString(district);
            dest.writeParcelable(pt, flags);
            dest.writeString(uid);
            dest.writeString(tag);
            dest.writeString(address);
        }

        @Override
        public int describeContents() {
            // Returns 0 because only strings and a Parcelable point are written, with no file
            // descriptors.
            return 0;
        }

        public static final Creator<SuggestionInfo> CREATOR = new Creator<SuggestionInfo>() {
            @Override
            public SuggestionInfo createFromParcel(Parcel in) {
                return new SuggestionInfo(in);
            }

            @Override
            public SuggestionInfo[] newArray(int size) {
                return new SuggestionInfo[size];
            }
        };
    }
}
