/*
 * Merges a cloud static card config with a local switch config: applyCardSwitch copies the cloud
 * record, picks each text through selectText and each preview through resolvePreviewUri, and takes
 * most other fields straight from the local config. Previews and the group icon come from a
 * PreviewCardResourceManager lookup by card type, cloud priority and UiMode, falling back to local
 * values when it returns null. Both resolvers are injected lazily through Koin, so the first
 * applyCardSwitch call needs the container started.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.VersionUtils2
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.repository.UiMode
import com.oplus.ums.card.configuration.repository.local.CardSwitchApplier
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 静态配置文件处理器
 */
class StaticProcessor : CardSwitchApplier, KoinComponent {
    /**
     * Resolved on first use; serves the normal and night previews.
     */
    private val normalPreviewResolver by inject<PreviewCardResourceManager>()
    /**
     * Serves only the group icon, queried with UiMode.ALL.
     */
    private val allPreviewResolver by inject<PreviewCardResourceManager>()

    /**
     * 根据卡片开关配置，处理静态配置文件
     *
     * @param cloud  静态配置信息
     * @param local 开关配置信息
     * @param topPriority isTop 配置优先级高于静态配置文件
     */
    override fun applyCardSwitch(cloud: RawCardConfigPO, local: AppLocalCardConfig, topPriority: Boolean): RawCardConfigPO {
        // guaranteed is true only when dataSource is 1; with topPriority it decides which side
        // wins in selectText.
        val guaranteed = cloud.dataSource == 1
        // Kept on the result and also passed as topLimit to every resource lookup.
        val dataPriority: Int = cloud.priority

        return cloud.copy(
            groupTitle = selectText(cloud.groupTitle, local.groupTitle, guaranteed, topPriority),
            groupIcon = cloud.groupIcon.let {
                val topLimit = cloud.priority
                val cardType = local.type
                // For type 222220070 a non-empty cloud icon is kept as is; otherwise the
                // resolver's URI wins, then the local icon, then the cloud icon if the local one
                // is empty. Example: resolver null, local "", cloud "x" gives "x".
                if (it.isNotEmpty() && cardType == 222220070) {
                    it // 该类型卡片已配置图标时直接使用，不兜底
                } else {
                    allPreviewResolver.getResourceUri(cardType, topLimit, UiMode.ALL)?.also { uri ->
                        CardLogger.info("StaticProcessor") {
                            "类型为${cardType}，找不到图片，使用默认值${local.groupIcon} uri:$uri"
                        }
                    }?.toString() ?: local.groupIcon.ifEmpty { it }
                }
            },
            name = selectText(cloud.name, local.name, guaranteed, topPriority),
            desc = selectText(cloud.desc, local.desc, guaranteed, topPriority),
            preview = resolvePreviewUri(
                srcUri = cloud.preview,
                localUri = local.preview,
                type = local.type,
                topLimit = cloud.priority,
                mode = UiMode.NORMAL
            ),
            previewSw480 = local.preview,
            size = local.size,
            packageName = local.packageName,
            componentName = local.componentName,
            resizable = local.resizable,
            minUiEngineVer = local.minUiEngineVer,
            minWidth = local.minWidth,
            minHeight = local.minHeight,
            loadingIcon = local.loadingIcon,
            loadingBgIcon = local.loadingBgIcon,
            protocol = local.protocol,
            settingUrl = local.settingUrl,
            miniAppIcon = local.miniAppIcon,
            priority = dataPriority,
            dragonflyType = local.dragonflyType,
            dragonflySecure = local.dragonflySecure,
            dragonflyService = local.dragonflyService,
            darkPreview = resolvePreviewUri(srcUri = cloud.darkPreview, localUri = local.preview, type = local.type, topLimit = cloud.priority, mode = UiMode.NIGHT)
        )
    }

    private fun resolvePreviewUri(
        srcUri: String,
        localUri: String,
        type: Int,
        topLimit: Int,
        mode: UiMode
    ): String {
        // The cloud URI is kept only when it is non-empty, the type is 222220070 and the version
        // check passes; otherwise the resolver's URI is used, or localUri if it returns null. The
        // night preview also falls back to the local normal preview.
        return if (srcUri.isNotEmpty() && type == 222220070 && VersionUtils2.isOplusOs30OrLater()) {
            // 该类型卡片已设置预览图时直接使用，不兜底
            srcUri
        } else {
            normalPreviewResolver.getResourceUri(type, topLimit, mode)?.also {
                CardLogger.info("StaticProcessor") {
                    "类型为$type，找不到图片，使用默认值$localUri uri:$it"
                }
            }?.toString() ?: localUri
        }
    }

    /**
     * 选择显示文本
     * @param cloudText 云上文本
     * @param localText 开关文本
     * @param guaranteed 是否是强插
     * @param topPriority 开关Top配置优先级
     *
     * @return 选择的文本
     */
    private fun selectText(
        cloudText: String,
        localText: String,
        guaranteed: Boolean,
        topPriority: Boolean
    ): String {
        // If topPriority is set or the card is not guaranteed, cloud text wins unless empty;
        // otherwise local text wins unless empty. Example: guaranteed, not top, cloud "A", local
        // "B" gives "B"; local "" gives "A".
        val shouldSelectLocal = if (topPriority || !guaranteed) {
            cloudText.isEmpty()
        } else {
            localText.isNotEmpty()
        }
        return if (shouldSelectLocal) localText else cloudText
    }

}
