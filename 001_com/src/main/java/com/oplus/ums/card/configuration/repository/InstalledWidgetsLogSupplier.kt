/*
 * Lazily builds a log message for a list. Kind 0 reports installed widget configs and their count,
 * and any other kind reports a scene result.
 */
package com.oplus.ums.card.configuration.repository

class InstalledWidgetsLogSupplier(@JvmField val configs: List<*>, @JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> "installedWidgetConfigs(${configs.size}): $configs"
            else -> "findSceneIntent found in sceneDecisionResult :$configs"
        }
    }
}
