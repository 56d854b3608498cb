/*
 * Handles both directions of a message: deserialize parses bytes into a ProviderToUserMessage and
 * validates it, and serialize turns an outgoing message into JSON bytes. The charset name and the
 * validator strings come from decodeString, which unscrambles char pairs with four static key
 * chars and reads a length prefix. Encoding and parse failures are wrapped with a message fetched
 * by reflection under a name built by decodeBytes. The static counters are shared by both methods
 * and updated on each call, and every throwable leaves through sneakyThrow.
 */
package util.messaging.handlers;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;
import com.welrotec.idp.mobile.oob.messagehandler.OobIncomingMessageHandler;
import com.welrotec.idp.mobile.oob.messagehandler.OobOutgoingMessageHandler;

import java.io.UnsupportedEncodingException;

import util.messaging.oob.cipher.CharScrambler;
import util.keystore2.WrappedException;
import util.messaging.oob.json.MessageParser;
import util.messaging.oob.json.ParseException;
import util.oob.impl.ProviderToUserMessage;
import util.serial.adapters.GsonProvider;
import util.messaging.oob.validation.FieldValidator;

public class MessageCodec implements OobIncomingMessageHandler, OobOutgoingMessageHandler {
    private static byte[] keyBytes = null;
    private static int keyOffset;
    private static int state;
    private static int stateOffset;
    /**
     * The four key chars are passed to CharScrambler in the order B, C, D, A, not in their
     * declaration order.
     */
    private static char keyCharA;
    private static char keyCharB;
    private static char keyCharD;
    private static char keyCharC;

    static {
        initKeys();
        state = 0;
        stateOffset = 1;
        keyCharA = '\u284b';
        keyCharB = '\ub9d1';
        keyCharD = '\ua999';
        keyCharC = '\u0e73';
    }

    private static void initKeys() {
        keyBytes = new byte[]{};
        // keyOffset is set here together with the table that decodeBytes reads.
        keyOffset = 103;
    }

