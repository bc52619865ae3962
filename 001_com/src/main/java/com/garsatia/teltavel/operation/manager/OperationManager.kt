/*
 * Builds the UI configuration objects (greeting text, page layout, brief cards, summary colours)
 * from the operation DTO returned by OperationDtoManager, choosing the dark or light variant of
 * each value from the system UI mode. getPageConfig and getSummaryConfig fall back to the default
 * config when remote data is missing. Most of those defaults (top background, background, summary,
 * lite mask) are used only when isNightTime() and dark mode both hold. Private helpers convert
 * each DTO into its config: URLs are built by concatenating domain and path, and colours go
 * through parseColor, which returns null instead of throwing. The only stored state is dtoManager;
 * every public call reads the UI mode again.
 */
package com.garsatia.teltavel.operation.manager

import android.content.res.Configuration
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.operation.remote.OperationDtoManager
import com.garsatia.teltavel.operation.remote.dto.BgConfigDto
import com.garsatia.teltavel.operation.remote.dto.ColorDto
import com.garsatia.teltavel.operation.remote.dto.IpConfigDto
import com.garsatia.teltavel.operation.remote.dto.SummaryConfigDto
import com.garsatia.teltavel.operation.remote.dto.TextConfigDto
import app.log.AppLogger as Log
import app.pageconfig.BgConfig
import app.pageconfig.BriefCardConfig
import app.pageconfig.BtnConfig
import app.pageconfig.ColorConfig
import app.pageconfig.GradientStack
import app.pageconfig.GreetConfig
import app.pageconfig.IpConfig
import app.pageconfig.PageConfig
import app.pageconfig.SummaryConfig
import app.pageconfig.TextConfig
import provider.OperationProvider
import app.timeslice.isNightTime

class OperationManager : OperationProvider {

    private val dtoManager = OperationDtoManager()

    override suspend fun getGreetConfig(): GreetConfig? {
        // Unlike getPageConfig, there is no default-config fallback here. A missing DTO gives
        // null, but a DTO without greet and subtitle still gives a GreetConfig with both fields
        // null.
        val operationDto = dtoManager.getOperationConfigDto(useFile = false) ?: return null
        val isDarkMode = isDarkMode()
        return GreetConfig(
            title = operationDto.page?.greet?.let { greet -> toTextConfig(isDarkMode, greet) },
            subTitle = operationDto.page?.subtitle?.let { subtitle -> toTextConfig(isDarkMode, subtitle) },
        )
    }

