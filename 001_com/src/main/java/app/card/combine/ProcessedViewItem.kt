/*
 * Holds a View with a Double sort priority; data-class equality compares both.
 */
package app.card.combine

import android.view.View

data class ProcessedViewItem(val view: View, val sortPriority: Double)
