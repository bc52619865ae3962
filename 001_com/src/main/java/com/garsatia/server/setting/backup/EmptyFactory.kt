/*
 * A factory doing nothing: backup yields null, restore reports failure.
 */
package com.garsatia.server.setting.backup

class EmptyFactory : BackupFactory() {
    override fun backup(): String? {
        return null
    }

    override fun restore(content: String): Boolean {
        return false
    }

}
