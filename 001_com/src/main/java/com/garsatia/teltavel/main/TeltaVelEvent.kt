/*
 * Defines the closed set of one-off events: mostly data objects with fixed labels, plus data
 * classes carrying a page config, span attributes or a message. Being sealed, an exhaustive when
 * over TeltaVelEvent must cover every subclass.
 */
package com.garsatia.teltavel.main

import org.xml.sax.Attributes
import app.pageconfig.PageConfig

sealed class TeltaVelEvent {
    data object TitleClickEvent : TeltaVelEvent() {
        override fun toString() = "TitleClickEvent"
    }

    data object TypeWriterStartedEvent : TeltaVelEvent() {
        override fun toString() = "TypeWriterStartedEvent"
    }

    data object TypeWriterFinishedEvent : TeltaVelEvent() {
        override fun toString() = "TypeWriterFinishedEvent"
    }

    data object TitleDisplayFinishedEvent : TeltaVelEvent() {
        override fun toString() = "TitleDisplayFinishedEvent"
    }

    data object DelayExposureEvent : TeltaVelEvent() {
        override fun toString() = "DelayExposureEvent"
    }

    data class PageOperationEvent(val page: PageConfig) : TeltaVelEvent() {
        override fun toString() = "PageOperationEvent(page=$page)"
    }

    data class SpanClickEvent(val attrs: Attributes?) : TeltaVelEvent() {
        override fun toString() = "SpanClickEvent(attrs=$attrs)"
    }

    /**
     * message is nullable, so handlers must cope with finishing without any text.
     */
    data class FinishActivityEvent(val message: String?) : TeltaVelEvent() {
        override fun toString() = "FinishActivityEvent(message=$message)"
    }

    data object FlowLoadingEvent : TeltaVelEvent() {
        override fun toString(): String {
            return "FlowLoadingEvent"
        }
    }

    data object StartSettingEvent : TeltaVelEvent() {
        override fun toString(): String {
            return "StartSettingEvent"
        }
    }

    /**
     * NoOpEvent is a plain object rather than a data object, so it keeps the default toString with
     * class name and hash instead of a fixed label.
     */
    object NoOpEvent : TeltaVelEvent()
}
