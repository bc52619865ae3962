/*
 * Rescores a list of intents and removes those whose limits or scores have run out.
 * updatePriorityScores walks the list under a lock on the list itself. It sends each intent to
 * filterByDynamicPolicy when its dynamic life policy sets a positive limit, and otherwise to
 * applyUserPolicy, which turns click, show and age counts into factors through
 * calculateCurveValue. Both helpers remove intents through the caller's iterator and return (code,
 * intent) pairs, which are merged into one result.
 */
package com.garsatia.server.servicedecision.lifeCycleManager;

import com.oplus.ums.card.common.DebugMessageLambda;
import com.oplus.ums.card.configuration.data.BackgroundTask;
import com.oplus.ums.card.configuration.repository.local.impl.CardConfigTaskFunction;
import com.oplus.ums.card.configuration.repository.local.impl.DeferredValueSupplier;
import com.oplus.ums.common.logger.LogUtils2;
import com.garsatia.server.common.utils.MetisSceneChecker;
import com.garsatia.server.servicedecision.adapter.bean.DynamicLifePolicy;
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent;
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtils;
import com.garsatia.server.servicedecision.decisionmanager.utils.IntentLogMessage;

import androidx.window.embedding.j_2;
import androidx.window.embedding.IntentCacheTaskSupplier;

import galvolio.RemoveIntentUtil;

import userpolicy.UserPolicyParams;

import context.AppContextHolder;

