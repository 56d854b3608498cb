/*
 * Holds a persisted transaction-verification request (subject, content bytes, content type, locale
 * and a metadata map) and builds the matching response. createResponse copies this request's
 * message and provider ids into a new TransactionVerifyResponse. The content getters return a
 * clone of the stored bytes or wrap them in a StringHolder, getMeta creates the map on first use,
 * and wipe clears content and then subject. Every accessor also advances the static counters
 * opState and mixState modulo 128, which all instances share, and several accessors branch on
 * their parity. The message type strings come from decodeChars, which runs packed ints through
 * BlockCipher with the static keyInts schedule.
 */
package util.oob.impl;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureContainer;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyRequest;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse;

import java.util.HashMap;
import java.util.Map;

import util.crypto.block.BlockCipher;
import util.sdk.core.persist.Persisted;
import util.sdk.core.persist.SerialName;
import util.device.SecureCodec;
import util.device.StringHolder;

public class TransactionVerifyRequest extends BaseOobMessage implements OobTransactionVerifyRequest {
    /**
     * Byte table read by methodName; filled by initKeys from the static initializer.
     */
    private static byte [] keyBytes = null;
    private static int seed;
    // Rolling state counters, updated by every accessor.
    private static int opState;
    private static int mixState;
    /**
     * Cipher schedule for decodeChars; each call clones it, so processBlock never receives this
     * array itself.
     */
    private static int [] keyInts;
    /**
     * Persisted under the name shown; getSubject returns a clone of it and wipe clears it.
     */
    @Persisted
    @SerialName(value="subject")
    private SecureString subject ;
    @Persisted
    @SerialName(value="content")
    private SecureByteArray content ;
    @Persisted
    @SerialName(value="contentType")
    private String contentType ;
    @Persisted
    @SerialName(value="locale")
    private String locale ;
    @Persisted
    @SerialName(value="meta")
    protected Map<String, String> meta ;

