/*
 * Holds a secure network client's settings, which are assembled through the nested Builder. The
 * Builder constructor checks the required values: a public key, an Android context and three
 * non-empty strings, which are stored as app id, app secret and user agent. RSA keys must also
 * have an exponent and a modulus of at least 2048 bits. Setters add the endpoint, hostnames,
 * cache, protocol config with its trust manager, and transport. build() passes the builder to the
 * private SecureClient constructor, which reads each value into final fields through the Builder's
 * static getters. Both classes keep static counters that every accessor advances, so all instances
 * share that state.
 */
package util.ssl;

import android.app.Activity;
import android.content.Context;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import util.cipher.core.CharMixer;
import util.sdk.core.config.ClientConfig;
import util.sdk.core.data.ByteArrayProvider;
import util.sdk.core.data.KeyDescriptor;
import util.keystore3.BuilderOption;
import util.network.session.KeySource;
import util.network.session.ServiceException;

/**
 * Every field is final and set once in the private constructor, so instances come only from
 * Builder.build() and never change after construction.
 */
public class SecureClient {
    // The two state counters only feed parity checks in the accessors below.
    private static int counterState;
    private static int versionState = 1;
    /**
     * Subtracted from each shifted char in decodeText's main branch, and never reassigned anywhere
     * in this class.
     */
    private static int keyOffset = 9;
    private final X509TrustManager trustManager;
    private final ByteArrayProvider transport;
    private final ClientConfig protocolConfig;
    private final Context context;
    private final KeyDescriptor listener;
    private final String userAgent;
    private final String endpoint;
    private final KeySource cache;
    private final List<String> excludedHosts;
    private final BuilderOption retryPolicy;
    private final List<String> hostnames;
    private final String appId;
    private final String appSecret;
    /**
     * Copied from the builder, where it starts at 3. getMaxRetries also turns a zero or negative
     * value into 3.
     */
    private final int maxRetries;
    private final PublicKey publicKey;

    /**
     * Copies each builder value through the Builder's static getters, each of which also advances
     * the builder's shared counters. The values are stored as given, so the checks in the Builder
     * constructor are the only ones they pass.
     */
    private SecureClient(Builder builder) {

        this.publicKey = Builder.getPublicKey(builder);

        this.context = Builder.getContext(builder);

        this.appSecret = Builder.getAppSecret(builder);

        this.endpoint = Builder.getEndpoint(builder);

        this.appId = Builder.getAppId(builder);

        this.cache = Builder.getCache(builder);

        this.transport = Builder.getTransport(builder);

        this.listener = Builder.getListener(builder);

        this.userAgent = Builder.getUserAgent(builder);

        this.protocolConfig = Builder.getProtocolConfig(builder);

        this.trustManager = Builder.getTrustManager(builder);

        this.hostnames = Builder.getHostnames(builder);

        this.excludedHosts = Builder.getExcludedHosts(builder);

        this.retryPolicy = Builder.getRetryPolicy(builder);

        this.maxRetries = Builder.getMaxRetries(builder);


    }

    public Context getContext() {
        int step = counterState + 11;
        versionState = step % 128;
        Context context0;
        if (step % 2 == 0) {
            context0 = this.context;
            int unused = 82 / 0;
        } else {
            context0 = this.context;
        }
        return context0;
    }

    public PublicKey getPublicKey() {
        int counter = counterState;
        int step = counter + 87;
        versionState = step % 128;
        PublicKey publicKey0;
        if (step % 2 == 0) {
            publicKey0 = this.publicKey;
            int unused = 21 / 0;
        } else {
            publicKey0 = this.publicKey;
        }
        counter += 7;
        versionState = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
        return publicKey0;
    }

    public String getAppSecret() {
        int counter = counterState;
        int step = counter + 5;
        versionState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        String appSecret0 = this.appSecret;
        counter += 33;
        versionState = counter % 128;
        if (counter % 2 == 0) {
            int unused = 42 / 0;
        }
        return appSecret0;
    }

    public X509TrustManager getTrustManager() {
        int counter = counterState;
        X509TrustManager trustManager0 = this.trustManager;
        int step = counter + 39;
        versionState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return trustManager0;
    }

