// Stand-in for the scene service SDK's logger, which can't be had: writes to android.util.Log.
package scenelog

import android.util.Log

object SceneLog {
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
