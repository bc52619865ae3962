package settings.ui

/**
 * Passing a null list through lets the fragment decide what to show when there are no cards.
 */
class SettingsFragmentRefreshCallback(val fragment: SettingsFragment) : (List<*>?) -> Unit {
    override fun invoke(cards: List<*>?) {
        fragment.bindRecommendedCards(cards)
    }
}
