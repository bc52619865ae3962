package app.image.loader

/**
 * Hands the fetched source and bytes to the decoder unchanged.
 */
internal class RemoteImageFetchTask(
    private val decoder: suspend (String, ByteArray) -> Unit,
    private val source: String,
    private val bytes: ByteArray
) {
    suspend operator fun invoke() = decoder(source, bytes)
}
