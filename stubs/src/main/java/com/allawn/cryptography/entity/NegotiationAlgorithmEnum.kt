// Stand-in for the vendor crypto SDK's key negotiation choice, which can't be had: EC is ECDH with the JDK.
package com.allawn.cryptography.entity

enum class NegotiationAlgorithmEnum(val keyAlgorithm: String, val agreement: String) {
    EC("EC", "ECDH")
}
