/*
 * Registry that maps card URIs to implementation class names, builds widget instances by
 * reflection and tracks live ones by instance id. Each created widget is kept in memory and also
 * written to private SharedPreferences as JSON keyed by instance id. When an id is missing from
 * memory, the widgets are rebuilt from those preferences. Data changes are published as content
 * URIs under a configured authority, and each publish schedules a main-looper message that
 * disables and removes the widget after ten idle minutes. `setCardWidgetConfig` and `setAuthority`
 * must be called before creating widgets or notifying.
 */
package org.brivirel.litecard

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

object CardWidgetManager {
    private const val TAG: String = "CardWidgetManager"
    /**
     * Becomes true after the first restore pass has completed, and is never reset.
     */
    private val initState = AtomicBoolean(false)
    const val CARD_WIDGET_PREF = "card_widget_pref"
    /**
     * Card URI, as built by `generateCardUri`, mapped to the class name to instantiate.
     * `setCardWidgetConfig` fills it.
     */
    private val cardWidgetConfig = LinkedHashMap<String, String>()
    /**
     * Instance id mapped to a live widget. Most accesses lock on this map.
     */
    private val cardWidgetImplMap = HashMap<String, CardWidget>()

    /**
     * 600,000 ms, compared against `uptimeMillis`.
     */
    private const val ACTIVE_TIME = 10 * 60 * 1000
    private var authority: String = ""

