package dataprovider

import com.dorsaza.aisetting.bean.SettingsInfo

/**
 * Told the AI settings entries, by category, whenever a scan changed them.
 */
interface DataListener {
    fun onDataChanged(data: HashMap<String, List<SettingsInfo>>)
}
