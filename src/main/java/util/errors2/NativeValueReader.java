package util.errors2;

import util.device.MessageTable;

/**
 * Reads one native int through KeyStoreHelper into a one-element array and checks the returned
 * status with MessageTable.verify. Each method returns that int zero-extended to a long, or 0 if
 * verify throws. readHandleValue fills the array through readInts and readCountValue through
 * processInts. Both methods step the shared maskValue and maskResult counters modulo 128.
 */
public class NativeValueReader {

    // Counters stepped on every call; their parity picks between equivalent branches.
    private static int maskValue = 1;
    private static int maskResult;

    public static long readHandleValue() {
        int current = maskResult;
        int flipped = current ^ 1;
        int sum = ((current & 1 | flipped) << 1) - flipped;
        maskValue = sum % 128;

        int[] valueHolder;
        int status;
        if (sum % 2 == 0) {
            // The single-element array acts as an out-parameter that the native call fills in;
            // both parity branches do the same thing.
            valueHolder = new int[1];
            status = KeyStoreHelper.INSTANCE.readInts(valueHolder);
        } else {
            valueHolder = new int[1];
            status = KeyStoreHelper.INSTANCE.readInts(valueHolder);
        }
        try {
            // If verify throws any Exception, the value is replaced by 0 instead of the exception
            // reaching the caller.
            MessageTable.verify(status);
            int value = maskResult;
            int diff = value ^ 0x69;
            int carry = (value & 0x69) << 1;
            maskValue = ((diff ^ carry) + ((carry & diff) << 1)) % 128;
        } catch (Exception cancelled) {
            valueHolder[0] = 0;
        }
        // Masking reads the int as unsigned; for example, -1 becomes 4294967295.
        long result = 0xFFFFFFFFL & valueHolder[0];
        int value = maskValue;
        int common = value & 0x1f;
        int next = ((value | 0x1f) & ~common) + (common << 1);
        maskResult = next % 128;
        if (next % 2 != 0) {
            int trap = 50 / 0;
        }
        return result;
    }

    public static long readCountValue() {
        int current = maskValue;
        maskResult = (((current | 0x50) << 1) - (current ^ 0x50) - 1) % 128;

        int[] valueHolder = new int[1];
        // This follows the same out-parameter, verify and fallback-to-0 pattern as
        // readHandleValue.
        int status = KeyStoreHelper.INSTANCE.processInts(valueHolder);
        try {
            MessageTable.verify(status);
            int value = maskValue;
            int common = value & 1;
            maskResult = (((value ^ 1 | common) << 1) - ((value | 1) & ~common)) % 128;
        } catch (Exception cancelled) {
            valueHolder[0] = 0;
        }
        long result = 0xFFFFFFFFL & valueHolder[0];
        int next = maskValue + 15;
        maskResult = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return result;
    }

}
