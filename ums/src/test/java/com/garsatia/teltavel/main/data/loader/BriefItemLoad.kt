package com.garsatia.teltavel.main.data.loader

import android.os.Looper
import android.view.View
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BizSummary
import com.garsatia.teltavel.foundation.model.BizViewData
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.ModelDataStatus
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import com.garsatia.teltavel.foundation.model.ViewSizeType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicReference

/**
 * The card view of a brief item of [source] and [subBizType], loaded as the brief's repository loads its items
 * ([CardViewLoaderV2.loadNormalItemViews], off the main thread; the main looper idles while its views are made),
 * measured and laid out 1080 px wide.
 */
fun loadBriefCard(source: BizSourceData<*>, subBizType: BriefSubBizType): BizViewData {
    val service = BriefServiceInfo("", 99, listOf(2), 80.0, source.bizType, subBizType, emptyMap())
    val item = NormalBizItemV2(null, source.bizType, subBizType, BizSummary("", source.bizType, null, subBizType, 80.0),
        listOf(BizViewData("", null, ViewSizeType.SIZE_2x4, null, null, service, null, 0.0, ModelDataStatus.INIT, null)), source, null, 0)
    val loaded = runBlocking {
        val load = async(Dispatchers.IO) {
            val result = AtomicReference<NormalBizItemV2>()
            CardViewLoaderV2(RuntimeEnvironment.getApplication()) { null }.loadNormalItemViews(listOf(item)) { _, it -> result.set(it) }
            result.get()
        }
        // past 30 s the load is cancelled, and the main looper idles on until it ends, so nothing outlives the test
        val end = System.currentTimeMillis() + 30_000
        while (!load.isCompleted) {
            if (System.currentTimeMillis() > end) load.cancel()
            shadowOf(Looper.getMainLooper()).idle()
            delay(20)
        }
        load.await()
    }
    return loaded!!.views.single().also { card ->
        card.view?.run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            layout(0, 0, 1080, measuredHeight)
        }
    }
}
