/*
 * Reacts to each one-shot event sent to the TeltaVel fragment, then passes the same event on
 * unchanged. Depending on the event, it changes the fragment's list or loading view, shows
 * dialogs, submits follow-up actions to the view model, or opens settings and other screens. emit
 * runs all handling inside a try block and only afterwards calls downstream.emit, so the next
 * collector is called for each event even when handling threw. Handling reads fragment.binding,
 * fragment.viewModel and fragment.context directly. Steps that need a context are skipped without
 * notice when the context is null.
 */
package com.garsatia.teltavel.main

import android.util.Log
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.garsatia.teltavel.main.loading.ShowOperationHelper
import kotlinx.coroutines.flow.FlowCollector
import app.log.AppLogger
import teltavel.display.SettingsNavigator
import text.StringFormatter

/**
 * Handles each one-shot UI event on the fragment; a failure is logged and
 * the event is still forwarded downstream.
 */
class SafeOnEachEventCollector(
    private val downstream: FlowCollector<TeltaVelEvent>,
    private val fragment: TeltaVelFragment
) : FlowCollector<TeltaVelEvent> {
    /**
     * Handles one event and then forwards it. Any Throwable thrown while handling, including one
     * from the fragment, view model or navigator calls, is caught and logged under the flowExt
     * tag. Control then continues to the downstream emit at the end.
     */
    override suspend fun emit(value: TeltaVelEvent) {
        try {
            val event = value
            // The message, which includes the event's string form, is built and logged only when
            // the printer reports INFO output enabled for this tag. When logging is off, the
            // concatenation is never done.
            if (AppLogger.printer.shouldPrint(Log.INFO, "TeltaVelFragment", "")) {
                AppLogger.info("TeltaVelFragment", "collect singleEvent: " + event, false, "", false, 1, false, null)
            }
            when (event) {
                // Reverses what TypeWriterStartedEvent does: touch dispatch and overscroll on the
                // list are turned back on, and only then is the cards load requested. If a started
                // event is never followed by this one, the list stays locked.
                TeltaVelEvent.TypeWriterFinishedEvent -> {
                    fragment.binding.teltaVelList.apply {
                        disableDispatchTouchEvent = false
                        setOverScrollEnable(true)
                    }
                    fragment.viewModel.submitIntent(TeltaVelAction.LoadTeltaVelCardsAction)
                }
                // While the typewriter text is being written, touches and overscroll on the list
                // are turned off. In this collector, only TypeWriterFinishedEvent turns them back
                // on.
                TeltaVelEvent.TypeWriterStartedEvent -> {
                    fragment.binding.teltaVelList.apply {
                        disableDispatchTouchEvent = true
                        setOverScrollEnable(false)
                    }
                }
                TeltaVelEvent.FlowLoadingEvent -> {
                    // On small screens the loading view is left as it is. This collector never
                    // sets it back to hidden.
                    if (!fragment.isSmallScreen) {
                        if (AppLogger.printer.shouldPrint(Log.DEBUG, "TeltaVelFragment", "")) {
                            AppLogger.debug("TeltaVelFragment", "collectUIState show flow loading", false, "", false, 1, false, null)
                        }
                        fragment.binding.loadingView.visibility = View.VISIBLE
                    }
                }
                TeltaVelEvent.TitleDisplayFinishedEvent -> {
                    // The two checks are independent. When needSummary and needNicknameGuide are
                    // both true, the summary load is submitted first and then the nickname dialog
                    // is shown.
                    if (fragment.viewModel.needSummary) {
                        fragment.viewModel.submitIntent(TeltaVelAction.LoadSummaryAction)
                    }
                    if (fragment.viewModel.needNicknameGuide) {
                        fragment.showNicknameGuideDialog()
                    }
                }
                TeltaVelEvent.StartSettingEvent -> {
                    // AI settings open only if the fragment has a context. Otherwise the event is
                    // dropped with no log.
                    fragment.context?.let { SettingsNavigator.openAiSettings(it) }
                }
                is TeltaVelEvent.SpanClickEvent -> {
                    // If attrs is null, both id and type are null. A null type matches neither
                    // branch of the when below, so only the tracking call runs.
                    val id: String? = event.attrs?.getValue("id")
                    val type: String? = event.attrs?.getValue("type")
                    if (AppLogger.printer.shouldPrint(Log.INFO, "TeltaVelFragment", "")) {
                        AppLogger.info(
                            "TeltaVelFragment",
                            "SpanClickEvent id:$id ,type:$type",
                            false,
                            "",
                            false,
                            1,
                            false,
                            null
                        )
                    }
                    // The click is tracked before any navigation, using whatever type and id were
                    // read, nulls included.
                    fragment.trackBriefTopSummaryClick(type, id)
                    // Type "1" opens a settings or authorization page chosen by id. Type "0"
                    // scrolls the list by id. Any other type, including null, gets only the
                    // tracking call above.
                    when (type) {
                        "1" -> {
                            // Every listed id yields true even when the context is null and
                            // nothing opens. The fallback below therefore runs only for ids not
                            // listed here. Example: id "99" gives false and opens AI settings,
                            // while id "34" on a fragment without a context opens nothing at all.
                            val handled = when (id) {
                                "31" -> {
                                    fragment.goAgreement()
                                    true
                                }

                                "30" -> {
                                    if (AppLogger.printer.shouldPrint(
                                            4,
                                            "TeltaVelFragment",
                                            ""
                                        )
                                    ) {
                                        AppLogger.info(
                                            "TeltaVelFragment",
                                            "go settings AI Brief Switch setting",
                                            false,
                                            "",
                                            false,
                                            1,
                                            false,
                                            null
                                        )
                                    }
                                    fragment.context?.let {
                                        // The second argument, top_summary, is passed as given to
                                        // openSettings, which chooses the page from it.
                                        SettingsNavigator.openSettings(
                                            it,
                                            "top_summary"
                                        )
                                    }
                                    true
                                }
                                "32" -> {
                                    fragment.goNewsSettings()
                                    true
                                }
                                "33" -> {
                                    if (AppLogger.printer.shouldPrint(
                                            4,
                                            "TeltaVelFragment",
                                            ""
                                        )
                                    ) {
                                        AppLogger.info(
                                            "TeltaVelFragment",
                                            "go ai user profile setting",
                                            false,
                                            "",
                                            false,
                                            1,
                                            false,
                                            null
                                        )
                                    }
                                    fragment.context?.let { SettingsNavigator.openUserProfile(it) }
                                    true
                                }
                                "34" -> {
                                    if (AppLogger.printer.shouldPrint(
                                            4,
                                            "TeltaVelFragment",
                                            ""
                                        )
                                    ) {
                                        AppLogger.info(
                                            "TeltaVelFragment",
                                            "go weather setting",
                                            false,
                                            "",
                                            false,
                                            1,
                                            false,
                                            null
                                        )
                                    }
                                    fragment.context?.let {
                                        SettingsNavigator.openWeatherSettings(
                                            it
                                        )
                                    }
                                    true
                                }
                                "35" -> {
                                    if (AppLogger.printer.shouldPrint(
                                            4,
                                            "TeltaVelFragment",
                                            ""
                                        )
                                    ) {
                                        AppLogger.info(
                                            "TeltaVelFragment",
                                            "go ai user oCar auth",
                                            false,
                                            "",
                                            false,
                                            1,
                                            false,
                                            null
                                        )
                                    }
                                    fragment.context?.let { SettingsNavigator.openCarAuth(it) }
                                    true
                                }
                                "36" -> {
                                    if (AppLogger.printer.shouldPrint(
                                            4,
                                            "TeltaVelFragment",
                                            ""
                                        )
                                    ) {
                                        AppLogger.info(
                                            "TeltaVelFragment",
                                            "go health app market",
                                            false,
                                            "",
                                            false,
                                            1,
                                            false,
                                            null
                                        )
                                    }
                                    fragment.context?.let { SettingsNavigator.openHealthMarket(it) }
                                    true
                                }
                                "37" -> {
                                    if (AppLogger.printer.shouldPrint(
                                            4,
                                            "TeltaVelFragment",
                                            ""
                                        )
                                    ) {
                                        AppLogger.info(
                                            "TeltaVelFragment",
                                            "go health auth",
                                            false,
                                            "",
                                            false,
                                            1,
                                            false,
                                            null
                                        )
                                    }
                                    fragment.context?.let { SettingsNavigator.openHealthAuth(it) }
                                    true
                                }
                                "38" -> {
                                    if (AppLogger.printer.shouldPrint(
                                            4,
                                            "TeltaVelFragment",
                                            ""
                                        )
                                    ) {
                                        AppLogger.info(
                                            "TeltaVelFragment",
                                            "go usage time auth",
                                            false,
                                            "",
                                            false,
                                            1,
                                            false,
                                            null
                                        )
                                    }
                                    fragment.context?.let {
                                        SettingsNavigator.openUsageTimeAuth(
                                            it
                                        )
                                    }
                                    true
                                }
                                else -> false
                            }
                            // Unknown or missing ids open the general AI settings page
                            if (!handled) {
                                fragment.context?.let { SettingsNavigator.openAiSettings(it) }
                            }
                        }
                        "0" -> {
                            // The id is handed over as read, possibly null, with no check here.
                            fragment.scrollToType(id)
                        }
                    }
                }
                is TeltaVelEvent.TitleClickEvent -> {
                    // The target is a fixed account URI with needLogin=true in its query, opened
                    // as an ACTION_VIEW intent.
                    val uri = Uri.parse("account://accounts.example/acUserinfo?needLogin=true")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // FLAG_ACTIVITY_NEW_TASK is added before launching.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // If xcardLauncher is null, the intent is built but never launched, and no log
                    // records it.
                    fragment.xcardLauncher?.launch(intent)
                }
                is TeltaVelEvent.FinishActivityEvent -> {
                    // A toast appears only for a non-null, non-empty message, and only when a
                    // context exists. The activity is finished either way, provided the fragment
                    // has one.
                    if (!event.message.isNullOrEmpty()) {
                        fragment.context?.let {
                            Toast.makeText(it, event.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                    fragment.activity?.finish()
                }
                is TeltaVelEvent.NoOpEvent -> {
                    if (fragment.viewModel.needNicknameGuide) {
                        // The runnable is posted to the list's message queue instead of running
                        // now. It therefore runs later on the main thread, after messages already
                        // queued. Nothing is posted unless the nickname guide is needed.
                        fragment.binding.teltaVelList.post(FragmentRunnable(fragment))
                    }
                }
                is TeltaVelEvent.DelayExposureEvent -> {
                    // The list view itself travels inside the action, so the view model receives a
                    // reference to the current list instance.
                    fragment.viewModel.submitIntent(
                        TeltaVelAction.DelayExposureAction(fragment.binding.teltaVelList)
                    )
                }
                is TeltaVelEvent.PageOperationEvent -> {
                    // A new ShowOperationHelper is created for each event. It gets the page
                    // config, the binding and the view lifecycle owner, not the fragment's own
                    // lifecycle.
                    val showHelper = ShowOperationHelper()
                    val pageConfig = event.page
                    showHelper.showOperation(
                        pageConfig,
                        fragment.binding,
                        fragment.viewLifecycleOwner
                    )
                }
            }
        } catch (e: Throwable) {
            if (AppLogger.printer.shouldPrint(Log.ERROR, "flowExt", "")) {
                // Only e.message is logged, not the exception type or the stack trace.
                AppLogger.error("flowExt", StringFormatter.concat("safe onEach error: ", e.message), false, "", false, 1, false, null)
            }
        }
        // This call sits outside the try. A failure thrown by the downstream collector is
        // therefore not caught here and propagates to whoever collects this flow.
        downstream.emit(value)
    }
}
