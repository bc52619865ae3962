package com.oplus.ums.groupcard.defaultservice.utils

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics

/** This context at the display's own density, so that sizes read from it ignore the user's display-size setting. */
fun Context.createResolutionContext(): Context =
    createConfigurationContext(Configuration(resources.configuration).apply { densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE })
