package cloud

/** One sub-domain switch read from the advice settings provider's migration table. */
data class XiaobuAdviceEntity(val subDomain: String, val switchStatus: Int)
