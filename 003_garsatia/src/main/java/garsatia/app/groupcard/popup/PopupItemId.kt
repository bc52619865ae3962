package garsatia.app.groupcard.popup

/** The entries of a group card's menu. */
enum class PopupItemId {
    SETTING,
    CARD_NOT_RECOMMEND,
    TURN_OFF_REMINDER,
    DIVIDER,
    SELL_MODE_INFO,
    SELL_MODE_SERVICE_INTRODUCTION,
    SELL_MODE_BUS_SUBWAY,
    SELL_MODE_EXPRESS_DELIVERY,
    SELL_MODE_FLIGHT,
    SELL_MODE_HIGH_SPEED_RAIL,
}
