package settingsui

import android.view.View
import androidx.fragment.app.Fragment

/**
 * The toolbar's back arrow of a settings fragment: goes back as the system back key does.
 */
class BackClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.activity?.onBackPressedDispatcher?.onBackPressed()
    }
}
