/*
 * Compiles the label's configured regex and finds every occurrence of it in a text. Each match is
 * recorded with the label's code and sensitivity level, its text, and its position shifted by the
 * caller's offset. The list is then handed to checkDataType and fieldValueFilter from the base
 * class before it is returned. The config has to be set before recognize is called.
 */
package com.oplus.omes.pcc.ssdk.recognize.regex;

import com.oplus.omes.pcc.ssdk.core.RecognizedSegment;
import com.oplus.omes.pcc.ssdk.entity.MatchedText;
import com.oplus.omes.pcc.ssdk.entity.RecognizedConfig;
import com.oplus.omes.pcc.ssdk.recognize.DataRecognizer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regex recognizer of a configured label: finds the label's regex expression in a text and keeps
 * the matches that meet the label's data type constraints and field value filters.
 */
public abstract class AbstractRegexRecognizer extends BasicAbstractRegexRecognizer implements DataRecognizer {

    private RecognizedConfig recognizedConfig;
    private Pattern pattern;

    public AbstractRegexRecognizer() {
    }

    public AbstractRegexRecognizer(RecognizedConfig recognizedConfig) {
        setRecognizedConfig(recognizedConfig);
    }

    public RecognizedConfig getRecognizedConfig() {
        return recognizedConfig;
    }

    public void setRecognizedConfig(RecognizedConfig recognizedConfig) {
        this.recognizedConfig = recognizedConfig;
        // A null config, or one with a null or empty expression, leaves pattern null. Then matched
        // gives false and recognize gives an empty list.
        String regex = recognizedConfig == null ? null : recognizedConfig.getRecognizeParam().getRegexExpression();
        this.pattern = regex == null || regex.isEmpty() ? null : Pattern.compile(regex);
    }

    @Override
    public boolean matched(String source) {
        return pattern != null && source != null && pattern.matcher(source).find();
    }

    @Override
    public List<MatchedText> recognize(String sourceText, int offset, RecognizedSegment segment) {
        List<MatchedText> list = new ArrayList<>();
        if (pattern == null || sourceText == null) {
            return list;
        }
        Matcher matcher = pattern.matcher(sourceText);
        while (matcher.find()) {
            MatchedText matchedText = new MatchedText();
            matchedText.setSenType(recognizedConfig.getSenLabelCode());
            matchedText.setSenLevel(recognizedConfig.getSensitivityLevel());
            matchedText.setText(matcher.group());
            // Positions are made absolute by adding offset. A match at 3..7 in a segment that
            // starts at 100 is stored as 103..107, and its length stays 4.
            matchedText.setStart(matcher.start() + offset);
            matchedText.setEnd(matcher.end() + offset);
            matchedText.setLength(matcher.end() - matcher.start());
            list.add(matchedText);
        }
        // Both filters run on the whole list once all the matches are collected.
        checkDataType(list, recognizedConfig);
        fieldValueFilter(list, recognizedConfig);
        return list;
    }
}
