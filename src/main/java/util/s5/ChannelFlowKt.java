package util.s5;

import util.U4.s0;
import util.U4.v0;
import util.u5.b0;

@s0("SMAP\nChannelFlow.kt\nKotlin\n*S Kotlin\n*F\n+ 1 ChannelFlow.kt\nkotlinx/coroutines/flow/internal/ChannelFlowKt\n+ 2 CoroutineContext.kt\nkotlinx/coroutines/CoroutineContextKt\n*L\n1#1,245:1\n95#2,5:246\n*S KotlinDebug\n*F\n+ 1 ChannelFlow.kt\nkotlinx/coroutines/flow/internal/ChannelFlowKt\n*L\n226#1:246,5\n*E\n")
public final class ChannelFlowKt {
    /**
     * Returns the flow itself when it already is an e. Otherwise it wraps the flow in i, where
     * mask 14 (2|4|8) selects the default context, capacity -3 and SUSPEND overflow.
     */
    @util.Q5.l
    public static final <T> e<T> b(@util.Q5.l util.r5.i<? extends T> flow) {
        e<T> channelFlow = flow instanceof e ? (e) flow : null;
        return channelFlow == null ? new i<>(flow, null, 0, null, 14, null) : channelFlow;
    }

    @util.Q5.m
    public static final <T, V> Object c(@util.Q5.l util.E4.g context, V value, @util.Q5.l Object state,
            @util.Q5.l util.T4.p<? super V, ? super util.E4.d<? super T>, ? extends Object> block,
            @util.Q5.l util.E4.d<? super T> continuation) {
        // The state is installed before block runs and always restored in finally, even when block
        // throws.
        Object oldState = b0.c(context, state);
        Object result;
        try {
            z delegate = new z(continuation, context);
            // z carries the given context, so block sees that context rather than the
            // continuation's own.
            result = ((util.T4.p) v0.q(block, 2)).c0(value, delegate);
        } finally {
            b0.a(context, oldState);
        }
        // When the result equals the G4.b.l marker, H4.h.c is called with the continuation. In
        // both cases the result is returned unchanged.
        if (result == util.G4.b.l()) {
            util.H4.h.c(continuation);
        }
        return result;
    }

    /**
     * Bit 4 of mask means no state was passed, so the state is taken from b0.b(context).
     */
    public static Object d(util.E4.g context, Object value, Object state, util.T4.p block, util.E4.d continuation, int mask, Object unused) {
        if ((mask & 4) != 0) {
            state = b0.b(context);
        }
        return c(context, value, state, block, continuation);
    }

    /**
     * Collectors of type y or t are returned as they are. Any other collector is wrapped in B
     * together with the context.
     */
    public static final <T> util.r5.j<T> e(util.r5.j<? super T> collector, util.E4.g context) {
        if (!(collector instanceof y ? true : collector instanceof t)) {
            return new B<>(collector, context);
        }
        return (util.r5.j<T>) collector;
    }

    public static final util.r5.j a(util.r5.j collector, util.E4.g context) {
        return e(collector, context);
    }
}
