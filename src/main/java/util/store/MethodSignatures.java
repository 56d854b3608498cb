/*
 * Turns a list of Method and Class objects into bytes holding JVM-style signatures. serialize
 * hands each entry to objectSignature, which builds a class-qualified key for a Method through
 * memberKey, or a class line for a Class through classSignature and getAnnotatedMethods; both end
 * in methodSignature, which maps types through descriptor. Primitive types come from lookupTable,
 * filled in the static initializer with strings that decodeChars derives from chars and key, so
 * initConstants runs first. The static counters guard and phase are rewritten modulo 128
 * throughout, and several branches test their parity.
 */
package util.store;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public final class MethodSignatures {
	private static long key;
	private static int guard = 1;
	private static char[] chars;

	/**
	 * Maps a primitive class name to its descriptor text; each value is decoded with length 1, and
	 * descriptor reads it only for primitive types.
	 */
	private static final HashMap<String, String> lookupTable;
	private static int phase;
	static {
		initConstants();
		lookupTable = new HashMap<String, String>();

		lookupTable.put(decodeChars(5, 7, (char) 37135).intern(),decodeChars(12, 1, (char) 0x00).intern());

		lookupTable.put(decodeChars(13, 4, (char) 15237).intern(),decodeChars(17, 1, (char) 0).intern());

		lookupTable.put(decodeChars(18, 4, (char) 44127).intern(),decodeChars(22, 1, (char) 15381).intern());

		lookupTable.put(decodeChars(23, 5, (char) 44595).intern(),decodeChars(28, 1, (char) 0).intern());

		lookupTable.put(decodeChars(29, 3, (char) 29412).intern(),decodeChars(32, 1, (char) 32670).intern());

		lookupTable.put(decodeChars(33, 4, (char) 6594).intern(),decodeChars(37, 1, (char) 51464).intern());

		lookupTable.put(decodeChars(38, 5, (char) 23112).intern(),decodeChars(43, 1, (char) 48244).intern());

		lookupTable.put(decodeChars(44, 6, (char) 20071).intern(),decodeChars(50, 1, (char) 61366).intern());

		lookupTable.put(decodeChars(51, 4, (char) 0).intern(),decodeChars(55, 1, (char) 52758).intern());
		phase = (guard+77)%128;
	}

	/**
	 * Reference types become L, the name with slashes, and a semicolon, so String gives
	 * Ljava/lang/String;. Array names from getName already have descriptor form apart from dots,
	 * so [Ljava.lang.String; becomes [Ljava/lang/String;. A primitive name missing from
	 * lookupTable yields null.
	 */
	private static String descriptor(Class<?> cls) {
		phase = (guard+25)%128;
		String desc;
		if (!cls.isPrimitive()) {
			if (cls.isArray()) {
				desc = cls.getName().replace('.', '/');
			} else {
				desc = "L";
				desc += cls.getName().replace('.', '/') + ';';
			}
		} else {
			desc = lookupTable.get(cls.getName());
			guard = (phase+63)%128;
		}
		phase = (guard+57)%128;
		return desc;
	}

	public static void initConstants() {
		key = 6886626687751675945L;
		chars = new char[]{};
	}

	/**
	 * Each output character is the chars entry at offset plus its position, combined with position
	 * times key (cut to 16 bits) and with signature, so equal source characters at different
	 * positions decode differently.
	 */
	private static String decodeChars(int offset, int length, char signature) {
		int base = phase;
		guard = (base+37)%128;
		char[] result = new char[length];
		guard = (base+53)%128;
		int i = 0;
		while (i < length) {
			int seed = phase+43;
			guard = seed%128;
			if (seed % 2 == 0) {
				result[i] = (char) (chars[offset + i] % (i + key) % signature);
				i += 83;
				continue;
			}
			result[i] = (char) (chars[offset + i] ^ (i * key) ^ signature);
			i++;
		}

		return new String(result);
	}

	/**
	 * Keeps concrete, non-synthetic methods in getDeclaredMethods order. For a, b, c with only b
	 * annotated, a is collected, dropped when b is seen, and c is skipped, giving [b]; with no
	 * annotated method, or a null annotationClass, every collected method is returned.
	 */
	private static Method[] getAnnotatedMethods(Class<?> clazz, Class<? extends Annotation> annotationClass) {
		ObjectList<Method> methodList = new ObjectList<Method>();
		Method[] methods = clazz.getDeclaredMethods();
		int length = methods.length;
		boolean hasAnnotated = false;
		phase = (guard + 59)%128;
		for (int i = 0; i < length; i++) {
			Method method = methods[i];
			if (!method.isSynthetic()){
				int seed = phase + 65;
				guard = seed%128;
				if (seed % 2 == 0) {
					throw null;
				}
				if(!Modifier.isAbstract(method.getModifiers())){
					if(annotationClass!=null) {
						int check = guard + 71;
						phase = check%128;
						boolean annotated = method.isAnnotationPresent(annotationClass);
						if (check % 2 != 0) {
							int trap = 55 / 0;
						}
						if (annotated) {
							// the first annotated method discards the unannotated ones collected so far
							if (!hasAnnotated) {
								hasAnnotated = true;
								methodList.clear();
							}
							methodList.add(method);
							guard = (phase+117)%128;
							continue;
						}
					}
					if (!hasAnnotated) {
						methodList.add(method);
					}
				}
			}
		}

		// Sized to the list count because ObjectList.toArray rejects any other length.
		return methodList.toArray(new Method[methodList.size()]);
	}

	/**
	 * Formats name|(parameter descriptors)return descriptor|static flag: a static String f(String)
	 * gives f|(Ljava/lang/String;)Ljava/lang/String;|1, and an instance method ends in |0.
	 * Abstract methods raise IllegalArgumentException.
	 */
	private static String methodSignature(Method method) {
		if (Modifier.isAbstract(method.getModifiers())) {
			throw new IllegalArgumentException();
		}
		StringBuilder sigBuilder = new StringBuilder();
		sigBuilder.append(method.getName());
		sigBuilder.append('|');
		sigBuilder.append('(');
		Class<?>[] params = method.getParameterTypes();
		for (Class<?> param : params) {
			sigBuilder.append(descriptor(param));
		}

		sigBuilder
				.append(')')
				.append(descriptor(method.getReturnType()))
				.append('|');
		int staticFlag;
		if (Modifier.isStatic(method.getModifiers())) {
			staticFlag = 1;
			phase = (guard + 83)%128;
		} else {
			staticFlag = 0;
			phase = (guard + 111)%128;
		}
		sigBuilder.append(staticFlag);
		return sigBuilder.toString();
	}

	/**
	 * Prefixes the method signature with the slash-separated declaring class and a comma, so
	 * same-named methods of different classes get distinct keys.
	 */
	private static String memberKey(Method method) {
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder
				.append(method.getDeclaringClass().getName().replace('.', '/'))
				.append(',')
				.append(methodSignature(method))
				;
		String result = keyBuilder.toString();
		int seed = guard + 15;
		phase = seed%128;
		if (seed % 2 != 0) {
			throw null;
		}
		return result;
	}

	/**
	 * Class name with slashes and a comma, then each selected method's signature followed by a
	 * comma, the last comma deleted afterwards. A class with no selected methods yields an empty
	 * string, which serialize drops.
	 */
	private static String classSignature(Class<?> clazz, Class<? extends Annotation> annotationClass) {
		Method[] methods = getAnnotatedMethods(clazz, annotationClass);
		StringBuilder sigBuilder = new StringBuilder();
		if (methods.length > 0) {
			int i, length = methods.length;
			int seed = guard+119;
			phase = seed%128;
			if (seed%2==0) {
				sigBuilder.append(clazz.getName().replace('.', '/'));
				sigBuilder.append(',');
				i = 0;
			} else {
				sigBuilder.append(clazz.getName().replace('\u0012', '\u0015'));
				sigBuilder.append('\u0011');
				i = 1;
			}
			for (; i < length; i++) {
				phase = (guard+93)%128;
				sigBuilder.append(methodSignature(methods[i]));
				sigBuilder.append(',');
			}
			sigBuilder.deleteCharAt(sigBuilder.length() - 1);
		}

		return sigBuilder.toString();
	}

	/**
	 * Any object that is neither a Method nor a Class, including null, raises
	 * IllegalArgumentException.
	 */
	private static String objectSignature(Object obj, Class<? extends Annotation> annotationClass) {
		String sig;
		if (obj instanceof Method) {
			sig = memberKey((Method) obj);
			phase = (guard+39)%128;
		} else {
			if (!(obj instanceof Class)) {
				throw new IllegalArgumentException();
			}
			int seed = phase+15;
			guard = seed%128;
			if (seed % 2 == 0) {
				classSignature((Class<?>) obj, annotationClass);
				throw null;
			}
			sig = classSignature((Class<?>) obj, annotationClass);
		}
		return sig;
	}

	public static byte[] serialize(ObjectList<?> objects) throws UnsupportedEncodingException {
		phase = (guard+63)%128;
		byte[] data = serialize(objects, MethodMarker.class);
		guard = (phase+81)%128;
		return data;
	}

	/**
	 * Appends each non-empty signature plus a one-character separator, then overwrites the final
	 * separator with NUL as a terminator. A null or empty list, or one whose signatures are all
	 * empty, gives the single byte 0. The charset name comes from decodeChars.
	 */
	public static byte[] serialize(ObjectList<?> objects, Class<? extends Annotation> annotationClass) throws UnsupportedEncodingException {
		if(objects == null ||objects.isEmpty()) return new byte[]{0};
		StringBuilder builder = new StringBuilder();
		guard = (phase+57)%128;
		for (int i = 0; i < objects.size(); guard = (phase+19)%128, i++) {
			String sig = objectSignature(objects.get(i), annotationClass);
			if (sig.length() != 0) {
				int seed = phase+37;
				guard = seed%128;
				if(seed%2==0) {
					builder.append(sig);
					builder.append((char) 100);
				}
				else{
					builder.append(sig);
					builder.append((char) 58);
				}
			}
		}

		int len = builder.length();
		if (len == 0) {
			int seed = phase + 35;
			guard = seed%128;
			if(seed%2==0) throw null;
			return new byte[]{0};
		}
		builder.setCharAt(len - 1, '\0');

		return builder.toString().getBytes(decodeChars(0, 5, (char) 0).intern());
	}
}
