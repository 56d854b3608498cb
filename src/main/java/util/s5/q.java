/*
 * Flow support checks: rethrowing an abort owned by another collector, and guarding an int index
 * against overflow.
 */
package util.s5;

import kotlin.PublishedApi;
import kotlinx.coroutines.flow.internal.AbortFlowException;

public final class q {
    public static final void b(@org.jetbrains.annotations.NotNull AbortFlowException exception, @org.jetbrains.annotations.NotNull kotlinx.coroutines.flow.FlowCollector<?> collector) {
        if (exception.owner != collector) {
            throw exception;
        }
    }

    @PublishedApi
    public static final int a(int index) {
        // Incrementing Integer.MAX_VALUE wraps to Integer.MIN_VALUE, so a negative index signals
        // overflow.
        if (index < 0) {
            throw new ArithmeticException("Index overflow has happened");
        }
        return index;
    }
}
