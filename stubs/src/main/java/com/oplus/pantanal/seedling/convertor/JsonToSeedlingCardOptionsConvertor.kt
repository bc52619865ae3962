// Stand-in for the host's seedling support SDK options converter, which can't be had: reads the card options that a
// card's upk script hands over as JSON.
package com.oplus.pantanal.seedling.convertor

import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONObject

class JsonToSeedlingCardOptionsConvertor {

    fun upkJsToOptions(json: JSONObject): SeedlingCardOptions = SeedlingCardOptions().apply {
        dataSourcePkgName = json.optString("dataSourcePkgName").ifEmpty { null }
        isMilestone = json.optBoolean("isMilestone")
        if (json.has("grade")) grade = json.optInt("grade")
        json.optJSONObject("extensibleActionMap")?.let { map ->
            extensibleActionMap = map.keys().asSequence().associateWith { map.opt(it) }
        }
    }
}
