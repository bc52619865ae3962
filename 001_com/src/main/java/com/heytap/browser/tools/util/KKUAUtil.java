/*
 * Encodes a map of Key to String as a compact binary record and decodes it back. Each Key is bound
 * to a one-byte index. serialize writes, for each entry, that byte followed by the value through
 * DataOutputStream.writeUTF, and deserialize reads such pairs until the input is exhausted. The
 * two static maps translate between Key and byte in each direction, and they are filled as the Key
 * constants are constructed during Key class initialisation.
 */
package com.heytap.browser.tools.util;

import android.text.TextUtils;

import com.heytap.browser.tools.StringConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 记录两端的参照
 */
public class KKUAUtil {

    /**
     * Reading Key.sMap here triggers Key class initialisation, so every constant is registered
     * before the reverse map is built below.
     */
    private static final HashMap<Key, Byte> sInternalMap = Key.sMap;
    private static final HashMap<Byte, Key> sInternalRevertMap;

    static {
        // Inverts Key to index. If two keys shared an index, only one would survive here, so
        // indexes must stay unique.
        sInternalRevertMap = new HashMap<>();
        for (Map.Entry<Key, Byte> entry : sInternalMap.entrySet()) {
            sInternalRevertMap.put(entry.getValue(), entry.getKey());
        }
    }

    private KKUAUtil() {}

    /**
     * Null or empty input yields an empty mutable map. Unknown indexes are read and dropped, so
     * records with newer keys still decode, and a repeated index keeps its last value. On a
     * truncated record the IOException is swallowed and the pairs read so far are returned: a
     * record cut inside the third value yields the first two.
     */
    public static Map<Key, String> deserialize(byte[] data) {
        if (data == null || data.length == 0) {
            return new HashMap<>();
        }
        HashMap<Key, String> map = new HashMap<>();
        DataInputStream stream = null;
        try {
            ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
            stream = new DataInputStream(byteInput);

            // For a ByteArrayInputStream, available() is exactly the number of unread bytes, so
            // the loop ends at the end of the data.
            while (stream.available() != 0) {
                byte index = stream.readByte();
                String value = stream.readUTF();

                if (sInternalRevertMap.containsKey(index)) {
                    map.put(sInternalRevertMap.get(index), value);
                }
            }
        } catch (IOException e) {
            // 读取出错时返回已解析的部分
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
        }
        return map;
    }

    /**
     * Read-only view over the registered keys; it cannot be used to add or remove keys.
     */
    public static Set<Key> keySet() {
        return Collections.unmodifiableSet(Key.sMap.keySet());
    }

