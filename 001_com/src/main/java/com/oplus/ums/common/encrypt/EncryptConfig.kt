/*
 * Options for Base64Encryptor; a null or false value leaves that step out.
 */
package com.oplus.ums.common.encrypt

data class EncryptConfig(
    val base64EncodeMsgHead: String? = null,
    val base64EncodeMsgTail: String? = null,
    val base64PaddingChar: String? = null,
    val base64FinalResultShouldReverse: Boolean = false
)
