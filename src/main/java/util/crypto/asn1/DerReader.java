/*
 * Reads the identifier and length fields of DER/BER encoded data from an InputStream, and turns
 * eight big-endian bytes into a long. readTag consumes the identifier bytes and readLength the
 * length bytes, so on a stream positioned at an element they are called in that order, tag then
 * length. Failures raise EOFException, IOException or MspException with messages built by decode,
 * which maps its input through decodeTable. readTag, readLength and bytesToLong also read and
 * rewrite the shared static counters flowState and flowToken.
 */
package util.crypto.asn1;

import com.welrotec.idp.mobile.msp.exception.MspException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import util.device.SecureCodec;

public class DerReader {

    /**
     * Returns the raw identifier bytes as one int: the first byte alone, or for the high tag
     * number form that byte followed by every continuation byte, each shifted in 8 bits at a time.
     * Example: 0x1F 0x81 0x01 is read as 0x1F, then 0x1F81 since 0x81 has its top bit set, then
     * 0x1F8101 (2064641), where 0x01 ends the loop. More than three following bytes shift the
     * first ones out of the int.
     */
    public static int readTag(final InputStream in, final int expectedTag)
            throws IOException, MspException
    {
        int start = flowState;
        int startSum = (start ^ 0x69) + ((start & 0x69) << 1);
        flowToken = startSum % 128;
        // A missing first byte breaks out of tagRead to the EOFException at the end of the method,
        // before any class or form check.
        tagRead: {
            int firstTag;
            // Both branches do the same null check and read; the counter parity only picks which
            // one runs.
            if (startSum % 2 != 0) {
                SecureCodec.requireAllNotNull(in);
                firstTag = in.read();
                if (firstTag < 0) {
                    break tagRead;
                }
            } else {
                SecureCodec.requireAllNotNull(in);
                firstTag = in.read();
                if (firstTag < 0) {
                    break tagRead;
                }
            }
            final byte tagByte = (byte) firstTag;
            // the two high bits give the class: 01 is the application class
            final byte appClass = (byte) ((tagByte & 0xc0) == 0x40 ? 1 : 0);

            int requiresParamsDecoding;

            // 0x1f in the low five bits: the tag number continues in the following bytes
            if ((tagByte & 0x1f) == 31)
            {
                // These counter steps add 1 and then 0x6b to flowState; requiresParamsDecoding
                // then marks that continuation bytes must follow.
                int state = flowState;
                int common = state & 1;
                int differing = (state | 1) & ~common;
                int carry = -(-(common << 1));
                int next = ((differing & carry) + (differing | carry)) % 128;
                flowToken = next;
                int xored = next ^ 0x6b;
                int doubled = (next & 0x6b | xored) << 1;
                int negated = -xored;
                flowState = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
                requiresParamsDecoding = 1;
            }
            else
            {
                int state = flowState;
                flowToken = ((state ^ 0x75) + ((state & 0x75) << 1)) % 128;
                requiresParamsDecoding = 0;
            }

            // An application-class tag is refused after only the first byte has been consumed,
            // before any continuation byte is read; the MspException is built with -2.
            if (appClass != 0) {
                throw new MspException(
                        -2,
                        decode(127, null, null, "").intern());
            }

            int state = flowState;
            int common = state & 0xd;
            int differing = ~common & (state | 0xd);
            int carry = common << 1;
            int sum = (differing ^ carry) + ((carry & differing) << 1);
            flowToken = sum % 128;
            // Leaving longForm skips the continuation loop, which is the path for a tag whose
            // number fits in the first byte.
            longForm: {
                if (sum % 2 != 0) {
                    int trap = 60 / 0;
                    if (requiresParamsDecoding == 0) {
                        break longForm;
                    }
                } else if ((requiresParamsDecoding ^ 1) != 0) {
                    break longForm;
                }
                state += 79;
                flowToken = state % 128;

                // read tag bytes until one without the continuation bit
                int last = 0;
                // Each pass reads one more byte and appends it to firstTag, the final byte
                // included; the loop stops after a byte with a clear top bit.
                while ((last ^ 1) != 0) {
                    int token = flowToken;
                    int doubled = (token | 0x63) << 1;
                    int negated = -(~token & 0x63 | token & ~0x63);
                    int next = (doubled & negated) + (negated | doubled);
                    flowState = next % 128;
                    octetRead: {
                        int contentLengthMsb;
                        if (next % 2 == 0) {
                            contentLengthMsb = in.read();
                            if (contentLengthMsb < 0) {
                                break octetRead;
                            }
                        } else {
                            contentLengthMsb = in.read();
                            if (contentLengthMsb < 0) {
                                break octetRead;
                            }
                        }
                        // The byte cast sign-extends, so >> 7 & 1 yields the top bit: 0x81 gives 1
                        // and keeps reading, 0x01 gives 0 and ends the loop.
                        if (((byte) contentLengthMsb >> 7 & 1) == 0) {
                            flowToken = (-2 - ~(flowState + 80)) % 128;
                            last = 1;
                        } else {
                            int current = flowState;
                            int xored = current ^ 0x55;
                            int shifted = (current & 0x55 | xored) << 1;
                            int negXored = -xored;
                            flowToken = ((shifted & negXored) + (shifted | negXored)) % 128;
                            last = 0;
                        }
                        // The negations and complements cancel to firstTag * 256 +
                        // contentLengthMsb, which appends the byte just read.
                        firstTag = (firstTag << 8) - ~-~-(-contentLengthMsb) - 2;
                        int current = flowState;
                        int lowBits = current & 9;
                        int restBits = (current | 9) & ~lowBits;
                        int carryBits = -(-(lowBits << 1));
                        flowToken = (((restBits | carryBits) << 1) - (restBits ^ carryBits)) % 128;
                        continue;
                    }
                    // Reached only by break octetRead, when the stream ends before the last tag
                    // byte.
                    throw new EOFException(decode(127, null, null, "").intern());
                }
            }

            int end = flowToken;
            int endDoubled = (end ^ 0x4d | end & 0x4d) << 1;
            int endNegated = -(~end & 0x4d | end & ~0x4d);
            int endSum = (endDoubled ^ endNegated) + ((endNegated & endDoubled) << 1);
            flowState = endSum % 128;
            if (endSum % 2 == 0) {
                throw null;
            }
            return firstTag;
        }
        // Reached only by break tagRead, when the stream ends before the first tag byte.
        throw new EOFException(decode(127, null, null, "").intern());
    }