    static {
        // Runs before the counters are set, so keyBytes is filled before any accessor can reach
        // methodName.
        initKeys();
        // Starting values opState 0 and mixState 1 are the ones used in the worked numbers below.
        opState = 0;
        mixState = 1;
        keyInts = new int[] {};
    }

@Override
public OobTransactionVerifyResponse createResponse(
                                                       OobTransactionVerifyResponse.OobTransactionVerifyResponseValue accept,
                                                       Map<String, String> meta) {
    // Only accept goes through this check; a null meta is passed on, and the response's getMeta
    // later replaces it with an empty map.
    SecureCodec.requireAllNotNull(accept);
    TransactionVerifyResponse retVal = new TransactionVerifyResponse(accept, meta) ;
    // The response takes this request's message id and provider id, so both refer to the same
    // message.
    retVal.setMessageId(this.getMessageId()) ;
    retVal.providerId = this.getProviderId() ;

    int next = mixState + 68;
    // ~next + (next << 1) equals next - 1, so opState becomes (mixState + 67) % 128; from mixState
    // 1 that is 68.
    opState = (~next + (next << 1)) % 128;

    return retVal;
}

@Override
    public SecureByteArray getContent() {
        try {
            int state = mixState;
            int common = state & 0x37;
            int either = -(-(state | 0x37));
            // With common = state & 55 and either = state | 55, (a ^ b) + ((a & b) << 1) is a + b,
            // which here is state + 55; from mixState 1 next is 56, even, so only the null check
            // in the else branch runs.
            int next = (common ^ either) + ((either & common) << 1);
            opState = next % 128;
            // A break out of this label skips the clone path and lands on the tail that returns
            // null, so null content yields null.
            absent: {
                if (next % 2 != 0) {
                    SecureByteArray array = this.content;
                    byte zero = (byte) 0;
                    // Looks up a public no-argument method on Object named by methodName(0, 0, 0),
                    // invokes it statically and unboxes its Integer result; if the failure wraps a
                    // cause, as InvocationTargetException does, the cause is rethrown instead of
                    // the wrapper.
                    try {
                        ((Integer) Object.class.getMethod(methodName(zero, zero, zero), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    if (array == null) {
                        break absent;
                    }
                } else if (this.content == null) {
                    break absent;
                }
                int current = mixState;
                int low = current & 0x17;
                // (current | 23) & ~low equals current ^ 23, so after is current + 23.
                int after = ((current | 0x17) & ~low) + (low << 1);
                opState = after % 128;
                if (after % 2 != 0) {
                    this.content.clone();
                    throw null;
                }
                // Hands out content.clone() rather than the field; wipe acts on the field.
                return this.content.clone();
            }
            int current = opState;
            // ((c | k) << 1) - (c ^ k) equals c + k, so mixState becomes (opState + 125) % 128.
            int after = ((current | 0x7d) << 1) - (current ^ 0x7d);
            mixState = after % 128;
            if (after % 2 == 0) {
                byte zero = (byte) 0;
                try {
                    ((Integer) Object.class.getMethod(methodName(zero, zero, zero), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                    return null;
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return null;
        } catch (Throwable thrown) {
            // rethrow never returns normally; the throw keyword only tells the compiler the block
            // ends, and the caught throwable, checked or not, reaches the caller unwrapped.
            throw rethrow(thrown);
        }
    }

    @Override
    public SecureString getContentStr() {
        try {
            int state = opState;
            int common = state & 0x4d;
            int diff = (state | 0x4d) & ~common;
            int carry = -(-(common << 1));
            // diff plus carry equals state + 77, the same add-by-bits pattern as above.
            int next = (((diff | carry) << 1) - (diff ^ carry)) % 128;
            mixState = next;
            if (this.content!=null) {
                // A new StringHolder is built from content.toByteArray() on every call, with the
                // flag passed as true.
                SecureString s= new StringHolder(this.content.toByteArray(), true);
                int after = opState + 81;
                mixState = after % 128;
                if (after % 2 == 0) {
                    try {
                        Class<Object> type = Object.class;
                        byte zero = (byte) 0;
                        ((Integer) type.getMethod(methodName(zero, zero, zero), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                        return s;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                return s;
            }
            int after = ((next | 0x3f) << 1) - (next ^ 0x3f);
            opState = after % 128;
            if (after % 2 != 0) {
                int unused = 57 / 0;
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public String getContentType() {
        int state = mixState;
        // -2 - ~x equals x - 1, so next is state + 113; from mixState 1 that gives 114, even, so
        // the second branch supplies the result.
        int next = -2 - ~((state ^ 0x72) + ((state & 0x72) << 1));
        int reduced = next % 128;
        opState = reduced;
        String s;
        if (next % 2 != 0) {
            s = this.contentType;
            int unused = 84 / 0;
        } else {
            s = this.contentType;
        }
        int diff = reduced ^ 0x25;
        // (reduced & 37 | diff) is reduced | 37, so after is reduced + 37.
        int after = ((reduced & 0x25 | diff) << 1) - diff;
        mixState = after % 128;
        if (after % 2 == 0) {
            int unused = 21 / 0;
        }
        return s;
    }

    @Override
    public SecureString getContentStr(String charset) {
        // Same shape as the no-argument getContentStr, except the charset is also passed to
        // StringHolder.
        int next = (opState + 35) % 128;
        mixState = next;
        if (this.content!=null) {
            SecureString s= new StringHolder(this.content.toByteArray(), charset, true);
            int after = mixState + 95;
            opState = after % 128;
            if (after % 2 != 0) {
                throw null;
            }
            return s;
        }
        // Null content: opState becomes (next + 97) % 128 and null is returned.
        opState = (((next | 0x61) << 1) - (next ^ 0x61)) % 128;
        return null;
    }

    @Override
    public String getLocale() {
        int next = (opState + 109) % 128;
        mixState = next;
        String s = this.locale ;
        int common = next & 0x13;
        int either = next ^ 0x13 | common;
        // common is a subset of either, so the sum is (next & 19) + (next | 19), that is next +
        // 19.
        opState = ((common & either) + (either | common)) % 128;
        return s;
    }

    @Override
    public String getMessageMIMEType() {
        int next = mixState + 44;
        opState = (~next + (next << 1)) % 128;
        // Decoded again on each call and interned, so every call returns the same String instance.
        String s = decodeChars(new int[] {}, 55).intern();
        int current = opState;
        int common = current & 0x6f;
        mixState = (((current ^ 0x6f | common) << 1) - ((current | 0x6f) & ~common)) % 128;
        return s;
    }

    // Decodes an obfuscated string constant packed two chars per int.
    private static String decodeChars(int [] packed, int length) {
        opState = (mixState + 81) % 128;
        // Each int carries two chars, so the buffer has room for twice packed.length chars.
        char [] chars=new char[packed.length << 1];
        int [] schedule = keyInts.clone();
        // Reads packed two ints at a time, so packed must have even length.
        for (int i=0;i<packed.length;i+=2) {
            mixState = (opState + 77) % 128;
            int first=packed[i], second=packed[i+1];
            // The high 16 bits come first, then the low 16: the int 0x00010002 gives chars 0x0001
            // and 0x0002.
            char [] in=new char[] {(char) (first>>16), (char)first, (char) (second>>16), (char)second};
            // processBlock rewrites the four-char block in place; the results are copied to
            // positions 2i to 2i+3.
            BlockCipher.processBlock(in, schedule, false);
            chars[i<<1]=in[0];
            chars[(i<<1)+1]=in[1];
            chars[(i<<1)+2]=in[2];
            chars[(i<<1)+3]=in[3];
            opState = (mixState + 41) % 128;
        }
        // Keeps only the first length chars; length must not exceed 2 * packed.length.
        return new String(chars, 0, length);

    }

@Override
    public Map<String, String> getMeta() {
        int state = opState;
        // ((s | 6) << 1) - (s ^ 6) - 1 equals s + 5.
        mixState = (((state | 6) << 1) - (state ^ 6) - 1) % 128;
        // Creates the map on first use and then returns the stored map itself, so entries a caller
        // puts go into this request's field.
        if (this.meta==null) {
            this.meta=new HashMap<String, String>();
            mixState = (-2 - ~(opState + 86)) % 128;
        }
        Map<String, String> s= this.meta;
        int current = mixState;
        int doubled = (current | 0x7b) << 1;
        int negated = -(~current & 0x7b | current & ~0x7b);
        opState = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
        return s;
    }

    @Override
    public String getMessageType() {
        int state = opState;
        // Equals state + 73, since (s ^ k) + ((s & k) << 1) is s + k.
        mixState = ((state & ~0x49 | ~state & 0x49) - ~((state & 0x49) << 1) - 1) % 128;
        String s=decodeChars(new int[] {}, 31).intern();
        int next = opState + 9;
        mixState = next % 128;
        if (next % 2 == 0) {
            int unused = 52 / 0;
        }
        return s;
    }

    @Override
    public SecureString getSubject() {
        try {
            int state = mixState;
            int common = state & 0x2d;
            int diff = ~common & (state | 0x2d);
            int carry = -(-(common << 1));
            // diff + carry equals state + 45.
            opState = ((diff & carry) + (carry | diff)) % 128;
            SecureString value = this.subject;
            if (value != null) {
                int low = state & 0x67;
                int either = state ^ 0x67 | low;
                opState = ((low & either) + (either | low)) % 128;
                // Returns a clone of subject, not the field that wipe clears.
                SecureString s = value.clone();
                int next = -2 - ~(mixState + 60);
                opState = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                return s;
            }
            // (s & 73) + (s | 73) equals s + 73; an odd result runs the reflective call described
            // in getContent before returning null.
            int next = (state & 0x49) + (state | 0x49);
            opState = next % 128;
            if (next % 2 != 0) {
                try {
                    Class<Object> type = Object.class;
                    byte zero = (byte) 0;
                    ((Integer) type.getMethod(methodName(zero, zero, zero), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                    return null;
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


@Override
    public void wipe() {
        try {
            int state = opState;
            int low = state & 1;
            int either = -(-(state ^ 1 | low));
            mixState = ((low ^ either) + ((low & either) << 1)) % 128;
            // Both branches wipe the content; parity decides only whether the reflective call
            // follows.
            SecureContainer container = this.content;
            if (container != null) {
                int diff = state & ~0x75 | ~state & 0x75;
                int carry = (state & 0x75) << 1;
                int next = ((diff | carry) << 1) - (carry ^ diff);
                mixState = next % 128;
                if (next % 2 == 0) {
                    container.wipe();
                    try {
                        Class<Object> type = Object.class;
                        byte zero = (byte) 0;
                        ((Integer) type.getMethod(methodName(zero, zero, zero), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                } else {
                    container.wipe();
                }
            }
            // Subject is wiped after content; contentType, locale and meta are left as they are.
            SecureContainer other = this.subject;
            if (other != null) {
                int current = opState;
                int next = ((current | 8) << 1) - (current ^ 8);
                mixState = (~next + (next << 1)) % 128;
                other.wipe();
                int after = opState;
                mixState = ((after & 0x4b) + (after | 0x4b)) % 128;
            }
            int current = mixState;
            int common = current & 0x37;
            opState = (common - ~-(-(current ^ 0x37 | common)) - 1) % 128;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Builds a method name from the key table.
    private static String methodName(byte base, byte start, int trim) {
        // out has 8 - 3 * trim bytes.
        int cut = trim * 3;
        // The first byte is base * 3 + 104; each later byte adds table[index] + 3, and index is
        // advanced before the read, so the first table entry used is at 4 - 3 * start. With all
        // arguments 0: eight bytes, the first 104, the second 107 + table[4].
        int value = base * 3 + 104;
        int index = 3 - start * 3;
        byte[] table = keyBytes;
        byte[] out = new byte[8 - cut];
        int last = 7 - cut;
        int pos = -1;
        if (table == null) {
            value = last + index + 3;
            pos = -1;
        }
        while (true) {
            pos++;
            out[pos] = (byte) value;
            index++;
            if (pos == last) {
                // The hibyte-0 constructor makes each byte one char with a zero high byte.
                return new String(out, 0);
            }
            value = value + table[index] + 3;
        }
    }

    /**
     * Called only from the static initializer.
     */
    private static void initKeys() {
        keyBytes = new byte[] {};
        seed = 91;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
