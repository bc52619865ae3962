/*
 * Holds the data for one prompt: an icon bitmap, text fields, a voice string and status flags.
 * Fields are package-private, so other classes in app.card can set most of them directly; icon is
 * the only field with a public setter. toString writes out every field.
 */
package app.card;

import android.graphics.Bitmap;

public class PromptData {

    Bitmap icon;
    String keyInfo;
    String voiceLabel;
    String extraInfo;
    /**
     * showStatusBarTitle starts true, while the other three flags stay false until setStatusFlags
     * runs.
     */
    boolean showStatusBarTitle = true, isMilestone, isFirstLoad, isInitial;
    String templateData, voice;

    public String getExtraInfo() {
        return extraInfo;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getKeyInfo() {
        return keyInfo;
    }

    public String getVoice() {
        return voice;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * Sets all three flags at once, so a caller changing one must pass the current values of the
     * others.
     */
    void setStatusFlags(boolean isMilestone, boolean isFirstLoad, boolean isInitial) {
        this.isMilestone = isMilestone;
        this.isFirstLoad = isFirstLoad;
        this.isInitial = isInitial;
    }

    @Override
    public String toString() {
        // String fields are wrapped in quotes, so a null field prints as 'null'.
        return "UData{" +
                "icon=" + icon +
                ", keyInfo='" + keyInfo + '\'' +
                ", voiceLabel='" + voiceLabel + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                ", isMilestone=" + isMilestone +
                ", isFirstLoad=" + isFirstLoad +
                ", isInitial=" + isInitial +
                ", showStatusBarTitle=" + showStatusBarTitle +
                ", templateData='" + templateData + '\'' +
                ", voice='" + voice + '\'' +
                '}';
    }
}
