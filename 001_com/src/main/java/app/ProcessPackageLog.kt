/*
 * Formats one of two deferred log lines; the private type is fixed by which public constructor
 * built the object.
 */
package app

class ProcessPackageLog private constructor(
    private val type: Int,
    private val first: String,
    private val second: String,
    private val extra: Any?
) : () -> String {

    /**
     * Type 1 stores the nullable timestamp in extra, and it prints as null when absent.
     */
    constructor(timestamp: Long?, serviceId: String, serviceInstanceId: String) :
        this(1, serviceId, serviceInstanceId, timestamp)

    /**
     * Type 0 stores the upk map in extra, and only its keys are logged.
     */
    constructor(parentPackage: String, mainUpkPath: String, upkInfoMap: Map<*, *>) :
        this(0, parentPackage, mainUpkPath, upkInfoMap)

    override fun invoke(): String {
        return when (type) {
            0 -> "process package. " +
                "the package's upk =${(extra as Map<*, *>).keys}, parentPackage=$first, mainUpkPath=$second"
            else -> "[sendCloseEventToSystemHost] serviceId:$first, serviceInstanceId:$second, timestamp:$extra"
        }
    }
}
