/*
 * An extension that reports whether a BizViewData's card view failed to load.
 */
package com.garsatia.teltavel.foundation.model

fun BizViewData.isLoadError() = dataStatus == ModelDataStatus.CARD_VIEW_LOAD_ERROR
