package app.permission.status

import android.content.Context
import android.media.SoundPool
import android.util.SparseIntArray
import com.oplus.ums.common.env.UmsEnv

/** The app's one sound pool, with the sounds loaded into it (resource id to sound id). */
class AsyncSoundUtil private constructor(val context: Context) {
    var soundPool: SoundPool? = null
    val loadedSounds = SparseIntArray()

    companion object {
        var debug = false
        val instance by lazy { AsyncSoundUtil(UmsEnv.applicationContext) }
    }
}