    // Destroys a widget that has not been active for ACTIVE_TIME
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                val target = msg.obj as CardWidget
                // The message fires 10 minutes after the last publish. Only a widget whose
                // `lastActiveTime` is also older than that is torn down.
                if (SystemClock.uptimeMillis() - target.lastActiveTime > ACTIVE_TIME) {
                    target.setDisable()
                    target.instanceId?.let {
                        removeWidget(target.context, it)
                    }
                    Log.d(TAG, "$target maybe removed")
                    target.onCardDestroy()
                }
            }
        }
    }

    /**
     * Reads every stored entry, rebuilds the widgets whose URI is still configured, and adds those
     * the filter accepts to the map. Entries that are not strings or not valid JSON throw and are
     * deleted from the preferences. An empty config returns before `initState` is set, so a later
     * call can try again.
     */
    private fun initCardWidgets(context: Context, filter: ((CardWidget) -> Boolean)?) {
        if (initState.get()) {
            return
        }
        if (cardWidgetConfig.isEmpty()) {
            Log.e(TAG, "CardWidgetConfig is empty, please call setCardWidgetConfig first.")
            return
        }
        val pref: SharedPreferences = context.getSharedPreferences(CARD_WIDGET_PREF, Context.MODE_PRIVATE)
            ?: return
        val all: Map<String, *> = pref.all
        for ((key, value) in all) {
            try {
                val jsonObject = JSONObject(value as String)
                val instanceId = jsonObject.optString(CardWidget.PARAM_INSTANCEID)
                val rpkPackage = jsonObject.optString(CardWidget.PARAM_MCARDPACKAGE)
                val path = jsonObject.optString(CardWidget.PARAM_PATH)
                val uri = generateCardUri(rpkPackage, path)
                cardWidgetConfig[uri]?.let {
                    val cardWidgetImpl = newCardWidget(it, context)
                    if (cardWidgetImpl != null) {
                        cardWidgetImpl.setupInfo(jsonObject)
                        if (filter != null && !filter.invoke(cardWidgetImpl)) {
                            return@let
                        }
                        cardWidgetImplMap.put(instanceId, cardWidgetImpl)
                    }
                }
            } catch (e: Exception) {
                pref.edit().remove(key).apply()
                continue
            }
        }
        initState.compareAndSet(false, true)
    }

    private fun generateCardUri(rpkPkg: String?, path: String?): String {
        if (rpkPkg == null || path == null) {
            Log.w(TAG, "rpkPkg == null || path == null")
            return ""
        }
        val builder = StringBuilder("hap://widget/$rpkPkg")
        if (!path.startsWith("/")) {
            builder.append('/')
        }
        builder.append(path)
        if (builder.endsWith('/')) {
            builder.deleteCharAt(builder.length - 1)
        }
        return builder.toString()
    }

    /**
     * Needs a constructor taking a single `Context`. Any failure, such as a missing class or a
     * wrong type, is printed and yields null.
     */
    private fun newCardWidget(className: String, context: Context): CardWidget? {
        var cardWidgetImpl: CardWidget? = null
        try {
            val clazz = Class.forName(className)
            val constructor = clazz.getDeclaredConstructor(Context::class.java)
            constructor.isAccessible = true
            cardWidgetImpl = constructor.newInstance(context) as CardWidget?
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cardWidgetImpl
    }

    @Throws(JSONException::class)
    private fun saveWidget(context: Context, widget: CardWidget) {
        synchronized(cardWidgetImplMap) {
            widget.instanceId?.let {
                cardWidgetImplMap.put(it, widget)
            }
        }
        val pref: SharedPreferences? = context.getSharedPreferences(CARD_WIDGET_PREF, Context.MODE_PRIVATE)
        val json = JSONObject()
        json.put(CardWidget.PARAM_INSTANCEID, widget.instanceId)
        json.put(CardWidget.PARAM_MCARDPACKAGE, widget.mPackage)
        json.put(CardWidget.PARAM_PATH, widget.path)
        json.put(CardWidget.PARAM_HOST, widget.host)
        json.put(CardWidget.PARAM_SCENE, widget.scene)
        json.put(CardWidget.PARAM_VERSION, widget.version)
        json.put(CardWidget.PARAM_SHA256, widget.sha256)
        json.put(CardWidget.PARAM_SIZE, widget.size)
        pref?.edit()?.putString(widget.instanceId, json.toString())?.apply()
    }

    @Throws(Exception::class)
    fun createCardWidget(context: Context, bundle: Bundle): CardWidget {
        if (cardWidgetConfig.isEmpty()) {
            val e = Exception("CardWidgetConfig of CardWidgetProvider is empty").also {
                Log.e(TAG, "CardWidgetConfig of CardWidgetProvider is empty")
            }
            throw e
        }
        val rpkPackage = bundle.getString(CardWidget.PARAM_MCARDPACKAGE)
        val path = bundle.getString(CardWidget.PARAM_PATH)
        val uri = generateCardUri(rpkPackage, path)
        val cardWidgetImpl = cardWidgetConfig[uri]?.let { newCardWidget(it, context) }
        if (cardWidgetImpl == null) {
            val msg = "no CardWidget support for $uri"
            Log.w(TAG, msg)
            throw Exception(msg)
        } else {
            cardWidgetImpl.setupInfo(bundle)
            saveWidget(context, cardWidgetImpl)
            return cardWidgetImpl
        }
    }

    fun getCardWidget(context: Context, instanceId: String): CardWidget? {
        return synchronized(cardWidgetImplMap) {
            // On a cache miss the widget is restored lazily. The filter captures the entry whose
            // id matches and accepts every entry, so the whole map is repopulated.
            cardWidgetImplMap[instanceId] ?: run {
                var widget: CardWidget? = null
                initCardWidgets(context, {
                    if (it.instanceId == instanceId) {
                        widget = it
                    }
                    return@initCardWidgets true
                })
                widget
            }
        }
    }

    /**
     * Returns the backing map itself, not a copy.
     */
    fun getCardWidgetConfig(): Map<String, String> = cardWidgetConfig

    fun getCardWidgets(context: Context?, cardUri: String): List<CardWidget> {
        val list = ArrayList<CardWidget>()
        synchronized(cardWidgetImplMap) {
            // An empty map triggers a restore pass whose filter collects the matching widgets.
            // Otherwise the live map is scanned.
            if (cardWidgetImplMap.isEmpty()) {
                initCardWidgets(context!!, {
                    if (generateCardUri(it.mPackage, it.path) == cardUri) {
                        list.add(it)
                    }
                    return@initCardWidgets true
                })
            } else {
                for (entry in cardWidgetImplMap.entries) {
                    if (generateCardUri(entry.value.mPackage, entry.value.path) == cardUri) {
                        list.add(entry.value)
                    }
                }
            }
        }
        return list
    }

    internal fun notifyWidgetDataChange(ctx: Context, widget: CardWidget) {
        if (authority.isEmpty()) {
            Log.e(TAG, "please setup authority of CardWidgetProvider first.")
            return
        }
        val uri = Uri.parse(generateCardUri(widget.mPackage, widget.path)).buildUpon()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(authority)
            .appendPath(widget.instanceId)
            .build()
        ctx.contentResolver.notifyChange(uri, null)

        // An idle check is scheduled for this widget; one already pending is cancelled first.
        mHandler.removeMessages(0, widget)
        mHandler.sendMessageDelayed(mHandler.obtainMessage(0, widget), ACTIVE_TIME.toLong())
    }

    /**
     * Drops the widget from memory and from the preferences, and cancels its pending idle check if
     * there is one.
     */
    fun removeWidget(ctx: Context, instanceId: String) {
        val widget: CardWidget?
        synchronized(cardWidgetImplMap) {
            widget = cardWidgetImplMap.remove(instanceId)
        }
        val pref = ctx.getSharedPreferences(CARD_WIDGET_PREF, Context.MODE_PRIVATE)
        pref?.edit()?.remove(instanceId)?.apply()
        if (widget != null && mHandler.hasMessages(0, widget)) {
            mHandler.removeMessages(0, widget)
        }
    }

    fun setAuthority(auth: String) {
        authority = auth
    }

    /**
     * Merges into the existing config, so a URI given again takes the newer class name.
     */
    fun setCardWidgetConfig(configMap: Map<String, String>) {
        this.cardWidgetConfig.putAll(configMap)
    }
}
