/*
 * Turns a provisioning response held in JSON text into a ProvisioningPayload, and builds a
 * labelled string from an index, a name and Base64-encoded bytes. Every literal the code needs
 * (JSON keys, label fragments, error messages) comes from decodeString, which XORs entries of
 * charTable with a per-position key. parseProvisioning reads a status value and a function string,
 * rejects any non-zero status, picks a protocol version and decodes an optional data field
 * according to that version. Both public methods and decodeString rewrite the shared static
 * counters roundState and roundCounter, always keeping them reduced modulo 128.
 */
package util.crypto2;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import util.device.SecureCodec;
import util.provisioning2.ProvisioningPayload;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Base64;

import util.sdk.core.codec.ByteCodec;

public final class ProvisioningParser {
    private static int tableSeed;
    private static byte[] byteTable = null;
    // State counters that are stirred on every call
    private static int roundState;
    private static int roundCounter;
    private static long charKey;
    private static char[] charTable;

    static {
        initByteTable();
        roundState = 0;
        roundCounter = 1;
        charKey = -3879043130635473886L;
        charTable = new char[] {};
    }

    private static void initByteTable() {
        byteTable = new byte[] {};
        tableSeed = 248;
    }

    // Decodes a short string from the byte table
    private static String decodeByteString(int start, byte caller, int seed) {
        // Each output byte is the running key, and each later key subtracts the next table byte
        // plus 9; the buffer holds 8 - 4*seed bytes, so seed 0 gives 8 bytes.
        int key = caller * 2 + 103;
        final byte[] table = byteTable;
        int cursor = 3 - start * 4;
        int shift = seed * 4;
        final byte[] buffer = new byte[8 - shift];
        int last = 7 - shift;
        int outIndex = -1;
        if (table == null) {
            outIndex = -1;
            key = key + -cursor - 9;
        }
        while (true) {
            outIndex++;
            buffer[outIndex] = (byte) key;
            if (outIndex == last) {
                // The two-argument String constructor sets each char's high byte to 0 and its low
                // byte to the buffer byte.
                return new String(buffer, 0);
            }
            cursor++;
            key = key + -table[cursor] - 9;
        }
    }

    public static String buildLabelledString(final int index, final String name, final byte[] data) {
        int counter = roundCounter;
        // The bit mixing equals counter + 0x77, so a counter of 1 becomes 120 and state becomes
        // 120.
        int next = (counter & ~0x77 | ~counter & 0x77) + ((counter & 0x77) << 1);
        int state = next % 128;
        roundState = state;
        checks: {
            if (next % 2 != 0) {
                int trap = 28 / 0;
                if (name == null) {
                    break checks;
                }
            } else if (name == null) {
                break checks;
            }
            // This sum equals state + 0x55, so a state of 120 gives 205 and roundCounter 77.
            int step = (state & 0x55) + (state | 0x55);
            roundCounter = step % 128;
            byte[] raw = null;
            if (step % 2 == 0) {
                throw null;
            }
            // A null name or null data both end at the IllegalArgumentException below.
            if (data != null) {
                String result;
                try {
                    raw = Base64.encode(data, Base64.NO_WRAP);
                    // decodedString holds the Base64 text of data, which is appended last.
                    final String decodedString = new String(raw);

                    result = new StringBuilder().append(decodeString(23, 51, '\u57e2').intern())
                            .append(index)
                            .append(decodeString(74, 1, '\0').intern())
                            .append(decodeString(75, 14, '\0').intern())
                            .append(name)
                            .append(decodeString(74, 1, '\0').intern())
                            .append(decodeString(89, 15, '\u9937').intern())
                            .append(decodedString).toString();
                } finally {
                    // Running in finally means the encoded buffer reaches shuffleBytes whether or
                    // not building the string succeeded.
                    SecureCodec.shuffleBytes(raw);
                }
                int current = roundState;
                int mask = current & 0x35;
                // Equals current + 0x35.
                int mixed = ((current | 0x35) & ~mask) + (mask << 1);
                roundCounter = mixed % 128;
                if (mixed % 2 == 0) {
                    int trap = 25 / 0;
                }
                return result;
            }
        }
        throw new IllegalArgumentException(decodeString(0, 23, '\u831c').intern());
    }

