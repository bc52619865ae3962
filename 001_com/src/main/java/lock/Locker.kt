package lock

/**
 * A lock that can be taken and released.
 */
interface Locker {
    fun lock()
    fun unlock()
}
