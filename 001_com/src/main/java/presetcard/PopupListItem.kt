package presetcard

/** A row of the popup list: its title and whether it is ticked. */
class PopupListItem(val title: String?, var isChecked: Boolean) {

    /** Builds rows one after another; reset clears the last row's fields. */
    class Builder {
        var title: String? = null
        var checked: Boolean = false

        fun build() = PopupListItem(title, checked)

        fun reset() {
            title = null
            checked = false
        }
    }
}
