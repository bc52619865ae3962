/*
 * Bundles a Context, a required primary card, an optional secondary card and an orientation
 * defaulting to portrait.
 */
package app.card.combine

import teltavel.card.CardWrapper
import android.content.Context
import android.content.res.Configuration

data class CardCombineInfo(
    val context: Context,
    val primary: CardWrapper,
    val secondary: CardWrapper? = null,
    val orientation: Int = Configuration.ORIENTATION_PORTRAIT
)
