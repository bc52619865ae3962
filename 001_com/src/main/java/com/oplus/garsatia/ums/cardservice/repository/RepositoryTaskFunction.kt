/*
 * Brings the AI settings fragment in line with a map of settings lists. The grid takes the list
 * under "1". The two preference categories take the lists under "2" and "3": existing rows are
 * rebound in place, surplus rows are removed and missing rows are created. Recommended cards are
 * bound next, and each section is shown only if its list has entries. Any exception during the
 * update clears both categories and publishes the locally stored lists to the view model instead.
 */
package com.oplus.garsatia.ums.cardservice.repository

import settings.ui.AISettingFragment
import android.os.Looper
import com.oplus.ums.common.logger.LogUtils2
import com.dorsaza.aisetting.CustomCOUIJumpPreference
import com.dorsaza.aisetting.bean.SettingsInfo
import java.util.HashMap

/**
 * Task callable picked by kind; it returns Unit. Only the AI settings fragment creates it (kind 5, its
 * entries' observer); the R8-merged kinds 0-4, which nothing creates, are not built.
 */
class RepositoryTaskFunction(
    private val target: Any?,
    private val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            else -> {
                val fragment = target as AISettingFragment
                // A missing key gives a null list, which the steps below treat like an empty one;
                // this cast sits outside runCatching, so a map of another type throws out of
                // invoke.
                val list = p1 as HashMap<String, List<SettingsInfo>>
                val loadResult = runCatching {
                    val superBreenoList: List<SettingsInfo>? = list["1"]
                    val moreAiList: List<SettingsInfo>? = list["2"]
                    val otherList: List<SettingsInfo>? = list["3"]
                    val recommendList: List<SettingsInfo>? = list["000"]

                    // superBreeno
                    if (superBreenoList != null) {
                        // The grid is updated only when its list is present, and a null grid
                        // preference skips it.
                        fragment.gridPreference?.let { gridPreference ->
                            gridPreference.updateCardList(superBreenoList, fragment.layoutMode)
                        }
                    }

                    // ai
                    val moreAiSize = fragment.moreAiCategory?.preferenceCount ?: 0
                    // Surplus rows are removed from the last index down, so lower indices stay
                    // put; with 5 rows and 3 settings, indices 4 then 3 go.
                    if (moreAiSize > (moreAiList?.size ?: 0)) {
                        for (i in moreAiSize - 1 downTo (moreAiList?.size ?: 0)) {
                            fragment.moreAiCategory?.let {
                                it.removePreference(it.getPreference(i))
                            }
                        }
                    }
                    // moreAiSize is the count before trimming, so with 2 rows and 4 settings,
                    // indices 0 and 1 are rebound and indices 2 and 3 are created and appended.
                    moreAiList?.forEachIndexed { index, setting ->
                        val context = fragment.context
                            ?.createPackageContext(setting.packageName, 0)
                        val tag = setting.id.toString()
                        if (index in 0..moreAiSize - 1) {
                            // A row that is not a CustomCOUIJumpPreference is left as it is.
                            fragment.moreAiCategory?.getPreference(index)
                                ?.let { it as? CustomCOUIJumpPreference }
                                ?.let { preference: CustomCOUIJumpPreference ->
                                    fragment.bindPreference(preference, setting, context, tag, true, index)
                                }
                        } else {
                            val preference = fragment.createNewPreference(setting, context, tag, true, index)
                            fragment.moreAiCategory?.addPreference(preference)
                        }
                    }

                    // other
                    val otherSize = fragment.otherBaseCategory?.preferenceCount ?: 0
                    // Same trimming and rebinding as the AI category, with false passed instead of
                    // true to bind and create.
                    if (otherSize > (otherList?.size ?: 0)) {
                        for (i in otherSize - 1 downTo (otherList?.size ?: 0)) {
                            fragment.otherBaseCategory?.let {
                                it.removePreference(it.getPreference(i))
                            }
                        }
                    }
                    otherList?.forEachIndexed { index, setting ->
                        val context = fragment.context
                            ?.createPackageContext(setting.packageName, 0)
                        val tag = setting.id.toString()
                        if (index in 0..otherSize - 1) {
                            fragment.otherBaseCategory?.getPreference(index)
                                ?.let { it as? CustomCOUIJumpPreference }
                                ?.let { preference: CustomCOUIJumpPreference ->
                                    fragment.bindPreference(preference, setting, context, tag, false, index)
                                }
                        } else {
                            val preference = fragment.createNewPreference(setting, context, tag, false, index)
                            fragment.otherBaseCategory?.addPreference(preference)
                        }
                    }

                    // recommend
                    fragment.bindRecommendedCards(recommendList)

                    // The header is shown once the update succeeds; each category is shown only
                    // when its list has entries.
                    fragment.headerPreference?.isVisible = true
                    fragment.superBreenoCategory?.isVisible = !superBreenoList.isNullOrEmpty()
                    fragment.moreAiCategory?.isVisible = !moreAiList.isNullOrEmpty()
                    fragment.otherBaseCategory?.isVisible = !otherList.isNullOrEmpty()
                }

                // Both categories are emptied before the locally stored lists are published in
                // place of the failed data.
                loadResult.onFailure {
                    fragment.moreAiCategory?.removeAll()
                    fragment.otherBaseCategory?.removeAll()
                    val viewModel = fragment.viewModel
                    val errorData: HashMap<String, List<SettingsInfo>> = viewModel.repository.getLocalDataInfoList()
                    // The value is set directly only on the main thread; other threads use
                    // postValue, which delivers it later.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        viewModel.uiData.value = errorData
                    } else {
                        viewModel.uiData.postValue(errorData)
                    }
                    LogUtils2.info("AISettingFgViewModel", "errorLocalDataLoad")
                    LogUtils2.logger.error("AISettingFragment", "uiDataHashMap.observe : $it.toString()")
                }
            }
        }
    }
}
