package com.garsatia.server.servicedecision.decisionmanager.config.hostlesscards

import com.google.gson.reflect.TypeToken

/**
 * Gson type token for parsing a JSON array of strings.
 */
class HostLessCardConfigUpdaterStrToListListClosure : TypeToken<List<String>>()
