package garsatia.foundation.utils

/** The host SDK version from which a member of the SDK's interfaces may be called. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
annotation class RequiresVersionSdk(val version: Int)
