/*
 * Parses and re-encodes an ASN.1 SEQUENCE of three required INTEGERs, an optional fourth INTEGER
 * and an optional trailing element that is read as an OctetIntPair. getInstance passes ParamSeq
 * objects through and converts anything else to an ASN1Sequence, which the private constructor
 * walks in order; toASN1Primitive rebuilds a DER sequence in that same order and leaves out absent
 * optional parts. The getters unwrap the stored ASN1Integer values to BigInteger. Most methods
 * also step the shared static counters state and nextState, so the branch a call takes depends on
 * every earlier call in the process, not only on the object.
 */
package util.codec.seqparams;

import java.math.BigInteger;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import util.crypto.block.CharCipher;

public class ParamSeq
    extends ASN1Object
{
    private final ASN1Integer firstValue;
    private final ASN1Integer secondValue;
    private final ASN1Integer thirdValue;
    private final ASN1Integer optionalValue;
    private final OctetIntPair extra;

    private ParamSeq(ASN1Sequence seq)
    {
        // Three to five elements are accepted: three required integers plus up to two optional
        // ones. A 2-element or 6-element sequence throws, and the message ends with the actual
        // size.
        if (seq.size() < 3 || seq.size() > 5)
        {
            throw new IllegalArgumentException(decodeChars("").intern() + seq.size());
        }

        Enumeration e = seq.getObjects();

        // ASN1Integer.getInstance throws IllegalArgumentException if any of the first three
        // elements is not an integer, so a malformed sequence fails here before any optional part
        // is read.
        this.firstValue = ASN1Integer.getInstance(e.nextElement());
        this.secondValue = ASN1Integer.getInstance(e.nextElement());
        this.thirdValue = ASN1Integer.getInstance(e.nextElement());

        // The fourth element becomes optionalValue only when it is an ASN1Integer. Anything else
        // stays in nextElement and is treated as the extra pair, so a 4-element sequence ending in
        // a SEQUENCE gives a null optionalValue and a non-null extra.
        ASN1Encodable nextElement = nextElementOrNull(e);
        if (nextElement != null && nextElement instanceof ASN1Integer)
        {
            this.optionalValue = ASN1Integer.getInstance(nextElement);
            // Once the optional integer is used, the fifth element, if there is one, is the
            // candidate for extra.
            nextElement = nextElementOrNull(e);
        }
        else
        {
            this.optionalValue = null;
        }

        if (nextElement != null)
        {
            // OctetIntPair.getInstance requires a sequence of exactly two elements, a bit string
            // and then an integer, and throws otherwise.
            this.extra = OctetIntPair.getInstance(nextElement.toASN1Primitive());
        }
        else
        {
            this.extra = null;
        }
    }

    /**
     * Returns null at the end of the enumeration instead of letting nextElement throw, which is
     * how the constructor tells that the optional trailing parts are absent.
     */
    private static ASN1Encodable nextElementOrNull(Enumeration e) {
        ASN1Encodable result;
        if (e.hasMoreElements()) {
            nextState = (state + 79) % 128;
            result = (ASN1Encodable) e.nextElement();
        } else {
            result = null;
        }
        int step = state + 7;
        nextState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return result;
    }

    /**
     * An existing ParamSeq is returned as the same object and null gives null; any other input
     * goes through ASN1Sequence.getInstance, which throws for values that are not sequences.
     */
    public static ParamSeq getInstance(Object o)
    {
        try {
            int step = state + 81;
            nextState = step % 128;
            checkInstance: {
                if (step % 2 == 0) {
                    boolean isInstance = o instanceof ParamSeq;
                    try {
                        // invokes a static method looked up by a decoded name; a failure's cause is rethrown
                        Class<Object> type = Object.class;
                        byte zero = (byte) 0;
                        byte zeroCopy = (byte) zero;
                        ((Integer) type.getMethod(decodeLiteral(zero, zeroCopy, (byte) zeroCopy), null).invoke(null, null)).intValue();
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    if (!isInstance) {
                        break checkInstance;
                    }
                } else if (!(o instanceof ParamSeq)) {
                    break checkInstance;
                }
                int check = nextState + 73;
                state = check % 128;
                if (check % 2 != 0) {
                    ParamSeq cast = (ParamSeq) o;
                    throw null;
                }
                return (ParamSeq) o;
            }
            // Reached only when o is not a ParamSeq; the labelled block is left with break to get
            // here.
            if (o != null) {
                return new ParamSeq(ASN1Sequence.getInstance(o));
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Both branches read firstValue.getValue(); they differ only in the extra reflective call.
     */
    public BigInteger getFirstValue()
    {
        try {
            int step = nextState + 57;
            state = step % 128;
            BigInteger ret;
            if (step % 2 != 0) {
                ret = firstValue.getValue();
                try {
                    // invokes a static method looked up by a decoded name; a failure's cause is rethrown
                    Class<Object> type = Object.class;
                    byte zero = (byte) 0;
                    byte zeroCopy = (byte) zero;
                    ((Integer) type.getMethod(decodeLiteral(zero, zeroCopy, (byte) zeroCopy), null).invoke(null, null)).intValue();
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            } else {
                ret = firstValue.getValue();
            }
            return ret;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Reads nextState, writes state, then derives nextState from the new state. For example,
     * nextState 1 gives state (1 + 113) % 128 = 114, then nextState (114 + 85) % 128 = 71.
     */
    public BigInteger getSecondValue()
    {
        state = (nextState + 113) % 128;
        BigInteger ret = secondValue.getValue();
        nextState = (state + 85) % 128;
        return ret;
    }

    /**
     * Same pattern as getSecondValue with other steps: nextState 71 gives state (71 + 115) % 128 =
     * 58, then nextState (58 + 49) % 128 = 107.
     */
    public BigInteger getThirdValue()
    {
        state = (nextState + 115) % 128;
        BigInteger ret = thirdValue.getValue();
        nextState = (state + 49) % 128;
        return ret;
    }

    /**
     * Null means the parsed sequence had no integer in fourth position.
     */
    public BigInteger getOptionalValue()
    {
        if (optionalValue == null) {
            int step = (nextState = (state + 25) % 128) + 117;
            state = step % 128;
            if (step % 2 != 0) {
                int fault = 50 / 0;
            }
            return null;
        }
        return optionalValue.getValue();
    }

    /**
     * Returns the stored pair, which is null when the sequence had no trailing non-integer
     * element.
     */
    public OctetIntPair getExtra()
    {
        try {
            int current = nextState;
            OctetIntPair ret = extra;
            int step = current + 45;
            state = step % 128;
            if (step % 2 != 0) {
                try {
                    // invokes a static method looked up by a decoded name; a failure's cause is rethrown
                    Class<Object> type = Object.class;
                    byte zero = (byte) 0;
                    byte zeroCopy = (byte) zero;
                    ((Integer) type.getMethod(decodeLiteral(zero, zeroCopy, (byte) zeroCopy), null).invoke(null, null)).intValue();
                    return ret;
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            }
            return ret;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        // The order matches the constructor, so encoding and then parsing again gives back the
        // same fields. With only extra present the output has four elements, and the constructor
        // sends the non-integer fourth element back to extra.
        v.add(firstValue);
        v.add(secondValue);
        v.add(thirdValue);
        if (optionalValue != null) {
            state = (nextState + 61) % 128;
            v.add(optionalValue);
        }

        if (extra != null) {
            int step = state + 125;
            nextState = step % 128;
            if (step % 2 == 0) {
                v.add(extra);
                int top = 85 / 0;
            } else {
                v.add(extra);
            }
        }

        return new DERSequence(v);
    }

    private static void initTables()
    {
        tableBytes = new byte[] {
        };
 
        mask = 219;
    }

    static {
        // initTables runs before the counters are set, so tableBytes and mask exist before any
        // decode call; the counters start at state 0 and nextState 1.
        initTables();
        state = 0;
        nextState = 1;
        xorKey = 2772628632502732919L;
    }

    /**
     * Used by decodeChars both as the CharCipher.permute key and as a multiplier in the
     * per-character rewrite.
     */
    private static long xorKey;
    // counters stepped on every call; their parity picks the branch taken
    private static int state;
    private static int nextState;
    private static int mask;
    private static byte[] tableBytes;

    /**
     * Permutes the characters with CharCipher.permute keyed by xorKey, rewrites each position from
     * index 4 onward using an earlier character and the key, and returns only the characters after
     * the first four.
     */
    private static String decodeChars(String str)
    {
        nextState = (state + 41) % 128;
        char[] data = str != null ? str.toCharArray() : null;
        char[] obfuscator = CharCipher.permute(xorKey, data);
        long keyMask = xorKey;
        int i = 4;
        while (i < obfuscator.length) {
            int step = nextState + 35;
            state = step % 128;
            if (step % 2 != 0) {
                obfuscator[i] = (char) (int) ((obfuscator[i] & obfuscator[i % 2]) / (i << 4 & keyMask));
                i += 99;
                continue;
            }
            obfuscator[i] = (char) (int) (obfuscator[i] ^ obfuscator[i % 4] ^ (i - 4) * keyMask);
            i++;
        }
        return new String(obfuscator, 4, obfuscator.length - 4);
    }

    /**
     * Builds a byte string of length 8 - 3 * diff: the first byte comes from the arguments, and
     * each later byte is the previous value minus the next tableBytes entry plus 3.
     */
    private static String decodeLiteral(short diff, byte mask, short offset) {
        int tmp = 3 * diff;
        int val = 104 - mask * 4;
        int idx = 3 - offset * 4;
        byte[] src = tableBytes;
        byte[] dst = new byte[8 - tmp];
        int limit = 7 - tmp;
        int dstIdx = 0;

        if (src == null) {
            val = val - idx + 3;
        }

        while (true) {
            dst[dstIdx] = (byte) val;
            idx++;
            if (dstIdx == limit) {
                break;
            }
            dstIdx++;
            val = val - src[idx] + 3;
        }

        return new String(dst, 0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
