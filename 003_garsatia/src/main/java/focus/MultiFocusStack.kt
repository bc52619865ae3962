/*
 * Keeps an ordered set of focus strings whose last element is the top, with every read and write
 * under one lock. pushFocus only stages entries; resetFocus moves them onto the stack and then
 * drops any entry absent from the given list. peekFocus turns the top entry into a pair by
 * splitting it at the first "_".
 */
package focus

import com.oplus.groupcard.plugin.utils.GCPLog
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object MultiFocusStack {
    private const val TAG = "MultiFocusStack"

    private val lock = ReentrantLock()

    /**
     * The last element is the top, and entries stay unique because each insert first removes any
     * equal element.
     */
    private val focusStack = ArrayDeque<String>()

    private val pushStack  = ArrayDeque<String>()

    /**
     * 查询是否有焦点
     */
    fun hasFocus(): Boolean {
        lock.withLock {
            return !focusStack.isEmpty()
        }
    }

    /**
     * 获取最上层焦点，按 "_" 拆分为 Id 对
     */
    fun peekFocus(): Pair<String, String>? {
        lock.withLock {
            val focus = focusStack.lastOrNull() ?: return null
            val index = focus.indexOf("_")
            if (index < 0) {
                GCPLog.info(TAG, "peekFocusAndConvertToId, invalid focus: $focus")
                // A top entry with no "_" is discarded and null is returned, so the next call sees
                // the entry below it.
                focusStack.remove(focus)
                return null
            }
            val sceneId     = focus.substring(0, index)
            // Only the first underscore splits, so "a_b_c" yields ("a", "b_c").
            val groupCardId = focus.substring(index + 1)
            return Pair(sceneId, groupCardId)
        }
    }

    /**
     * 压入待处理焦点，重置焦点时合并到焦点栈
     */
    fun pushFocus(focus: String) {
        lock.withLock {
            // Removing first moves a repeated focus to the end instead of duplicating it.
            pushStack.remove(focus)
            pushStack.addLast(focus)
            GCPLog.debug(TAG, "pushFocus, focus: $focus, focusStack: $pushStack")
        }
    }

    /**
     * 清空焦点
     */
    fun clear() {
        lock.withLock {
            focusStack.clear()
            pushStack.clear()
        }
    }

    /**
     * 去除某个焦点
     */
    fun removeFocus(focus: String) {
        lock.withLock {
            focusStack.remove(focus)
            GCPLog.debug(TAG, "removeFocus, focus: $focus, focusStack: $focusStack")
        }
    }

    /**
     * 重置焦点
     */
    fun resetFocus(focus: List<String>) {
        lock.withLock {
            // Staged entries reach the top in push order, so the last one pushed becomes the new
            // top.
            pushStack.forEach {
                focusStack.remove(it)
                focusStack.addLast(it)
            }
            pushStack.clear()
            // Entries not in the list are dropped, including ones just merged, and an empty list
            // empties the stack.
            val iterator = focusStack.iterator()
            while (iterator.hasNext()) {
                if (!focus.contains(iterator.next())) {
                    iterator.remove()
                }
            }
            GCPLog.debug(TAG, "resetFocus, focus: $focus, focusStack: $focusStack")
        }
    }
}
