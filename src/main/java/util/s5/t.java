/*
 * A shared collector that drops every emitted value.
 */
package util.s5;

import kotlin.Unit;

public final class t implements kotlinx.coroutines.flow.FlowCollector<Object> {

    @org.jetbrains.annotations.NotNull
    public static final t k = new t();

    @Override
    @org.jetbrains.annotations.Nullable
    public Object emit(@org.jetbrains.annotations.Nullable Object value, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super Unit> continuation) {
        // Returns Unit at once, so emit never suspends and the value is ignored.
        return Unit.INSTANCE;
    }
}