    @Override
    public OobIncomingMessage deserialize(final String id, final byte[] data) throws OobException {
        try {
            // Decoded once and reused as the second argument to every validator call in this
            // method.
            final String deserializer = decodeString("").intern();
            final ProviderToUserMessage ret;
            try {
                final MessageParser gson = GsonProvider.getGson();
                final String charSet = decodeString("").intern();
                ret = gson.fromJson(new String(data, charSet), ProviderToUserMessage.class);
            } catch (ParseException e) {
                String errorMessage;
                try {
                    Class exceptionType = ParseException.class;
                    byte first = (byte) 0;
                    byte second = (byte) first;
                    // Reflectively calls a no-argument method, whose name decodeBytes builds, on
                    // the caught exception, and uses its String result as the wrapper's message.
                    errorMessage = (String) exceptionType.getMethod(decodeBytes(first, second, (byte) second), null).invoke(e, null);
                } catch (Throwable reflectionError) {
                    // Reflection wraps the invoked method's own failure as the cause, so
                    // unwrapping rethrows the real error; a failure with no cause is rethrown as
                    // it is.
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
            stateOffset = (-2 - ~(((current | 0x28) << 1) - (current ^ 0x28))) % 128;
            // These steps add without a plus on the full values: both holds the shared bits,
            // either the differing bits, and carry the shifted shared bits. The result equals
            // (state + 67) % 128, so state 0 gives 67.
            int both = current & 0x43;
            int either = (current | 0x43) & ~both;
            int carry = both << 1;
            stateOffset = ((either ^ carry) + ((either & carry) << 1)) % 128;
            // The object as a whole is validated before its locale, create time, subject, content
            // type and content.
            FieldValidator.validate(ret, deserializer);
            FieldValidator.validateField(ret.getLocale(), deserializer, decodeString("").intern());
            FieldValidator.validateField(ret.getCreateTime(), deserializer,
                    decodeString("").intern());
            FieldValidator.validateField(ret.getSubject(), deserializer, decodeString("").intern());
            FieldValidator.validateField(ret.getContentType(), deserializer,
                    decodeString("").intern());
            FieldValidator.validateField(ret.getContent(), deserializer, decodeString("").intern());
            int latest = state;
            // (state & 17) + (state | 17) equals state + 17, so stateOffset becomes (state + 17) %
            // 128.
            int common = latest & 0x11;
            int sum = common + (latest ^ 0x11 | common);
            stateOffset = sum % 128;
            if (sum % 2 == 0) {
                throw null;
            }
            return ret;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public byte[] serialize(final OobOutgoingMessage message) throws OobException {
        try {
            int current = state;
            int both = current & 0x43;
            int either = current ^ 0x43 | both;
            // The expression equals state + 67, so state 0 gives sum 67.
            int sum = ((both | either) << 1) - (either ^ both);
            stateOffset = sum % 128;
            UnsupportedEncodingException error;
            // Both encoding branches break out of this labelled block with error set, which sends
            // them to the shared wrapping code after it.
            encode: {
                // An odd sum, such as 67 from state 0, takes this branch, which encodes the JSON
                // with the decoded charset and returns the bytes.
                if (sum % 2 != 0) {
                    final String json = GsonProvider.getGson().toJson(message);
                    final byte[] ret;
                    try {
                        ret = json.getBytes(decodeString("").intern());
                    } catch (UnsupportedEncodingException e) {
                        error = e;
                        break encode;
                    }
                    int next = stateOffset + 111;
                    // Advances state to (stateOffset + 111) % 128 before returning.
                    state = next % 128;
                    if (next % 2 != 0) {
                        int unused = 50 / 0;
                    }
                    return ret;
                }
                final String json = GsonProvider.getGson().toJson(message);
                try {
                    json.getBytes(decodeString("").intern());
                } catch (UnsupportedEncodingException e) {
                    error = e;
                    break encode;
                }
                throw null;
            }
            String errorMessage;
            try {
                Class exceptionType = UnsupportedEncodingException.class;
                byte first = (byte) 0;
                byte second = (byte) first;
                // Reads the exception's message by reflection, as in deserialize, and wraps the
                // original error in OobException.
                errorMessage = (String) exceptionType.getMethod(decodeBytes(first, second, (byte) second), null).invoke(error, null);
            } catch (Throwable reflectionError) {
                Throwable cause = reflectionError.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw reflectionError;
            }
            throw new OobException(error, errorMessage);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Takes the text two chars at a time, so its length must be even, and runs each pair through
     * CharScrambler. The results are read back from the same two-element array. Each call also
     * moves the shared state counter.
     */
    private static String decodeString(final String text) {
        char[] data0 = null;
        int next = stateOffset + 33;
        state = next % 128;
        if (next % 2 != 0) {
            int unused = 34 / 0;
            if (text != null) {
                data0 = text.toCharArray();
            }
        } else if (text != null) {
            data0 = text.toCharArray();
        }
        final char[] data = new char[data0.length];
        state = (stateOffset + 83) % 128;
        for (int i = 0; i < data0.length; i += 2) {
            char first = data0[i];
            int second = i + 1;
            char[] chars = {first, data0[second]};
            CharScrambler.scramble(chars, keyCharB, keyCharC, keyCharD, keyCharA);
            data[i] = chars[0];
            data[second] = chars[1];
        }
        // the first decoded char holds the length of the string
        final char amount = data[0];
        // Returns the chars that follow the length char and drops the rest; for example, decoded
        // chars {3, 'x', 'y', 'z', 'q'} give "xyz". The count must not exceed the array length
        // minus one, or the constructor throws.
        return new String(data, 1, amount);
    }

    /**
     * Builds 4 * i2 + 10 bytes. The first byte is 103 - 4 * i, and each later byte subtracts the
     * next table byte plus 7. The table is read from position 3 * i1 + 4, so all-zero arguments
     * give 10 bytes starting at 103 and read from position 4.
     */
    private static String decodeBytes(final short i, final byte i1, final int i2) {
        int scaled = i2 * 4;
        final byte[] data = keyBytes;
        int offset = i1 * 3 + 4;
        int key = 103 - i * 4;
        byte[] out = new byte[scaled + 10];
        int last = scaled + 9;
        int i5;
        if (data == null) {
            i5 = 0;
            offset++;
            key = last + -key - 7;
        } else {
            i5 = 0;
        }
        while (true) {
            out[i5] = (byte) key;
            if (i5 == last) {
                return new String(out, 0);
            }
            i5++;
            byte delta = data[offset];
            offset++;
            key = key + -delta - 7;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
