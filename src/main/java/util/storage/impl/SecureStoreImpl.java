/*
 * Reads a set of text records through a native bridge and answers path checks through the same
 * bridge. loadEntries calls readRecords up to three times, passing single-element arrays whose
 * first slots it reads back afterward. When a call returns -102, it grows the record-length array
 * and then the byte buffer before reading again. Once a call returns 0, the buffer is cut into
 * strings using each record's length as a running offset. A private helper produces the charset
 * name used for that decoding.
 */
package util.storage.impl;

import com.welrotec.idp.mobile.core.IdpStorageException;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

import util.storage.api.SecureStore;
import util.device.token.NativeBridge;
import util.crypto.block.CharScrambler;

public class SecureStoreImpl implements SecureStore {

    // counters stepped on every call; an odd value at a check ends in a NullPointerException
    private static int lastSeed = 1;
    private static int seed;

    @Override
    public Set<String> loadEntries() throws IdpStorageException {
        // Starts with room for 10 record lengths and a 1-byte buffer. readRecords may change these
        // arrays, and numberOfRecords[0] is read back after the call.
        int[] numberOfRecords = new int[1];
        numberOfRecords[0] = 10;
        int i = 0;
        int j = 0;
        int[] lengthOfRecords = new int[10];

        int[] dataLength = new int[1];
        dataLength[0] = 1;
        byte[] readBuffer = new byte[1];

        Set<String> entries = new HashSet<>();

        int result = NativeBridge.INSTANCE.readRecords(readBuffer, dataLength, lengthOfRecords, numberOfRecords);

        // repeat read with larger number of entries if needed
        if (result == -102) {

            lastSeed = (seed + 73) % 128;

            // Only a count above 10 needs a bigger length array. Otherwise the existing 10 slots
            // are kept, and only the buffer check below can cause another read.
            if (numberOfRecords[0] > 10) {

                lastSeed = (seed + 83) % 128;

                if (lastSeed % 2 == 0) {
                    // Both branches do the same thing: they size the length array to the reported
                    // count and read again.
                    lengthOfRecords = new int[numberOfRecords[0]];
                    result = NativeBridge.INSTANCE.readRecords(readBuffer, dataLength, lengthOfRecords, numberOfRecords);
                }
                else {
                    lengthOfRecords = new int[numberOfRecords[0]];
                    result = NativeBridge.INSTANCE.readRecords(readBuffer, dataLength, lengthOfRecords, numberOfRecords);
                }

            }

        }

        // repeat read with larger buffer if needed
        if (result == -102) {

            lastSeed = (seed + 109) % 128;

            if (lastSeed % 2 == 0) {
                dataLength[1] = 0;
            }
            else {
                dataLength[0] = 0;
            }

            // sum up the lengths of all records
            while (i < lengthOfRecords.length) {

                lastSeed = (seed + 121) % 128;

                // The total byte count is the sum of all record lengths, starting from zero. For
                // example, lengths 3, 5 and 0 give 8.
                dataLength[0] = dataLength[0] + lengthOfRecords[i];
                i = i + 1;

                seed = (lastSeed + 19) % 128;

            }

            // allocate a larger byte buffer and read the data as one large block
            readBuffer = new byte[dataLength[0]];
            // The third read goes into a buffer sized to that total.
            result = NativeBridge.INSTANCE.readRecords(readBuffer, dataLength, lengthOfRecords, numberOfRecords);

            seed = (lastSeed + 71) % 128;

        }

        // Any other result skips parsing and leaves the set empty.
        if (result == 0) {

            seed = (lastSeed + 89) % 128;
            lastSeed = (seed + 75) % 128;

            // Records sit back to back, and j is the start offset of record i. With lengths 3, 5
            // and 0, the slices are [0,3) and [3,8), and j ends at 8.
            i = 0;

            // now build all the individual strings by getting the offset and length
            while (i < lengthOfRecords.length) {

                try {

                    // The charset name is decoded on every pass. An unsupported name throws
                    // UnsupportedEncodingException, and the catch below turns that into a skipped
                    // record.
                    String s = new String(readBuffer, j, lengthOfRecords[i], decodeString("\u20b5\ube5a\u7911\uc467\u2559\u1f59").intern());

                    seed = (lastSeed + 89) % 128;

                    // Zero-length records, including unused slots of the initial 10-slot array,
                    // yield an empty string and are not added. The HashSet also drops duplicate
                    // entries.
                    if (!s.equals("")) {

                        seed = (lastSeed + 57) % 128;

                        if (seed % 2 == 0) {
                            entries.add(s);
                        }
                        else {
                            entries.add(s);
                            throw null;
                        }
                    }

                    lastSeed = (seed + 121) % 128;

                } catch (UnsupportedEncodingException e) {
                    // a record that cannot be decoded is skipped
                }

                // The offset advances even when a record is skipped, so later records stay
                // aligned.
                j = j + lengthOfRecords[i];
                i = i + 1; // next record

                seed = (lastSeed + 57) % 128;

            }

        }

        seed = (lastSeed + 125) % 128;

        if (seed % 2 != 0) {
            throw null;
        }
        return entries;

    }

    @Override
    public boolean isValid(String filePath) throws IdpStorageException {

        seed = (lastSeed + 77) % 128;

        // Presence is decided entirely by the native bridge.
        boolean response = NativeBridge.INSTANCE.isPresent(filePath);

        seed = (lastSeed + 99) % 128;

        if (seed % 2 != 0) {
            throw null;
        }
        return response;

    }

    /**
     * These fixed key chars are passed to CharScrambler.decrypt with every pair.
     */
    private static char key0 = '\u6191';
    private static char key1 = '\u721f';
    private static char key2 = '\u8d1c';
    private static char key3 = '\u693c';

    // decodes an obfuscated string literal, two chars at a time
    private static String decodeString(String encoded) {
        lastSeed = (seed + 33) % 128;

        char[] input = encoded == null ? null : encoded.toCharArray();
        char[] output = new char[input.length];
        // The loop steps two chars at a time and reads input[i + 1], so the encoded text needs an
        // even length.
        for (int i = 0; i < output.length; i += 2) {
            lastSeed = (seed + 117) % 128;
            char[] pair = {input[i], input[i + 1]};
            CharScrambler.decrypt(pair, key0, key1, key2,
                    key3);
            output[i] = pair[0];
            output[i + 1] = pair[1];
        }

        // the first decoded char holds the length of the text
        char length = output[0];
        // The text starts after the length char. A length greater than output.length - 1 makes the
        // String constructor throw.
        return new String(output, 1, length);
    }
}
