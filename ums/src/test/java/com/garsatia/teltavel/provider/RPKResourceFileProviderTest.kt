/*
 * Checks that a file under ums_share_space in the app's files folder gets a content URI from
 * FileProvider under the ResProvider authority. Querying that URI must report the file's name and
 * byte size in the OpenableColumns.
 */
package com.garsatia.teltavel.provider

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
class RPKResourceFileProviderTest {

    @Test
    fun aServiceShareSpaceFileIsServedUnderTheResProviderAuthority() {
        val context = RuntimeEnvironment.getApplication()
        // FileProvider keeps each authority's roots for the process, under the data folder of the test that asked first
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val file = File(context.filesDir, "ums_share_space/service1/card.json").apply {
            parentFile!!.mkdirs()
            writeText("{\"title\":\"brief\"}")
        }

        // getUriForFile throws IllegalArgumentException when no root of the authority contains the
        // file, so the path must lie under one.
        val uri = FileProvider.getUriForFile(context, "com.oplus.pantanal.ums.ResProvider", file)
        val cursor = context.contentResolver.query(uri, null, null, null, null)!!

        cursor.use {
            it.moveToFirst()
            assertEquals("card.json", it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            // The expected size is file.length(), the bytes of the JSON written above.
            assertEquals(file.length(), it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }
        assertEquals("com.oplus.pantanal.ums.ResProvider", uri.authority)
    }
}
