// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.env

object InnerEnv {
    /** The check-update URL of one product: the "%s" of [url] takes the product path. */
    fun getSingleProductConfigUpdateUrls(url: String, productPath: String): String = url.replace("%s", productPath)
}
