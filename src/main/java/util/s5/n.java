/*
 * A CoroutineContext that carries a Throwable in k next to a delegate context l, and forwards each
 * of its four context operations to l. The exception is not a context element, so get and fold
 * never see it.
 */
package util.s5;

public final class n implements kotlin.coroutines.CoroutineContext {

    public final kotlin.coroutines.CoroutineContext l;

    @org.jetbrains.annotations.NotNull
    @kotlin.jvm.JvmField
    public final Throwable k;

    public n(@org.jetbrains.annotations.NotNull Throwable exception, @org.jetbrains.annotations.NotNull kotlin.coroutines.CoroutineContext delegate) {
        this.k = exception;
        this.l = delegate;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public kotlin.coroutines.CoroutineContext minusKey(@org.jetbrains.annotations.NotNull kotlin.coroutines.CoroutineContext.Key<?> key) {
        // The result is l's own context, so removing a key gives a context without k.
        return this.l.minusKey(key);
    }

    @Override
    @org.jetbrains.annotations.Nullable
    public <E extends kotlin.coroutines.CoroutineContext.Element> E get(@org.jetbrains.annotations.NotNull kotlin.coroutines.CoroutineContext.Key<E> key) {
        return (E) this.l.get(key);
    }

    @Override
    public <R> R fold(R initial, @org.jetbrains.annotations.NotNull kotlin.jvm.functions.Function2<? super R, ? super kotlin.coroutines.CoroutineContext.Element, ? extends R> operation) {
        return (R) this.l.fold(initial, operation);
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public kotlin.coroutines.CoroutineContext plus(@org.jetbrains.annotations.NotNull kotlin.coroutines.CoroutineContext other) {
        // As with minusKey, combining returns l.plus(other), which no longer carries k.
        return this.l.plus(other);
    }
}
