package androidx.window.embedding;

import android.content.Context;

import com.oplus.ums.card.configuration.CardConfigHolder;
import com.oplus.ums.common.env.UmsEnv;
import com.garsatia.server.content.discover.discover.switchs.SwitchProviderHelper;
import com.garsatia.server.content.scan.updater.ServiceInfoUpdater;
import com.garsatia.server.content.servicecore.provider.CloudSettingProvider;
import com.garsatia.server.repository.support.CardInfoRepository;
import com.garsatia.server.repository.support.ServiceIdResolver;
import com.garsatia.server.servicedecision.common.bean.InitializeStatusEnum;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function0;

import teltavel.display.TeltaVelCardProfile;
import teltavel.display.DisplayConfigHolder;
import configinit.ConfigInitializer;
import repo.RepositoryInitializer;
import schema.TableSchema;

/**
 * Selector-dispatched supplier: values above 6 fall to the default initialization log text.
 */
public final class j1_2 implements Function0 {
    public final int a;
    @Override
    public final Object invoke() {
        switch (a) {
            case 0:
                return SafeActivityEmbeddingComponentProvider.N();
            case 1:
                return u1_2.a("parseRequest fields: ", (List) CardConfigHolder.defaultCardConfigs.getValue());
            case 2: {
                TeltaVelCardProfile teltaVelCardProfile = TeltaVelCardProfile.INSTANCE;
                // getClass on the instance makes the call fail fast if UmsEnv.instance is null
                // before the context is fetched.
                UmsEnv.instance.getClass();
                Context applicationContext = UmsEnv.getApplicationContext();
                return new DisplayConfigHolder(applicationContext);
            }
            case 3: {
                String[] columns = TableSchema.COLUMNS;
                // The repository must be initialized before its singleton instance is returned;
                // the columns read forces TableSchema to initialize first.
                RepositoryInitializer.INSTANCE.ensureInitialized();
                return CardInfoRepository.instance;
            }
            case 4: {
                AtomicLong lastRequestTime = SwitchProviderHelper.requestNonactiveTimestampMs;
                return "notifySeedlingChange, checkSubdomainAvailable, notifyAdviceSettingsToCheckSubdomain";
            }
            case 5: {
                ServiceInfoUpdater updater = ServiceInfoUpdater.instance;
                // ensureInitialized runs before the resolver is built, so the resolver never sees
                // an uninitialized repository.
                RepositoryInitializer.INSTANCE.ensureInitialized();
                return new ServiceIdResolver();
            }
            case 6:
                return CloudSettingProvider.logSeedlingResultNull();
            default: {
                // Reads the status only to trigger ConfigInitializer class initialization; the
                // value is unused.
                InitializeStatusEnum status = ConfigInitializer.status;
                return "initAllConfigs succeed";
            }
        }
    }

    public j1_2(int selector) {
        this.a = selector;
    }
}
