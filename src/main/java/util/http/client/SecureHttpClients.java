/*
 * Builds Apache HttpClient instances for a target URL, choosing between a TLS socket factory and
 * the plain socket factory from the URL's protocol. createClient delegates to buildClient, which
 * sets connection parameters, registers one scheme with its port and wraps a
 * ThreadSafeClientConnManager in an anonymous DefaultHttpClient subclass. That subclass fills each
 * new HttpContext and adds a shared request interceptor that refuses requests made from the main
 * looper thread. Scheme names, context keys and the error message are decoded at run time from int
 * or char tables with BlowfishBlock and the static keys. Static counters are rewritten by most
 * calls, so their parity, and thus which branch runs, depends on call order.
 */
package util.http.client;

import android.content.Context;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.TrustManager;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;

import util.cipher.core.BlowfishBlock;
import util.sdk.core.config.ClientConfig;

/**
 * HttpClient-ek létrehozására képes alacsony szintű segédosztály, a hívóosztály számára átlátszóvá téve azt, hogy milyen típusú a kliens (TLS, vagy nem).
 *
 */
class SecureHttpClients {

    /**
     * Shared mutable state, kept in the range 0 to 127 by the modulo 128 in each update;
     * getMainThreadGuard and getFirst branch on the parity of these values.
     */
    private static int seed;
    private static int counter = 1;

