/*
 * Stateless factory object whose every invocation returns a new DisplayStateProvider, never a
 * shared one.
 */
package garsatia.appplugin.groupcard

import app.searchbar.DisplayStateProvider

// 创建默认的DisplayStateProvider
internal object DisplayStateProviderFactory : Function0<DisplayStateProvider> {
    override fun invoke(): DisplayStateProvider {
        return DisplayStateProvider()
    }
}
