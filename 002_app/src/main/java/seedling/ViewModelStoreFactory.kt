/*
 * Keeps one ViewModelStore per object, keyed by the decimal string of its hashCode. The store is
 * created on first request; destroy clears it and drops it from the map.
 */
package seedling

import androidx.lifecycle.ViewModelStore
import com.oplus.seedling.common.log.SDPLog
import kotlin.jvm.JvmStatic

/**
 * 模型存储工厂
 */
object ViewModelStoreFactory {
    private val modelStores = hashMapOf<String, ViewModelStore>()

    /**
     * 根据对象获取viewModelStore
     */
    @JvmStatic
    fun obtainViewModelStore(obj: Any): ViewModelStore {
        // Objects with equal hash codes get the same store.
        val modelKey = obj.hashCode().toString()
        var viewModelStore = modelStores[modelKey]
        if (viewModelStore == null) {
            viewModelStore = ViewModelStore()
            modelStores[modelKey] = viewModelStore
        }
        return viewModelStore
    }

    /**
     * 释放modelStore
     */
    fun destroyModelStore(obj: Any): Boolean {
        SDPLog.d("ViewModelStoreFactory", "destroyModelStore  $obj")
        val modelKey = obj.hashCode().toString()
        // Returns false when no store exists; clear() calls onCleared on every ViewModel in the
        // store.
        val viewModelStore = modelStores.remove(modelKey) ?: return false
        viewModelStore.clear()
        return true
    }
}
