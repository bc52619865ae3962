package com.garsatia.teltavel.network.utils

import com.google.gson.reflect.TypeToken
import model.BriefMessage

/**
 * Gson type token for List<BriefMessage>
 */
class BriefRequestBuilderDesensitizationMessageTypeClosure : TypeToken<List<BriefMessage>>()
