package util.s5;

/**
 * Context that holds an exception alongside a delegate. Every context operation goes to the
 * delegate, so the exception never affects lookups, folding or merging.
 */
public final class n implements util.E4.g {

    public final util.E4.g l;

    @util.Q5.l
    @util.S4.f
    public final Throwable k;

    public n(@util.Q5.l Throwable exception, @util.Q5.l util.E4.g delegate) {
        this.k = exception;
        this.l = delegate;
    }

    @Override
    @util.Q5.l
    public util.E4.g a(@util.Q5.l util.E4.g.c<?> key) {
        return this.l.a(key);
    }

    @Override
    @util.Q5.m
    public <E extends util.E4.g.b> E b(@util.Q5.l util.E4.g.c<E> key) {
        return (E) this.l.b(key);
    }

    @Override
    public <R> R k(R initial, @util.Q5.l util.T4.p<? super R, ? super util.E4.g.b, ? extends R> operation) {
        return (R) this.l.k(initial, operation);
    }

    @Override
    @util.Q5.l
    public util.E4.g v0(@util.Q5.l util.E4.g other) {
        return this.l.v0(other);
    }
}
