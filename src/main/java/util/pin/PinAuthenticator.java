/*
 * Wraps a pair of native handles behind the PIN input interface. The constructor passes the input
 * bytes and shorts to NativeBridge to create a key handle, then opens a second handle from that
 * key, and keeps each address in an inner Pointer subclass. Native status codes go through
 * MessageTable.verify, and any IdpException becomes an IllegalStateException whose message comes
 * from a getter invoked by reflection. Copies are made by exporting the key into a StringHolder
 * and rebuilding a new instance through KeyLoader. The static counters opCounter and opNext are
 * rewritten modulo 128 by nearly every method and are shared by all instances.
 */
package util.pin;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Method;

import util.a.y.auth.AuthInputImpl;
import util.device.MessageTable;
import util.device.SecureCodec;
import util.device.StringHolder;
import util.encoding.KeyLoader;
import util.store.MethodMarker;

public class PinAuthenticator implements PinAuthInput, AuthInputImpl {
    /**
     * Second native handle, opened from keyHandle in the constructor; getPointer returns it and
     * wipe passes it to getSessionStatus.
     */
    private PinHandle pinHandle;
    /**
     * Handle created from the constructor's data; equals compares it, serialize reads it through
     * fillBuffer, and wipe passes it to resetSession.
     */
    private KeyHandle keyHandle;
    /**
     * Length of the constructor's data array; serialize sizes its export buffer at twice this
     * value.
     */
    private int keyLength;
    private static byte[] stringBytes = null;
    private static int stringSeed;
    // Rolling state that drives the parity checks below.
    private static int opCounter;
    /**
     * Companion to opCounter; every update takes a value % 128, so both stay within -127..127, and
     * a negative operand keeps its sign.
     */
    private static int opNext;
    /**
     * Table that decodeChars copies a slice from, using params[0] as the start and params[1] as
     * the length.
     */
    private static char[] charTable;

    static {
        // Must run before any decryptString call, because it sets the stringBytes array that
        // decryptString reads.
        initStrings();
        opCounter = 0;
        opNext = 1;
        charTable = new char[]{};
    }

