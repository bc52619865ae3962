/*
 * Builds a log message only when invoked. The tag set by each public constructor picks one of two
 * formats: 0 for a version comparison, 1 for seedling info sizes.
 */
package app.update

import com.garsatia.server.repository.db.service_govern_db.entity.SeedlingInfo

class DeferredMessage private constructor(
    private val instanceof: Int,
    private val serviceId: String?,
    private val param: Any?
) : () -> Any {

    /**
     * Here serviceId carries the new version string, so invoking an instance built from ("12",
     * "10") yields "compareLongVersions:newVersionStr = 12,currentVersionStr = 10".
     */
    constructor(newVersionStr: String, currentVersionStr: String?) : this(0, newVersionStr, currentVersionStr)

    constructor(param: ArrayList<SeedlingInfo>, serviceId: String) : this(1, serviceId, param)

    override operator fun invoke(): Any {
        return if (instanceof == 1) {
            "resultSeedlingInfos: ${
                (param as List<SeedlingInfo>).map { info -> info.size }
            }\uff0c id:$serviceId"
        } else {
            "compareLongVersions:newVersionStr = $serviceId,currentVersionStr = ${param as String?}"
        }
    }
}
