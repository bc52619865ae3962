/*
 * Handles the engine's answer to a request to parse a card's UI data, then passes the data to the
 * card for rendering. On success, the parsed fields are merged into the existing seedlingUIData.
 * On failure, uiData is rendered unchanged. Each callback ends in exactly one
 * onInterceptUIDataAndRenderView call.
 */
package garsatia.app.seedling

import logging.LogLevelHolder
import com.oplus.seedling.sdk.callback.ParseDataByEngineCallback
import com.oplus.seedling.sdk.seedling.SeedlingUIData
import garsatia.app.bean.GarsatiaUIData

internal class SeedlingParseCallback(val uiData: GarsatiaUIData, val card: SeedlingCardImpl) :
    ParseDataByEngineCallback {

    override fun onFailed(errorCode: Int, errorMsg: String) {
        LogLevelHolder.info(
            "SeedlingCard", "${card.cardTag},parseDataByEngine onFailed.errorCode=$errorCode"
        )
        card.onInterceptUIDataAndRenderView(uiData)
    }

    override fun onSuccess(seedlingUIData: SeedlingUIData) {
        // copy runs only when uiData already has seedlingUIData. If it is null, it stays null and
        // the parsed result is not kept. Fields not named here keep their previous values.
        uiData.seedlingUIData = uiData.seedlingUIData?.copy(
            icon = seedlingUIData.icon,
            title = seedlingUIData.title,
            des = seedlingUIData.des,
            interactionData = seedlingUIData.interactionData,
            voiceContent = seedlingUIData.voiceContent,
            category = seedlingUIData.category,
            rootNode = seedlingUIData.rootNode,
            rawDataMap = seedlingUIData.rawDataMap,
            remoteViewUIData = seedlingUIData.remoteViewUIData
        )
        LogLevelHolder.info("SeedlingCard", card.cardTag + ",parseDataByEngine onSuccess")
        card.onInterceptUIDataAndRenderView(uiData)
    }


}
