package intentutil

import com.oplus.seedling.sdk.seedling.SeedlingIntent

/** Reads what a host's intent asks of a remote-views card: its size and the layout named in its extras. */
object IntentUtils {
    private const val KEY_CARD_LAYOUT = "cardLayout"

    fun getCardSize(intent: SeedlingIntent): Int = intent.cardSize

    fun getCardLayout(intent: SeedlingIntent): String? = intent.extraData?.get(KEY_CARD_LAYOUT) as? String
}
