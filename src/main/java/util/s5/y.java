/*
 * A collector that forwards each emitted value into the SendChannel k.
 */
package util.s5;

import kotlinx.coroutines.InternalCoroutinesApi;
import kotlinx.coroutines.channels.SendChannel;
import kotlin.Unit;

@InternalCoroutinesApi
public final class y<T> implements kotlinx.coroutines.flow.FlowCollector<T> {

    @org.jetbrains.annotations.NotNull
    public final SendChannel<T> k;

    public y(@org.jetbrains.annotations.NotNull SendChannel<? super T> channel) {
        // Unchecked cast: a channel that accepts a supertype of T can receive any T.
        this.k = (SendChannel<T>) channel;
    }

    @Override
    @org.jetbrains.annotations.Nullable
    public Object emit(T value, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super Unit> continuation) {
        Object result = this.k.send(value, continuation);
        // If send suspends, the suspension marker is returned so that emit suspends too; otherwise
        // emit completes with Unit.
        return result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
