package app.card;

/** The raw bytes of a card image as loaded, their format ("png", "svg", "webp", "lottie", "url") and where they came from. */
public class ImageResult {
    private byte[] data;
    private String type;
    private String source;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
