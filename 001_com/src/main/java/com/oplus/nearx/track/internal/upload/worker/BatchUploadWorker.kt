package com.oplus.nearx.track.internal.upload.worker

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.upload.TrackUploadManager

/**
 * The thread of an app id's batch uploads. Messages: 10 uploads one bean; 101/111 flush the timing
 * events and 301/311 the hashed ones of the data type in arg2 (a pending one of the same kind is
 * dropped first); 400 and 500 flush everything.
 */
class BatchUploadWorker(val appId: Long, private val manager: TrackUploadManager) :
    Handler(HandlerThread("track_batch_upload_$appId").apply { start() }.looper) {

    override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
        if (msg.what in FLUSH_CODES) removeMessages(msg.what)
        return super.sendMessageAtTime(msg, uptimeMillis)
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            10 -> manager.uploadWithTrackBean(msg.obj as TrackBean)
            101, 111 -> manager.flush(UploadType.TIMING.value, msg.arg2)
            301, 311 -> manager.flush(UploadType.HASH.value, msg.arg2)
            400, 500 -> manager.flushAll()
        }
    }

    private companion object {
        val FLUSH_CODES = setOf(101, 111, 301, 311)
    }
}
