package app.uri

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oplus.seedling.common.log.SDPLog

/** The content uris that a card's engine reads its images from. */
object UriHelper {
    /** The uri of the same content for the user [userId] ("userId@authority"); one that names a user stays. */
    fun addUserId(uri: Uri, userId: Int): Uri {
        val authority = uri.encodedAuthority ?: return uri
        if (authority.contains("@")) return uri
        return uri.buildUpon().encodedAuthority("$userId@$authority").build()
    }

    /** Lets this app read [uri], which the card's app serves. */
    fun grantPermission(context: Context, uri: Uri, cardKey: String) {
        SDPLog.d("UriHelper", "$cardKey,grantPermission $uri")
        context.grantUriPermission(context.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
