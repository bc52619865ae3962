// Stand-in for the host's seedling support SDK card tool, which can't be had: there is no seedling host on this
// machine, so no host has created a card and the data sent to a card goes only to the log.
package com.oplus.pantanal.seedling.util

import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONObject

object SeedlingTool {

    @JvmStatic
    fun getSeedlingCardMap(): Map<String, List<SeedlingCard>> = emptyMap()

    @JvmStatic
    fun updateData(card: SeedlingCard, data: JSONObject?, options: SeedlingCardOptions?) {
        Logger.d("SeedlingTool", "updateData $card, data $data, options $options")
    }

    @JvmStatic
    fun updateAllCardData(
        card: SeedlingCard,
        actionSeedlingCardId: String,
        data: JSONObject?,
        options: SeedlingCardOptions?,
        updatePolicy: Int
    ) {
        Logger.d("SeedlingTool", "updateAllCardData $card from $actionSeedlingCardId, policy $updatePolicy")
    }
}
