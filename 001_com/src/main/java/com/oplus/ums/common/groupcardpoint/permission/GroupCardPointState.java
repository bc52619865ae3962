/*
 * Process-wide singleton, created on first use, that captures the application context and builds
 * one strategy object per group card point status. get uses double-checked locking on a volatile
 * field with a dedicated lock object, so concurrent first callers end up with a single instance.
 * Each strategy field is final and is set once in the constructor from its matching Status
 * constant, and callers read the fields directly.
 */
package com.oplus.ums.common.groupcardpoint.permission;

import android.annotation.SuppressLint;
import android.content.Context;

import com.oplus.ums.common.env.UmsEnv;
import com.oplus.ums.common.groupcardpoint.strategy.AssistantGuiderConfigStrategy;
import com.oplus.ums.common.groupcardpoint.strategy.BreenoAdvicePermissionGuideStrategy;
import com.oplus.ums.common.groupcardpoint.strategy.BreenoAdvicePrivacyStrategy;
import com.oplus.ums.common.groupcardpoint.strategy.BreenoAdviceSwitchStrategy;
import com.oplus.ums.common.groupcardpoint.strategy.DeepthinkerEnhanceStrategy;
import com.oplus.ums.common.groupcardpoint.strategy.GroupCardComponentPosStrategy;
import com.oplus.ums.common.groupcardpoint.strategy.GroupCardUsedStrategy;
import com.oplus.ums.common.groupcardpoint.strategy.MetisEnhanceStrategy;
import com.oplus.ums.common.groupcardpoint.strategy.SceneServiceEnhanceStrategy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GroupCardPointState {

    /**
     * Volatile so that a thread reading a non-null value outside the lock sees a fully constructed
     * object.
     */
    @SuppressLint({"StaticFieldLeak"})
    @Nullable
    public static volatile GroupCardPointState instance;
    /**
     * Dedicated monitor guarding the creation step, separate from the class object.
     */
    @NotNull
    public static final InstanceLock lock = new InstanceLock();

    @NotNull
    public final AssistantGuiderConfigStrategy assistantGuider;

    @NotNull
    public final BreenoAdviceSwitchStrategy breenoSwitch;

    @NotNull
    public final GroupCardComponentPosStrategy componentPosition;

    @NotNull
    public final Context context;

    @NotNull
    public final DeepthinkerEnhanceStrategy deepThinkerEnhance;

    @NotNull
    public final GroupCardUsedStrategy groupCardUsed;

    @NotNull
    public final MetisEnhanceStrategy metisEnhance;

    @NotNull
    public final BreenoAdvicePermissionGuideStrategy permissionGuide;

    @NotNull
    public final BreenoAdvicePrivacyStrategy privacy;

    @NotNull
    public final SceneServiceEnhanceStrategy sceneServiceEnhance;

    /**
     * Empty type whose only role here is to serve as that monitor.
     */
    public static final class InstanceLock {
    }

    @NotNull
    public static GroupCardPointState get() {
        // The fast path skips locking once the instance exists. The second check inside the lock
        // stops a thread that waited for the lock from creating another instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GroupCardPointState();
                }
            }
        }
        return instance;
    }

    public GroupCardPointState() {
        // The context is read once here and kept for the lifetime of the singleton.
        this.context = UmsEnv.getApplicationContext();
        // Each strategy is paired with one Status constant, and the pairing is fixed for as long
        // as the singleton lives.
        this.groupCardUsed = new GroupCardUsedStrategy(Status.GROUP_CARD_USED_STATUS);
        this.privacy = new BreenoAdvicePrivacyStrategy(Status.BREENO_ADVICE_PRIVACY_STATUS);
        this.permissionGuide = new BreenoAdvicePermissionGuideStrategy(Status.BREENO_ADVICE_PERMISSION_GUIDE_STATUS);
        this.breenoSwitch = new BreenoAdviceSwitchStrategy(Status.BREENO_ADVICE_SWICH_STATUS);
        this.assistantGuider = new AssistantGuiderConfigStrategy(Status.ASSISTANT_GUIDER_CONFIG_STATUS);
        this.metisEnhance = new MetisEnhanceStrategy(Status.METIS_ENHANCE_STATUS);
        this.deepThinkerEnhance = new DeepthinkerEnhanceStrategy(Status.DEEPTHINKER_ENHANCE_STATUS);
        this.componentPosition = new GroupCardComponentPosStrategy(Status.GROUP_CARD_COMPONENT_POS);
        this.sceneServiceEnhance = new SceneServiceEnhanceStrategy(Status.SCENESERVICE_ENHANCE_STATUS);
    }
}
