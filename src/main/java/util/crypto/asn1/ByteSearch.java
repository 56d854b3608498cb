/*
 * Finds the first position of one byte value in a byte array by a linear scan, either over the
 * whole array or from a given start index; the whole-array form delegates to the other with start
 * 0. Each call also reads and rewrites the class's two static counters, flowState and flowToken,
 * so their values depend on every earlier call in the class.
 */
package util.crypto.asn1;

import util.device.SecureCodec;

public class ByteSearch {

    /**
     * Returns the first index of elementToFind anywhere in byteArray, or -1 when the byte does not
     * occur.
     */
    public static int indexOf(final byte[] byteArray, final byte elementToFind) {
        // The bit expressions below reduce to addition: doubled plus negated equals flowToken +
        // 0x57, so flowToken 0 sets flowState to 87.
        int token = flowToken;
        int doubled = (token ^ 0x57 | token & 0x57) << 1;
        int negated = -(~token & 0x57 | token & ~0x57);
        int sum = (doubled & negated) + (negated | doubled);
        flowState = sum % 128;

        if (sum % 2 == 0) {
            Object[] args = new Object[0];
            args[0] = byteArray;
            SecureCodec.requireAllNotNull(args);
        } else
            SecureCodec.requireAllNotNull(new Object[] { byteArray });

        int index = indexOf(byteArray, elementToFind, 0);

        int next = flowToken;
        int nextDoubled = (next ^ 0x4b | next & 0x4b) << 1;
        int nextNegated = -(~next & 0x4b | next & ~0x4b);
        int nextSum = ((nextDoubled | nextNegated) << 1) - (nextNegated ^ nextDoubled);
        flowState = nextSum % 128;

        if (nextSum % 2 == 0)
        {
            int trap = 5 / 0;
        }

        return index;
    }

    /**
     * Returns the first index i >= startIndex with byteArray[i] == elementToFind, or -1; a
     * startIndex at or past the length returns -1 without reading, and a negative one fails on the
     * first array access.
     */
    public static int indexOf(final byte[] byteArray, final byte elementToFind, int startIndex) {

        int state = flowState;
        int common = state & 0x1f;
        int merged = state | 0x1f;
        flowToken = ((common & merged) + (merged | common)) % 128;

        SecureCodec.requireAllNotNull(new Object[] { byteArray });

        int token = flowToken;
        flowState = (((token ^ 0x59 | token & 0x59) << 1) - (~token & 0x59 | token & ~0x59)) % 128;

        while (startIndex < byteArray.length) {
            int current = flowToken;
            int next = ((current & ~0x51 | ~current & 0x51) + ((current & 0x51) << 1)) % 128;
            flowState = next;

            // Example: {3, 7, 7} with element 7 returns 1 from start 0, 2 from start 2, and -1
            // from start 3.
            if (byteArray[startIndex] == elementToFind)
            {
                int found = ((next & 0x38) + (next | 0x38) - 1) % 128;
                flowToken = found;
                int foundLow = found & 0x3b;
                flowState = (foundLow - ~-(-(found ^ 0x3b | foundLow)) - 1) % 128;

                return startIndex;
            }
            // advances startIndex by one
            startIndex = -2 - ~((startIndex ^ 2) + ((startIndex & 2) << 1));
            int low = next & 0x15;
            int high = -(-(next | 0x15));
            flowToken = (((low | high) << 1) - (low ^ high)) % 128;
        }

        int end = flowState;
        int endDoubled = (end ^ 0x29 | end & 0x29) << 1;
        int endNegated = -(~end & 0x29 | end & ~0x29);
        int endSum = ((endDoubled | endNegated) << 1) - (endNegated ^ endDoubled);
        flowToken = endSum % 128;

        if (endSum % 2 != 0)
        {
            throw null;
        }

        return -1;
    }

    // call counters mixed on every call; their parity picks branches that throw
    private static int flowState = 1;
    private static int flowToken;
}
