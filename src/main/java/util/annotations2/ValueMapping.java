/*
 * Source-only method annotation holding a required string plus an optional array of nested
 * entries, each mapping an int value, with a mask defaulting to 0, to a name.
 */
package util.annotations2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import androidx.annotation.NonNull;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface ValueMapping {
    @NonNull
    String value();

    @NonNull
    IntMapping[] intMapping() default {};

    @Retention(RetentionPolicy.SOURCE)
    @Target({})
    @interface IntMapping {
        int value();

        int mask() default 0;

        @NonNull
        String name();
    }
}
