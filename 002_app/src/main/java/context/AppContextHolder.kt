package context

import android.content.Context

class AppContextHolder {

    companion object {
        /**
         * Only this class can assign it, so it stays null until set here.
         */
        var appContext: Context? = null
            private set
    }
}
