package androidx.window.embedding;

import com.garsatia.teltavel.settings.ValteVex;
import com.garsatia.teltavel.settings.data.ValteVexType;
import com.garsatia.server.repository.db.ServiceGovernDatabase;

import java.util.Locale;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;
import config.ServiceConfig;

/**
 * Selector-based supplier: the int passed at construction picks which value invoke produces, so
 * one class serves several lazy initializers.
 */
public final class ValteVexTaskSupplier implements Function0 {
    public final int kind;

    public ValteVexTaskSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        // Any selector outside 0 to 6 falls to the default branch and yields a log message, never
        // an error.
        switch (this.kind) {
            case 1:
                return "getData: no need to cache if it is advice card";
            case 2:
                // Pattern is fixed to second precision with Locale.CHINA, so output does not
                // follow the device locale.
                // Read only to touch the TimeUtils holder before the parser is built.
                Lazy lazy = com.oplus.ums.card.middle.utils.TimeUtils.yearMonthParser;
                return new com.oplus.ums.card.middle.utils.LazyDateParser("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            case 3:
                // Every switch starts enabled; this list has no MENSTRUAL_REMINDER entry, unlike
                // the matching list in SeedlingTaskSupplier.
                ValteVex[] elements = new ValteVex[]{
                        new ValteVex(ValteVexType.WEATHER_INFO, true, null), // 天气信息
                        new ValteVex(ValteVexType.TRAVEL_SUGGESTIONS, true, null), // 出行建议
                        new ValteVex(ValteVexType.SCHEDULE_TODO, true, null), // 日程待办
                        new ValteVex(ValteVexType.COURSE_INFO, true, null), // 课程信息
                        new ValteVex(ValteVexType.SUGGESTED_TASKS, true, null), // 推荐任务
                        new ValteVex(ValteVexType.LOGISTICS_INFO, true, null), // 物流信息

                        new ValteVex(ValteVexType.SPORTS_HEALTH, true, null), // 运动健康
                        new ValteVex(ValteVexType.SLEEP_HEALTH, true, null), // 睡眠健康

                        new ValteVex(ValteVexType.SCREEN_TIME, true, null), // 屏幕使用时长
                        new ValteVex(ValteVexType.DATA_USAGE, true, null), // 本月流量

                        new ValteVex(ValteVexType.AI_NEWS, true, null), // AI 资讯
                        new ValteVex(ValteVexType.TOPIC_RECOMMENDATIONS, true, null), // 话题推荐
                        new ValteVex(ValteVexType.UPCOMING_EVENTS, true, null), // 临近事件
                };
                // Order of the array is kept in the returned list, so it decides display order.
                return kotlin.collections.CollectionsKt.listOf(elements);
            case 4:
                return "encrypt, " + ServiceConfig.INSTANCE.isTest();
            case 5:
                return ServiceGovernDatabase.DatabaseProvider.getInstance().getDiscoveryIntentDao();
            case 6:
                return "CalculateStrategyConfigReader updateConfig start.";
            default:
                return "invokeDecisionPoints finished";
        }
    }
}