    /**
     * Has two branches. With no remote DTO, the page is built only from the default config. With a
     * DTO, the remote values are used and defaults fill the IP list, top background, background
     * and lite mask where the remote values are absent or rejected.
     */
    override suspend fun getPageConfig(): PageConfig? {
        val operationDto = dtoManager.getOperationConfigDto(useFile = false)
        val isDarkMode = isDarkMode()
        // Loaded before the null check because the remote branch also uses it for fallbacks.
        val defaultConfig = dtoManager.loadDefaultConfig()
        if (operationDto == null) {
            if (defaultConfig == null) {
                Log.w(TAG) { "getPageConfig: dto and defaultConfig are both null" }
                return null
            }
            val domain = defaultConfig.domain
            val ipConfigs = defaultConfig.ipList
            // Default backgrounds, summary and lite mask only apply at night in dark mode
            val topBg = if (isNightTime() && isDarkMode) {
                defaultConfig.topBg?.let { toBgConfig(true, domain, it) }
            } else {
                null
            }
            val bgConfig = if (isNightTime() && isDarkMode) {
                defaultConfig.bg?.let { toBgConfig(true, domain, it) }
            } else {
                null
            }
            val summaryConfig = if (isNightTime() && isDarkMode) {
                defaultConfig.summary?.let { toSummaryConfig(true, summaryConfig = it) }
            } else {
                null
            }
            // In this branch the plain mask is always null; only the lite mask can come from
            // defaults.
            val maskColor = defaultConfig.liteMask?.let {
                if (isNightTime() && isDarkMode) {
                    parseColor(it.darkColor)
                } else {
                    null
                }
            }
            // For example, in daytime with an empty default ipList, topBg is null, so there is
            // nothing to show and the method returns null.
            if (ipConfigs.isNullOrEmpty() && topBg == null) {
                Log.w(TAG) { "getPageConfig: defaultConfig has neither ipList nor topBg" }
                return null
            }
            // The IP list uses the real dark-mode flag, while the default backgrounds and summary
            // above are forced to their dark values.
            return PageConfig(
                greet = null,
                ipList = ipConfigs?.map { toIpConfig(isDarkMode, domain, it) },
                summary = summaryConfig,
                mask = null,
                liteMask = maskColor,
                topBg = topBg,
                bg = bgConfig,
            )
        }
        val page = operationDto.page
        // The entry IP needs type 1 with both file sizes and both animation URLs present
        val enterIp = page?.ipList?.find {
            // A size of 0 counts as missing, so an entry with fileSize 100 and darkFileSize 0 is
            // not accepted as the entry IP.
            it.type == 1 &&
                listOf(
                    it.fileSize,
                    it.darkFileSize,
                ).all { size ->
                    size != null && size > 0
                } &&
                listOf(
                    it.animationUrl,
                    it.darkAnimationUrl,
                ).all { url ->
                    !url.isNullOrBlank()
                }
        }
        val domain = operationDto.domain
        // When the entry IP exists, the whole remote ipList is mapped, not only the entry IP.
        // Otherwise the default list is used whatever the time of day.
        val ipConfigs = if (enterIp != null && domain != null) {
            page?.ipList?.map {
                toIpConfig(isDarkMode, domain, it)
            }
        } else {
            Log.d(TAG) { "resolveDomainAndIpList operation enterIp is null" }
            val default = defaultConfig?.ipList
            val defaultDomain = defaultConfig?.domain
            if (default == null || default.isEmpty()) {
                Log.w(TAG) { "resolveDomainAndIpList default ipList is empty" }
                null
            } else {
                default.map {
                    toIpConfig(isDarkMode, defaultDomain, it)
                }
            }
        }
        // The plain mask has no default fallback; an absent or unparseable colour leaves it null.
        val maskColor = parseColor(
            if (isDarkMode) {
                page?.mask?.darkColor
            } else {
                page?.mask?.lightColor
            },
        )
        val topBg = page?.topBg?.let { toBgConfig(isDarkMode, domain, it) }
        // The default applies when the remote topBg is null for any reason, including when
        // toBgConfig rejected it.
        val defaultTopBg = if (topBg == null && isNightTime() && isDarkMode) {
            defaultConfig?.topBg?.let { toBgConfig(true, defaultConfig.domain, it) }
        } else {
            null
        }
        val bg = page?.bg?.let { toBgConfig(isDarkMode, domain, it) }
        val defaultBg = if (bg == null && isNightTime() && isDarkMode) {
            defaultConfig?.bg?.let { toBgConfig(true, defaultConfig.domain, it) }
        } else {
            null
        }
        val liteMaskColor = parseColor(
            if (isDarkMode) {
                page?.liteMask?.darkColor
            } else {
                page?.liteMask?.lightColor
            },
        ) ?: if (isNightTime() && isDarkMode) {
            defaultConfig?.liteMask?.let {
                parseColor(it.darkColor)
            }
        } else {
            null
        }
        // In this branch greet is always a non-null GreetConfig. The summary has no default
        // fallback here, unlike in getSummaryConfig.
        return PageConfig(
            greet = GreetConfig(
                title = page?.greet?.let { greet -> toTextConfig(isDarkMode, greet) },
                subTitle = page?.subtitle?.let { subtitle -> toTextConfig(isDarkMode, subtitle) },
            ),
            ipList = ipConfigs,
            summary = page?.summary?.let { toSummaryConfig(isDarkMode, summaryConfig = it) },
            mask = maskColor,
            liteMask = liteMaskColor,
            topBg = topBg ?: defaultTopBg,
            bg = bg ?: defaultBg,
        )
    }

    /**
     * Masking the bits means UI_MODE_NIGHT_UNDEFINED counts as light mode, the same as
     * UI_MODE_NIGHT_NO.
     */
    private fun isDarkMode(): Boolean =
        (
            UmsEnv.applicationContext.resources.configuration.uiMode
                and Configuration.UI_MODE_NIGHT_MASK
        ) == Configuration.UI_MODE_NIGHT_YES

    /**
     * The file size is chosen with the same flag as the URL, so the size matches the file that
     * will be fetched.
     */
    private fun toIpConfig(
        isDarkMode: Boolean,
        domain: String?,
        ipDto: IpConfigDto,
    ): IpConfig =
        IpConfig(
            type = ipDto.type,
            animationUrl = spliceUrl(
                domain,
                if (isDarkMode) {
                    ipDto.darkAnimationUrl
                } else {
                    ipDto.animationUrl
                },
            ),
            fileSize = if (isDarkMode) {
                ipDto.darkFileSize
            } else {
                ipDto.fileSize
            },
        )

    /**
     * Plain concatenation with no separator added: "cdn/" and "a.webp" give "cdn/a.webp". The
     * domain or the path must therefore supply the slash.
     */
    private fun spliceUrl(
        domain: String?,
        urlPath: String?,
    ): String? {
        if (domain.isNullOrBlank() || urlPath.isNullOrBlank()) {
            Log.d(TAG) { "spliceUrl error, domain: $domain, url: $urlPath" }
            return null
        }
        return "$domain$urlPath"
    }

    private fun toTextConfig(
        isDarkMode: Boolean,
        textConfigDto: TextConfigDto,
    ): TextConfig = TextConfig(
        text = textConfigDto.text,
        textColor = parseColor(
            if (isDarkMode) {
                textConfigDto.darkColor
            } else {
                textConfigDto.color
            },
        ),
    )

