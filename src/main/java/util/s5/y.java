package util.s5;

import util.m5.H0;
import util.o5.H;
import util.v4.S0;

/**
 * Sends each value to channel k. The G4.b.l marker passes through unchanged, and any other result
 * becomes S0.a.
 */
@H0
public final class y<T> implements util.r5.j<T> {

    @util.Q5.l
    public final H<T> k;

    public y(@util.Q5.l H<? super T> channel) {
        this.k = (H<T>) channel;
    }

    @Override
    @util.Q5.m
    public Object f(T value, @util.Q5.l util.E4.d<? super S0> continuation) {
        Object result = this.k.z(value, continuation);
        return result == util.G4.b.l() ? result : S0.a;
    }
}
