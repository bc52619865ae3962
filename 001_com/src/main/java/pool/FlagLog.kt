package pool

import com.oplus.ums.common.logger.LogUtils2

/** Flag logging: a message prefix and the flag's value, under the log tag. */
object FlagLog {
    @JvmStatic
    fun log(prefix: String, flag: Boolean, tag: String) = LogUtils2.d(tag, prefix + flag)
}
