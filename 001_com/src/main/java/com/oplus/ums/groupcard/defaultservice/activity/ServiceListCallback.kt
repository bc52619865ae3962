/*
 * Receives the loaded service list, settles the view model's selected service and tab, marks the
 * checked row, then posts the list to the view model's LiveData. On a null list it only logs and
 * leaves the view model untouched. The tab is looked up only on the first load, while
 * selectedTabIndex is still -1; later loads keep the tab already chosen.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.thread.ThreadPools
import com.oplus.ums.groupcard.defaultservice.bean.DefaultServiceListEntity

class ServiceListCallback(
    context: FragmentActivity,
    private val viewModel: EditDefaultCardViewModel
) : (DefaultServiceListEntity?) -> Unit {

    private val context: Context = context

    override fun invoke(data: DefaultServiceListEntity?) {
        if (data == null) {
            LogUtils2.error(TAG, "getDefaultServicesAndCardConfigs serviceListEntity is null")
            return
        }
        //检测上一次选中的服务是否可用
        val serviceId = data.ensureServiceIdInvalid(context, viewModel.selectedServiceId)
        viewModel.selectedServiceId = serviceId
        LogUtils2.debug(
            TAG,
            "getDefaultServicesAndCardConfigs after update selectedServiceId=$serviceId"
        )

        //初始化选中的tab及服务数据
        if (viewModel.selectedTabIndex == -1) {
            //首次加载数据，定位选中服务所在的Tab
            viewModel.selectedTabIndex = data.findTabIndex(viewModel.selectedServiceId)
            // When no tab holds the id, the selection falls back to the hard-coded service id and
            // the tab containing it.
            if (viewModel.selectedTabIndex == -1) {
                //如果没有找到上一次选中的Tab，需要重置
                viewModel.selectedTabIndex = data.findTabIndex(
                    "536871060")
                viewModel.selectedServiceId = "536871060"
                // The card update runs on the thread pool, so posting the list below does not wait
                // for it.
                ThreadPools.execute2 {
                    //当前挂载位置上没有适合的数据，将默认卡服务右上角替换为其他支持的服务的卡片标识数据
                    val defaultSystemCardManagerImpl = DefaultSystemCardManagerImpl(context)
                    if (defaultSystemCardManagerImpl.isSupportFixedCardWithCardInfo()) {
                        defaultSystemCardManagerImpl.updateSelectedServiceCardInfo("536871060")
                    }
                }
            }
        }

        // Runs on every load, after the tab and id are settled, so the compose entry reflects the
        // final selection.
        data.updateComposeServiceConfigInfo(
            viewModel.selectedTabIndex,
            viewModel.selectedServiceId
        )

        // 更新选中状态
        val position = data.findServiceIndex(viewModel.selectedTabIndex, viewModel.selectedServiceId)
        // Computed only after the compose config update, so the checked row matches the updated
        // tab data.
        data.updateCheckedPosition(viewModel.selectedTabIndex, position)
        // postValue can be called from any thread and delivers to observers on the main thread.
        viewModel.serviceListLiveData.postValue(data)
    }

    companion object {
        private const val TAG = "EditDefaultCardViewModel"
    }
}
