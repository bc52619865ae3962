package wx

/** Reads the result code that WXJumpService replies with for a WeChat mini-program jump. */
object WxResultChecker {
    /** 0 is the only code the service sends for a jump that went through. */
    fun isSuccess(resultCode: Int): Boolean = resultCode == 0
}
