package teltavel.card

import android.content.Context
import com.garsatia.teltavel.main.card.ScalableCardView

/** Makes the brief's card view: a scalable card slot that shows the given card. */
object CardViewFactory {
    fun createCardView(wrapper: CardWrapper, context: Context): ScalableCardView =
        ScalableCardView(context).apply { setCardWrapper(wrapper) }
}
