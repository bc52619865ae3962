/*
 * Keeps settings lists as Gson JSON strings in the private preferences file "ai_setting_config",
 * behind one process-wide instance built from the application context. The filtered map, keyed by
 * a string, is saved to and read back from one key; the scanned metadata list is written under
 * another key. Every method catches any Throwable and logs it, so a failure gives an empty map or
 * a skipped write.
 */
package com.dorsaza.aisetting.data

import android.annotation.SuppressLint
import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.ums.common.logger.LogUtils2
import com.dorsaza.aisetting.bean.MetadataInfo
import com.dorsaza.aisetting.bean.SettingsInfo

class MetaDataInfoManager private constructor(context: Context) {

    private val preferences = context.getSharedPreferences("ai_setting_config", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getFilteredSettingList(): HashMap<String, List<SettingsInfo>> {
        return try {
            // A missing key and JSON that parses to null both give an empty map; the TypeToken
            // keeps the generic type that Gson needs.
            val json = preferences.getString("ai_filtered_ui_list", null) ?: return HashMap()
            gson.fromJson(json, object : TypeToken<HashMap<String, List<SettingsInfo>>>() {}.type) ?: HashMap()
        } catch (e: Throwable) {
            LogUtils2.e("MetaDataInfoManager", "getFilteredSettingList is failed , $e")
            HashMap() // 返回空 HashMap 而非崩溃
        }
    }

    fun saveFilteredSettingList(data: HashMap<String, List<SettingsInfo>>){
        try {
            val json = gson.toJson(data)
            preferences.edit {
                putString("ai_filtered_ui_list", json)
            }
        } catch (e: Throwable) {
            LogUtils2.e("MetaDataInfoManager", "saveFilteredSettingList is failed , $e")
        }
    }

    /** The scanned entries, before filtering, as one JSON string. */
    fun saveMetadataSettingList(data: List<MetadataInfo>) {
        try {
            preferences.edit {
                putString("ai_metadata_list", gson.toJson(data))
            }
        } catch (e: Throwable) {
            LogUtils2.e("MetaDataInfoManager", "saveMetadataSettingList is failed , $e")
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: MetaDataInfoManager? = null

        fun getInstance(context: Context): MetaDataInfoManager {
            // The second null check inside the lock stops two threads from each building a
            // separate instance.
            return instance ?: synchronized(this) {
                instance ?: MetaDataInfoManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
