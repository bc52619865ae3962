/*
 * Function1 that takes a Pair and hands the view model a GreetingPairSuffixUpdate carrying it and
 * the stored greeting, then returns Unit. The header changes only when updateState applies that
 * reducer.
 */
package com.garsatia.teltavel.main;

import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class GreetingPairDispatcher implements Function1 {

    public final TeltaVelViewModel viewModel;
    public final GreetingEntity greeting;

    public GreetingPairDispatcher(TeltaVelViewModel viewModel, GreetingEntity greeting) {
        this.viewModel = viewModel;
        this.greeting = greeting;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Throws ClassCastException if the argument is not a Pair.
        Pair pair = (Pair) obj;
        TeltaVelViewModel viewModel = this.viewModel;
        GreetingEntity greetingEntity = this.greeting;
        viewModel.updateState(new GreetingPairSuffixUpdate(viewModel, greetingEntity, pair));
        return Unit.INSTANCE;
    }
}
