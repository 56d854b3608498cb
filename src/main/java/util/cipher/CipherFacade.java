/*
 * Offers static byte-array operations. process derives key bytes with PBKDF2 over HMAC-SHA256 from
 * BouncyCastle. hash and decryptData reach their primitives through reflection, with class and
 * method names rebuilt at run time by decodeByteString and string arguments rebuilt by
 * decodeString. Failures surface as StorageException with numeric codes 10302, 10303, 10701 and
 * 10702, and each reflective call first unwraps the caught Throwable through a method named by
 * decodeLabel. The static initializer must fill the tables before any decoder runs, and most
 * methods read and rewrite the shared static fields branchCounter and branchIndex without locking.
 */
package util.cipher;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import util.codec3.ByteArrays;
import org.bouncycastle.crypto.digests.SHA256Digest;
import util.keystore3.StorageException;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

public final class CipherFacade {
    private static int labelSeed;
    // Key for decoding strings from charTable.
    private static long charKey;
    /**
     * Source chars for decodeString, assigned by initCharTable; a call with offset and length
     * reads entries offset through offset + length - 1.
     */
    private static char[] charTable;
    /**
     * Delta bytes read by decodeLabel; initLabelTable, run first in the static block, replaces
     * this null before any use.
     */
    private static byte[] labelTable = null;
    // Opaque control-flow state.
    private static int branchCounter;
    /**
     * Paired with branchCounter: each step adds a constant to one of them and stores the sum
     * modulo 128 in the other, so both stay within 0 to 127.
     */
    private static int branchIndex;
    /**
     * Delta bytes for decodeByteString; final, so it is fixed once the static block has run.
     */
    private static final byte[] byteTable;
    /**
     * Start offsets for decryptData: tableSeed - 1 gives 33 for the key class name, and both forms
     * of tableSeed combined with 0x1d give 63 for the second class name.
     */
    private static int tableSeed;

    static {
        // The table initialisers run before any method can decode a name; branchCounter ends as (1
        // + 121) % 128 = 122.
        initLabelTable();
        branchCounter = 0;
        branchIndex = 1;
        initCharTable();
        byteTable = new byte[]{};
        tableSeed = 34;
        branchCounter = (branchIndex + 121) % 128;
    }

    /**
     * Derives key bytes with PBKDF2: key is the password, output the salt, iv the iteration count
     * and mode the derived length in bits, so mode 256 yields a 32-byte array.
     */
    private static byte[] runCipher(byte[] key, byte[] output, int iv, int mode) throws StorageException {
        int state = branchIndex;
        // (a ^ b) + ((a & b) << 1) equals a + b, so mixed is state + 77; for state 3: 3 ^ 77 = 78,
        // 3 & 77 = 1, and 78 + 2 = 80.
        int mixed = (state ^ 0x4d) + ((state & 0x4d) << 1);
        branchCounter = mixed % 128;
        if (mixed % 2 != 0) {
            ByteArrays.isEmpty(key);
            throw null;
        }
        // Both key and output must be non-empty as judged by ByteArrays.isEmpty; otherwise control
        // reaches the StorageException with code 10302.
        if (!ByteArrays.isEmpty(key)) {
            branchCounter = (branchIndex + 13) % 128;
            if (!ByteArrays.isEmpty(output)) {
                // Passing SHA256Digest makes the generator use HMAC-SHA256 as its pseudorandom
                // function.
                PKCS5S2ParametersGenerator cipher = new PKCS5S2ParametersGenerator(new SHA256Digest());
                cipher.init(key, output, iv);
                // generateDerivedParameters takes the length in bits, so the array holds mode / 8
                // bytes.
                byte[] result = ((KeyParameter) cipher.generateDerivedParameters(mode)).getKey();
                int next = branchCounter + 91;
                branchIndex = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
                return result;
            }
        }
        throw new StorageException(decodeString(0, '\0', 46).intern(), 10302);
    }

    private static void initLabelTable() {
        labelTable = new byte[]{};
        labelSeed = 10;
    }

    /**
     * Public, so a later call reassigns charTable and charKey, which changes what every later
     * decodeString call returns.
     */
    public static void initCharTable() {
        charTable = new char[]{};
        charKey = 843828973681737089L;
    }

