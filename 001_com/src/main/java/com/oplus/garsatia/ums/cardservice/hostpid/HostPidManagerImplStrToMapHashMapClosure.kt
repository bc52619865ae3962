/*
 * Gson type token that keeps the nested generic map type, so JSON parses as HashMap<Int,
 * ConcurrentHashMap<String, String>>.
 */
package com.oplus.garsatia.ums.cardservice.hostpid

import com.google.gson.reflect.TypeToken

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

class HostPidManagerImplStrToMapHashMapClosure :
    TypeToken<HashMap<Int, ConcurrentHashMap<String, String>>>()
