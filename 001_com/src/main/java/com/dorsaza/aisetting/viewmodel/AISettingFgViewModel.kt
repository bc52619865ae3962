package com.dorsaza.aisetting.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorsaza.aisetting.bean.SettingsInfo
import com.dorsaza.aisetting.data.SettingDataManager
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.thread.ThreadPools
import dataprovider.DataListener

/**
 * The AI settings screen's data: the entries by category (uiData) and the recommended ones
 * (settingsData), scanned by [SettingDataManager] off the main thread.
 */
class AISettingFgViewModel : ViewModel(), DataListener {
    val repository: SettingDataManager = SettingDataManager.getInstance()
    val uiData = MutableLiveData<HashMap<String, List<SettingsInfo>>>()
    val settingsData = MutableLiveData<List<SettingsInfo>?>()

    override fun onDataChanged(data: HashMap<String, List<SettingsInfo>>) {
        uiData.postValue(data)
        settingsData.postValue(data["000"])
    }

    fun loadData() {
        repository.dataListener = this
        refreshData()
    }

    fun refreshData() {
        ThreadPools.execute { repository.refreshSettingsList(UmsEnv.getApplicationContext()) }
    }
}
