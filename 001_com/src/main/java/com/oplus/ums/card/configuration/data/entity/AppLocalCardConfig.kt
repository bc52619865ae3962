/*
 * Holds one card's locally stored configuration as an immutable value that can be created in two
 * ways. The no-argument constructor yields an empty entity. Builder lets callers set fields one at
 * a time as mutable properties, and build() then copies them into a new instance. Size is the only
 * field resolved at build time: an explicit size is used first, then a default size, then 2.
 */
package com.oplus.ums.card.configuration.data.entity

/**
 * Every field is required by the primary constructor, so partial configs go through the
 * no-argument constructor or Builder; as a data class, equality, hashCode and copy cover all of
 * these fields.
 */
data class AppLocalCardConfig(
    val groupTitle: String,
    val groupIcon: String,
    val type: Int,
    val name: String,
    val desc: String,
    val preview: String,
    val size: Int,
    val packageName: String,
    val componentName: String,
    val resizable: Boolean,
    val minUiEngineVer: Int,
    val settingUrl: String,
    val displayArea: Int,
    val minWidth: Int,
    val minHeight: Int,
    val loadingIcon: String,
    val loadingBgIcon: String,
    val dependentPackage: String,
    val priority: Int,
    val protocol: Int,
    val dragonflyType: Int,
    val dragonflySecure: Boolean,
    val dragonflyService: String,
    val miniAppIcon: String,
    val isDarkStyle: Boolean,
    val showWhenLocked: Boolean,
    val replacedByMiniApp: Boolean,
    val minColorOSVer: Int,
    val confidential: Boolean,
    val updateTime: Long,
    val versionCode: Long,
    val versionName: String,
) {
    // 构造空实体对象
    constructor() : this(
        "",
        "",
        -1,
        "",
        "",
        "",
        2,
        "",
        "",
        false,
        -1,
        "",
        0,
        0,
        0,
        "",
        "",
        "",
        10,
        1,
        0,
        false,
        "",
        "",
        false,
        false,
        false,
        0,
        false,
        0L,
        0L,
        "",
    )

    /**
     * Its initial values match the empty constructor field for field, so a fresh Builder().build()
     * equals AppLocalCardConfig(), e.g. type -1, size 2, priority 10, protocol 1.
     */
    class Builder {
        var groupTitle: String = ""
        var groupIcon: String = ""

        var type: Int = -1
        var name: String = ""
        var desc: String = ""
        var preview: String = ""
        var priority: Int = 10

        // -1 means no explicit size has been given; it is private and changes only through size(),
        // which returns the Builder so calls can be chained.
        private var size: Int = -1
        // The setter ignores writes once size() has stored a value other than -1, so a later
        // default cannot compete with an explicit size: size(4) followed by defaultSize = 3 leaves
        // defaultSize at -1.
        var defaultSize: Int = -1
            set(value) {
                if (size == -1) {
                    field = value
                }
            }
        var packageName: String = ""
        var componentName: String = ""
        var resizable: Boolean = false
        var minUiEngineVer: Int = -1
        var settingUrl: String = ""
        var displayArea: Int = 0
        var minWidth: Int = 0
        var minHeight: Int = 0
        var loadingIcon: String = ""
        var loadingBgIcon: String = ""
        var dependentPackage: String = ""
        var protocol: Int = 1
        var dragonflyType: Int = 0
        var dragonflySecure: Boolean = false
        var dragonflyService: String = ""
        var miniAppIcon: String = ""
        var isDarkStyle: Boolean = false
        var showWhenLocked: Boolean = false
        var replacedByMiniApp: Boolean = false
        var minColorOSVer: Int = 0
        var confidential: Boolean = false
        var updateTime = 0L
        var versionCode: Long = 0L
        var versionName = ""

        fun size(size: Int) = apply { this.size = size }

        // The Builder is not reset after building, so the same instance can be changed and built
        // again.
        fun build(): AppLocalCardConfig {
            return AppLocalCardConfig(
                groupTitle = groupTitle,
                groupIcon = groupIcon,
                type = type,
                name = name,
                desc = desc,
                preview = preview,
                size =
                    when {
                        // An explicit size wins even when defaultSize was set earlier: defaultSize
                        // = 3 then size(4) builds 4, defaultSize = 3 alone builds 3, and neither
                        // builds 2, the empty constructor's value.
                        size != -1 -> size
                        defaultSize != -1 -> defaultSize
                        else -> 2
                    },
                packageName = packageName,
                componentName = componentName,
                resizable = resizable,
                minUiEngineVer = minUiEngineVer,
                settingUrl = settingUrl,
                displayArea = displayArea,
                minWidth = minWidth,
                minHeight = minHeight,
                loadingIcon = loadingIcon,
                loadingBgIcon = loadingBgIcon,
                dependentPackage = dependentPackage,
                priority = priority,
                protocol = protocol,
                dragonflyType = dragonflyType,
                dragonflySecure = dragonflySecure,
                dragonflyService = dragonflyService,
                miniAppIcon = miniAppIcon,
                isDarkStyle = isDarkStyle,
                showWhenLocked = showWhenLocked,
                replacedByMiniApp = replacedByMiniApp,
                minColorOSVer = minColorOSVer,
                confidential = confidential,
                updateTime = updateTime,
                versionCode = versionCode,
                versionName = versionName,
            )
        }
    }
}
