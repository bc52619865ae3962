// Stand-in for the vendor crypto SDK's error, which can't be had: what its sessions throw when a message can't be
// encrypted or decrypted.
package com.allawn.cryptography

class EncryptException(message: String?, cause: Throwable? = null) : Exception(message, cause)