    public ByteArrayProvider getTransport() {
        int counter = counterState;
        int step = counter + 29;
        versionState = step % 128;
        ByteArrayProvider byteArrayProvider0;
        if (step % 2 == 0) {
            byteArrayProvider0 = this.transport;
            int unused = 60 / 0;
        } else {
            byteArrayProvider0 = this.transport;
        }
        counter += 19;
        versionState = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
        return byteArrayProvider0;
    }

    /**
     * Returns the interned output of decodeText called with fixed arguments (length 7, rotation 3,
     * reversed). It then derives counterState from the versionState that decodeText left behind.
     */
    public String getLabel() {
        versionState = (counterState + 37) % 128;
        String s = decodeText(true, 114, 3, 7, "").intern();
        counterState = (versionState + 25) % 128;
        return s;
    }

    public ClientConfig getProtocolConfig() {
        int counter = counterState;
        int step = counter + 121;
        versionState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        ClientConfig protocolConfig0 = this.protocolConfig;
        counter += 95;
        versionState = counter % 128;
        return protocolConfig0;
    }

    public String getUserAgent() {
        int counter = counterState;
        String userAgent0 = this.userAgent;
        versionState = (counter + 13) % 128;
        return userAgent0;
    }

    public String getAppId() {
        int step = versionState + 63;
        counterState = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return this.appId;
    }

    public List<String> getExcludedHosts() {
        int version = versionState;
        int step = version + 115;
        counterState = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        List<String> excludedHosts0 = this.excludedHosts;
        version += 45;
        counterState = version % 128;
        if (version % 2 != 0) {
            int unused = 47 / 0;
        }
        return excludedHosts0;
    }

    /**
     * Returns the KeyDescriptor held in the listener field, whatever the method name suggests.
     */
    public KeyDescriptor getRetryCallback() {
        int step = versionState = (counterState + 51) % 128;
        KeyDescriptor listener0 = this.listener;
        int next = step + 49;
        counterState = next % 128;
        if (next % 2 != 0) {
            int unused = 91 / 0;
        }
        return listener0;
    }

    public String getEndpoint() {
        int version = versionState;
        String endpoint0 = this.endpoint;
        counterState = (version + 117) % 128;
        return endpoint0;
    }

    public BuilderOption getRetryPolicy() {
        int counter = counterState;
        BuilderOption retryPolicy0 = this.retryPolicy;
        int step = counter + 111;
        versionState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return retryPolicy0;
    }

    public KeySource getCache() {
        int counter = counterState;
        KeySource cache0 = this.cache;
        int step = counter + 21;
        versionState = step % 128;
        if (step % 2 == 0) {
            int unused = 69 / 0;
        }
        return cache0;
    }

    /**
     * A non-positive stored value falls back to 3. For example, a builder value of 0 or -2 yields
     * 3, while 5 is returned unchanged. The early return skips the second counter update.
     */
    public int getMaxRetries() {
        int counter = counterState;
        versionState = (counter + 21) % 128;
        int maxRetries0 = this.maxRetries;
        if (maxRetries0 <= 0) {
            return 3;
        }
        counter += 123;
        versionState = counter % 128;
        return maxRetries0;
    }

    /**
     * Returns the hostnames list given to Builder.setHostnames, not the listener field.
     */
    public List<String> getListener() {
        int step = versionState = (counterState + 41) % 128;
        List<String> hostnames0 = this.hostnames;
        counterState = (step + 39) % 128;
        return hostnames0;
    }

