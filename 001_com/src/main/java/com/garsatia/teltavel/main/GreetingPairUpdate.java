/*
 * State reducer that appends the Pair's first value to a greeting's content text. It puts that
 * content and the unchanged title into the header summary through updateHeaderState and keeps the
 * rest of MainState.
 */
package com.garsatia.teltavel.main;

import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import content.TextContent;

public final class GreetingPairUpdate implements Function1 {

    public final TeltaVelViewModel viewModel;
    public final GreetingEntity greeting;
    public final Pair pair;

    public GreetingPairUpdate(TeltaVelViewModel viewModel, GreetingEntity greeting, Pair pair) {
        this.viewModel = viewModel;
        this.greeting = greeting;
        this.pair = pair;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        MainUiState.MainState updateState = (MainUiState.MainState) obj;
        MainUiState.HeaderSummaryState state = updateState.getHeaderSummaryState();
        GreetingEntity greetingEntity = this.greeting;
        // String concatenation: content text "Good morning" with first "!" gives "Good morning!",
        // and an empty first leaves the text unchanged.
        TextContent content = greetingEntity.getContent().copy(greetingEntity.getContent().text + "" + this.pair.getFirst(), greetingEntity.getContent().color);
        TextContent title = greetingEntity.getTitle().copy(greetingEntity.getTitle().text, greetingEntity.getTitle().color);
        // True only when the suffix is empty, so the content text stays as the greeting gave it.
        // The cast requires first to be a CharSequence.
        boolean isManual = ((CharSequence) this.pair.getFirst()).length() == 0;
        return updateState.copy(updateState.getTeltaVelState(), this.viewModel.updateHeaderState(state, content, title, isManual));
    }
}
