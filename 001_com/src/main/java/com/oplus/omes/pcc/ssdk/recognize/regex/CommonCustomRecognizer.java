/*
 * Builds a concrete custom recognizer from one dynamic Rule. The constructor copies the rule's
 * identity and sensitivity fields, loads pre- and post-checkers by reflection from a fixed
 * package, and compiles the rule's regex into the shared Matcher. At recognize time, preCheck
 * needs every pre-checker to accept the whole text, and postCheck needs every post-checker to
 * accept a match. A checker that fails to load is logged, reported and skipped, so the rule still
 * works with the checkers that did load.
 */
package com.oplus.omes.pcc.ssdk.recognize.regex;

import android.util.Log;

import utils.PathJoiner;

import com.oplus.omes.pcc.ssdk.config.ConfigUtils;
import com.oplus.omes.pcc.ssdk.core.checker.IChecker;
import com.oplus.omes.pcc.ssdk.entity.DynamicRecognitionConfig;
import com.oplus.omes.pcc.ssdk.entity.MatchedText;
import com.oplus.omes.pcc.ssdk.statistic.PccStatistic;
import com.oplus.omes.pcc.ssdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CommonCustomRecognizer extends AbstractCustomRecognizer {
    /**
     * Prefix joined to each CheckRule class name, so configs name checkers by simple class name.
     */
    private static final String CHECKER_PACKAGE = "com.oplus.omes.pcc.ssdk.core.checker.impl.";

    public CommonCustomRecognizer(DynamicRecognitionConfig.Rule rule) {

        this.ruleId = rule.getId();
        this.ruleName = rule.getName();
        this.description = rule.getDescription();
        this.sensitiveType = rule.getSensitiveType();
        this.sensitiveLevel = rule.getSensitiveLevel();
        this.preCheckTypeList = rule.getPreCheckTypes();

        // Stays null when the rule lists no pre-check rules; preCheck treats null and empty the
        // same.
        List<IChecker> preCheckerList = null;
        if (ConfigUtils.isListNotEmpty(rule.getPreCheckRules())) {
            preCheckerList = new ArrayList<>(rule.getPreCheckRules().size());
            for (DynamicRecognitionConfig.CheckRule checkRule : rule.getPreCheckRules()) {
                String clazz = CHECKER_PACKAGE + checkRule.getClassName();
                try {
                    IChecker preCheck = (IChecker) SdkUtils.createInstance(clazz, checkRule.getArgs());
                    preCheckerList.add(preCheck);
                } catch (Exception e) {
                    String errMsg = PathJoiner.join("preChecker load error, config = ", clazz, "_", checkRule.getArgs(), ", errMsg = ").toString();
                    errMsg += e.getMessage();
                    Log.e("pcc-sdk", errMsg);
                    PccStatistic.instance.reportError("preCheckError", errMsg);
                }
            }
        }
        // If every load fails this is an empty list, not null, so preCheck accepts all text.
        this.preCheckerList = preCheckerList;


        List<IChecker> postCheckerList = null;
        if (ConfigUtils.isListNotEmpty(rule.getPostCheckRules())) {
            postCheckerList = new ArrayList<>(rule.getPostCheckRules().size());
            for (DynamicRecognitionConfig.CheckRule checkRule : rule.getPostCheckRules()) {
                String clazz = CHECKER_PACKAGE + checkRule.getClassName();
                try {
                    IChecker postChecker = (IChecker) SdkUtils.createInstance(clazz, checkRule.getArgs());
                    postCheckerList.add(postChecker);
                } catch (Exception e) {
                    String errMsg = PathJoiner.join("postChecker load error, config = ", clazz, "_", checkRule.getArgs(), ", errMsg = ").toString();
                    errMsg += e.getMessage();
                    Log.e("pcc-sdk", errMsg);
                    PccStatistic.instance.reportError("postCheckError", errMsg);
                }
            }
        }
        this.postCheckerList = postCheckerList;

        this.regex = rule.getRegex();
        this.regexGroupIdx = rule.getRegexGroupIndex();
        // An invalid regex throws PatternSyntaxException from the constructor, so no recognizer is
        // built for that rule.
        Pattern pattern = Pattern.compile(this.regex);
        // Bound to an empty string only so the Matcher exists; regexRecognize resets it to the
        // real text on each call.
        this.regexMatcher = pattern.matcher("");
    }

    @Override
    public boolean postCheck(MatchedText matchedText) {
        // No post-checkers means every match is kept.
        if (ConfigUtils.isCollectionEmpty(this.postCheckerList)) {
            return true;
        }

        // A null match is kept rather than passed to the checkers.
        if (matchedText == null) {
            return true;
        }

        // All checkers must accept, and checking stops at the first rejection, e.g. with checkers
        // A and B, if A rejects then B is never called.
        for (IChecker checker : this.postCheckerList) {
            if (!checker.postCheck(matchedText)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean preCheck(String sourceText) {
        // Same all-must-pass rule as postCheck, applied to the whole source text before any regex
        // scan.
        if (ConfigUtils.isCollectionEmpty(this.preCheckerList)) {
            return true;
        }

        for (IChecker checker : this.preCheckerList) {
            if (!checker.preCheck(sourceText)) {
                return false;
            }
        }

        return true;
    }

}
