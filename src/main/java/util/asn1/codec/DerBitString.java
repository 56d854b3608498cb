/*
 * Holds a bit string as a byte array plus a count of unused pad bits, kept by Asn1Bits, and writes
 * it as an ASN.1 BIT STRING with tag 3, putting the unused-bit count ahead of the data bytes.
 * getInstance turns an existing instance, an Asn1BitPayload or raw bytes into an instance and
 * rejects every other type with IllegalArgumentException. getInstance, encodedLength, encode and
 * isConstructed all share the static counters getValue and state; each call steps one counter from
 * the other modulo 128, and the parity of the sum picks a branch. decodeLookup and decodeString
 * build strings from static tables for reflective method names and error-message prefixes, and
 * sneakyThrow rethrows checked failures unchecked.
 */
package util.asn1.codec;

import java.io.IOException;

import util.crypto.block.CharMixer;

public class DerBitString extends Asn1Bits {
    /**
     * Along with xor, mix and index, this is a static value read by the helpers rather than
     * per-instance state; initTables sets it to 241, so get & 7 passed to decodeLookup is 1 (241
     * is binary 11110001).
     */
    private static int get;
    private static char xor;
    private static long mix;
    private static int index;

    /**
     * The bytes and the pad-bit count go to Asn1Bits unchanged.
     */
    public DerBitString(byte[] data, int padBits) {
        super(data, padBits);
    }

