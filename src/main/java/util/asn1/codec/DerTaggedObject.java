/*
 * Writes a context-tagged value in indefinite-length form: a tag built from 160 and the tag
 * number, the 128 length marker, the content, then two zero bytes. Explicit tagging writes the
 * wrapped object with its own tag. Implicit tagging writes the elements of the underlying
 * sequence, set or vector one by one, and any other type raises Asn1Exception. encodedLength and
 * isConstructed report the size and the form, treating an empty object separately. These methods
 * and decodeString share the static counters getValue and state, each stepping one from the other
 * modulo 128 with parities choosing branches. decodeString and decodeLookup build strings from
 * static tables for error messages and reflective method names.
 */
package util.asn1.codec;

import java.io.IOException;
import java.util.Enumeration;

/**
 * BER TaggedObject - in ASN.1 notation this is any object preceded by
 * a [n] where n is some number - these are assumed to follow the normal rules unless explicitly tagged.
 */
public class DerTaggedObject extends Asn1Element {

    /**
     * The explicit flag, tag number and wrapped object go to Asn1Element unchanged.
     */
    public DerTaggedObject(boolean explicit, int tagNo, Asn1Encodable object) {
        super(explicit, tagNo, object);
    }

    /**
     * An empty object counts as tag length plus one byte. An explicit tag adds the tag, the
     * length-of-length and the inner encoding. An implicit tag drops the inner object's own tag
     * byte, so an inner encoding of 10 bytes gives tagLength(tag) + 9.
     */
    @Override
    public int encodedLength() throws IOException {
        try {
            int counter = getValue;
            state = (counter + 79) % 128;
            if (!empty) {
                counter += 15;
                state = counter % 128;
                int length;
                // Both parity branches take the inner length the same way; only the even branch
                // also makes a reflective call before checking explicit.
                if (counter % 2 == 0) {
                    length = object.toPrimitive().encodedLength();
                    boolean isExplicit = explicit;
                    try {
                        byte b = tagTable[4];
                        ((Integer) Object.class.getMethod(decodeLookup(b, (byte) (b + 1), b), (Class<?>[]) null)
                                .invoke(null, (Object[]) null)).intValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    if (isExplicit) {
                        return Asn1Lengths.tagLength(tag) + Asn1Lengths.lengthOfLength(length) + length;
                    }
                } else {
                    length = object.toPrimitive().encodedLength();
                    if (explicit) {
                        return Asn1Lengths.tagLength(tag) + Asn1Lengths.lengthOfLength(length) + length;
                    }
                }
                // With implicit tagging the outer tag replaces the inner one, so one byte is taken
                // off the inner length.
                length--;
                int result = Asn1Lengths.tagLength(tag) + length;
                int next = getValue + 51;
                state = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
                return result;
            }
            return Asn1Lengths.tagLength(tag) + 1;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void encode(Asn1OutputStream out) throws IOException {
        try {
            // 160 (0xA0) is the context-specific class with the constructed bit set, and writeTag
            // combines it with the tag number.
            out.writeTag(160, tag);

            // Write INDEFINITE_LENGTH Header
            out.writeByte(128);

            if (!empty) {
                int counter = state;
                getValue = (counter + 87) % 128;
                // In implicit form the inner object's own tag is not written, so its elements are
                // emitted directly under the outer tag.
                if (!explicit) {
                    Asn1Encodable obj = object;
                    Enumeration<?> elements;

                    // A sequence gives its elements directly, while any other byte source has its
                    // bytes parsed into a new Asn1Sequence to get them.
                    if (obj instanceof Asn1ByteSource) {
                        counter += 9;
                        getValue = counter % 128;
                        if (counter % 2 != 0) {
                            boolean isSequence = obj instanceof Asn1Sequence;
                            throw null;
                        }
                        if (obj instanceof Asn1Sequence) {
                            elements = ((Asn1Sequence) obj).elements();
                        } else {
                            byte[] bytes = ((Asn1ByteSource) obj).getBytes();
                            elements = new Asn1Sequence(bytes).elements();
                        }
                    } else if (obj instanceof Asn1Set) {
                        elements = ((Asn1Set) obj).elements();
                    } else {
                        // Types that are not a byte source, a set or a vector cannot be opened
                        // into elements, so the error message names the object's class, taken from
                        // a reflective call that returns a Class.
                        if (!(obj instanceof Asn1Vector)) {
                            StringBuilder builder = new StringBuilder()
                                    .append(decodeString(new int[] {}, false, "").intern());
                            Asn1Encodable target = object;
                            Class<?> type;
                            try {
                                byte b = (byte) (lookupSeed & 3);
                                byte b1 = tagTable[4];
                                type = (Class<?>) Object.class.getMethod(decodeLookup(b, b1, b1), (Class<?>[]) null)
                                        .invoke(target, (Object[]) null);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            throw new Asn1Exception(builder.append(type.getName()).toString());
                        }
                        elements = ((Asn1Vector) obj).elements();
                        state = (getValue + 1) % 128;
                    }

                    // Elements are written in enumeration order, each one in full through
                    // writeObject.
                    while (elements.hasMoreElements()) {
                        getValue = (state + 99) % 128;
                        out.writeObject((Asn1Encodable) elements.nextElement());
                    }
                } else {
                    // In explicit form the whole wrapped object, including its own tag, goes
                    // inside the outer tag.
                    out.writeObject(object);
                }
            }

            // Write INDEFINITE_LENGTH terminator
            out.writeByte(0);
            // A decoder reading an indefinite length stops at a zero tag byte followed by a zero
            // length byte, so both zeros are needed even when there is no content.
            out.writeByte(0);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * An empty object and an explicit tag both report constructed. An implicit tag takes its form
     * from the unwrapped inner primitive, so a primitive inner value makes the tagged object
     * primitive.
     */
    @Override
    public boolean isConstructed() {
        try {
            int counter = (getValue + 107) % 128;
            state = counter;
            if (!empty) {
                counter += 123;
                int next = counter % 128;
                getValue = next;
                if (explicit) {
                    next += 47;
                    state = next % 128;
                    if (next % 2 == 0) {
                        try {
                            byte b = tagTable[4];
                            ((Integer) Object.class.getMethod(decodeLookup(b, (byte) (b + 1), b), (Class<?>[]) null)
                                    .invoke(null, (Object[]) null)).intValue();
                            return true;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                    return true;
                }
                boolean constructed = object.toPrimitive().unwrap().isConstructed();
                int after = getValue + 103;
                state = after % 128;
                if (after % 2 == 0) {
                    int failure = 25 / 0;
                }
                return constructed;
            }
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * lookupSeed & 3 gives the first decodeLookup argument when the error message is built;
     * initTables sets it to 125, so the argument is 1.
     */
    private static int lookupSeed;
    private static char charTable[];
    private static byte tagTable[];
    private static int getValue;
    private static int state;
    static {
        // initTables runs before the counters are reset to getValue 0 and state 1, and charTable
        // is set last.
        initTables();
        getValue=0;
        state=1;
        charTable = new char[] {};
    }

    /**
     * intTable gives, in order, the start index in charTable, the number of chars, an amount to
     * subtract and a rotation distance. The chars are copied out first. When string is not null,
     * its ISO-8859-1 bytes act as per-position flags: each char is doubled and the previous result
     * is subtracted, and a flag of 1 on the even-step path also adds one. The steps then run in
     * order: rotation, optional reversal, subtraction.
     */
    private static String decodeString(int[] intTable, boolean shuffle, String string) {
        try {
            Object source = string;
            int counter = state + 19;
            getValue = counter % 128;
            int parity = counter % 2;
            int first = 0;
            if (parity != 0) {
                int failure = 71 / 0;
                if (string != null) {
                    source = string.getBytes("ISO-8859-1");
                    getValue = (state + 37) % 128;
                }
            } else if (string != null) {
                source = string.getBytes("ISO-8859-1");
                getValue = (state + 37) % 128;
            }
            byte[] numbers = (byte[]) source;
            int skip = intTable[0];
            int offset = intTable[1];
            int xor = intTable[2];
            int last = intTable[3];

            char newCharArray[] = new char[offset];
            System.arraycopy(charTable, skip, newCharArray, 0, offset);
            if (numbers != null) {
                char rc[] = new char[offset];
                char last3 = 0;
                for (int i = 0; i < offset; i++) {
                    if (numbers[i] == 1) {
                        int step = state + 109;
                        getValue = step % 128;
                        if (step % 2 != 0) {
                            rc[i] = (char) ((newCharArray[i] % 1 << 1) + last3);
                        } else {
                            rc[i] = (char) ((newCharArray[i] << 1) + 1 - last3);
                        }
                    } else {
                        rc[i] = (char) ((newCharArray[i] << 1) - last3);
                    }

                    last3 = rc[i];
                }
                newCharArray = rc;
            }

            // The copy is rotated left by last positions. With offset 5 and last 2, start is 3, so
            // abcde becomes cdeab.
            if (last > 0) {
                char newCharArray2[] = new char[offset];

                System.arraycopy(newCharArray, 0, newCharArray2, 0, offset);

                int start = offset - last;

                System.arraycopy(newCharArray2, 0, newCharArray, start, last);
                System.arraycopy(newCharArray2, last, newCharArray, 0, start);
            }

            // state does not change in the loop, so one branch holds for every pass. On the
            // even-step path position i takes the char at offset-i-1, which reverses the array.
            if (shuffle) {
                char newCharArray2[] = new char[offset];

                getValue = (state + 7) % 128;
                int i = 0;
                while (i < offset) {
                    int step = state + 97;
                    getValue = step % 128;
                    if (step % 2 != 0) {
                        newCharArray2[i] = newCharArray[offset + i];
                        i += 84;
                        continue;
                    }
                    newCharArray2[i] = newCharArray[offset - i - 1];
                    i++;
                }
                newCharArray = newCharArray2;
            }

            // When state+13 is odd, first starts at 1 and index 0 keeps its value; otherwise every
            // char has intTable[2] subtracted.
            if (xor > 0) {
                int step = state + 13;
                getValue = step % 128;
                if (step % 2 != 0) {
                    first = 1;
                }
                for (; first < offset; first++) {
                    newCharArray[first] -= intTable[2];
                }
            }
            return new String(newCharArray);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static void initTables() {
        tagTable = new byte[] {};
        lookupSeed = 125;
    }

    /**
     * Builds 8 - l*4 bytes: the first byte is k+103, and each later byte adds table[aaa]-2, with
     * aaa starting at 11-j*7. l = 0 gives 8 bytes, and l = 1 gives 4.
     */
    private static String decodeLookup(short j, short k, short l) {
        byte[] table = tagTable;
        int aaa = 11 - j*7;

        int l2 = (l*4);

        int k2 = (k+103);
        byte[] bBB = new byte[8 - l2];
        int ll = 7 - l2;
        int i;
        if (table == null) {
            i = 0;
            k2 = aaa + k2 - 2;
            aaa++;
        } else {
            i = 0;
        }
        while(true) {
            bBB[i] = (byte) k2;
            if (i == ll) {
                return new String(bBB, 0);
            }
            i++;
            k2 = k2 + table[aaa] - 2;
            aaa++;
        }
    }

    /**
     * The unchecked cast lets checked throwables leave methods that declare none, while the
     * throwable itself passes through unchanged.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }

}
