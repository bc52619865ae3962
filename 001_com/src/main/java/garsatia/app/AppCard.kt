package garsatia.app

import android.os.Bundle
import android.view.View

/** An app card as its host holds it: a card whose view the smart engine builds from the app's widget. */
interface AppCard : Card {
    fun getSupportedMorphSizeList(): MutableList<Int>?

    fun onSizeChange(view: View, data: Bundle)

    fun setClientAliveComponent(pkg: String)
}
