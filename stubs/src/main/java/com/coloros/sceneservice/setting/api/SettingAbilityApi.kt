// Stand-in for the scene service SDK's settings API, which can't be had (the scene service is a
// system app of the vendor's devices); nothing of it is called.
package com.coloros.sceneservice.setting.api

object SettingAbilityApi
