/*
 * Abstract base with two hooks on an F value: a boolean test and a continuation array.
 */
package util.s5;

import kotlin.Unit;

public abstract class d<F> {
    public abstract boolean a(F flow);

    @org.jetbrains.annotations.NotNull
    public abstract kotlin.coroutines.Continuation<Unit>[] b(F flow);
}
