/*
 * Constants used as keys: one integer view tag ID and three string keys.
 */
package garsatia.app

const val KEY_CARD_UNIQUE_IDENTIFIER_VIEW_TAG = 2147418367

const val KEY_CURRENT_CARD = "key_cur_card"

const val KEY_UIDATA = "key_ui_data"

const val KEY_SEEDLING_INIT_DATA = "key_seedling_init_data"
