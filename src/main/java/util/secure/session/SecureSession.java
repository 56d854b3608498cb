/*
 * Wraps a native session handle reached through KeyBridge over JNA. The constructor creates the
 * handle, sign and readValue pass it with a credential's native form to the native layer, and
 * finalize releases it. Both operations give the native call an 18-byte answer buffer and a
 * one-element length array, then build the returned string from the length written back. Native
 * status codes go through ErrorChecker.check, and a failure while creating the session becomes
 * IllegalStateException carrying a message read from the IdpException by reflection. The static
 * counters are shared by all instances, and their parity selects branches.
 */
package util.secure.session;

import com.welrotec.idp.mobile.core.IdpException;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import util.app.core.auth.AuthInputImpl;
import util.platform.jna.bridge.KeyBridge;
import util.platform.jna.bridge.NativeContext;
import util.platform.jna.bridge.NativeMemoryReleaser;
import util.platform.jna.bridge.NativeOperations;
import util.app.core.check.ErrorChecker;
import util.device.SecureCodec;
import util.error.CodecException;
import util.error.ValidationException;
import util.app.core.failure.CodecFailureException;
import util.app.core.text.CharScrambler;

public class SecureSession extends NativeOperations implements SessionOperations {

    /** Size of the answer buffers passed to the native layer. */
    private static final int HANDLER_SIZE = 18;

    /** Table used to decode reflected method names. */
    private static byte[] nameTable = null;
    /**
     * Set together with nameTable by initNameTable.
     */
    private static int nameKey;
    /** Table used to decode the names of the reflective checks. */
    private static byte[] checkTable = null;
    private static int checkKey;
    // control-flow counters
    private static int opCounter;
    private static int stepCounter;
    /**
     * The four key chars go to CharScrambler.scramble by decodeString, in the order B, D, C, A.
     */
    private static char charKeyA;
    private static char charKeyB;
    private static char charKeyC;
    private static char charKeyD;

    /**
     * Set by createSession, passed to every native call, and cleared by finalize after release, so
     * one object releases its handle at most once.
     */
    private Pointer handle2;

    static {
        // Both tables must be in place before decodeMethodName or decodeCheckName reads them.
        initNameTable();
        initCheckTable();
        opCounter = 0;
        stepCounter = 1;
        charKeyA = '\ua19e';
        charKeyB = '\u20fc';
        charKeyC = '\ue832';
        charKeyD = '\ubd74';
    }

    /**
     * NativeOperations is set up first, then the native session is created; if creation fails, the
     * constructor throws and no instance is returned.
     */
    public SecureSession(final NativeContext context) {
        super(context);
        createSession(context);
    }

