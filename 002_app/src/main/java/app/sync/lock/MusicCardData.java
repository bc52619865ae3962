package app.sync.lock;

import com.oplus.ule.lite.components.ButtonComponent;
import com.oplus.ule.lite.components.PictureData;
import com.oplus.ule.lite.components.TextComponent;

import org.json.JSONObject;

/**
 * One page of a music card: its title (B1) and subtitle (C1), its two pictures (D1, D2), its three
 * buttons (E1 to E3) and the properties of the page, which its clicks carry.
 */
public class MusicCardData {
    private TextComponent textB1;
    private TextComponent textC1;
    private PictureData pictureInfoD1;
    private PictureData d2;
    private ButtonComponent buttonE1;
    private ButtonComponent buttonE2;
    private ButtonComponent buttonE3;
    private JSONObject clickParams;

    /** Takes the page's properties; a click on the page's views hands them on. */
    public void parse(JSONObject properties) {
        clickParams = properties;
    }

    public JSONObject getClickParams() {
        return clickParams;
    }

    public TextComponent getTextB1() {
        return textB1;
    }

    public void setTextB1(TextComponent textB1) {
        this.textB1 = textB1;
    }

    public TextComponent getTextC1() {
        return textC1;
    }

    public void setTextC1(TextComponent textC1) {
        this.textC1 = textC1;
    }

    public PictureData getPictureInfoD1() {
        return pictureInfoD1;
    }

    public void setPictureInfoD1(PictureData pictureInfoD1) {
        this.pictureInfoD1 = pictureInfoD1;
    }

    public PictureData getD2() {
        return d2;
    }

    public void setD2(PictureData d2) {
        this.d2 = d2;
    }

    public ButtonComponent getButtonE1() {
        return buttonE1;
    }

    public void setButtonE1(ButtonComponent buttonE1) {
        this.buttonE1 = buttonE1;
    }

    public ButtonComponent getButtonE2() {
        return buttonE2;
    }

    public void setButtonE2(ButtonComponent buttonE2) {
        this.buttonE2 = buttonE2;
    }

    public ButtonComponent getButtonE3() {
        return buttonE3;
    }

    public void setButtonE3(ButtonComponent buttonE3) {
        this.buttonE3 = buttonE3;
    }
}
