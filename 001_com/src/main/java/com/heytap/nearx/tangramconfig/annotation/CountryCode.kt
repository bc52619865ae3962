// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.annotation

/** Marks the parameter of a config query that holds the country code, matched against [fieldName]. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class CountryCode(val fieldName: String = "countryCode")
