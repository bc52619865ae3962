package com.garsatia.server.content.servicecore.provider

import android.app.Application
import androidx.core.content.FileProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpkFileProviderTest {

    @Test
    fun anInstalledUpkIsReadThroughTheUpkFileProvider() {
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.filesDir, "upk/svc/3/service.upk").apply {
            parentFile!!.mkdirs()
            writeText("upk")
        }
        // the authority UpkProvideHelper hands out for an installed package
        val uri = FileProvider.getUriForFile(context, context.packageName + ".upk.FileProvider", file)
        val text = context.contentResolver.openInputStream(uri)!!.use { it.reader().readText() }
        assertEquals("upk", text)
    }
}
