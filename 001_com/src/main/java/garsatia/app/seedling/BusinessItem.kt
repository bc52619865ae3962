package garsatia.app.seedling

import android.content.Intent
import android.view.View
import com.oplus.seedling.sdk.callback.StartActivityCallback
import com.oplus.seedling.sdk.seedling.ISeedling

/** The entrance's default launch handling for its seedling cards: the cards start their activities themselves. */
internal class BusinessItem : StartActivityCallback {
    override fun onStartActivity(seedling: ISeedling, intentList: List<Intent>): Boolean = false

    override fun onStartActivityV2(seedling: ISeedling, intentList: List<Intent>, view: View?): Boolean = false
}
