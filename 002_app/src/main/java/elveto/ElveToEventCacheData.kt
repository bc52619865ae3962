/*
 * Bundles one click's event data, the intents that go with it and an optional interceptor into one
 * cached value. Equality and hashing cover all three.
 */
package elveto

import android.content.Intent
import android.view.View

class ElveToEventCacheData(
    val elveToEventData: ElveToEventData,
    val intentList: List<Intent>,
    val clickInterceptor: ((List<Intent>, View?) -> Boolean)?
) {
    override fun equals(obj: Any?): Boolean {
        return when {
            this === obj -> true
            obj !is ElveToEventCacheData -> false
            elveToEventData != obj.elveToEventData -> false
            intentList != obj.intentList -> false
            clickInterceptor != obj.clickInterceptor -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals with the usual 31 multiplier, and a null interceptor adds
        // 0, so equal values hash alike.
        return (((elveToEventData.hashCode() * 31) + intentList.hashCode()) * 31) + (clickInterceptor?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "ElveToEventCacheData(elveToEventData=$elveToEventData, intentList=$intentList, clickInterceptor=$clickInterceptor)"
    }
}
