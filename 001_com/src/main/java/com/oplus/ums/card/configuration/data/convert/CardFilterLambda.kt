/*
 * Function object whose mode chooses its behavior: mode 0 returns a log message with the local
 * card count, and any other mode narrows a cloud config list to the entries that match local
 * cards.
 */
package com.oplus.ums.card.configuration.data.convert

import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class CardFilterLambda(private val cards: List<RpkLocalCardConfig>, private val mode: Int) :
    Function1<Any?, Any?> {
    override fun invoke(transformList: Any?): Any? {
        when (mode) {
            0 -> return "distinctByCustom transformList(${cards.size}): $transformList"
            else -> {
                return (transformList as List<RawCardConfigPO>?)?.let {
                    val toList = it
                    // Filtering happens only when the first element has dataSource 1; an empty
                    // list, a null list or a list from another source is returned unchanged.
                    if (toList.firstOrNull()?.dataSource == 1) {
                        mutableListOf<RawCardConfigPO>().let { cardConfig ->
                            toList.forEach { inCloudCard ->
                                for (localCard in cards) if (localCard.type == inCloudCard.type) {
                                    // A match needs equal type, packageName and componentName;
                                    // break stops at the first matching local card, so each cloud
                                    // card is added at most once.
                                    if (localCard.packageName == inCloudCard.packageName && localCard.componentName == inCloudCard.componentName) {
                                        cardConfig.add(inCloudCard);break
                                    }
                                }
                            }
                            // If no cloud card matches any local card, the unfiltered list is
                            // returned rather than an empty one.
                            if (cardConfig.isEmpty()) it else cardConfig
                        }
                    } else transformList
                } ?: transformList
            }
        }
    }
}