    // Decodes a string by shifting each char, rotating the result and optionally reversing it.
    private static String decodeText(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, String paramString) {
        char[] arrayOfChar1 = null;
        int step = counterState + 53;
        versionState = step % 128;
        if (step % 2 == 0) {
            int unused = 9 / 0;
            if (paramString != null) {
                arrayOfChar1 = paramString.toCharArray();
            }
        } else if (paramString != null) {
            arrayOfChar1 = paramString.toCharArray();
        }
        // The output length comes from paramInt3, not from paramString, so paramString must hold
        // at least paramInt3 chars for the loop to read.
        char[] arrayOfChar2 = new char[paramInt3];
        int i = 0;
        while (i < paramInt3) {
            int next = versionState + 39;
            counterState = next % 128;
            if (next % 2 != 0) {
                arrayOfChar2[i] = (char) ((arrayOfChar2[i] = (char) (paramInt1 >>> arrayOfChar1[i])) + keyOffset);
                i += 70;
                continue;
            }
            // Main per-char step: adds paramInt1, then subtracts keyOffset. For example, 'a' (97)
            // with paramInt1 12 and keyOffset 9 gives 100, which is 'd'. The char cast keeps the
            // result within 16 bits.
            arrayOfChar2[i] = (char) ((arrayOfChar2[i] = (char) (arrayOfChar1[i] + paramInt1)) - keyOffset);
            i++;
        }
        // Rotates left by paramInt2, moving the first paramInt2 chars to the end. For example,
        // "abcde" with paramInt2 2 becomes "cdeab". paramInt2 must not exceed paramInt3, or the
        // arraycopy lengths go negative and throw.
        if (paramInt2 > 0) {
            // A full copy is taken first because the two moves overwrite the same array they read
            // from.
            char[] arrayOfChar = new char[paramInt3];
            System.arraycopy(arrayOfChar2, 0, arrayOfChar, 0, paramInt3);
            System.arraycopy(arrayOfChar, 0, arrayOfChar2, paramInt3 - paramInt2, paramInt2);
            System.arraycopy(arrayOfChar, paramInt2, arrayOfChar2, 0, paramInt3 - paramInt2);
        }
        // Reversal runs after rotation, so "cdeab" ends up as "baedc". counterState is advanced
        // only on this path.
        if (paramBoolean) {
            counterState = (versionState + 31) % 128;
            char[] arrayOfChar = new char[paramInt3];
            for (int j = 0; j < paramInt3; j++) {
                arrayOfChar[j] = arrayOfChar2[paramInt3 - j - 1];
            }
            arrayOfChar2 = arrayOfChar;
        }
        return new String(arrayOfChar2);
    }

    /**
     * Collects the client's settings. The constructor takes and checks the five required values,
     * setters return this for chaining, and build() hands the builder to SecureClient's private
     * constructor.
     */
    public static class Builder {
        private static int tableSize;
        /**
         * Byte table read by the three-argument decodeText and by both context branches of the
         * constructor. It is assigned by initTables from the static initializer.
         */
        private static byte[] dataTable = null;
        /**
         * Static, so every Builder instance and every static getter update these same two
         * counters.
         */
        private static int stateCounter;
        private static int versionState;
        private static char mask;
        private static int xorOffset;
        /**
         * XORed into every output char of decodeWithKey, together with xorOffset and mask. Only
         * its low 16 bits survive the char cast.
         */
        private static long seed;
        private KeySource cache;
        private ByteArrayProvider transport;
        private X509TrustManager trustManager;
        private String endpoint;
        private ClientConfig protocolConfig;
        private KeyDescriptor listener;
        private List<String> hostnames;
        private BuilderOption retryPolicy;
        private List<String> excludedHosts;
        private int maxRetries;
        private Context context;
        private String userAgent;
        private PublicKey publicKey;
        private String appId;
        private String appSecret;

        static {
            // initTables runs first so that dataTable is assigned before any constructor call
            // reads it.
            initTables();
            stateCounter = 0;
            versionState = 1;
            mask = '\0';
            xorOffset = 0;
            seed = 6125048629113708078L;
        }

