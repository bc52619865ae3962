/*
 * Holds the settings for one recognition rule as a mutable, serializable bean. These cover the
 * data type and value-recognition type, and the matching and filtering word sets for field names,
 * field descriptions and field values. They also cover the pass score, regex, engine way and
 * label-relation data. Several fields have a typed setter plus a String overload that parses
 * decimal text or a comma list into the same field. Getters return the stored objects themselves,
 * so sets and maps handed out can be changed by the caller and the change shows here.
 */
package com.oplus.omes.pcc.ssdk.entity;

import com.oplus.omes.pcc.ssdk.constant.MatcherWordAlgEnum;
import com.oplus.omes.pcc.ssdk.constant.RecognizeEngineWayEnum;
import com.oplus.omes.pcc.ssdk.exception.DataRecognizedException;
import com.oplus.omes.pcc.ssdk.recognize.regex.RecognizeCallback;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class RecognizeParam implements Serializable {
    /**
     * Package prefix, returned unchanged by getPrefixCustomClassPath; nothing in this class
     * combines it with customClassFullName.
     */
    private static final String prefixCustomClassPath = "com.oplus.omes.pcc.ssdk.recognize.regex.";
    // 数据类型
    private Integer dataType = 0;
    // 识别算法类型
    private int fieldValueRecognizeType = 0;
    // 识别回调函数
    private RecognizeCallback recognizeCallback = null;

    // 匹配词条字段
    private HashSet<String> fieldNameMatcherSet = null;
    // 过滤词条
    private HashSet<String> fieldNameFilterSet = null;
    // 字段描述匹配集合
    private HashSet<String> fieldNameDescMatcherSet;
    // 字段描述过滤集合
    private HashSet<String> fieldNameDescFilterSet;
    // 字段内容直接匹配集合
    private HashSet<String> fieldValueDirectorMatcherSet;
    // 字段内容直接过滤集合
    private HashSet<String> fieldValueDirectorFilterSet;
    // 内容直接匹配集合(不区分字段)
    private HashSet<String> direcMatcherDataSet;
    // 内容直接过滤集合（不区分字段）
    private HashSet<String> direcFilterDataSet;

    // 词条匹配算法类型
    private MatcherWordAlgEnum matcherWordAlgType = MatcherWordAlgEnum.ALL_MATCH;
    // 识别通过分数
    private double passPoint = 0.5;

    /**
     * Defaults to false; read both by isDirectorFilter and, boxed, by getDirectorFilter, which
     * therefore never returns null.
     */
    private boolean isDirectorFilter;
    /**
     * Defaults to false; read both by isRegex and, boxed, by getRegex.
     */
    private boolean isRegex;
    // 本地or系统
    private RecognizeEngineWayEnum recognizeEngineWayEnum = RecognizeEngineWayEnum.SYSTEM;
    // 自定义实现全路径
    private String customClassFullName;
    // 识别标签字段与内容是且or或
    private DataConstraintsRelation dataConstraintsRelation;
    // 标签与其余标签的关联关系
    private String labelObjectRelation;
    // 正则表达式
    private String regexExpression;

    // 关联的标签参数
    private List<DataAssocitedRelation> labelObjectRelationList;
    /**
     * Starts as an empty, non-null map, but setExtendedParamMap can replace it with any map, null
     * included.
     */
    private HashMap<String, String> extendedParamMap = new HashMap<>();

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setDirectorFilter(boolean isDirectorFilter) {
        this.isDirectorFilter = isDirectorFilter;
    }

    public void setMatcherWordAlgType(MatcherWordAlgEnum matcherWordAlgType) {
        this.matcherWordAlgType = matcherWordAlgType;
    }

    public void setRecognizeEngineWayEnum(RecognizeEngineWayEnum recognizeEngineWayEnum) {
        this.recognizeEngineWayEnum = recognizeEngineWayEnum;
    }

    public void setRegex(boolean isRegex) {
        this.isRegex = isRegex;
    }

    /**
     * Parses with Integer.parseInt, so "3" stores 3, while "3.0", " 3" or null throw
     * NumberFormatException and keep the old value.
     */
    public void setDataType(String dataType){
       this.dataType = Integer.parseInt(dataType);
    };

    /**
     * Unboxing a null argument throws NullPointerException.
     */
    public void setDirectorFilter(Boolean directorFilter) {
        isDirectorFilter = directorFilter;
    }

    /**
     * Codes are enum ordinals, so "0" picks the first declared MatcherWordAlgEnum constant, and
     * reordering the enum changes what each code means. Non-numeric text throws
     * NumberFormatException, and a number outside 0..values().length-1 throws
     * DataRecognizedException. In both cases the previous value is kept.
     */
    public void setMatcherWordAlgType(String matcherWordAlgType) {
        int code = Integer.parseInt(matcherWordAlgType);
        for (MatcherWordAlgEnum obj : MatcherWordAlgEnum.values()) {
            if (obj.ordinal() == code) {
                this.matcherWordAlgType = obj;
                return;
            }
        }
        throw new DataRecognizedException(String.format("Unrecognized MatcherWordAlgEnum:%d", code));
    }

    /**
     * Same ordinal lookup as setMatcherWordAlgType, against RecognizeEngineWayEnum; on a parse or
     * lookup failure the previous value, SYSTEM unless changed, stays.
     */
    public void setRecognizeEngineWayEnum(String recognizeEngineWay) {
        int code = Integer.parseInt(recognizeEngineWay);
        for (RecognizeEngineWayEnum obj : RecognizeEngineWayEnum.values()) {
            if (obj.ordinal() == code) {
                this.recognizeEngineWayEnum = obj;
                return;
            }
        }
        throw new DataRecognizedException(String.format("Unrecognized recognize way:%d", code));
    }

    /**
     * Unboxing a null argument throws NullPointerException.
     */
    public void setRegex(Boolean regex) {
        isRegex = regex;
    }


    /**
     * @return 返回的是项目包名前缀
     */
    public static String getPrefixCustomClassPath() {
        return prefixCustomClassPath;
    }


    public String getCustomClassFullName() {
        return customClassFullName;
    }

    public DataConstraintsRelation getDataConstraintsRelation() {
        return dataConstraintsRelation;
    }

    public int getDataType() {
        return dataType;
    }

    public HashSet<String> getDirecFilterDataSet() {
        return direcFilterDataSet;
    }

    public HashSet<String> getDirecMatcherDataSet() {
        return direcMatcherDataSet;
    }

    public Boolean getDirectorFilter() {
        return isDirectorFilter;
    }

    /**
     * Returns the live map, so entries the caller puts here become part of this object's
     * parameters.
     */
    public HashMap<String, String> getExtendedParamMap() {
        return extendedParamMap;
    }

    public HashSet<String> getFieldNameDescFilterSet() {
        return fieldNameDescFilterSet;
    }

    public HashSet<String> getFieldNameDescMatcherSet() {
        return fieldNameDescMatcherSet;
    }

    public HashSet<String> getFieldNameFilterSet() {
        return fieldNameFilterSet;
    }

    public HashSet<String> getFieldNameMatcherSet() {
        return fieldNameMatcherSet;
    }

    public HashSet<String> getFieldValueDirectorFilterSet() {
        return fieldValueDirectorFilterSet;
    }

    public HashSet<String> getFieldValueDirectorMatcherSet() {
        return fieldValueDirectorMatcherSet;
    }

    public int getFieldValueRecognizeType() {
        return fieldValueRecognizeType;
    }

    public String getLabelObjectRelation() {
        return labelObjectRelation;
    }

    public List<DataAssocitedRelation> getLabelObjectRelationList() {
        return labelObjectRelationList;
    }

    public MatcherWordAlgEnum getMatcherWordAlgType() {
        return matcherWordAlgType;
    }

    public double getPassPoint() {
        return passPoint;
    }

    public RecognizeCallback getRecognizeCallback() {
        return recognizeCallback;
    }

    public RecognizeEngineWayEnum getRecognizeEngineWayEnum() {
        return recognizeEngineWayEnum;
    }

    public Boolean getRegex() {
        return isRegex;
    }

    public String getRegexExpression() {
        return regexExpression;
    }

    public boolean isDirectorFilter() {
        return isDirectorFilter;
    }

    public boolean isRegex() {
        return isRegex;
    }

    /**
     * Splits on commas into a new set that replaces fieldNameMatcherSet: "a,b,a" gives {a,b} and
     * "a,,b" keeps an empty entry. Items are not trimmed, so "a, b" yields "a" and " b".
     * String.split drops trailing empties, so "a,b," gives {a,b}, "" gives a set holding one empty
     * string, and "," gives an empty array, leaving the old set in place. Null throws
     * NullPointerException.
     */
    public void setColumnNameMatcher(String columnName) {
        String[] columns = columnName.split(",");
        if (columns != null && columns.length > 0) {
            fieldNameMatcherSet = new HashSet<>(Arrays.asList(columns));
        }
    }

    /**
     * Same splitting rules as setColumnNameMatcher, but fills fieldNameFilterSet.
     */
    public void setColumnNameNotMatcher(String columnNameNotMatcher) {
        String[] columns = columnNameNotMatcher.split(",");
        if (columns != null && columns.length > 0) {
            fieldNameFilterSet = new HashSet<>(Arrays.asList(columns));
        }
    }

    public void setCustomClassFullName(String customClassFullName) {
        this.customClassFullName = customClassFullName;
    }

    public void setDataConstraintsRelation(DataConstraintsRelation dataConstraintsRelation) {
        this.dataConstraintsRelation = dataConstraintsRelation;
    }

    public void setDirecFilterDataSet(HashSet<String> direcFilterDataSet) {
        this.direcFilterDataSet = direcFilterDataSet;
    }

    public void setDirecMatcherDataSet(HashSet<String> direcMatcherDataSet) {
        this.direcMatcherDataSet = direcMatcherDataSet;
    }

    public void setExtendedParamMap(HashMap<String, String> extendedParamMap) {
        this.extendedParamMap = extendedParamMap;
    }

    public void setFieldNameDescFilterSet(HashSet<String> fieldNameDescFilterSet) {
        this.fieldNameDescFilterSet = fieldNameDescFilterSet;
    }

    public void setFieldNameDescMatcherSet(HashSet<String> fieldNameDescMatcherSet) {
        this.fieldNameDescMatcherSet = fieldNameDescMatcherSet;
    }

    public void setFieldNameFilterSet(HashSet<String> fieldNameFilterSet) {
        this.fieldNameFilterSet = fieldNameFilterSet;
    }

    public void setFieldNameMatcherSet(HashSet<String> fieldNameMatcherSet) {
        this.fieldNameMatcherSet = fieldNameMatcherSet;
    }

    public void setFieldValueDirectorFilterSet(HashSet<String> fieldValueDirectorFilterSet) {
        this.fieldValueDirectorFilterSet = fieldValueDirectorFilterSet;
    }

    public void setFieldValueDirectorMatcherSet(HashSet<String> fieldValueDirectorMatcherSet) {
        this.fieldValueDirectorMatcherSet = fieldValueDirectorMatcherSet;
    }

    public void setFieldValueRecognizeType(int fieldValueRecognizeType) {
        this.fieldValueRecognizeType = fieldValueRecognizeType;
    }

    public void setLabelObjectRelation(String labelObjectRelation) {
        this.labelObjectRelation = labelObjectRelation;
    }

    public void setLabelObjectRelationList(List<DataAssocitedRelation> labelObjectRelationList) {
        this.labelObjectRelationList = labelObjectRelationList;
    }

    public void setPassPoint(double passPoint) {
        this.passPoint = passPoint;
    }

    /**
     * Writes fieldValueRecognizeType, the same field as setFieldValueRecognizeType, after parsing
     * decimal text; bad text throws NumberFormatException.
     */
    public void setRecognizeAlgType(String recognizeAlgType) {
        this.fieldValueRecognizeType = Integer.parseInt(recognizeAlgType);
    }

    public void setRecognizeCallback(RecognizeCallback recognizeCallback) {
        this.recognizeCallback = recognizeCallback;
    }

    public void setRegexExpression(String regexExpression) {
        this.regexExpression = regexExpression;
    }

    @Override
    public String toString() {
        // Prints only five fields; the word sets, flags, regex, engine way and relation data are
        // left out.
        return "RecognizeParam{" +
                "customClassFullName='" + customClassFullName + '\'' +
                ", dataType=" + dataType +
                ", recognizeType=" + fieldValueRecognizeType +
                ", passPoint=" + passPoint +
                ", extendedParamMap=" + extendedParamMap +
                '}';
    }
}
