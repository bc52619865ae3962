/*
 * Classifies single characters into segment kinds used to split text: each constant answers
 * whether a character belongs to it (valid), whether it ends a segment (isEndFlags) and whether it
 * may join two runs of that kind (isConnectSign). getEnumByChar picks one basic kind per character
 * by testing LETTER, NUMBER, CN, then CONNECTOR in that order. The combined kinds CN_NUMBER,
 * ALPHANUMERIC and CN_ALPHANUMERIC build their valid tests from the basic ones. The static helpers
 * map names to constants and list the kinds with their descriptions.
 */
package com.oplus.omes.ssdk.desen.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * SegmentEnum
 *
 **/
public enum SegmentEnum {

    SPECIAL_SYMBOL {
        /**
         * 判断某个字符是否有效
         * @param e 字符
         * @return 是否有效
         */
        @Override
        public boolean valid(char e) {
            // Covers the printable ASCII symbols between the digit and letter ranges plus a few
            // full-width marks; since ',' ';' and ':' fall in these ranges, they are valid here as
            // well as in PUNCTUATION_SYMBOL, while space is not.
            return ('!' <= e && e <= '/') || (':' <= e && e <= '@')
                    || ('[' <= e && e <= '`') || ('{' <= e && e <= '~')
                    || e == '\t' || e == '）' || e == '（'|| e == '、'|| e == '《'|| e == '》' || e == '×';
        }

        /**
         * 判断此字符是否为分句符号，如::,.等等
         * @param e 字符
         * @return 是否为分句符号
         */
        @Override
        public boolean isEndFlags(char e) {
            return false;
        }

        /**
         * 将字符串转换成连接符类型,方便开发者进行分析
         * @return 连接符类型
         */
        @Override
        public String getName() {
            // Differs from the constant name SPECIAL_SYMBOL, so passing this value to
            // getEnumByName returns null.
            return "SPECIAL";
        }

        @Override
        public boolean isConnectSign(char e) {
            // isEndFlags is always false for this kind, so no character ever counts as its
            // connector.
            return isEndFlags(e);
        }

        /**
         * 获取描述
         * @return 描述
         */
        @Override
        public String getDesc() {
            return "其他特殊符号, 如密码中会出现的";
        }
    },

    PUNCTUATION_SYMBOL {
        @Override
        public boolean valid(char e) {
            // Accepts exactly the ten characters of isSegmentEndFlags: half- and full-width comma,
            // semicolon and colon, the ideographic full stop, CR, LF and space.
            return  e == ',' || e == ';' || e == ':'
                    || e == '，'|| e == '；' || e == '：' || e == '。'
                    ||e=='\r'||e=='\n'||e==' ';
        }

        @Override
        public boolean isEndFlags(char e) {
            return false;
        }

        @Override
        public String getName() {
            // Differs from the constant name PUNCTUATION_SYMBOL, so getEnumByName cannot resolve
            // this value.
            return "PUNCTUATION";
        }

        @Override
        public boolean isConnectSign(char e) {
            // Always false, as for SPECIAL_SYMBOL.
            return isEndFlags(e);
        }

        @Override
        public String getDesc() {
            return "常见标点符号-- 分词符号";
        }
    },

    LETTER {
        @Override
        public boolean valid(char e) {
            // ASCII letters only; full-width or accented letters such as 'é' are not LETTER.
            return 'A' <= e && e <= 'Z' || 'a' <= e && e <= 'z';
        }

        @Override
        public boolean isEndFlags(char e) {
            return false;
        }

        @Override
        public String getName() {
            return "LETTER";
        }

        @Override
        public boolean isConnectSign(char e) {
            // Always false, so letters are never joined across another character.
            return isEndFlags(e);
        }

        @Override
        public String getDesc() {
            return "英文字母";
        }

    },