    /**
     * Creates the native session handle.
     */
    private void createSession(final NativeContext context) {
        try {
            final PointerByReference sessionHandle = new PointerByReference();
            // The native call writes the new handle into sessionHandle, and its status is checked
            // before that value is read.
            final int result = KeyBridge.INSTANCE.createSession(context.getHandle(), sessionHandle);
            try {
                ErrorChecker.check(result);
            } catch (IdpException e) {
                final String message;
                try {
                    // The message is fetched by invoking, on the caught IdpException, a method
                    // found under a name from decodeMethodName.
                    message = (String) IdpException.class
                            .getMethod(decodeMethodName((byte) 0, (byte) -1, (byte) 0), null).invoke(e, null);
                } catch (Throwable t) {
                    // InvocationTargetException is unwrapped so the real failure of the reflective
                    // call propagates in its place.
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                throw new IllegalStateException(message);
            }
            // Reached only when the status check passed.
            handle2 = sessionHandle.getValue();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Releases the native session handle.
     */
    @Override
    public void finalize() {
        // Releases the handle only when it is non-null, then calls super.finalize. If the release
        // fails, super.finalize still runs, its own failure is ignored, and the release failure
        // propagates.
        try {
            final int step = opCounter + 45;
            stepCounter = step % 128;
            try {
                final boolean hasHandle;
                if (step % 2 == 0) {
                    final Pointer pointer = handle2;
                    try {
                        ((Integer) Object.class.getMethod(decodeCheckName((byte) 0, (byte) 0, (byte) 0), null)
                                .invoke(null, null)).intValue();
                    } catch (Throwable e) {
                        final Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    hasHandle = pointer != null;
                } else {
                    hasHandle = handle2 != null;
                }
                if (hasHandle) {
                    opCounter = (stepCounter + 51) % 128;
                    NativeMemoryReleaser.instance.release(handle2);
                    // Clearing the field stops a later finalize call from releasing the same
                    // pointer twice.
                    handle2 = null;
                    stepCounter = (opCounter + 25) % 128;
                }
            } catch (Throwable e) {
                try {
                    super.finalize();
                } catch (Throwable ignored) {
                }
                throw e;
            }
            // After a successful release, a failure in super.finalize is swallowed and finalize
            // returns normally.
            try {
                super.finalize();
            } catch (Throwable e) {
                stepCounter = (opCounter + 43) % 128;
                return;
            }
            opCounter = (stepCounter + 11) % 128;
            stepCounter = (opCounter + 43) % 128;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String sign(final AuthInputImpl credential, final String cip,
            final String serverTime, final int[] structure, final byte[][] values)
                    throws CodecException, CodecFailureException, ValidationException, IdpException {
        // Checks cip, requires structure and values to have equal lengths, packs values with their
        // lengths, and passes everything to finalizeSession together with the session handle.
        try {
            opCounter = (stepCounter + 27) % 128;
            // The boolean result is not used, so only an exception thrown by this check stops the
            // call.
            SecureCodec.isValidBase64Text(cip);
            final int structurei;
            if (structure != null) {
                final int step = opCounter + 93;
                stepCounter = step % 128;
                structurei = structure.length;
                if (step % 2 == 0) {
                    try {
                        ((Integer) Object.class.getMethod(decodeCheckName((byte) 0, (byte) 0, (byte) 0), null)
                                .invoke(null, null)).intValue();
                    } catch (Throwable e) {
                        final Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
            } else {
                opCounter = (stepCounter + 51) % 128;
                structurei = 0;
            }
            final int values1;
            if (values != null) {
                opCounter = (stepCounter + 73) % 128;
                values1 = values.length;
                opCounter = (stepCounter + 61) % 128;
            } else {
                opCounter = (stepCounter + 111) % 128;
                values1 = 0;
            }
            // A null array counts as length 0. Example: a structure of 3 ints against 2 value
            // arrays gives 3 != 2 and throws IllegalStateException; two nulls give 0 == 0 and
            // continue.
            if (structurei != values1) {
                throw new IllegalStateException(decodeString("").intern());
            }

            // sizes gets values.length + 1 slots and goes both to concatWithLengths and to the
            // native call alongside the packed bytes.
            final int[] sizes = new int[values1 + 1];
            final byte[] bytevalues = SecureCodec.concatWithLengths(values, sizes);

            final byte[] answer = new byte[HANDLER_SIZE];
            // nLength starts at the buffer capacity, and the count the native call leaves in
            // nLength[0] decides how many answer bytes form the result.
            final int[] nLength = new int[] { HANDLER_SIZE };
            final byte[] serverTimeBytes = SecureCodec.stringToBytes(serverTime);
            final byte[] cipBytes = SecureCodec.stringToBytes(cip);

            final int r = KeyBridge.INSTANCE.finalizeSession(handle2,
                    credential.getNativeCredential(), cipBytes, serverTimeBytes, structure,
                    bytevalues, sizes, structurei, answer, nLength);

            // The status is checked before the answer is read, so a failing native call never
            // yields a string.
            ErrorChecker.check(r);

            // Decoded with the platform default charset.
            final String answerString = new String(answer, 0, nLength[0]);
            opCounter = (stepCounter + 69) % 128;
            return answerString;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String readValue(final AuthInputImpl credential)
            throws CodecException, CodecFailureException, ValidationException, IdpException {
        // Same buffer protocol as sign, but calls updateSession with only the handle and the
        // credential.
        final byte[] answer = new byte[HANDLER_SIZE];
        final int[] nLength = new int[] { HANDLER_SIZE };

        final int r =
                KeyBridge.INSTANCE.updateSession(handle2, credential.getNativeCredential(), answer, nLength);

        ErrorChecker.check(r);

        final String answerString = new String(answer, 0, nLength[0]);
        final int step = stepCounter + 107;
        opCounter = step % 128;
        // When stepCounter + 107 is odd, dividing by zero throws ArithmeticException after the
        // native call succeeded, so the string is returned only on even steps.
        if (step % 2 != 0) {
            final int unused = 76 / 0;
        }
        return answerString;
    }

    /**
     * Decodes two chars at a time through CharScrambler, so an even length is required. The first
     * decoded char gives the count of chars that form the result.
     */
    private static String decodeString(final String encoded) {
        char[] chars = null;
        if (encoded != null) {
            stepCounter = (opCounter + 83) % 128;
            chars = encoded.toCharArray();
        }
        final char[] buffer = new char[chars.length];
        for (int i = 0; i < chars.length; i += 2) {
            opCounter = (stepCounter + 15) % 128;
            final char[] data = { chars[i], chars[i + 1] };
            CharScrambler.scramble(data, charKeyB, charKeyD, charKeyC, charKeyA);
            buffer[i] = data[0];
            buffer[i + 1] = data[1];
        }
        // the first decoded char holds the length of the text
        return new String(buffer, 1, buffer[0]);
    }

    private static void initNameTable() {
        nameTable = new byte[] {};
        nameKey = 89;
    }

    /**
     * Produces 10 - lengthSeed * 2 bytes. The first byte is 103 - seed * 2, and each later byte
     * subtracts the table byte and 7, reading from index offset + 5 onward. For the createSession
     * call (seed 0, offset -1, lengthSeed 0) this gives 10 bytes and reads table indexes 4 to 12.
     */
    private static String decodeMethodName(final byte seed, final int offset, final short lengthSeed) {
        final byte[] table = nameTable;
        int value = 103 - seed * 2;
        final int doubled = lengthSeed * 2;
        int index = offset + 4;
        final byte[] out = new byte[10 - doubled];
        final int last = 9 - doubled;
        int pos = 0;
        if (table == null) {
            value = last + -value - 7;
        }
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            final byte next = table[index];
            pos++;
            value = value + -next - 7;
        }
    }

    /**
     * Produces lengthSeed * 3 + 8 bytes starting at 104 - seed * 2. Each later byte subtracts the
     * table byte at the current index and adds 3, with the index starting at 4 - indexSeed * 4.
     * With all seeds 0 this gives 8 bytes and reads indexes 4 to 10.
     */
    private static String decodeCheckName(final short seed, final byte indexSeed, final short lengthSeed) {
        final int length = lengthSeed * 3 + 8;
        final byte[] table = checkTable;
        int value = 104 - seed * 2;
        int index = 4 - indexSeed * 4;
        final byte[] out = new byte[length];
        int pos = 0;
        if (table == null) {
            value = length + -index + 3;
            index++;
        }
        while (true) {
            final int next = pos + 1;
            out[pos] = (byte) value;
            if (next == length) {
                return new String(out, 0);
            }
            value = value + -table[index] + 3;
            index++;
            pos = next;
        }
    }

    /**
     * Installs the table read by decodeCheckName and sets checkKey.
     */
    private static void initCheckTable() {
        checkTable = new byte[] {};
        checkKey = 245;
    }

    /** Rethrows the given throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The erased cast lets a checked throwable leave undeclared; the return type only allows
        // callers to write throw.
        throw (T) thrown;
    }
}
