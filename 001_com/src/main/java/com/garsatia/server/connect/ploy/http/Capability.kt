/*
 * Carries one capability's fields, including the PTParam input and output lists and a Protocol.
 * Every field is nullable and defaults to null.
 */
package com.garsatia.server.connect.ploy.http

import androidx.annotation.Keep

@Keep
data class Capability(val capabilityId: String? = null,
                      val capabilityVersion: Int? = null,
                      val capabilityKey: String? = null,
                      val key: String? = null,
                      val type: String? = null,
                      val required: Any? = null,
                      val description: String? = null,
                      val name: String? = null,
                      val inputParam: List<PTParam>? = null,
                      val outputParams: List<PTParam>? = null,
                      val protocol: Protocol? = null)
