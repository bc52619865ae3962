/*
 * Immutable value holding a view list and an isShowMore flag.
 */
package teltavel.view

import android.view.View

data class TeltaVelChangeInfo(val views: List<View>, val isShowMore: Boolean)
