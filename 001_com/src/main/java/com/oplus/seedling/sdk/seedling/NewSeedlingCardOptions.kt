package com.oplus.seedling.sdk.seedling

/**
 * The display options of a seedling card, parsed from the service's seedlingCardOptions JSON
 * (seedling.data.DataUtils): who supplies the data, whether and where the card may show
 * (importance per entrance, host maps), panel and focus behaviour, the page to open and the
 * remind level. The no-argument form holds the defaults used when the JSON can't be read.
 */
data class NewSeedlingCardOptions(
    var dataSourcePkgName: String = "",
    var isMilestone: Boolean = false,
    var requestShowPanel: Boolean = false,
    var requestHideStatusBar: Boolean = false,
    var importance: Int = 1,
    var notificationIdList: List<Int?>? = null,
    var showHostMap: Map<Int, Boolean> = emptyMap(),
    var lockScreenShowHostMap: Map<Int, Boolean> = emptyMap(),
    var cancelPanelActionConfig: Int = -1,
    var panelActionConfigMap: Map<Int, Int> = emptyMap(),
    var controlAction: Int = -1,
    var remindLevel: Int = 0,
    var shouldFocus: Boolean = false,
    var focusTimestamp: Long = -1L,
    var pageId: String? = "",
    var extensibleAction: Map<String, Any> = emptyMap(),
    var lastShouldShow: Boolean = false
)
