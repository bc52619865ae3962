/*
 * Keeps a fixed-capacity stack of reusable instances. release pushes onto slot size, and acquire
 * pops the most recently released object. Slots 0 until size hold the pooled objects, and every
 * slot from size upward is null.
 */
package app.pool2

import androidx.core.util.Pools.Pool

open class SimplePool<T : Any>(maxPoolSize: Int) : Pool<T> {
    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
    }

    @JvmField
    val elements: Array<Any?> = arrayOfNulls(maxPoolSize)
    @JvmField
    var size = 0

    @Suppress("UNCHECKED_CAST")
    override fun acquire(): T? {
        return if (size > 0) {
            val lastPooledIndex = size - 1
            val instance = elements[lastPooledIndex] as T
            // Clearing the slot drops the pool's reference to the object it hands out.
            elements[lastPooledIndex] = null
            size--
            instance
        } else {
            null
        }
    }

    override fun release(instance: T): Boolean {
        // The identity scan costs O(size) per release, and releasing the same object twice throws
        // instead of storing it twice.
        if (isInPool(instance)) {
            throw IllegalStateException("Already in the pool!")
        }
        val nextAvailableIndex = size
        // When the pool is full the instance is not kept. For example, with maxPoolSize 2 a third
        // release returns false.
        return if (nextAvailableIndex < elements.size) {
            elements[nextAvailableIndex] = instance
            size++
            true
        } else {
            false
        }
    }

    private fun isInPool(instance: T): Boolean {
        for (i in 0 until size) {
            if (elements[i] === instance) {
                return true
            }
        }
        return false
    }
}
