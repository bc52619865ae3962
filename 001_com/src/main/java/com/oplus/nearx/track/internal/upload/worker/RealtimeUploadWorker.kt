package com.oplus.nearx.track.internal.upload.worker

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.upload.TrackUploadManager

/**
 * The thread of an app id's realtime uploads: [flush] uploads the stored realtime events of a data
 * type, message 20 one bean at once.
 */
class RealtimeUploadWorker(val appId: Long, private val manager: TrackUploadManager) :
    Handler(HandlerThread("track_realtime_upload_$appId").apply { start() }.looper) {

    fun flush(dataType: Int) {
        sendMessage(Message.obtain().apply {
            what = 30
            arg2 = dataType
        })
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            20 -> manager.uploadWithTrackBean(msg.obj as TrackBean)
            30 -> manager.flush(UploadType.REALTIME.value, msg.arg2)
        }
    }
}
