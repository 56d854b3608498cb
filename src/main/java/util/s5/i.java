package util.s5;

import util.v4.S0;

public final class i<T> extends h<T, T> {
    public i(@util.Q5.l util.r5.i<? extends T> flow, @util.Q5.l util.E4.g context, int capacity, @util.Q5.l util.o5.i overflow) {
        super(flow, context, capacity, overflow);
    }

    public i(util.r5.i flow, util.E4.g context, int capacity, util.o5.i overflow, int mask, util.U4.w marker) {
        // Mask bits select defaults: 2 gives E4.i.k as the context, 4 gives capacity -3, and 8
        // gives SUSPEND overflow. For example, mask 14 replaces all three.
        this(flow, (mask & 2) != 0 ? util.E4.i.k : context, (mask & 4) != 0 ? -3 : capacity, (mask & 8) != 0 ? util.o5.i.SUSPEND : overflow);
    }

    @Override
    @util.Q5.l
    public e<T> l(@util.Q5.l util.E4.g context, int capacity, @util.Q5.l util.o5.i overflow) {
        // Builds a new i over the same flow with the new context, capacity and overflow.
        return new i<>(n, context, capacity, overflow);
    }

    @Override
    @util.Q5.l
    public util.r5.i<T> m() {
        return n;
    }

    @Override
    @util.Q5.m
    public Object u(@util.Q5.l util.r5.j<? super T> collector, @util.Q5.l util.E4.d<? super S0> continuation) {
        Object result = n.a(collector, continuation);
        // The G4.b.l marker passes through unchanged. Any other result becomes S0.a.
        return result == util.G4.b.l() ? result : S0.a;
    }
}
