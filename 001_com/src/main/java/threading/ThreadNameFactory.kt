/*
 * Creates threads that all share the one name given at construction.
 */
package threading

import java.util.concurrent.ThreadFactory

/**
 * 线程名工厂
 */
class ThreadNameFactory(private val threadName: String) : ThreadFactory {
    override fun newThread(r: Runnable?): Thread {
        return Thread(r, threadName)
    }
}
