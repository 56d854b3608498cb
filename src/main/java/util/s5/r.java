package util.s5;

import kotlinx.coroutines.InternalCoroutinesApi;

@InternalCoroutinesApi
public interface r<T> extends kotlinx.coroutines.flow.Flow<T> {
    @org.jetbrains.annotations.NotNull
    kotlinx.coroutines.flow.Flow<T> c(@org.jetbrains.annotations.NotNull kotlin.coroutines.CoroutineContext context, int capacity, @org.jetbrains.annotations.NotNull kotlinx.coroutines.channels.BufferOverflow overflow);

    final class a {
        public static kotlinx.coroutines.flow.Flow a(r flow, kotlin.coroutines.CoroutineContext context, int capacity, kotlinx.coroutines.channels.BufferOverflow overflow, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            }
            return flow.c((mask & 1) != 0 ? kotlin.coroutines.EmptyCoroutineContext.INSTANCE : context, (mask & 2) != 0 ? -3 : capacity,
                    (mask & 4) != 0 ? kotlinx.coroutines.channels.BufferOverflow.SUSPEND : overflow);
        }
    }
}
