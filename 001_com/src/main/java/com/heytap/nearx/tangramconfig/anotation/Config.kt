package com.heytap.nearx.tangramconfig.anotation

/** Binds a config service interface to the cloud configuration [configCode] of the given [type]. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Config(val configCode: String, val type: Int = 1)
