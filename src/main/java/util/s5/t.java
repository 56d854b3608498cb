package util.s5;

import util.v4.S0;

/**
 * Collector that discards every value and returns S0.a at once.
 */
public final class t implements util.r5.j<Object> {

    @util.Q5.l
    public static final t k = new t();

    @Override
    @util.Q5.m
    public Object f(@util.Q5.m Object value, @util.Q5.l util.E4.d<? super S0> continuation) {
        return S0.a;
    }
}
