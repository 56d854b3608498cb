package util.crypto2;

import util.codec4.CipherUtil;
import util.device.ByteArrayHolder;
import util.device.SecureCodec;
import util.entropy.SecureRandomSource;
import util.errors2.Environment;
import util.errors2.NativeCallException;
import util.errors3.FormattedRuntimeException;
import util.error.CodecException;
import util.provisioning2.KeyEnvelope;
import util.text.codec.SecureBytes;

public final class SecureBox {

// ═══════════════════════════════════════════
// Constants
// ═══════════════════════════════════════════

    private static final int[] keySizeA = {24};
    private static final int[] keySizeB = {24};
    private static final int[][] keySizes = {keySizeA, keySizeB};

// ═══════════════════════════════════════════
// Validation
// ═══════════════════════════════════════════

    private static boolean isSupportedSize(int keyLength, int version) {
        int[] sizes = keySizes[version - 1];
        boolean found = false;
        for (int s : sizes) {
            if (keyLength == s) {
                found = true;
                break;
            }
        }
        return found;
    }

// ═══════════════════════════════════════════
// Public API
// ═══════════════════════════════════════════

    public static KeyEnvelope newSession(
            int version,
            byte[] keyCode,
            byte[] publicKey,
            byte[] sessionKey,
            SecureRandomSource random,
            ByteArrayHolder returnOut) throws CodecException, NativeCallException {
        if (random == null) {
            throw new IllegalArgumentException(decodeString(0, 23, '\uacb7').intern());
        }
        if (returnOut == null) {
            throw new IllegalArgumentException(decodeString(0, 23, '\uacb7').intern());
        }
        byte[] entropyBytes = null;
        try {
            entropyBytes = random.randomBytes(20);
            byte[] encryptedKeyData = wrapPayload(keyCode, publicKey, sessionKey, returnOut, entropyBytes, random);
            return new KeyEnvelope(version, returnOut, encryptedKeyData);
        } finally {
            SecureCodec.shuffleBytes(entropyBytes);
        }
    }

    public static KeyBlock unwrapKey(int version, byte[] encrypted, byte[] privateKey)
            throws CodecException {
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decodeString(23, 17, '\u0000').intern());
        }
        if (!isValidKeyLength(version)) {
            throw new IllegalArgumentException(decodeString(40, 30, '\u2a11').intern() + version);
        }
        if (encrypted == null || privateKey == null) {
            throw new IllegalArgumentException(decodeString(0, 23, '\uacb7').intern());
        }
        if (!isSupportedSize(encrypted.length, version)) {
            throw new IllegalArgumentException(decodeString(70, 49, '\u0000').intern() + encrypted.length);
        }
        if (privateKey.length != 24) {
            throw new IllegalArgumentException(decodeString(119, 26, '\uda3d').intern());
        }
        byte[] decrypted = null;
        try {
            decrypted = CipherUtil.decryptRaw(privateKey, encrypted);

            switch (version) {
                case 1: {
                    decrypted[16] = hexDigit(decrypted[16]);
                    return parseKeyBlock(decrypted);
                }
                case 2: {
                    return parseKeyBlock(decrypted);
                }
                default:
                    throw new RuntimeException(decodeString(145, 41, '\u0000').intern());
            }

        } finally {
            SecureCodec.shuffleBytes(decrypted);
        }
    }

