/*
 * Filters a list of switches down to those the device supports. AI_NEWS and TOPIC_RECOMMENDATIONS
 * entries are kept only when their NewsCompat check passes, and every other type passes through
 * with its order kept.
 */
package com.garsatia.teltavel.settings.processor

import com.oplus.shortcuts.news.NewsCompat
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.settings.ValteVex
import com.garsatia.teltavel.settings.data.ValteVexType
import app.log.AppLogger
import transform.Processor

class ValteVexValidProcessor : Processor<ValteVex> {

    override fun process(data: List<ValteVex>): List<ValteVex> {
        AppLogger.d(TAG, "process before,data =  $data")
        val context = UmsEnv.applicationContext
        // runBlocking holds the calling thread until the check finishes. Any exception is logged
        // and counts as unsupported, so the item is dropped instead of the call failing.
        val isAiNewsSupported = kotlinx.coroutines.runBlocking {
            runCatching {
                NewsCompat.isSupport(context)
            }.getOrElse {
                AppLogger.d(TAG, "check AI_NEWS support failed: ${it.message}")
                false
            }
        }
        val isTopicSupported = kotlinx.coroutines.runBlocking {
            runCatching {
                NewsCompat.isSupportSubscriber(context)
            }.getOrElse {
                AppLogger.d(TAG, "check TOPIC_RECOMMENDATIONS support failed: ${it.message}")
                false
            }
        }
        AppLogger.d(TAG, "process: ai_news = $isAiNewsSupported, topic_recommendations = $isTopicSupported")
        // Both checks run once before filtering, so each item is matched against the two stored
        // flags.
        val result = data.filter { item ->
            when (item.switch) {
                ValteVexType.AI_NEWS -> isAiNewsSupported
                ValteVexType.TOPIC_RECOMMENDATIONS -> isTopicSupported
                else -> true
            }
        }
        AppLogger.d(TAG, "process after,data =  $data")
        return result
    }

    companion object {
        private const val TAG = "ValteVexValidProcessor"
    }
}
