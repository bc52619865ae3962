package app.gallavel

import android.net.Uri
import app.defaultservice.EntranceUtils
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

internal class UriByteArrayLoader(
    private val decorator: GallaVelClientDecorator,
    private val uri: Uri,
) : suspend (CoroutineScope) -> ByteArray {

    /**
     * The scope argument is unused; the bytes are read directly from the URI through the
     * decorator's context. A URI that answers no data fails the load.
     */
    override suspend fun invoke(scope: CoroutineScope): ByteArray {
        return EntranceUtils.uriToByteArray(decorator.context, uri, ::logStatSizeMismatch)
            ?: throw IOException("no data for $uri")
    }

    /**
     * This is called when the size reported by stat differs from the number of bytes actually
     * read, and sends both values as a client error.
     */
    private fun logStatSizeMismatch(statSize: Long, dataCount: Int) {
        decorator.reportClientError(
            decorator.upkEntity.serviceId, decorator.entrance,
            "onRequestImageData. type: Size. Exception",
            "uriToByteArray uri:$uri ,  statSize:$statSize, dataCount:$dataCount",
        )
    }
}
