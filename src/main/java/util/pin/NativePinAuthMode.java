/*
 * Adapts a native PIN session to the PIN authentication mode interfaces. The constructor asks the
 * native bridge for a session and wraps the returned pointer in a NativeHandle; store hands that
 * handle, the PIN and its length to the native verifier and rewraps any failure as
 * IdpRuntimeException. setLabel and submit throw unconditionally, with messages decoded from a
 * static table. The static counters flowState and flowCounter are shared by every instance and are
 * updated by most methods. NativeHandle's finalize asks the bridge for a retry count before
 * running Pointer's own finalization.
 */
package util.pin;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthMode;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import util.a.y.auth.AuthInputHandler;
import util.a.y.auth.PinAuthModeBase;
import util.device.MessageTable;

public class NativePinAuthMode implements PinAuthMode, PinAuthModeBase,
        AuthInputHandler {

    /**
     * Static, so these two counters are shared across all instances; each method derives a new
     * value from one of them and stores it reduced modulo 128.
     */
    private static int flowState;
    private static int flowCounter = 1;
    private static long cipherKey = 3065679163201595210L;
    private static char[] cipherData = {};
    /**
     * Stays null when createSession returns a non-zero code, and store then passes that null
     * handle to the native call.
     */
    private NativeHandle handle;

    public NativePinAuthMode() {
        PointerByReference reference = new PointerByReference();
        // Only a zero return code counts as success; any other code leaves handle unset without
        // raising an exception.
        if (NativeBridge.INSTANCE.createSession(reference) == 0) {
            handle = new NativeHandle(reference.getValue());
        }
    }

    // Decodes a string from the cipher table.
    private static String decodeString(char key, int offset, int length) {
        char[] chars = new char[length];
        // flowCounter is reset from flowState before the loop, and each pass recomputes flowState
        // from flowCounter + 101, whose parity picks the branch.
        flowCounter = (flowState + 3) % 128;
        int index = 0;
        while (index < length) {
            int step = flowCounter + 101;
            flowState = step % 128;
            if (step % 2 != 0) {
                chars[index] = (char) (int) ((cipherData[offset % index] ^ index / cipherKey) * key);
                index += 9;
                continue;
            }
            // Even branch: XORs the table character at offset + index with index times the key and
            // with the key character, then advances by one.
            chars[index] = (char) (int) (cipherData[offset + index] ^ index * cipherKey ^ key);
            index++;
        }
        return new String(chars);
    }

    @Override
    public boolean check(String pin) throws IdpAuthException {
        // The bitwise steps reduce to flowState + 0x7b: from flowState 0, xored is 123, shifted is
        // 246, negated is -123, and step is 123. The PIN argument is never read, and the result is
        // true exactly when step is odd.
        int current = flowState;
        int xored = current ^ 0x7b;
        int shifted = (current & 0x7b | xored) << 1;
        int negated = -xored;
        int step = (shifted & negated) + (shifted | negated);
        flowCounter = step % 128;
        return step % 2 != 0;
    }

    @Override
    public int getType() {
        int current = flowCounter;
        // Equals flowCounter + 0x41; with flowCounter 1 this gives 130 - 64 = 66, which is even,
        // so 1 is returned.
        int step = ((current | 0x41) << 1) - (current ^ 0x41);
        flowState = step % 128;
        // An odd step raises a NullPointerException through throw null.
        if (step % 2 != 0) {
            throw null;
        }
        return 1;
    }

    @Override
    public PinAuthModeBase getStore() {
        int current = flowState;
        // Works out to flowState + 0x6d; from flowState 0, flowCounter becomes 109 and flowState
        // becomes (109 + 69) % 128 = 50.
        int next = ((current & 0x6e) + (current | 0x6e) - 1) % 128;
        flowCounter = next;
        flowState = ((next & 0x46) + (next | 0x46) - 1) % 128;
        return this;
    }

    @Override
    public void setLabel(String pin) throws IdpAuthException {
        // Always throws, and the PIN is never used.
        throw new IdpRuntimeException(decodeString('\u591a', 51, 46).intern());
    }

    @Override
    public void store(String pin) throws IdpAuthException {
        int current = flowState;
        int overlap = current & 0x71;
        // Equals flowState + 0x71 modulo 128, because (a ^ b) + 2(a & b) is a + b.
        flowCounter = (((current | 0x71) & ~overlap) + (overlap << 1)) % 128;
        verified: {
            try {
                // pin.length() is evaluated inside the try, so a null PIN surfaces as an
                // IdpRuntimeException with a null message rather than as a bare
                // NullPointerException.
                MessageTable.verify(NativeBridge.INSTANCE.verifyPin(handle, pin, pin.length()));
            } catch (Exception e) {
                // Only the message is kept; the original exception type and stack trace are not
                // attached as a cause.
                throw new IdpRuntimeException(e.getMessage());
            }
            int after = flowState;
            int common = after & 0x2f;
            // Simplifies to flowState + 0x2f modulo 128.
            flowCounter = (common - ~-(-(after ^ 0x2f | common)) - 1) % 128;
        }
        int last = flowState;
        // Equals flowState + 0x51; from flowState 0 the step is 81, which is odd, so the method
        // returns normally.
        int step = (last ^ 0x52) + ((last & 0x52) << 1) - 1;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void submit(String pin, AuthInput input) throws IdpAuthException {
        // Always throws; neither the PIN nor the AuthInput is read.
        throw new IdpRuntimeException(decodeString('\0', 0, 51).intern());
    }

    /**
     * An inner class extending the JNA Pointer type, so it can be passed directly wherever the
     * bridge expects the session pointer.
     */
    public class NativeHandle extends Pointer {

        private static byte[] nameData = null;
        private static int nameSeed;
        private static int altNameSeed;
        private static byte[] altNameData = null;
        private static int finalizeState;
        private static int finalizeCounter;

        static {
            // Both byte tables are filled before the finalize counters are set.
            initNameData();
            initAltNameData();
            finalizeState = 0;
            finalizeCounter = 1;
        }

        public NativeHandle(Pointer pointer) {
            // Copies only the native address; the given Pointer object itself is not kept.
            super(Pointer.nativeValue(pointer));
        }

        /**
         * Builds 8 - 2 * lengthKey bytes: the first is the starting value, and each later byte
         * adds the next table entry plus 3. With lengthKey 0 that gives 8 bytes and last = 7.
         */
        private static String decodeAltName(byte lengthKey, short offset, byte valueKey) {
            byte[] data = altNameData;
            int doubled = lengthKey * 2;
            int value = valueKey * 4 + 104;
            int position = offset + 4;
            byte[] result = new byte[8 - doubled];
            int last = 7 - doubled;
            int index;
            if (data == null) {
                value = last + value + 3;
                index = 0;
            } else {
                index = 0;
            }
            while (true) {
                position++;
                result[index] = (byte) value;
                int next = index + 1;
                if (index == last) {
                    // Uses the String(byte[], hibyte) constructor, so each byte becomes a
                    // character whose high byte is zero.
                    return new String(result, 0);
                }
                value = value + data[position] + 3;
                index = next;
            }
        }

        // Releases the native handle before the pointer is collected.
        @Override
        public void finalize() {
            try {
                // mixed equals step - 1, which is finalizeCounter + 89; with finalizeCounter 1 it
                // is 90, so parity is 0.
                int step = finalizeCounter + 90;
                int mixed = ~step + (step << 1);
                finalizeState = mixed % 128;
                int parity = mixed % 2;
                done: {
                    failed: {
                        Throwable suppressed;
                        alternate: {
                            try {
                                try {
                                    // Both branches make the same native retry-count call. An odd
                                    // parity then leaves through the alternate block, which
                                    // finalizes and then calls a static method on Object looked up
                                    // by reflection.
                                    if (parity != 0) {
                                        MessageTable.verify(NativeBridge.INSTANCE.getRetryCount(this));
                                        break alternate;
                                    }
                                    MessageTable.verify(NativeBridge.INSTANCE.getRetryCount(this));
                                } catch (IdpException e) {
                                    String message;
                                    try {
                                        Class type = IdpException.class;
                                        byte first = (byte) 0;
                                        byte second = (byte) first;
                                        // Fetches the IdpException's text through a method name
                                        // decoded from nameData, then rethrows it as
                                        // IllegalStateException.
                                        message = (String) type.getMethod(decodeName(first, second, (byte) second), null).invoke(e, null);
                                    } catch (Throwable reflectionError) {
                                        Throwable cause = reflectionError.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw reflectionError;
                                    }
                                    throw new IllegalStateException(message);
                                }
                            } catch (Throwable error) {
                                try {
                                    // Pointer's finalization still runs before any failure is
                                    // propagated, and an error raised by the finalization itself
                                    // is discarded in favour of the original one.
                                    super.finalize();
                                } catch (Throwable ignored) {}
                                throw error;
                            }
                            try {
                                // On the even path, a successful finalization leaves the labelled
                                // blocks directly, and an error here is captured instead of
                                // rethrown.
                                super.finalize();
                                break done;
                            } catch (Throwable error) {
                                suppressed = error;
                                break failed;
                            }
                        }
                        try {
                            super.finalize();
                            try {
                                Class<Object> type = Object.class;
                                byte first = (byte) 0;
                                byte second = (byte) (first - 1);
                                ((Integer) type.getMethod(decodeAltName(first, second, (byte) (second + 1)), null).invoke(null, null))
                                        .intValue();
                            } catch (Throwable reflectionError) {
                                Throwable cause = reflectionError.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw reflectionError;
                            }
                        } catch (Throwable error) {
                            suppressed = error;
                        }
                    }
                }
                int current = finalizeState;
                int low = current ^ 0x6f;
                int high = -(-((current & 0x6f) << 1));
                // Equals finalizeState + 0x6f modulo 128, because (a ^ b) + 2(a & b) is a + b.
                finalizeCounter = ((low & high) + (high | low)) % 128;
            } catch (Throwable undeclared) {
                // Lets checked throwables escape finalize, which declares none, without wrapping
                // them.
                throw rethrow(undeclared);
            }
        }

        private static void initAltNameData() {
            altNameData = new byte[]{};
            altNameSeed = 198;
        }

        private static void initNameData() {
            nameData = new byte[]{};
            nameSeed = 253;
        }

        private static String decodeName(int valueKey, int offsetKey, byte lengthKey) {
            // The result has 2 * lengthKey + 10 bytes, read from position 3 * offsetKey + 4
            // onward; each step adds the next table byte minus 7.
            int position = offsetKey * 3 + 4;
            int value = 103 - valueKey * 2;
            byte[] data = nameData;
            int doubled = lengthKey * 2;
            byte[] result = new byte[doubled + 10];
            int last = doubled + 9;
            int index = -1;
            if (data == null) {
                value = position++ + value - 7;
                index = -1;
            }
            while (true) {
                index++;
                result[index] = (byte) value;
                if (index == last) {
                    return new String(result, 0);
                }
                byte delta = data[position];
                position++;
                value = value + delta - 7;
            }
        }

        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is erased at run time, so any Throwable is thrown as-is; the
            // RuntimeException return type lets callers write throw rethrow(...).
            throw (T) thrown;
        }
    }
}