    /**
     * A digit run may be joined by any character that is not an ASCII letter or CN character,
     * including digits, '-', '.', spaces and full-width punctuation; in "138-0000" the '-' is a
     * connector, in "12a3" the 'a' is not.
     */
    NUMBER {
        @Override
        public boolean valid(char e) {
            // ASCII digits only; full-width digits such as '１' do not count.
            return '0' <= e && e <= '9';
        }

        @Override
        public boolean isEndFlags(char e) {
            return false;
        }

        @Override
        public String getName() {
            return "NUMBER";
        }

        /**
         * 判断此字符是否为连接,连接符是连接两个同类型字符的符号
         * @param e 字符
         * @return 是否为连接符
         */
        @Override
        public boolean isConnectSign(char e) {
            // 如果此字符是字母或者中文,则不为连接符
            return !(SegmentEnum.LETTER.valid(e) || SegmentEnum.CN.valid(e));
        }

        @Override
        public String getDesc() {
            return "纯数字";
        }

    },

    CN_NUMBER {
        /**
         * 判断此字符是否为分句符号，如::,.等等
         *
         * @param e
         * @return
         */
        @Override
        public boolean isEndFlags(char e) {
            // Ends a segment on the shared ten-character separator set.
            return SegmentEnum.isSegmentEndFlags(e);
        }

        @Override
        public boolean valid(char e) {
            // Union of CN and NUMBER: '中' and '7' are valid, 'a' is not.
            return CN.valid(e) || NUMBER.valid(e);
        }

        @Override
        public String getName() {
            return "CN_NUMBER";
        }

        @Override
        public boolean isConnectSign(char e) {
            // Reuses isEndFlags, so for this kind a separator both ends a segment and counts as a
            // connector.
            return  isEndFlags(e);
        }

        @Override
        public String getDesc() {
            return "中文和数字组合";
        }
    },

    ALPHANUMERIC {
        @Override
        public boolean isEndFlags(char ch) {
            // Ends a segment on the shared separator set, which isConnectSign below excludes, so a
            // separator here is an end but never a connector.
            return SegmentEnum.isSegmentEndFlags(ch);
        }

        @Override
        public boolean valid(char e) {
            // Union of NUMBER and LETTER; CN characters are not valid here.
            return NUMBER.valid(e) || LETTER.valid(e);
        }

        @Override
        public String getName() {
            return "ALPHANUMERIC";
        }

        @Override
        public boolean isConnectSign(char e) {
            // Connectors are whatever remains after excluding letters, digits, CN characters and
            // the ten separators: in "AB-12" the '-' is a connector, in "AB 12" the space is not,
            // and '_', '@' and '.' also count.
            return  !(LETTER.valid(e) || NUMBER.valid(e)
                    || CN.valid(e)
                    || e == ',' || e == ';'|| e == '。'
                    || e == '；' || e == '，'
                    ||e=='\r'||e=='\n'||e==' '
                    ||e==':'||e=='：');
        }



        @Override
        public String getDesc() {
            return "英文字母和数字组合";
        }
    },

    ASCII {
        @Override
        public boolean valid(char e) {
            // Every char up to 127 is valid, control characters included; char is unsigned, so
            // there is no negative case.
            return e <= 127;
        }

        @Override
        public boolean isEndFlags(char e) {
            return false;
        }

        @Override
        public String getName() {
            return "ASCII";
        }

        @Override
        public boolean isConnectSign(char e) {
            // Every character counts as a connector for ASCII, and likewise for CONNECTOR below.
            return true;
        }

        @Override
        public String getDesc() {
            return "ASCII字符";
        }
    },

    CONNECTOR {
        @Override
        public boolean valid(char e) {
            // ASCII characters that are neither letters nor digits, such as '-', '@', space, tab
            // and control characters; full-width punctuation lies above 127 and is not CONNECTOR.
            return ASCII.valid(e) && !(NUMBER.valid(e) || LETTER.valid(e));
        }

        @Override
        public boolean isEndFlags(char e) {
            return false;
        }

        @Override
        public String getName() {
            return "CONNECTOR";
        }

        @Override
        public boolean isConnectSign(char e) {
            return true;
        }

        @Override
        public String getDesc() {
            return "连接符";
        }
    },

