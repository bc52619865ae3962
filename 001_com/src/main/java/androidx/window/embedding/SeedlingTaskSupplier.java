package androidx.window.embedding;

import com.garsatia.teltavel.settings.ValteVex;
import com.garsatia.teltavel.settings.data.ValteVexType;
import com.garsatia.server.decision.dot.DotDefaults;
import com.garsatia.server.network.ApiService;
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.NegativeFeedbackConfigUpdater;
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfig;
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfigUpdater;

import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Locale;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;

/**
 * Selector-based supplier like ValteVexTaskSupplier; a selector that no case names reaches the default branch.
 */
public final class SeedlingTaskSupplier implements Function0 {
    public final int kind;

    public SeedlingTaskSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                return "getCache from db end";
            case 2:
                // Each call returns a fresh subject, so results are not shared.
                return PublishSubject.create();
            case 3:
                return "from updateCloudCardConfig";
            case 4:
                // Millisecond pattern with zone offset, formatted in the device's default locale.
                Lazy lazy = com.oplus.ums.card.middle.utils.TimeUtils.yearMonthParser;
                return new com.oplus.ums.card.middle.utils.LazyDateParser("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.getDefault());
            case 5:
                // Both values go straight to the interpolator constructor, 0.5 first and 0.25
                // second.
                return new app.layout.SummaryInterpolator(0.5, 0.25);
            case 6:
                // Same defaults as ValteVexTaskSupplier plus MENSTRUAL_REMINDER; keep both lists in step when
                // adding a switch type.
                ValteVex[] elements = new ValteVex[]{
                        new ValteVex(ValteVexType.WEATHER_INFO, true, null), // 天气信息
                        new ValteVex(ValteVexType.TRAVEL_SUGGESTIONS, true, null), // 出行建议
                        new ValteVex(ValteVexType.SCHEDULE_TODO, true, null), // 日程待办
                        new ValteVex(ValteVexType.COURSE_INFO, true, null), // 课程信息
                        new ValteVex(ValteVexType.SUGGESTED_TASKS, true, null), // 推荐任务
                        new ValteVex(ValteVexType.LOGISTICS_INFO, true, null), // 物流信息

                        new ValteVex(ValteVexType.SPORTS_HEALTH, true, null), // 运动健康
                        new ValteVex(ValteVexType.SLEEP_HEALTH, true, null), // 睡眠健康
                        new ValteVex(ValteVexType.MENSTRUAL_REMINDER, true, null), // 经期提醒

                        new ValteVex(ValteVexType.SCREEN_TIME, true, null), // 屏幕使用时长
                        new ValteVex(ValteVexType.DATA_USAGE, true, null), // 本月流量

                        new ValteVex(ValteVexType.AI_NEWS, true, null), // AI 资讯
                        new ValteVex(ValteVexType.TOPIC_RECOMMENDATIONS, true, null), // 话题推荐
                        new ValteVex(ValteVexType.UPCOMING_EVENTS, true, null), // 临近事件
                };
                return kotlin.collections.CollectionsKt.listOf(elements);
            case 7:
                return ApiService.INSTANCE.createSeedlingApi();
            case 8:
                return "updateConfig start";
            case 10:
                return "onLost";
            case 11:
                return "parseAndUpdate failed and this doesn't need retry next time.";
            case 12:
                DotDefaults defaults = DotDefaults.instance;
                return "query intent return null";
            case 13:
                NegativeFeedbackConfigUpdater updater = NegativeFeedbackConfigUpdater.INSTANCE;
                return "checkLocalConfig in...";
            case 14:
                return "[isSceneResultChanged] results.size  changed";
            default:
                // Config is read twice without a lock, so the list and size can come from
                // different snapshots if it is replaced in between.
                StrategyConfig sc = StrategyConfigUpdater.config;
                Integer integer = null;
                // Null config or null list prints "null" for both fields instead of throwing.
                List calculateStrategyList = sc != null ? sc.getDtStrategyConfig() : null;
                StrategyConfig as_sc_config = StrategyConfigUpdater.config;
                if (as_sc_config != null) {
                    List<StrategyConfig.CalculateStrategy> dtStrategyConfig = as_sc_config.getDtStrategyConfig();
                    integer = dtStrategyConfig != null ? Integer.valueOf(dtStrategyConfig.size()) : null;
                }
                return "[getCalculateStrategy] the version is " + calculateStrategyList + ", size: " + integer;
        }
    }
}
