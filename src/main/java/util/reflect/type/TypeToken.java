/*
 * Represents a Java type, captured either from the type argument of an anonymous subclass's
 * generic superclass or from an explicit Type. The type is stored in the canonical form produced
 * by Gson's $Gson$Types. The constructors compute the raw class and the hash once and cache them
 * in final fields, so the accessors and equals do no further resolution.
 */
package util.reflect.type;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import util.crypto.block.CharMixer;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

/**
 * `TypeToken` 类代表一个泛型类型 {@code T}。
 * 可以创建一个匿名子类来捕获泛型参数，例如：
 * <pre>{@code
 *   TypeToken<List<String>> stringListType = new TypeToken<List<String>>() {};
 * }</pre>
 * 也可以直接根据 {@link Type} 或 {@link Class} 创建实例。
 */
public class TypeToken<T> {
    /** 字符串解码时使用的异或掩码 */
    private static final char XOR_MASK = '\u8e9e';

    final Type runtimeType;
    final Class<? super T> rawType;

    final int typeHash;

    /** 在子类中使用，来尝试捕获通用类型参数. */
    public TypeToken() {
        // getClass() returns the runtime subclass, so this constructor only works from a subclass
        // that names a type argument; otherwise resolveSuperArgument throws.
        this.runtimeType = resolveSuperArgument(this.getClass());

        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.runtimeType);

        // The hash comes from the canonical type, so tokens that either constructor builds for the
        // same type agree with equals.
        this.typeHash = this.runtimeType.hashCode();
    }

    /** 根据给定类型创建实例 */
    public TypeToken(Type type) {
        // A null type is rejected here before it is canonicalized.
        this.runtimeType = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.runtimeType);

        this.typeHash = this.runtimeType.hashCode();
    }

    /**
     * 返回指定类型的{@code TypeToken}.    
     * @param runtimeType 试图表示的类型
     */
    public static TypeToken<?> fromType(Type runtimeType) {
        return new TypeToken<Object>(runtimeType);
    }

    /** 检查特定对象是否表示相同的类型 */
    @Override
    public final boolean equals(Object another) {
        // This check also rejects null, because null is never an instance.
        if (!(another instanceof TypeToken<?>)) {
            return false;
        }
        return $Gson$Types.equals(this.runtimeType, ((TypeToken<?>) another).runtimeType);
    }

    /** 返回该 {@code TypeToken}实例的一个哈希码 */
    @Override
    public final int hashCode() {
        return this.typeHash;
    }

    /** 返回类型的字符串表示 */
    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.runtimeType);
    }

    /** 返回该实例表示的类型 */
    public final Type getType() {
        return this.runtimeType;
    }

    /** 在这里返回原始类型 */
    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    /** 返回给定类的 {@code TypeToken} */
    public static <T> TypeToken<T> of(Class<T> type) {
        return new TypeToken<T>(type);
    }

    /** 解码被混淆的字符串 */
    private static String decodeText(String encrypted, char key, String mixState, int offset, String keyState) {
        char[] keyChars = keyState != null ? keyState.toCharArray() : null;
        char[] mixChars = mixState != null ? mixState.toCharArray() : null;
        char[] data = encrypted != null ? encrypted.toCharArray() : null;

        // 在副本上工作，不修改原始状态
        char[] keyCopy = keyChars.clone();
        char[] mixCopy = mixChars.clone();
        keyCopy[0] = (char) (key ^ keyCopy[0]);
        // The int offset is cut to its low 16 bits when it is added to the char.
        mixCopy[2] += (char) offset;

        int length = data.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            // mix overwrites slot (i + 3) % 4 in both copies, so each key value depends on every
            // earlier step.
            CharMixer.mix(keyCopy, mixCopy, i);
            // This reads the slot that mix has just written, so each char is XORed with a freshly
            // mixed key value and the fixed mask.
            result[i] = (char) (data[i] ^ keyCopy[(i + 3) % 4] ^ XOR_MASK);
        }
        return new String(result);
    }

    /**
     * 返回子类的泛型父类中第一个类型参数的规范形式。
     */
    public static Type resolveSuperArgument(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();

        // A plain Class superclass means the subclass gave no type argument, so there is nothing
        // to capture.
        if (superclass instanceof Class) {
            throw new RuntimeException(decodeText("", '\0', "\0\0\0\0", -1081304287, "").intern());
        }

        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }
}
