/*
 * Supplies random strings, bytes and numbers. createRandom obtains a SecureRandom through a
 * reflective static call whose class and method names are rebuilt from the byte blob by intlStr
 * and whose argument comes from decryptToString; randomString then draws from that SecureRandom
 * reflectively and maps each draw to a character. randomBytes, nextInt and nextLong delegate to a
 * KeyStoreHelper instead, and the result code of fillBuffer is checked by MessageTable.verify. The
 * static initializer must fill blob and keyData before any decoding, and the random-producing
 * methods rewrite the shared static ints id and index modulo 128.
 */
package util.entropy;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import util.crypto.block.BlockCipher;
import util.device.MessageTable;
import util.errors2.KeyStoreHelper;
import util.errors2.NativeCallException;

public class SecureRandomSource {
    /**
     * Backend for randomBytes, nextInt and nextLong, fixed when the instance is constructed.
     */
    private KeyStoreHelper keyStore;
    private static int index;
    private static int[] keyData;
    private static byte[] blob;
    /**
     * When non-null, new instances use it instead of KeyStoreHelper.INSTANCE; the static
     * initializer resets it to null.
     */
    private static KeyStoreHelper cached;
    private static int id;
    private static int games;

    public SecureRandomSource() {
        this.keyStore = cached != null ? cached : KeyStoreHelper.INSTANCE;
    }

    static {
        // Order matters: blob and keyData must be assigned before intlStr or decryptToString read
        // them; index is then derived from id = 0, giving 93.
        SecureRandomSource.initBlob();
        SecureRandomSource.id = 0;
        SecureRandomSource.index = 1;
        SecureRandomSource.initKeys();
        cached = null;
        SecureRandomSource.index = (SecureRandomSource.id + 93) % 128;
    }

    private static void initBlob() {
        byte[] data = new byte[]{};
        blob = data;
        games = 45;
    }

    // Builds a string by walking the blob with a running difference.
    private static String intlStr(int start, int offset, int length) {
        // Each output byte is the previous one minus (next blob byte + 3), starting from 110 -
        // start; e.g. start 100 gives a first byte of 10, and a blob byte of 2 then gives 5. The
        // result always has length + 7 bytes, so the blob must hold length + 6 entries from index
        // 44 - offset onward.
        int value = 110 - start;
        byte[] source = blob;
        int position = 44 - offset;
        byte[] result = new byte[length + 7];
        int last = length + 6;
        int count = 0;
        if (source == null) {
            value = position++ + -value - 3;
        }
        while (true) {
            result[count] = (byte) value;
            if (count == last) {
                // The hibyte-0 String constructor turns each byte into the char with the same low
                // 8 bits, so negative bytes map to 0x80..0xFF.
                return new String(result, 0);
            }
            byte delta = source[position];
            position++;
            value = value + -delta - 3;
            count++;
        }
    }

    public String randomString(int length) {
        try {
            SecureRandom secureRandom = this.createRandom();
            StringBuilder stringBuilder = new StringBuilder();
            int state = SecureRandomSource.index;
            int low = state & 0x63;
            int high = -(-(state | 0x63));
            SecureRandomSource.id = (((low | high) << 1) - (high ^ low)) % 128;
            // Loops until the builder reaches length characters; one character is appended per
            // draw, so a length of 0 or less yields an empty string.
            while (stringBuilder.length() < length) {
                int current = SecureRandomSource.id;
                int part = current & 0x31;
                SecureRandomSource.index = (((current | 0x31) & ~part) - ~-(-(part << 1)) - 1) % 128;
                int value;
                try {
                    Object[] arguments = {96};
                    byte[] data = SecureRandomSource.blob;
                    // Reflective call on the decoded class and method with argument 96. An
                    // exception thrown by the target arrives wrapped, so the catch below rethrows
                    // the underlying cause instead of the wrapper.
                    Class<?> randomClass = Class.forName(SecureRandomSource.intlStr((byte) -data[49], (byte) data[41], (byte) (data[6] + 1)));
                    byte key = data[12];
                    value = (Integer) randomClass.getMethod(SecureRandomSource.intlStr((byte) key, (byte) data[4], (byte) key), int.class)
                            .invoke(secureRandom, arguments);
                } catch (Throwable throwable) {
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }
                int bit = value & 0x20;
                // The bit expression equals value + 32: a draw of 33 appends 'A' (65).
                stringBuilder.append((char) (((value | 0x20) & ~bit) - ~(bit << 1) - 1));
                SecureRandomSource.id = (SecureRandomSource.index + 119) % 128;
            }
            String string = stringBuilder.toString();
            int current = SecureRandomSource.index;
            int sum = (current & 0x14) + (current | 0x14) - 1;
            SecureRandomSource.id = sum % 128;
            if (sum % 2 != 0) {
                int fault = 69 / 0;
            }
            return string;
        } catch (Throwable throwable) {
            // Passes the original throwable on unchanged, checked or not, without wrapping it.
            throw rethrow(throwable);
        }
    }

