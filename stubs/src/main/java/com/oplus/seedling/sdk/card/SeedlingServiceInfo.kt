// Stand-in for the host's seedling SDK bean of a service's info, which can't be had: the fields the app fills in.
package com.oplus.seedling.sdk.card

import android.graphics.drawable.Drawable

data class SeedlingServiceInfo(
    val serviceId: String,
    val name: String,
    val subDomain: String,
    val subDomainDesc: String,
    val icon: Drawable?,
)