    /**
     * Returns the content length: a first byte from 0 to 127 is the length itself, 0x80 gives -1
     * for the indefinite form, and 0x81 to 0x84 are followed by one to four big-endian length
     * bytes. Only the long form is checked against lengthLimit and for a negative result.
     */
    public static int readLength(final InputStream in, final int lengthLimit)
            throws IOException
    {
        int start = flowState;
        flowToken = ((start ^ 0x37) + ((start & 0x37) << 1)) % 128;

        SecureCodec.requireAllNotNull(in);
        int length = in.read();

        if (length < 0) {
            throw new EOFException(decode(127, null, null, "").intern());
        }

        // Tested before the > 127 branch so 0x80 is not taken as a long form with zero length
        // bytes.
        if (length == 128) {
            // indefinite length form
            int token = flowToken;
            flowState = ((token & ~0x31 | ~token & 0x31) - ~-(-((token & 0x31) << 1)) - 1) % 128;
            return -1;
        }
        if (length > 127) {
            // long form: the low seven bits give the number of length bytes
            int token = flowToken;
            int common = token & 0x31;
            int differing = (token | 0x31) & ~common;
            int carry = common << 1;
            int next = ((differing ^ carry) + ((differing & carry) << 1)) % 128;
            flowState = next;

            int byteCount = length & 0x7f;
            // Five or more length bytes cannot fit an int, so 0x85 and above are refused before
            // any of them is read.
            if (byteCount > 4) {
                throw new IOException(decode(127, null, null, "").intern());
            }
            flowToken = ((next ^ 0x67) + ((next & 0x67) << 1)) % 128;

            length = 0;
            int i = 0;
            while (i < byteCount) {
                int current = flowState;
                int merged = current | 3;
                flowToken = ((merged << 1) - (~(current & 3) & merged)) % 128;
                int nextByte = in.read();

                if (nextByte < 0) {
                    throw new EOFException(decode(127, null, null, "").intern());
                }
                int shifted = length << 8;
                int addend = -(-nextByte);
                // This sums to (length << 8) + nextByte, appending the byte; e.g. 0x82 0x01 0xF4
                // makes length 0x01 and then 0x01F4, which is 500.
                length = ((shifted & addend) << 1) + (shifted ^ addend);
                int low = i & 1;
                int high = -(-(i ^ 1 | low));
                // (i & 1) + (i | 1) is i + 1, so the loop runs byteCount times.
                i = ((high & low) << 1) + (low ^ high);
                flowState = (flowToken + 29) % 128;
            }

            // Four bytes whose first has its top bit set, such as 0x84 0x80 0x00 0x00 0x00, shift
            // into a negative int and are refused here.
            if (length < 0) {
                throw new IOException(decode(127, null, null, "").intern());
            }
            // The limit is exclusive: a length equal to lengthLimit is refused as well.
            if (length >= lengthLimit) {
                throw new IOException(decode(127, null, null, "").intern());
            }
        }

        int end = flowState;
        int endSum = (end ^ 1) - ~-(-((end & 1) << 1)) - 1;
        flowToken = endSum % 128;
        if (endSum % 2 != 0) {
            int trap = 66 / 0;
        }
        return length;
    }

