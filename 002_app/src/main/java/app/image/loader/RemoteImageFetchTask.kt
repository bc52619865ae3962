/*
 * Wraps a source-and-bytes decoder as a scope-taking suspend task, binding both values when it is
 * built.
 */
package app.image.loader

import kotlinx.coroutines.CoroutineScope

internal class RemoteImageFetchTask(
    private val decoder: suspend (String, ByteArray) -> Unit,
    private val source: String,
    private val bytes: ByteArray
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = decoder(source, bytes)
}
