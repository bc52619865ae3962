/*
 * State reducer for TeltaVelViewModel that puts a greeting's content and title into the header
 * summary, with text and color unchanged. invoke takes the current MainState and lets
 * updateHeaderState build the new header with the fourth argument false. It returns a copy that
 * carries over the TeltaVel state as it is.
 */
package com.garsatia.teltavel.main;

import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity;

import kotlin.jvm.functions.Function1;

import content.TextContent;

public final class GreetingUpdate implements Function1 {

    public final TeltaVelViewModel viewModel;
    public final GreetingEntity greeting;

    public GreetingUpdate(TeltaVelViewModel viewModel, GreetingEntity greeting) {
        this.viewModel = viewModel;
        this.greeting = greeting;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        MainUiState.MainState updateState = (MainUiState.MainState) obj;
        MainUiState.HeaderSummaryState state = updateState.getHeaderSummaryState();
        GreetingEntity greetingEntity = this.greeting;
        TextContent content = greetingEntity.getContent().copy(greetingEntity.getContent().text, greetingEntity.getContent().color);
        TextContent title = greetingEntity.getTitle().copy(greetingEntity.getTitle().text, greetingEntity.getTitle().color);
        return updateState.copy(updateState.getTeltaVelState(), this.viewModel.updateHeaderState(state, content, title, false));
    }
}