    /**
     * Reads bytes 0 to 7 as a big-endian long; masking each with 0xFF keeps a negative byte from
     * spreading sign bits, so {0,0,0,0,0,0,1,0x80} gives 384. Fewer than eight bytes throw
     * ArrayIndexOutOfBoundsException and bytes after index 7 are ignored.
     */
    public static long bytesToLong(byte bytes[]) {

        int token = flowToken;
        int common = token & 0x4d;
        int differing = (token | 0x4d) & ~common;
        int carry = -(-(common << 1));
        flowState = (((differing | carry) << 1) - (differing ^ carry)) % 128;

        SecureCodec.requireAllNotNull(new Object[] { bytes });
        long value =
                (bytes[0] & 0xFFL) << 56 |
                        (bytes[1] & 0xFFL) << 48 |
                        (bytes[2] & 0xFFL) << 40 |
                        (bytes[3] & 0xFFL) << 32 |
                        (bytes[4] & 0xFFL) << 24 |
                        (bytes[5] & 0xFFL) << 16 |
                        (bytes[6] & 0xFFL) << 8 |
                        (bytes[7] & 0xFFL);

        int state = flowState;
        flowToken = ((state & 0x78) + (state | 0x78) - 1) % 128;
        return value;
    }

    // decodes an obfuscated string through the lookup table
    private static String decode(int offset, int[] codes, String chars, String encoded) {
        // Builds a String by indexing decodeTable with each input unit combined with offset and
        // then subtracting decodeShift; the flags decodeFromBytes and decodeFromChars choose
        // whether the bytes, the chars or the codes are the input.
        try {
            Object raw = encoded;
            Object charSource = chars;

            if (encoded != null) {
                int next = flowState + 119;
                flowToken = next % 128;
                if (next % 2 != 0) {
                    encoded.getBytes("");
                    throw null;
                }
                raw = encoded.getBytes("");
            }

            byte[] bytes = (byte[]) raw;
            char[] charArray = (char[]) (chars != null ? chars.toCharArray() : charSource);
            char[] table = decodeTable;
            int shift = decodeShift;
            boolean fromBytes = decodeFromBytes;
            int index = 0;

            // decodeFromBytes is tested first, so while it is set the chars and codes inputs go
            // unused; the bytes are taken last to first.
            if (fromBytes) {
                flowState = (flowToken + 103) % 128;
                int length = bytes.length;
                char[] result = new char[length];
                for (; index < length; index++)
                    result[index] = (char) (table[bytes[length - 1 - index] + offset] - shift);
                return new String(result);
            }

            if (decodeFromChars) {
                int length = charArray.length;
                char[] result = new char[length];
                while (index < length)
                {
                    int next = flowState + 115;
                    flowToken = next % 128;

                    if (next % 2 != 0) {
                        result[index] = (char) (table[charArray[length >>> index] - offset] % shift);
                        index += 45;
                        continue;
                    }
                    result[index] = (char) (table[charArray[length - 1 - index] - offset] - shift);
                    index++;
                }
                String text = new String(result);
                flowToken = (flowState + 47) % 128;
                return text;
            }

            int length = codes.length;
            char[] result = new char[length];
            while (index < length)
            {
                int next = flowToken + 47;
                flowState = next % 128;

                if (next % 2 == 0) {
                    result[index] = (char) (table[codes[length >> 1 << index] << offset] + shift);
                    index += 49;
                    continue;
                }
                result[index] = (char) (table[codes[length - 1 - index] - offset] - shift);
                index++;
            }
            return new String(result);
        } catch (Throwable throwable) {
            // Every Throwable, checked ones included, is passed on unchanged through sneakyThrow,
            // so decode needs no throws clause.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * T is inferred as an unchecked type at the call, so Java allows throwing any Throwable here
     * without declaring it; the RuntimeException return type only lets callers write throw
     * sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    // call counters mixed on every call; their parity picks branches that throw
    private static int flowState = 1;
    private static int flowToken;
    // lookup table and settings for decode()
    private static char decodeTable[] = {};
    private static int decodeShift = 158;

    private static boolean decodeFromBytes = true;
    private static boolean decodeFromChars = true;
}
