/*
 * Exposes AuthManager and CardConfigDataSource from Koin through one shared instance; both are
 * resolved lazily on first access, so Koin must be started by then.
 */
package com.oplus.ums.card.configuration.data.convert

import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import com.oplus.ums.card.middle.auth.AuthManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DtoAssembler : KoinComponent {
    companion object {
        private val assembler = DtoAssembler()
        val authManager: AuthManager by assembler.inject()
        val extrasHolder: CardConfigDataSource by assembler.inject()
    }
}
