/*
 * Holds a state flow and an action queue. submitIntent queues without waiting, and one coroutine
 * in viewModelScope takes actions in arrival order. It waits for each handleIntent to finish
 * before taking the next, so a slow handler holds back later actions.
 */
package com.garsatia.teltavel.main.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 页面 ViewModel 基类：页面动作经 submitIntent 依次交给 handleIntent 处理，状态保存在 state 中
 */
abstract class BaseViewModel<S : BaseActionHandler, A : BaseViewState>(app: Application) : AndroidViewModel(app) {

    /**
     * Evaluated while the base class is constructed, before a subclass's own properties are set,
     * so createInitialState must not read them.
     */
    private val stateFlow = MutableStateFlow(createInitialState())

    val state: StateFlow<S> = stateFlow.asStateFlow()

    private val actions = Channel<A>(Channel.UNLIMITED)

    init {
        viewModelScope.launch {
            for (action in actions) {
                handleIntent(action)
            }
        }
    }

    abstract fun createInitialState(): S

    abstract suspend fun handleIntent(action: A)

    fun submitIntent(action: A) {
        actions.trySend(action)
    }

    /** 以当前状态（调用方知道其具体类型）算出新状态；R8 合并的 reducer 以 Any? 返回新状态 */
    @Suppress("UNCHECKED_CAST")
    fun <T : S> updateState(reducer: (T) -> Any?) {
        // update may rerun the reducer if the state changed meanwhile, so it should only compute.
        // The casts are unchecked, so a wrong T fails only where the value is used.
        stateFlow.update { reducer(it as T) as S }
    }
}
