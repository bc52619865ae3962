// Stand-in for the host's seedling SDK card intent, which can't be had: the host builds it when it asks for a card; here only its extra data, which the card framework reads.
package com.oplus.seedling.sdk.seedling

class SeedlingIntent(val extraData: MutableMap<String, Any?>? = null)
