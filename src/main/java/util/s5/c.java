/*
 * Holds one shared, zero-length array of Unit continuations as a reusable empty value.
 */
package util.s5;

import kotlin.Unit;

public final class c {

    @org.jetbrains.annotations.NotNull
    @kotlin.jvm.JvmField
    public static final kotlin.coroutines.Continuation<Unit>[] a = new kotlin.coroutines.Continuation[0];
}
