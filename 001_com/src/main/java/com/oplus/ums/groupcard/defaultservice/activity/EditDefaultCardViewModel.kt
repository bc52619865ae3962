package com.oplus.ums.groupcard.defaultservice.activity

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.ums.common.thread.ThreadPools
import com.oplus.ums.groupcard.defaultservice.DefaultServiceLoadTask
import com.oplus.ums.groupcard.defaultservice.bean.DefaultServiceListEntity

class EditDefaultCardViewModel : ViewModel() {

    var timestamp = 0L
    val serviceListLiveData: MutableLiveData<DefaultServiceListEntity?> =
        MutableLiveData<DefaultServiceListEntity?>()
    /**
     * -1 marks that no tab is chosen yet; the callback resolves it after loading.
     */
    var selectedTabIndex = -1
    var selectedServiceId = ""
    var selectedName = ""

    /**
     * Name is empty when no list is loaded or the selected service is not in the selected tab.
     */
    fun getSelectedIdAndName() = Pair<String, String>(
        selectedServiceId,
        serviceListLiveData.value?.findServiceBean(selectedTabIndex, selectedServiceId)?.cardConfigInfo?.name ?: ""
    )

    /**
     * Loads on a worker thread; results arrive through ServiceListCallback into
     * serviceListLiveData.
     */
    fun loadDefaultServices(context: FragmentActivity) {
        ThreadPools.execute2(
            DefaultServiceLoadTask(
                context,
                ServiceListCallback(context, this)
            )
        )
    }
}
