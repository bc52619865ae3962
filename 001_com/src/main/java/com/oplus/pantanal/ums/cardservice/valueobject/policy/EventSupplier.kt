/*
 * Defers eleven kinds of log output. invoke casts payload to the type that kind expects, then
 * either builds a string or returns whatever Protocol.describeSettingType or
 * CloudSettingProvider.logBrandIconUri returns, for kinds 3 and 4. Pairing a kind with a payload
 * of another type makes invoke throw a cast exception, so creator and kind must agree.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import android.net.Uri
import app.service.entity.ApkServiceEntity
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.ums.card.common.observer.AccessControlObserver
import com.garsatia.server.content.scan.entity.Protocol
import com.garsatia.server.content.servicecore.provider.CloudSettingProvider
import com.garsatia.server.servicedecision.decisionmanager.ServiceDecisionManager
import com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager.SDLElement
import app.event.UserIntentEvent
import app.seedling.DiscoveryIntent

// Deferred log message or value, chosen by kind.
public class EventSupplier(
    public final val payload: Any?,
    public final val kind: Int,
) : Function0<Any?> {

    override fun invoke(): Any? =
        when (kind) {
            0 -> {
                "${(payload as CardIdentify).toDisplayName()} observeCardService: addOrReplaceCache Update Complete "
            }

            1 -> {
                "updateHiddenPackages size: ${(payload as AccessControlObserver).hiddenPackages.size}"
            }

            // After the first cast, payload is smart cast, so versionCode is read from the same
            // ApkServiceEntity without a second cast.
            2 -> {
                "scanItem.version ${(payload as ApkServiceEntity).version} scanItem.versionCode${payload.versionCode}"
            }

            3 -> {
                Protocol.describeSettingType(payload as Protocol)
            }

            4 -> {
                // Cast to Uri?, so a null payload is allowed here. The branches with non-null
                // casts throw on null.
                CloudSettingProvider.logBrandIconUri(payload as Uri?)
            }

            // The value printed is isEmpty of payload, so an empty string logs true and a
            // non-empty one logs false.
            5 -> {
                "encrypt success?: ${(payload as String).isEmpty()}"
            }

            6 -> {
                "${(payload as DiscoveryIntent).frequency} reached max value, skip inc"
            }

            7 -> {
                "sendSceneListInternal:isLastFoundAllIntentsServiceInScenes:${(payload as ServiceDecisionManager).allSceneIntentsFound}"
            }

            // A boxed Int payload throws here, because as does not convert between number types.
            8 -> {
                "checkLocalConfig curVersion: ${payload as Long}"
            }

            // Kinds above 9 or below 0 skip this branch and fall to the SDLElement branch.
            9 -> {
                "findUserIntentEventByIntent userIntentEvent = ${payload as UserIntentEvent}"
            }

            else -> {
                "sdlElement: ${payload as SDLElement}"
            }
        }
}
