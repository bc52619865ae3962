// Stand-in for the host's seedling SDK bean of a card plug-in (upk) version change, which can't be had.
package com.oplus.seedling.sdk.entity

data class UpkVersion(val serviceId: String, val newVersion: String, val oldVersion: String)
