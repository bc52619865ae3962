/*
 * Looks up a fixed uniform name inside one map entry's channel table.
 */
package com.oplus.vfxsdk.common

/**
 * 在一组配置变量中，选择同名的指定变量
 */
internal class AbsAnimatorGetUniformDataClosure(val uniformName: String) :
    (MutableMap.MutableEntry<String, HashMap<String, AnimChannelType>>) -> AnimChannelType? {
    override fun invoke(entry: MutableMap.MutableEntry<String, HashMap<String, AnimChannelType>>): AnimChannelType? {
        // Null when this entry's map lacks that name.
        return entry.value[uniformName]
    }
}
