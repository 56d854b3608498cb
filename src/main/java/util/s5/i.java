/*
 * A channel-flow operator that adds no transformation of its own. Collecting it collects the
 * upstream flow straight into the collector, while the inherited ChannelFlowOperator handles
 * context, capacity and overflow settings.
 */
package util.s5;

import kotlin.Unit;
import kotlinx.coroutines.flow.internal.ChannelFlow;
import kotlinx.coroutines.flow.internal.ChannelFlowOperator;

public final class i<T> extends ChannelFlowOperator<T, T> {
    public i(@org.jetbrains.annotations.NotNull kotlinx.coroutines.flow.Flow<? extends T> flow, @org.jetbrains.annotations.NotNull kotlin.coroutines.CoroutineContext context, int capacity, @org.jetbrains.annotations.NotNull kotlinx.coroutines.channels.BufferOverflow overflow) {
        super(flow, context, capacity, overflow);
    }

    public i(kotlinx.coroutines.flow.Flow flow, kotlin.coroutines.CoroutineContext context, int capacity, kotlinx.coroutines.channels.BufferOverflow overflow, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Default-argument constructor: mask bit 2 selects EmptyCoroutineContext, bit 4 selects
        // capacity -3 and bit 8 selects BufferOverflow.SUSPEND. With mask 14, as ChannelFlowKt.b
        // passes, all three defaults apply and only flow is taken from the arguments.
        this(flow, (mask & 2) != 0 ? kotlin.coroutines.EmptyCoroutineContext.INSTANCE : context, (mask & 4) != 0 ? -3 : capacity, (mask & 8) != 0 ? kotlinx.coroutines.channels.BufferOverflow.SUSPEND : overflow);
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public ChannelFlow<T> create(@org.jetbrains.annotations.NotNull kotlin.coroutines.CoroutineContext context, int capacity, @org.jetbrains.annotations.NotNull kotlinx.coroutines.channels.BufferOverflow overflow) {
        // Fusing keeps the same upstream flow and only swaps in the new context, capacity and
        // overflow.
        return new i<>(flow, context, capacity, overflow);
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public kotlinx.coroutines.flow.Flow<T> dropChannelOperators() {
        return flow;
    }

    @Override
    @org.jetbrains.annotations.Nullable
    public Object flowCollect(@org.jetbrains.annotations.NotNull kotlinx.coroutines.flow.FlowCollector<? super T> collector, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super Unit> continuation) {
        Object result = flow.collect(collector, continuation);
        // A COROUTINE_SUSPENDED marker is passed up so that the caller suspends; any other
        // completion is reported as Unit.
        return result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