        /**
         * Checks the arguments in order (key, context, then the three strings) and stores the key
         * and strings only after all checks pass. A rejected call therefore leaves at most
         * maxRetries and context set. Any exception, checked or not, leaves through sneakyThrow
         * unchanged.
         */
        public Builder(Context paramContext, String paramString1, PublicKey paramPublicKey, String paramString2, String paramString3) throws ServiceException {
            // Default retry count. No Builder method changes it afterwards, so built clients
            // receive 3 from here.
            this.maxRetries = 3;
            try {
                if (paramPublicKey == null) {
                    throw new IllegalArgumentException(decodeWithKey("", 0, '\0', "", "").intern());
                }
                // Only RSA keys get the exponent, modulus and size checks. Other PublicKey types
                // pass with just the null test.
                if (paramPublicKey instanceof RSAPublicKey) {
                    RSAPublicKey rSAPublicKey = (RSAPublicKey) paramPublicKey;
                    if (rSAPublicKey.getPublicExponent() == null) {
                        throw new IllegalArgumentException(decodeWithKey("", 0, '\0', "", "").intern());
                    }
                    if (rSAPublicKey.getModulus() == null) {
                        throw new IllegalArgumentException(decodeWithKey("", 1532750139, '\u053c', "", "").intern());
                    }
                    // Rebuilds the modulus bytes as a BigInteger and measures its bit length. A
                    // 1024-bit modulus is rejected, while one of 2048 bits or more passes.
                    if (new BigInteger(rSAPublicKey.getModulus().toByteArray()).bitLength() < 2048) {
                        throw new IllegalArgumentException(decodeWithKey("", 0, '\0', "", "").intern());
                    }
                }
                if (paramContext == null) {
                    throw new IllegalArgumentException(decodeWithKey("", 0, '\0', "", "").intern());
                }
                // An Activity is not stored. A no-argument method, named by decodeText from the
                // table, is invoked on it reflectively, and the returned Context is kept instead.
                if (paramContext instanceof Activity) {
                    Context appContext;
                    try {
                        byte[] table = dataTable;
                        byte length = (byte) (table[5] - 1);
                        byte index = (byte) -length;
                        Class<?> contextClass = Class.forName(decodeText(length, index, (byte) (index + 1)));
                        byte methodIndex = (byte) -table[4];
                        appContext = (Context) contextClass.getMethod(decodeText((byte) 0, methodIndex, (byte) (methodIndex & 3)), null).invoke(paramContext, null);
                    } catch (Throwable throwable) {
                        Throwable cause = throwable.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw throwable;
                    }
                    this.context = appContext;
                } else {
                    // Any other context must be an instance of the class named by the same table
                    // bytes as in the Activity branch, or it is rejected.
                    byte length = (byte) (dataTable[5] - 1);
                    byte index = (byte) -length;
                    if (!Class.forName(decodeText(length, index, (byte) (index + 1))).isInstance(paramContext)) {
                        throw new IllegalArgumentException(decodeWithKey("", 0, '\0', "", "").intern());
                    }
                    this.context = paramContext;
                }
                // All three strings must be non-null and non-empty. If any one fails, no string is
                // stored.
                if (paramString1 == null || paramString1.length() == 0 || paramString2 == null || paramString2.length() == 0 || paramString3 == null || paramString3.length() == 0) {
                    throw new IllegalArgumentException(decodeWithKey("", 0, '\0', "", "").intern());
                }
                this.userAgent = paramString3;
                this.publicKey = paramPublicKey;
                this.appId = paramString1;
                this.appSecret = paramString2;
            } catch (Throwable th) {
                // sneakyThrow always throws, so this throw only tells Java that the catch block
                // never completes normally.
                throw sneakyThrow(th);
            }
        }

        /**
         * The static getters are read by SecureClient's constructor, and each also advances the
         * shared counters.
         */
        public static KeyDescriptor getListener(Builder builder) {
            int step = stateCounter + 93;
            versionState = step % 128;
            int parity = step % 2;
            KeyDescriptor listener = builder.listener;
            if (parity == 0) {
                int unused = 61 / 0;
            }
            return listener;
        }

        public static ClientConfig getProtocolConfig(Builder builder) {
            int step = stateCounter = (versionState + 37) % 128;
            ClientConfig protocolConfig = builder.protocolConfig;
            int next = step + 101;
            versionState = next % 128;
            if (next % 2 == 0) {
                int unused = 98 / 0;
            }
            return protocolConfig;
        }

        public static ByteArrayProvider getTransport(Builder builder) {
            int step = stateCounter + 17;
            versionState = step % 128;
            int parity = step % 2;
            ByteArrayProvider byteArrayProvider = builder.transport;
            if (parity == 0) {
                throw null;
            }
            return byteArrayProvider;
        }

        public static String getEndpoint(Builder builder) {
            int step = versionState = (stateCounter + 27) % 128;
            String endpoint = builder.endpoint;
            int next = step + 63;
            stateCounter = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return endpoint;
        }

