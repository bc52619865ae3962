package cardrepo

import android.net.Uri
import context.AppContextHolder

/** The card operations that the service catalogue hands out (its get_card_operations query). */
object CardRepoSupport {

    /** The columns of one operation: the service and what to do with its card. */
    @JvmField
    val OPERATION_COLUMNS = arrayOf("serviceId", "operation")

    private val operationsUri: Uri = Uri.parse("content://com.oplus.garsatia.ums.statictis/get_card_operations")

    /** Tells the observers of the operations that they changed. */
    @JvmField
    val operationCallback: () -> Unit = {
        AppContextHolder.getApplication().contentResolver.notifyChange(operationsUri, null)
    }
}