    public static ProvisioningPayload parseProvisioning(final String payload) throws IdpNetworkException {
        // Adding 63 advances the counter before the mod-128 reduction.
        int next = roundCounter + 63;
        roundState = next % 128;
        if (next % 2 != 0) {
            int trap = 91 / 0;
        }
        // A null payload fails before any JSON parsing.
        if (payload == null) {
            throw new IdpRuntimeException(decodeString(104, 36, '\0').intern(), new Object[0]);
        }

        try {
            final JSONObject map = new JSONObject(payload);
            // A status string that is not numeric raises NumberFormatException, handled below; a
            // missing key raises JSONException from getString.
            final int value = Integer.parseInt(map.getString(decodeString(140, 23, '\0').intern()));
            final String function = map.getString(decodeString(163, 19, '\u86aa').intern());

            if (value != 0) {
                throw new IdpNetworkException(decodeString(278, 94, '\0').intern());
            }

            int counter = roundCounter;
            int combined = counter | 0x33;
            int doubled = combined << 1;
            int negated = -(~(counter & 0x33) & combined);
            // Works out to counter + 0x33, because 2*(c|k) - (c^k) equals (c|k) + (c&k).
            int step = (doubled & negated) + (negated | doubled);
            roundState = step % 128;

            // The version defaults to protocol V1's and is replaced only when the JSON carries a
            // version field.
            int version = MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion();
            boolean hasVersion;
            if (step % 2 != 0) {
                hasVersion = map.has(decodeString(9511, 114, '\0').intern());
            } else {
                hasVersion = map.has(decodeString(182, 28, '\0').intern());
            }
            if (hasVersion) {
                version = Integer.parseInt(map.getString(decodeString(182, 28, '\0').intern()));
                int current = roundCounter;
                int mask = current & 0x43;
                // mixed equals current | 0x43, so the next line yields current + 0x43.
                int mixed = -(-(current ^ 0x43 | mask));
                roundState = (((mask | mixed) << 1) - (mixed ^ mask)) % 128;
            }

            byte[] raw = null;
            if (map.has(decodeString(210, 27, '\u966a').intern())) {
                int current = roundState;
                int mask = current & 0x4f;
                // Together with carry, round works out to current + 0x4f.
                int mixed = ~mask & (current | 0x4f);
                int carry = mask << 1;
                int round = (mixed & carry) + (mixed | carry);
                roundCounter = round % 128;
                if (round % 2 == 0) {
                    int trap = 41 / 0;
                }
                // Versions 1 and 2 carry the data field as Base64, version 3 goes through
                // ByteCodec.transform, and any other version fails; without the field raw stays
                // null.
                if (version == 1 || version == 2) {
                    raw = Base64.decode(map.getString(decodeString(210, 27, '\u966a').intern()).getBytes(), Base64.DEFAULT);
                    int latest = roundCounter;
                    int low = latest & 0x53;
                    int high = latest ^ 0x53 | low;
                    // Equals latest + 0x53.
                    roundState = ((low & high) + (high | low)) % 128;
                } else if (version == 3) {
                    raw = ByteCodec.transform(map.getString(decodeString(210, 27, '\u966a').intern()).getBytes());
                    int latest = roundState;
                    roundCounter = ((latest & 5) + (latest | 5)) % 128;
                } else {
                    throw new IdpRuntimeException(decodeString(237, 41, '\0').intern(), new Object[0]);
                }
            }

            // value is 0 here, since any other status was rejected above.
            final ProvisioningPayload result = new ProvisioningPayload(value, function, raw, version);
            int current = roundState;
            int mixed = current & ~0x65 | ~current & 0x65;
            int carry = -(-((current & 0x65) << 1));
            // Equals current + 0x65.
            roundCounter = ((mixed & carry) + (carry | mixed)) % 128;
            return result;

        } catch (final NumberFormatException exception) {
            final String message = decodeString(104, 36, '\0').intern();
            Object detail;
            try {
                // Reflectively calls a no-argument method, whose name decodeByteString supplies,
                // on the caught exception and attaches its result as the error detail.
                detail = NumberFormatException.class
                        .getMethod(decodeByteString(0, (byte) 0, 0), (Class<?>[]) null)
                        .invoke(exception, (Object[]) null);
            } catch (Throwable failure) {
                // Reflection wraps a failure of the invoked method in InvocationTargetException,
                // so its cause is rethrown in place of the wrapper.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(failure);
            }
            throw new IdpRuntimeException(message, new Object[] { detail });

        } catch (final JSONException exception) {
            // Malformed JSON and missing required keys surface as IdpNetworkException with the
            // original exception attached.
            throw new IdpNetworkException(exception, decodeString(278, 94, '\0').intern());
        }
    }

    // Decodes a string from the char table
    private static String decodeString(int start, int length, char key) {
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int counter = roundCounter;
            // Each char is the table entry XORed with index times charKey and with key, then
            // truncated to 16 bits.
            chars[index] = (char) (int) (charTable[start + index] ^ index * charKey ^ key);
            index++;
            roundState = (counter + 23) % 128;
        }
        return new String(chars);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception passes through without a
        // throws clause; the RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
