package garsatia.app.groupcard.popup

/** A menu the host opens for the group card. */
class Popup(val location: PopupLocation, val items: List<PopupItem>)