    /**
     * Blank input gives null before parsing is tried. An Int result becomes a solid colour and a
     * GradientStack becomes a gradient. Any other non-null result keeps only the original string.
     * Exceptions are logged and become null.
     */
    private fun parseColor(color: String?): ColorConfig? {
        if (color.isNullOrBlank()) {
            return null
        }
        return runCatching {
            val parsedColor = parseColorOrGradient(color)
            when (parsedColor) {
                null -> null
                is Int -> ColorConfig(originColor = color, solidColor = parsedColor)
                is GradientStack -> ColorConfig(originColor = color, gradientColor = parsedColor)
                else -> {
                    Log.e(TAG) { "parseColor error, color: $color" }
                    ColorConfig(originColor = color)
                }
            }
        }.onFailure {
            Log.e(TAG) { "parseColor error, $it" }
        }.getOrNull()
    }

    /**
     * A null colorDto simply gives null.
     */
    private fun selectColor(isDarkMode: Boolean, colorDto: ColorDto?): ColorConfig? = parseColor(
        if (isDarkMode) {
            colorDto?.darkColor
        } else {
            colorDto?.lightColor
        },
    )

    private fun toSummaryConfig(isDarkMode: Boolean, summaryConfig: SummaryConfigDto): SummaryConfig = SummaryConfig(
        txtColor = selectColor(isDarkMode, summaryConfig.txtColor),
        spanColor = selectColor(isDarkMode, summaryConfig.spanColor),
        focusSpanColor = selectColor(isDarkMode, summaryConfig.focusSpanColor),
        bgColor = selectColor(isDarkMode, summaryConfig.bgColor),
    )

    /**
     * Checks that the chosen mode has what its type needs. Type 1 must have a parseable colour,
     * and types 2 to 5 must have a URL. Any other type passes through without checks. For example,
     * type 3 with a null domain makes spliceUrl return null, so the whole background is dropped.
     */
    private fun toBgConfig(
        isDarkMode: Boolean,
        domain: String?,
        bgDto: BgConfigDto,
    ): BgConfig? {
        val type = bgDto.type
        val color = parseColor(
            if (isDarkMode) {
                bgDto.darkColor
            } else {
                bgDto.color
            },
        )
        val bgUrl = spliceUrl(
            domain,
            if (isDarkMode) {
                bgDto.darkBgUrl
            } else {
                bgDto.bgUrl
            },
        )
        val fileSize = if (isDarkMode) {
            bgDto.darkFileSize
        } else {
            bgDto.fileSize
        }
        if (type == 1 && color == null) {
            Log.w(TAG) { "toBgConfig: color is null, return null, bgDto: $bgDto" }
            return null
        } else if (type in listOf(2, 3, 4, 5)) {
            if (bgUrl.isNullOrBlank()) {
                Log.w(TAG) { "toBgConfig: bgUrl is null or blank, return null, bgDto: $bgDto" }
                return null
            }
        }
        return BgConfig(
            type = type,
            color = color,
            bgUrl = bgUrl,
            fileSize = fileSize,
        )
    }

    /**
     * Reads the DTO with useFile = true, unlike the other getters. It takes the first card whose
     * size equals the argument and has no default fallback.
     */
    suspend fun getBriefCardConfig(size: Int): BriefCardConfig? {
        val operationDto = dtoManager.getOperationConfigDto(useFile = true) ?: return null
        Log.d(TAG) { "getBriefCardConfig" }
        val isDarkMode = isDarkMode()
        val briefCardDto = operationDto.cardList?.find {
            it.size == size
        } ?: return null
        val subtitle = briefCardDto.subtitle?.let { toTextConfig(isDarkMode, it) }
        val content = briefCardDto.content?.let { toTextConfig(isDarkMode, it) }
        val bg =
            briefCardDto.bg?.let { toBgConfig(isDarkMode, operationDto.domain, it) }
        val btn =
            briefCardDto.btn?.let {
                BtnConfig(
                    btnUrl = spliceUrl(
                        operationDto.domain,
                        if (isDarkMode) {
                            it.btnDarkUrl
                        } else {
                            it.btnUrl
                        },
                    ),
                )
            }
        return BriefCardConfig(
            size = briefCardDto.size,
            subtitle = subtitle,
            content = content,
            bg = bg,
            btn = btn,
        )
    }

    /**
     * A remote summary is used at any time of day. The default is loaded only on the fallback path
     * and is forced to its dark values.
     */
    override suspend fun getSummaryConfig(): SummaryConfig? {
        val operationDto = dtoManager.getOperationConfigDto(useFile = false)
        val isDarkMode = isDarkMode()
        val summaryConfig = operationDto?.page?.summary
        if (summaryConfig != null) {
            return toSummaryConfig(isDarkMode, summaryConfig = summaryConfig)
        } else {
            val defaultConfig = dtoManager.loadDefaultConfig()
            Log.d(TAG) { "getSummaryConfig: defaultConfig:$defaultConfig" }
            if (isNightTime() && isDarkMode && defaultConfig != null && defaultConfig.summary != null) {
                return toSummaryConfig(true, summaryConfig = defaultConfig.summary)
            }
            return null
        }
    }

    companion object {
        private const val TAG = "OperationManager"
    }
}
