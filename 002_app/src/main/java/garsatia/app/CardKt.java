/*
 * Shared constants: one positive int tag id and three distinct string keys, all exposed as
 * statics.
 */
package garsatia.app;

public final class CardKt {
    public static final int KEY_CARD_UNIQUE_IDENTIFIER_VIEW_TAG = 2147418367;
    public static final String KEY_CURRENT_CARD = "key_cur_card";
    public static final String KEY_SEEDLING_INIT_DATA = "key_seedling_init_data";
    public static final String KEY_UIDATA = "key_ui_data";
}