    /**
     * Unregistered keys are skipped, and null values are written as empty strings, which
     * deserialize returns as "" rather than null. Entries follow the map's iteration order. {BV:
     * "1.6.1"} encodes to 8 bytes: index 0x01, length 0x00 0x05, then the five characters. Any
     * IOException, such as a value over writeUTF's 65535-byte limit, makes the whole result an
     * empty array, not a partial one.
     */
    public static byte[] serialize(Map<Key, String> map) {
        if (map == null || map.isEmpty()) {
            return new byte[] {};
        }

        DataOutputStream stream = null;
        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            stream = new DataOutputStream(byteOutput);
            for (Map.Entry<Key, String> entry : map.entrySet()) {
                if (sInternalMap.containsKey(entry.getKey())) {
                    stream.writeByte(sInternalMap.get(entry.getKey()));
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    stream.writeUTF(value);
                }
            }
            return byteOutput.toByteArray();
        } catch (IOException e) {
            return new byte[] {};
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The private constructor means the only Keys are the constants declared here, each one
     * registered in sMap. The index byte is what goes on the wire, so changing an existing index
     * breaks decoding of records already stored.
     */
    public static final class Key {
        /**
         * Declared before the constants so it exists when their constructors put into it; static
         * fields initialise in textual order, and placing it after them would make the first put
         * fail on null.
         */
        static final HashMap<Key, Byte> sMap = new HashMap<>();
        // 新加加的左边条，请填写一个当前未使用的最大index值
        // bv,版本号.例：1.6.1
        public static final Key BV = new Key((byte) 1, "bv");
        // bvc,版本号码.例:1610100
        public static final Key BVC = new Key((byte) 2, "bvc");
        // bc,logtag
        public static final Key BC = new Key((byte) 3, "bc");
        // dv,设备型号.例:Andriod
        public static final Key DV = new Key((byte) 4, "dv");
        // ov,系统型号.例:Android 8.1.0
        public static final Key OV = new Key((byte) 5, "ov");
        // cov,渠道ID
        public static final Key COV = new Key((byte) 6, "cov");
        // rv,系统版本
        public static final Key RV = new Key((byte) 7, "rv");
        // pi,packageName
        public static final Key PI = new Key((byte) 8, "pi");
        // SS.例：1280x720
        public static final Key SS = new Key((byte) 9, "ss");
        // nt,wifi
        public static final Key NT = new Key((byte) 10, "nt");
        // imei,IMEI号码
        public static final Key IMEI = new Key((byte) 11, "imei");
        // mp，手机厂商号
        public static final Key MP = new Key((byte) 12, "mp");
        public static final Key MPO = new Key((byte) 13, "mpo");
        // r,机型号
        public static final Key R = new Key((byte) 14, "r");
        // br,机型品牌
        public static final Key BR = new Key((byte) 15, "br");
        // aid,google平台生成的唯一id
        public static final Key AID = new Key((byte) 16, "aid");
        // oaid
        public static final Key OAID = new Key((byte) 17, "oaid");
        // vaid
        public static final Key VAID = new Key((byte) 18, "vaid");
        // uuid,由aid(多个optional)md5得来
        public static final Key UUID = new Key((byte) 19, "uuid");
        // sl,特征码key 
        public static final Key SL = new Key((byte) 20, "sl");
        // 登入账号的md5
        public static final Key OP_ACCOUNT = new Key((byte) 21, StringConstants.OP_ACCOUNT_KEY_NAME);
        // nm,网络运营商类别
        public static final Key NM = new Key((byte) 22, "nm");
        public static final Key IM = new Key((byte) 23, "im");
        public static final Key IV = new Key((byte) 24, "iv");
        // gl,google登入账号的md5
        public static final Key GL = new Key((byte) 25, "gl");
        // rev->uuid 来源区分   能区分常见异常标识来源
        public static final Key REV = new Key((byte) 26, "rev");
        // NS:网络制式:例:GPRS  0 数字网络制式, 1 CDMA网络制式
        public static final Key NS = new Key((byte) 27, "ns");
        //OUID 来自开机id
        public static final Key OUID = new Key((byte) 28, "ouid");
        //DUID 来自游客id
        public static final Key DUID = new Key((byte) 29, "duid");
        //BUUID 来自业务id
        public static final Key BUUID = new Key((byte) 30, "buuid");

        //PKG 包名
        public static final Key PKG = new Key((byte) 31, "pkg");

        //GAID 谷歌id
        public static final Key GAID = new Key((byte) 32, "gaid");

        // BL:电池电量
        public static final Key BL = new Key((byte) 33, "bl");
        // SR:手机分辨率
        public static final Key SR = new Key((byte) 34, "sr");
        // 渠道相关信息,只获取pe合作渠道信息
        public static final Key COVC = new Key((byte) 35, "covc");
        // PCBA 信息,中央服务站研发自定义编码
        public static final Key PCBA = new Key((byte) 36, "pcba");

        public static final Key DPR = new Key((byte) 37, "dpr");

        public static final Key AREA = new Key((byte) 38, "area");

        public static final Key OUID_STATUS = new Key((byte) 39, "ods");

        public static final Key AL = new Key((byte) 40, "al");
        public static final Key AC = new Key((byte) 41, "ac");
        public static final Key CC = new Key((byte) 42, "cc");

        public static final Key AVL = new Key((byte) 43, "avl");

        //多语言下的区号码
        public static final Key ENT = new Key((byte) 44, "ent");

        public static final Key SSOID = new Key((byte) 45, "ssoId");

        //app version
        public static final Key MAV = new Key((byte) 46, "mav");
        //channelappid
        public static final Key CA = new Key((byte) 47, "ca");
        //dt :1,用户口令,2,空口令
        public static final Key DT = new Key((byte) 48, "dt");
        //SIMR,SIM状态：SIM_READY（双卡槽且双卡都在位时为此状态）
        public static final Key SIMR = new Key((byte) 49, "simr");
        //MM,mac,当前连接的WIFI的Mac地址
        public static final Key MM = new Key((byte) 51, "mm");
        //lo,经纬度
        public static final Key LO = new Key((byte) 52, "lo");
        //kk spv
        public static final Key KKV = new Key((byte) 100, "kkspv");

        private final byte mIndex;
        private final String mName;

        private Key(byte index, String name) {
            mIndex = index;
            mName = name;
            sMap.put(this, index);
        }

        /**
         * Equality is by name string: a Key equals any object whose toString matches its name.
         */
        @Override
        public boolean equals(Object obj) {
            return TextUtils.equals(toString(), obj.toString());
        }

        public byte index() {
            return mIndex;
        }

        /**
         * The short text label (e.g. "bv" for BV), separate from the byte index that serialize
         * writes.
         */
        public String name() {
            return mName;
        }

        @Override
        public String toString() {
            return name();
        }
    }
}
