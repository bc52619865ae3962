// Stand-in for the scene service SDK's data API, which can't be had: the scene service is a system
// app of the vendor's devices that learns the user's home, office and travel mode; without it no
// profile is known, so none is answered.
package com.coloros.sceneservice.dataprovider.api

import android.content.Context
import com.coloros.sceneservice.dataprovider.bean.UserProfileInfo

object DataAbilityApi {
    fun queryFinalUserProfile(context: Context?): UserProfileInfo? = null
}
