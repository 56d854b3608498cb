/*
 * Maps the element's value to a point-of-initiation method on the Output sink. One accepted code
 * selects STATIC, another selects DYNAMIC, and any other value raises ByteFailure. The accepted
 * codes and the error message are not held as plain text. decode builds them from encoded literals
 * each time they are compared, and the String hashCode is checked before equals. cursor and lastTp
 * are static counters shared by all calls and updated throughout.
 */
package util.emv.qr.handlers;

import com.welrotec.idp.mobile.qr.emv.transaction.PointOfInitiationMethod;

import util.qr.emv.config.output.Output;
import util.errors.ByteFailure;
import util.model.Node2;
import util.qr.emv.parser.DataElementHandler;
import util.qr.emv.parser.Sink;

public class PointOfInitiationHandler implements DataElementHandler {
    /**
     * Subtracted from each shifted char in decode. It is only read, never reassigned.
     */
    private static int shiftBy = 83;

    private static int lastTp = 0;

    // Decodes a string literal by shifting each char, then rotating and optionally reversing the result.
    private static String decode(int length, int rotation, int offset, boolean reverse, String encoded) {
        char[] chars = null;
        int step = lastTp;
        cursor = (step + 49) % 128;
        if (encoded != null) {
            step += 87;
            cursor = step % 128;
            chars = encoded.toCharArray();
            if (step % 2 == 0) {
                int trap = 60 / 0;
            }
        }
        // The result always has exactly length chars. The input must hold at least that many,
        // because every index below length is read.
        char[] decoded = new char[length];
        int i = 0;
        while (i < length) {
            int next = lastTp + 69;
            cursor = next % 128;
            if (next % 2 == 0) {
                decoded[i] = (char) ((decoded[i] = (char) (offset % chars[i])) >>> shiftBy);
                i += 77;
            } else {
                // On this path each char is raised by offset and then lowered by shiftBy. With
                // offset 132 and shiftBy 83, each char rises by a net 49, and i moves on by one.
                decoded[i] = (char) ((decoded[i] = (char) (chars[i] + offset)) - shiftBy);
                i++;
            }
        }
        // Rotates left by rotation. For "abcde" with rotation 2, rest is 3: copy[0..2) goes to the
        // tail and copy[2..5) to the head, giving "cdeab". rotation must not exceed length, or
        // arraycopy throws.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            int rest = length - rotation;
            System.arraycopy(copy, 0, decoded, rest, rotation);
            System.arraycopy(copy, rotation, decoded, 0, rest);
        }
        // Reverses the rotated chars, so "cdeab" becomes "baedc".
        if (reverse) {
            char[] reversed = new char[length];
            int j = 0;
            while (j < length) {
                reversed[j] = decoded[length - j - 1];
                j++;
            }
            decoded = reversed;
        }
        String result = new String(decoded);
        int last = lastTp + 89;
        cursor = last % 128;
        if (last % 2 == 0) {
            throw null;
        }
        return result;
    }

    private static int cursor = 1;

    @Override
    public void handle(Node2 node, Sink sink) throws ByteFailure {
        cursor = (lastTp + 35) % 128;
        String value = node.getName();
        // Compares the hash first, the way a Java string switch does. Equal strings have equal
        // hashCodes, so a value whose hash is neither 1568 nor 1569 cannot match and falls to the
        // error.
        int hashCode = value.hashCode();
        int index = -1;
        if (hashCode != 1568) {
            if (hashCode == 1569 && value.equals(decode(2, 1, 132, false, "").intern())) {
                int step = cursor + 101;
                lastTp = step % 128;
                index = step % 2 == 0 ? 1 : 0;
            }
        } else if (value.equals(decode(2, 1, 132, false, "").intern())) {
            cursor = (lastTp + 37) % 128;
            lastTp = (cursor + 31) % 128;
            index = 0;
        }
        // index stays -1 unless one equals check succeeded. The default case then throws
        // ByteFailure with the node and a decoded message.
        switch (index) {
            case 0:
                ((Output) sink).setInitiationMethod(PointOfInitiationMethod.STATIC);
                lastTp = (cursor + 47) % 128;
                break;
            case 1:
                ((Output) sink).setInitiationMethod(PointOfInitiationMethod.DYNAMIC);
                lastTp = (cursor + 29) % 128;
                break;
            default:
                throw new ByteFailure(node, decode(40, 38, 178, true, "").intern());
        }
        lastTp = (cursor + 93) % 128;
    }
}
