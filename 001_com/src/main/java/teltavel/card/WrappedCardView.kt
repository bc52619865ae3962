package teltavel.card

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.garberex.appcompat.cardview.COUICardView

/**
 * A card slot of the brief page: shows the view of the [CardWrapper] it is given and answers the
 * service that card shows.
 */
open class WrappedCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : COUICardView(context, attrs, defStyleAttr) {

    var cardWrapper: CardWrapper? = null
        private set

    fun setCardWrapper(wrapper: CardWrapper) {
        if (cardWrapper?.view === wrapper.view && wrapper.view.parent === this) {
            cardWrapper = wrapper
            return
        }
        cardWrapper = wrapper
        removeAllViews()
        (wrapper.view.parent as? ViewGroup)?.removeView(wrapper.view)
        addView(wrapper.view)
    }

    fun getServiceId(): String? = cardWrapper?.serviceId
}
