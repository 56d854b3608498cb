package util.s5;

import util.v4.S0;

/**
 * Abstract over the flow type F. Subclasses supply both methods for a given flow.
 */
public abstract class d<F> {
    public abstract boolean a(F flow);

    @util.Q5.l
    public abstract util.E4.d<S0>[] b(F flow);
}