        public static KeySource getCache(Builder builder) {
            int version = versionState;
            stateCounter = (version + 11) % 128;
            KeySource cache = builder.cache;
            int next = version + 55;
            stateCounter = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return cache;
        }

        // Builds a string from the data table through a running subtraction.
        private static String decodeText(byte paramB1, byte paramB2, short paramS) {
            // The first output byte derives from paramS; for example, paramS 1 gives 6*1+97 = 103.
            // Each later byte is the running value minus the next table byte minus 8.
            int i = paramS * 6 + 97;
            int index = paramB2 + 4;
            byte[] arrayOfByte = dataTable;
            // The output length is 2*paramB1+21, so paramB1 0 gives 21 bytes.
            int length = paramB1 * 2 + 21;
            byte[] arrayOfByte1 = new byte[length];
            int k;
            if (arrayOfByte == null) {
                k = 0;
                i = i + -index - 8;
            } else {
                k = 0;
            }
            while (true) {
                // index starts at paramB2+4 and is incremented before each read, so the first
                // table byte used is at paramB2+5.
                index++;
                int m = k + 1;
                arrayOfByte1[k] = (byte) i;
                if (m == length) {
                    // This String constructor sets each char's high byte to the given 0, so every
                    // byte maps to a char from 0 to 255.
                    return new String(arrayOfByte1, 0);
                }
                byte b = arrayOfByte[index];
                k = m;
                i = i + -b - 8;
            }
        }

        public static List getHostnames(Builder builder) {
            int step = stateCounter + 65;
            versionState = step % 128;
            int parity = step % 2;
            List<String> hostnames = builder.hostnames;
            if (parity == 0) {
                int unused = 81 / 0;
            }
            return hostnames;
        }

        /**
         * Clones the key and seed arrays, XORs the key's first char with flip and adds val to the
         * seed's third char. For each input char it then lets CharMixer.mixWords update both
         * clones and XORs the char with key word (i+3)%4 and the static values. The key needs at
         * least four chars and seedStr at least three.
         */
        private static String decodeWithKey(String seedStr, int val, char flip, String key, String input) {
            char[] inputArr = null;
            if (input != null) {
                versionState = (stateCounter + 15) % 128;
                inputArr = input.toCharArray();
            }
            char[] keyArr = (key != null) ? key.toCharArray() : null;
            char[] seedArr = (seedStr != null) ? seedStr.toCharArray() : null;
            char[] keyClone = keyArr.clone();
            char[] seedClone = seedArr.clone();
            keyClone[0] = (char) (flip ^ keyClone[0]);
            seedClone[2] += (char) val;
            int len = inputArr.length;
            char[] resultBuffer = new char[len];

            for (int i = 0; i < len; i++) {
                // Mix seed and key words
                CharMixer.mixWords(keyClone, seedClone, i);

                // XOR elements with derived masks and state variables
                resultBuffer[i] = (char) (inputArr[i] ^ keyClone[(i + 3) % 4] ^ seed ^ xorOffset ^ mask);
            }

            String finalResult = new String(resultBuffer);

            versionState = (stateCounter + 59) % 128;
            return finalResult;
        }

        /**
         * Runs once, from the static initializer, and assigns dataTable and tableSize.
         */
        private static void initTables() {
            dataTable = new byte[]{};
            tableSize = 252;
        }

        public static List getExcludedHosts(Builder builder) {
            int counter = stateCounter;
            versionState = (counter + 121) % 128;
            List<String> excludedHosts = builder.excludedHosts;
            int next = counter + 23;
            versionState = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return excludedHosts;
        }

        public static BuilderOption getRetryPolicy(Builder builder) {
            int counter = stateCounter;
            int step = counter + 87;
            versionState = step % 128;
            int parity = step % 2;
            BuilderOption option = builder.retryPolicy;
            if (parity == 0) {
                int unused = 49 / 0;
            }
            counter += 109;
            versionState = counter % 128;
            if (counter % 2 == 0) {
                throw null;
            }
            return option;
        }

        public static PublicKey getPublicKey(Builder builder) {
            int counter = stateCounter;
            versionState = (counter + 117) % 128;
            PublicKey publicKey = builder.publicKey;
            versionState = (counter + 33) % 128;
            return publicKey;
        }

