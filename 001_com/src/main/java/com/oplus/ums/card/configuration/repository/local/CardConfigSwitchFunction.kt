/*
 * Dispatches on kindVariable to one of three unrelated conversions of its untyped argument:
 * normalizing a CardConfigPo's category, formatting a Byte as hex, or passing a mutable list to
 * SubdomainMoveUtil.applySubdomainSwitches and returning Unit. Each branch casts the argument, so
 * the caller must pass the type its kind expects or the cast fails.
 */
package com.oplus.ums.card.configuration.repository.local

import cloud.XiaobuAdviceEntity
import com.oplus.ums.card.configuration.data.po.CardConfigPo
import com.garsatia.server.setting.backup.utils.SubdomainMoveUtil

internal class CardConfigSwitchFunction(private val kindVariable:Int):(Any?)->Any{
    override fun invoke(it:Any?):Any {
        when(kindVariable){
            0->{
                val oldConfig = it as CardConfigPo
                // Categories 2 and 6 return the same instance unchanged; 100 is copied with
                // category 2, and any other value, e.g. 5, is copied with category 1.
                return when (oldConfig.category) {
                    2,
                    6-> oldConfig

                    100 -> oldConfig.copy(category = 2)

                    else -> oldConfig.copy(category = 1)
                }
            }
            // Gives two lowercase hex digits, zero padded: a Byte of 10 gives "0a", and -1 gives
            // "ff".
            1->return "%02x".format(it as Byte)
            else->{
                SubdomainMoveUtil.applySubdomainSwitches(it as MutableList<XiaobuAdviceEntity>)
                return Unit
            }
        }
    }
}
