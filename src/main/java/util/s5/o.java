/*
 * A scope coroutine that accepts child cancellations caused by ChildCancelledException and passes
 * any other cause to cancelImpl, returning that method's result.
 */
package util.s5;

import kotlinx.coroutines.flow.internal.ChildCancelledException;
import kotlinx.coroutines.internal.ScopeCoroutine;

public final class o<T> extends ScopeCoroutine<T> {
    public o(@org.jetbrains.annotations.NotNull kotlin.coroutines.CoroutineContext context, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super T> continuation) {
        super(context, continuation);
    }

    @Override
    public boolean childCancelled(@org.jetbrains.annotations.NotNull Throwable cause) {
        // Returning true reports the cancellation as handled without cancelling this scope.
        if (cause instanceof ChildCancelledException) {
            return true;
        }
        return cancelImpl$kotlinx_coroutines_core(cause);
    }
}
