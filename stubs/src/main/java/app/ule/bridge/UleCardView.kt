// Stand-in for the standard ULE card engine's card view, which can't be had (the engine, a renderer that ULESdk starts from
// its own library, runs a card's bundle and draws its page): a plain view that draws nothing. As the lite engine's host view
// and the ULE service engine's stand-in (ule_service.c) do, a load of a readable bundle reports a "load" event with result
// "OK" (one it can't read, result "ERROR"); the data it is handed with the load and after it is kept as the view's data, and
// each data update is reported as an "update" event with the data.
package app.ule.bridge

import android.content.Context
import android.os.Bundle
import android.view.View
import java.io.File

class UleCardView(context: Context) : View(context) {
    var statusListener: ((event: String, params: Bundle?) -> Unit)? = null

    var data: String? = null
        private set

    private var loaded = false

    fun load(bundlePath: String, data: String?) {
        loaded = File(bundlePath).canRead()
        if (loaded) this.data = data
        statusListener?.invoke("load", Bundle().apply { putString("result", if (loaded) "OK" else "ERROR") })
    }

    fun updateData(data: String) {
        if (!loaded) return
        this.data = data
        statusListener?.invoke("update", Bundle().apply { putString("data", data) })
    }
}
