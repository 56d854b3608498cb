package util.s5;

import util.v4.S0;

/**
 * Single shared empty array, so no caller needs to allocate its own.
 */
public final class c {

    @util.Q5.l
    @util.S4.f
    public static final util.E4.d<S0>[] a = new util.E4.d[0];
}
