package sdl

import android.content.Context
import app.utils.AssetReader
import app.utils.JsonUtils2
import app.utils.RomUpdateProvider
import com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager.SDL
import com.oplus.ums.common.logger.LogUtils2

/**
 * The SDL configs of the synthetic decision, by input source: the SDLs of its priority sets and
 * singles by name, and its default SDL. SyntheticDecisionInitializer fills it, SdlRepository reads it.
 */
class SdlCache {

    var appContext: Context? = null

    var priorityQueue: List<String> = emptyList()

    /** Input source type to the name of its global config. */
    val inputSourceConfigs: MutableMap<String, String> = LinkedHashMap()

    /** Input source type to SDL name to SDL. */
    val setSdlMap: MutableMap<String, MutableMap<String, SDL>> = LinkedHashMap()

    /** Input source type to its distinct SDLs. */
    val sdlSetMap: MutableMap<String, MutableSet<SDL>> = LinkedHashMap()

    /** Input source type to its default SDL. */
    val defaultSdlMap: MutableMap<String, SDL> = LinkedHashMap()

    /** The bundled config, or null where the asset can't be read. */
    fun readAssetConfig(fileName: String): String? {
        val context = appContext ?: return null
        return runCatching { AssetReader.readAssetText(context, fileName) }
            .onFailure { LogUtils2.e(TAG, "readAssetConfig $fileName error:$it") }
            .getOrNull()
    }

    /** Reads the SDL config named [configName] and keeps it as the input source's default. */
    fun addDefaultSdl(inputSourceType: String, configName: String?) {
        val context = appContext ?: return
        if (configName == null) {
            return
        }
        val sdl = JsonUtils2.fromJson2<SDL>(
            RomUpdateProvider.UpdateListQuery.getXmlByFilterName(context, configName), SDL::class.java
        )
        if (sdl == null) {
            LogUtils2.e(TAG, "parse default SDL $configName failed")
            return
        }
        defaultSdlMap[inputSourceType] = sdl
    }

    companion object {
        private const val TAG = "SDLConfigManager"

        @JvmField
        val instanceLazy: Lazy<SdlCache> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SdlCache() }
    }
}
