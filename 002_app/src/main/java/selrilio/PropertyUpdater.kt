/*
 * Receives named values; applyUpdate's default ignores expressions and duration and calls
 * putValue.
 */
package selrilio

import com.oplus.vfxsdk.common.Expressions

interface PropertyUpdater {
    fun applyUpdate(expressions: Expressions?, key: String, value: Any, duration: Int) {
        putValue(key, value)
    }

    fun putValue(name: String, param: Any)
}
