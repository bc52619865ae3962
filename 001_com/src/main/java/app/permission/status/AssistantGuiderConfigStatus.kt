/*
 * Runs one of two jobs chosen by branch. Branch 0 casts payload to sound resource ids, builds the
 * shared SoundPool on AsyncSoundUtil.instance if it is missing, and loads each id, recording the
 * returned handle in loadedSounds. Every other branch value refreshes the duid and ouid fields of
 * DeliveryDataManager from IdHelper.
 */
package app.permission.status

import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log
import com.garsatia.teltavel.datamanager.bizprocessor.delivery.DeliveryDataManager
import ids.IdHelper

class AssistantGuiderConfigStatus2(
    val payload: Any,
    val branch: Int    // 分支标记
) : Runnable {

    override fun run() {
        when (branch) {
            0 -> {
                val soundIds = payload as IntArray
                // The pool is built only when none exists, so later runs reuse the same pool and
                // its recorded handles.
                if (AsyncSoundUtil.instance.soundPool == null) {
                    val debug = AsyncSoundUtil.debug
                    if (debug) {
                        Log.d("COUIAsyncSoundUtil", "init sound pool")
                    }
                    val util = AsyncSoundUtil.instance
                    if (debug) {
                        Log.d("COUIAsyncSoundUtil", "init sound pool begin")
                    }
                    val builder = SoundPool.Builder()
                    val attributes = AudioAttributes.Builder().setFlags(128).setLegacyStreamType(1).build()
                    builder.setMaxStreams(10)
                    builder.setAudioAttributes(attributes)
                    util.soundPool = builder.build()
                    if (debug) {
                        Log.d("COUIAsyncSoundUtil", "init sound pool end")
                    }
                }
                if (AsyncSoundUtil.debug) {
                    Log.d("COUIAsyncSoundUtil", "sound pool initialized, load sound file")
                }

                for (id in soundIds) {
                    val util = AsyncSoundUtil.instance
                    val context = util.context
                    val debug = AsyncSoundUtil.debug
                    if (debug) {
                        Log.d("COUIAsyncSoundUtil", "load sound file id = $id")
                    }
                    // A sound is skipped only when its id is present with a nonzero handle. A
                    // stored 0 is loaded again, and a new id is loaded with priority 0.
                    if (util.loadedSounds.indexOfKey(id) >= 0 && util.loadedSounds.get(id) != 0) {
                        if (debug) {
                            Log.d("COUIAsyncSoundUtil", "$id already loaded")
                        }
                    } else {
                        // The non-null assertion relies on the block above having assigned
                        // soundPool whenever it was null.
                        val load = util.soundPool!!.load(context, id, 0)
                        util.loadedSounds.put(id, load)
                    }
                }
            }
            else -> {
                // Each run reads both ids again and overwrites any previous values.
                DeliveryDataManager.duid = IdHelper.getId(4, "DUID")
                DeliveryDataManager.ouid = IdHelper.getId(8, "OUID")
            }
        }
    }
}
