// Stand-in for the vendor crypto SDK's configuration, which can't be had: it carries the server's public key
// (Base64 of an X.509 RSA key) that ServiceBasedTEE wraps each message key with.
package com.lorvirel.crypto.entity

class ConfigureEntity private constructor(val publicKey: String) {
    class Builder {
        private var publicKey = ""
        fun setPublicKey(publicKey: String): Builder = apply { this.publicKey = publicKey }
        fun build(): ConfigureEntity = ConfigureEntity(publicKey)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
