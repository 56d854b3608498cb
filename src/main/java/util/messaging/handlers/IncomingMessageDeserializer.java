/*
 * Parses raw message bytes into an IncomingMessage, validates it and returns it. The charset name
 * and the strings passed to FieldValidator are built at run time by decodeChars. The bytes go
 * through the shared GsonProvider parser, then the whole object is validated, then its locale,
 * subject, frame and meta fields. A parse or charset failure is wrapped in WrappedException or
 * OobException, with a message read by reflection from a method whose name decodeBytes builds. All
 * static counters are shared across instances and threads without locking, and any throwable
 * leaves through sneakyThrow unchanged.
 */
package util.messaging.handlers;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.messagehandler.OobIncomingMessageHandler;

import java.io.UnsupportedEncodingException;

import util.keystore2.WrappedException;
import util.messaging.oob.json.MessageParser;
import util.messaging.oob.json.ParseException;
import util.oob.impl.IncomingMessage;
import util.serial.adapters.GsonProvider;
import util.messaging.oob.validation.FieldValidator;

public class IncomingMessageDeserializer implements OobIncomingMessageHandler {
    private static int xorKey;
    /**
     * Byte table that decodeBytes walks; the static initializer fills it through initKeys before
     * any decoding can run.
     */
    private static byte[] keyBytes = null;
    /**
     * Counter that deserialize and decodeChars rewrite as they go; no returned value is computed
     * from it.
     */
    private static int state;
    private static int stateOffset;
    /**
     * Subtracted from every char in decodeChars after shift is added, so the net per-char change
     * is shift minus 186.
     */
    private static int charOffset;

    static {
        initKeys();
        state = 0;
        stateOffset = 1;
        charOffset = 186;
    }

    /**
     * Builds a string of 10 - 4 * length bytes. The first byte is 103 - 2 * seed, and each later
     * byte subtracts the next table byte plus 7 from the previous value. With all arguments 0 the
     * result has 10 bytes, and because index starts at 3 and is incremented before each read, the
     * table is read from position 4.
     */
    private static String decodeBytes(int length, int offset, int seed) {
        int index = 3 - offset * 4;
        int value = 103 - seed * 2;
        byte[] source = keyBytes;
        int scaled = length * 4;
        byte[] out = new byte[10 - scaled];
        int last = 9 - scaled;
        int pos;
        if (source == null) {
            pos = 0;
            value = value + -index - 7;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            int next = pos + 1;
            if (pos == last) {
                // This String constructor uses 0 as the high byte of each char, so every byte maps
                // straight to one char with no charset lookup.
                return new String(out, 0);
            }
            index++;
            byte delta = source[index];
            pos = next;
            value = value + -delta - 7;
        }
    }

    @Override
    public OobIncomingMessage deserialize(final String id, final byte[] data) throws OobException {
        try {
            // Decoded once and passed as the second argument to every FieldValidator call below.
            final String deserializer = decodeChars(32, 4, 264, false, "").intern();
            final IncomingMessage ret;
            try {
                final MessageParser gson = GsonProvider.getGson();
                final String charSet = decodeChars(5, 2, 254, true, "").intern();
                // If the decoded charset name is not supported, the String constructor throws
                // UnsupportedEncodingException, which the second catch handles.
                ret = gson.fromJson(new String(data, charSet), IncomingMessage.class);
            } catch (ParseException e) {
                String errorMessage;
                try {
                    Class exceptionType = ParseException.class;
                    byte first = (byte) 0;
                    byte second = (byte) first;
                    // Calls a no-argument method, looked up by the decoded name, on the caught
                    // exception; the String it returns becomes the wrapper's message.
                    errorMessage = (String) exceptionType.getMethod(decodeBytes(first, second, (byte) second), null).invoke(e, null);
                } catch (Throwable reflectionError) {
                    // Reflective invocation wraps the target's own exception as its cause, so
                    // unwrapping rethrows the real error; a lookup failure with no cause is
                    // rethrown as it is.
                    Throwable cause = reflectionError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw reflectionError;
                }
                throw new WrappedException(e, errorMessage);
            } catch (UnsupportedEncodingException e) {
                String errorMessage;
                try {
                    Class exceptionType = UnsupportedEncodingException.class;
                    byte first = (byte) 0;
                    byte second = (byte) first;
                    errorMessage = (String) exceptionType.getMethod(decodeBytes(first, second, (byte) second), null).invoke(e, null);
                } catch (Throwable reflectionError) {
                    Throwable cause = reflectionError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw reflectionError;
                }
                throw new OobException(e, errorMessage);
            }
            int current = state;
            // The bit arithmetic reduces to (state + 13) % 128; for example, state 0 gives 13.
            stateOffset = (-2 - ~(((current | 0xe) << 1) - (current ^ 0xe))) % 128;
            // The whole object is checked before any single field, and each field check gets its
            // own separately decoded string.
            FieldValidator.validate(ret, deserializer);
            FieldValidator.validateField(ret.getLocale(), deserializer, decodeChars(6, 1, 290, true, "").intern());
            FieldValidator.validateField(ret.getSubject(), deserializer, decodeChars(7, 5, 293, true, "").intern());
            FieldValidator.validateField(ret.getMspFrame(), deserializer,
                    decodeChars(8, 2, 289, false, "").intern());
            FieldValidator.validateField(ret.getMeta(), deserializer, decodeChars(4, 2, 291, false, "").intern());
            int next = stateOffset + 97;
            // Advances state to (stateOffset + 97) % 128.
            state = next % 128;
            if (next % 2 != 0) {
                int unused = 16 / 0;
            }
            return ret;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Adds shift and subtracts charOffset from each char, rotates the array left by rotation, then
     * reverses it if asked. For example, length 5 and rotation 2 turn "abcde" into "cdeab", and
     * reversing gives "baedc".
     */
    private static String decodeChars(int length, int rotation, int shift, boolean reverse, String encoded) {
        char[] data = null;
        if (encoded != null) {
            state = (stateOffset + 91) % 128;
            data = encoded.toCharArray();
        }
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            chars[i] = (char) (data[i] + shift);
            chars[i] = (char) (chars[i] - charOffset);
            i++;
            state = (stateOffset + 115) % 128;
        }
        // Rotation must not exceed length, or arraycopy throws; 0 skips the rotation.
        if (rotation > 0) {
            char[] tmp = new char[length];
            System.arraycopy(chars, 0, tmp, 0, length);
            int rest = length - rotation;
            System.arraycopy(tmp, 0, chars, rest, rotation);
            System.arraycopy(tmp, rotation, chars, 0, rest);
        }
        if (reverse) {
            char[] tmp = new char[length];
            for (int j = 0; j < length; j++) {
                tmp[j] = chars[length - j - 1];
            }
            chars = tmp;
        }
        String result = new String(chars);
        state = (stateOffset + 87) % 128;
        return result;
    }

    private static void initKeys() {
        keyBytes = new byte[]{};
        xorKey = 199;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original object is thrown; the RuntimeException
        // return type only lets call sites write throw sneakyThrow(...) to end a branch.
        throw (T) thrown;
    }
}
