package com.garsatia.server.content.servicecore.provider

import android.app.Application
import android.provider.OpenableColumns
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
    fun anInstalledUpkIsServedThroughTheUpkFileProvider() {
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.filesDir, "upk/svc/3/service.upk").apply {
            parentFile!!.mkdirs()
            writeText("upk")
        }
        // the authority UpkProvideHelper hands out for an installed package
        val uri = FileProvider.getUriForFile(context, context.packageName + ".upk.FileProvider", file)
        context.contentResolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("service.upk", it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            assertEquals(3L, it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }
    }
}
