/*
 * Holds a package update's details and formats them into a log line only when it is invoked, so it
 * can be passed where a message supplier is expected.
 */
package com.garsatia.server.common.utils

class PackageUpdateLog : () -> String {
      private val isDowngrade: Boolean
      private val packageName: String
      private val updateTime: Long
      private val versionCode: Long
      constructor(isDowngrade: Boolean, packageName: String, versionCode: Long, updateTime: Long) {
            this.isDowngrade = isDowngrade
            this.packageName = packageName
            this.versionCode = versionCode
            this.updateTime = updateTime
      }
      override fun invoke(): String {
            return """$packageName isDowngrade: $isDowngrade$versionCode$updateTime"""
      }
}
