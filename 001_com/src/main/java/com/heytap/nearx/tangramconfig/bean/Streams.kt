// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.bean

import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.GzipSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.gzip
import okio.sink
import okio.source
import java.io.File

fun File.toSource(): Source = source()

fun File.toSink(): Sink = also { it.parentFile?.mkdirs() }.sink()

fun Source.toBuffer(): BufferedSource = buffer()

fun Sink.toBuffer(): BufferedSink = buffer()

/** Reads a gzip stream. */
fun Source.toGzip(): Source = GzipSource(this)

fun gzip(bytes: ByteArray): ByteArray {
    val out = Buffer()
    (out as Sink).gzip().buffer().use { it.write(bytes) }
    return out.readByteArray()
}

fun unGzip(bytes: ByteArray): ByteArray = GzipSource(Buffer().write(bytes)).buffer().use { it.readByteArray() }
