/*
 * Parses a fixed 10-byte header into a version, a 3-byte serial, a flags byte, a byte split into
 * two 4-bit fields, and a 4-byte checksum. The constructor checks that the input is non-null and
 * exactly 10 bytes long, then copies the fields. The getters return those fields while advancing
 * the static counters phase and cursor, which all instances share.
 */
package util.msp.keys;

import com.welrotec.idp.mobile.msp.exception.MspException;

import util.device.SecureCodec;
import util.crypto.block.CharCipher;

public class KeyHeader {

    private byte version;
    private byte[] serial;
    private byte flags;
    private byte packed;
    private byte[] checksum;

    public KeyHeader(byte[] data) throws MspException {
        SecureCodec.requireAllNotNull(new Object[]{data});

        // Any other length is rejected with MspException code -1; the message is decoded at run
        // time.
        if (data.length != 10) {
            throw new MspException(-1, decodeString("").intern());
        }

        version = data[0];

        // Layout: byte 0 is the version, bytes 1–3 the serial, byte 4 the flags, byte 5 the packed
        // value and bytes 6–9 the checksum. The copied arrays do not change if the caller later
        // modifies data.
        serial = new byte[3];
        serial[0] = data[1];
        serial[1] = data[2];
        serial[2] = data[3];

        flags = data[4];

        packed = data[5];

        checksum = new byte[4];
        checksum[0] = data[6];
        checksum[1] = data[7];
        checksum[2] = data[8];
        checksum[3] = data[9];
    }

    private static int phase = 1;
    private static int cursor;

    private static long decodeKey = -2621115517193582057L;

    /**
     * Permutes the characters with decodeKey through CharCipher.permute. It then rewrites
     * characters from index 4 onward, using a step chosen by the parity of phase, and drops the
     * first four.
     */
    private static String decodeString(String ciphertext) {
        char[] data = ciphertext != null ? (ciphertext.toCharArray()) : null;
        char[] key = CharCipher.permute(decodeKey, data);
        cursor = (phase + 97) % 128;
        int i = 4;
        while (i < key.length) {
            int state = phase + 71;
            cursor = state % 128;
            if (state % 2 != 0) {
                key[i] = (char) ((key[i] | key[i >> 3]) - decodeKey * (i >>> 5));
                i += 103;
                continue;
            }
            key[i] = (char) (key[i] ^ key[i % 4] ^ decodeKey * (i - 4));
            i++;
        }

        return new String(key, 4, (int) (key.length - 4));
    }


    public byte getPackedLow() {
        cursor = (phase + 33) % 128;
        // Low nibble: a packed value of 0xA7 gives 7.
        byte out = (byte) (packed & 0xF);
        int next = cursor + 19;
        phase = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return out;
    }

    public byte getFlags() {
        cursor = (phase + 109) % 128;
        byte out = flags;
        phase = (cursor + 53) % 128;

        return out;
    }

    public byte getPackedHigh() {
        // The & 0xF removes sign extension: (byte) 0xA7 >> 4 gives -6, and masking it yields 0xA.
        byte out = (byte) ((packed >> 4) & 0xF);
        int next = phase + 81;
        cursor = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return out;
    }

    public byte[] getChecksum() {
        int next = phase + 3;
        cursor = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        // Returns the internal array itself, so changes the caller makes to it alter this header.
        return checksum;
    }

    public byte[] getSerial() {
        int next = phase + 35;
        cursor = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return serial;
    }

    public byte getVersion() {
        int state = cursor;
        int next = state + 75;
        phase = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        byte out = version;
        phase = (state + 37) % 128;

        return out;
    }
}
