package util.s5;

import util.m5.H0;

@H0
public interface r<T> extends util.r5.i<T> {
    @util.Q5.l
    util.r5.i<T> c(@util.Q5.l util.E4.g context, int capacity, @util.Q5.l util.o5.i overflow);

    final class a {
        public static util.r5.i a(r flow, util.E4.g context, int capacity, util.o5.i overflow, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            }
            return flow.c((mask & 1) != 0 ? util.E4.i.k : context, (mask & 2) != 0 ? -3 : capacity,
                    (mask & 4) != 0 ? util.o5.i.SUSPEND : overflow);
        }
    }
}
