package util.codec.seqparams;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import util.crypto.block.CharMath;

public class OctetIntPair
    extends ASN1Object
{
    private ASN1BitString octets;
    private ASN1Integer number;

    private OctetIntPair(ASN1Sequence set) {
        if (set.size() != 2)
        {
            throw new IllegalArgumentException(decodeChars("", (byte) 95, 19).intern() + set.size());
        }

        this.octets = DERBitString.getInstance(set.getObjectAt(0));
        this.number = ASN1Integer.getInstance(set.getObjectAt(1));
    }

    public static OctetIntPair getInstance(Object o) {
        if (o instanceof OctetIntPair)
        {
            nextState = (state + 109) % 128;
            return (OctetIntPair)o;
        }

        if (o != null)
        {
            return new OctetIntPair(ASN1Sequence.getInstance(o));
        }
        nextState = (state + 23) % 128;
        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(octets);
        v.add(number);

        DERSequence sequence = new DERSequence(v);
        nextState = (state + 57) % 128;
        return sequence;
    }

    public byte[] getOctets()
    {
        try {
            int step = nextState + 33;
            state = step % 128;
            if (step % 2 == 0) {
                octets.getOctets();
                throw null;
            }
            byte[] result = octets.getOctets();
            int check = state + 109;
            nextState = check % 128;
            if (check % 2 != 0) {
                try {
                    // invokes a static method looked up by a decoded name; a failure's cause is rethrown
                    Class<Object> type = Object.class;
                    byte zero = (byte) 0;
                    byte zeroCopy = (byte) zero;
                    ((Integer) type.getMethod(decodeLiteral(zero, zeroCopy, (byte) zeroCopy), null).invoke(null, null)).intValue();
                    return result;
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public BigInteger getNumber()
    {
        try {
            int step = nextState + 47;
            state = step % 128;
            if (step % 2 == 0) {
                number.getValue();
                throw null;
            }
            BigInteger result = number.getValue();
            int check = nextState + 93;
            state = check % 128;
            if (check % 2 == 0) {
                try {
                    // invokes a static method looked up by a decoded name; a failure's cause is rethrown
                    Class<Object> type = Object.class;
                    byte zero = (byte) 0;
                    byte zeroCopy = (byte) zero;
                    ((Integer) type.getMethod(decodeLiteral(zero, zeroCopy, (byte) zeroCopy), null).invoke(null, null)).intValue();
                    return result;
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static void initTables()
    {
         byteTable = new byte[] {
        };
 
         seed = 102;
    }
 
    static {
        initTables();
        nextState = 0;
        state = 1;
        charMask = '\u0004';
        charTable = new char[] {
        };
    }
 
    private static char[] charTable;
    // counters stepped on every call; their parity picks the branch taken
    private static int state;
    private static int nextState;
    private static int seed;
    private static char charMask;
    private static byte[] byteTable;
 
    private static String decodeChars(String original, byte value, int len) {
        char[] origChars = original != null ? original.toCharArray() : null;
        char[] table = charTable;
        char zero = charMask;
        char[] decoded = new char[len];
        if (len % 2 != 0) {
            int step = state + 75;
            nextState = step % 128;
            if (step % 2 != 0) {
                len += 10;
                decoded[len] = (char)(origChars[len] >> value);
            } else {
                len--;
                decoded[len] = (char)(origChars[len] - value);
            }
        }

        if (len > 1) {
            state = (nextState + 33) % 128;
            for (int i = 0; i < len; i += 2) {
                int step = nextState + 51;
                state = step % 128;
                char first;
                char second;
                if (step % 2 == 0) {
                    first = origChars[i];
                    second = origChars[i % 1];
                    if (first == second) {
                        decoded[i] = (char)(first - value);
                        decoded[i + 1] = (char)(second - value);
                        continue;
                    }
                } else {
                    first = origChars[i];
                    second = origChars[i + 1];
                    if (first == second) {
                        decoded[i] = (char)(first - value);
                        decoded[i + 1] = (char)(second - value);
                        continue;
                    }
                }

                int prev = CharMath.divide(first, zero);
                int lookAhead = CharMath.remainder(first, zero);
                int next = CharMath.divide(second, zero);
                int lookAhead_inner = CharMath.remainder(second, zero);
                if (lookAhead == lookAhead_inner) {
                    state = (nextState + 81) % 128;
                    int prevIndex = CharMath.previousIndex(prev, zero);
                    int nextIndex = CharMath.previousIndex(next, zero);
                    int firstPos = CharMath.multiplyAdd(prevIndex, lookAhead, zero);
                    int secondPos = CharMath.multiplyAdd(nextIndex, lookAhead_inner, zero);
                    decoded[i] = table[firstPos];
                    decoded[i + 1] = table[secondPos];
                } else if (prev == next) {
                    int prevIndex = CharMath.previousIndex(lookAhead, zero);
                    int nextIndex = CharMath.previousIndex(lookAhead_inner, zero);
                    int firstPos = CharMath.multiplyAdd(prev, prevIndex, zero);
                    int secondPos = CharMath.multiplyAdd(next, nextIndex, zero);
                    decoded[i] = table[firstPos];
                    decoded[i + 1] = table[secondPos];
                } else {
                    int firstPos = CharMath.multiplyAdd(prev, lookAhead_inner, zero);
                    int secondPos = CharMath.multiplyAdd(next, lookAhead, zero);
                    decoded[i] = table[firstPos];
                    decoded[i + 1] = table[secondPos];
                }
            }
        }

        return new String(decoded);
    }

    private static String decodeLiteral(int diff, byte mask, int offset) {
        int tmp = offset * 3;
        int val = 104 - diff * 3;
        int idx = 3 - mask * 3;
        byte[] src = byteTable;
        byte[] dst = new byte[8 - tmp];
        int limit = 7 - tmp;
        int dstIdx = 0 - 1;

        if (src == null) {
            val = val - idx + 3;
            dstIdx = -1;
        }

        while (true) {
            dstIdx++;
            dst[dstIdx] = (byte) val;
            if (dstIdx == limit) {
                break;
            }
            idx++;
            val = val - src[idx] + 3;
        }

        return new String(dst, 0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