    // Decodes an obfuscated string from byteTable.
    private static String decodeByteString(short offset, byte mask, int length) {
        int counter = branchIndex;
        branchCounter = (counter + 111) % 128;
        // The first byte is 117 - length. Each later byte adds the next table byte minus 3 to the
        // one before it, and the first table byte read is data[offset + 5].
        int value = 117 - length;
        int index = offset + 4;
        byte[] data = byteTable;
        // The result holds 31 - mask bytes, so mask must be below 31; mask 28 gives three bytes.
        int size = 31 - mask;
        byte[] decoded = new byte[size];
        int position;
        if (data == null) {
            counter += 63;
            branchCounter = counter % 128;
            value = size + value - 3;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            index++;
            int nextPosition = position + 1;
            decoded[position] = (byte) value;
            if (nextPosition == size) {
                // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte b to the
                // char b & 0xff.
                return new String(decoded, 0);
            }
            byte delta = data[index];
            branchIndex = (branchCounter + 113) % 128;
            value = value + delta - 3;
            position = nextPosition;
        }
    }

    /**
     * Reorders its arguments for runCipher: data becomes the password, key the salt, mode the
     * iteration count and iv the derived length in bits; an empty data or key gives
     * StorageException 10302.
     */
    public static byte[] process(byte[] data, byte[] key, int mode, int iv) throws StorageException {
        int state = branchCounter;
        // The same a + b identity as in runCipher, so mixed is state + 41.
        int mixed = (state ^ 0x29) + ((state & 0x29) << 1);
        branchIndex = mixed % 128;
        if (mixed % 2 == 0) {
            runCipher(data, key, mode, iv);
            throw null;
        }
        return runCipher(data, key, mode, iv);
    }

