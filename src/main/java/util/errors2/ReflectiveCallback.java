package util.errors2;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.sun.jna.Pointer;

import util.device.SecureCodec;
import util.nativeio.NativeBridge;

/**
 * A native pointer callback that takes bytes from StringDecoder.decodeBytes and reports them to
 * native code through two JNA pointers. Every Pointer access goes through reflection, and a
 * reflective wrapper exception is replaced by its cause so that the real exception type reaches
 * the handlers. PasswordManagerException and NativeCallException are recorded as flags, and the
 * method then maps them to the codes -605 or -600 and -3000. A successful run returns 0, and a run
 * where no copy was requested returns -102. On every exit, including a rethrow, the byte array is
 * passed to SecureCodec.shuffleBytes.
 */
public class ReflectiveCallback implements NativeBridge.NativeLibrary.PointerCallback {

    // Counters stepped on every call; their parity picks between equivalent branches.
    private static int stateValue = 1;
    private static int stateMarker;

    // Reports the key length through flagPointer and copies the key into dataPointer
    // unless the int read from flagPointer first was zero.
    @Override
    public int callback(Pointer dataPointer, Pointer flagPointer) {
        // Any throwable leaving the body goes out through sneakyThrow, so checked exceptions pass
        // through an interface method that does not declare them.
        try {
            int entry = stateMarker;
            int entryCommon = entry & 3;
            int entryNext = ((entry ^ 3 | entryCommon) << 1) - ((entry | 3) & ~entryCommon);
            stateValue = entryNext % 128;
            int parity = entryNext % 2;

            // Starting as null lets the cleanup paths tell whether decodeBytes ever returned.
            byte[] decodedKey = null;
            int stored = 0;
            boolean passwordFailed = false;
            boolean nativeFailed = false;
            int errorCode = 0;

            try {
                try {
                    if (parity == 0) {
                        decodedKey = StringDecoder.decodeBytes();

                        try {
                            stored = (Integer) Class.forName("com.sun.jna.Pointer")
                                    .getMethod("getInt", long.class)
                                    .invoke(flagPointer, 1L);
                        } catch (Throwable t) {
                            // Method.invoke wraps errors thrown by the target; rethrowing the
                            // cause lets PasswordManagerException and NativeCallException reach
                            // their own catch blocks below.
                            if (t.getCause() != null) { throw t.getCause(); }
                            throw t;
                        }

                        // The length is written before the copy decision, so the caller learns the
                        // size even when it asked for no copy.
                        int writeValue = decodedKey.length;
                        try {
                            Class.forName("com.sun.jna.Pointer")
                                    .getMethod("setInt", long.class, int.class)
                                    .invoke(flagPointer, 0L, writeValue);
                        } catch (Throwable t) {
                            if (t.getCause() != null) { throw t.getCause(); }
                            throw t;
                        }
                    } else {
                        decodedKey = StringDecoder.decodeBytes();

                        try {
                            stored = (Integer) Class.forName("com.sun.jna.Pointer")
                                    .getMethod("getInt", long.class)
                                    .invoke(flagPointer, 0L);
                        } catch (Throwable t) {
                            if (t.getCause() != null) { throw t.getCause(); }
                            throw t;
                        }

                        int writeValue = decodedKey.length;
                        try {
                            Class.forName("com.sun.jna.Pointer")
                                    .getMethod("setInt", long.class, int.class)
                                    .invoke(flagPointer, 0L, writeValue);
                        } catch (Throwable t) {
                            if (t.getCause() != null) { throw t.getCause(); }
                            throw t;
                        }
                    }
                    // Only writeLen bytes are copied to dataPointer at offset 0, so the caller's
                    // buffer must hold at least decodedKey.length bytes.
                    if (stored != 0) {
                        int writeLen = decodedKey.length;
                        try {
                            Class.forName("com.sun.jna.Pointer")
                                    .getMethod("write", long.class, byte[].class, int.class, int.class)
                                    .invoke(dataPointer, 0L, decodedKey, 0, writeLen);
                        } catch (Throwable t) {
                            if (t.getCause() != null) { throw t.getCause(); }
                            throw t;
                        }
                    }
                } catch (PasswordManagerException e) {
                    // These failures are only recorded here; cleanup and the return code are
                    // chosen after the try blocks.
                    passwordFailed = true;
                    errorCode = e.getCode();
                } catch (NativeCallException e) {
                    nativeFailed = true;
                }
            } catch (Throwable t) {
                // For any other throwable, the local bytes are shuffled before the exception is
                // rethrown unchanged.
                if (decodedKey != null) {
                    SecureCodec.shuffleBytes(decodedKey);
                    int marker = stateMarker;
                    int diff = marker & ~0x21 | ~marker & 0x21;
                    int carry = -(-((marker & 0x21) << 1));
                    stateValue = ((diff & carry) + (carry | diff)) % 128;
                }
                throw t;
            }

            // A NativeCallException maps to -3000.
            if (nativeFailed) {
                if (decodedKey != null) {
                    SecureCodec.shuffleBytes(decodedKey);
                    int value = stateValue;
                    int common = value & 0x5b;
                    stateMarker = (((value | 0x5b) & ~common) + (common << 1)) % 128;
                }
                int value = stateValue;
                int common = value & 0x65;
                int doubled = (value ^ 0x65 | common) << 1;
                int negated = -((value | 0x65) & ~common);
                stateMarker = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
                return -3000;
            }

            if (passwordFailed) {
                // PasswordManagerException code 3228 maps to -605; any other code maps to -600.
                if (errorCode == 3228) {
                    if (decodedKey != null) {
                        int value = stateValue;
                        int common = value & 0x25;
                        int merged = -(-(value ^ 0x25 | common));
                        int sum = ((common | merged) << 1) - (merged ^ common);
                        stateMarker = sum % 128;
                        if (sum % 2 != 0) {
                            SecureCodec.shuffleBytes(decodedKey);
                            int trap = 38 / 0;
                        } else {
                            SecureCodec.shuffleBytes(decodedKey);
                        }
                    }
                    int marker = stateMarker;
                    int common = marker & 0x43;
                    int rest = (marker | 0x43) & ~common;
                    int carry = -(-(common << 1));
                    int sum = (rest & carry) + (rest | carry);
                    stateValue = sum % 128;
                    if (sum % 2 == 0) {
                        int trap = 83 / 0;
                    }
                    return -605;
                }
                if (decodedKey != null) {
                    int value = stateValue;
                    int diff = value & ~9 | ~value & 9;
                    int carry = -(-((value & 9) << 1));
                    stateMarker = ((diff & carry) + (carry | diff)) % 128;
                    SecureCodec.shuffleBytes(decodedKey);
                    int marker = stateMarker;
                    stateValue = ((marker ^ 1) + ((marker & 1) << 1)) % 128;
                }
                stateMarker = (stateValue + 99) % 128;
                return -600;
            }

            // When the caller's int was zero, only the length was reported, and the method returns
            // -102.
            if (stored == 0) {
                stateMarker = (stateValue + 35) % 128;
                SecureCodec.shuffleBytes(decodedKey);
                int marker = stateMarker;
                int common = marker & 0x57;
                stateValue = (((marker | 0x57) & ~common) - ~-(-(common << 1)) - 1) % 128;
                int latest = stateMarker;
                stateValue = ((latest ^ 0x70) + ((latest & 0x70) << 1) - 1) % 128;
                return -102;
            }

            // On success the local array is shuffled, but the bytes already written to dataPointer
            // stay in the caller's memory.
            int marker = stateMarker;
            int sum = ((marker | 0x5a) << 1) - (marker ^ 0x5a) - 1;
            stateValue = sum % 128;
            int sumParity = sum % 2;
            SecureCodec.shuffleBytes(decodedKey);
            if (sumParity == 0) {
                throw null;
            }
            int value = stateValue;
            int common = value & 0x71;
            int total = common + (value ^ 0x71 | common);
            stateMarker = total % 128;
            if (total % 2 != 0) {
                throw null;
            }
            return 0;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
