package com.garsatia.server.content.utils

import android.content.ContentResolver
import android.net.Uri
import android.text.TextUtils
import com.oplus.channel.server.IUserContext
import com.garsatia.server.content.sdk.StaticSdk

object UriUserUtils {
    /**
     * Append user id info to Uri
     *
     * @param uri base Uri
     * @return Uri after appending user info
     */
    @JvmStatic
    fun appendCurrentUserId(uri: Uri): Uri {
        // Without a user context the uri is returned unchanged.
        val context: IUserContext = StaticSdk.getUserContext() ?: return uri
        val userId = context.getUserId()
        return appendUserId(uri, userId)
    }

    /**
     * Append user id info to Uri
     *
     * @param uri base Uri
     * @return Uri after appending user info
     */
    @JvmStatic
    fun appendUserId(uri: Uri, userId: Int?): Uri {
        // Uris for all users, non-content schemes, or ones that already carry user info come back
        // unchanged.
        if ((userId == ALL_USER)
            || (ContentResolver.SCHEME_CONTENT != uri.scheme)
            || hasUserInfo(uri)
        ) {
            return uri
        }

        // Prefixes the authority with "<userId>@", so authority "media" for user 10 becomes
        // "10@media"; a null userId yields "null@".
        return uri.buildUpon()
            .encodedAuthority(userId.toString() + USER_INFO_DIVIDER_TAG + uri.encodedAuthority)
            .build()
    }

    @JvmStatic
    fun hasUserInfo(uri: Uri): Boolean {
        return !TextUtils.isEmpty(uri.userInfo)
    }

    private const val ALL_USER = -2
    private const val USER_INFO_DIVIDER_TAG = "@"
}

/**
 * The uri as the current user shares it: with the user id of the host's user context, unchanged without one.
 */
fun Uri.handleUserShareUri(): Uri = UriUserUtils.appendCurrentUserId(this)
