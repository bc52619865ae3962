/*
 * Handles a pair of a string and a flag for the greeting nickname: it sets the view model's
 * firstLoad, chooses which greeting update to apply, and decides whether the nickname guide should
 * show. The values "1", "2" and "4" only clear firstLoad. Any other value sets firstLoad, and then
 * either applies GreetingUpdate or applies GreetingPairConditionalUpdate followed by the guide and
 * name-pair logic.
 */
package com.garsatia.teltavel.main

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.oplus.ums.common.prefs.PrefsHelper
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import kotlinx.coroutines.launch
import app.log.AppLogger

/**
 * 昵称加载状态处理逻辑
 */
class UserNameHandler(private val viewModel: TeltaVelViewModel ,private val greeting: GreetingEntity) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        // This is an unchecked cast: a non-Pair argument throws here, and the element types are
        // not checked.
        val realUserName = it as Pair<String, Boolean>
        if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) AppLogger.d(TAG, "realUserName: $realUserName", false, "", false, 1, false, null)
        // The account statuses "1", "2" and "4" (not certified, falsified, unknown) leave the greeting
        // without a name and clear firstLoad.
        if (realUserName.first == "1"){
            viewModel.firstLoad = false
        }else if (realUserName.first == "2"){
            viewModel.firstLoad = false
        }else if (realUserName.first == "4"){
            viewModel.firstLoad = false
        }else{
            viewModel.firstLoad = true
            // An empty first value with a false flag falls to the else branch, gets the
            // conditional update, and skips the guide logic.
            if(realUserName.first.isEmpty() && realUserName.second){
                viewModel.updateState(GreetingUpdate(viewModel, greeting))
            }else{
                viewModel.updateState(GreetingPairConditionalUpdate(viewModel,greeting, realUserName))
                if (realUserName.first.isNotEmpty()) {
                    if (realUserName.second) {
                        viewModel.needNicknameGuide = false
                        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) AppLogger.i(TAG, "nameHasModified", false, "", false, 1, false, null)
                    } else {
                        // The count defaults to 1 when it is absent.
                        val joinHomeCount = PrefsHelper.getInt("joinHomeCount", 1)
                        val showGuide = PrefsHelper.getPreferences()?.getBoolean("showGuide", false) ?: false
                        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) AppLogger.i(TAG, "joinHomeCount:" + joinHomeCount + ", showGuide:" + showGuide, false, "", false, 1, false, null)
                        // The guide shows on counts 1, 4, 7 and so on, unless showGuide is set.
                        // For example, a count of 4 gives 4 % 3 == 1, so the result is true.
                        viewModel.needNicknameGuide = ((joinHomeCount % 3) == 1) && !showGuide
                    }
                    // The greeting text is stored with the non-empty first value in both flag
                    // cases.
                    viewModel.greetingNamePair = Pair(greeting.content.text, realUserName.first)
                }
            }
        }
    }

    companion object {
        private const val TAG = "TeltaVelViewModel"
    }
}
