/*
 * Returns either a log string built from the captured value or, for index 1, a configured dialog,
 * with caseIndex, fixed at construction, choosing the branch and the type the value must have.
 * Nothing is built until invoke runs, and each call to index 1 calls createDialog again.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.groupcard.dialog.BaseDialogWrapper
import com.oplus.ums.groupcard.dialog.DialogCancelListener
import com.oplus.ums.groupcard.dialog.DialogDismissListener
import com.garsatia.server.decision.manager.DecisionEvent
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SubDomainEntity
import app.event.UserIntentEvent
import java.io.File
import java.util.HashMap
import kotlin.jvm.internal.Ref

/**
 * There are no cases 2, 5 and 8; those indexes fall to the else branch and expect a File.
 */
class DialogAndLogSupplier(val captured: Any?, val caseIndex: Int) : () -> Any? {
    override fun invoke(): Any? = when (caseIndex) {
        0 -> "cancelLocaleJob error: " + (captured as Throwable)
        1 -> {
            val dialog = captured as BaseDialogWrapper<*>
            val dialogWrapper2 = dialog.createDialog()
            // Touching outside cancels the dialog whatever the parameters say; only the window
            // type depends on isDismissable.
            dialogWrapper2.setCanceledOnTouchOutside(true)
            if (dialog.parameters.isDismissable()) {
                val window = dialogWrapper2.window
                // A null window simply keeps its default type.
                if (window != null) {
                    // Application overlay window type
                    window.setType(2038)
                }
            }
            // The dismiss listener gets both the created dialog and its wrapper, the cancel
            // listener only the wrapper.
            dialogWrapper2.setOnDismissListener(DialogDismissListener(dialogWrapper2, dialog))
            dialogWrapper2.setOnCancelListener(DialogCancelListener(dialog))
            dialogWrapper2
        }
        3 -> "toServiceSwitchEntity subdomian " + (captured as SubDomainEntity).subdomain
        // The whole map is printed through its toString, so a large map gives a long message.
        4 -> "getInstalledAccessPackages result = " + (captured as HashMap<*, *>)
        6 -> "seedlingCardOptions : " + (captured as DecisionEvent).seedlingCardOptions
        7 -> "service is:" + (captured as ServiceSwitchEntity).subDomain
        9 -> "[dealWithUserEvent] SHOW event:" + (captured as UserIntentEvent)
        // The element is read when invoke runs, so the message shows the value last stored in the
        // reference, not the one held at construction.
        10 -> "findSceneIntent findResult :" + (captured as Ref.ObjectRef<*>).element
        else -> {
            // Negative indexes and those above 10 also land here; a captured value of another type
            // makes this cast throw.
            val file = captured as File
            "checkCloudUpdate in file: " + file
        }
    }
}