    public byte[] randomBytes(int length) throws NativeCallException {
        int state = SecureRandomSource.id;
        int sum = (state ^ 0xd) + ((state & 0xd) << 1);
        int current = sum % 128;
        SecureRandomSource.index = current;
        byte[] buffer = new byte[length];
        if (sum % 2 == 0) {
            int fault = 72 / 0;
        }
        // A length of 0 skips the keystore call and returns an empty array; a negative length has
        // already failed at new byte[].
        if (length > 0) {
            int next = (current ^ 0x6b) + ((current & 0x6b) << 1);
            SecureRandomSource.id = next % 128;
            int result = this.keyStore.fillBuffer(buffer);
            try {
                // The catches below cover checked exceptions that MessageTable.verify can throw;
                // each becomes an IdpRuntimeException that keeps the message and has the original
                // as its cause.
                MessageTable.verify(result);
                if (next % 2 != 0) {
                    int fault = 77 / 0;
                }
                SecureRandomSource.id = (SecureRandomSource.index + 27) % 128;
            }
            catch (DeviceFingerprintException deviceFingerprintException) {
                throw new IdpRuntimeException(deviceFingerprintException.getMessage(), deviceFingerprintException);
            }
            catch (PasswordManagerException passwordManagerException) {
                throw new IdpRuntimeException(passwordManagerException.getMessage(), passwordManagerException);
            }
            catch (IdpStorageException idpStorageException) {
                throw new IdpRuntimeException(idpStorageException.getMessage(), idpStorageException);
            }
        }
        int tail = SecureRandomSource.id + 45;
        SecureRandomSource.index = tail % 128;
        if (tail % 2 == 0) {
            throw null;
        }
        return buffer;
    }

    /**
     * Decrypts each pair of ints into four 16-bit chars: the high and low halves of
     * data[position], then those of data[position + 1]. data must have even length, and length may
     * not exceed 2 * data.length or the String constructor throws.
     */
    private static String decryptToString(int[] data, int length) {
        SecureRandomSource.index = (SecureRandomSource.id + 81) % 128;
        char[] result = new char[data.length << 1];
        // processBlock receives a clone, so any change it makes to the key does not reach the
        // shared keyData.
        int[] key = keyData.clone();
        for (int position = 0; position < data.length; position += 2) {
            SecureRandomSource.id = (SecureRandomSource.index + 19) % 128;
            int first = data[position];
            int second = data[position + 1];
            char[] block = {(char) (first >> 16), (char) first, (char) (second >> 16), (char) second};
            BlockCipher.processBlock(block, key, false);
            // Each int pair yields four chars, so the output offset is twice the input position:
            // the pair at position 2 fills result[4..7].
            int offset = position << 1;
            result[offset] = block[0];
            result[offset + 1] = block[1];
            result[offset + 2] = block[2];
            result[offset + 3] = block[3];
        }
        return new String(result, 0, length);
    }

    public int nextInt() {
        int state = SecureRandomSource.index;
        int part = state & 0x65;
        int sum = ((state | 0x65) & ~part) - ~-(-(part << 1)) - 1;
        SecureRandomSource.id = sum % 128;
        if (sum % 2 != 0) {
            this.keyStore.readCount();
            throw null;
        }
        // The count comes straight from the keystore helper; this method only updates the shared
        // state around the call.
        int count = this.keyStore.readCount();
        int current = SecureRandomSource.id;
        SecureRandomSource.index = ((current & ~0x29 | ~current & 0x29) + ((current & 0x29) << 1)) % 128;
        return count;
    }

    /**
     * Builds the SecureRandom through a reflective static method that takes the decrypted string
     * as its single argument.
     */
    public SecureRandom createRandom() {
        try {
            int state = SecureRandomSource.id;
            int part = state & 0x3f;
            SecureRandomSource.index = (((state | 0x3f) & ~part) - ~-(-(part << 1)) - 1) % 128;
            SecureRandom secureRandom;
            try {
                String string = SecureRandomSource.decryptToString(new int[]{}, 8).intern();
                try {
                    Object[] arguments = {string};
                    byte[] data = SecureRandomSource.blob;
                    secureRandom = (SecureRandom) Class.forName(SecureRandomSource.intlStr((byte) -data[49], (byte) data[41], (byte) (data[6] + 1)))
                            .getMethod(SecureRandomSource.intlStr((byte) data[26], (byte) data[12], (byte) -data[49]), String.class).invoke(null, arguments);
                } catch (Throwable throwable) {
                    // An exception from the reflected method arrives wrapped; unwrapping it lets a
                    // NoSuchAlgorithmException reach the catch below.
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }
            }
            catch (NoSuchAlgorithmException noSuchAlgorithmException) {
                String message;
                try {
                    byte[] data = SecureRandomSource.blob;
                    message = (String) NoSuchAlgorithmException.class.getMethod(SecureRandomSource.intlStr((byte) data[26], (byte) data[35], (byte) -data[34]), new Class<?>[0]).invoke(noSuchAlgorithmException, new Object[0]);
                } catch (Throwable throwable) {
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }
                throw new IdpRuntimeException(noSuchAlgorithmException, message, new Object[0]);
            }
            int current = SecureRandomSource.index;
            int low = current & 0x53;
            int high = current ^ 0x53 | low;
            SecureRandomSource.id = (((low | high) << 1) - (low ^ high)) % 128;
            int lowBits = current & 0x11;
            int highBits = current ^ 0x11 | lowBits;
            int sum = ((lowBits | highBits) << 1) - (highBits ^ lowBits);
            SecureRandomSource.id = sum % 128;
            if (sum % 2 != 0) {
                int fault = 94 / 0;
            }
            return secureRandom;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public long nextLong() {
        int state = SecureRandomSource.id;
        int sum = (state & ~0x59 | ~state & 0x59) + ((state & 0x59) << 1);
        SecureRandomSource.index = sum % 128;
        long value;
        if (sum % 2 == 0) {
            // Both branches read the long from the keystore helper; the value is returned without
            // change.
            value = this.keyStore.readLong();
            int fault = 43 / 0;
        } else {
            value = this.keyStore.readLong();
        }
        return value;
    }

    public static void initKeys() {
        int[] data = new int[]{};
        keyData = data;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, so the unchecked cast lets checked
        // exceptions escape; callers write throw rethrow(...) because this method never returns
        // normally.
        throw (T) thrown;
    }
}
