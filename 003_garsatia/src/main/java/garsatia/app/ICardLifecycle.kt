package garsatia.app

/** The lifecycle a host drives its cards through, beyond showing and hiding them. */
interface ICardLifecycle : ILifecycle {

    enum class LifeCycleValue { Unknown, Create, Start, Resume, Pause, Stop, Destroy, Subscribe, Unsubscribe }

    fun onSubscribe()

    fun onUnsubscribe()

    fun onForceUpdate(lifecycle: LifeCycleValue) {}
}
