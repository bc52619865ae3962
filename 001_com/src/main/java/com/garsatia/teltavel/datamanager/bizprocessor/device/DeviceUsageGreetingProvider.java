/*
 * Builds a device-usage greeting from today's usage data. It sums usedMillis over every usage
 * bean. When the total is positive, it formats the usage text, shortens two-digit hour units, and
 * wraps the text in a GreetingEntity whose prefix depends on the card type ordinal. Zero or
 * missing usage logs a warning and yields null.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device;

import android.util.Log;
import com.garsatia.teltavel.datamanager.api.BizAggregator;

import app.traffic.UsageDurationBean;
import app.traffic.UsageDurationData;

import com.oplus.ums.common.env.UmsEnv;
import com.oplus.ums.common.utils.ApplicationUtil;
import com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper.DurationHolder;
import com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper.UsageTimeUtil;
import com.garsatia.teltavel.datamanager.greeting.CardType;
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity;
import com.garsatia.teltavel.foundation.model.BizSourceData;

import content.TextContent;

import summary.DeviceNormalSummary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.text.Regex;

import app.log.AppLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;


public final class DeviceUsageGreetingProvider implements BizAggregator<DeviceNormalSummary> {
    @Nullable
    @Override
    public final Object getCardSummary(@NotNull CardType cardType, @Nullable BizSourceData<DeviceNormalSummary> bizSourceData, @NotNull Continuation<? super GreetingEntity> continuation) {
        GreetingEntity entity = null;
        // A missing source or a missing payload leaves usageData null, so usedTime stays zero.
        UsageDurationData usageData = bizSourceData != null && bizSourceData.getData() != null ? bizSourceData.getData().dataBean : null;
        long usedTime = 0L;
        Iterator<UsageDurationBean> iterator;
        if (usageData != null) {
            iterator = usageData.getBeans().iterator();
            while (iterator.hasNext()) {
                UsageDurationBean usageDurationBean = (UsageDurationBean) iterator.next();
                usedTime += usageDurationBean.getUsedMillis();
            }
        }
        if (usedTime > 0L) {
            // The text is built from usageData itself; the sum only decides whether to show it.
            String todayUseTime = UsageTimeUtil.getTodayUseTimeText(usageData);
            // For an input like "12小时5分" the result is "12时5分". "3小时" has only one digit before
            // the unit, so it stays unchanged.
            String simpleUsageTime = new Regex("(\\d{2})小时").replace(todayUseTime, "$1时");
            ArrayList durations = DurationHolder.durations;
            // The build type is read with the app context before any later use that may need it.
            ApplicationUtil.initBuildType(UmsEnv.getApplicationContext());
            AppLogger debugLogger = AppLogger.INSTANCE;
            if (AppLogger.printer.shouldPrint(Log.INFO, "UsageTimeDebugUtil", "")) {
                debugLogger.info("UsageTimeDebugUtil", "isSwitchWeek:false", false, "", false, 1, false, null);
            }
            Calendar.getInstance().get(7);
            // Only ordinals 2 and 1 build an entity; any other card type returns null even when
            // usage is positive.
            switch (cardType.ordinal()) {
                // Both cases put an empty TextContent first and the usage line second. They differ
                // only in the prefix text and where its line break falls.
                case 2:
                    String phone = "你今天已使用手机\n\ud83d\udcf1";
                    entity = new GreetingEntity(new TextContent(), new TextContent(phone + simpleUsageTime, null), null, null, null, "");
                    break;
                case 1:
                    String phone2 = "今日用机\uD83D\uDCF1\n";
                    entity = new GreetingEntity(new TextContent(), new TextContent(phone2 + simpleUsageTime, null), null, null, null, "");
                    break;
            }
            return entity;
        } else {
            // Reached when no usage data arrived and also when the beans sum to zero; entity is
            // still null here.
            AppLogger logger = AppLogger.INSTANCE;
            if (AppLogger.printer.shouldPrint(Log.WARN, "UsagecalculateUtil", "")) {
                logger.warn("UsagecalculateUtil", "getCardSummary usageData==null", false, "", false, 1, false, null);
            }
            return entity;
        }
    }
}