    // Looks up a class and its methods by decoded names, creates an instance from key, feeds it value and returns its result.
    private static byte[] initCipher(byte[] value, String key) throws StorageException, NoSuchAlgorithmException {
        try {
            // value and key must both be non-null and non-empty; otherwise control falls through
            // to StorageException 10303.
            if (value != null) {
                int state = branchIndex;
                int mixed = ((state ^ 0x2b) + ((state & 0x2b) << 1)) % 128;
                branchCounter = mixed;
                if (value.length > 0) {
                    mixed += 73;
                    branchIndex = mixed % 128;
                    if (key != null && key.length() > 0) {
                        int current = branchIndex;
                        // ((a | b) << 1) - (a ^ b) is another form of a + b, here current + 71.
                        int check = ((current | 0x47) << 1) - (current ^ 0x47);
                        branchCounter = check % 128;
                        if (check % 2 != 0) {
                            throw null;
                        }
                        branchCounter = ((current ^ 0x6b) + ((current & 0x6b) << 1)) % 128;
                        byte[] table;
                        Object instance;
                        try {
                            Object[] args = {key};
                            table = byteTable;
                            // All three steps load the class with the same arguments (-table[5],
                            // table[32], -table[12]), so they resolve the same class name.
                            Class<?> targetClass = Class.forName(decodeByteString((byte) -table[5], (byte) table[32], (byte) -table[12]));
                            byte nameOffset = (byte) 83;
                            // The method name uses offset 83 and mask 83 >>> 2 = 20, giving 11
                            // bytes. The static method found takes one String, is called with key,
                            // and its return value becomes instance.
                            instance = targetClass.getMethod(decodeByteString(nameOffset, (byte) (nameOffset >>> 2), (byte) table[6]), String.class).invoke(null, args);
                        } catch (Throwable error) {
                            // Calls a no-argument Throwable method named by decodeLabel(-1, 0, 0)
                            // on the caught error. A non-null Throwable result is thrown in its
                            // place; otherwise error itself is thrown.
                            byte labelOffset = (byte) -1;
                            byte labelMask = (byte) (labelOffset + 1);
                            byte labelLength = (byte) labelMask;
                            Throwable cause;
                            try {
                                cause = (Throwable) Throwable.class.getMethod(decodeLabel(labelOffset, labelMask, labelLength), null).invoke(error, null);
                            } catch (Throwable lookupError) {
                                // If that lookup fails, its own cause is thrown when present, else
                                // the lookup failure itself.
                                Throwable lookupCause = lookupError.getCause();
                                if (lookupCause != null) {
                                    throw lookupCause;
                                }
                                throw lookupError;
                            }
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                        int afterCreate = branchIndex;
                        branchCounter = ((afterCreate ^ 0x4f) + ((afterCreate & 0x4f) << 1)) % 128;
                        try {
                            Object[] args = {value};
                            // Feeds value to instance through a method taking byte[]. Its mask -2
                            // - ~table[41] equals table[41] - 1, because ~x is -x - 1.
                            Class.forName(decodeByteString((byte) -table[5], (byte) table[32], (byte) -table[12]))
                                    .getMethod(decodeByteString((byte) 78, (byte) (-2 - ~table[41]), (byte) table[15]), byte[].class)
                                    .invoke(instance, args);
                        } catch (Throwable error) {
                            // The same unwrapping as in the creation step.
                            byte labelOffset = (byte) -1;
                            byte labelMask = (byte) (labelOffset + 1);
                            byte labelLength = (byte) labelMask;
                            Throwable cause;
                            try {
                                cause = (Throwable) Throwable.class.getMethod(decodeLabel(labelOffset, labelMask, labelLength), null).invoke(error, null);
                            } catch (Throwable lookupError) {
                                Throwable lookupCause = lookupError.getCause();
                                if (lookupCause != null) {
                                    throw lookupCause;
                                }
                                throw lookupError;
                            }
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                        int afterUpdate = branchIndex;
                        branchCounter = (((afterUpdate | 0x67) << 1) - (afterUpdate ^ 0x67)) % 128;
                        try {
                            Class<?> targetClass = Class.forName(decodeByteString((byte) -table[5], (byte) table[32], (byte) -table[12]));
                            // nameOffset is table[62] - 1 and the mask is three less. The byte[]
                            // returned by this no-argument method becomes the method's result.
                            byte nameOffset = (byte) (table[62] - 1);
                            return (byte[]) targetClass.getMethod(decodeByteString(nameOffset, (byte) (nameOffset - 3), (byte) table[22]), null).invoke(instance, null);
                        } catch (Throwable error) {
                            byte labelOffset = (byte) -1;
                            byte labelMask = (byte) (labelOffset + 1);
                            byte labelLength = (byte) labelMask;
                            Throwable cause;
                            try {
                                cause = (Throwable) Throwable.class.getMethod(decodeLabel(labelOffset, labelMask, labelLength), null).invoke(error, null);
                            } catch (Throwable lookupError) {
                                Throwable lookupCause = lookupError.getCause();
                                if (lookupCause != null) {
                                    throw lookupCause;
                                }
                                throw lookupError;
                            }
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                    }
                }
            }
            // Reached when value or key is null or empty.
            throw new StorageException(decodeString(0, '\0', 46).intern(), 10303);
        } catch (Throwable thrown) {
            // Passes every Throwable on unchanged through rethrow, including the StorageException
            // above and checked exceptions raised by the invoked methods.
            throw rethrow(thrown);
        }
    }

    // Decodes an obfuscated string from charTable.
    private static String decodeString(int offset, char mask, int length) {
        branchCounter = (branchIndex + 121) % 128;
        char[] decoded = new char[length];
        int i = 0;
        // The branch is fixed for the whole call: the loop writes only branchIndex, so
        // branchCounter + 53 keeps its parity.
        while (i < length) {
            int next = branchCounter + 53;
            branchIndex = next % 128;
            if (next % 2 == 0) {
                decoded[i] = (char) (int) (charTable[offset >> i] * (i / charKey) | mask);
                i += 10;
                continue;
            }
            // Each char is charTable[offset + i] XOR (i * charKey) XOR mask, computed as a long
            // and cut to its low 16 bits; at i = 0 the key term is 0, so the first char is
            // charTable[offset] ^ mask.
            decoded[i] = (char) (int) (charTable[offset + i] ^ i * charKey ^ mask);
            i++;
        }
        return new String(decoded);
    }

    // Builds a key instance from value by reflection, creates a second instance, initialises it with the key and applies it to key.
    public static byte[] decryptData(byte[] value, int offset, int length, byte[] key) throws StorageException {
        try {
            Class<?> byteArrayType = byte[].class;
            int state = branchIndex;
            // (a & b) + (a | b) also equals a + b, so mixed is state + 99, and its parity picks
            // the string given to the constructor.
            int mixed = (state & 0x63) + (state | 0x63);
            branchCounter = mixed % 128;
            int parity = mixed % 2;
            // Any Exception raised inside this block ends it and is replaced by StorageException
            // 10701. An Error slips past the inner catches and leaves through the outer catch
            // unchanged.
            failed: {
                String constructorArgument;
                Exception failure;
                try {
                    // With even parity the constructor receives the same decoded string that the
                    // factory call gets below.
                    constructorArgument = (parity != 0 ? decodeString(95, '\0', 61) : decodeString(46, '\0', 10)).intern();
                } catch (Exception e) {
                    failure = e;
                    break failed;
                }
                int afterName = branchIndex;
                branchIndex = ((branchCounter = ((afterName ^ 0x37) + ((afterName & 0x37) << 1)) % 128) + 35) % 128;
                byte[] table;
                Object keyInstance;
                try {
                    Object[] args = new Object[4];
                    args[3] = constructorArgument;
                    args[2] = length;
                    args[1] = offset;
                    args[0] = value;
                    // classOffset is 34 - 1 = 33.
                    byte classOffset = (byte) (tableSeed - 1);
                    table = byteTable;
                    Class<?> keyClass = Class.forName(decodeByteString(classOffset, (byte) table[15], (byte) -table[12]));
                    Class<?>[] parameterTypes = new Class<?>[4];
                    parameterTypes[0] = byteArrayType;
                    parameterTypes[2] = parameterTypes[1] = int.class;
                    parameterTypes[3] = String.class;
                    // Requires a declared constructor with parameters (byte[], int, int, String).
                    // It receives value, offset, length and the decoded string in that order, even
                    // though args is filled from the back.
                    keyInstance = keyClass.getDeclaredConstructor(parameterTypes).newInstance(args);
                } catch (Throwable error) {
                    byte labelOffset = (byte) -1;
                    byte labelMask = (byte) (labelOffset + 1);
                    byte labelLength = (byte) labelMask;
                    Throwable cause;
                    try {
                        cause = (Throwable) Throwable.class.getMethod(decodeLabel(labelOffset, labelMask, labelLength), null).invoke(error, null);
                    } catch (Throwable lookupError) {
                        try {
                            Throwable lookupCause = lookupError.getCause();
                            if (lookupCause != null) {
                                throw lookupCause;
                            }
                            throw lookupError;
                        } catch (Exception e) {
                            failure = e;
                            break failed;
                        }
                    }
                    try {
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    } catch (Exception e) {
                        failure = e;
                        break failed;
                    }
                }
                String factoryArgument;
                try {
                    factoryArgument = decodeString(46, '\0', 10).intern();
                } catch (Exception e) {
                    failure = e;
                    break failed;
                }
                int afterKey = (branchCounter + 75) % 128;
                branchIndex = afterKey;
                branchCounter = ((afterKey ^ 0x29) + ((afterKey & 0x29) << 1)) % 128;
                Object factoryResult;
                try {
                    Object[] args = {factoryArgument};
                    // tableSeed | 0x1d is 34 | 29 = 63. The later form seed & 0x1d | seed ^ 0x1d
                    // gives 0 | 63, also 63, so all three steps resolve the same class.
                    Class<?> factoryClass = Class.forName(decodeByteString((byte) (tableSeed | 0x1d), (byte) -table[24], (byte) -table[12]));
                    byte nameOffset = (byte) 83;
                    // Uses the same name arguments as the factory lookup in initCipher: a static
                    // method taking one String, here called with factoryArgument. The object it
                    // returns is what the next two steps act on.
                    factoryResult = factoryClass.getMethod(decodeByteString(nameOffset, (byte) (nameOffset >>> 2), (byte) table[6]), String.class).invoke(null, args);
                } catch (Throwable error) {
                    byte labelOffset = (byte) -1;
                    byte labelMask = (byte) (labelOffset + 1);
                    byte labelLength = (byte) labelMask;
                    Throwable cause;
                    try {
                        cause = (Throwable) Throwable.class.getMethod(decodeLabel(labelOffset, labelMask, labelLength), null).invoke(error, null);
                    } catch (Throwable lookupError) {
                        try {
                            Throwable lookupCause = lookupError.getCause();
                            if (lookupCause != null) {
                                throw lookupCause;
                            }
                            throw lookupError;
                        } catch (Exception e) {
                            failure = e;
                            break failed;
                        }
                    }
                    try {
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    } catch (Exception e) {
                        failure = e;
                        break failed;
                    }
                }
                int afterFactory = branchIndex;
                branchCounter = ((afterFactory ^ 0x1f) + ((afterFactory & 0x1f) << 1)) % 128;
                try {
                    Object[] args = {keyInstance};
                    int seed = tableSeed;
                    // The method takes a java.security.Key and is passed keyInstance, so invoke
                    // fails unless the constructed object implements Key.
                    Class.forName(decodeByteString((byte) (seed & 0x1d | seed ^ 0x1d), (byte) -table[24], (byte) -table[12]))
                            .getMethod(decodeByteString((byte) -table[13], (byte) table[21], (byte) -table[87]), Key.class).invoke(factoryResult, args);
                } catch (Throwable error) {
                    byte labelOffset = (byte) -1;
                    byte labelMask = (byte) (labelOffset + 1);
                    byte labelLength = (byte) labelMask;
                    Throwable cause;
                    try {
                        cause = (Throwable) Throwable.class.getMethod(decodeLabel(labelOffset, labelMask, labelLength), null).invoke(error, null);
                    } catch (Throwable lookupError) {
                        try {
                            Throwable lookupCause = lookupError.getCause();
                            if (lookupCause != null) {
                                throw lookupCause;
                            }
                            throw lookupError;
                        } catch (Exception e) {
                            failure = e;
                            break failed;
                        }
                    }
                    try {
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    } catch (Exception e) {
                        failure = e;
                        break failed;
                    }
                }
                int afterInit = branchIndex;
                branchCounter = ((afterInit ^ 0xb) + ((afterInit & 0xb) << 1)) % 128;
                try {
                    Object[] args = {key};
                    int seed = tableSeed;
                    // The final call passes key as the only byte[] argument, and its byte[] result
                    // is the return value.
                    return (byte[]) Class.forName(decodeByteString((byte) (seed & 0x1d | seed ^ 0x1d), (byte) -table[24], (byte) -table[12]))
                            .getMethod(decodeByteString((byte) 93, (byte) table[8], (byte) table[22]), byteArrayType).invoke(factoryResult, args);
                } catch (Throwable error) {
                    byte labelOffset = (byte) -1;
                    byte labelMask = (byte) (labelOffset + 1);
                    byte labelLength = (byte) labelMask;
                    Throwable cause;
                    try {
                        cause = (Throwable) Throwable.class.getMethod(decodeLabel(labelOffset, labelMask, labelLength), null).invoke(error, null);
                    } catch (Throwable lookupError) {
                        try {
                            Throwable lookupCause = lookupError.getCause();
                            if (lookupCause != null) {
                                throw lookupCause;
                            }
                            throw lookupError;
                        } catch (Exception e) {
                            failure = e;
                            break failed;
                        }
                    }
                    try {
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    } catch (Exception e) {
                        // No break is needed here, because falling out of the block reaches the
                        // same StorageException.
                        failure = e;
                    }
                }
            }
            // Reached only after some step raised an Exception; the one successful path returns
            // from inside the block.
            throw new StorageException(decodeString(56, '\ude42', 31).intern(), 10701);
        } catch (Throwable thrown) {
            // Rethrows that StorageException, or an Error, unchanged.
            throw rethrow(thrown);
        }
    }

    /**
     * Passes value and a 7-char string from decodeString to initCipher. StorageException 10303 for
     * a null or empty value passes through unchanged, while a NoSuchAlgorithmException becomes
     * StorageException 10702.
     */
    public static byte[] hash(byte[] value) throws StorageException {
        branchIndex = (branchCounter + 37) % 128;
        byte[] digest;
        try {
            digest = initCipher(value, decodeString(87, '\u7ae1', 7).intern());
        } catch (NoSuchAlgorithmException e) {
            throw new StorageException(decodeString(56, '\ude42', 31).intern(), 10702);
        }
        int next = branchIndex + 81;
        branchCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return digest;
    }

    // Decodes the name of the method used to unwrap reflective exceptions.
    private static String decodeLabel(short offset, int mask, int length) {
        // Builds 8 - 3 * length bytes. The first is mask * 2 + 103, and each later byte adds the
        // next labelTable byte minus 9, starting at labelTable[offset + 5].
        int shrink = length * 3;
        int value = mask * 2 + 103;
        byte[] data = labelTable;
        int index = offset + 4;
        byte[] decoded = new byte[8 - shrink];
        int last = 7 - shrink;
        int position;
        if (data == null) {
            position = 0;
            value = value + index - 9;
        } else {
            position = 0;
        }
        while (true) {
            decoded[position] = (byte) value;
            index++;
            int nextPosition = position + 1;
            // Every caller passes (-1, 0, 0), which gives 8 bytes built from labelTable[4] through
            // labelTable[10].
            if (position == last) {
                // hibyte 0 maps each byte to a char from 0 to 255.
                return new String(decoded, 0);
            }
            byte delta = data[index];
            position = nextPosition;
            value = value + delta - 9;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Callers write throw rethrow(x). T is inferred as RuntimeException, so checked exceptions
        // leave without a throws clause, the unchecked cast tests nothing at run time, and the
        // method never returns normally.
        throw (T) thrown;
    }
}
