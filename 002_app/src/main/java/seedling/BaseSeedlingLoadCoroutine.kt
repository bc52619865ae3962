/*
 * Suspend function object that, when invoked, hands its UpkEntity to
 * ContentSdk.getInstance().onUpkLoaded; the scope argument goes unused.
 */
package seedling

import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import kotlinx.coroutines.CoroutineScope

/**
 * 加载时在协程中把upk交给ContentSdk
 */
internal class BaseSeedlingLoadCoroutine(
    private val entity: UpkEntity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        ContentSdk.getInstance().onUpkLoaded(entity)
    }
}
