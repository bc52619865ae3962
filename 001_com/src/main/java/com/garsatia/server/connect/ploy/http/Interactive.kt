/*
 * Holds the single nullable value read from the JSON key seedling-type.
 */
package com.garsatia.server.connect.ploy.http

import com.google.gson.annotations.SerializedName

data class Interactive(@SerializedName("seedling-type")
                       var seedlingType: String?)
