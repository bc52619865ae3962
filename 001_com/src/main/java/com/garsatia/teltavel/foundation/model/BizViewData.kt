/*
 * Bundles one business view for rendering: the view, card details, size, source service, priority,
 * load status and refresh hook.
 */
package com.garsatia.teltavel.foundation.model

import android.view.View
import garsatia.app.Card
import garsatia.app.bean.CardConfigInfo
import garsatia.app.bean.CardViewInfo
import refresh.Refreshable

/**
 * As a data class, its equals and hashCode also compare the view and card references.
 */
data class BizViewData(
    val viewId : String, //业务自定义一个id
    val view: View?,
    val viewSizeType: ViewSizeType, //卡片尺寸
    val card: Card?,  //soul卡片信息
    val cardConfigInfo: CardConfigInfo?,  //卡片大小info
    val originServiceInfo : BriefServiceInfo, //bizscore的serviceInfo对象
    val cardViewInfo : CardViewInfo?,  // 卡片加载成功视图信息
    val priority : Double, // 渲染优先级
    val dataStatus : ModelDataStatus,
    val refreshable : Refreshable?
)
