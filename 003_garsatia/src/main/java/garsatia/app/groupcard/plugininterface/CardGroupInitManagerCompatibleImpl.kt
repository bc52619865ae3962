package garsatia.app.groupcard.plugininterface

import androidx.annotation.Keep

/**
 * Base of the plug-in's init manager, the object the host's SDK calls to exchange versions and to
 * start and release the plug-in.
 */
@Keep
open class CardGroupInitManagerCompatibleImpl
