package garsatia.app.groupcard.plugininterface

import androidx.annotation.Keep

class PluginGroupCardCompatibleImpl {
    /**
     * Kept so the companion survives code shrinking.
     */
    @Keep
    companion object {
    }
}
