package app.card

import app.resource.AssetStore
import java.io.File
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment

/**
 * A lite card's engine on a bundle in a new folder of [bundle]: its config (runtime file [pageFile], [category]) and
 * its [page]; the host, of [instanceId], is prepared by [setUp] before the engine takes it.
 */
internal fun cardEngine(bundle: TemporaryFolder, category: String, page: String, instanceId: Long,
    pageFile: String = "main.json", setUp: (GallaVel) -> Unit = {}): CardEngine {
    val dir = bundle.newFolder()
    File(dir, "config.json").writeText("""{"runtimeFile":"$pageFile","category":"$category"}""")
    File(dir, pageFile).writeText(page)
    val context = RuntimeEnvironment.getApplication()
    val host = GallaVel(context)
    host.instanceId = instanceId
    setUp(host)
    return CardEngine(context, host, dir.path, AssetStore(dir.path))
}
