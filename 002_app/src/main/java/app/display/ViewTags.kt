package app.display

import android.view.View

/** Kotlin form of [CompareHelper.setStringTag]: tags a view with a string under a key. */
fun View?.setStringTag(key: Int, value: String?) = CompareHelper.setStringTag(this, key, value)

/** Kotlin form of [CompareHelper.getStringTag]: the string a view is tagged with under a key. */
fun View?.getStringTag(key: Int): String? = CompareHelper.getStringTag(this, key)
