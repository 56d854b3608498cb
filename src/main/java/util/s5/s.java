package util.s5;

/**
 * Shared continuation whose context is always E4.i.k and which ignores any result it is given.
 */
public final class s implements util.E4.d<Object> {

    @util.Q5.l
    public static final s k = new s();

    @util.Q5.l
    public static final util.E4.g l = util.E4.i.k;

    @Override
    @util.Q5.l
    public util.E4.g c() {
        return l;
    }

    @Override
    public void v(@util.Q5.l Object result) {
    }
}
