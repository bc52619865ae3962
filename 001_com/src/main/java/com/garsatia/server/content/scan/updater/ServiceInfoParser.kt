/*
 * Reads an input stream as text, deserializes it with Gson into a ServiceInfoBean, and merges each
 * entry's related service infos into the top-level dataSets list through
 * processRelatedServiceInfos. Null is returned when the stream reports nothing available or a read
 * throws.
 */
package com.garsatia.server.content.scan.updater

import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.discover.ServiceListLogger
import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo

import java.io.IOException
import java.io.InputStream

object ServiceInfoParser {

    @JvmStatic
    fun parse(inputStream: InputStream): ServiceInfoBean? {
        val result = StringBuilder()
        try {
            // The buffer is sized from available(), so a stream that reports 0 is treated as empty
            // and yields null even if bytes could still arrive.
            val totalSize: Int = inputStream.available()
            if (totalSize > 0) {
                val buffer = ByteArray(totalSize)
                var readCount = 0
                // Reads until end of stream, appending only the readCount bytes of each pass, so a
                // short final read adds no stale buffer contents.
                while (inputStream.read(buffer).also { readCount = it } != -1) {
                    val textPart = String(buffer, 0, readCount)
                    result.append(textPart)
                }
            } else {
                LogUtils2.w("ServiceInfoParser", "inputStream is not available!")
                return null
            }
        } catch (e: IOException) {
            // On a read error the partial text gathered so far is discarded and null is returned.
            LogUtils2.d("ServiceInfoParser", "parse fail: " + e.message)
            return null
        }
        val jsonContent = result.toString()
        val bean = JsonUtils2.gson().fromJson(jsonContent, ServiceInfoBean::class.java)
        // Related entries are merged before the size is logged, so 3 entries where one carries 2
        // related infos log a size of 5.
        bean.dataSets?.let { bean.dataSets = processRelatedServiceInfos(it) }

        LogUtils2.d("ServiceInfoParser") { "parse size: ${bean.dataSets?.size}" }
        return bean
    }

    // Appends the related service infos of every entry to the main list
    private fun processRelatedServiceInfos(dataSets: List<ServiceInfo>): MutableList<ServiceInfo> {
        val mainDataSets = dataSets.toMutableList()
        val relatedServiceInfoList = mutableListOf<List<ServiceInfo>>()
        val relatedServiceIdsList = mutableListOf<ServiceInfo>()
        mainDataSets.forEach { serviceInfo ->
            serviceInfo.relatedServiceInfos?.let { relatedServiceInfoList.add(it) }
        }
        // Only one level is flattened, in entry order; related infos nested inside the related
        // entries are not expanded further.
        relatedServiceInfoList.toMutableList().flatten().takeIf { it.isNotEmpty() }?.apply {
            relatedServiceIdsList.addAll(this)
            mainDataSets.addAll(relatedServiceIdsList)
            val serviceIds = relatedServiceIdsList.map { it.serviceId }
            ServiceListLogger.logServiceList(
                "[processRelatedServiceInfos] Added related service infos: ",
                serviceIds as ArrayList<String?>,
                "ServiceInfoParser"
            )
        }
        return mainDataSets
    }
}
