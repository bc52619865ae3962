/*
 * Defers thirteen kinds of log messages or values, each branch casting payload to a single type,
 * and a mismatched payload throws on invoke. Kind 7 has no branch of its own, so it reaches else
 * and needs a GarsatiaIntent. Kind 0 opens the same preferences file name and mode that
 * CardBackgroundUpdater uses.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import android.app.Application
import android.content.Context
import app.calendar.CalendarDataClient
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.garsatia.teltavel.main.TeltaVelViewModel
import com.garsatia.teltavel.main.data.TeltaVelRepositoryV2
import com.garsatia.teltavel.main.data.loader.CardViewLoaderV2
import com.garsatia.teltavel.main.data.loader.FragmentProviderAdapter
import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity
import com.garsatia.server.repository.entry.NordeViaEntity
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import app.repository.dao.ServiceInfoRepository
import app.pkg.PackageInfo2

// Deferred log message or value, chosen by kind.
public class ServiceSupplier(
    public final val payload: Any?,
    public final val kind: Int,
) : Function0<Any?> {

    /**
     * Kinds 0, 5, 6 and 11 return objects or numbers rather than strings, and each call creates
     * or fetches them anew.
     */
    override fun invoke(): Any? =
        when (kind) {
            // Same name and mode as CardBackgroundUpdater.preferences, so both reach the same
            // preferences file.
            0 -> {
                (payload as Context).getSharedPreferences("card_service_bg_update", Context.MODE_PRIVATE)
            }

            1 -> {
                "subscribeAvailableStrategiesChange: ${(payload as Map<*, *>)}"
            }

            2 -> {
                "verifyRpkCardConfig, colorOSVer too low:${payload as RpkLocalCardConfig}"
            }

            // The list is cast once, but each element is cast inside map, so one wrong element
            // throws while the text is built. Example: two configs of types A and B log size = 2,
            // type = [A, B].
            3 -> {
                "subscribeRpkLocalCardConfigs: cloud card configs size = ${(payload as List<*>).size}, type = ${
                    payload.map {
                        (it as RawCardConfigPO).type
                    }
                }"
            }

            // A null payload throws, since the cast is to non-null Boolean.
            4 -> {
                "subscribeCardDisabilityChangeObservable on Receive: result = ${payload as Boolean}"
            }

            5 -> {
                // Builds a new repository from the view model's Application on every call.
                TeltaVelRepositoryV2(app = (payload as TeltaVelViewModel).getApplication<Application>())
            }

            6 -> {
                // Wraps the loader in a FragmentProviderAdapter and returns a new
                // CalendarDataClient on each call.
                CalendarDataClient(FragmentProviderAdapter(payload as CardViewLoaderV2))
            }

            // There is no branch for 7, so that kind goes to else.
            8 -> {
                "checkPackageChanged: installedAccessPackage = ${(payload as PackageInfo2)}"
            }

            9 -> {
                "getContent,targetFileName:${payload as String}"
            }

            10 -> {
                "storeSystemResult, check unsupported multi instance serviceId:${(payload as SystemResultEntity).serviceId},seedlingType:${payload.seedlingType}"
            }

            // Returns the DAO taken from the repository's database rather than a message.
            11 -> {
                (payload as ServiceInfoRepository).database.serviceInfoDao()
            }

            // Kind 7 and any kind outside 0 to 12 skip this branch and fall to the GarsatiaIntent
            // branch.
            12 -> {
                "change serviceType:${(payload as NordeViaEntity).serviceId}"
            }

            else -> {
                "[deleteServiceLifecycleByIntent] action:${(payload as GarsatiaIntent).action} sceneId:${payload.sceneId} serviceInstanceId:${payload.serviceInstanceId} service:${payload.serviceId}"
            }
        }
}
