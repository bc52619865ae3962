package seedling

/**
 * Whether card views get their UI data through the view model's LiveData or through observers
 * registered with it; the entrance chooses when a card is created.
 */
object LiveDataFlags {
    @Volatile
    private var useLiveDataToNotify = true

    fun setUseLiveDataToNotify(use: Boolean) {
        useLiveDataToNotify = use
    }

    fun isUseLiveDataToNotify(): Boolean = useLiveDataToNotify
}
