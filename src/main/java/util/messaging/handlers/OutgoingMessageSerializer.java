/*
 * Encodes an outgoing message as JSON through the shared GsonProvider and returns its bytes in a
 * charset whose name decodeBlocks builds. decodeBlocks unpacks int pairs into chars through
 * BlockCipher using a copy of the static key table. The parity of a counter chosen at the start of
 * serialize decides how many of those chars are kept. An unsupported charset is wrapped in
 * OobException with a message read by reflection, and all throwables leave through sneakyThrow.
 */
package util.messaging.handlers;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;
import com.welrotec.idp.mobile.oob.messagehandler.OobOutgoingMessageHandler;

import java.io.UnsupportedEncodingException;

import util.messaging.oob.cipher.BlockCipher;
import util.serial.adapters.GsonProvider;

public class OutgoingMessageSerializer implements OobOutgoingMessageHandler {
    private static byte[] keyBytes = null;
    private static int xorKey;
    private static int state;
    private static int stateOffset;
    /**
     * Key table that decodeBlocks copies before each use.
     */
    private static int[] keyTable;

    static {
        initKeys();
        state = 0;
        stateOffset = 1;
        keyTable = new int[]{};
    }

    private static void initKeys() {
        keyBytes = new byte[]{};
        xorKey = 241;
    }

    @Override
    public byte[] serialize(final OobOutgoingMessage message) throws OobException {
        try {
            int current = stateOffset;
            int both = current & 5;
            int either = (current | 5) & ~both;
            int carry = -(-(both << 1));
            // The steps reduce to stateOffset + 5, so the initial stateOffset of 1 gives sum 6.
            // That is even, so the else branch keeps 5 decoded chars.
            int sum = ((either | carry) << 1) - (either ^ carry);
            state = sum % 128;
            final String json;
            final String charSet;
            // The two branches differ only in how many decoded chars decodeBlocks returns: 3 or 5.
            if (sum % 2 != 0) {
                json = GsonProvider.getGson().toJson(message);
                charSet = decodeBlocks(new int[]{}, 3).intern();
            } else {
                json = GsonProvider.getGson().toJson(message);
                charSet = decodeBlocks(new int[]{}, 5).intern();
            }
            UnsupportedEncodingException error;
            try {
                // Success returns here; the code below runs only when the charset name is not
                // supported.
                return json.getBytes(charSet);
            } catch (UnsupportedEncodingException e) {
                error = e;
            }
            String errorMessage;
            try {
                Class exceptionType = UnsupportedEncodingException.class;
                byte first = (byte) 0;
                byte second = (byte) first;
                // The third argument is -1, so decodeBytes starts reading its table at index 4.
                errorMessage = (String) exceptionType.getMethod(decodeBytes(first, second, (byte) (second - 1)), null).invoke(error, null);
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
     * Each pair of ints yields four chars, so the output has twice as many chars as data has ints
     * and only the first count are returned. data must have an even length, and count must not
     * exceed the unpacked length.
     */
    private static String decodeBlocks(final int[] data, final int count) {
        stateOffset = (state + 43) % 128;
        final char[] unpacked = new char[data.length << 1];
        // Cloning gives each call its own key array, so whatever transform does to the key leaves
        // keyTable unchanged.
        final int[] key = keyTable.clone();
        state = (stateOffset + 97) % 128;
        for (int i = 0; i < data.length; i += 2) {
            stateOffset = (state + 17) % 128;
            int high = data[i];
            int low = data[i + 1];
            // Each int is split into its high and low 16 bits; for example, 0x00410042 gives chars
            // 0x0041 and 0x0042.
            final char[] in = {(char) (high >> 16), (char) high, (char) (low >> 16), (char) low};
            BlockCipher.transform(in, key, false);
            // Input index i maps to output index 2 * i, because every int produces two chars.
            int pos = i << 1;
            unpacked[pos] = in[0];
            unpacked[pos + 1] = in[1];
            unpacked[pos + 2] = in[2];
            unpacked[pos + 3] = in[3];
        }
        return new String(unpacked, 0, count);
    }

    /**
     * Builds 10 - 3 * i bytes. The first byte is 2 * i1 + 103, and offset is incremented before
     * each read. Unlike the other decoders, each later byte adds the table byte and subtracts 7.
     */
    private static String decodeBytes(final short i, final byte i1, final byte i2) {
        int key = i1 * 2 + 103;
        int len = 10 - i * 3;
        final byte[] data = keyBytes;
        int offset = i2 + 4;
        byte[] out = new byte[len];
        int i5;
        if (data == null) {
            i5 = 0;
            key = len + key - 7;
        } else {
            i5 = 0;
        }
        while (true) {
            offset++;
            out[i5] = (byte) key;
            if (++i5 == len) {
                return new String(out, 0);
            }
            key = key + data[offset] - 7;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
