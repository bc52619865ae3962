/*
 * Builds log strings for a ServiceInfo. One lists its supported card sizes, and the other writes
 * selected fields as comma-separated key=value pairs. Both only read the object.
 */
package garsatia.decision

import com.garsatia.server.content.recommendlist.ServiceInfo
import helper.ClassLogTagHelper
import garsatia.annotaions.toSizeString

fun ServiceInfo.getCardSizeListDesc(): String {
    val sbInfo = StringBuilder()
    sbInfo.append(serviceId).append('[')

    // Each size adds its value, a dash, its description and a comma. For serviceId s1 with sizes 1
    // and 2 the text is s1[1-…,2-…,], ending in a comma. With no sizes it is s1[].
    for (cardSize in supportCardSizes) {
        sbInfo.append(cardSize.toString() + "-" + cardSize.toSizeString() + ",")
    }
    sbInfo.append(']')
    // The built text goes through ClassLogTagHelper.formatValue before it is returned.
    return ClassLogTagHelper.formatValue(sbInfo.toString())
}

/***
 * 格式化仅输出包含被裁剪字段般的其他重要字段的日志信息
 */
fun ServiceInfo.infoMsg(): String = StringBuilder().run {
    append("serviceId=").append(serviceId)
    append(",serviceType=").append(serviceType)
    append(",supportCardSizes=").append(supportCardSizes)
    append(",score=").append(score)
    append(",supportEntrance=").append(supportEntrance)
    append(",timeStamp=").append(timeStamp)
    append(",versionCode=").append(versionCode)
    append(",subdomain=").append(subdomain)
    append(",isParamsSendToSeedling=").append(isParamsSendToSeedling)
    append(",cannotFenroLia=").append(cannotFenroLia)
    append(",forceRebuild=").append(forceRebuild)
    append(",serviceCategory=").append(serviceCategory)
    append(",channelType=").append(channelType)
    append(",needToWaitCardData = ").append(needToWaitCardData)
    append(",sizeToCardType = ").append(sizeToCardType)
    append(",intentCategory=").append(intentCategory)
    append(",isGuaranteedCard=").append(isGuaranteedCard)
    append(",seedlingType=").append(seedlingType)
    append(",useTemplate=").append(useTemplate)
    append(",hostPackage=").append(hostPackage)
    append(",seedlingCardOptions=").append(seedlingCardOptions)
    append(",instanceId=").append(instanceId)
    append(",intentId=").append(intentId)
    append(",policy=").append(policy)
    // Only the length of initData is logged, not its content. If initData is null, the text null
    // is appended.
    append(",initDataSize=").append(initData?.length)
    append(",serviceInstanceId=").append(serviceInstanceId)
    append(",needToWaitCardData=").append(needToWaitCardData)
    // The result always ends with a trailing comma.
    append(",")
    toString()
}
