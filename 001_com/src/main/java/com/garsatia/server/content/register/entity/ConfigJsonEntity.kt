package com.garsatia.server.content.register.entity

import androidx.annotation.Keep
import com.garsatia.server.content.servicecore.bean.ConfigBean

/**
 * A seedling provider's config asset as Gson reads it (written from its caller, `ConfigAssetLoader`):
 * its identifier and its metadata, whose capabilities the APK scan keeps under the identifier's id.
 */
@Keep
data class ConfigJsonEntity(
    val identifier: ConfigBean.Identifier,
    val metadata: MetaData
)
