/*
 * Carries the outcome of a transaction-verification request: the accepted value and a metadata
 * map, both persisted by name. TransactionVerifyRequest.createResponse constructs it and then sets
 * its message and provider ids. getResponse returns the stored value, getMeta creates the map on
 * first use, and the message type strings come from decode, which applies a CharCipher permutation
 * keyed by the static key and then XOR-unmasks the chars. Each accessor advances the static
 * counters opState and mixState modulo 128, and some branch on their parity.
 */
package util.oob.impl;

import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse;

import java.util.HashMap;
import java.util.Map;

import util.crypto.block.CharCipher;
import util.sdk.core.persist.Persisted;
import util.sdk.core.persist.SerialName;

public class TransactionVerifyResponse extends ResponseBase implements OobTransactionVerifyResponse {
    private static byte [] keyBytes = null;
    private static int seed;
    // Rolling state counters, updated by every accessor.
    private static int opState;
    private static int mixState;
    /**
     * 64-bit value used both by CharCipher.permute and for the per-char mask in decode.
     */
    private static long key;
    @Persisted
    @SerialName(value="accepted")
    private OobTransactionVerifyResponseValue accepted ;
    @Persisted
    @SerialName(value="meta")
    protected Map<String, String> meta ;

    static {
        initKeys();
        opState = 0;
        mixState = 1;
        key = -5987502241179530477L;
    }

    /**
     * Stores the given references as they are; a null meta is later replaced by getMeta.
     */
    public TransactionVerifyResponse(OobTransactionVerifyResponseValue accepted,
                                     Map<String, String> meta)
    {
        this.accepted = accepted ;
        this.meta = meta ;
    }

    @Override
    public OobTransactionVerifyResponseValue getResponse() {
        try {
            int state = opState;
            // -2 - ~x equals x - 1, so next is state + 45; from opState 0 it is 45, odd, so the
            // plain branch runs.
            int next = -2 - ~((state ^ 0x2e) + ((state & 0x2e) << 1));
            mixState = next % 128;
            OobTransactionVerifyResponseValue retVal;
            if (next % 2 == 0) {
                retVal = this.accepted;
                // Same reflective call as in the request class: the no-argument Object method
                // named by methodName is invoked, and a wrapped cause is rethrown in place of its
                // wrapper.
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
                retVal = this.accepted;
            }
            int current = mixState;
            int common = current & 0x5b;
            // Equals current + 91.
            int after = ((current ^ 0x5b | common) << 1) - ((current | 0x5b) & ~common);
            opState = after % 128;
            if (after % 2 != 0) {
                int unused = 69 / 0;
            }
            return retVal;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public String getMessageMIMEType() {
        int state = mixState;
        int common = state & 0x4b;
        opState = (((state | 0x4b) & ~common) + (common << 1)) % 128;
        // Decoded again on each call and interned.
        String s = decode("").intern();
        int current = opState;
        int doubled = (current ^ 0x2f | current & 0x2f) << 1;
        int negated = -(~current & 0x2f | current & ~0x2f);
        mixState = ((doubled & negated) + (negated | doubled)) % 128;
        return s;
    }

    private static void initKeys() {
        keyBytes = new byte[] {};
        seed = 125;
    }

    // Decodes an obfuscated string constant.
    private static String decode(String s) {
        // A null s skips toCharArray, so permute receives null.
        Object chars = s;
        if (s != null) {
            int next = opState + 87;
            mixState = next % 128;
            if (next % 2 == 0) {
                chars = s.toCharArray();
                int unused = 73 / 0;
            } else {
                chars = s.toCharArray();
            }
        }
        // The first four permuted chars only serve as a mask: every later char i is XORed with
        // ret[i % 4], and the four are dropped from the result.
        char [] ret=CharCipher.permute(key, (char[]) chars);
        for (int i=4;i<ret.length;i++) {
            int current = mixState = (opState + 91) % 128;
            // The XOR is done in long arithmetic and the cast keeps the low 16 bits; at i = 4, key
            // * 0 is 0, so only ret[0] masks the char, while at i = 5 the mask is ret[1] combined
            // with the low 16 bits of key.
            ret[i]=(char) (ret[i] ^ ret[i%4] ^ key*(i-4));
            opState = (current + 95) % 128;
        }
        // Assumes the permuted array has at least four chars.
        return new String(ret, 4, ret.length-4);
    }

    // Builds a method name from the key table.
    private static String methodName(int base, int trim, int start) {
        // Differs from the request's version: index starts at 4 + 3 * start and is read after each
        // write, and the first byte is 104 - 2 * base.
        int cut = trim * 3;
        byte[] table = keyBytes;
        int index = start * 3 + 4;
        int value = 104 - base * 2;
        byte[] out = new byte[8 - cut];
        int last = 7 - cut;
        int pos;
        if (table == null) {
            value = index + value + 3;
            index++;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            byte delta = table[index];
            pos++;
            value = value + delta + 3;
            index++;
        }
    }

    @Override
    public Map<String, String> getMeta() {
        int state = mixState;
        int next = (state ^ 0x63) + ((state & 0x63) << 1);
        opState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        // Creates the map on first use and returns the stored map itself.
        if (this.meta==null) {
            this.meta=new HashMap<String, String>();
            int current = mixState;
            int diff = current ^ 0x45;
            opState = (((current & 0x45 | diff) << 1) - ~-diff - 1) % 128;
        }
        Map<String, String> s= this.meta;
        int current = opState;
        int common = current & 0xd;
        int either = -(-(current ^ 0xd | common));
        int sum = (common & either) + (either | common);
        mixState = sum % 128;
        if (sum % 2 == 0) {
            int unused = 56 / 0;
        }
        return s;
    }

    @Override
    public void wipe() {
        // Only advances mixState; accepted and meta are left unchanged.
        int state = opState;
        mixState = ((state ^ 0x63) - ~-(-((state & 0x63) << 1)) - 1) % 128;
    }

    @Override
    public String getMessageType() {
        try {
            // From mixState 1, next is 6, even, so only the plain decode runs.
            int next = mixState + 5;
            opState = next % 128;
            String s;
            if (next % 2 != 0) {
                s = decode("").intern();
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
                s = decode("").intern();
            }
            return s;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast adds no runtime check and any Throwable passes through as it
        // is.
        throw (T) thrown;
    }

}