    /**
     * Both arrays are checked before any native call. The key handle is created first because
     * openHandle needs it. If either step fails, wipe acts on whichever handle already exists
     * before the error is rethrown.
     */
    public PinAuthenticator(byte[] data, short[] values) {
        try {
            SecureCodec.requireAllNotNull(new Object[]{data});
            SecureCodec.requireAllNotNull(new Object[]{values});
            try {
                try {
                    // Set before the native call so that processBlock gets the exact data length
                    // and serialize can size its buffer from it later.
                    this.keyLength = data.length;
                    PointerByReference keyReference = new PointerByReference();
                    // processBlock writes the new native address into keyReference, and verify
                    // turns a failing status into an IdpException, so the handle is wrapped only
                    // after the call succeeds.
                    MessageTable.verify(NativeBridge.INSTANCE.processBlock(keyReference, data, this.keyLength, values, values.length));
                    this.keyHandle = this.new KeyHandle(keyReference.getValue());
                    PointerByReference pinReference = new PointerByReference();
                    MessageTable.verify(NativeBridge.INSTANCE.openHandle(pinReference, this.keyHandle));
                    this.pinHandle = this.new PinHandle(pinReference.getValue());
                    return;
                } catch (IdpException e) {
                    String message;
                    try {
                        Class exceptionClass = IdpException.class;
                        byte seed = 0;
                        byte seedCopy = (byte) seed;
                        // Looks up a no-argument IdpException method whose name comes from
                        // decryptString, then invokes it on e to get the message text.
                        Method getter = exceptionClass.getMethod(decryptString(seed, seedCopy, (byte) (seedCopy - 1)));
                        message = (String) getter.invoke(e);
                    } catch (Throwable t) {
                        // A reflective invoke wraps an error thrown by the getter, with the real
                        // error as its cause, so the cause is rethrown in place of the wrapper.
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }

                        throw t;
                    }

                    throw new IllegalStateException(message);
                }
            } catch (Throwable t) {
                // Runs for a failure in either native step, so a key handle created before a
                // failing openHandle is still passed to resetSession.
                this.wipe();
                throw t;
            }
        } catch (Throwable undeclared) {
            // rethrow lets checked Throwables leave a constructor that declares none.
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds a copy through deserialize. The arithmetic is addition written with bit operations:
     * (a ^ b) + ((a & b) << 1) equals a + b, and x ^ k | (x & k) equals x | k. With opCounter 0,
     * low is 0, mixed is 111 and sum is 111. So opNext becomes 111, the odd path is taken, and
     * opCounter ends as (111 + 97) % 128 = 80.
     */
    @Override
    public PinAuthInput clone_2() {
        int state = opCounter;
        int low = state & 0x6f;
        int mixed = state ^ 0x6f | low;
        int sum = (low ^ mixed) + ((mixed & low) << 1);
        opNext = sum % 128;
        if (sum % 2 == 0) {
            this.deserialize();
            throw null;
        }
        PinAuthenticator copy = this.deserialize();
        int next = opNext;
        opCounter = ((next ^ 0x61) + ((next & 0x61) << 1)) % 128;
        return copy;
    }

    /**
     * Casts other to PinAuthenticator, so any other PinAuthInput implementation throws
     * ClassCastException. The result is whatever the native isIdentical call reports for the two
     * key handles, not a comparison of Java fields.
     */
    @Override
    public boolean equals(PinAuthInput other) {
        int state = opCounter;
        int low = state & 0x15;
        // -(-(x)) is x, so high is state | 0x15, and opNext becomes (state + 0x15) % 128.
        int high = -(-(state | 0x15));
        opNext = ((low ^ high) + ((high & low) << 1)) % 128;
        Pointer otherKey = ((PinAuthenticator) other).getKeyPointer();
        boolean identical = NativeBridge.INSTANCE.isIdentical(this.keyHandle, otherKey);
        int current = opCounter;
        int currentLow = current & 0x4f;
        int currentMixed = current ^ 0x4f | currentLow;
        opNext = ((currentLow & currentMixed) + (currentMixed | currentLow)) % 128;
        return identical;
    }

    /**
     * Passes the key handle to resetSession and the pin handle to getSessionStatus, each only when
     * its field is non-null, so it also works on a partly built instance from the constructor.
     * Both results go through verify, and an IdpException becomes an IllegalStateException in the
     * same way as in the constructor.
     */
    @Override
    @MethodMarker
    public void wipe() {
        try {
            int state = opCounter;
            int mixed = state | 0x75;
            int doubled = mixed << 1;
            int negated = -(mixed & ~(state & 0x75));
            opNext = ((doubled & negated) + (negated | doubled)) % 128;
            KeyHandle key = this.keyHandle;
            if (key != null) {
                int low = state & 0xd;
                int high = (state | 0xd) & ~low;
                int carry = -(-(low << 1));
                int sum = (high & carry) + (high | carry);
                opNext = sum % 128;
                // Both branches make the same resetSession call; parity only decides which exit of
                // the labelled block follows.
                int parity = sum % 2;
                released:
                {
                    try {
                        if (parity != 0) {
                            MessageTable.verify(NativeBridge.INSTANCE.resetSession(key));
                            break released;
                        }
                        MessageTable.verify(NativeBridge.INSTANCE.resetSession(key));
                    } catch (IdpException e) {
                        byte seed = 0;
                        byte seedCopy = (byte) seed;
                        byte offset = (byte) (seedCopy - 1);
                        String message;
                        try {
                            Method getter = IdpException.class.getMethod(decryptString(seed, seedCopy, offset));
                            message = (String) getter.invoke(e);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }

                            throw t;
                        }

                        throw new IllegalStateException(message);
                    }
                    throw null;
                }
                int next = opNext;
                // (next & 0x60) + (next | 0x60) equals next + 0x60, so opCounter becomes (opNext +
                // 95) % 128.
                opCounter = ((next & 0x60) + (next | 0x60) - 1) % 128;
            }

            PinHandle pin = this.pinHandle;
            if (pin != null) {
                int next = opNext;
                // -2 - ~x equals x - 1, and the inner sum is next + 0x70, so opCounter becomes
                // (opNext + 111) % 128.
                opCounter = (-2 - ~((next & 0x70) + (next | 0x70))) % 128;
                try {
                    MessageTable.verify(NativeBridge.INSTANCE.getSessionStatus(pin));
                } catch (IdpException e) {
                    byte seed = 0;
                    byte seedCopy = (byte) seed;
                    byte offset = (byte) (seedCopy - 1);
                    String message;
                    try {
                        Method getter = IdpException.class.getMethod(decryptString(seed, seedCopy, offset));
                        message = (String) getter.invoke(e);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }

                        throw t;
                    }

                    throw new IllegalStateException(message);
                }
                int current = opCounter;
                int low = current & 0x31;
                opNext = (((current | 0x31) & ~low) + (low << 1)) % 128;
            }

            int end = opCounter;
            int diff = end ^ 0x45;
            int carry = (end & 0x45) << 1;
            // total equals end + 0x45; with opCounter 0 that is 69, which is odd.
            int total = (diff ^ carry) + ((carry & diff) << 1);
            opNext = total % 128;
            if (total % 2 == 0) {
                throw null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns the key handle itself, which is how equals reads the other instance's key. -2 -
     * ~(opCounter + 62) equals opCounter + 61, so with opCounter 0 the sum is 61 and the odd path
     * returns the field.
     */
    public Pointer getKeyPointer() {
        int sum = -2 - ~(opCounter + 62);
        opNext = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
        return this.keyHandle;
    }

    /**
     * Round-trips the key. serialize exports it into a StringHolder, and KeyLoader.createFromName
     * builds a new PinAuthenticator from the holder's string form. Both clone methods produce
     * their copies here, from exported key material rather than from this instance's pointers.
     */
    public PinAuthenticator deserialize() {
        StringHolder serialized = this.serialize();
        KeyLoader loader = new KeyLoader();
        PinAuthenticator copy = loader.createFromName(serialized.toString());
        int state = opCounter;
        int low = state & 0x67;
        int doubled = (state ^ 0x67 | low) << 1;
        int negated = -((state | 0x67) & ~low);
        // The doubled and negated parts add up to state + 0x67, by the same carry-addition
        // identity.
        int sum = (doubled & negated) + (negated | doubled);
        opNext = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
        return copy;
    }

    /**
     * Returns the pin handle opened in the constructor. low - ~m - 1 equals low + m, which here is
     * state + 0x63, so with opCounter 0 the sum is 99.
     */
    @Override
    public Pointer getPointer() {
        int state = opCounter;
        int low = state & 0x63;
        int sum = low - ~(state ^ 0x63 | low) - 1;
        opNext = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
        return this.pinHandle;
    }

    /**
     * Exports the key handle into a buffer twice keyLength long and wraps it in a StringHolder
     * with a label from decodeChars.
     */
    public StringHolder serialize() {
        try {
            // For 16 bytes of input data, the buffer is 32 bytes.
            byte[] buffer = new byte[this.keyLength * 2];
            StringHolder holder;
            try {
                MessageTable.verify(NativeBridge.INSTANCE.fillBuffer(buffer, this.keyHandle));
                String label = decodeChars("", new int[0], false).intern();
                holder = new StringHolder(buffer, label, false);
            } catch (IdpException e) {
                String message;
                try {
                    Class exceptionClass = IdpException.class;
                    byte seed = 0;
                    byte seedCopy = (byte) seed;
                    Method getter = exceptionClass.getMethod(decryptString(seed, seedCopy, (byte) (seedCopy - 1)));
                    message = (String) getter.invoke(e);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }

                    throw t;
                }

                throw new IllegalStateException(message);
            } finally {
                // Runs on both success and failure, so the exported key bytes are overwritten
                // before the method returns or throws.
                SecureCodec.wipeBytes(buffer);
            }

            // opNext + 31 decides the parity; an opNext of 1 gives 32, the even case that returns
            // the holder.
            int next = opNext + 31;
            opCounter = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return holder;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds a string from a slice of charTable. params holds the slice start, the length, an
     * amount to subtract, a rotation count and, at index 4, a shift width. The steps run in a
     * fixed order: an optional recurrence that uses the ISO-8859-1 bytes of encoded as
     * per-character flags, a left rotation, an optional reversal, then the shift pass.
     */
    private static String decodeChars(String encoded, int[] params, boolean reverse) {
        try {
            Object fallback = encoded;
            int next = opNext + 97;
            opCounter = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            // When encoded is null, flags becomes null and the recurrence step is skipped.
            byte[] flags = (byte[]) (encoded != null ? encoded.getBytes("ISO-8859-1") : fallback);
            int index = 0;
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = charTable;
            char[] chars = new char[length];
            System.arraycopy(table, offset, chars, 0, length);
            if (flags != null) {
                int step = opNext + 3;
                opCounter = step % 128;
                char[] decoded;
                char previous;
                int position;
                // An odd step starts the recurrence at index 1 and leaves decoded[0] at zero; an
                // even step starts at index 0.
                if (step % 2 != 0) {
                    decoded = new char[length];
                    previous = '\0';
                    position = 1;
                } else {
                    decoded = new char[length];
                    position = 0;
                    previous = '\0';
                }
                for (; position < length; position++) {
                    opNext = (opCounter + 91) % 128;
                    if (flags[position] == 1) {
                        // Each output is twice the source char, plus the flag bit, minus the
                        // previous output. For example, sources 10 and 15 with flags 1 and 0 give
                        // 21, then 30 - 21 = 9.
                        decoded[position] = (char) ((chars[position] << 1) + 1 - previous);
                    } else {
                        decoded[position] = (char) ((chars[position] << 1) - previous);
                    }
                    previous = decoded[position];
                }
                chars = decoded;
            }

            // Rotate the characters left by the given amount.
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                // With length 5 and rotation 2, split is 3: the first two chars move to the end,
                // so "abcde" becomes "cdeab".
                int split = length - rotation;
                System.arraycopy(copy, 0, chars, split, rotation);
                System.arraycopy(copy, rotation, chars, 0, split);
            }

            if (reverse) {
                char[] reversed = new char[length];
                opNext = (opCounter + 27) % 128;
                for (int position = 0; position < length; position++) {
                    reversed[position] = chars[length - position - 1];
                }
                chars = reversed;
            }

            if (shift > 0) {
                opCounter = (opNext + 31) % 128;
                // On an odd step the current char is shifted left by params[4] and the index jumps
                // 72 positions; on an even step params[2] is subtracted and the index moves on by
                // one.
                while (index < length) {
                    int step = opNext + 125;
                    opCounter = step % 128;
                    if (step % 2 != 0) {
                        chars[index] <<= params[4];
                        index += 72;
                        continue;
                    }
                    chars[index] -= params[2];
                    index++;
                }
            }

            return new String(chars);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Uses the same copy path as clone_2, reached through Object's clone signature.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        int state = opNext;
        int doubled = (state ^ 0x51 | state & 0x51) << 1;
        int negated = -(~state & 0x51 | state & ~0x51);
        // The two parts add up to opNext + 0x51, so opCounter becomes (opNext + 81) % 128.
        opCounter = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
        PinAuthenticator copy = this.deserialize();
        // -2 - ~(opCounter + 114) equals opCounter + 113.
        int sum = -2 - ~(opCounter + 114);
        opNext = sum % 128;
        if (sum % 2 == 0) {
            int trap = 65 / 0;
        }
        return copy;
    }

    /**
     * Fills the static byte table that decryptString reads.
     */
    private static void initStrings() {
        stringBytes = new byte[]{};
        stringSeed = 37;
    }

    // Rebuilds a string from the encoded bytes in stringBytes.
    private static String decryptString(short lengthSeed, short valueSeed, int offset) {
        // lengthSeed sets the output size, 10 - 2 * lengthSeed bytes, so a seed of 0 gives 10
        // bytes and a last index of 9.
        int lengthAdjust = lengthSeed * 2;
        int value = 103 - valueSeed * 2;
        byte[] data = stringBytes;
        int index = offset + 4;
        byte[] out = new byte[10 - lengthAdjust];
        int last = 9 - lengthAdjust;
        int position;
        if (data == null) {
            position = 0;
            value = value + -last - 7;
        } else {
            position = 0;
        }

        while (true) {
            // The first byte is written before any table read. Each later byte is the previous
            // value minus a table byte minus 7. Reads start at offset + 5, because index is
            // incremented before each read.
            out[position] = (byte) value;
            index++;
            if (position == last) {
                // new String(bytes, 0) maps each byte to a char whose high byte is zero, so every
                // output char lies in 0..255.
                return new String(out, 0);
            }

            byte delta = data[index];
            position++;
            value = value + -delta - 7;
        }
    }

    /**
     * The cast to T is unchecked and erased, so the same Throwable is thrown without any throws
     * clause. The RuntimeException return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Pointer subclass that holds the key's native address; finalize passes it to
     * NativeBridge.release and then runs Pointer's own finalize. Its static counters and string
     * table are separate from the outer class's fields of the same names.
     */
    public class KeyHandle extends Pointer {
        private static byte[] stringBytes = null;
        private static int stringSeed;
        private static int opCounter;
        private static int opNext;

        static {
            initStrings();
            opCounter = 0;
            opNext = 1;
        }

        /**
         * Takes only the native address from the given pointer, so the new object refers to the
         * same native memory.
         */
        public KeyHandle(Pointer pointer) {
            super(Pointer.nativeValue(pointer));
        }

        /**
         * Both parity branches make the same release call. If release or verify fails,
         * super.finalize still runs before the error is rethrown, and any error from
         * super.finalize is swallowed.
         */
        @Override
        public void finalize() {
            try {
                int state = opNext;
                int sum = (state ^ 0x71) + ((state & 0x71) << 1);
                opCounter = sum % 128;
                int parity = sum % 2;
                released:
                {
                    try {
                        try {
                            if (parity == 0) {
                                MessageTable.verify(NativeBridge.INSTANCE.release(this));
                                break released;
                            }
                            MessageTable.verify(NativeBridge.INSTANCE.release(this));
                        } catch (IdpException e) {
                            String message;
                            try {
                                Class exceptionClass = IdpException.class;
                                byte seed = 0;
                                byte seedCopy = (byte) seed;
                                // Unlike the outer class, this call passes seedCopy itself as the
                                // offset argument, not seedCopy - 1.
                                Method getter = exceptionClass.getMethod(decryptString(seed, seedCopy, (byte) seedCopy));
                                message = (String) getter.invoke(e);
                            } catch (Throwable t) {
                                Throwable cause = t.getCause();
                                if (cause != null) {
                                    throw cause;
                                }

                                throw t;
                            }

                            throw new IllegalStateException(message);
                        }
                    } catch (Throwable t) {
                        try {
                            super.finalize();
                        } catch (Throwable ignored) {
                        }
                        throw t;
                    }
                    try {
                        super.finalize();
                        throw null;
                    } catch (Throwable ignored) {
                        int next = opNext;
                        // ((next | 0x5f) << 1) - (next ^ 0x5f) equals next + 0x5f, so opCounter
                        // becomes (opNext + 95) % 128.
                        opCounter = (((next | 0x5f) << 1) - (next ^ 0x5f)) % 128;
                        return;
                    }
                }
                try {
                    super.finalize();
                } catch (Throwable ignored) {
                }
                int next = opNext;
                opCounter = (((next | 0x5f) << 1) - (next ^ 0x5f)) % 128;
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        private static void initStrings() {
            stringBytes = new byte[]{};
            stringSeed = 236;
        }

        private static String decryptString(int lengthSeed, byte offsetSeed, byte valueSeed) {
            // The output is 4 * lengthSeed + 10 bytes long, and table reads start at 4 - 4 *
            // offsetSeed.
            int length = lengthSeed * 4 + 10;
            int start = 103 - valueSeed * 3;
            byte[] data = stringBytes;
            int current = 4 - offsetSeed * 4;
            byte[] out = new byte[length];
            done:
            {
                int delta;
                int position;
                int index;
                if (data == null) {
                    delta = start;
                    position = 0;
                    index = current;
                } else {
                    int first = 0;
                    position = first + 1;
                    // The first byte is 103 - 3 * valueSeed, stored as is; each later byte
                    // subtracts the next table byte and 7 from the previous one.
                    out[first] = (byte) start;
                    if (position == length) {
                        break done;
                    }
                    delta = data[current];
                    index = current;
                    current = start;
                }

                while (true) {
                    index++;
                    int slot = position;
                    current = current + -delta - 7;
                    position = slot + 1;
                    out[slot] = (byte) current;
                    if (position == length) {
                        break;
                    }
                    delta = data[index];
                }
            }
            return new String(out, 0);
        }

        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Pointer subclass for the handle opened from the key. Its finalize passes it to
     * NativeBridge.getAttempts, verifies the status and then runs Pointer's own finalize. Like
     * KeyHandle, it keeps separate static state.
     */
    public class PinHandle extends Pointer {
        private static byte[] stringBytes = null;
        private static int stringSeed;
        private static int opCounter;
        private static int opNext;

        static {
            initStrings();
            opCounter = 0;
            opNext = 1;
        }

        public PinHandle(Pointer pointer) {
            super(Pointer.nativeValue(pointer));
        }

        @Override
        public void finalize() {
            try {
                int state = opCounter;
                // ((s | k) << 1) - (s ^ k) - 1 equals s + k - 1, so with opCounter 0 the sum is
                // 115 and the parity is odd.
                int sum = ((state | 0x74) << 1) - (state ^ 0x74) - 1;
                opNext = sum % 128;
                int parity = sum % 2;
                finished:
                {
                    released:
                    {
                        try {
                            try {
                                if (parity == 0) {
                                    // Both branches call getAttempts in the same way; parity only
                                    // chooses which exit of the nested labelled blocks follows.
                                    MessageTable.verify(NativeBridge.INSTANCE.getAttempts(this));
                                    break released;
                                }
                                MessageTable.verify(NativeBridge.INSTANCE.getAttempts(this));
                            } catch (IdpException e) {
                                String message;
                                try {
                                    Class exceptionClass = IdpException.class;
                                    byte seed = stringBytes[3];
                                    byte seedCopy = (byte) seed;
                                    Method getter = exceptionClass.getMethod(decryptString((byte) (seed - 1), seedCopy, (byte) seedCopy));
                                    message = (String) getter.invoke(e);
                                } catch (Throwable t) {
                                    Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }

                                    throw t;
                                }

                                throw new IllegalStateException(message);
                            }
                        } catch (Throwable t) {
                            try {
                                super.finalize();
                            } catch (Throwable ignored) {
                            }
                            throw t;
                        }
                        try {
                            super.finalize();
                            break finished;
                        } catch (Throwable ignored) {
                            break finished;
                        }
                    }
                    try {
                        super.finalize();
                        int trap = 47 / 0;
                    } catch (Throwable ignored) {
                    }
                }
                int next = opNext;
                int low = next & 0x6d;
                int doubled = (next ^ 0x6d | low) << 1;
                int negated = -((next | 0x6d) & ~low);
                // total equals opNext + 0x6d, that is, opNext + 109.
                int total = (doubled ^ negated) + ((negated & doubled) << 1);
                opCounter = total % 128;
                if (total % 2 != 0) {
                    throw null;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        private static void initStrings() {
            stringBytes = new byte[]{};
            stringSeed = 29;
        }

        /**
         * Uses the same scheme as the outer decryptString, but valueSeed is scaled by 4. position
         * starts at -1, so the pre-increment writes the first byte at index 0.
         */
        private static String decryptString(short offsetSeed, short lengthSeed, short valueSeed) {
            byte[] data = stringBytes;
            int lengthAdjust = lengthSeed * 2;
            int index = offsetSeed + 4;
            int value = 103 - valueSeed * 4;
            byte[] out = new byte[10 - lengthAdjust];
            int last = 9 - lengthAdjust;
            int position = -1;
            if (data == null) {
                value = index + -value - 7;
                position = -1;
            }

            while (true) {
                position++;
                out[position] = (byte) value;
                index++;
                if (position == last) {
                    return new String(out, 0);
                }

                value = value + -data[index] - 7;
            }
        }

        /**
         * Instance-level twin of the outer rethrow; finalize uses it to pass on checked
         * Throwables.
         */
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