    private static byte tagTable[];
    private static int getValue;
    private static int state;
    static {
        // initTables must run first so that tagTable and get are set before any static helper
        // reads them; after it, the counters start at getValue 0 and state 1.
        initTables();
        getValue=0;
        state=1;
        xor = '\u8810';
        index = 
        0;
        mix = 0L;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, leave a method that declares
     * none, and the declared return type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
    private static void initTables() { tagTable= new byte[] {}; get = 241; }
    /**
     * Fills a buffer of l*4+8 bytes: the first byte is 116-j, and each later byte takes
     * table[aaa]+2 off the running value, with aaa starting at 18-k*7. With l = 0 the buffer is 8
     * bytes and the loop stops after index 7.
     */
    private static String decodeLookup(int j, byte k, byte l) {
        int k2 = 116 - j;
        int l2 = l * 4;
        int aaa = 18 - k * 7;
        byte[] table = tagTable;
        byte[] bBB = new byte[l2 + 8];
        int ll = l2 + 7;
        int i = -1;
        if (table == null) {
            k2 = aaa + -k2 - 2;
            aaa++;
            i = -1;
        }
        while (true) {
            i++;
            bBB[i] = (byte) k2;
            if (i == ll) {
                // The String(byte[], int) constructor with high byte 0 maps each byte b to the
                // char (b & 0xff), one char per byte.
                return new String(bBB, 0);
            }
            k2 = k2 + -table[aaa] - 2;
            aaa++;
        }
    }
    /**
     * The mask and key are cloned so that the in-place changes made by CharMixer.mix never reach
     * the caller's strings. Seed is XORed into the first mask char and offset is added to the
     * third key char before the loop. Each output char comes from the input char at the same
     * position combined with mask chars and the static mix, index and xor values, so the result is
     * as long as the input.
     */
    private static String decodeString(String input, char seed, String keyText, int offset, String mask) {
        Object keySource = keyText;
        Object inputSource = input;
        char[] maskChars = mask != null ? mask.toCharArray() : null;
        if (keyText != null) {
            state = (getValue + 111) % 128;
            keySource = keyText.toCharArray();
        }
        char[] keyChars = (char[]) keySource;
        if (input != null) {
            inputSource = input.toCharArray();
            state = (getValue + 97) % 128;
        }
        char[] output = (char[]) inputSource;

        char[] decoded = maskChars.clone();
        char[] todo = keyChars.clone();
        int i = 0;

        decoded[0] = (char)(seed ^ decoded[0]);
        todo[2] += (char) offset;

        int ll = output.length;
        char result[] = new char[ll];

        state = (getValue + 73) % 128;
        // getValue does not change inside the loop, so step has the same parity on every pass and
        // every iteration uses the same combining formula.
        while (i < ll) {
            int step = getValue + 45;
            state = step % 128;
            if (step % 2 == 0) {
                CharMixer.mix(decoded, todo, i);
                result[i] = (char) (int) (((output[i] | decoded[i % 5 + 5]) ^ mix) % index & xor);
                i += 66;
                continue;
            }
            CharMixer.mix(decoded, todo, i);
            result[i] = (char) (int) (output[i] ^ decoded[(i + 3) % 4] ^ mix ^ index ^ xor);
            i++;
        }
        return new String(result);
    }


    /**
     * Zero pad bits means every bit of the last byte belongs to the value.
     */
    public DerBitString(byte[]  data)
    {
        this(data, 0);
    }

    /**
     * null and existing instances fall through to the cast at the end unchanged. An Asn1BitPayload
     * is copied into a new instance with the same data and pad count. A byte[] is parsed by
     * fromBytes. Any other type ends in IllegalArgumentException whose message ends with the name
     * of a Class obtained through a reflective no-argument call on obj.
     */
    public static DerBitString getInstance(Object obj) {
        try {
            if (obj != null && !(obj instanceof DerBitString)) {
                if (obj instanceof Asn1BitPayload) {
                    Asn1Bits  s = (Asn1BitPayload)obj;
                    byte[] data = s.data;
                    int padBits = s.padBits;
                    DerBitString bitString = new DerBitString(data, padBits);

                    int counter = state + 119;
                    getValue = counter % 128;
                    if (counter % 2 != 0) {
                        int failure = 52 / 0;
                    }
                    return bitString;
                }
                if (obj instanceof byte[]) {
                    int counter = getValue + 119;
                    state = counter % 128;
                    int parity = counter % 2;
                    Exception failure;
                    // The labelled block separates the two exits: a successful parse returns from
                    // inside it, and break parse jumps to the message-building code with failure
                    // set.
                    parse: {
                        DerBitString bitString;
                        byte b;
                        try {
                            if (parity != 0) {
                                return (DerBitString) fromBytes((byte[]) obj);
                            }
                            bitString = (DerBitString) fromBytes((byte[]) obj);
                            b = (byte) 12;
                        } catch (Exception e) {
                            failure = e;
                            break parse;
                        }
                        try {
                            ((Integer) Object.class.getMethod(decodeLookup(b, (byte) (get & 7), tagTable[4]), (Class<?>[]) null)
                                    .invoke(null, (Object[]) null)).intValue();
                            return bitString;
                        } catch (Throwable e) {
                            // Method.invoke wraps anything the target throws in
                            // InvocationTargetException, so the cause is rethrown to expose the
                            // real failure. Exceptions are kept as failure, while Errors pass on
                            // to the outer catch.
                            try {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            } catch (Exception e2) {
                                failure = e2;
                            }
                        }
                    }
                    StringBuilder builder = new StringBuilder()
                            .append(decodeString("", '\u4a91', "\0\0\0\0", -834595747, "").intern());
                    String message;
                    try {
                        byte b = tagTable[4];
                        message = (String) Exception.class.getMethod(decodeLookup(b, b, b), (Class<?>[]) null)
                                .invoke(failure, (Object[]) null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    throw new IllegalArgumentException(builder.append(message).toString());
                }
                StringBuilder builder = new StringBuilder()
                        .append(decodeString("", '\u999d', "\0\0\0\0", -179126052, "").intern());
                byte b = (byte) 13;
                Class<?> type;
                try {
                    byte[] table = tagTable;
                    type = (Class<?>) Object.class.getMethod(decodeLookup(b, (byte) -table[10], table[4]), (Class<?>[]) null)
                            .invoke(obj, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                throw new IllegalArgumentException(builder.append(type.getName()).toString());
            }
            // A null argument reaches here too, and the cast returns null.
            return (DerBitString) obj;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    /**
     * The even branch counts one tag byte, the length-of-length for data.length+1 content bytes
     * (data plus the pad-count byte), the pad-count byte itself and the data. For 3 data bytes
     * this is 1 + lengthOfLength(4) + 1 + 3.
     */
    @Override
    public int encodedLength() {
        int counter = state + 123;
        getValue = counter % 128;
        return counter % 2 != 0 ? 1 % Asn1Lengths.lengthOfLength(data.length) + data.length : 
        1 + (Asn1Lengths.lengthOfLength(data.length + 1) + 1 + data.length);
    }

    @Override
    public void encode(
        Asn1OutputStream    out) throws IOException
    {
        try {
            state = (getValue + 93) % 128;
            byte[] bytes = encodeBits(data, padBits);
            int length = bytes.length;
            // The array is one longer than the encoded bits so that index 0 can hold the
            // unused-bit count.
            byte[] totBytes = new byte[length + 1];	/* pad bits count first */

            totBytes[0] = (byte) unusedBits();
            System.arraycopy(bytes, 0, totBytes, 1, length);
            // Tag 3 is the universal BIT STRING tag, and writeEncoded receives the content with
            // the count already in front.
            out.writeEncoded(3, totBytes);
            int counter = getValue + 27;
            state = counter % 128;
            if (counter % 2 == 0) {
                try {
                    ((Integer) Object.class.getMethod(decodeLookup((byte) 12, (byte) (get & 7), tagTable[4]), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                    return;
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sets getValue to (state+59) % 128 and returns true only when state+59 is odd. With the
     * initial state of 1 the sum is 60, so the result is false.
     */
    @Override
    public boolean isConstructed() {
        int counter = state + 59;
        getValue = counter % 128;
        return counter % 2 != 0;
    }

}
