/*
 * Describes one label: its code, names, sensitivity level, categories, implementing class name,
 * configuration mode, and word-matching area and word types. It also holds a RecognizeParam with
 * the label's recognition settings. The label code is passed to the only constructor, and every
 * other field is set afterwards through setters. String overloads parse text for the level and the
 * word types.
 */
package com.oplus.omes.pcc.ssdk.entity;

import com.oplus.omes.pcc.ssdk.constant.LabelConfigModeEnum;
import com.oplus.omes.pcc.ssdk.constant.SegmentEnum;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

public class RecognizedConfig implements Serializable {
    // 标签代码
    private String senLabelCode;
    // 标签名称
    private String labelName;
    // 标签描述
    private String sensitivityName;
    // 敏感级别
    private int sensitivityLevel = 1;
    // 所属分类
    private List<String> belongTo;
    // 实现类
    private String className;
    // 标签配置方式
    private LabelConfigModeEnum labelConfigModeEnum = LabelConfigModeEnum.LabeleFromConfigFile;
    /**
     * Created eagerly so getRecognizeParam returns a usable object without a prior set call;
     * setRecognizeParam can still replace it, null included.
     */
    private RecognizeParam recognizeParam = new RecognizeParam();
    // 词条匹配域
    private HashSet<String> areaSet;
    // 词条匹配词性
    private SegmentEnum[] wordTypes;

    public void setSensitivityLevel(int sensitivityLevel) {
        this.sensitivityLevel = sensitivityLevel;
    }

    public void setWordTypes(SegmentEnum[] wordTypes) {
        this.wordTypes = wordTypes;
    }

    /**
     * Parses decimal text with Integer.parseInt; bad or null text throws NumberFormatException and
     * keeps the old level.
     */
    public void setSensitivityLevel(String sensitivityLevel) {
        this.sensitivityLevel = Integer.parseInt(sensitivityLevel);
    }


    /**
     * Builds one array slot per comma-separated token and fills it with the SegmentEnum whose
     * name() equals the token exactly, case and spaces included. A token with no match leaves null
     * in its slot, so a two-token list with one unknown name yields a two-element array containing
     * a null. String.split drops trailing empty tokens, and a null argument throws
     * NullPointerException.
     */
    public void setWordTypes(String wordTypes) {
        String[] wordTpArray = wordTypes.split(",");
        SegmentEnum[] segmentEnumArray = new SegmentEnum[wordTpArray.length];
        for (int i = 0; i < wordTpArray.length; i++) {
            String wt = wordTpArray[i];
            for (SegmentEnum segmentEnum : SegmentEnum.values()) {
                if (wt.equals(segmentEnum.name())) {
                    segmentEnumArray[i] = segmentEnum;
                    break;
                }
            }
        }

        this.wordTypes = segmentEnumArray;
    }

    /**
     * The only constructor, so each instance starts with the given label code, which is stored as
     * passed.
     */
    public RecognizedConfig(String senLabelCode) {
        this.senLabelCode = senLabelCode;
    }


    public HashSet<String> getAreaSet() {
        return areaSet;
    }

    public List<String> getBelongTo() {
        return belongTo;
    }

    public String getClassName() {
        return className;
    }

    public LabelConfigModeEnum getLabelConfigModeEnum() {
        return labelConfigModeEnum;
    }

    public String getLabelName() {
        return labelName;
    }

    public RecognizeParam getRecognizeParam() {
        return recognizeParam;
    }

    public String getSenLabelCode() {
        return senLabelCode;
    }

    public int getSensitivityLevel() {
        return sensitivityLevel;
    }

    public String getSensitivityName() {
        return sensitivityName;
    }

    public SegmentEnum[] getWordTypes() {
        return wordTypes;
    }

    public void setAreaSet(HashSet<String> areaSet) {
        this.areaSet = areaSet;
    }

    public void setBelongTo(List<String> belongTo) {
        this.belongTo = belongTo;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setLabelConfigModeEnum(LabelConfigModeEnum labelConfigModeEnum) {
        this.labelConfigModeEnum = labelConfigModeEnum;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setRecognizeParam(RecognizeParam recognizeParam) {
        this.recognizeParam = recognizeParam;
    }

    public void setSenLabelCode(String senLabelCode) {
        this.senLabelCode = senLabelCode;
    }

    public void setSensitivityName(String sensitivityName) {
        this.sensitivityName = sensitivityName;
    }
}
