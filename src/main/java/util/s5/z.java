package util.s5;

/**
 * Continuation that reports context l instead of the delegate's own context, and forwards every
 * result to k unchanged.
 */
public final class z<T> implements util.E4.d<T>, util.H4.e {

    @util.Q5.l
    public final util.E4.d<T> k;

    @util.Q5.l
    public final util.E4.g l;

    public z(@util.Q5.l util.E4.d<? super T> delegate, @util.Q5.l util.E4.g context) {
        this.k = (util.E4.d<T>) delegate;
        this.l = context;
    }

    /**
     * This frame never offers a stack trace element.
     */
    @Override
    @util.Q5.m
    public StackTraceElement J() {
        return null;
    }

    @Override
    @util.Q5.l
    public util.E4.g c() {
        return this.l;
    }

    @Override
    public void v(@util.Q5.l Object result) {
        this.k.v(result);
    }

    /**
     * Returns the delegate as the next frame only when it is an H4.e itself, otherwise null.
     */
    @Override
    @util.Q5.m
    public util.H4.e r() {
        util.E4.d<T> delegate = this.k;
        if (delegate instanceof util.H4.e) {
            return (util.H4.e) delegate;
        }
        return null;
    }
}
