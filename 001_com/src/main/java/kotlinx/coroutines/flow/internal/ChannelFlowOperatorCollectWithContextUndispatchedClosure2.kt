package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector

// Collects the operator's upstream flow straight into the given collector.
internal class ChannelFlowOperatorCollectWithContextUndispatchedClosure2<S, T>(
    private val operator: ChannelFlowOperator<S, T>
) : suspend (FlowCollector<T>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<T>) {
        // The cast assumes every ChannelFlowOperator passed here is a ChannelFlowOperatorImpl; any
        // other subclass throws ClassCastException.
        @Suppress("UNCHECKED_CAST")
        (operator as ChannelFlowOperatorImpl<T>).flow.collect(collector)
    }
}
