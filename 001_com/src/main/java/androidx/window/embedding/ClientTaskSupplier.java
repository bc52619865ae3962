package androidx.window.embedding;

import com.oplus.garsatia.ums.cardservice.domain.ClientImpl;
import com.oplus.ums.card.configuration.repository.CardConfigStatusHelper;
import com.garsatia.server.repository.db.ServiceGovernDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

import storage.ApkInfoManager;

/**
 * The int chooses the body to run; a value that no case names reaches the default message.
 */
public final class ClientTaskSupplier implements Function0 {
    // Selects which of the merged lambda bodies runs.
    public final int kind;

    public ClientTaskSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                // Each call builds a new client.
                return new ClientImpl();
            case 2:
                return "loadFeatureOption end";
            case 3:
                return "updateHasCloudData cur: " + ((AtomicBoolean) CardConfigStatusHelper.cloudDataReady.getValue()).get();
            case 5:
                return "statusChannel not close";
            case 7:
                return "get brand icon from cloud success!";
            case 8:
                // The manager's shared instance.
                return ApkInfoManager.getInstance();
            case 9:
                return "Delete directory";
            case 10:
                return "content://" + app.advice.AdviceAuthorityHelper.INSTANCE.getAdvicePackage() + "/sub_domain_info";
            case 11:
                return ServiceGovernDatabase.DatabaseProvider.getInstance();
            case 12:
                return "addCardConfigWhenDecision";
            case 13:
                // Logs how many times a resend has been sent so far, read without any locking.
                return "end notifyMetisResendDecision times : "
                        + com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager.notifyCount;
            default:
                return "decisionByDt start";
        }
    }
}
