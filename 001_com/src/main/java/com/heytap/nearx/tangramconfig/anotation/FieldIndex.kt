package com.heytap.nearx.tangramconfig.anotation

/** Binds an entity field to the config data column dataN, N = [index] (1..100). */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldIndex(val index: Int)
