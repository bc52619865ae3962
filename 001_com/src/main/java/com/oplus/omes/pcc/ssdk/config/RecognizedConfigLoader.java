/*
 * Builds a map from sensitive code to RecognizedConfig out of
 * recognized-config-android.properties, letting patterns from regex.properties override the
 * configured expression. The constructor loads both files, the regex file first through its own
 * RegexConfigLoader. parseConfig then walks every key, creates one RecognizedConfig per code and
 * hands each line to parseLine. parseConfig closes this loader's stream both at the end and on
 * error.
 */
package com.oplus.omes.pcc.ssdk.config;

import android.content.Context;

import com.oplus.omes.pcc.ssdk.entity.RecognizeParam;
import com.oplus.omes.pcc.ssdk.entity.RecognizedConfig;
import com.oplus.omes.pcc.ssdk.exception.DataRecognizedException;
import com.oplus.omes.pcc.ssdk.exception.ErrorCode;
import com.oplus.omes.pcc.ssdk.util.ReflectionCache;
import com.oplus.omes.pcc.ssdk.util.SdkLogger;

import java.util.HashMap;
import java.util.Properties;

/**
 * 加载 recognized-config-android.properties 识别配置
 */
public final class RecognizedConfigLoader extends BaseConfigLoader {
    /**
     * Holds the regex.properties values that parseConfig looks up by label code as
     * regex.<code>.pattern.
     */
    public RegexConfigLoader regexLoader = null;

    static {
        // Constructs an SdkLogger named after this class when the class first loads; the instance
        // is not kept.
        new SdkLogger(RecognizedConfigLoader.class.toString());
    }

    public RecognizedConfigLoader(Context context) {
        this.context = context;
        this.regexLoader = new RegexConfigLoader();
        this.regexLoader.context = context;
        this.regexLoader.load();

        this.load();
    }

    /**
     * resolve config
     *
     * @return recognized configs keyed by sensitive code
     */
    public final HashMap parseConfig() {
        HashMap<String, RecognizedConfig> recognizedConfigMap = new HashMap<>();
        Properties recognized = this.properties;

        // stringPropertyNames gives no defined order, so the keys of one code may arrive in any
        // sequence.
        for (String key : recognized.stringPropertyNames()) {
            try {
                // key format: prefix.[SensitiveCode].element
                String[] items = key.split("\\.");
                // Example: key a.Phone.recognizeParam.foo splits into a, Phone, recognizeParam and
                // foo, so Phone becomes the map key. A key with fewer than three dot parts throws
                // ArrayIndexOutOfBoundsException here or in parseLine. The catch below turns that
                // into SYS_RECOGNIZER_LOAD_ERROR naming the key.
                String sensitiveCode = items[1];
                if (!recognizedConfigMap.containsKey(sensitiveCode)) {
                    RecognizedConfig initConfig = new RecognizedConfig(sensitiveCode);
                    recognizedConfigMap.put(sensitiveCode, initConfig);
                }

                // get recognized config by sensitiveCode
                RecognizedConfig recognizedConfig =
                        recognizedConfigMap.get(sensitiveCode);

                String value = recognized.getProperty(key);

                // parse property line
                parseLine(recognizedConfig, value, items);

                // a pattern from regex.properties overrides the regex expression
                String senLabelCode = recognizedConfig.getSenLabelCode();
                // Applied after every key of the code is parsed, so the regex file value wins even
                // over a recognizeParam line, whatever the key order.
                String regex = this.regexLoader.properties.getProperty("regex."
                        + senLabelCode + ".pattern");
                if (regex != null && regex.length() > 0) {
                    recognizedConfig.getRecognizeParam().setRegexExpression(regex);
                }
            } catch (Exception e) {
                // The stream is closed before rethrowing, so a failed parse does not leave the
                // asset open.
                this.close();
                throw new DataRecognizedException(
                        ErrorCode.SYS_RECOGNIZER_LOAD_ERROR,
                        "config file: recognized-config-android.properties"
                                + "resolve error, error property: " + key);
            }
        }
        this.close();
        return recognizedConfigMap;
    }

    /**
     * parse property line
     */
    public static void parseLine(
            RecognizedConfig recognizedConfig,
            String value,
            String[] items) {
        // items[2] selects the target. recognizeParam lines also need items[3] as the parameter
        // name, and replaceParam lines are dropped. Anything else is set on RecognizedConfig
        // itself, and the setter's result is ignored.
        String propertyName = items[2];

        switch (propertyName) {
            case "recognizeParam": // resolve recognized param
                String paramPropertyName = items[3];
                if (recognizedConfig.getRecognizeParam() == null) {
                    recognizedConfig.setRecognizeParam(new RecognizeParam());
                }
                RecognizeParam recognizeParam = recognizedConfig.getRecognizeParam();
                // When ReflectionCache.invokeSetter returns false for the name, the pair goes into
                // the extended parameter map instead, e.g. foo with its value from the example key
                // above.
                if (!ReflectionCache.invokeSetter(recognizeParam, paramPropertyName, value)) {
                    recognizeParam.getExtendedParamMap().put(paramPropertyName, value);
                }
                break;
            case "replaceParam": // replace params are ignored
                break;
            default: // resolve recognized property
                ReflectionCache.invokeSetter(recognizedConfig, propertyName, value);
                break;
        }
    }

    @Override
    public final String getFileName() {
        return "recognized-config-android.properties";
    }
}
