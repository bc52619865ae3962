/*
 * Builds, when invoked, a one-line description of a content query. Arrays.toString prints a null
 * projection or argument array as "null" and elements as "[a, b]".
 */
package com.oplus.ums.card.configuration.proxy

import android.net.Uri
import java.util.Arrays

class QueryDescriptionSupplier(val uri: Uri, val projection: Array<String?>?, val selection: String?, val selectionArgs: Array<String?>?, val sortOrder: String?) : () -> Any? {
    override fun invoke(): Any? {
        return "query uri: $uri, projection: ${Arrays.toString(projection)}, selection: $selection, selectionArgs: ${Arrays.toString(selectionArgs)}, sortOrder: $sortOrder"
    }
}
