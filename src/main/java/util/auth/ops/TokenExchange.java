/*
 * Checks a client's signed request and keeps the key bytes it yields, working through an
 * Authenticator engine that does all signing, derivation and encryption. The caller builds it with
 * client credentials, calls initialize to set the Base64 key string and session token, then calls
 * authenticate and reads the result with getDecodedBytes; deriveToken also uses that key string.
 * Failures raise CodedException with code 1, and their messages come from the static decodeChars
 * and decodeLiteral table lookups.
 */
package util.auth.ops;

import android.util.Base64;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

import util.codec.Checks;
import util.codec.HexCodec;
import util.device.StringHolder;
import util.error2.CodedException;

class TokenExchange {
    
    private SecureString clientId;
    private SecureString serverKey;
    private SecureString pinHash;
    private SecureString passphrase;

    private SecureString keyString;
    private String sessionToken;
    /**
     * Returned by getKeyLength.
     */
    private int keyLength = 32;
    /**
     * Iteration count passed to the engine by deriveToken.
     */
    private int iterations = 10000;
    /**
     * Output length requested from engine.deriveParts in authenticate.
     */
    private int outputLength = 64;

    private boolean ready;
    private byte[] decodedBytes = null;
    private String plainText;
    private Authenticator engine;

    // lookup data for decodeLiteral
    private static byte[] keyBytes;
    private static int marker = 0x4d;

    // lookup data for decodeChars
    private static char[] alphabet;
    private static int shift;
    private static boolean useBytes;
    private static boolean useChars;

    static {
        initTables();
        alphabet = new char[]{};
        shift = 51;
        useBytes = true;
        useChars = true;
    }

    public TokenExchange(SecureString cid, SecureString key, SecureString ph, SecureString pass, Authenticator y) {
        clientId = cid;
        serverKey = key;
        pinHash = ph;
        passphrase = pass;
        ready = false;
        engine = y;
        plainText = null;
    }

    // builds a string from running differences over keyBytes
    private static String decodeLiteral(short start, short len, short scale) {
        int doubled = len * 2;
        int pos = 3 - start * 3;
        byte[] table = keyBytes;
        int value = scale * 4 + 103;
        byte[] buf = new byte[10 - doubled];
        int last = 9 - doubled;
        int i = 0;
        if (table == null) {
            value = value - pos - 7;
        }
        while (true) {
            pos++;
            buf[i] = (byte) value;
            if (i == last) return new String(buf, 0);
            i++;
            value = value - table[pos] - 7;
        }
    }

    public boolean isReady() { return ready; }

    public String getSessionToken() { return sessionToken; }

    public int getKeyLength() { return keyLength; }

    public SecureString getPinHash() { return pinHash; }

    public int getIterations() { return iterations; }

    // decodes a protected string by reversed lookup in the alphabet table
    private static String decodeChars(int offset, int[] codepoints, String direct, String fallback) {
        try {
            byte[] utf8Bytes = fallback != null ? fallback.getBytes("") : null;
            char[] directChars = direct != null ? direct.toCharArray() : null;
            char[] table = alphabet;
            int adjust = shift;
            if (useBytes) {
                int length = utf8Bytes.length;
                char[] out = new char[length];
                for (int i = 0; i < length; i++) {
                    out[i] = (char) (table[utf8Bytes[length - 1 - i] + offset] - adjust);
                }
                return new String(out);
            }
            if (useChars) {
                int length = directChars.length;
                char[] out = new char[length];
                for (int i = 0; i < length; i++) {
                    out[i] = (char) (table[directChars[length - 1 - i] - offset] - adjust);
                }
                return new String(out);
            }
            int length = codepoints.length;
            char[] out = new char[length];
            for (int i = 0; i < length; i++) {
                out[i] = (char) (table[codepoints[length - 1 - i] - offset] - adjust);
            }
            return new String(out);
        } catch (UnsupportedEncodingException e) {
            // Rethrows the checked encoding exception without declaring it.
            throw sneakyThrow(e);
        }
    }

    /**
     * Rejects a null chunks array or a hash that is not equal to pinHash. It then compares the
     * engine's signature over derived[0] with the token, and requires a non-empty derived[1]. Only
     * after all three checks pass does it Base64-decode derived[1] into decodedBytes and keep its
     * hex form in plainText. keyString is null until initialize has run.
     */
    public void authenticate(String[] chunks, SecureString token, SecureString hash) throws CodedException {
        if (chunks == null || !hash.equals(pinHash)) {
            String seed = decodeChars(127, null, null, "");
            String err = seed.intern();
            Class<?> cls = getClass();
            boolean flag = true;
            String msg = err;
            Checks.checkCondition(flag, cls, msg);
            String errCode = decodeChars(127, null, null, "");
            String finalErr = errCode.intern();
            throw new CodedException(1, finalErr);
        }

        String[] derived = engine.deriveParts(passphrase, clientId, keyString, outputLength, pinHash);

        String sig = engine.sign(derived[0], chunks, pinHash);
        StringHolder sigHolder = new StringHolder(sig);

        // Compares through StringHolder so the plain signature can be checked against the
        // SecureString token.
        if (!sigHolder.equals(token)) {
            String errCode = decodeChars(127, null, null, "");
            String err = errCode.intern();
            Class<?> cls = getClass();
            String msg = err;
            Checks.checkCondition(true, cls, msg);
            String finalErr = decodeChars(127, null, null, "").intern();
            throw new CodedException(1, finalErr);
        }

        if (derived[1] == null || (derived[1].length() == 0)) {
            String errCode = decodeChars(127, null, null, "");
            String err = errCode.intern();
            Class<?> cls = getClass();
            String msg = err;
            Checks.checkCondition(true, cls, msg);
            String finalErr = decodeChars(127, null, null, "").intern();
            throw new CodedException(1, finalErr);
        }

        decodedBytes = Base64.decode(derived[1], Base64.DEFAULT);
        plainText = HexCodec.toHex(decodedBytes);
    }

    /**
     * Returns a copy, so callers cannot change the stored bytes, or null before authenticate
     * succeeds.
     */
    public byte[] getDecodedBytes() {
        byte[] result = null;
        try {
            if (decodedBytes != null) {
                result = decodedBytes.clone();
            }
        } catch (Exception e) {
            String errStr = decodeChars(127, null, null, "");
            String err = errStr.intern();
            Class<?> cls = getClass();
            StringBuilder msg = new StringBuilder().append(err);
            String detail;
            try {
                // Looks up a no-argument Exception method by the decoded name and calls it on e to
                // get detail text. On failure it rethrows the wrapped cause when there is one.
                Method m = Exception.class.getMethod(decodeLiteral((short) 0, (short) 0, (short) 0), (Class<?>[]) null);
                detail = (String) m.invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                throw sneakyThrow(cause != null ? cause : t);
            }
            Checks.checkCondition(true, cls, msg.append(detail).toString());
        }
        return result;
    }

    public void initialize(byte[] keyMaterial) throws Exception {
        // NO_WRAP keeps line breaks out of the key string; the cast below relies on keyString
        // being this StringHolder.
        keyString = new StringHolder(Base64.encodeToString(keyMaterial, Base64.NO_WRAP));
        sessionToken = engine.encrypt(passphrase, (StringHolder) keyString, serverKey);
        ready = true;
    }

    public String deriveToken(SecureString seed, SecureString salt, SecureString nonce) throws Exception {
        return engine.encryptWithParams(seed, salt, iterations, passphrase, clientId, keyString, nonce, pinHash);
    }

    private static void initTables() {
        keyBytes = new byte[]{};
        marker = 0x4d;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