    CN {
        /**
         * 判断某个字符是否有效
         * @param e 字符
         * @return 是否有效
         */
        @Override
        public boolean valid(char e) {
            // Covers U+4E00 to U+9FA5, the same range the text config loaders keep; ideographs
            // outside it and full-width punctuation are not CN.
            return '\u4E00' <= e && e <= '\u9FA5';
        }

        /**
         * 判断此字符是否为分句符号，如::,.等等
         * @param e 字符
         * @return 是否为分句符号
         */
        @Override
        public boolean isEndFlags(char e) {
            return false;
        }

        /**
         * 将字符串转换成连接符类型,方便开发者进行分析
         * @return 连接符类型
         */
        @Override
        public String getName() {
            return "CN";
        }

        /**
         * 判断此字符是否为连接,连接符是连接两个同类型字符的符号
         * @param e 字符
         * @return 是否为连接符
         */
        @Override
        public boolean isConnectSign(char e) {
            // The ten separators of isSegmentEndFlags listed inline: a Chinese run may be joined
            // across a comma, colon, semicolon, full stop, line break or space, but not across
            // '-'.
            return  e == ',' || e == ';'|| e == '。'
                    || e == '；' || e == '，'
                    ||e=='\r'||e=='\n'||e==' '
                    ||e==':'||e=='：';
        }

        /**
         * 获取描述
         * @return 描述
         */
        @Override
        public String getDesc() {
            return "中文";
        }
    },

    CN_ALPHANUMERIC {
        /**
         * 判断此字符是否为分句符号，如::,.等等
         * @param e 字符
         * @return 是否为分句符号
         */
        @Override
        public boolean isEndFlags(char e) {
            return false;
        }

        /**
         * 判断某个字符是否有效
         * @param e 字符
         * @return 是否有效
         */
        @Override
        public boolean valid(char e) {
            // Union of the three basic kinds, so '中', 'a' and '7' are all valid while '-' is not.
            return LETTER.valid(e) || NUMBER.valid(e) || CN.valid(e);
        }

        /**
         * 将字符串转换成连接符类型,方便开发者进行分析
         * @return 连接符类型
         */
        @Override
        public String getName() {
            return "CN_ALPHANUMERIC";
        }

        /**
         * 判断此字符是否为连接,连接符是连接两个同类型字符的符号
         * @param e 字符
         * @return 是否为连接符
         */
        @Override
        public boolean isConnectSign(char e) {
            // Same ten separators as CN.isConnectSign.
            return  e == ',' || e == ';'|| e == '。'
                    || e == '；' || e == '，'
                    ||e=='\r'||e=='\n'||e==' '
                    ||e==':'||e=='：';
        }

        /**
         * 获取描述
         * @return 描述
         */
        @Override
        public String getDesc() {
            return "中文,数字和字母组合";
        }
    },

    IGNORE {
        /**
         * 判断此字符是否为分句符号，如::,.等等
         *
         * @param e
         * @return
         */
        @Override
        public boolean isEndFlags(char e) {
            return false;
        }

        @Override
        public boolean valid(char e) {
            // Every test of IGNORE is false, so no character belongs to, ends or joins an IGNORE
            // segment.
            return false;
        }

        @Override
        public String getName() {
            return "IGNORE";
        }

        @Override
        public boolean isConnectSign(char e) {
            return false;
        }

        @Override
        public String getDesc() {
            return "忽略";
        }
    };

    /**
     * 判断某个字符是否有效
     * @param e 字符
     * @return 是否有效
     */
    public abstract boolean valid(char e);

    /**
     * 判断此字符是否为分句符号，如::,.等等
     * @param e 字符
     * @return 是否为分句符号
     */
    public abstract boolean isEndFlags(char e);

