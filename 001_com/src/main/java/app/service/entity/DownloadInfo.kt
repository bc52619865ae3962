/*
 * Describes one downloadable item for a service: a required hash and url plus an optional
 * versionCode, local path, src code and validTime. All seven values are read-only, and equality
 * and hashing cover every one of them.
 */
package app.service.entity

class DownloadInfo(@JvmField val serviceId: String,
                   @JvmField val versionCode: Long?,
                   @JvmField val hash: String,
                   @JvmField val url: String,
                   @JvmField val path: String?,
                   @JvmField val src: Int?,
                   @JvmField val validTime: Long?) {
    /**
     * A null optional adds 0, and so does any value whose hash is 0, such as versionCode 0L. Two
     * such instances share a hash, but equals still tells null apart from 0L.
     */
    override fun hashCode(): Int {
        var result = serviceId.hashCode()
        result = 31 * result + (versionCode?.hashCode() ?: 0)
        result = 31 * result + hash.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + (src?.hashCode() ?: 0)
        result = 31 * result + (validTime?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other is DownloadInfo -> {
            serviceId == other.serviceId &&
                    versionCode == other.versionCode &&
                    hash == other.hash &&
                    url == other.url &&
                    path == other.path &&
                    src == other.src &&
                    validTime == other.validTime
        }
        else -> false
    }

    override fun toString(): String =
        "DownloadInfo(serviceId=$serviceId, versionCode=$versionCode, hash=$hash, url=$url, path=$path, " +
                "src=$src, validTime=$validTime)"
}
