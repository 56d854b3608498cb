package util.errors2;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import java.io.IOException;

import util.keystore.KeyVault;

/**
 * Rebuilds a name from the static tables in decodeString and uses it as the KeyVault entry.
 * decodeBytes loads the bytes stored under that name. store finishes KeyStoreHelper and then
 * persists under the same name. release finishes KeyStoreHelper and clears KeyVault. All the
 * methods step the shared stateValue and stateMarker counters modulo 128.
 */
public final class StringDecoder {

    private static short[] encodedShorts;

    private static byte[] encodedBytes = {0x33, 0x24, 0x26, 0x25, 0x00};

    // Counters stepped on every call; their parity picks between equivalent branches.
    private static int stateValue = 1;
    private static int stateMarker;

    /**
     * These three values are combined with decodeString's arguments to give the output length, the
     * starting table index and the first character.
     */
    private static int decodeOffset = 49;
    private static int decodeKey = 68187933;
    private static int decodeSeed = -1480951143;

    public static byte[] decodeBytes() throws PasswordManagerException, NativeCallException {
        int value = stateValue;
        stateMarker = ((value ^ 30) + ((value & 30) << 1) - 1) % 128;

        // The name is rebuilt on each call, and store uses the same arguments, so load and persist
        // refer to the same entry.
        byte[] decoded = KeyVault.load(decodeString(-68187933, (short) -42, 1480951227, (byte) 0, -44).intern());
        int marker = stateMarker;
        int sum = (marker ^ 0x55) + ((marker & 0x55) << 1);
        stateValue = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
        return decoded;
    }

    public static void release() {
        int marker = stateMarker;
        int sum = (marker ^ 0x19) + ((marker & 0x19) << 1);
        stateValue = sum % 128;
        int parity = sum % 2;
        // If finish throws, the throwable is swallowed, and KeyVault is still cleared on that
        // path.
        try {
            if (parity == 0) {
                KeyStoreHelper.INSTANCE.finish();
                int trap = 55 / 0;
            } else {
                KeyStoreHelper.INSTANCE.finish();
            }
        } catch (Throwable swallow) {
            KeyVault.clear();
            int shifted = stateValue + 56;
            stateMarker = (~shifted + (shifted << 1)) % 128;
            return;
        }
        stateValue = (-2 - ~(stateMarker + 34)) % 128;
        KeyVault.clear();
        int shifted = stateValue + 56;
        stateMarker = (~shifted + (shifted << 1)) % 128;
    }

    public static void store() throws IOException {
        int value = stateValue;
        int common = value & 0x47;
        stateMarker = (common + (value ^ 0x47 | common)) % 128;
        // KeyStoreHelper is finished before the vault is persisted; an IOException from persist
        // reaches the caller.
        KeyStoreHelper.INSTANCE.finish();
        KeyVault.persist(decodeString(-68187933, (short) -42, 1480951227, (byte) 0, -44).intern());
        int next = stateValue + 57;
        stateMarker = next % 128;
        if (next % 2 != 0) {
            int trap = 54 / 0;
        }
    }

    private static String decodeString(int offset, short key, int xorKey, byte seedXor, int seedAdjust) {
        StringBuilder sb = new StringBuilder();
        int base = decodeOffset;
        int length = seedAdjust + base;
        int skip = 0;
        // A computed length of -1 means the real length is read from the table entry at decodeKey
        // + offset.
        boolean hasSeed = (length == -1);

        if (hasSeed) {
            int next;
            if (encodedBytes != null) {
                length = (byte) (encodedBytes[decodeKey + offset] + base);
                next = stateValue + 119;
            } else {
                length = (short) (encodedShorts[decodeKey + offset] + base);
                next = stateValue + 121;
            }
            stateMarker = next % 128;
        }

        // A length of zero or less produces an empty string.
        if (length > 0) {
            int next = stateValue + 5;
            int marker = next % 128;
            stateMarker = marker;
            int pos;
            if (next % 2 != 0) {
                pos = offset + length >>> 3 >> decodeKey;
                if (hasSeed) {
                    marker += 83;
                    stateValue = marker % 128;
                    skip = 1;
                }
            } else {
                pos = offset + length - 2 + decodeKey;
                if (hasSeed) {
                    marker += 83;
                    stateValue = marker % 128;
                    skip = 1;
                }
            }
            // skip moves the starting index one entry further when the length came from the table.
            int ki = pos + skip;
            // The first character comes only from xorKey and decodeSeed, not from the table.
            char prev = (char) (xorKey + decodeSeed);
            sb.append(prev);

            // Each later character is built from the previous one, so the characters must be
            // produced in order. On the odd branch the table index moves back by one each step.
            for (int idx = 1; idx < length; idx++) {
                int nextKi;
                int code;
                if (encodedBytes != null) {
                    int step = stateMarker + 51;
                    stateValue = step % 128;
                    if (step % 2 == 0) {
                        nextKi = ki + 100;
                        code = prev % ((byte) (encodedBytes[ki] + key) & seedXor);
                    } else {
                        nextKi = ki - 1;
                        short mixed = (byte) (encodedBytes[ki] + key);
                        code = prev + (mixed ^ seedXor);
                    }
                } else {
                    nextKi = ki - 1;
                    short mixed = (short) (encodedShorts[ki] + key);
                    code = prev + (mixed ^ seedXor);
                }
                prev = (char) code;
                ki = nextKi;
                sb.append(prev);
            }
        }
        return sb.toString();
    }
}
