// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.business

import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.observable.Observable
import java.io.File

/** A file config, delivered as its file. */
interface IFileService {
    fun getFile(): Observable<File>
}

/** A JSON file config, delivered as its file. */
interface IJSonFileService {
    fun getJSonFile(): Observable<File>
}

/** Told the file of a config: (0, file), or (the failed step, null). */
interface IFileCallBack {
    fun onFile(result: Pair<Int, File?>)
}

/** Told the content of a JSON config: the raw text, then the parsed object or list. */
abstract class AbsJSonCallBack<E> {
    open fun onOriginData(data: String, configInfo: ConfigVersionInfo) {}
    open fun onConfigData(data: Any?, configInfo: ConfigVersionInfo) {}
    open fun onConfigDataList(dataList: List<Any>, configInfo: ConfigVersionInfo) {}
    abstract fun onError(code: Int, throwable: Throwable?)
}
