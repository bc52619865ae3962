/*
 * Static helpers for a text recognizer, plus an abstract Decoder2 base. The helpers resolve the
 * device region from system properties, cut prefixes and suffixes, and drop matches whose text
 * equals a configured filter string. They also check a matched text against numeric range
 * constraints chosen by its label data type, test suffixes against a shared static list, and read
 * little-endian integers. decode checks the request buffer's layout and then hands it to the
 * subclass's decodeBuffer. hasSuffixMatch reads the static suffixes field, so it returns false
 * until that list is set.
 */
package com.oplus.omes.pcc.ssdk.util;

import android.text.TextUtils;
import android.util.Log;

import decoder.DecodeRequest;
import decoder.Decoder2;
import tags.Preconditions;
import utils.DecodeResult;

import com.oplus.omes.pcc.ssdk.config.ConfigUtils;
import com.oplus.omes.pcc.ssdk.constant.DataRangeEnum;
import com.oplus.omes.pcc.ssdk.constant.LabelDataTypeEnum;
import com.oplus.omes.pcc.ssdk.entity.DataConstraintsRelation;
import com.oplus.omes.pcc.ssdk.entity.MatchedText;
import com.oplus.omes.pcc.ssdk.entity.RecognizedConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class RecognitionHelper implements Decoder2 {

    /**
     * Tries the property keys in order and keeps the first non-empty value; the two persist keys
     * are tried only after the three ro keys. The default locale's country comes before the
     * product locale. If every source is empty, the result is whatever the last lookup returned,
     * which may be empty.
     */
    public static String getRegion() {
        String region = getSystemProperty("ro.oplus.pipeline.region");
        if (TextUtils.isEmpty(region)) {
            region = getSystemProperty("ro.vendor.oplus.regionmark");
        }

        if (TextUtils.isEmpty(region)) {
            region = getSystemProperty("ro.oppo.regionmark");
        }

        if (TextUtils.isEmpty(region)) {
            region = getSystemProperty("persist.sys.oplus.region");
            if (TextUtils.isEmpty(region)) {
                region = getSystemProperty("persist.sys.oppo.region");
            }
        }

        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }

        if (TextUtils.isEmpty(region)) {
            region = getSystemProperty("ro.product.locale");
        }

        return region;
    }

    /**
     * Reads the property through reflection and passes "" as the default. Because get is static,
     * the receiver given to invoke is ignored. Each of the listed reflection failures is logged
     * under the "pcc-sdk" tag and leaves the result as "".
     */
    public static String getSystemProperty(String key) {
        String value = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) get.invoke(c, key, "");
        } catch (ClassNotFoundException e) {
            Log.e("pcc-sdk", e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e("pcc-sdk", e.getMessage());
        } catch (SecurityException e) {
            Log.e("pcc-sdk", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("pcc-sdk", e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("pcc-sdk", e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e("pcc-sdk", e.getMessage());
        }
        return value;
    }

    /**
     * Examples: ("abcdef", 3) gives "abc"; ("ab", 3) gives "ab" unchanged; any negative length
     * gives "".
     */
    public static String takePrefix(String text, int length) {
        if (text == null)
            return null;
        if (length < 0)
            return "";

        if (text.length() <= length)
            return text;

        return text.substring(0, length);
    }

    /**
     * Removes, in place, each result whose text equals some filter entry, ignoring case. When the
     * results or the filter set are null or empty, the list is left as it is. dynConfig and its
     * recognize param must be non-null once there are results to check.
     */
    public static void removeFilteredTexts(List<MatchedText> findedResults, RecognizedConfig dynConfig) {
        if (findedResults == null || findedResults.size() == 0)
            return;

        HashSet<String> filterSet = dynConfig.getRecognizeParam().getFieldValueDirectorFilterSet();
        if (filterSet == null || filterSet.size() == 0)
            return;

        // Matches are collected first and removed afterwards, so the list is never changed while
        // the for-each loop walks it. remove(Object) deletes the first element equal to each
        // collected match.
        List<MatchedText> filteredResults = new LinkedList<>();
        for (MatchedText mratchedText : findedResults) {
            for (String filterSetString : filterSet) {
                if (filterSetString.equalsIgnoreCase(mratchedText.getText())) {
                    filteredResults.add(mratchedText);
                    break;
                }
            }
        }

        if (filteredResults.size() > 0) {
            filteredResults.stream().forEach(data -> findedResults.remove(data));
        }
    }

    /**
     * Returns true when the label type is unknown, the relation is incomplete or the constraint
     * map is empty. Otherwise at least one constraint must be counted, and every counted
     * constraint must pass. Example: a String_Type match of length 4 with GREAT_THAN_AND_EQAUL 3
     * and LESS_THAN_AND_EQAUL 5 counts 2, passes 2, and returns true.
     */
    public static boolean matchesConstraints(MatchedText matchedText, int labelDataType, DataConstraintsRelation dataConstraintsRelation) {
        boolean isValided = true;
        LabelDataTypeEnum labelDataTypeEnum = LabelDataTypeEnum.fromValue(labelDataType);
        if (labelDataTypeEnum == null)
            return isValided;
        if (dataConstraintsRelation == null || dataConstraintsRelation.getDataConstrationsMap() == null || dataConstraintsRelation.getDataType() == null)
            return isValided;

        Map<String, Object> dataConstraintsMap = dataConstraintsRelation.getDataConstrationsMap();
        if (dataConstraintsMap == null || dataConstraintsMap.size() == 0)
            return isValided;

        int validateCount = 0;
        int passedValidateCount = 0;
        Iterator<Map.Entry<String, Object>> iterator = dataConstraintsMap.entrySet().iterator();
        if (labelDataTypeEnum == LabelDataTypeEnum.Date_Type) {
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                if (entry.getValue() == null)
                    continue;

                if (entry.getValue() instanceof List<?>) {
                    // Date constraints compare Integer, Long or numeric String values; a list is
                    // not compared.
                    List<Integer> valueList = (List<Integer>) entry.getValue();
                    // An empty list that is the only constraint accepts the match at once. Any
                    // other list entry is skipped without being counted.
                    if (valueList != null && valueList.size() == 0 && dataConstraintsMap.size() == 1) {
                        return true;
                    }
                    continue;
                }

                // The count is raised before the value type is checked. A Date constraint of any
                // type other than Integer, Long or String is therefore counted but can never pass,
                // and the result becomes false.
                validateCount += 1;

                if (entry.getValue() instanceof Integer || entry.getValue() instanceof Long || entry.getValue() instanceof String) {
                    // A String value must parse as an int. A match text shorter than four
                    // characters, or one whose first four characters are not digits, throws from
                    // the year parse below. Example: text "2023-05-01" with GREAT_THAN_AND_EQAUL
                    // 2020 passes because 2023 >= 2020.
                    int source = entry.getValue() instanceof String ? Integer.parseInt((String) entry.getValue()) : ((Number)entry.getValue()).intValue();
                    // Compares against the year, taken from the first four characters
                    long destination = Long.parseLong(matchedText.getText().substring(0, 4));
                    // Any other range key, such as the DECIMALVALID ones, is counted here but
                    // never passes.
                    switch (DataRangeEnum.fromName(entry.getKey())) {
                        case GREAT_THAN_AND_EQAUL:
                            if (destination >= source)
                                passedValidateCount += 1;
                            break;

                        case LESS_THAN_AND_EQAUL:
                            if (destination <= source)
                                passedValidateCount += 1;
                            break;

                        case EAUAL:
                            if (destination == source)
                                passedValidateCount += 1;
                            break;

                        case GREAT_THAN:
                            if (destination > source)
                                passedValidateCount += 1;
                            break;

                        case LESS_THAN:
                            if (destination < source)
                                passedValidateCount += 1;
                    }
                }
            }
        } else {
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                if (entry.getValue() == null)
                    continue;

                // String values are parsed as long and Integer or Long values are widened. Values
                // of any other type are skipped without being counted.
                long integerSection = 0;
                long sourceLength = 0;
                if (entry.getValue() instanceof String) {
                    sourceLength = Long.parseLong((String) entry.getValue());
                } else if (entry.getValue() instanceof Integer) {
                    sourceLength = (int)entry.getValue();
                } else if (entry.getValue() instanceof Long) {
                    sourceLength = (long)entry.getValue();
                } else if (entry.getValue() instanceof List<?>) {
                    List<Integer> valueList = (List<Integer>) entry.getValue();
                    if (valueList != null && valueList.size() == 0 && dataConstraintsMap.size() == 1) {
                        return true;
                    }
                    continue;
                } else {
                    continue;
                }

                validateCount += 1;
                DataRangeEnum dataRangeEnum = DataRangeEnum.fromName(entry.getKey());
                // Label types other than String_Type and IntegerFloat_Type_Type still count each
                // constraint but pass none, so they end false. String_Type compares the match's
                // reported length, not its text.
                if (labelDataTypeEnum == LabelDataTypeEnum.String_Type) {
                    switch (dataRangeEnum) {
                        case GREAT_THAN_AND_EQAUL:
                            if (matchedText.getLength() >= sourceLength)
                                passedValidateCount += 1;
                            break;

                        case LESS_THAN_AND_EQAUL:
                            if (matchedText.getLength() <= sourceLength)
                                passedValidateCount += 1;
                            break;

                        case EAUAL:
                            if (matchedText.getLength() == sourceLength)
                                passedValidateCount += 1;
                            break;

                        case GREAT_THAN:
                            if (matchedText.getLength() > sourceLength)
                                passedValidateCount += 1;
                            break;

                        case LESS_THAN:
                            if (matchedText.getLength() < sourceLength)
                                passedValidateCount += 1;
                    }
                } else if (labelDataTypeEnum == LabelDataTypeEnum.IntegerFloat_Type_Type) {
                    // Only the part before the dot is compared, so "12.75" is checked as 12; text
                    // without a dot compares as its whole value.
                    if (matchedText.getText().contains(".")) {
                        // String.split drops trailing empty parts, so "12." yields one part and
                        // "1.2.3" yields three. Either case makes the whole check return false at
                        // once.
                        String[] tmpArray = matchedText.getText().split("\\.");
                        if (tmpArray == null || tmpArray.length != 2)
                            return false;
                        integerSection = Long.parseLong(tmpArray[0]);
                    } else {
                        integerSection = Long.parseLong(matchedText.getText());
                    }

                    switch (dataRangeEnum) {
                        case GREAT_THAN_AND_EQAUL:
                            if (integerSection >= sourceLength)
                                passedValidateCount += 1;
                            break;

                        case LESS_THAN_AND_EQAUL:
                            if (integerSection <= sourceLength)
                                passedValidateCount += 1;
                            break;

                        case EAUAL:
                            if (integerSection == sourceLength)
                                passedValidateCount += 1;
                            break;

                        case GREAT_THAN:
                            if (integerSection > sourceLength)
                                passedValidateCount += 1;
                            break;

                        case LESS_THAN:
                            if (integerSection < sourceLength)
                                passedValidateCount += 1;
                            break;

                        // Passes when the number of digits after the dot is at most the limit. For
                        // example, "3.141" with limit 2 fails because it has 3 digits. Text
                        // without a dot never passes either decimal limit.
                        case DECIMALVALID_UP_LIMIT:
                            if (matchedText.getText().contains(".")) {
                                String[] tmpArray = matchedText.getText().split("\\.");
                                if (tmpArray != null && tmpArray.length == 2 && tmpArray[1].length() <= sourceLength)
                                    passedValidateCount += 1;
                            }
                            break;

                        case DECIMALVALID_DOWN_LIMIT:
                            if (matchedText.getText().contains(".")) {
                                String[] tmpArray = matchedText.getText().split("\\.");
                                if (tmpArray != null && tmpArray.length == 2 && tmpArray[1].length() >= sourceLength)
                                    passedValidateCount += 1;
                            }
                            break;
                    }
                }
            }
        }

        // Example: with three counted constraints of which two passed, 3 != 2, so the result is
        // false.
        if (validateCount < 1 || validateCount != passedValidateCount)
            isValided = false;
        return isValided;
    }

    /**
     * A single list shared by all callers. It must be assigned before hasSuffixMatch can report a
     * match.
     */
    public static List<String> suffixes;
    // True when a suffix ends one or two characters before the end of the text.
    public static boolean hasSuffixMatch(String text) {
        if (ConfigUtils.isCollectionEmpty(suffixes))
            return false;

        boolean result = false;
        for (String suffix : suffixes) {
            // Example: text "abcX" with suffix "abc" matches because "abc", the text minus one
            // character, ends with it. Text "abc" with suffix "bc" does not, since neither "ab"
            // nor "a" ends with "bc". The text must be non-null.
            if (text.indexOf(suffix) >= 0) {
                if (text.length() > 1) {
                    if (text.substring(0, text.length() - 1).endsWith(suffix)
                            || text.substring(0, text.length() - 2).endsWith(suffix)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Examples: ("abcdef", 2) gives "ef"; ("ab", 5) gives "ab"; any negative length gives "".
     */
    public static String takeSuffix(String text, int length) {
        if (text == null)
            return null;
        if (length < 0)
            return "";

        if (text.length() <= length)
            return text;

        return text.substring(text.length() - length);
    }

    // Reads a little-endian 32-bit integer.
    public static int readInt(byte[] buffer, int offset) {
        // offset through offset + 3 must lie inside the array. The top byte is not masked, but the
        // shift by 24 keeps only its low eight bits. So {1,0,0,0} gives 1, and {0,0,0,(byte)0x80}
        // gives Integer.MIN_VALUE.
        return (buffer[offset] & 0xFF)
                | ((buffer[offset + 1] & 0xFF) << 8)
                | ((buffer[offset + 2] & 0xFF) << 16) | (buffer[offset + 3] << 24);
    }

    @Override
    public DecodeResult decode(DecodeRequest request) {
        ByteBuffer buffer = request.buffer;

        // Requires position 0 and an accessible backing array at offset 0, so subclasses can index
        // buffer.array() directly with buffer positions.
        Preconditions.check(buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0);

        return decodeBuffer(request, buffer);
    }

    /**
     * Receives the same buffer object as request.buffer, already checked by decode.
     */
    public abstract DecodeResult decodeBuffer(DecodeRequest request, ByteBuffer buffer);
}
