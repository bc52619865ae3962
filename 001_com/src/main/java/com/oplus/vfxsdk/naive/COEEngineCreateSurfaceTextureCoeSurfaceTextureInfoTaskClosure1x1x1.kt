package com.oplus.vfxsdk.naive

import androidx.annotation.Keep

import com.oplus.vfxsdk.naive.coe.api.ITask

internal class COEEngineCreateSurfaceTextureCoeSurfaceTextureInfoTaskClosure1x1x1 : ITask {
    @Keep
    override fun doTask() {
        // No work to run for this task.
    }

}
