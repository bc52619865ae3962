/*
 * Collects the fields of one card load and turns the ones that are set into a string map for
 * reporting.
 */
package ulestatus

/** How one card's load went, reported as the "ule_load_status" event. */
class UleLoadStatusBean {
    /**
     * Every field starts as null, and toMap leaves out any field that is still null, so unset
     * fields are never sent.
     */
    var serviceId: String? = null
    var entrance: String? = null
    var hostPackageName: String? = null
    var aldeVikCode: String? = null
    var cardSizeInfo: String? = null
    var sdkInfo: String? = null
    /**
     * This is the one field that is not a string, and toMap turns it into text, so 1024 becomes
     * "1024". The map keeps the fields' declared order, so a bean with only serviceId and
     * loadResult set gives a two-entry map in that order.
     */
    var initDataLength: Int? = null
    var engineType: String? = null
    var engineInfo: String? = null
    var createViewCost: String? = null
    var loadStartTime: String? = null
    var loadResult: String? = null
    var loadCost: String? = null
    var engineErrorCode: String? = null
    var sdkErrorCode: String? = null
    var sdkErrorMsg: String? = null

    /** The fields that are set, by their names. */
    fun toMap(): Map<String, String> = listOfNotNull(
        serviceId?.let { "serviceId" to it },
        entrance?.let { "entrance" to it },
        hostPackageName?.let { "hostPackageName" to it },
        aldeVikCode?.let { "aldeVikCode" to it },
        cardSizeInfo?.let { "cardSizeInfo" to it },
        sdkInfo?.let { "sdkInfo" to it },
        initDataLength?.let { "initDataLength" to it.toString() },
        engineType?.let { "engineType" to it },
        engineInfo?.let { "engineInfo" to it },
        createViewCost?.let { "createViewCost" to it },
        loadStartTime?.let { "loadStartTime" to it },
        loadResult?.let { "loadResult" to it },
        loadCost?.let { "loadCost" to it },
        engineErrorCode?.let { "engineErrorCode" to it },
        sdkErrorCode?.let { "sdkErrorCode" to it },
        sdkErrorMsg?.let { "sdkErrorMsg" to it },
    ).toMap()
}
