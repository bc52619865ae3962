/*
 * Defines the list's row kinds, each with a content string that ItemDiffCallback compares to
 * decide whether a row changed. The data classes get field-based equality, while CardsItem and
 * TopCardsItem write their own.
 */
package teltavel.view

import app.pageconfig.IpConfig

import com.garsatia.teltavel.main.data.TopBizCardModelV2

import content.TextContent

interface TeltaVelItem {
    val content: CharSequence?

    data class TitleItem(
        val title: TextContent,
        val subtitle: TextContent,
        val isDefault: Boolean
    ) : TeltaVelItem {
        override val content: CharSequence
            get() = title.toString() + subtitle.toString()

    }

    /**
     * joinToString uses ", " by default, so ["a", "b"] gives "a, b".
     */
    data class SummaryItem(val summaries: List<CharSequence>) : TeltaVelItem {
        override val content: CharSequence
            get() = summaries.joinToString()
    }

    data class SettingOffViewItem(val settingOffView: List<CharSequence>) : TeltaVelItem {
        override val content: CharSequence
            get() = settingOffView.joinToString()
    }

    data class IpItem(val ipList: List<IpConfig>) : TeltaVelItem {
        /**
         * Null URLs are dropped but the list size is appended. For example, URLs "x" and null give
         * "x2", so a changed count still changes the content.
         */
        override val content: CharSequence
            get() = ipList.mapNotNull { it.animationUrl }.joinToString() + ipList.size
    }

    data object LoadingItem : TeltaVelItem {
        /**
         * The content is a fixed string, so two LoadingItems never differ in content.
         */
        override val content: CharSequence = "loading"
    }

    class CardsItem : TeltaVelItem {
        override val content: CharSequence?
            get() = null

        /**
         * Any two CardsItem instances are equal, so DiffUtil treats them as one item, and their
         * null contents also match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            return other is CardsItem
        }

        override fun hashCode(): Int {
            throw NullPointerException()
        }

        override fun toString(): String {
            return "CardsItem(id=null, cards=null)"
        }
    }

    class TopCardsItem(val cards: List<TopBizCardModelV2>) : TeltaVelItem {
        /**
         * id is always "top", so equality comes down to the cards list, and content never changes
         * between TopCardsItems.
         */
        val id: CharSequence = "top"
        override val content: CharSequence
            get() = id

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is TopCardsItem) {
                return false
            }
            if (id != other.id) {
                return false
            }
            return cards == other.cards
        }

        override fun hashCode(): Int {
            return id.hashCode() * 31 + cards.hashCode()
        }

        override fun toString(): String {
            return "TopCardsItem(id=$id, cards=$cards)"
        }
    }
}
