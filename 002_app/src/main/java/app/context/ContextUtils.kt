/*
 * Keeps the log configuration that is passed to RVELog as a message suffix, and starts activities
 * through a ContextProxy while catching ActivityNotFoundException. configureLog stores the tag,
 * level, suffix key and suffix value in object fields, then hands the tag and both suffix parts to
 * RVELog.injectMsgSuffix; the getters read the stored values back. loopStartActivity tries the
 * intents from an iterator in order until one starts. startActivitySafely tries a single intent
 * and only logs a failure.
 */
package app.context

import android.content.ActivityNotFoundException
import android.content.Intent
import card.click.ContextProxy
import com.oplus.seedling.remoteviewsengine.common.log.RVELog

object ContextUtils {
    /**
     * 日志tag
     */
    private var logTag: String? = null
    /**
     * 日志打印等级
     */
    private var logLevel: Int = 0

    /**
     * 日志打印后缀 key名称, 即key
     */
    private var suffix: String? = null

    /**
     * 日志打印后缀 内容, 即value
     */
    private var extraSuffix: String? = null


    /**
     * 配置日志
     * @param tag 日志tag
     * @param level 日志打印等级
     * @param suffix 日志后缀
     * @param extraSuffix 日志后缀
     */
    @JvmStatic
    fun configureLog(tag: String?, level: Int, suffix: String?, extraSuffix: String?) {
        this.logTag = tag
        this.logLevel = level
        this.suffix = suffix
        this.extraSuffix = extraSuffix
        // Only the tag and the two suffix parts reach RVELog; the level is kept in this object
        // alone.
        RVELog.injectMsgSuffix(tag, this.suffix, this.extraSuffix)
    }

    fun getLogTag(): String? {
        return logTag
    }

    fun getSuffix(): String? {
        return suffix
    }

    fun getExtraSuffix(): String? {
        return extraSuffix
    }

    @JvmStatic
    fun loopStartActivity(serviceContext: ContextProxy, iterator: Iterator<Intent>) {
        // This is reached on a first call with an empty iterator and also after every intent has
        // failed, so this error also means the candidates have run out.
        if (!iterator.hasNext()) {
            RVELog.e(
                "ContextUtils",
                "loopStartActivity, iterator has no next"
            )
            return
        }
        var intent: Intent? = null
        try {
            intent = iterator.next()
            RVELog.info(
                "ContextUtils",
                "loopStartActivity, handle intent begin:${intent}"
            )

            serviceContext.startActivity(intent)
            RVELog.info(
                "ContextUtils",
                "loopStartActivity success, intent.action: ${intent.action}"
            )
        } catch (e: ActivityNotFoundException) {
            RVELog.warn(
                "ContextUtils",
                "loopStartActivity error, start next",
                throwable = e
            )
            // The recursive call reuses the same iterator, so it resumes after the failed intent.
            // For example, with intents A, B and C where A has no handler, B is started and C is
            // never tried. Each failure adds one stack frame, and only ActivityNotFoundException
            // leads here.
            loopStartActivity(serviceContext, iterator)
        }
    }

    @JvmStatic
    fun startActivitySafely(serviceContext: ContextProxy, intent: Intent) {
        try {
            serviceContext.startActivity(intent)
            RVELog.info(
                "ContextUtils",
                "startActivity success, intent.action: ${intent.action}"
            )
        } catch (e: ActivityNotFoundException) {
            // The failure is logged and swallowed, so the caller gets no signal about whether the
            // activity started.
            RVELog.warn(
                "ContextUtils",
                "startActivity error:${e.message}"
            )
        }
    }



}
