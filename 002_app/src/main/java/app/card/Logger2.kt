/*
 * Logs through android.util.Log under a level threshold shared by every call except logAlways.
 * Each public form passes to print or printLazy. print drops records below minPriority and appends
 * a stack trace when a throwable is given. printLazy checks the level before calling the supplier
 * and appends a non-null extra after a space. The many names are aliases that differ only in the
 * level they fix and which of the two paths they take. minPriority is a plain field any caller may
 * change, and later calls compare against whatever it then holds.
 */
package app.card

import android.util.Log

/**
 * Static tag logger of the card code. Each call names its level; records below [minPriority] are
 * dropped. The lazy forms build their message only when the level is logged, and the forms with
 * an extra value append it to the message.
 */
object Logger2 {

    /** Records below this priority (android.util.Log scale) are dropped. */
    @JvmField
    var minPriority: Int = Log.DEBUG

    /**
     * Compares against the numeric Log levels, where VERBOSE is lowest and ERROR sits above WARN.
     * With the default DEBUG threshold, VERBOSE fails and DEBUG and above pass.
     */
    @JvmStatic
    fun isLoggable(priority: Int): Boolean = priority >= minPriority

    private fun print(priority: Int, tag: String?, msg: String?, throwable: Throwable? = null) {
        if (!isLoggable(priority)) return
        // A null msg becomes the text null rather than failing, since Kotlin's toString on a
        // nullable value gives that.
        val text = msg.toString()
        // The stack trace goes after a newline so it starts on its own line, and the whole text is
        // one record at the given priority.
        Log.println(priority, tag, if (throwable == null) text else text + '\n' + Log.getStackTraceString(throwable))
    }

    private fun printLazy(priority: Int, tag: String?, supplier: () -> String, extra: Any? = null) {
        // Checked before the supplier runs, so a dropped level never pays for building the
        // message. print then checks the level again.
        if (!isLoggable(priority)) return
        // Example: a supplier giving loaded with extra 3 prints "loaded 3"; with extra null it
        // prints only "loaded".
        print(priority, tag, if (extra == null) supplier() else supplier() + " " + extra)
    }

    /** Logs at info level whatever [minPriority] is. */
    @JvmStatic
    fun logAlways(tag: String?, supplier: () -> String) {
        // Goes straight to Log.i, so isLoggable is never consulted and there is no throwable path.
        Log.i(tag, supplier())
    }

    /**
     * From here to verboseWithKey every form logs at VERBOSE, so all are dropped under the default
     * DEBUG threshold until minPriority is lowered.
     */
    @JvmStatic
    fun trace(tag: String?, supplier: () -> String) = printLazy(Log.VERBOSE, tag, supplier)

    @JvmStatic
    fun trace(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.VERBOSE, tag, supplier, extra)

    @JvmStatic
    fun trace(tag: String?, msg: String?) = print(Log.VERBOSE, tag, msg)

    @JvmStatic
    fun traceLazy(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.VERBOSE, tag, supplier, extra)

    @JvmStatic
    fun v(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.VERBOSE, tag, supplier, extra)

    @JvmStatic
    fun v(tag: String?, msg: String?) = print(Log.VERBOSE, tag, msg)

    @JvmStatic
    fun verbose(tag: String?, supplier: () -> String) = printLazy(Log.VERBOSE, tag, supplier)

    @JvmStatic
    fun verbose(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.VERBOSE, tag, supplier, extra)

    @JvmStatic
    fun verbose(tag: String?, msg: String?) = print(Log.VERBOSE, tag, msg)

    @JvmStatic
    fun verboseWithKey(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.VERBOSE, tag, supplier, extra)

    /**
     * From here to logWithTag every form logs at DEBUG. String forms go through print; supplier
     * forms call the supplier only when DEBUG passes.
     */
    @JvmStatic
    fun d(tag: String?, supplier: () -> String) = printLazy(Log.DEBUG, tag, supplier)

    @JvmStatic
    fun d(tag: String?, msg: String?) = print(Log.DEBUG, tag, msg)

    /**
     * Forms taking a throwable pass it on to print for its stack trace. A null throwable prints
     * the message alone.
     */
    @JvmStatic
    fun d(tag: String?, msg: String?, throwable: Throwable?) = print(Log.DEBUG, tag, msg, throwable)

    @JvmStatic
    fun debug(tag: String?, supplier: () -> String) = printLazy(Log.DEBUG, tag, supplier)

