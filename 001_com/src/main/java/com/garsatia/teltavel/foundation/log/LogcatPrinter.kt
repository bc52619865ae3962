package com.garsatia.teltavel.foundation.log

import android.util.Log
import com.oplus.pantanal.log.printer.LogPrinter
import com.oplus.pantanal.log.printer.LogPrinterConfig

/** Printer that writes each record that passes its config to logcat. */
class LogcatPrinter(config: LogPrinterConfig) : LogPrinter(config) {

    override fun print(priority: Int, tag: String, msg: String, throwable: Throwable?) {
        val text = if (throwable == null) msg else msg + '\n' + Log.getStackTraceString(throwable)
        Log.println(priority, tag, text)
    }
}