    /**
     * 将字符串转换成连接符类型,方便开发者进行分析
     * @return 连接符类型
     */
    public abstract  String getName();


    /**
     * 按照字母,数字和中文区分。如果都不在这三个类型里，返回null。如果为连接符，返回连接符
     *
     * @param ch
     * @return
     */
    public static SegmentEnum getEnumByChar(char ch) {
        // Checks run LETTER, NUMBER, CN, CONNECTOR in turn: 'a' gives LETTER, '5' NUMBER, '中' CN,
        // '-' CONNECTOR, and '，' (above 127 and outside CN) gives null; combined kinds are never
        // returned here.
        if (SegmentEnum.LETTER.valid(ch)) {
            return SegmentEnum.LETTER;
        } else if (SegmentEnum.NUMBER.valid(ch)) {
            return SegmentEnum.NUMBER;
        } else if (SegmentEnum.CN.valid(ch)) {
            return SegmentEnum.CN;
        } else if (SegmentEnum.CONNECTOR.valid(ch)) {
            return SegmentEnum.CONNECTOR;
        } else {
            return null;
        }
    }

    /**
     * 根据枚举的名称，获取枚举类型
     *
     * @param name
     * @return
     */
    public static SegmentEnum getEnumByName(String name) {
        SegmentEnum[] segments = SegmentEnum.values();
        for (SegmentEnum segment : segments) {
            // Exact, case-sensitive match on the constant name; a null name throws
            // NullPointerException here and an unknown name returns null.
            if (name.equals(segment.name())) {
                return segment;
            }
        }
        return null;
    }

    /**
     * 判断此字符是否为连接,连接符是连接两个同类型字符的符号
     * @param e 字符
     * @return 是否为连接符
     */
    public abstract boolean isConnectSign(char e);



    /**
     * 获取描述
     * @return 描述
     */
    public abstract String getDesc();



    public static Map<String, String> getMap() {
        SegmentEnum[] segments = SegmentEnum.values();
        Map<String, String> segmentsDict = new HashMap<>(segments.length);
        for (SegmentEnum segment : segments) {
            // CONNECTOR, IGNORE and ASCII are skipped, so the map holds the other 8 constant names
            // mapped to their descriptions, in no defined order.
            if (segment.name().equals(SegmentEnum.CONNECTOR.name())
                    || segment.name().equals(SegmentEnum.IGNORE.name())
                    || segment.name().equals(SegmentEnum.ASCII.name())) {
                continue;
            }
            segmentsDict.put(segment.name(), segment.getDesc());
        }
        return segmentsDict;
    }

    /**
     * 判断是否为数字和英文
     *
     * @param segment
     * @return
     */
    public static boolean isAlphanumeric(SegmentEnum segment) {
        // A null segment throws NullPointerException; ALPHANUMERIC counts, but CN_ALPHANUMERIC
        // does not.
        return segment.equals(SegmentEnum.LETTER)
                || segment.equals(SegmentEnum.NUMBER)
                || segment.equals(SegmentEnum.ALPHANUMERIC);
    }


    private static  boolean isSegmentEndFlags(char ch){
        // Shared separator set used by CN_NUMBER and ALPHANUMERIC for isEndFlags.
        return ch == ',' || ch == ';' || ch == '。'||ch=='；' || ch == '，'||ch=='\r'||ch=='\n'||ch==' '||ch==':'||ch=='：';

    }



    /**
     * 将名称表转换为成枚举列表
     *
     * @param names
     * @return
     */
    public static SegmentEnum[] names2Enums(String[] names) {
        SegmentEnum[] segmentEnums = new SegmentEnum[names.length];
        for (int i = 0; i < names.length; i++) {
            // Names map one-to-one in order; an unknown name leaves null in its slot, so the
            // result has the input's length and may hold nulls.
            segmentEnums[i] = getEnumByName(names[i]);
        }
        return segmentEnums;
    }
}
