/*
 * Defines the weather card decision rules, each pairing a serviceId string with a required size
 * and a description. The production rules come first, followed by a parallel set with the _TEST
 * suffix.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil

import androidx.annotation.Keep

/**
 * desc   : 天气卡片决策规则，包含serviceId、所需尺寸和说明
 */
@Keep
enum class WeatherDecisionRule(val serviceId: String,val requiredSize: Int, val des:String) {
    /**
     * The ALERT, SHORT_RAIN, AIR_QUALITY, UV and NORMAL rules all share serviceId 536878110 and
     * size 2, so only the enum constant tells them apart.
     */
    RULE_ALERT("536878110",2,"有黄色及以上预警信息"),
    RULE_SHORT_RAIN("536878110",2, "未来2小时内，有降雨信息（卡片未ready）"),
    RULE_AIR_QUALITY("536878110",2,"今日空气质量指数高于100（卡片未ready）"),
    RULE_UV("536878110",2, "今日紫外线指数高于4（卡片未ready）"),
    RULE_NIGHT("536878111",3, "夜间4X4卡"),
    RULE_NORMAL("536878110",2,  "上述都没有"),
    RULE_TOP_1X2("536878709",5, "置顶1x2天气卡"),
    RULE_TOP_2X2("536878105",1,  "置顶2x2天气卡"),

    /**
     * The test variants mirror the rules above in order and size. Most use different serviceIds,
     * but RULE_NIGHT_TEST keeps the production id.
     */
    RULE_ALERT_TEST("4293969958",2,"有黄色及以上预警信息"),
    RULE_SHORT_RAIN_TEST("4293969958",2, "未来2小时内，有降雨信息（卡片未ready）"),
    RULE_AIR_QUALITY_TEST("4293969958",2,"今日空气质量指数高于100（卡片未ready）"),
    RULE_UV_TEST("4293972687",2, "今日紫外线指数高于4（卡片未ready）"),
    RULE_NIGHT_TEST("536878111",3, "夜间4X4卡"),
    RULE_NORMAL_TEST("4293969958",2,  "上述都没有"),
    RULE_TOP_1X2_TEST("4293971553",5, "置顶1x2天气卡"),
    RULE_TOP_2X2_TEST("4293969958",1,  "置顶2x2天气卡"),

}