    // Kivételt dob, ha a kérést a fő szálról indítják
    private static final HttpRequestInterceptor mainThreadGuard = new HttpRequestInterceptor() {
        // Counters and key private to the guard, updated the same way as the outer class counters.
        private static int guardSeed;
        private static int guardCounter = 1;
        private static int[] guardKey = {};

        // Visszafejti a kódolt szöveget a guardKey kulccsal
        private static String decodeMessage(int[] data, int length) {
            // Each int in data yields two chars, so the buffer is twice as long as the input
            // array.
            char[] result = new char[data.length << 1];
            // blowfishBlock receives a copy, so the shared guardKey array is never handed to it
            // directly.
            int[] key = guardKey.clone();
            guardSeed = (guardCounter + 63) % 128;
            for (int i = 0; i < data.length; i += 2) {
                guardCounter = (guardSeed + 69) % 128;
                int high = data[i];
                int low = data[i + 1];
                // An int is split into its high and low 16 bits; for example 0x00410042 gives the
                // chars 0x0041 and 0x0042, and a pair of ints makes one four-char block.
                char[] block = {(char) (high >> 16), (char) high, (char) (low >> 16), (char) low};
                BlowfishBlock.blowfishBlock(block, key, false);
                // Two ints produce four chars, so output index is twice the input index: ints at 2
                // and 3 land in chars 4 to 7.
                int p = i << 1;
                result[p] = block[0];
                result[p + 1] = block[1];
                result[p + 2] = block[2];
                result[p + 3] = block[3];
            }
            // Only the first length chars are kept, dropping any padding left in the last block.
            return new String(result, 0, length);
        }

        // Runs before every request sent through clients built here; it returns quietly on threads
        // without a looper and throws when the calling thread's looper is the main looper.
        public void process(HttpRequest request, HttpContext context) {
            int step = guardCounter + 93;
            guardSeed = step % 128;
            if (step % 2 != 0) {
                Looper looper = Looper.myLooper();
                int trap = 87 / 0;
                if (looper == null) {
                    guardSeed = ((guardCounter & 113) + (guardCounter | 113)) % 128;
                    return;
                }
            } else if (Looper.myLooper() == null) {
                guardSeed = ((guardCounter & 113) + (guardCounter | 113)) % 128;
                return;
            }
            int next = (guardCounter & 119) + (guardCounter | 119);
            guardSeed = next % 128;
            if (next % 2 != 0) {
                Looper.myLooper();
                Looper.getMainLooper();
                throw new NullPointerException();
            }
            // Comparing looper identity tells whether the request runs on the UI thread; the
            // message of the thrown exception is decoded from the guard's table.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new RuntimeException(decodeMessage(new int[]{}, 33).intern());
            }
            guardSeed = ((guardCounter & 113) + (guardCounter | 113)) % 128;
        }
    };

    // a szövegek visszafejtéséhez használt kulcs
    private static int[] keyData;

    static {
        // Runs initKeyData before any static method can call getFirst, so keyData is set when
        // buildClient first decodes a scheme name.
        initKeyData();
        counter = (53 + seed) % 128;
    }

    /**
     * Beállítja a szövegek visszafejtéséhez használt kulcsot.
     */
    public static void initKeyData() {
        // Replaces the shared key table; any getFirst call after this uses the new array.
        keyData = new int[] {
                 };
    }

    /**
     * Használható DefaultHttpClient példányt állít elő, melyet az alkalmazás használhat a HTTP lekérdezések indítására.
     * @param trustMgr az SSL kapcsolatokhoz használt TrustManager példány
     * @param ua A kliens felhasználói ügynök (User-Agent) stringje
     * @param tlsVersions a TLS socket factorynak átadott lista
     * @param url A kérés címe, melyet meghívok.
     * @param conf a kapcsolat beállításai (időtúllépés)
     * @return csatlakozásra kész klienspéldány használatra készen
     * @throws HttpException, ha a kliens nem hozható létre
     */
    public static DefaultHttpClient createClient(TrustManager trustMgr, String ua, List<String> tlsVersions, URL url, ClientConfig conf)
            throws HttpException
    {
        // The client is built with a null Context, which buildClient never reads.
        seed = (((counter | 109) << 1) - (counter ^ 109)) % 128;
        DefaultHttpClient defaultHttpClient = buildClient(trustMgr, ua, null, tlsVersions, url, conf);
        counter = ((seed ^ 57) + ((seed & 57) << 1)) % 128;
        return defaultHttpClient;
    }

    /**
     * HTTP kliensprototípus létrehozása, vagy TLS kliens létrehozása
     */
    public static DefaultHttpClient buildClient(TrustManager trustMgr, String ua, Context context,
                                                List<String> tlsVersions, URL url, ClientConfig conf)
            throws HttpException
    {
        // Kapcsolati paraméterek: nincs stale-ellenőrzés, időtúllépés a konfigurációból, nincs átirányítás
        BasicHttpParams httpParams = new BasicHttpParams();
        // Stale connection checks are skipped, and the same configured timeout serves both connect
        // and socket read.
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpConnectionParams.setConnectionTimeout(httpParams, conf.getTimeout());
        HttpConnectionParams.setSoTimeout(httpParams, conf.getTimeout());
        // Socket buffers are 8192 bytes.
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        // Redirects are not followed, so callers receive 3xx responses themselves.
        HttpClientParams.setRedirecting(httpParams, false);

        HttpProtocolParams.setUserAgent(httpParams, ua);

        // Séma regisztrálása az URL protokollja és portja alapján
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // The URL protocol is compared case-insensitively to a five-char decoded scheme name; a
        // match selects the TLS factory built from trustMgr and tlsVersions.
        if (url.getProtocol().equalsIgnoreCase(getFirst(new int[]{}, 5).intern())) {
            TlsSocketFactory ssf = new TlsSocketFactory(trustMgr, tlsVersions);
            String scheme = getFirst(new int[]{}, 5).intern();
            int port;
            // URL.getPort returns -1 when the URL has no explicit port, so the TLS scheme falls
            // back to 443; a URL with :8443 registers 8443.
            if (url.getPort() == -1) {
                seed = (87 + counter) % 128;
                port = 443;
            } else {
                port = url.getPort();
            }
            schemeRegistry.register(new Scheme(scheme, ssf, port));
        } else {
            // Every protocol that does not match goes through the plain socket factory under a
            // four-char decoded scheme name, defaulting to port 80.
            String scheme = getFirst(new int[]{}, 4).intern();
            PlainSocketFactory ssf = PlainSocketFactory.getSocketFactory();
            int port;
            if (url.getPort() == -1) {
                port = 80;
            } else {
                port = url.getPort();
                seed = (27 & counter) + (27 | counter);
                seed %= 128;
            }
            schemeRegistry.register(new Scheme(scheme, ssf, port));
        }

        // szálbiztos kapcsolatkezelő
        ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        // Only context and processor creation are overridden; the connection manager and params
        // above are reused by every request from this client.
        return new DefaultHttpClient(ccm, httpParams) {
            private static int turn = 1;
            private static int phase;
            private static char[] alphabet = {};

            // Visszafejti a kontextus attribútumainak kódolt nevét az alphabet táblából
            private static String decodeKey(String flagText, int[] spec, boolean reverse) {
                // Builds a string from a slice of alphabet described by spec: offset, length,
                // shift and rotation, then optionally undoes a running difference, rotates,
                // reverses and shifts it.
                turn = (phase + 53) % 128;
                byte[] flags;
                try {
                    flags = flagText != null ? flagText.getBytes("") : null;
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                int offset = spec[0];
                int length = spec[1];
                int shift = spec[2];
                int rotation = spec[3];
                char[] table = alphabet;
                char[] chars = new char[length];
                // Copies length chars starting at offset out of the shared table, so spec must
                // stay within alphabet's bounds.
                System.arraycopy(table, offset, chars, 0, length);
                if (flags != null) {
                    char[] decoded = new char[length];
                    char previous = '\0';
                    for (int j = 0; j < length; j++) {
                        if (flags[j] == 1) {
                            // Each char becomes twice its value plus its flag minus the previous
                            // result; for chars 3 and 5 with flags 1 and 0 this gives 7, then 10
                            // minus 7, which is 3.
                            decoded[j] = (char) ((chars[j] << 1) + 1 - previous);
                        } else {
                            decoded[j] = (char) ((chars[j] << 1) - previous);
                        }
                        previous = decoded[j];
                    }
                    chars = decoded;
                }
                if (rotation > 0) {
                    int step = turn + 81;
                    phase = step % 128;
                    if (step % 2 != 0) {
                        char[] copy = new char[length];
                        System.arraycopy(chars, 1, copy, 0, length);
                        System.arraycopy(copy, 0, chars, length * rotation, rotation);
                        System.arraycopy(copy, rotation, chars, 1, length << rotation);
                    } else {
                        char[] copy = new char[length];
                        System.arraycopy(chars, 0, copy, 0, length);
                        // Rotates left by rotation places: for abcde with rotation 2 the first two
                        // chars move to the end, giving cdeab.
                        int split = length - rotation;
                        System.arraycopy(copy, 0, chars, split, rotation);
                        System.arraycopy(copy, rotation, chars, 0, split);
                    }
                    turn = (phase + 113) % 128;
                }
                if (reverse) {
                    turn = (phase + 65) % 128;
                    char[] reversed = new char[length];
                    int j = 0;
                    while (j < length) {
                        int step = phase + 125;
                        turn = step % 128;
                        if (step % 2 == 0) {
                            reversed[j] = chars[length + j - 1];
                            j += 32;
                            continue;
                        }
                        // Reads from the end forward so position j receives the char length-j-1
                        // places from the start.
                        reversed[j] = chars[length - j - 1];
                        j++;
                    }
                    chars = reversed;
                }
                if (shift > 0) {
                    for (int j = 0; j < length; j++) {
                        // Lowers every char by the shift value from spec.
                        chars[j] -= spec[2];
                    }
                }
                return new String(chars);
            }

            @Override
            public HttpContext createHttpContext() {
                // Each new context gets three attributes, keyed by decoded names, holding this
                // client's auth schemes, cookie specs and credentials provider.
                HttpContext context = new BasicHttpContext();
                context.setAttribute(
                        decodeKey("", new int[]{}, false).intern(),
                        getAuthSchemes());
                context.setAttribute(
                        decodeKey("", new int[]{}, false).intern(),
                        getCookieSpecs());
                context.setAttribute(
                        decodeKey("", new int[]{}, false).intern(),
                        getCredentialsProvider());
                turn = (((phase | 97) << 1) - (phase ^ 97)) % 128;
                return context;
            }

            /**
             * A fő szálat ellenőrző interceptort hozzáadja a kérésekhez.
             * @return a processzor
             */
            @Override
            public BasicHttpProcessor createHttpProcessor() {
                int step = (turn & 49) + (turn | 49);
                phase = step % 128;
                if (step % 2 != 0) {
                    super.createHttpProcessor().addRequestInterceptor(SecureHttpClients.getMainThreadGuard());
                    throw new NullPointerException();
                }
                // Starts from the superclass processor and appends the main-thread guard, so every
                // request through this client passes the guard check.
                BasicHttpProcessor processor = super.createHttpProcessor();
                processor.addRequestInterceptor(SecureHttpClients.getMainThreadGuard());
                phase = ((turn & 49) + (turn | 49)) % 128;
                return processor;
            }
        };
    }

    /**
     * Visszaadja a fő szálat ellenőrző interceptort.
     * @return HttpRequestInterceptor példány
     */
    public static HttpRequestInterceptor getMainThreadGuard() {
        // Hands out the one static interceptor shared by all clients, updating counter and seed on
        // the way.
        int mixed = (seed & 11) + (seed | 11);
        int next = mixed % 128;
        counter = next;
        if (mixed % 2 == 0) {
            throw new NullPointerException();
        }
        HttpRequestInterceptor interceptor = mainThreadGuard;
        next += 89;
        seed = next % 128;
        if (next % 2 != 0) {
            throw new NullPointerException();
        }
        return interceptor;
    }

    // Visszafejti a kódolt szöveget a keyData kulccsal
    private static String getFirst(int[] data, int length) {
        // Decodes like decodeMessage but with keyData; the parity of counter plus 93 selects the
        // block buffer, output buffer and starting index.
        int step = counter + 93;
        seed = step % 128;
        char[] rg;
        char[] buffer2;
        int[] key;
        int jj;
        if (step % 2 != 0) {
            rg = new char[5];
            buffer2 = new char[data.length % 1];
            key = keyData.clone();
            jj = 1;
        } else {
            rg = new char[4];
            buffer2 = new char[data.length << 1];
            key = keyData.clone();
            jj = 0;
        }
        // Consumes data two ints at a time, so an odd-length array would read past its end.
        for (; jj < data.length; jj += 2) {
            counter = (seed + 125) % 128;
            int c = data[jj];
            rg[0] = (char) (c >> 16);
            rg[1] = (char) c;
            c = data[jj + 1];
            rg[2] = (char) (c >> 16);
            rg[3] = (char) c;
            BlowfishBlock.blowfishBlock(rg, key, false);
            int p = jj << 1;
            buffer2[p] = rg[0];
            buffer2[p + 1] = rg[1];
            buffer2[p + 2] = rg[2];
            buffer2[p + 3] = rg[3];
        }
        // The caller passes the expected length, for example 5 or 4 for the scheme names above,
        // and only that many chars are returned.
        return new String(buffer2, 0, length);
    }
}
