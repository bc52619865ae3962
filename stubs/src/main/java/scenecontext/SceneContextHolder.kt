// Stand-in for the scene service SDK's context holder, which can't be had: it keeps the app context
// that the SDK's queries use.
package scenecontext

import android.content.Context

object SceneContextHolder {
    var appContext: Context? = null
}
