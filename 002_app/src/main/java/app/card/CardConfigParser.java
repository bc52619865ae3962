/*
 * Reads a card bundle's config JSON into seven fields that the getters return. The getters report
 * only the defaults (empty strings and 0) until parseConfig has run.
 */
package app.card;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card bundle's config.json: the card's service, its default page and category, and the template
 * and bundle versions.
 */
public class CardConfigParser {
    private static final String TAG = "CardConfigParser";

    private String intentAction = "";
    private String intentDomain = "";
    private String runtimeFile = "";
    private String category = "";
    private String identifierId = "";
    private int templateVersion;
    private int versionCode;

    /**
     * Each key falls back to the field's current value, so a missing or mistyped key leaves that
     * field unchanged, and a later call overwrites only the keys it names: parsing
     * {"versionCode":3} and then {"category":"x"} leaves versionCode at 3.
     */
    public void parseConfig(String json) {
        try {
            JSONObject config = new JSONObject(json);
            intentAction = config.optString("intentAction", intentAction);
            intentDomain = config.optString("intentDomain", intentDomain);
            runtimeFile = config.optString("runtimeFile", runtimeFile);
            category = config.optString("category", category);
            identifierId = config.optString("identifierId", identifierId);
            templateVersion = config.optInt("templateVersion", templateVersion);
            versionCode = config.optInt("versionCode", versionCode);
        } catch (JSONException e) {
            Logger2.error(TAG, "parseConfig failed: " + e.getMessage());
        }
    }

    public String getIntentAction() {
        return intentAction;
    }

    public String getIntentDomain() {
        return intentDomain;
    }

    public String getRuntimeFile() {
        return runtimeFile;
    }

    public String getCategory() {
        return category;
    }

    public String getIdentifierId() {
        return identifierId;
    }

    public int getTemplateVersion() {
        return templateVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
