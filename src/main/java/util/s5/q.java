package util.s5;

import util.v4.b0;

public final class q {
    /**
     * Rethrows unless the exception's k is this exact collector instance, compared by reference.
     */
    public static final void b(@util.Q5.l a exception, @util.Q5.l util.r5.j<?> collector) {
        if (exception.k != collector) {
            throw exception;
        }
    }

    /**
     * A negative index means an int counter went past Integer.MAX_VALUE and wrapped.
     */
    @b0
    public static final int a(int index) {
        if (index < 0) {
            throw new ArithmeticException("Index overflow has happened");
        }
        return index;
    }
}
