package garsatia.app.groupcard.popup

/** Where the host opens a menu beside the group card. */
enum class PopupLocation { LEFT, CENTER, RIGHT }