        public static int getMaxRetries(Builder builder) {
            int step = versionState + 105;
            stateCounter = step % 128;
            int parity = step % 2;
            int maxRetries = builder.maxRetries;
            if (parity != 0) {
                int unused = 28 / 0;
            }
            return maxRetries;
        }

        public static X509TrustManager getTrustManager(Builder builder) {
            int step = versionState + 93;
            stateCounter = step % 128;
            int parity = step % 2;
            X509TrustManager trustManager = builder.trustManager;
            if (parity != 0) {
                throw null;
            }
            return trustManager;
        }

        public static String getUserAgent(Builder builder) {
            int counter = stateCounter;
            int step = counter + 125;
            versionState = step % 128;
            int parity = step % 2;
            String userAgent = builder.userAgent;
            if (parity == 0) {
                throw null;
            }
            counter += 87;
            versionState = counter % 128;
            return userAgent;
        }

        public static Context getContext(Builder builder) {
            int version = versionState;
            stateCounter = (version + 3) % 128;
            Context context = builder.context;
            stateCounter = (version + 45) % 128;
            return context;
        }

        public static String getAppSecret(Builder builder) {
            int counter = stateCounter;
            int step = counter + 57;
            versionState = step % 128;
            int parity = step % 2;
            String appSecret = builder.appSecret;
            if (parity == 0) {
                throw null;
            }
            counter += 35;
            versionState = counter % 128;
            if (counter % 2 == 0) {
                throw null;
            }
            return appSecret;
        }

        public Builder setEndpoint(String endpoint) {
            int step = versionState = (stateCounter + 93) % 128;
            this.endpoint = endpoint;
            stateCounter = (step + 103) % 128;
            return this;
        }

        public Builder setHostnames(List<String> hostnames) {
            int counter = stateCounter;
            int step = counter + 19;
            versionState = step % 128;
            if (step % 2 == 0) {
                this.hostnames = hostnames;
                int unused = 12 / 0;
            } else {
                this.hostnames = hostnames;
            }
            counter += 69;
            versionState = counter % 128;
            if (counter % 2 == 0) {
                throw null;
            }
            return this;
        }

        public Builder setCache(KeySource cache) {
            int step = stateCounter = (versionState + 75) % 128;
            this.cache = cache;
            int next = step + 101;
            versionState = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return this;
        }

        /**
         * Sets the protocol config and the trust manager together, and SecureClient then exposes
         * them through separate getters.
         */
        public Builder setProtocolConfig(ClientConfig protocolConfig, X509TrustManager paramX509TrustManager) {
            int step = versionState + 17;
            stateCounter = step % 128;
            if (step % 2 != 0) {
                this.trustManager = paramX509TrustManager;
                this.protocolConfig = protocolConfig;
                throw null;
            }
            this.trustManager = paramX509TrustManager;
            this.protocolConfig = protocolConfig;
            return this;
        }

        public Builder setTransport(ByteArrayProvider byteArrayProvider) {
            int step = versionState + 109;
            int counter = step % 128;
            stateCounter = counter;
            if (step % 2 != 0) {
                this.transport = byteArrayProvider;
                int unused = 20 / 0;
            } else {
                this.transport = byteArrayProvider;
            }
            counter += 81;
            versionState = counter % 128;
            return this;
        }

        /**
         * Values are read at this call into the client's final fields. Later setter calls change
         * only the builder, not the references held by clients already built.
         */
        public SecureClient build() throws ServiceException {
            SecureClient client = new SecureClient(this);
            int step = stateCounter + 67;
            versionState = step % 128;
            if (step % 2 == 0) {
                throw null;
            }
            return client;
        }

        public static String getAppId(Builder builder) {
            int counter = stateCounter;
            int step = counter + 95;
            versionState = step % 128;
            int parity = step % 2;
            String appId = builder.appId;
            if (parity == 0) {
                throw null;
            }
            counter++;
            versionState = counter % 128;
            return appId;
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original throwable is thrown as it is,
            // checked or not, without being wrapped.
            throw (T) thrown;
        }
    }
}
