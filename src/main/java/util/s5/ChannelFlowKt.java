/*
 * Helpers for running flows on the kotlinx.coroutines channel-flow machinery. b turns any Flow
 * into a ChannelFlow, wrapping a plain flow in i with default settings. c runs a suspending block
 * with a value under a given context's thread-local elements, handing it a z continuation that
 * reports that context, and d is the default-argument bridge for c. e and a adapt a collector to a
 * context: y and t collectors pass through unchanged and any other collector is wrapped in a new
 * B.
 */
package util.s5;

import kotlin.jvm.internal.SourceDebugExtension;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlinx.coroutines.flow.internal.ChannelFlow;
import kotlinx.coroutines.internal.ThreadContextKt;

@SourceDebugExtension("SMAP\nChannelFlow.kt\nKotlin\n*S Kotlin\n*F\n+ 1 ChannelFlow.kt\nkotlinx/coroutines/flow/internal/ChannelFlowKt\n+ 2 CoroutineContext.kt\nkotlinx/coroutines/CoroutineContextKt\n*L\n1#1,245:1\n95#2,5:246\n*S KotlinDebug\n*F\n+ 1 ChannelFlow.kt\nkotlinx/coroutines/flow/internal/ChannelFlowKt\n*L\n226#1:246,5\n*E\n")
public final class ChannelFlowKt {
    @org.jetbrains.annotations.NotNull
    public static final <T> ChannelFlow<T> b(@org.jetbrains.annotations.NotNull kotlinx.coroutines.flow.Flow<? extends T> flow) {
        // An existing ChannelFlow is returned as is and any other flow is wrapped. Mask 14 sets
        // bits 2, 4 and 8, so i uses EmptyCoroutineContext, capacity -3 and
        // BufferOverflow.SUSPEND.
        ChannelFlow<T> channelFlow = flow instanceof ChannelFlow ? (ChannelFlow) flow : null;
        return channelFlow == null ? new i<>(flow, null, 0, null, 14, null) : channelFlow;
    }

    @org.jetbrains.annotations.Nullable
    public static final <T, V> Object c(@org.jetbrains.annotations.NotNull kotlin.coroutines.CoroutineContext context, V value, @org.jetbrains.annotations.NotNull Object state,
            @org.jetbrains.annotations.NotNull kotlin.jvm.functions.Function2<? super V, ? super kotlin.coroutines.Continuation<? super T>, ? extends Object> block,
            @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super T> continuation) {
        // The context's thread-local elements are installed before block runs and restored in
        // finally, so they are undone even if block throws. The block receives z, whose getContext
        // returns context.
        Object oldState = ThreadContextKt.updateThreadContext(context, state);
        Object result;
        try {
            z delegate = new z(continuation, context);
            result = ((kotlin.jvm.functions.Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(value, delegate);
        } finally {
            ThreadContextKt.restoreThreadContext(context, oldState);
        }
        if (result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            kotlin.coroutines.jvm.internal.DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }

    public static Object d(kotlin.coroutines.CoroutineContext context, Object value, Object state, kotlin.jvm.functions.Function2 block, kotlin.coroutines.Continuation continuation, int mask, Object unused) {
        // Bit 4 marks state as defaulted, and it is then computed from context's thread context
        // elements.
        if ((mask & 4) != 0) {
            state = ThreadContextKt.threadContextElements(context);
        }
        return c(context, value, state, block, continuation);
    }

    public static final <T> kotlinx.coroutines.flow.FlowCollector<T> e(kotlinx.coroutines.flow.FlowCollector<? super T> collector, kotlin.coroutines.CoroutineContext context) {
        if (!(collector instanceof y ? true : collector instanceof t)) {
            return new B<>(collector, context);
        }
        return (kotlinx.coroutines.flow.FlowCollector<T>) collector;
    }

    public static final kotlinx.coroutines.flow.FlowCollector a(kotlinx.coroutines.flow.FlowCollector collector, kotlin.coroutines.CoroutineContext context) {
        return e(collector, context);
    }
}