import common.UnitValue;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.EmptyList;
import kotlin.collections.w_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserPolicyManager {
    @Nullable
    public static volatile UserPolicyManager instance;
    @NotNull
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Companion() {
        }

        /**
         * Double-checked locking: the unsynchronized read returns an existing instance quickly,
         * and the re-read inside the lock stops two racing threads from each creating one.
         */
        @NotNull
        public final UserPolicyManager getInstance() {
            UserPolicyManager userPolicyManager;
            UserPolicyManager userPolicyManager2 = UserPolicyManager.instance;
            if (userPolicyManager2 != null) {
                return userPolicyManager2;
            }
            synchronized (this) {
                userPolicyManager = UserPolicyManager.instance;
                if (userPolicyManager == null) {
                    userPolicyManager = new UserPolicyManager();
                    UserPolicyManager.instance = userPolicyManager;
                }
            }
            return userPolicyManager;
        }
    }

    // Function types: 0 = ratio to the first arg, 1 = step at the first arg, 2 = power curve
    public static float calculateCurveValue(List list, int functionType, float value) {
        Object resultValue;
        LogUtils2.debugLazy("UserPolicyManager", new DealWithFunctionLog(list, functionType, value));
        // Starts at 0 and is set only on success, so unknown types, type-2 arg lists shorter than
        // two and any exception all yield 0.
        float curveValue = 0.0f;
        try {
            if (functionType == 0) {
                float divisor = ((Number) list.get(0)).floatValue();
                // Type 0 example: args [10] and value 5 give 0.5; a zero first arg gives 1 instead
                // of dividing by zero.
                curveValue = divisor != 0.0f ? value / divisor : 1.0f;
            } else if (functionType != 1) {
                if (functionType == 2) {
                    if (list.size() < 2) {
                        LogUtils2.error("UserPolicyManager", "curve function args size is error!");
                    } else {
                        // Example: args [10, 2] and value 5 give (5 / 10) squared, which is 0.25.
                        curveValue = (float) Math.pow(value / ((Number) list.get(0)).floatValue(), ((Number) list.get(1)).floatValue());
                    }
                }
            } else if (!(value < ((Number) list.get(0)).floatValue())) {
                // Type 1 is a step: args [3] give 0 for value 2 and 1 for value 3.
                curveValue = 1.0f;
            }
            resultValue = UnitValue.INSTANCE;
        } catch (Throwable e) {
            // Any throwable, such as one from an empty or null arg list, stops here and is not
            // rethrown.
            resultValue = ResultKt.createFailure(e);
        }
        Result.a(resultValue);
        return curveValue;
    }

    /**
     * Removes an intent whose dynamic life policy has run out. The checks run in order:
     * delay-remove time reached, then click count at its maximum, then show count at its maximum.
     * Each check runs only when its limit is positive, and the first match wins. A removed intent
     * is cleared, gets a remove notice with code 2, leaves the list through the iterator, and is
     * added to the result with code -1.
     */
    public static List filterByDynamicPolicy(ListIterator listIterator, GarsatiaIntent garsatiaIntent, ArrayList arrayList) {
        DynamicLifePolicy dynamicLifePolicy = garsatiaIntent.getDynamicLifePolicy();
        boolean shouldRemove = false;
        // Without a dynamic policy the intent stays in place, and a shared empty list is returned
        // instead of arrayList.
        if (dynamicLifePolicy == null) {
            LogUtils2.warn("UserPolicyManager", "handleDynamicParams error,params invalid");
            return EmptyList.INSTANCE;
        }
        LogUtils2.debugLazy("UserPolicyManager", new IntentCacheTaskSupplier(garsatiaIntent, 7));
        String reason = "";
        DynamicLifePolicy dynamicLifePolicy2 = garsatiaIntent.getDynamicLifePolicy();
        if (dynamicLifePolicy2 != null) {
            if (dynamicLifePolicy2.getDelayRemoveTimeStamp() > 0 && System.currentTimeMillis() >= dynamicLifePolicy2.getDelayRemoveTimeStamp()) {
                reason = "GARSATIA_INTENT_MIN_LIFE_TIME";
                shouldRemove = true;
            } else if (dynamicLifePolicy2.getMaxClickTimes() > 0 && garsatiaIntent.getClickCount() >= dynamicLifePolicy2.getMaxClickTimes()) {
                reason = "GARSATIA_INTENT_MAX_CLICK_TIMES";
                shouldRemove = true;
            } else if (dynamicLifePolicy2.getMaxExposeTimes() > 0 && garsatiaIntent.getShowCount() >= dynamicLifePolicy2.getMaxExposeTimes()) {
                reason = "GARSATIA_INTENT_MAX_EXPOSURE_TIMES";
                shouldRemove = true;
            }
        }
        if (shouldRemove) {
            LogUtils2.info("UserPolicyManager", "updatePriorityScore removed life policy ".concat(reason + " "));
            DecisionUtils.clearIntent(garsatiaIntent);
            RemoveIntentUtil.sendRemoveIntentToMetis(2, garsatiaIntent);
            // The iterator must have just returned this intent from next(), as it has in
            // updatePriorityScores; otherwise remove() throws IllegalStateException.
            listIterator.remove();
            arrayList.add(new Pair(-1, garsatiaIntent));
        }
        return arrayList;
    }

    /**
     * Scores an intent from its user-policy params as (1 - clickFactor - showFactor - timeFactor)
     * * defaultScore. A score at or below 0 leads to removal or to a report only; a positive score
     * is stored on the intent.
     */
    public static List applyUserPolicy(ListIterator listIterator, GarsatiaIntent garsatiaIntent, ArrayList arrayList) {
        int clickCount = garsatiaIntent.getClickCount();
        int showCount = garsatiaIntent.getShowCount();
        // Minutes elapsed since the intent was last updated
        float minutesSinceUpdate = (System.currentTimeMillis() - garsatiaIntent.getUpdateTime()) / 60000.0F;
        UserPolicyParams params = garsatiaIntent.getParamsFromUserPolicy();
        // Without params nothing is scored, and arrayList is returned unchanged.
        if (params != null) {
            int clickFunctionType = params.getClickFunctionType();
            List<Float> clickArgs = params.getClickArgs();
            float clicks = clickCount;
            float clickFactor = calculateCurveValue(clickArgs, clickFunctionType, clicks);
            int showFunctionType = params.getShowFunctionType();
            List<Float> showArgs = params.getShowArgs();
            float shows = showCount;
            float showFactor = calculateCurveValue(showArgs, showFunctionType, shows);
            int timeFunctionType = params.getTimeFunctionType();
            float timeFactor = calculateCurveValue(params.getTimeArgs(), timeFunctionType, minutesSinceUpdate);
            float defaultScore = garsatiaIntent.getDefaultScore();
            // Example: defaultScore 100 with factors 0.2, 0.3 and 0.1 gives (1 - 0.6) * 100 = 40.
            // With a positive defaultScore, factors summing to 1 or more push the score to 0 or
            // below.
            float score = (1 - (clickFactor + showFactor + timeFactor)) * defaultScore;
            LogUtils2.debugLazy("UserPolicyManager", new UserPolicyScoreLog(garsatiaIntent, score, defaultScore, clickFactor, showFactor, timeFactor));
            // Removal reason: 1 = click threshold reached, 2 = exposure threshold reached
            int removeReason;
            // Each threshold is the first arg, whatever the function type. -1 means neither
            // threshold was reached, and because the show check runs second, code 2 wins when both
            // were reached.
            if (!clickArgs.isEmpty() && clicks >= ((Number) clickArgs.get(0)).floatValue()) {
                removeReason = 1;
            } else {
                removeReason = -1;
            }
            if (!showArgs.isEmpty() && shows >= ((Number) showArgs.get(0)).floatValue()) {
                removeReason = 2;
            }
            if (score <= 0.0F) {
                // If the scene check passes and the intent supports multiple instances, it is
                // reported but kept in the list, not cleared, and sent no remove notice.
                if (MetisSceneChecker.isSupported(AppContextHolder.instance.getContext()) && garsatiaIntent.isSupportMultiInstance()) {
                    arrayList.add(new Pair(Integer.valueOf(removeReason), garsatiaIntent));
                } else {
                    DecisionUtils.clearIntent(garsatiaIntent);
                    RemoveIntentUtil.sendRemoveIntentToMetis(2, garsatiaIntent);
                    listIterator.remove();
                    arrayList.add(new Pair(Integer.valueOf(removeReason), garsatiaIntent));
                }
            } else {
                garsatiaIntent.setUserPolicyScore(score);
                LogUtils2.debugLazy("UserPolicyManager", new IntentLogMessage(1, garsatiaIntent));
                Pair pair;
                // An elapsed delay-exposure stamp is checked first and yields code 9; only
                // otherwise does an elapsed delay-click stamp yield code 10. Stamps of zero or
                // less are ignored.
                if (garsatiaIntent.getDelayExposureTimestamp() > 0L
                        && System.currentTimeMillis() > garsatiaIntent.getDelayExposureTimestamp()) {
                    RemoveIntentUtil.sendRemoveIntentToMetis(9, garsatiaIntent);
                    pair = new Pair<>(9, garsatiaIntent);
                } else if (garsatiaIntent.getDelayClickTimestamp() > 0L
                        && System.currentTimeMillis() > garsatiaIntent.getDelayClickTimestamp()) {
                    RemoveIntentUtil.sendRemoveIntentToMetis(10, garsatiaIntent);
                    pair = new Pair<>(10, garsatiaIntent);
                } else {
                    pair = null;
                }
                if (pair != null) {
                    arrayList.add(pair);
                    LogUtils2.debugLazy("UserPolicyManager", new CardConfigTaskFunction(pair, 9));
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns every (code, intent) pair produced for the list, in list order, after the helpers
     * have removed intents from the list in place.
     */
    @NotNull
    public static List updatePriorityScores(@NotNull List list) {
        ArrayList resultList = j_2.a(list, "intentList");
        LogUtils2.debugLazy("UserPolicyManager", new DeferredValueSupplier(list, 3));
        if (list.isEmpty()) {
            LogUtils2.debugLazy("UserPolicyManager", new BackgroundTask(10));
            return EmptyList.INSTANCE;
        }
        // Locks the list itself, so other code that changes the same list concurrently must lock
        // it too.
        synchronized (list) {
            ListIterator listIterator = list.listIterator();
            while (listIterator.hasNext()) {
                GarsatiaIntent garsatiaIntent = (GarsatiaIntent) listIterator.next();
                LogUtils2.debugLazy("UserPolicyManager", new DebugMessageLambda(garsatiaIntent, 7));
                DynamicLifePolicy dynamicLifePolicy = garsatiaIntent.getDynamicLifePolicy();
                List policyResult;
                // Tests the same three limits that filterByDynamicPolicy checks. An intent whose
                // dynamic policy sets none of them positive is scored by user policy instead.
                if (dynamicLifePolicy != null && (dynamicLifePolicy.getDelayRemoveTimeStamp() > 0 || dynamicLifePolicy.getMaxClickTimes() > 0 || dynamicLifePolicy.getMaxExposeTimes() > 0)) {
                    policyResult = filterByDynamicPolicy(listIterator, garsatiaIntent, new ArrayList());
                } else {
                    policyResult = applyUserPolicy(listIterator, garsatiaIntent, new ArrayList());
                }
                w_2.r(resultList, policyResult);
            }
            UnitValue done = UnitValue.INSTANCE;
        }
        return resultList;
    }
}
