/*
 * Base64-encodes a string's UTF-8 bytes, then applies the EncryptConfig steps in a fixed order:
 * padding swap, head, tail, reversal.
 */
package com.oplus.ums.common.encrypt

import java.util.Base64

object Base64Encryptor {
    fun encrypt(msg: String, config: EncryptConfig): String {
        var finalMsg = Base64.getEncoder().encodeToString(msg.toByteArray())
        if (config.base64PaddingChar != null) {
            finalMsg = finalMsg.replace("=", config.base64PaddingChar)
        }
        if (config.base64EncodeMsgHead != null) {
            finalMsg = config.base64EncodeMsgHead + finalMsg
        }
        if (config.base64EncodeMsgTail != null) {
            finalMsg = finalMsg + config.base64EncodeMsgTail
        }
        // Reversal runs last, so the head and tail are reversed too: "ab" encodes to "YWI=", and
        // with padding "*" and head "h" the result is "*IWYh".
        if (config.base64FinalResultShouldReverse) {
            finalMsg = finalMsg.reversed()
        }
        return finalMsg
    }
}
