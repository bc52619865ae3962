/*
 * Base search result that carries an ERRORNO and an int status, and is Parcelable so it can cross
 * a Parcel. The no-argument constructor sets error to NO_ERROR, the ERRORNO constructor stores the
 * value it is given, and status starts at 0. The Parcel methods write and read only status, so an
 * instance rebuilt through CREATOR has its status restored but a null error.
 */
package com.coloros.maplib.search;

import android.os.Parcel;
import android.os.Parcelable;

public class OppoSearchResult implements Parcelable {

    /**
     * 错误信息
     */
    public ERRORNO error;

    /**
     * 错误码
     */
    public int status = 0;

    /**
     * 高德地图接口返回状态码
     * 1000-请求成功；
     */
    public static final int CODE_AMAP_SUCCESS = 1000;

    public OppoSearchResult() {
        this.error = ERRORNO.NO_ERROR;
    }

    /**
     * Stores the argument as is, so passing null leaves error null, unlike the no-argument
     * constructor.
     */
    public OppoSearchResult(ERRORNO errorno) {
        this.error = errorno;
    }

    /**
     * Reads exactly one int, to match writeToParcel; any field added to the parcel must be written
     * and read in the same order in both places.
     */
    public OppoSearchResult(Parcel in) {
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * The static CREATOR that Android uses to rebuild instances through the Parcel constructor and
     * to allocate typed arrays.
     */
    public static final Creator<OppoSearchResult> CREATOR = new Creator<OppoSearchResult>() {
        @Override
        public OppoSearchResult createFromParcel(Parcel in) {
            return new OppoSearchResult(in);
        }

        @Override
        public OppoSearchResult[] newArray(int size) {
            return new OppoSearchResult[size];
        }
    };


    /**
     * 检索错误结果或者状态，枚举值
     */
    public enum ERRORNO {
        /**
         * 结果正常
         */
        NO_ERROR,
        /**
         * 查询结果为空，详见errorinfo
         */
        RESULT_NOT_FOUND,
        /**
         * 网络连接超时
         */
        NETWORK_TIME_OUT,
        /**
         * 网络连接错误，在网络连接正常的情况，高概率是AK不正确或不存在
         */
        NETWORK_ERROR,
        /**
         * 搜索服务器内部出错
         */
        SEARCH_SERVER_INTERNAL_ERROR,
        /**
         * 请求参数非法，详见errorinfo
         */
        REQUEST_ERROR,
        /**
         * 错误代码，表示检索参数(option)为空
         */
        SEARCH_OPTION_EMPTY,
        /**
         * 检索参数ID出错，一般是ID的参数类型不对
         */
        SEARCH_OPTION_ERROR,

        /**
         * 权限校验未通过，AK配置过程中请注意获取正确的SHA1和package name
         */
        PERMISSION_UNFINISHED,

        /**
         * 模糊关键字下位列表中存在关键字，可以将关键字改为下位列表中的关键字进行检索
         */
        AMBIGUOUS_KEYWORD,

        /**
         * 模糊起终点列表中存在地址，可以将地址改为模糊地址列表中的地址进行检索

         */
        AMBIGUOUS_ROURE_ADDR,

        /**
         * 起终点信息中包含公交站点的信息，不支持公交路线方案的检索

         */
        NOT_SUPPORT_BUS,

        /**
         * 起终点信息中包含公交线路的信息，不支持跨城市公交路线方案的检索

         */
        NOT_SUPPORT_BUS_2CITY,

        /**
         * 起点、终点距离过近时的错误

         */
        ST_EN_TOO_NEAR,

        /**
         * key错误

         */
        KEY_ERROR,

        /**
         * 没有检索到该室内图信息

         */
        POIINDOOR_BID_ERROR,

        /**
         * 没有查询到该楼层信息

         */
        POIINDOOR_FLOOR_ERROR,

        /**
         * 网络请求失败

         */
        POIINDOOR_SERVER_ERROR,

        /**
         * 起终点不在同一个建筑物中

         */
        INDOOR_ROUTE_NO_IN_BUILDING,

        /**
         * 起终点在同一个建筑物中

         */
        INDOOR_ROUTE_NO_IN_SAME_BUILDING,

        /**
         * 网络错误或者服务器内部错误

         */
        MASS_TRANSIT_SERVER_ERROR,

        /**
         * 公交检索参数有误，详见errorinfo

         */
        MASS_TRANSIT_OPTION_ERROR,

        /**
         * 给公交线路检索提供的POI二义
         */
        MASS_TRANSIT_NO_POI_ERROR,

        /**
         * 公交线路检索暂不支持跨城查询，建议这种情况下进行分段规划
         */
        MASS_TRANSIT_NOT_SUPPORT,

        /**
         * 未知的错误
         */
        UNKNOWN
    }

}
