// Stand-in for the host's seedling SDK bean of a card's parsed UI data, which can't be had: the type the parse callbacks hand on.
package com.oplus.seedling.sdk.seedling

open class SeedlingUIData
