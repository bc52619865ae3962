package app.card;

/** Told the result of a page data update. */
public interface ResultCallback {
    void onResult(CardFrontend.UpdateResult result);
}
