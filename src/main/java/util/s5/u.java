package util.s5;

import util.u5.V;

/**
 * Each marker is a single shared instance, so it can be matched by reference.
 */
public final class u {

    @util.Q5.l
    @util.S4.f
    public static final V a = new V("NULL");

    @util.Q5.l
    @util.S4.f
    public static final V b = new V("UNINITIALIZED");

    @util.Q5.l
    @util.S4.f
    public static final V c = new V("DONE");
}
