/*
 * Tests UpkBusiness.installUpk with a small zip wrapped in an UpkInfo whose hash is either given
 * or computed with SHA-256 from the zip. A wrong hash must return null and create no install
 * directory. The matching hash unpacks into filesDir/upk/<hashServiceId>/<versionCode> without
 * leaving the copied zip there. A second test checks that copyUriToFile reports false when the
 * source stream fails after its first chunk; stopProgram runs after each test.
 */
package com.garsatia.server.content.upkmanage.base

import android.net.Uri
import app.fileutil.FileUtilsKt
import com.garsatia.server.content.upkmanage.entity.UpkInfo
import com.garsatia.server.content.utils.HashUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.ums.stopProgram
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A seedling card's upk is installed only when the copied package has the hash that the card service gave. */
@RunWith(RobolectricTestRunner::class)
class UpkBusinessTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = stopProgram()

    /**
     * A null hash means the real SHA-256 of the zip, so the install matches; any other string is
     * used as given, so "0000" never matches.
     */
    private fun upk(hash: String?): UpkInfo {
        val zip = File(app.cacheDir, "card.upk")
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("config.json"))
            it.write("{\"useTemplate\":\"true\"}".toByteArray())
            it.closeEntry()
        }
        return UpkInfo().apply {
            // hashServiceId h1 and version 3 give the install directory upk/h1/3 checked below.
            serviceId = "s1"; hashServiceId = "h1"; versionCode = 3; uri = Uri.fromFile(zip)
            upkHash = hash ?: HashUtils.calculateSHA256(zip)
        }
    }

    @Test
    fun aPackageWithTheGivenHashIsUnpackedAndKeptAndAnotherIsDropped() {
        val dir = File(app.filesDir, "upk/h1/3")
        // The mismatched hash yields null and the directory is never created.
        assertNull(UpkBusiness().installUpk(app, upk("0000")))
        assertFalse(dir.exists())

        val entity = UpkBusiness().installUpk(app, upk(null))!!
        assertEquals(dir.path, entity.filesDirectoryPath)
        assertTrue(File(dir, "config.json").exists())
        // The copy named after hashServiceId is gone once unpacked; only the extracted entries
        // remain.
        assertFalse(File(dir, "h1.zip").exists())
    }

    @Test
    fun aCopyWhoseSourceFailsPartWayReportsFailure() {
        val uri = Uri.parse("content://upk/card.upk")
        shadowOf(app.contentResolver).registerInputStream(uri, object : InputStream() {
            private var sent = false
            override fun read(): Int = throw IOException("gone")
            // The first bulk read claims 10 bytes without filling the buffer, and every later read
            // throws, so the copy fails partway rather than at open.
            override fun read(b: ByteArray, off: Int, len: Int): Int =
                if (sent) throw IOException("gone") else 10.also { sent = true }
        })
        // The partial copy must be reported as failure.
        assertFalse(FileUtilsKt.copyUriToFile(app, uri, File(app.filesDir, "copy").path, "card.upk"))
    }
}
