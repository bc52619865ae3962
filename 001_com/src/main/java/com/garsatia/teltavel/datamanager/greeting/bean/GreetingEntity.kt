/*
 * Holds a greeting card's title, body text, background and button URLs, type and icon, and lets a
 * card configuration override them. setCardConfig replaces only what the config actually supplies
 * and keeps every other current value.
 */
package com.garsatia.teltavel.datamanager.greeting.bean

import androidx.annotation.Keep
import content.TextContent
import app.pageconfig.BriefCardConfig

/**
 * 问候语实体类
 */
@Keep
data class GreetingEntity(
    var title: TextContent = TextContent(),
    var content: TextContent = TextContent(),
    var cardBackgroundUrl: String? = null,
    var cardButtonUrl: String? = null,
    var type:String? = null,
    var icon:String = ""
){

    /**
     * 设置卡片配置属性
     */
    fun setCardConfig(config: BriefCardConfig?) {
        // A null config leaves the entity unchanged.
        config ?: return

        config.subtitle?.apply {
            // The subtitle maps onto the title. Null or empty text keeps the current title text,
            // and a null color keeps the current color. For example, subtitle text "" with a color
            // set changes only the color.
            this@GreetingEntity.title = TextContent(
                if (text.isNullOrEmpty()) this@GreetingEntity.title.text else text,
                textColor ?: this@GreetingEntity.title.color
            )
        }

        config.content?.apply {
            this@GreetingEntity.content = TextContent(
                if (text.isNullOrEmpty()) this@GreetingEntity.content.text else text,
                textColor ?: this@GreetingEntity.content.color
            )
        }

        // A null bg or bgUrl keeps the existing URL, and the button URL on the next line follows
        // the same rule.
        config.bg?.bgUrl?.apply { this@GreetingEntity.cardBackgroundUrl = this }
        config.btn?.btnUrl?.apply { this@GreetingEntity.cardButtonUrl = this }
    }

    override fun toString(): String {
        return "GreetingEntity(title=$title, content=$content, cardBackgroundUrl=$cardBackgroundUrl, cardButtonUrl=$cardButtonUrl, type=$type, icon='$icon')"
    }
}