// ═══════════════════════════════════════════
// Wrap
// ═══════════════════════════════════════════

    private static byte[] wrapPayload(
            byte[] keyCode,
            byte[] publicKey,
            byte[] sessionKey,
            ByteArrayHolder returnOut,
            byte[] entropyBytes,
            SecureRandomSource random)
            throws CodecException, NativeCallException {
        byte[] paddedKeyBytes = null;
        byte[] tagA = null;
        byte[] fullPayload = null;
        try {
            if (Environment.getChainProvider().isDebuggerAttached()) {
                throw new FormattedRuntimeException(decodeString(23, 17, '\u0000').intern());
            }
            if (keyCode == null || publicKey == null) {
                throw new IllegalArgumentException(decodeString(0, 23, '\uacb7').intern());
            }
            if (sessionKey == null) {
                throw new IllegalArgumentException(decodeString(0, 23, '\uacb7').intern());
            }
            if (keyCode.length < 2 || keyCode.length > 14) {
                throw new IllegalArgumentException(decodeString(224, 32, '\u2ca5').intern());
            }
            paddedKeyBytes = SecureBytes.fillBytes(keyCode, 2, 14, 8, false, random);
            tagA = returnOut.toByteArray();
            fullPayload = new byte[tagA.length + paddedKeyBytes.length];
            fullPayload = SecureCodec.concatBytes(tagA, paddedKeyBytes);
            return CipherUtil.rsaEncrypt(sessionKey, publicKey, fullPayload);
        } finally {
            SecureCodec.shuffleBytes(paddedKeyBytes);
            SecureCodec.shuffleBytes(tagA);
            SecureCodec.shuffleBytes(fullPayload);
        }
    }

    // ═══════════════════════════════════════════
// Validation
// ═══════════════════════════════════════════

    public static boolean isValidKeyLength(int keyLength) {
        boolean valid = true;
        if (keyLength < 1 || keyLength > 2) {
            valid = false;
        }
        return valid;
    }

// ═══════════════════════════════════════════
// Decode
// ═══════════════════════════════════════════

    // Expects 16 data bytes, one version byte and 0xFF padding up to 24 bytes.
    private static KeyBlock parseKeyBlock(byte[] data) throws CodecException {
        if (data.length != 24) {
            throw new IllegalArgumentException(decodeString(70, 49, '\u0000').intern());
        }
        for (int i = 17; i < data.length; i++) {
            if ((byte) 0xFF != data[i]) {
                throw new IllegalArgumentException(decodeString(186, 38, '\u5e62').intern());
            }
        }
        KeyBlock result = new KeyBlock();
        KeyBlock.setData(result, new byte[16]);
        KeyBlock.setVersion(result, data[16]);
        SecureCodec.copyBytesInto(data, 0, KeyBlock.dataOf(result), 0, KeyBlock.dataOf(result).length);
        return result;
    }

// ═══════════════════════════════════════════
// Internal Types
// ═══════════════════════════════════════════

    public static class KeyBlock {

        private byte[] data;
        private int version;

        public byte[] getData() {
            return data;
        }

        public static byte[] setData(KeyBlock keyBlock, byte[] value) {
            return keyBlock.data = value;
        }

        public int getVersion() {
            return version;
        }

        public static int setVersion(KeyBlock keyBlock, int value) {
            return keyBlock.version = value;
        }

        public static byte[] dataOf(KeyBlock keyBlock) {
            return keyBlock.data;
        }
    }

// ═══════════════════════════════════════════
// Decode (Version 1)
// ═══════════════════════════════════════════

    // Reads a packed decimal byte (two nibbles) as a number; returns -1 if the digit is not decimal.
    public static byte hexDigit(byte b) {
        byte hi;
        if (((b >> 4) & 0x0F) > 9) {
            hi = (byte) (b & 0x0F);
        } else {
            hi = b;
        }
        if ((b & 0x0F) > 9) {
            hi = (byte) ((b >> 4) & 0x0F);
        }
        byte lo;
        int loByte = hi & 0x0F;
        if (loByte > 9) {
            lo = -1;
        } else {
            lo = (byte) (loByte + ((hi >> 4) & 0x0F) * 10);
        }
        return lo;
    }

    private static long mask;
    private static char[] charTable;
    private static int seed = 1;
    private static int lastState;

    static {
        initConstants();
        if (keySizes.length != 2) {
            String detail = decodeString(256, 4, '\u4145').intern() + keySizes.length + decodeString(260, 1, '\u0000').intern();
            throw new RuntimeException(decodeString(70, 49, '\u0000').intern() + detail);
        }
    }

    public static void initConstants() {
        mask = 5094095455621789975L;
        charTable = new char[]{};
    }

    // Decodes a string from the character table with a position-dependent mask.
    private static String decodeString(int offset, int length, char modifier) {
        seed = (lastState + 91) % 128;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (charTable[offset + i] ^ (char) (i * mask) ^ modifier);
        }
        String decoded = new String(result);
        lastState = (seed + 53) % 128;
        return decoded;
    }
}
