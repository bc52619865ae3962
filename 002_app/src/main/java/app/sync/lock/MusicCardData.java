package app.sync.lock;

import com.oplus.ule.lite.components.ButtonComponent;
import com.oplus.ule.lite.components.DivComponent;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.components.PictureData;
import com.oplus.ule.lite.components.SliderComponent;
import com.oplus.ule.lite.components.TextComponent;

import org.json.JSONObject;

/**
 * One page of a music card: its title (B1) and subtitle (C1), its two pictures (D1, D2), its three
 * buttons (E1 to E3) and the properties of the page, which its clicks carry. The swiper's pages
 * also hold the app's icon (0-1), the progress slider (3-3), the small picture 3-4, two more
 * buttons (4-4, 4-5), the six recommendations (3-19 to 3-24), the page's div (its background and
 * page state) and its style.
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
    private ImageComponent iconImage;
    private SliderComponent slider;
    private PictureData picture34;
    private ButtonComponent buttonE4;
    private ButtonComponent buttonE5;
    private final PictureData[] recommendations = new PictureData[6];
    private DivComponent divComponent;
    private String style;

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

    public ImageComponent getImageData() {
        return iconImage;
    }

    public void setIconImage(ImageComponent iconImage) {
        this.iconImage = iconImage;
    }

    public SliderComponent getSeekBarData() {
        return slider;
    }

    public void setSlider(SliderComponent slider) {
        this.slider = slider;
    }

    public PictureData getAltPictureData() {
        return picture34;
    }

    public void setPreviousPicture(PictureData picture34) {
        this.picture34 = picture34;
    }

    public ButtonComponent getButtonData3() {
        return buttonE4;
    }

    public void setDownloadButton(ButtonComponent buttonE4) {
        this.buttonE4 = buttonE4;
    }

    public ButtonComponent getButtonData4() {
        return buttonE5;
    }

    public void setFavoriteButton(ButtonComponent buttonE5) {
        this.buttonE5 = buttonE5;
    }

    public void setNextPicture(PictureData picture) {
        recommendations[0] = picture;
    }

    public void setLoopPicture(PictureData picture) {
        recommendations[1] = picture;
    }

    public void setLyricPicture(PictureData picture) {
        recommendations[2] = picture;
    }

    public void setFavoritePicture(PictureData picture) {
        recommendations[3] = picture;
    }

    public void setRingtonePicture(PictureData picture) {
        recommendations[4] = picture;
    }

    public void setCommentPicture(PictureData picture) {
        recommendations[5] = picture;
    }

    public PictureData getPictureData1() {
        return recommendations[0];
    }

    public PictureData getPictureData2() {
        return recommendations[1];
    }

    public PictureData getPictureData3() {
        return recommendations[2];
    }

    public PictureData getPictureData4() {
        return recommendations[3];
    }

    public PictureData getPictureData5() {
        return recommendations[4];
    }

    public PictureData getPictureData6() {
        return recommendations[5];
    }

    /** Whether any of the six recommendations has something to show. */
    public boolean hasRecommendData() {
        for (PictureData picture : recommendations) {
            if (picture != null && picture.refreshShown()) {
                return true;
            }
        }
        return false;
    }

    public DivComponent getBgDivData() {
        return divComponent;
    }

    public void setDivComponent(DivComponent divComponent) {
        this.divComponent = divComponent;
    }

    /** The page state that the page's div names; 0 without a div. */
    public int getPageState() {
        return divComponent == null ? 0 : divComponent.getPageState();
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /** The app's icon in a circle instead of on the artwork: the page's div value sets showAppLogoOnAlbumArtwork false. */
    public boolean isCircleStyle() {
        return clickParams != null && !clickParams.optBoolean("showAppLogoOnAlbumArtwork", true);
    }

    /** A page that offers recommendations: its album logo is hidden, as the music card's row shows. */
    public boolean isRecommendStyle() {
        return isCircleStyle();
    }

    /** A page with the logo hidden and visible recommendations: a status-bar card of one such page shows them in its row of six slots. */
    public boolean isSingleStatusCard() {
        return isRecommendStyle() && hasRecommendData();
    }
}
