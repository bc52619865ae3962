package com.garsatia.teltavel.main;

import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import content.TextContent;

public final class GreetingPairSuffixUpdate implements Function1 {

    public final TeltaVelViewModel viewModel;
    public final GreetingEntity greeting;
    public final Pair pair;

    public GreetingPairSuffixUpdate(TeltaVelViewModel viewModel, GreetingEntity greeting, Pair pair) {
        this.viewModel = viewModel;
        this.greeting = greeting;
        this.pair = pair;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        MainUiState.MainState updateState = (MainUiState.MainState) obj;
        MainUiState.HeaderSummaryState state = updateState.headerSummaryState;
        GreetingEntity greetingEntity = this.greeting;
        TextContent content = TextContent.copy(greetingEntity.getContent(), greetingEntity.getContent().text + "" + this.pair.c(), 2);
        TextContent title = TextContent.copy(greetingEntity.getTitle(), null, 3);
        return MainUiState.MainState.copy(updateState, null, TeltaVelViewModel.updateHeaderState(this.viewModel, state, content, title, false), 1);
    }
}
