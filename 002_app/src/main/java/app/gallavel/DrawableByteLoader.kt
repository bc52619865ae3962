/*
 * Reads the raw bytes of a named drawable from another installed package, resolving it by name
 * through a package context built from the app context.
 */
package app.gallavel

import android.content.Context
import com.oplus.seedling.framework.manager.SeedlingSdkInternal
import kotlinx.coroutines.CoroutineScope
import java.io.InputStream

internal class DrawableByteLoader(
    private val packageName: String,
    private val resourceName: String,
) : suspend (CoroutineScope) -> ByteArray {

    override suspend fun invoke(scope: CoroutineScope): ByteArray {
        val context: Context = SeedlingSdkInternal.sAppContext.createPackageContext(
            packageName,
            Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY,
        )
        // getIdentifier returns 0 for an unknown name, and openRawResource then throws
        // Resources.NotFoundException.
        val resId = context.resources.getIdentifier(resourceName, "drawable", packageName)
        val resInputStream: InputStream = context.resources.openRawResource(resId)
        // use closes the stream even when reading fails.
        return resInputStream.use { it.readBytes() }
    }
}
