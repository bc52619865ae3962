/*
 * Handles switch-change callbacks for decisions. The master-switch handler and the privacy handler
 * both first clear the shared UpdateFlag updating flag. Each then asks ServiceDecisionManager to
 * notify the guaranteed switches. The privacy handler goes on to read the current privacy switch
 * and mirror it into SwitchProviderHelper.breenoPrivacySwitch, and only when the switch is on does
 * it also reset the decision result flags and refresh DotDefaults.
 */
package com.garsatia.server.content.servicecore.core;

import com.oplus.ums.common.logger.LogUtils2;
import com.garsatia.server.content.discover.discover.switchs.SwitchProviderHelper;
import com.garsatia.server.decision.dot.DotDefaults;
import com.garsatia.server.decision.util.UpdateFlag;
import com.garsatia.server.servicedecision.decisionmanager.ServiceDecisionManager;
import com.garsatia.server.servicedecision.userbehavior.breeno.BreenoSwitchSettingObserver;

import decision3.DecisionResultManager;

import observer.SwitchChangeListener;

/**
 * Reacts to switch changes; onSubDomainSwitchChanged deliberately does nothing.
 */
public final class DecisionChangeListener implements SwitchChangeListener {

    @Override
    public final void onMasterSwitchChanged() {
                LogUtils2.info("GsonUtil", "onMasterSwitchChanged");
                UpdateFlag updateFlag = UpdateFlag.instance.getValue();
        updateFlag.updating.set(false);
                          ServiceDecisionManager.Companion.getInstance().notifyBrennoSwitchGuaranteed();
    }

    @Override
    public final void onPersonalPrivacyChanged() {
                LogUtils2.info("GsonUtil", "onBreenoPrivacyChanged");
                UpdateFlag updateFlag = UpdateFlag.instance.getValue();
        updateFlag.updating.set(false);
                ServiceDecisionManager.Companion.getInstance().notifyBrennoSwitchGuaranteed();
                BreenoSwitchSettingObserver breenoSwitchProvider =
                BreenoSwitchSettingObserver.Companion.getInstance();
        // When the switch reads on, both DecisionResultManager update flags are cleared before
        // DotDefaults.refresh, and the shared switch is set to true last. When it reads off, only
        // the shared switch is changed, and the result flags keep their values.
        if (breenoSwitchProvider.getBreenoPrivacySwitch(false)) {
                                    LogUtils2.info("GsonUtil", "onBreenoPrivacyChanged: BreenoPrivacySwitch open --> notifyMetisResendDecision");
                        DecisionResultManager.hasUpdateResult = false;
            DecisionResultManager.hasUpdateSceneResult = false;
            DotDefaults.refresh();
            SwitchProviderHelper.breenoPrivacySwitch.set(true);
                          } else {
                                    LogUtils2.info("GsonUtil", "onBreenoPrivacyChanged: BreenoPrivacySwitch close");
            SwitchProviderHelper.breenoPrivacySwitch.set(false);
        }
    }

    @Override
    public final void onSubDomainSwitchChanged() {
    }

}