    @JvmStatic
    fun debug(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun debug(tag: String?, msg: String?) = print(Log.DEBUG, tag, msg)

    @JvmStatic
    fun debug(tag: String?, msg: String?, throwable: Throwable?) = print(Log.DEBUG, tag, msg, throwable)

    @JvmStatic
    fun debugComponent(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun debugData(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun debugDetail(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun debugIf(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun debugLazy(tag: String?, supplier: () -> String) = printLazy(Log.DEBUG, tag, supplier)

    @JvmStatic
    fun debugLazy(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun debugModule(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun debugScoped(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun debugValue(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun debugWithData(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun debugWithDetail(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun debugWithKey(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun debugWithModule(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun debugWithPrefix(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun debugWithSource(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun debugWithTag(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun detail(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun dump(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun lazyLog(tag: String?, supplier: () -> String) = printLazy(Log.DEBUG, tag, supplier)

    @JvmStatic
    fun log(tag: String?, supplier: () -> String) = printLazy(Log.DEBUG, tag, supplier)

    @JvmStatic
    fun log(tag: String?, msg: String?) = print(Log.DEBUG, tag, msg)

    @JvmStatic
    fun logDebug(tag: String?, supplier: () -> String) = printLazy(Log.DEBUG, tag, supplier)

    @JvmStatic
    fun logDebugValue(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun logItem(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun logLazy(tag: String?, supplier: () -> String) = printLazy(Log.DEBUG, tag, supplier)

    @JvmStatic
    fun logTagged(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun logWithData(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun logWithDetail(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun logWithModule(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun logWithSource(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    @JvmStatic
    fun logWithTag(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.DEBUG, tag, supplier, extra)

    /**
     * From here to notice every form logs at INFO, and notice takes a plain string.
     */
    @JvmStatic
    fun i(tag: String?, supplier: () -> String) = printLazy(Log.INFO, tag, supplier)

    @JvmStatic
    fun i(tag: String?, msg: String?) = print(Log.INFO, tag, msg)

    @JvmStatic
    fun info(tag: String?, supplier: () -> String) = printLazy(Log.INFO, tag, supplier)

    @JvmStatic
    fun info(tag: String?, msg: String?) = print(Log.INFO, tag, msg)

    @JvmStatic
    fun infoLazy(tag: String?, supplier: () -> String) = printLazy(Log.INFO, tag, supplier)

    @JvmStatic
    fun infoWithData(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.INFO, tag, supplier, extra)

    @JvmStatic
    fun infoWithDetail(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.INFO, tag, supplier, extra)

    @JvmStatic
    fun logInfo(tag: String?, supplier: () -> String) = printLazy(Log.INFO, tag, supplier)

    @JvmStatic
    fun notice(tag: String?, msg: String?) = print(Log.INFO, tag, msg)

    /**
     * From here to warning every form logs at WARN, including paramError.
     */
    @JvmStatic
    fun logWarning(tag: String?, msg: String?) = print(Log.WARN, tag, msg)

    @JvmStatic
    fun paramError(tag: String?, msg: String?) = print(Log.WARN, tag, msg)

    @JvmStatic
    fun w(tag: String?, msg: String?) = print(Log.WARN, tag, msg)

    @JvmStatic
    fun w(tag: String?, msg: String?, throwable: Throwable?) = print(Log.WARN, tag, msg, throwable)

    @JvmStatic
    fun warn(tag: String?, supplier: () -> String) = printLazy(Log.WARN, tag, supplier)

    @JvmStatic
    fun warn(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.WARN, tag, supplier, extra)

    @JvmStatic
    fun warn(tag: String?, msg: String?) = print(Log.WARN, tag, msg)

    @JvmStatic
    fun warnLazy(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.WARN, tag, supplier, extra)

    @JvmStatic
    fun warning(tag: String?, msg: String?) = print(Log.WARN, tag, msg)

    /**
     * From here to severe every form logs at ERROR. errorWithThrowable, exception and logException
     * behave the same as error with a throwable.
     */
    @JvmStatic
    fun e(tag: String?, msg: String?) = print(Log.ERROR, tag, msg)

    @JvmStatic
    fun e(tag: String?, msg: String?, throwable: Throwable?) = print(Log.ERROR, tag, msg, throwable)

    @JvmStatic
    fun error(tag: String?, supplier: () -> String) = printLazy(Log.ERROR, tag, supplier)

    @JvmStatic
    fun error(tag: String?, supplier: () -> String, extra: Any?) = printLazy(Log.ERROR, tag, supplier, extra)

    @JvmStatic
    fun error(tag: String?, msg: String?) = print(Log.ERROR, tag, msg)

    @JvmStatic
    fun error(tag: String?, msg: String?, throwable: Throwable?) = print(Log.ERROR, tag, msg, throwable)

    @JvmStatic
    fun errorWithThrowable(tag: String?, msg: String?, throwable: Throwable?) = print(Log.ERROR, tag, msg, throwable)

    @JvmStatic
    fun exception(tag: String?, msg: String?, throwable: Throwable?) = print(Log.ERROR, tag, msg, throwable)

    @JvmStatic
    fun logError(tag: String?, msg: String?) = print(Log.ERROR, tag, msg)

    @JvmStatic
    fun logException(tag: String?, msg: String?, throwable: Throwable?) = print(Log.ERROR, tag, msg, throwable)

    @JvmStatic
    fun printE(tag: String?, msg: String?) = print(Log.ERROR, tag, msg)

    @JvmStatic
    fun severe(tag: String?, msg: String?) = print(Log.ERROR, tag, msg)

    /** The calling thread, as a log line names it: "[name#id]". */
    @JvmStatic
    fun threadInfo(): String = Thread.currentThread().let { "[" + it.name + "#" + it.id + "]" }

    /** The current wall-clock time with milliseconds, for a log line. */
    @JvmStatic
    fun timeStamp(): String = java.text.SimpleDateFormat("HH:mm:ss.SSS", java.util.Locale.US).format(java.util.Date())
}
