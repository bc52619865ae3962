package com.oplus.shortcuts.player.exo

import androidx.media3.datasource.DataSource

/**
 * 带日志的 DataSource Factory
 *
 * @param upstreamFactory 上游 DataSource Factory
 * @param tag 日志标签
 */
class LoggingDataSourceFactory(
    private val upstreamFactory: DataSource.Factory,
    private val tag: String
) : DataSource.Factory {
    /**
     * A fresh upstream source is wrapped on every call, so each created DataSource logs under the
     * same tag.
     */
    override fun createDataSource(): DataSource {
        val upstream = upstreamFactory.createDataSource()
        return LoggingDataSource(upstream, tag)
    }
}
