/*
 * Reads and decrypts stored records, writes text files, and checks whether stored data still
 * decrypts. Store access opens a SecureStore named by the CipherProvider's suffix and the given
 * id, closing it in a finally block. writeString and verifyFingerprint call methods found by
 * reflection. The names come from two decoders fed by the static byte arrays set up in the static
 * initializer. Checked exceptions from those calls are rethrown unchecked through rethrow.
 */
package util.crypto3;

import android.content.Context;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import util.keystore3.StorageException;
import util.keystore3.Store;
import util.database.SecureStore;

/**
 * Helpers for reading and writing stored records and checking fingerprint data.
 */
public class FingerprintHelper {
    private static byte[] keyBytes = null;
    private static int keyOffset;
    private static final byte[] encodedNames;
    private static int stateMarker;

    static {
        // initKeyBytes sets keyBytes and keyOffset before encodedNames is assigned.
        // decodeLookupName reads keyBytes, and decodeClassName reads encodedNames.
        initKeyBytes();
        encodedNames = new byte[]{};
        stateMarker = 32;
    }

    /**
     * algorithm must be a CipherProvider, or the cast throws ClassCastException. A null result
     * from getAll becomes an empty list.
     */
    public static List<byte[]> readFingerprintList(String cipherId, Store algorithm) throws StorageException {
        String store = ((CipherProvider) algorithm).getSuffix();
        SecureStore db = new SecureStore(store, cipherId);
        List<byte[]> records = new ArrayList<>();
        try {
            db.open();
            records = db.getAll();
        } finally {
            db.close();
        }
        if (records == null) {
            return new ArrayList<>();
        }
        return records;
    }

    /**
     * Delegates to the CipherProvider's decrypt and returns its output unchanged.
     */
    public static byte[] transformData(Store algorithm, byte[] recordBytes) throws StorageException {
        byte[] decodedData = ((CipherProvider) algorithm).decrypt(recordBytes);
        return decodedData;
    }

    /**
     * Looks up one record keyed by recordBytes in its own short-lived store session.
     */
    public static byte[] processData(String cipherId, Store algorithm, byte[] recordBytes) throws StorageException {
        String store = ((CipherProvider) algorithm).getSuffix();
        SecureStore db = new SecureStore(store, cipherId);
        try {
            db.open();
            return db.get(recordBytes);
        } finally {
            db.close();
        }
    }

    /**
     * Synchronized so concurrent writes from this class do not interleave.
     */
    public static synchronized void writeString(String filename, String content) {
        try {
            Context context = ApplicationContextHolder.getContext();
            try {
                OutputStream fos;
                try {
                    // Both the class name and the method name come from decodeClassName with
                    // arguments derived from encodedNames[32]. The method found takes a String and
                    // an int, and its result is used as an OutputStream.
                    Method openMethod = Class.forName(decodeClassName((byte) (-encodedNames[32]), (byte) (-encodedNames[32]), (byte) (-encodedNames[32]))).getMethod(decodeClassName((byte) ((encodedNames[32] + 1) & 0xFF), (byte) ((encodedNames[32] + 1) & 0xFF), (byte) ((encodedNames[32] + 1) & 0xFF)), String.class, Integer.TYPE);
                    fos = (OutputStream) openMethod.invoke(context, filename, 0);
                } catch (Throwable t) {
                    // Unwraps the reflective wrapper so the underlying exception propagates
                    // instead.
                    if (t.getCause() != null) {
                        throw t.getCause();
                    }
                    throw t;
                }
                // Closing the writer flushes the content and also closes fos; it uses the platform
                // default charset.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
                outputStreamWriter.write(content);
                outputStreamWriter.close();
            } catch (IOException ioException) {
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns true when storedValue decrypts. It returns false when the StorageException yields
     * either of the two texts below. Any other StorageException is rethrown.
     */
    public static boolean verifyFingerprint(Store algorithm, byte[] storedValue) throws StorageException {
        try {
            try {
                transformData(algorithm, storedValue);
                return true;
            } catch (StorageException cryptoException) {
                Object result;
                try {
                    // The method is named by decodeLookupName and invoked with no arguments. Its
                    // result is compared with equals, so a null or non-String result never
                    // matches.
                    result = StorageException.class.getMethod(decodeLookupName((byte) 0, (short) 0, (byte) 0)).invoke(cryptoException);
                } catch (Throwable t) {
                    if (t.getCause() != null) {
                        throw t.getCause();
                    }
                    throw t;
                }
                if ("Invalid device fingerprint data".equals(result)) {
                    return false;
                }
                try {
                    result = StorageException.class.getMethod(decodeLookupName((byte) 0, (short) 0, (byte) 0)).invoke(cryptoException);
                } catch (Throwable t2) {
                    if (t2.getCause() != null) {
                        throw t2.getCause();
                    }
                    throw t2;
                }
                if ("Error in AESCBCISO7816D4Padding algorithm.".equals(result)) {
                    return false;
                }
                throw cryptoException;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static void initKeyBytes() {
        keyBytes = new byte[0];
        keyOffset = 65;
    }

    /**
     * The output has 10 - 4*recordStart bytes and starts at 4*seedShift+103. Each later byte is
     * the previous one minus source[index] minus 7, reading from index 4*chunkIndex+4. If
     * source[4] were 2, the second byte would be 103-2-7=94.
     */
    private static String decodeLookupName(int seedShift, short chunkIndex, int recordStart) {
        int index = chunkIndex * 4 + 4;
        byte[] source = keyBytes;
        int trim = recordStart * 4;
        int value = seedShift * 4 + 103;
        byte[] tmp = new byte[10 - trim];
        int last = 9 - trim;
        int pos;
        if (source == null) {
            value = index++ + -value - 7;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            tmp[pos] = (byte) value;
            int next = pos + 1;
            if (pos == last) {
                // The hibyte constructor with 0 maps each byte to a char in the range 0–255.
                return new String(tmp, 0);
            }
            byte delta = source[index];
            index++;
            value = value + -delta - 7;
            pos = next;
        }
    }

    private static String decodeClassName(byte idx, int start, byte total) {
        // The output has 9*total+14 bytes and starts at 111-14*idx. Each later byte subtracts
        // bytes[read] plus 8, reading from 26-22*start.
        int length = total * 9 + 14;
        byte[] bytes = encodedNames;
        int value = 111 - idx * 14;
        int read = 26 - start * 22;
        byte[] outBuf = new byte[length];
        int i;
        if (bytes == null) {
            int adjusted = length + -read;
            read++;
            value = adjusted - 8;
            i = 0;
        } else {
            i = 0;
        }
        while (true) {
            int next = i + 1;
            outBuf[i] = (byte) value;
            if (next == length) {
                return new String(outBuf, 0);
            }
            byte delta = bytes[read];
            read++;
            value = value + -delta - 8;
            i = next;
        }
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates unchanged. The RuntimeException
        // return type lets callers write throw rethrow(...) to end a branch.
        throw (T) thrown;
    }
}
