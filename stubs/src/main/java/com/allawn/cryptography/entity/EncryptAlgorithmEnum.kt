// Stand-in for the vendor crypto SDK's cipher choice, which can't be had: each names its JDK transformation.
package com.allawn.cryptography.entity

enum class EncryptAlgorithmEnum(val transformation: String, val keyBits: Int) {
    AES_CTR_NOPADDING_256("AES/CTR/NoPadding", 256)
}
