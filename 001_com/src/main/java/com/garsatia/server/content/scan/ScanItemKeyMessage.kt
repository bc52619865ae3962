/*
 * Builds a lazily evaluated log message joining a key with the scan item's key.
 */
package com.garsatia.server.content.scan

import app.service.entity.ApkServiceEntity

class ScanItemKeyMessage(val key: String, val scanItem: ApkServiceEntity) : () -> Any? {
    override fun invoke(): Any {
        return "key=>$key scanItem key  =>${scanItem.key}"
    }
}
