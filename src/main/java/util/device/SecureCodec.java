/*
 * Byte, string and base64 helpers for argument checks, buffer copying and packing, in-place
 * scrambling of buffers, hex and base64 conversion, random fills, exception text and a
 * network-connectivity query. The static initializer fills the lookup tables that
 * decodeLookupString, decodeStringTable and decodeKeyString read to build class names, member
 * names and messages. It then seeds reflectedValue from a reflectively created object.
 * shuffleBytes and scrambleChars take reflectedValue as their starting key and write their final
 * key back into it, so each result depends on every earlier scramble in the process. Every public
 * method except initIntTable steps the two shared static counters modulo 128, and reflective
 * failures are unwrapped to their cause and rethrown undeclared through rethrow.
 */
package util.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;

import util.crypto.block.BlockCipher;
import util.entropy.SecureRandomSource;
import util.errors2.IdpErrorException;
import util.errors2.NativeCallException;
import org.bouncycastle.util.encoders.Hex;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public final class SecureCodec {
    /**
     * Byte table read only by decodeStringTable; initStringTableBytes assigns it as the first step
     * of the static initializer, before any decoding happens.
     */
    private static byte[] stringTableBytes = null;
    private static int stringTableSeed;
    /**
     * Byte table read by decodeLookupString; the static initializer and the reflective call sites
     * also index it directly to build the start, seed and length arguments they pass to that
     * decoder.
     */
    private static byte[] stringTable = null;
    private static int tableOffset;
    /**
     * Key words that decodeKeyString clones on every call and hands to BlockCipher.processBlock.
     */
    private static int[] intTable;
    // Control-flow counters; every method advances them and checks their parity.
    private static int cursorState;
    /**
     * Second counter of the pair; methods usually derive one counter from the other, so the two
     * values advance together and each call leaves both changed for the next one.
     */
    private static int scratchState;
    // Running key shared by shuffleBytes and scrambleChars.
    private static int reflectedValue;

    static {
        // Order matters here: both byte tables must be filled before the first decodeLookupString
        // call, and intTable before any decodeKeyString call. The counters are reset to 0 and 1
        // before the parity step at the end.
        try {
            initStringTableBytes();
            initByteTable();
            scratchState = 0;
            cursorState = 1;
            initIntTable();
            Object instance;
            try {
                // Creates an instance, through its no-argument constructor, of a class whose name
                // is decoded from stringTable; the same name is decoded again below to find a
                // method to call on this instance.
                instance = Class.forName(decodeLookupString((byte) (stringTable[0] - 1), (byte) stringTable[42], (byte) stringTable[7]))
                        .getDeclaredConstructor(new Class<?>[0]).newInstance(new Object[0]);
            } catch (Throwable th) {
                // Reflection wraps exceptions thrown by the invoked code in
                // InvocationTargetException. Rethrowing the cause lets the original exception
                // reach the outer handler, and a throwable without a cause is rethrown unchanged.
                // Every reflective call in this class follows the same pattern.
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            int intValue;
            try {
                // The class is resolved again by the same decoded name so the method can be looked
                // up on it; Class.forName returns the class that is already loaded.
                Class<?> reflectionClass = Class.forName(decodeLookupString((byte) (stringTable[0] - 1), (byte) stringTable[42], (byte) stringTable[7]));
                byte nameStart = (byte) (stringTable[10] - 1);
                byte nameSeed = (byte) stringTable[9];
                // Invokes a no-argument method of that class, whose name is decoded with a third
                // argument derived from the seed byte, and unboxes the Integer result; a null
                // result would throw NullPointerException on unboxing.
                intValue = (Integer) reflectionClass.getMethod(decodeLookupString(nameStart, nameSeed, (byte) (nameSeed | 0x11)), new Class<?>[0])
                        .invoke(instance, new Object[0]);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            // This value becomes the running key that shuffleBytes and scrambleChars add to the
            // first element of their input, so it fixes the starting point of the whole scramble
            // chain.
            reflectedValue = intValue;
            // With scratchState just reset to 0, step is 37, so cursorState becomes 37 and the odd
            // step skips the division branch.
            int step = scratchState + 37;
            cursorState = step % 128;
            if (step % 2 == 0) {
                int trap = 45 / 0;
            }
        } catch (Throwable th) {
            // Any failure makes class initialization fail. The JVM reports it wrapped in
            // ExceptionInInitializerError unless it is already an Error, and every later use of
            // the class fails with NoClassDefFoundError.
            throw rethrow(th);
        }
    }

    // Decodes a class or member name from the byte table.
    private static String decodeLookupString(byte start, short seed, int lengthBase) {
        byte[] table = stringTable;
        // The first output byte is 112 - seed; each later byte is the previous value minus the
        // next table byte minus 3, wrapped to a byte when stored.
        int value = 112 - seed;
        // tableIndex is incremented before each read, so the first table byte consumed, which
        // produces the second output byte, is stringTable[start + 5].
        int tableIndex = start + 4;
        // The output length is 26 - lengthBase, so lengthBase must be at most 25; for example,
        // lengthBase 23 gives three output bytes and a lastIndex of 2.
        byte[] out = new byte[26 - lengthBase];
        int lastIndex = 25 - lengthBase;
        int outIndex;
        // When stringTable is null the first value becomes (start + 4) - (112 - seed) - 3 instead
        // of 112 - seed.
        if (table == null) {
            outIndex = 0;
            value = tableIndex + -value - 3;
        } else {
            outIndex = 0;
        }
        while (true) {
            tableIndex++;
            out[outIndex] = (byte) value;
            if (outIndex == lastIndex) {
                // new String(byte[], int) is the high-byte constructor: with high byte 0 each
                // output byte b becomes the char b & 0xFF, so the result does not depend on the
                // platform charset.
                return new String(out, 0);
            }
            byte delta = table[tableIndex];
            outIndex++;
            value = value + -delta - 3;
        }
    }

    /**
     * Rejects null and empty text with IllegalArgumentException carrying the caller's message; a
     * string made only of spaces has a length above 0 and passes.
     */
    public static void requireNonEmptyText(String text, String errorMsg) {
        int step = (cursorState + 101) % 128;
        scratchState = step;
        if (text != null) {
            step += 97;
            cursorState = step % 128;
            if (step % 2 == 0) {
                text.length();
                throw null;
            }
            if (text.length() > 0) {
                step = scratchState + 105;
                cursorState = step % 128;
                if (step % 2 == 0) {
                    int trap = 41 / 0;
                }
                return;
            }
        }
        throw new IllegalArgumentException(errorMsg);
    }

    /**
     * Checks each element in order with requireNotNull and stops at the first null. The decoded
     * message is the same for every position, so it does not say which argument failed. A null
     * values array itself throws NullPointerException when its length is read.
     */
    public static void requireAllNotNull(Object... values) {
        cursorState = (scratchState + 57) % 128;
        int i = 0;
        while (i < values.length) {
            scratchState = (cursorState + 87) % 128;
            requireNotNull(values[i], decodeKeyString(new int[]{}, 29).intern());
            i++;
            cursorState = (scratchState + 101) % 128;
        }
        scratchState = (cursorState + 3) % 128;
    }

    public static void initIntTable() {
        // Must run before any decodeKeyString call, because that method clones this array as its
        // cipher key.
        intTable = new int[]{};
    }

    private static void initByteTable() {
        // Fills the table decodeLookupString reads; the static initializer calls this before its
        // first decode.
        stringTable = new byte[]{};
        tableOffset = 240;
    }

    /**
     * Throws IllegalArgumentException with errorMsg when obj is null; any non-null object passes,
     * including an empty array or an empty string.
     */
    public static void requireNotNull(Object obj, String errorMsg) {
        int entry = scratchState;
        int step = entry + 59;
        cursorState = step % 128;
        if (step % 2 == 0) {
            int trap = 64 / 0;
        }
        if (obj != null) {
            step = entry + 105;
            cursorState = step % 128;
            if (step % 2 == 0) {
                int trap = 34 / 0;
            }
            return;
        }
        throw new IllegalArgumentException(errorMsg);
    }

    /**
     * Unlike requireNotNull, this checks only the array reference: an array that contains nulls
     * passes, and the message is decoded rather than supplied by the caller.
     */
    public static void requireNotNullArray(Object[] values) {
        int step = scratchState + 81;
        int entry = step % 128;
        cursorState = entry;
        if (step % 2 == 0) {
            throw null;
        }
        if (values == null) {
            throw new IllegalArgumentException(decodeKeyString(new int[]{}, 29).intern());
        }
        step = entry + 23;
        scratchState = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
    }

    /**
     * Rejects null and zero-length arrays with the caller's message; a non-empty array of all zero
     * bytes passes.
     */
    public static void requireNonEmptyBytes(byte[] data, String errorMsg) {
        int step = cursorState + 59;
        int entry = step % 128;
        scratchState = entry;
        if (step % 2 != 0) {
            throw null;
        }
        if (data != null) {
            cursorState = (entry + 91) % 128;
            if (data.length > 0) {
                step = entry + 95;
                cursorState = step % 128;
                if (step % 2 == 0) {
                    int trap = 47 / 0;
                }
                return;
            }
        }
        throw new IllegalArgumentException(errorMsg);
    }

    // Scrambles the array in place from both ends, chaining a running key.
    public static void shuffleBytes(byte[] data) {
        int step = (scratchState + 53) % 128;
        cursorState = step;
        // Null and empty arrays are left untouched and do not change reflectedValue.
        if (data != null) {
            scratchState = (step + 1) % 128;
            if (data.length > 0) {
                // The key starts at the first byte plus the running key, and byte arithmetic
                // wraps; for example, data[0] of 100 with reflectedValue 60 gives 160, stored as
                // -96.
                byte key = (byte) (data[0] + reflectedValue);
                int high = data.length - 1;
                step += 29;
                scratchState = step % 128;
                // low and high walk inward together: a 5-byte array is processed as the pairs
                // (0,4) and (1,3) and then the middle index 2, while a 4-byte array has the pairs
                // (0,3) and (1,2) and no middle.
                int low = 0;
                while (low < high) {
                    int entry = scratchState;
                    int round = entry + 83;
                    cursorState = round % 128;
                    byte highMask;
                    updateHigh: {
                        byte lowMask;
                        if (round % 2 == 0) {
                            lowMask = (byte) (data[low] ^ data[low]);
                            // highMask is read from the high end before data[high] is overwritten
                            // below, so the later write to data[low] still sees the original
                            // high-end bytes.
                            highMask = (byte) (data[high] | data[high]);
                            if (lowMask != 0) {
                                // A non-zero lowMask makes the new high byte key XOR lowMask; a
                                // zero lowMask falls through to the write of 0 after this block.
                                data[high] = (byte) (key ^ lowMask);
                                cursorState = (entry + 81) % 128;
                                break updateHigh;
                            }
                        } else {
                            lowMask = (byte) (data[low] & data[low + 1]);
                            highMask = (byte) (data[high] & data[high - 1]);
                            if (lowMask != 0) {
                                data[high] = (byte) (key ^ lowMask);
                                cursorState = (entry + 81) % 128;
                                break updateHigh;
                            }
                        }
                        data[high] = 0;
                        scratchState = (cursorState + 103) % 128;
                    }
                    // The key grows by 3 per pair before the low end is written, so pair k,
                    // counting from 0, uses the starting key plus 3k at the high end and plus
                    // 3(k+1) at the low end.
                    key = (byte) (key + 3);
                    if (highMask != 0) {
                        int next = (scratchState + 57) % 128;
                        cursorState = next;
                        // The constant 0x50 is folded in only on the low-end write; a zero
                        // highMask writes 0 there instead.
                        data[low] = (byte) (key ^ 0x50 ^ highMask);
                        scratchState = (next + 71) % 128;
                    } else {
                        data[low] = 0;
                        cursorState = (scratchState + 77) % 128;
                    }
                    low++;
                    high--;
                    scratchState = (cursorState + 59) % 128;
                }
                // Odd lengths leave one middle byte, which is XORed with the key after it is
                // raised by one.
                if (low == high) {
                    int entry = scratchState;
                    byte middle = data[high];
                    key = (byte) (key + 1);
                    data[low] = (byte) (middle ^ key);
                    cursorState = (entry + 125) % 128;
                }
                // Storing the final key makes the next call's starting key depend on this call, so
                // shuffling the same data twice in a row does not in general give the same bytes.
                reflectedValue = key;
                cursorState = (scratchState + 77) % 128;
                return;
            }
        }
        step += 81;
        scratchState = step % 128;
        if (step % 2 != 0) {
            int trap = 86 / 0;
        }
    }

    public static void requireNonEmptySecureString(SecureString secureString) {
        int step = scratchState + 117;
        cursorState = step % 128;
        // Delegates to the two-argument overload, passing one of two decoded messages chosen by
        // the parity of step.
        requireNonEmptySecureString(secureString, (step % 2 == 0
                ? decodeKeyString(new int[]{}, 70)
                : decodeKeyString(new int[]{}, 29)).intern());
        step = scratchState + 15;
        cursorState = step % 128;
        if (step % 2 == 0) {
            int trap = 94 / 0;
        }
    }

    // Decodes an encrypted message string, two chars per int.
    private static String decodeKeyString(int[] encoded, int length) {
        // Each int carries two 16-bit chars, so the buffer holds twice the int count; encoded must
        // have an even length, because every pass reads two ints.
        char[] chars = new char[encoded.length << 1];
        // The key is cloned on every call, so intTable itself stays unchanged whatever
        // processBlock does to the array it receives.
        int[] key = intTable.clone();
        int index = 0;
        while (index < encoded.length) {
            scratchState = (cursorState + 79) % 128;
            int first = encoded[index];
            int second = encoded[index + 1];
            // The high half of each int becomes the first char of its pair and the low half the
            // second; for example, 0x12345678 splits into 0x1234 and 0x5678.
            char[] block = {(char) (first >> 16), (char) first, (char) (second >> 16), (char) second};
            // The four chars form one cipher block, processed in place with false as the mode flag
            // and then copied out starting at index * 2.
            BlockCipher.processBlock(block, key, false);
            int offset = index << 1;
            chars[offset] = block[0];
            chars[offset + 1] = block[1];
            chars[offset + 2] = block[2];
            chars[offset + 3] = block[3];
            index += 2;
            cursorState = (scratchState + 109) % 128;
        }
        // Only the first length chars are kept, which drops the unused tail of the last block;
        // length must not exceed twice the int count, or the String constructor throws
        // StringIndexOutOfBoundsException.
        return new String(chars, 0, length);
    }

    public static String base64EncodeDefault(SecureByteArray secureByteArray) {
        scratchState = (cursorState + 83) % 128;
        // Flag 0 is Base64.DEFAULT, so the text is padded and line-wrapped with a newline after
        // every 76 output characters.
        String encodedValue = base64Encode(secureByteArray, 0);
        int step = cursorState + 97;
        scratchState = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return encodedValue;
    }

    /**
     * With a null encoding the text is turned into bytes with the platform default charset,
     * otherwise with the named charset, whose lookup can itself throw
     * UnsupportedEncodingException.
     */
    public static SecureByteArray base64DecodeToSecure(String base64Str, String encoding) throws UnsupportedEncodingException {
        int step = scratchState + 41;
        cursorState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        byte[] decoded;
        try {
            if (encoding == null) {
                decoded = Base64.decode(base64Str.getBytes(), 0);
                scratchState = (cursorState + 43) % 128;
            } else {
                decoded = Base64.decode(base64Str.getBytes(encoding), 0);
                scratchState = (cursorState + 55) % 128;
            }
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(decodeKeyString(new int[]{}, 23).intern());
        }
        scratchState = (cursorState + 21) % 128;
        // ByteArrayHolder is returned as the SecureByteArray result, so it must be a subtype of
        // that class.
        ByteArrayHolder holder = new ByteArrayHolder(decoded, true);
        step = cursorState + 87;
        scratchState = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return holder;
    }

    /**
     * Rejects null values and values whose stringLength is 0, using the caller's message.
     */
    public static void requireNonEmptySecureString(SecureString secureString, String errorMsg) {
        int entry = cursorState;
        scratchState = (entry + 33) % 128;
        if (secureString != null) {
            scratchState = (entry + 61) % 128;
            if (secureString.stringLength() > 0) {
                scratchState = (cursorState + 51) % 128;
                return;
            }
        }
        throw new IllegalArgumentException(errorMsg);
    }

    /**
     * Copies up to count bytes from src, starting at srcOffset, into out, starting at outOffset,
     * and returns out itself so the call can be used inline.
     */
    public static byte[] copyBytesInto(byte[] src, int srcOffset, byte[] out, int outOffset, int count) {
        int step = cursorState + 109;
        int entry = step % 128;
        scratchState = entry;
        if (step % 2 != 0) {
            throw null;
        }
        if (src != null) {
            step = entry + 71;
            cursorState = step % 128;
            if (step % 2 == 0) {
                throw null;
            }
            // Null arrays and negative offsets throw IllegalArgumentException without a message;
            // offsets past the end of an array are not rejected but simply copy nothing.
            if (out != null && srcOffset >= 0) {
                step = entry + 101;
                cursorState = step % 128;
                if (step % 2 == 0) {
                    int trap = 65 / 0;
                }
                if (outOffset >= 0) {
                    cursorState = (entry + 9) % 128;
                    int copied = 0;
                    while (copied < count) {
                        int round = cursorState;
                        step = round + 111;
                        scratchState = step % 128;
                        if (step % 2 != 0) {
                            int length = src.length;
                            throw null;
                        }
                        // The copy stops early at the end of either array instead of throwing; for
                        // example, a src of length 5 with srcOffset 3 and count 4 copies only
                        // indices 3 and 4. A count of 0 or less copies nothing.
                        if (srcOffset >= src.length || outOffset >= out.length) {
                            break;
                        }
                        step = round + 107;
                        scratchState = step % 128;
                        if (step % 2 != 0) {
                            out[outOffset] = src[srcOffset];
                            srcOffset += 70;
                            copied += 35;
                            outOffset += 79;
                            continue;
                        }
                        out[outOffset] = src[srcOffset];
                        srcOffset++;
                        copied++;
                        outOffset++;
                    }
                    scratchState = (cursorState + 35) % 128;
                    return out;
                }
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Accepts text made of characters from a decoded alphabet plus line breaks, as long as the
     * alphabet characters number a multiple of four; an empty string passes, and a null one throws
     * NullPointerException from toCharArray.
     */
    public static boolean isValidBase64Text(String str) {
        boolean valid = true;
        int step = scratchState + 93;
        cursorState = step % 128;
        // The alphabet is one of two decoded strings chosen by the parity of step, and membership
        // is tested with indexOf.
        String alphabet = (step % 2 == 0
                ? decodeKeyString(new int[]{}, 1)
                : decodeKeyString(new int[]{}, 65)).intern();
        char[] chars = str.toCharArray();
        int length = str.length();
        int index = 0;
        int count = 0;
        while (index < length) {
            step = scratchState + 95;
            cursorState = step % 128;
            if (step % 2 == 0) {
                alphabet.indexOf(chars[index]);
                throw null;
            }
            // A character outside the alphabet is tolerated only if it is a line feed or, on the
            // odd branch, a carriage return; any other such character ends the scan with false.
            if (alphabet.indexOf(chars[index]) == -1) {
                char current = chars[index];
                if (current != '\n') {
                    step = scratchState + 83;
                    int next = step % 128;
                    cursorState = next;
                    if (step % 2 == 0 ? current != '\u0018' : current != '\r') {
                        scratchState = (next + 81) % 128;
                        return false;
                    }
                }
            } else {
                // Only alphabet characters are counted, so line breaks do not affect the length
                // check.
                count++;
                cursorState = (scratchState + 59) % 128;
            }
            index++;
            scratchState = (cursorState + 65) % 128;
        }
        // Base64 encodes three bytes as four characters, so 8 counted characters pass while 6
        // fail, even when every character is valid.
        if (count % 4 == 0) {
            cursorState = (scratchState + 31) % 128;
            scratchState = (cursorState + 41) % 128;
        } else {
            scratchState = (cursorState + 69) % 128;
            valid = false;
        }
        cursorState = (scratchState + 5) % 128;
        return valid;
    }

    /**
     * Returns a new array holding arr[start] up to but not including arr[end]; for example, length
     * 6 with start 2 and end 5 gives three bytes.
     */
    public static byte[] copyOfRange(byte[] arr, int start, int end) {
        int entry = (cursorState + 13) % 128;
        scratchState = entry;
        if (arr != null) {
            int step = entry + 19;
            cursorState = step % 128;
            if (step % 2 == 0) {
                throw null;
            }
            // Null input, negative bounds, end past the array and start after end all throw
            // IllegalArgumentException; start equal to end gives an empty array.
            if (start >= 0 && end >= 0) {
                cursorState = (entry + 61) % 128;
                if (end <= arr.length) {
                    int len = end - start;
                    if (len < 0) {
                        throw new IllegalArgumentException();
                    }
                    byte[] arr2 = new byte[len];
                    System.arraycopy(arr, start, arr2, 0, len);
                    cursorState = (scratchState + 89) % 128;
                    return arr2;
                }
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Encodes with the platform default charset and appends one 0 byte, so a two-byte encoding
     * gives three bytes and the empty string gives the single byte 0; null maps to null.
     */
    public static byte[] toNullTerminatedBytes(String str) {
        int entry = scratchState;
        cursorState = (entry + 89) % 128;
        if (str == null) {
            cursorState = (entry + 109) % 128;
            return null;
        }
        int length;
        if (str.getBytes() != null) {
            int step = scratchState + 41;
            cursorState = step % 128;
            if (step % 2 == 0) {
                length = str.getBytes().length;
                int trap = 56 / 0;
            } else {
                length = str.getBytes().length;
            }
        } else {
            scratchState = (cursorState + 91) % 128;
            length = 0;
        }
        // The extra slot holds the 0 terminator written after the copy loop.
        byte[] bytes = new byte[length + 1];
        cursorState = (scratchState + 93) % 128;
        for (int index = 0; index < length; ) {
            int step = cursorState + 29;
            scratchState = step % 128;
            if (step % 2 != 0) {
                bytes[index] = str.getBytes()[index];
                index += 61;
            } else {
                bytes[index] = str.getBytes()[index];
                index++;
            }
        }
        bytes[length] = 0;
        scratchState = (cursorState + 25) % 128;
        return bytes;
    }

    /**
     * Applies requireNonEmptyText to each string in order and fails at the first null or empty
     * one, with the same decoded message for every position; a null array throws
     * NullPointerException.
     */
    public static void requireAllNonEmptyText(String... strings) {
        scratchState = (cursorState + 123) % 128;
        int i = 0;
        while (i < strings.length) {
            cursorState = (scratchState + 71) % 128;
            requireNonEmptyText(strings[i], decodeKeyString(new int[]{}, 29).intern());
            i++;
            cursorState = (scratchState + 37) % 128;
        }
        scratchState = (cursorState + 121) % 128;
    }

    public static String base64Encode(SecureByteArray secureByteArray, int flags) {
        // Encodes with the caller's Base64 flags, for example 0 for DEFAULT as base64EncodeDefault
        // passes.
        byte[] baseEncodedBytes = Base64.encode(secureByteArray.toByteArray(), flags);
        // The String is built before the shuffle. new String copies the bytes, so the returned
        // text keeps the encoding while the byte buffer is then overwritten in place and
        // reflectedValue advances.
        String str = new String(baseEncodedBytes);
        shuffleBytes(baseEncodedBytes);
        cursorState = (scratchState + 69) % 128;
        return str;
    }

    /**
     * Overwrites every byte with 0 in place and ignores null; unlike shuffleBytes it leaves
     * reflectedValue alone.
     */
    public static void wipeBytes(byte[] data) {
        int step = scratchState + 119;
        cursorState = step % 128;
        if (step % 2 == 0) {
            int trap = 57 / 0;
        }
        if (data != null) {
            Arrays.fill(data, (byte) 0);
            scratchState = (cursorState + 69) % 128;
        }
        step = scratchState + 101;
        cursorState = step % 128;
        if (step % 2 == 0) {
            int trap = 81 / 0;
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; having no
     * active network gives false.
     */
    public static boolean isNetworkConnected() {
        try {
            int step = scratchState + 93;
            cursorState = step % 128;
            boolean valid;
            connected: {
                // The context comes from ApplicationContextHolder, so callers need not pass one;
                // the reflective call below is made on it.
                Context applicationContext = ApplicationContextHolder.getContext();
                // A service-name string is decoded here, choosing the variant by the parity of
                // step.
                String connectivityServiceStr = (step % 2 == 0
                        ? decodeKeyString(new int[]{}, 54)
                        : decodeKeyString(new int[]{}, 12)).intern();
                Object connectivityManager;
                try {
                    // Loads a class and a one-String method, both by decoded names, and invokes
                    // the method on the application context with the decoded string; the result
                    // must be a ConnectivityManager, or the cast below throws ClassCastException.
                    connectivityManager = Class.forName(decodeLookupString((byte) stringTable[26], (byte) -stringTable[12], (byte) stringTable[8]))
                            .getMethod(decodeLookupString((byte) -stringTable[35], (byte) -stringTable[14], (byte) stringTable[38]), String.class)
                            .invoke(applicationContext, connectivityServiceStr);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                // getActiveNetworkInfo returns null when no network is active, and that case is
                // treated as not connected.
                NetworkInfo activeNetwork = ((ConnectivityManager) connectivityManager).getActiveNetworkInfo();
                if (activeNetwork != null) {
                    step = scratchState + 107;
                    cursorState = step % 128;
                    if (step % 2 == 0) {
                        activeNetwork.isConnected();
                        throw null;
                    }
                    if (activeNetwork.isConnected()) {
                        scratchState = (cursorState + 21) % 128;
                        valid = true;
                        break connected;
                    }
                }
                cursorState = (scratchState + 7) % 128;
                valid = false;
            }
            scratchState = (cursorState + 97) % 128;
            return valid;
        } catch (Throwable th) {
            // Checked exceptions from the reflective calls leave through rethrow without being
            // declared.
            throw rethrow(th);
        }
    }

    /**
     * Shuffles each array in argument order. Because shuffleBytes chains reflectedValue,
     * reordering the arrays changes every result after the first swapped position. Null or empty
     * entries are skipped by shuffleBytes without touching the key.
     */
    public static void shuffleAllBytes(byte[]... arrays) {
        int step = scratchState + 91;
        cursorState = step % 128;
        int length;
        int i;
        if (step % 2 == 0) {
            length = arrays.length;
            i = 1;
        } else {
            length = arrays.length;
            i = 0;
        }
        while (i < length) {
            scratchState = (cursorState + 27) % 128;
            shuffleBytes(arrays[i]);
            i++;
            cursorState = (scratchState + 3) % 128;
        }
        step = cursorState + 117;
        scratchState = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
    }

    /**
     * Builds one text from the exception and the chain reached by repeatedly calling a no-argument
     * Throwable method on it. Each link is written through a PrintWriter method and preceded by a
     * decoded separator, and a null exception returns null.
     */
    public static String exceptionToString(Exception exception) {
        try {
            Object current = exception;
            int entry = cursorState;
            int step = entry + 25;
            scratchState = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
            if (exception != null) {
                String result = new String();
                cursorState = (scratchState + 75) % 128;
                // Each pass writes the current throwable into a fresh StringWriter and then
                // replaces current with the object the no-argument method returns; the loop ends
                // once that object is null.
                while (current != null) {
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    try {
                        // Both member names are decoded from stringTable and resolved on
                        // Throwable, so they apply to any throwable in the chain.
                        String methodName = decodeLookupString((byte) -stringTable[46], (byte) stringTable[7], (byte) stringTable[67]);
                        Throwable.class.getMethod(methodName, PrintWriter.class).invoke(current, printWriter);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    try {
                        current = Throwable.class.getMethod(decodeLookupString((byte) stringTable[3], (byte) -stringTable[14], (byte) stringTable[78]), new Class<?>[0])
                                .invoke(current, new Object[0]);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    String prefixed;
                    int next;
                    // The separator is chosen after advancing, so the last throwable in the chain
                    // is preceded by the 12-character decoded string and every earlier one by the
                    // 14-character one.
                    if (current == null) {
                        scratchState = (cursorState + 101) % 128;
                        prefixed = result.concat(decodeKeyString(new int[]{}, 12).intern());
                        next = cursorState + 41;
                    } else {
                        prefixed = result.concat(decodeKeyString(new int[]{}, 14).intern());
                        next = cursorState + 53;
                    }
                    scratchState = next % 128;
                    // Each separator goes before the written text of its throwable, and the pieces
                    // accumulate in chain order.
                    result = prefixed.concat(writer.toString());
                    scratchState = (cursorState + 93) % 128;
                }
                scratchState = (cursorState + 23) % 128;
                return result;
            }
            step = entry + 23;
            scratchState = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
            return null;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Fills data in place with the data.length bytes returned by SecureRandomSource.randomBytes; a
     * null array throws NullPointerException, which leaves through rethrow.
     */
    public static void fillRandomBytes(byte[] data) {
        try {
            try {
                byte[] random = new SecureRandomSource().randomBytes(data.length);
                System.arraycopy(random, 0, data, 0, random.length);
            } catch (IdpErrorException error) {
                // An IdpErrorException becomes a NativeCallException carrying the same error code
                // and a message read through a no-argument IdpErrorException method, whose name
                // comes from decodeStringTable.
                int code = error.getErrorCode();
                String message;
                try {
                    Class<?> errorClass = IdpErrorException.class;
                    byte seed = 0;
                    // With all three arguments 0, decodeStringTable produces 10 bytes, starting
                    // from the value 103 and reading table entries 4 through 12.
                    message = (String) errorClass.getMethod(decodeStringTable(seed, seed, seed), new Class<?>[0]).invoke(error, new Object[0]);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                throw new NativeCallException(code, message);
            }
            int entry = cursorState;
            scratchState = (entry + 79) % 128;
            int step = entry + 43;
            scratchState = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Hex-decodes the text into bytes. On the even branch an odd-length input first gets a
     * one-character decoded prefix, so Hex.decode receives an even length; for example, five
     * characters become six.
     */
    public static byte[] decodeStringToBytes(String valueToRetrieve) {
        int step = cursorState + 1;
        scratchState = step % 128;
        if (step % 2 != 0 ? valueToRetrieve.length() << 5 != 0 : valueToRetrieve.length() % 2 != 0) {
            byte[] bytes = Hex.decode(decodeKeyString(new int[]{}, 1).intern() + valueToRetrieve);
            step = scratchState + 43;
            cursorState = step % 128;
            if (step % 2 == 0) {
                throw null;
            }
            return bytes;
        }
        // Even-length text is decoded as it is, two characters per byte.
        byte[] bytes = Hex.decode(valueToRetrieve);
        step = scratchState + 11;
        cursorState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return bytes;
    }

    /**
     * Shuffles every value array of the map in the map's iteration order, and that order decides
     * how reflectedValue is chained; keys are untouched, a null map is ignored and null values are
     * skipped by shuffleBytes.
     */
    public static void shuffleMapValues(Map<?, byte[]> values) {
        int step = cursorState + 99;
        scratchState = step % 128;
        if (step % 2 != 0) {
            int trap = 14 / 0;
        }
        if (values == null) {
            scratchState = (cursorState + 3) % 128;
            return;
        }
        Iterator<? extends Map.Entry<?, byte[]>> iterator = values.entrySet().iterator();
        cursorState = (scratchState + 87) % 128;
        while (iterator.hasNext()) {
            cursorState = (scratchState + 29) % 128;
            shuffleBytes(iterator.next().getValue());
            scratchState = (cursorState + 45) % 128;
        }
        scratchState = (cursorState + 3) % 128;
    }

    // Fills positions with distinct random values, randomizes output and writes marker values at the first three positions.
    public static void fillRandomPattern(byte[] positions, byte[] output, boolean flag) {
        try {
            Object generator;
            try {
                // One instance of the class whose name is decoded from stringTable, created
                // through its no-argument constructor, serves every draw below; the static
                // initializer decodes the same name.
                generator = Class.forName(decodeLookupString((byte) (stringTable[0] - 1), (byte) stringTable[42], (byte) stringTable[7]))
                        .getDeclaredConstructor(new Class<?>[0]).newInstance(new Object[0]);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            cursorState = (scratchState + 117) % 128;
            int index = 0;
            // positions needs at least three entries, because the marker writes below read
            // positions[0] to positions[2]; with fewer, the method throws
            // ArrayIndexOutOfBoundsException.
            while (index < positions.length) {
                scratchState = (cursorState + 21) % 128;
                int drawn;
                try {
                    Class<?> generatorClass = Class.forName(decodeLookupString((byte) (stringTable[0] - 1), (byte) stringTable[42], (byte) stringTable[7]));
                    byte nameStart = (byte) (stringTable[10] - 1);
                    byte nameSeed = (byte) stringTable[9];
                    // Each draw calls a one-int method of that instance with the bound 128 and
                    // stores the Integer result as a byte.
                    drawn = (Integer) generatorClass.getMethod(decodeLookupString(nameStart, nameSeed, (byte) (nameSeed | 0x11)), int.class)
                            .invoke(generator, 128);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                positions[index] = (byte) drawn;
                scratchState = (cursorState + 95) % 128;
                int unique = 0;
                // The new entry is compared with earlier entries, and on a match it is redrawn and
                // the scan starts over; for example, positions {5, 9, 5} at index 2 force a redraw
                // of the last entry until it matches neither 5 nor 9.
                while (unique != 1) {
                    int step = scratchState + 99;
                    int entry = step % 128;
                    cursorState = entry;
                    int scan = step % 2 == 0 ? 1 : 0;
                    scratchState = (entry + 57) % 128;
                    while (true) {
                        if (scan >= index) {
                            unique = 1;
                        } else {
                            int round = scratchState;
                            step = round + 81;
                            cursorState = step % 128;
                            if (step % 2 == 0) {
                                byte current = positions[index];
                                byte previous = positions[scan];
                                throw null;
                            }
                            if (positions[index] != positions[scan]) {
                                scan++;
                                cursorState = (round + 109) % 128;
                                continue;
                            }
                            int redrawn;
                            try {
                                Class<?> generatorClass = Class.forName(decodeLookupString((byte) (stringTable[0] - 1), (byte) stringTable[42], (byte) stringTable[7]));
                                byte nameStart = (byte) (stringTable[10] - 1);
                                byte nameSeed = (byte) stringTable[9];
                                redrawn = (Integer) generatorClass.getMethod(decodeLookupString(nameStart, nameSeed, (byte) (nameSeed | 0x11)), int.class)
                                        .invoke(generator, 128);
                            } catch (Throwable th) {
                                Throwable cause = th.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw th;
                            }
                            positions[index] = (byte) redrawn;
                            cursorState = (scratchState + 53) % 128;
                            unique = 0;
                        }
                        scratchState = (cursorState + 99) % 128;
                        break;
                    }
                }
                index++;
                cursorState = (scratchState + 35) % 128;
            }
            try {
                // A byte-array method of the same instance, also named by decoding, is then
                // invoked with the whole output array before the marker bytes are written.
                Class.forName(decodeLookupString((byte) (stringTable[0] - 1), (byte) stringTable[42], (byte) stringTable[7]))
                        .getMethod(decodeLookupString((byte) 63, (byte) stringTable[9], (byte) -stringTable[6]), byte[].class)
                        .invoke(generator, new Object[]{output});
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            // Markers: output at positions[0] receives a draw with bound 40 plus 30, and output at
            // positions[1] receives a draw with bound 31 plus 70.
            byte firstPosition = positions[0];
            int firstValue;
            try {
                Class<?> generatorClass = Class.forName(decodeLookupString((byte) (stringTable[0] - 1), (byte) stringTable[42], (byte) stringTable[7]));
                byte nameStart = (byte) (stringTable[10] - 1);
                byte nameSeed = (byte) stringTable[9];
                firstValue = (Integer) generatorClass.getMethod(decodeLookupString(nameStart, nameSeed, (byte) (nameSeed | 0x11)), int.class)
                        .invoke(generator, 40);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            // Each position byte indexes output directly, so output must be longer than the
            // largest position, and a negative position byte throws
            // ArrayIndexOutOfBoundsException.
            output[firstPosition] = (byte) (firstValue + 30);
            byte secondPosition = positions[1];
            int secondValue;
            try {
                Class<?> generatorClass = Class.forName(decodeLookupString((byte) (stringTable[0] - 1), (byte) stringTable[42], (byte) stringTable[7]));
                byte nameStart = (byte) (stringTable[10] - 1);
                byte nameSeed = (byte) stringTable[9];
                secondValue = (Integer) generatorClass.getMethod(decodeLookupString(nameStart, nameSeed, (byte) (nameSeed | 0x11)), int.class)
                        .invoke(generator, 31);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            output[secondPosition] = (byte) (secondValue + 70);
            // The third marker depends on flag: false writes a draw with bound 20 plus 81 at
            // positions[2], and true writes a draw with bound 30 with nothing added.
            if (!flag) {
                byte thirdPosition = positions[2];
                int thirdValue;
                try {
                    Class<?> generatorClass = Class.forName(decodeLookupString((byte) (stringTable[0] - 1), (byte) stringTable[42], (byte) stringTable[7]));
                    byte nameStart = (byte) (stringTable[10] - 1);
                    byte nameSeed = (byte) stringTable[9];
                    thirdValue = (Integer) generatorClass.getMethod(decodeLookupString(nameStart, nameSeed, (byte) (nameSeed | 0x11)), int.class)
                            .invoke(generator, 20);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                output[thirdPosition] = (byte) (thirdValue + 81);
                cursorState = (scratchState + 117) % 128;
            } else {
                cursorState = (scratchState + 77) % 128;
                byte thirdPosition = positions[2];
                int thirdValue;
                try {
                    Class<?> generatorClass = Class.forName(decodeLookupString((byte) (stringTable[0] - 1), (byte) stringTable[42], (byte) stringTable[7]));
                    byte nameStart = (byte) (stringTable[10] - 1);
                    byte nameSeed = (byte) stringTable[9];
                    thirdValue = (Integer) generatorClass.getMethod(decodeLookupString(nameStart, nameSeed, (byte) (nameSeed | 0x11)), int.class)
                            .invoke(generator, 30);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                output[thirdPosition] = (byte) thirdValue;
                scratchState = (cursorState + 23) % 128;
            }
            scratchState = (cursorState + 125) % 128;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Wraps a count of milliseconds since the Unix epoch in a new Date; negative values give
     * instants before the epoch.
     */
    public static Date toDate(long timeStamp) {
        Date date = new Date(timeStamp);
        cursorState = (scratchState + 37) % 128;
        return date;
    }

    /**
     * Joins the arrays in argument order into one new array and treats null entries as absent; for
     * example, {1,2}, null and {3} give {1,2,3}. A null argument array throws
     * NullPointerException.
     */
    public static byte[] concatBytes(byte[]... arrays) {
        int step = scratchState + 79;
        cursorState = step % 128;
        int length;
        int total;
        if (step % 2 == 0) {
            length = arrays.length;
            total = 1;
        } else {
            length = arrays.length;
            total = 0;
        }
        int index = 0;
        // The first pass sizes the result, so the second pass can copy into it without growing it.
        while (index < length) {
            int entry = (scratchState + 37) % 128;
            cursorState = entry;
            byte[] part = arrays[index];
            if (part != null) {
                scratchState = (entry + 103) % 128;
                scratchState = (entry + 75) % 128;
                total += part.length;
            }
            index++;
            scratchState = (entry + 27) % 128;
        }
        byte[] result = new byte[total];
        int count = arrays.length;
        cursorState = (scratchState + 57) % 128;
        int partIndex = 0;
        int offset = 0;
        while (partIndex < count) {
            int entry = (scratchState + 43) % 128;
            cursorState = entry;
            byte[] part = arrays[partIndex];
            if (part != null) {
                step = entry + 119;
                scratchState = step % 128;
                if (step % 2 != 0) {
                    copyBytesInto(part, 1, result, offset, part.length);
                    offset >>>= part.length;
                } else {
                    // offset advances by each part's length, so the parts land back to back.
                    copyBytesInto(part, 0, result, offset, part.length);
                    offset += part.length;
                }
                scratchState = (cursorState + 63) % 128;
            }
            partIndex++;
            scratchState = (cursorState + 71) % 128;
        }
        step = scratchState + 113;
        cursorState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return result;
    }

    // Scrambles the chars in place from both ends, chaining a running key.
    public static void scrambleChars(char[] charArray) {
        int entry = scratchState;
        int step = entry + 19;
        cursorState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        // Null and empty arrays are left unchanged and keep reflectedValue as it is.
        if (charArray != null) {
            step = entry + 99;
            cursorState = step % 128;
            if (step % 2 == 0) {
                int length = charArray.length;
                int trap = 5 / 0;
            }
            if (charArray.length > 0) {
                char firstChar = charArray[0];
                // The key starts at the first char plus reflectedValue, cut to 16 bits; for
                // example, a first char of 0xFFFF with reflectedValue 2 gives the key 1.
                int key = (char) (firstChar + reflectedValue);
                int lastIndex = charArray.length - 1;
                cursorState = (entry + 121) % 128;
                int index = 0;
                // index and lastIndex move inward in pairs, as in shuffleBytes. Each pair writes
                // the last position first and then derives the index position from that updated
                // last char.
                while (index < lastIndex) {
                    int round = cursorState;
                    step = round + 15;
                    int next = step % 128;
                    scratchState = next;
                    updateLast: {
                        if (step % 2 != 0) {
                            char last = charArray[lastIndex];
                            char current = charArray[index];
                            char half = charArray[index >>> 1];
                            charArray[index] = (char) (current ^ half);
                            char lastHalf = charArray[lastIndex >>> 1];
                            charArray[lastIndex] = (char) (last | lastHalf);
                            if (charArray[index] == '\0') {
                                charArray[lastIndex] = '\0';
                                scratchState = (round + 29) % 128;
                                break updateLast;
                            }
                        } else {
                            char last = charArray[lastIndex];
                            charArray[index] &= charArray[index + 1];
                            charArray[lastIndex] = (char) (last & charArray[lastIndex - 1]);
                            if (charArray[index] == '\0') {
                                charArray[lastIndex] = '\0';
                                scratchState = (round + 29) % 128;
                                break updateLast;
                            }
                        }
                        char last = charArray[lastIndex];
                        charArray[lastIndex] = (char) (last ^ key);
                        cursorState = (next + 13) % 128;
                    }
                    // The key grows by 3 per pair and is cut back to 16 bits so it stays a char
                    // value; for example, 0xFFFE plus 3 becomes 1.
                    key += 3;
                    key = (char) key;
                    // The index position is derived from the freshly written last char, so a zero
                    // there forces a zero at index as well.
                    char last = charArray[lastIndex];
                    if (last != '\0') {
                        int updated = (scratchState + 35) % 128;
                        cursorState = updated;
                        charArray[index] = (char) (last ^ key ^ 0x50);
                        scratchState = (updated + 49) % 128;
                    } else {
                        charArray[index] = '\0';
                        cursorState = (scratchState + 77) % 128;
                    }
                    index++;
                    lastIndex--;
                    cursorState = (scratchState + 99) % 128;
                }
                // Odd lengths leave a middle char, which is combined with the key on its own.
                if (index == lastIndex) {
                    step = cursorState + 119;
                    int next = step % 128;
                    scratchState = next;
                    if (step % 2 != 0) {
                        char last = charArray[lastIndex];
                        key = (char) key;
                        charArray[index] = (char) (last | key);
                    } else {
                        char last = charArray[lastIndex];
                        key = (char) (key + 1);
                        charArray[index] = (char) (last ^ key);
                    }
                    cursorState = (next + 43) % 128;
                }
                // The final key feeds the next scrambleChars or shuffleBytes call through
                // reflectedValue, the same chaining shuffleBytes uses.
                reflectedValue = key;
                cursorState = (scratchState + 3) % 128;
                return;
            }
        }
        step = entry + 99;
        cursorState = step % 128;
        if (step % 2 == 0) {
            int trap = 12 / 0;
        }
    }

    /**
     * Joins the arrays into one buffer in which each is followed by a 0 byte, and records each
     * array's length in lengths. lengths must be non-null, non-empty and at least as long as
     * arrays.
     */
    public static byte[] concatWithLengths(byte[][] arrays, int[] lengths) {
        scratchState = (cursorState + 61) % 128;
        // requireAllNotNull receives lengths wrapped in a one-element array, so only lengths
        // itself is checked here.
        requireAllNotNull(new Object[]{lengths});
        // An empty lengths array is refused with IllegalStateException even when arrays is empty,
        // because the empty case still writes lengths[0].
        if (lengths.length <= 0) {
            throw new IllegalStateException(decodeKeyString(new int[]{}, 13).intern());
        }
        byte[] result;
        if (arrays != null) {
            int step = scratchState + 31;
            int entry = step % 128;
            cursorState = entry;
            if (step % 2 == 0) {
                int length = arrays.length;
                throw null;
            }
            if (arrays.length > 0) {
                scratchState = (entry + 43) % 128;
                int arrayIndex = 0;
                int total = 0;
                while (arrayIndex < arrays.length) {
                    int round = cursorState;
                    scratchState = (round + 31) % 128;
                    // Each array takes its length plus one terminator byte, and a null entry takes
                    // only the terminator; for example, {1,2}, null and {3} need 3 + 1 + 2 = 6
                    // bytes and produce {1,2,0,0,3,0}.
                    int length = arrays[arrayIndex] != null ? arrays[arrayIndex].length : 0;
                    total = total + length + 1;
                    arrayIndex++;
                    scratchState = (round + 121) % 128;
                }
                result = new byte[total];
                scratchState = (cursorState + 19) % 128;
                int index = 0;
                int offset = 0;
                while (index < arrays.length) {
                    int next = (scratchState + 121) % 128;
                    cursorState = next;
                    byte[] arr = arrays[index];
                    int length;
                    if (arr != null) {
                        int updated = (next + 15) % 128;
                        scratchState = updated;
                        length = arr.length;
                        cursorState = (updated + 103) % 128;
                    } else {
                        cursorState = (scratchState + 77) % 128;
                        length = 0;
                    }
                    // lengths keeps the real size of each entry, which a reader needs because the
                    // arrays may themselves contain 0 bytes, so the terminators alone do not mark
                    // their ends.
                    lengths[index] = length;
                    cursorState = (scratchState + 63) % 128;
                    int byteIndex = 0;
                    while (byteIndex < length) {
                        step = scratchState + 111;
                        cursorState = step % 128;
                        if (step % 2 == 0) {
                            result[offset] = arrays[index][byteIndex];
                            offset++;
                            byteIndex += 4;
                            continue;
                        }
                        result[offset] = arrays[index][byteIndex];
                        byteIndex++;
                        offset++;
                    }
                    result[offset] = 0;
                    offset++;
                    index++;
                    scratchState = (cursorState + 79) % 128;
                }
                scratchState = (cursorState + 77) % 128;
                cursorState = (scratchState + 55) % 128;
                return result;
            }
        }
        // A null or empty arrays argument produces the single byte {0}, with lengths[0] set to 0.
        lengths[0] = 0;
        result = new byte[]{0};
        cursorState = (scratchState + 51) % 128;
        cursorState = (scratchState + 55) % 128;
        return result;
    }

    /**
     * Returns an array holding only the lowest 8 bits of value; for example, 0x1234 gives {0x34},
     * and 300 gives {44}.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes;
        int step = scratchState + 103;
        cursorState = step % 128;
        if (step % 2 == 0) {
            bytes = new byte[0];
            bytes[1] = (byte) value;
        } else {
            bytes = new byte[]{(byte) value};
        }
        return bytes;
    }

    /**
     * Uses the same layout as concatWithLengths, taking each string's bytes in the platform
     * default charset; for example, "ab", null and "" give the two bytes of "ab" followed by three
     * 0 bytes, with lengths {2, 0, 0}.
     */
    public static byte[] packStrings(String[] strings, int[] lengths) {
        int step = cursorState + 121;
        scratchState = step % 128;
        if (step % 2 != 0) {
            Object[] checked = new Object[0];
            checked[1] = lengths;
            requireAllNotNull(checked);
        } else {
            requireAllNotNull(new Object[]{lengths});
        }
        // An empty lengths array is refused, because the fallback for null or empty strings still
        // writes lengths[0].
        if (lengths.length <= 0) {
            throw new IllegalStateException(decodeKeyString(new int[]{}, 13).intern());
        }
        byte[] result;
        packed: {
            if (strings != null) {
                int entry = cursorState;
                scratchState = (entry + 75) % 128;
                if (strings.length > 0) {
                    step = entry + 105;
                    scratchState = step % 128;
                    int index = step % 2 != 0 ? 1 : 0;
                    scratchState = (entry + 47) % 128;
                    int total = 0;
                    while (index < strings.length) {
                        step = cursorState + 25;
                        scratchState = step % 128;
                        if (step % 2 != 0) {
                            String text = strings[index];
                            throw null;
                        }
                        String text = strings[index];
                        int length;
                        if (text != null && text.getBytes() != null) {
                            scratchState = (cursorState + 43) % 128;
                            length = strings[index].getBytes().length;
                            scratchState = (cursorState + 123) % 128;
                        } else {
                            cursorState = (scratchState + 29) % 128;
                            length = 0;
                        }
                        // Sizing pass: each string takes its encoded length plus one terminator
                        // byte, and a null string takes one byte.
                        total = total + length + 1;
                        index++;
                        cursorState = (scratchState + 17) % 128;
                    }
                    result = new byte[total];
                    scratchState = (cursorState + 119) % 128;
                    int stringIndex = 0;
                    int offset = 0;
                    while (stringIndex < strings.length) {
                        int next = (scratchState + 73) % 128;
                        cursorState = next;
                        String text = strings[stringIndex];
                        int length;
                        if (text != null) {
                            step = next + 7;
                            scratchState = step % 128;
                            if (step % 2 != 0) {
                                text.getBytes();
                                throw null;
                            }
                            if (text.getBytes() != null) {
                                length = strings[stringIndex].getBytes().length;
                                scratchState = (cursorState + 39) % 128;
                            } else {
                                cursorState = (scratchState + 97) % 128;
                                length = 0;
                            }
                        } else {
                            cursorState = (scratchState + 97) % 128;
                            length = 0;
                        }
                        // lengths receives each string's encoded length, so a reader can split the
                        // buffer even when an encoding contains 0 bytes.
                        lengths[stringIndex] = length;
                        scratchState = (cursorState + 105) % 128;
                        int byteIndex = 0;
                        while (byteIndex < length) {
                            step = cursorState + 51;
                            scratchState = step % 128;
                            if (step % 2 != 0) {
                                result[offset] = strings[stringIndex].getBytes()[byteIndex];
                                offset++;
                                byteIndex += 26;
                            } else {
                                result[offset] = strings[stringIndex].getBytes()[byteIndex];
                                byteIndex++;
                                offset++;
                            }
                            scratchState = (cursorState + 11) % 128;
                        }
                        result[offset] = 0;
                        offset++;
                        stringIndex++;
                        cursorState = (scratchState + 55) % 128;
                    }
                    cursorState = (scratchState + 1) % 128;
                    break packed;
                }
            }
            // A null or empty strings argument produces {0}, with lengths[0] set to 0.
            lengths[0] = 0;
            result = new byte[]{0};
            cursorState = (scratchState + 111) % 128;
        }
        scratchState = (cursorState + 15) % 128;
        return result;
    }

    private static void initStringTableBytes() {
        // Fills the table decodeStringTable reads; this is the first step of the static
        // initializer.
        stringTableBytes = new byte[]{};
        stringTableSeed = 206;
    }

    // Decodes a member name from the second byte table.
    private static String decodeStringTable(int start, short seed, byte offset) {
        // The starting value is 103 - 4 * seed, the output length is 10 - 3 * start, and the
        // starting index is 3 - 4 * offset; with all three at 0, as in fillRandomBytes, the result
        // has 10 bytes and reads table entries 4 through 12.
        int value = 103 - seed * 4;
        int length = 10 - start * 3;
        int tableIndex = 3 - offset * 4;
        byte[] table = stringTableBytes;
        byte[] out = new byte[length];
        int outIndex;
        // With a null table the first value is lowered by length + 7 instead.
        if (table == null) {
            value = value + -length - 7;
            outIndex = 0;
        } else {
            outIndex = 0;
        }
        while (true) {
            int nextIndex = outIndex + 1;
            out[outIndex] = (byte) value;
            if (nextIndex == length) {
                // Uses the same high-byte String constructor as decodeLookupString, mapping each
                // byte b to the char b & 0xFF.
                return new String(out, 0);
            }
            tableIndex++;
            // Each later byte is the previous value minus the table byte minus 7, wrapped to a
            // byte when stored.
            value = value + -table[tableIndex] - 7;
            outIndex = nextIndex;
        }
    }

    /**
     * The unchecked cast to T is erased, so any throwable, checked or not, is thrown unchanged
     * without being declared; the RuntimeException return type lets callers write throw
     * rethrow(th), so the compiler treats the catch block as ending there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
