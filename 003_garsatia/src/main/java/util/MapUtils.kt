package util

object MapUtils {
    /** The options of a blur request: none, so the host blurs in its own default way. */
    fun blurOptions(): Map<String, Any?> = emptyMap()
}
