package garsatia.appplugin.groupcard

import app.searchbar.HintRotateTask

// 创建默认的HintRotateTask
internal object DefaultCardFactory : Function0<HintRotateTask> {
    override fun invoke(): HintRotateTask {
        return HintRotateTask()
    }
}
