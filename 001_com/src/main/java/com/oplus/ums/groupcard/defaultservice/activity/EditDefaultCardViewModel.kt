package com.oplus.ums.groupcard.defaultservice.activity

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.ums.common.switches.SwitchStatusFull
import com.oplus.ums.common.thread.ThreadPools
import com.oplus.ums.common.utils.AppSettingUtils
import com.oplus.ums.groupcard.defaultservice.DefaultServiceLoadTask
import com.oplus.ums.groupcard.defaultservice.bean.DefaultServiceListEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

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

    /** The service the user chose last time; the screen opens on it. */
    var initServiceId = ""

    fun getUserSelectedServiceId(context: Context) {
        val config = DefaultSystemCardManagerImpl(context).readSelectedConfig()
        initServiceId = runCatching { JSONObject(config ?: "").optString(DefaultSystemCardManagerImpl.KEY_SERVICE_ID) }
            .getOrDefault("")
    }

    /**
     * Stores the chosen service of the chosen tab, with its app and sub-domain, for the launcher's
     * default card and the decision side.
     */
    suspend fun saveUserSelectedServiceInfo(context: Context) = withContext(Dispatchers.IO) {
        val list = serviceListLiveData.value ?: return@withContext
        val service = list.findServiceBean(selectedTabIndex, selectedServiceId) ?: return@withContext
        val config = JSONObject()
            .put(DefaultSystemCardManagerImpl.KEY_SERVICE_ID, service.serviceId)
            .put("name", service.cardConfigInfo?.name ?: service.name)
            .put("packageName", service.cardConfigInfo?.packageName)
            .put("subdomain", service.subdomain)
            .put("size", service.size)
            .put("index", list.findComposeIndex(selectedTabIndex))
        AppSettingUtils.putSecureString(context.contentResolver, config.toString())
        initServiceId = selectedServiceId
    }

    /**
     * Name is empty when no list is loaded or the selected service is not in the selected tab.
     */
    fun getSelectedIdAndName() = Pair<String, String>(
        selectedServiceId,
        serviceListLiveData.value?.findServiceBean(selectedTabIndex, selectedServiceId)?.cardConfigInfo?.name ?: ""
    )

    /**
     * [subdomain]'s switch (1 on, 0 off, -1 unread), where the switches are kept: the UMS's own settings with
     * fluid settings, else the advice host's sub-domain info, as SwitchStatusHelper reads the headset's.
     */
    suspend fun querySubdomainSwitchStatus(context: Context, subdomain: String): Int = withContext(
        Dispatchers.IO,
        if (SwitchStatusFull.instance.isSupportFluidSettings()) {
            EditDefaultCardViewModelQuerySubdomainSwitchStatusClosure2(context, subdomain)
        } else {
            EditDefaultCardViewModelQuerySubdomainSwitchStatusClosure3(context, subdomain)
        }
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
