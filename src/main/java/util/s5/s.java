/*
 * A shared no-op continuation whose context is EmptyCoroutineContext.
 */
package util.s5;

public final class s implements kotlin.coroutines.Continuation<Object> {

    @org.jetbrains.annotations.NotNull
    public static final s k = new s();

    @org.jetbrains.annotations.NotNull
    public static final kotlin.coroutines.CoroutineContext l = kotlin.coroutines.EmptyCoroutineContext.INSTANCE;

    @Override
    @org.jetbrains.annotations.NotNull
    public kotlin.coroutines.CoroutineContext getContext() {
        return l;
    }

    /**
     * Every result, failures included, is discarded, so resuming this continuation has no effect.
     */
    @Override
    public void resumeWith(@org.jetbrains.annotations.NotNull Object result) {
    }
}
