package com.oplus.seedling.framework.task

import com.oplus.seedling.sdk.seedling.SeedlingIntent
import com.oplus.seedling.sdk.task.ISeedlingTask

/** One card start that a host asked for, with the step it reached (init, getUpk, loadUpk, finished). */
class SeedlingTask(val seedlingIntent: SeedlingIntent) : ISeedlingTask {
    @Volatile
    var status: String = ""
}
