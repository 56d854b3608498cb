/*
 * Holds a party's answer to a transaction signing request: the accept/reject value, an optional
 * one-time password and a metadata map, all persisted under fixed serial names. The constructor
 * checks that the OTP's presence matches the answer before the object can exist. Type strings are
 * produced by unscramble, which decodes characters pairwise with four static keys that the static
 * initializer sets. wipe clears only the OTP.
 */
package util.oob.impl;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningResponse;

import java.util.HashMap;
import java.util.Map;

import util.core.sdk.codec.CharScrambler;
import util.core.sdk.serialization.Persisted;
import util.core.sdk.serialization.SerialName;

/**
 * Response to a transaction signing request.
 */
public class TransactionSigningResponse extends ResponseBase implements OobTransactionSigningResponse {

    /**
     * Serialized as "accepted" but holds the enum value itself, not a boolean.
     */
    @SerialName(name = "accepted")
    @Persisted
    private OobTransactionSigningResponseValue response;

    @SerialName(name = "otp")
   @Persisted
    private SecureString otp;

    @SerialName(name = "meta")
    @Persisted
    protected Map<String, String> meta;

    public TransactionSigningResponse(OobTransactionSigningResponseValue response, SecureString otp, Map<String, String> meta)
            throws OobException {
        // Both fields are set before the check; on failure the constructor throws, so no
        // half-built instance is returned.
        this.response = response;
        this.otp = otp;

        /** Validate that if accepted = false, otp = null
         *                    if accepted = true, otp != null
         */
        boolean a = (otp == null) & (response == OobTransactionSigningResponseValue.ACCEPTED);
        // Only ACCEPTED and REJECTED are checked, so any other value passes with or without an
        // OTP. Example: ACCEPTED with a null otp makes a true and throws. The non-short-circuit &
        // and | evaluate both sides but give the same result as && and ||.
        boolean b = (otp != null) & (response == OobTransactionSigningResponseValue.REJECTED);
        if (a | b) {
            throw new OobException(unscramble("").intern());
        }

        // Stored as passed, with no copy; may stay null until getMeta replaces it.
        this.meta = meta;
    }

    private static byte[] dataTable = null;
    private static int seed;

    /**
     * Reads the input two characters at a time, so the input length must be even. Each pair is
     * decoded in place by CharScrambler using the keys in the order B, D, C, A.
     */
    private static String unscramble(String input) {
        char[] str = input == null ? null : input.toCharArray();
        char[] word = new char[str.length];
        char[] pair = new char[2];
        for (int i = 0; i < str.length; i = i + 2) {
            pair[0] = str[i];
            pair[1] = str[i + 1];

            CharScrambler.unscramblePair(pair, keyB, keyD, keyC, keyA);
            word[i] = pair[0];
            word[i + 1] = pair[1];
        }
        int length = word[0]; // First char holds the length
        String output = new String(word, 1, length);
        return output;
    }

    static {
        // The static fields declared below have no initializers, so the values set here are not
        // reset. dataTable's null initializer comes earlier in the text and runs first, before
        // initStatics replaces it.
        TransactionSigningResponse.initStatics();
        state = 0;
        lastState = 1;
        keyA = (char) 8838;
        keyB = (char) 14630;
        keyC = (char) 63865;
        keyD = (char) 49257;

    }

    private static int state;
    private static int lastState;

    private static char keyA;
    private static char keyB;
    private static char keyC;
    private static char keyD;

    private static void initStatics() {
        dataTable = new byte[]{};
        seed = 228;
    }

    private static String buildString(int key1, int key2, short key3) {
        int start = 104 - key1 * 4;
        byte[] table = dataTable;
        int current = 4 - key3 * 3;
        int shift = key2 * 4;
        byte[] out = new byte[8 - shift];
        int last = 7 - shift;
        build: {
            int delta;
            int index;
            int pos;
            if (table == null) {
                delta = last;
                index = current;
                pos = 0;
            } else {
                pos = 0;
                out[pos] = (byte) start;
                if (pos == last) {
                    break build;
                }
                delta = table[current];
                pos++;
                index = current;
                current = start;
            }
            // Each byte is derived from the previous one and the next table entry
            while (true) {
                index++;
                current = current + -delta + 3;
                out[pos] = (byte) current;
                if (pos == last) {
                    break;
                }
                delta = table[index];
                pos++;
            }
        }
        return new String(out, 0);

    }

    /**
     * Get the mime type of the message.
     *
     * @return the mime type.
     */
    @Override
    public String getMessageMIMEType() {

        // Interning means every call returns the same String instance.
        return unscramble("").intern();
    }

    /**
     * The message type.
     *
     * @return the message type.
     */
    @Override
    public String getMessageType() {

        return unscramble("").intern();
    }

    /**
     * An map of key values pairs that can be set.
     *
     * @return the meta information.
     */
    @Override
    public Map<String, String> getMeta() {

        // Created lazily, so callers always get a mutable map whose changes stay in this response.
        if (meta == null) {
            meta = new HashMap<String, String>();
        }
        return meta;
    }

    @Override
    public OobTransactionSigningResponseValue getResponse() {

        return response;
    }


    @Override
    public void wipe() {
        // Only the OTP holds secret data here; response and meta are left unchanged.
        if (otp != null) {
            otp.wipe();
        }
    }
}
