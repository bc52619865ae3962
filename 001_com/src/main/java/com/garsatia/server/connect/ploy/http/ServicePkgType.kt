package com.garsatia.server.connect.ploy.http

/** The kinds of service package that the server names in a package's "type" (written from its callers). */
enum class ServicePkgType(val type: String) {
    TYPE_APK("apk"),
    TYPE_RPK("rpk")
}
