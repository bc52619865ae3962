/*
 * Defines the closed set of actions, each also a BaseViewState: data objects mark triggers with no
 * payload, while data classes carry what handling needs, such as a fragment, span attributes or a
 * RecyclerView. Because the class is sealed, a when over TeltaVelAction can be exhaustive, so
 * adding a subclass makes every such when handle it. Each subclass overrides toString with a short
 * label without the Action suffix, which keeps logs compact.
 */
package com.garsatia.teltavel.main

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.garsatia.teltavel.main.base.BaseViewState
import org.xml.sax.Attributes

sealed class TeltaVelAction : BaseViewState {

    data object LoadHeaderAction : TeltaVelAction() {
        override fun toString(): String {
            return "LoadHeader"
        }
    }

    data object LoadSummaryAction : TeltaVelAction() {
        override fun toString(): String {
            return "LoadSummary"
        }
    }

    data object UpdateUsernameAction : TeltaVelAction() {
        override fun toString(): String {
            return "UpdateUsername"
        }
    }

    data object LoadTeltaVelCardsAction : TeltaVelAction() {
        override fun toString(): String {
            return "LoadTeltaVelCards"
        }
    }

    data object PauseAction : TeltaVelAction() {
        override fun toString(): String {
            return "Pause"
        }
    }

    data object ResumeAction : TeltaVelAction() {
        override fun toString(): String {
            return "Resume"
        }
    }

    /**
     * Only greetingType may be null; source, displayType and frg must always be supplied.
     */
    data class CreateAction(
        val source: String,
        val greetingType: String?,
        val displayType: String,
        val frg: Fragment,
    ) : TeltaVelAction() {
        /**
         * The label embeds frg's own toString, so it shows whatever description the fragment gives
         * of itself.
         */
        override fun toString(): String {
            return "Create(source=$source, greetingType=$greetingType, displayType=$displayType, frg=$frg)"
        }
    }

    /**
     * attrs uses the SAX Attributes type and may be null, in which case the label prints
     * attrs=null.
     */
    data class SpanClickAction(
        val attrs: Attributes?
    ) : TeltaVelAction() {
        override fun toString(): String {
            return "SpanClick(attrs=$attrs)"
        }
    }

    /**
     * The action holds the RecyclerView itself rather than a snapshot of its items, so data-class
     * equality compares the view references.
     */
    data class ReportServiceExposureAction(
        val recyclerView: RecyclerView
    ) : TeltaVelAction() {
        override fun toString(): String {
            return "ReportServiceExposure(recyclerView=$recyclerView)"
        }
    }

    /**
     * Carries the same RecyclerView payload as ReportServiceExposureAction but is a separate type,
     * so the two are never equal.
     */
    data class DelayExposureAction(
        val recyclerView: RecyclerView
    ) : TeltaVelAction() {
        override fun toString(): String {
            return "DelayExposure(recyclerView=$recyclerView)"
        }
    }

    data object ClearDelayExposureAction : TeltaVelAction() {
        override fun toString() = "ClearDelayExposure"
    }

    data object TypeWriterFinishedAction : TeltaVelAction() {
        override fun toString(): String {
            return "TypeWriterFinished"
        }
    }

    data object TitleDisplayFinishedAction : TeltaVelAction() {
        override fun toString(): String {
            return "TitleDisplayFinished"
        }
    }

    data object TitleClickAction : TeltaVelAction() {
        override fun toString(): String {
            return "TitleClick"
        }
    }
}
