/*
 * Keeps a list of key sets that are already being handled, so that a repeated set can be turned
 * away. filterConfigKey removes blank keys, returns null when an equal set is already stored, and
 * otherwise stores a new ConfigKeys entry and returns the cleaned keys. clearConfigKey removes a
 * finished set, and filterTimeout removes sets older than INTERVAL_TIMEOUT.
 */
package com.heytap.nearx.tangramconfig.datasource

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

class ConfigKeysList(controller: TangramConfigCtrl) {

    /**
     * Age limit in milliseconds: 5 * 1000 = 5000, so filterTimeout removes an entry whose
     * startTime is 6000 ms in the past.
     */
    private val INTERVAL_TIMEOUT = 5 * 1000

    private val configKeyLists: MutableList<ConfigKeys> = CopyOnWriteArrayList<ConfigKeys>()

    private val logger = controller.logger

    private fun print(msg: Any?, tag: String = "DataSource") {
        logger.log(tag, msg.toString(), null)
    }

    /**
     * Compares the raw keys with blanks left in, while filterConfigKey stored the set with blanks
     * removed, so a match needs the caller to pass no blank keys.
     */
    fun clearConfigKey(keys: List<String>) {
        if (configKeyLists == null || configKeyLists.size <= 0) {
            return
        }
        try {
            val copyConfigKeys = CopyOnWriteArrayList<String>()
            copyConfigKeys.addAll(keys)
            for (configKey in configKeyLists) {
                if (configKey.equalList(copyConfigKeys)) {
                    print("清除 $keys 任务")
                    configKeyLists.remove(configKey)
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Synchronized so that two callers cannot both see the same set as new and add it twice.
     * Example: ["a", "", "b"] is stored and returned as ["a", "b"] on the first call, and a repeat
     * call returns null.
     */
    @Synchronized
    fun filterConfigKey(keys: List<String>): List<String>? {

        if (keys.isEmpty()) {
            return null
        }
        try {
            print("开始过滤 $keys 信息");
            var tmpList = CopyOnWriteArrayList<String>()
            var tmpListA = ArrayList<String>()
            for (item in keys) {
                if (!(item == null || item.isEmpty())) {
                    tmpListA.add(item)
                }
            }
            for (item in tmpListA) {
                tmpList.add(item)
            }
            if (configKeyLists.size > 0) {
                for (configKey in configKeyLists) {
                    if (configKey.equalList(tmpList)) {
                        print("已经存在 $keys 任务");
                        return null
                    }
                }
                configKeyLists.add(ConfigKeys(tmpList))
                print("新增加筛选 $tmpList 任务");
                return tmpList.toList()
            } else {
                // The first ConfigKeys entry is stored here when no entries are tracked yet.
                var nConfigKeys = ConfigKeys(tmpList)
                configKeyLists.add(nConfigKeys)
                print("新增加 $keys 任务");
                filterTimeout()

                // Rebuilds the same cleaned list from keys and returns a copy, so the caller gets
                // what the other branch would return.
                var copyConfigKeys = CopyOnWriteArrayList<String>()
                var tmpListC = ArrayList<String>()
                for (item in keys) {
                    if (!(item == null || item.isEmpty())) {
                        tmpListC.add(item)
                    }
                }
                for (item in tmpListC) {
                    copyConfigKeys.add(item)
                }
                print("新增加过滤 ${copyConfigKeys.toList()} 任务");
                return copyConfigKeys.toList()
            }
        } catch (e: Throwable) {
            print("未处理 $e 任务");
            print("未处理 $keys 任务");
            // On any failure, the keys are returned as passed in, blanks included and with no
            // entry stored.
            return keys
        }
    }

    fun filterTimeout() {
        if (configKeyLists == null || configKeyLists.size <= 0) {
            return
        }
        try {
            // Entries are removed during this loop without a ConcurrentModificationException,
            // because a CopyOnWriteArrayList iterator walks a snapshot of the list.
            for (configKey in configKeyLists) {
                if (System.currentTimeMillis() - configKey.startTime > INTERVAL_TIMEOUT) {
                    print("清除超时 $configKey 任务")
                    configKeyLists.remove(configKey)
                }
            }
        } catch (e: Exception) {

        }
    }
}
