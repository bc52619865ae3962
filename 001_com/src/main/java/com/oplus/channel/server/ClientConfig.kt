package com.oplus.channel.server

/**
 * How the server reaches one client: its package, the provider it is pulled through, its
 * component, and how it is kept alive (aliveType 1: direct provider call, 2 and 3: host kept
 * alive, else notify only).
 */
data class ClientConfig(
    val clientPackage: String,
    val providerAuthority: String,
    val componentName: String,
    val aliveType: Int,
    val needNotify: Boolean = false,
    val enableBinderProxy: Boolean = true
) {
    /**
     * Hosts (aliveType 2 and 3) show cards; their UI data is not counted per card.
     */
    fun isHost(): Boolean = aliveType == 2 || aliveType == 3
}
