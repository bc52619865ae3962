package com.heytap.nearx.tangramconfig.datasource

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 配置项唯一标识的关键参数
 */
class ConfigKeys(private val keyList: List<String> = CopyOnWriteArrayList()) {

  val startTime: Long = System.currentTimeMillis()

  /**
   * This may remove entries from the caller's keys list, and a true result means only a subset
   * relation, not equality.
   */
  fun equalList(keys: CopyOnWriteArrayList<String>) : Boolean {
    // When the sizes match, only membership is checked, so duplicate entries can make two lists
    // compare equal.
    if (keyList.size == keys.size) {
      keyList.forEach {
        if (!keys.contains(it)) return false
      }
      return true
    } else {
      if (keys.containsAll(keyList)) {
        // Removing every element of keyList empties keys when its extra entries are duplicates of
        // keyList entries.
        keys.removeAll(keyList)
        //当keys.size=0说明相等
        return keys.size == 0
      } else if (keyList.containsAll(keys)){
        //keys为keyList的子集
        return true
      } else {
        //删除keys中已在keyList里的部分
        val removeList = keys.intersect(keyList)
        // Entries of keys that keyList already holds are removed before returning false, so only
        // the new ones are left.
        if (!removeList.isNullOrEmpty()) {
          keys.removeAll(removeList)
        }
        return false
      }
    }
  }
}
