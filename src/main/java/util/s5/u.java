/*
 * Three sentinel Symbol objects. Each is a distinct instance, so they are told apart by identity,
 * and each string serves only as a label.
 */
package util.s5;

import kotlinx.coroutines.internal.Symbol;

public final class u {

    @org.jetbrains.annotations.NotNull
    @kotlin.jvm.JvmField
    public static final Symbol a = new Symbol("NULL");

    @org.jetbrains.annotations.NotNull
    @kotlin.jvm.JvmField
    public static final Symbol b = new Symbol("UNINITIALIZED");

    @org.jetbrains.annotations.NotNull
    @kotlin.jvm.JvmField
    public static final Symbol c = new Symbol("DONE");
}
