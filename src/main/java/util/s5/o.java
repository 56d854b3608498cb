package util.s5;

import util.u5.Q;

public final class o<T> extends Q<T> {
    public o(@util.Q5.l util.E4.g context, @util.Q5.l util.E4.d<? super T> continuation) {
        super(context, continuation);
    }

    /**
     * A cause of type l returns true without calling o0.
     */
    @Override
    public boolean x0(@util.Q5.l Throwable cause) {
        if (cause instanceof l) {
            return true;
        }
        return o0(cause);
    }
}
