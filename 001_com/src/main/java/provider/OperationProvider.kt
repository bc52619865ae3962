package provider

import app.pageconfig.GreetConfig
import app.pageconfig.PageConfig
import app.pageconfig.SummaryConfig

/**
 * The brief page's operation configs: its greeting, its page decoration and its summary colours.
 */
interface OperationProvider {
    suspend fun getGreetConfig(): GreetConfig?

    suspend fun getPageConfig(): PageConfig?

    suspend fun getSummaryConfig(): SummaryConfig?
}
