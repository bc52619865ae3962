package cg

import com.garsatia.server.servicedecision.common.bean.InitializeStatusEnum

/** Where the synthetic decision's initialization stands; its initializer sets it, the decision reads it. */
object InitState {
    @Volatile
    var state = InitializeStatusEnum.UNINITIALIZED
}
