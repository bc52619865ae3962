/*
 * Card config status codes 0, 1 and 2, kept in a singleton holder whose constructor is private.
 */
package garsatia.app.bean;

public final class CardConfigStatus {
    public static final CardConfigStatus INSTANCE = new CardConfigStatus();
    public static final int STATUS_FULL = 1;
    public static final int STATUS_PART_SUCCESS = 2;
    public static final int STATUS_UNKNOWN = 0;

    private CardConfigStatus() {
    }
}
