/*
 * A continuation wrapper that reports the context l while resuming the delegate k. It exposes k as
 * its caller frame, so coroutine stack walking continues through it.
 */
package util.s5;

public final class z<T> implements kotlin.coroutines.Continuation<T>, kotlin.coroutines.jvm.internal.CoroutineStackFrame {

    @org.jetbrains.annotations.NotNull
    public final kotlin.coroutines.Continuation<T> k;

    @org.jetbrains.annotations.NotNull
    public final kotlin.coroutines.CoroutineContext l;

    public z(@org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super T> delegate, @org.jetbrains.annotations.NotNull kotlin.coroutines.CoroutineContext context) {
        this.k = (kotlin.coroutines.Continuation<T>) delegate;
        this.l = context;
    }

    @Override
    @org.jetbrains.annotations.Nullable
    public StackTraceElement getStackTraceElement() {
        // This wrapper contributes no stack trace element of its own.
        return null;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public kotlin.coroutines.CoroutineContext getContext() {
        return this.l;
    }

    @Override
    public void resumeWith(@org.jetbrains.annotations.NotNull Object result) {
        // Resumption is forwarded unchanged, so the result goes to the wrapped continuation.
        this.k.resumeWith(result);
    }

    @Override
    @org.jetbrains.annotations.Nullable
    public kotlin.coroutines.jvm.internal.CoroutineStackFrame getCallerFrame() {
        kotlin.coroutines.Continuation<T> delegate = this.k;
        // Only a delegate that is itself a stack frame can extend the chain; otherwise the chain
        // ends here.
        if (delegate instanceof kotlin.coroutines.jvm.internal.CoroutineStackFrame) {
            return (kotlin.coroutines.jvm.internal.CoroutineStackFrame) delegate;
        }
        return null;
    }
}
