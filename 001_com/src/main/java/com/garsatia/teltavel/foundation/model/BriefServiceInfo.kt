package com.garsatia.teltavel.foundation.model

import garsatia.app.bean.CardConfigInfo

/**
 * 表示服务的简化对象
 *
 * @param serviceType 服务表示的卡片类型
 * @param supportCardSizes 支持的卡片尺寸
 * @param score 得分
 * @param extras 存放服务其他相关信息
 * @param cardConfigMap  soul2存放的是 key为logicId   value为 card具体的样式
 */
data class BriefServiceInfo (
    @JvmField val serviceId : String,
    @JvmField val serviceType : Int,
    @JvmField val supportCardSizes : List<Int>,
    @JvmField val score : Double,
    @JvmField val bizType: BriefBizType,
    @JvmField var subBizType : BriefSubBizType? = null,
    @JvmField var extras : Map<String, Any>,
    @JvmField var cardConfigMap : Map<Int, CardConfigInfo> = emptyMap(),
    @JvmField val serviceSelfType : Int = 0 // 服务自身的类型
)
