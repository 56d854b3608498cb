package util.http.client;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import util.net.http.config.ClientConfig;
import util.codec2.ByteUtils;

public final class SecureHttpClient {

    private static char[] decodeTable;
    private static long decodeKey;
    // source bytes for names resolved through reflection
    private static byte[] scrambleTable;

    static {
        initScrambleTable();
        initDecodeTable();
    }

    private List<String> trustedHosts;
    private static final String                 logTag                            = decryptString('\uD5B6', 856, 5).intern() + SecureHttpClient.class.getSimpleName();
    
    private static final String[]               allowedMethods                    = new String[]{
    		decryptString('\uE877', 152, 4).intern(), 
    		decryptString('\u0000', 156, 3).intern()
    	};
    private static final String[]               protocols                         = new String[]{
    		decryptString('\u0000', 861, 4).intern(), 
    		decryptString('\u7FC4', 865, 5).intern()
    	};
    private static final String[]               secureProtocols                   = new String[]{
    		decryptString('\u7FC4', 865, 5).intern()
    	};
    private final X509TrustManager              trustManager;
    private final ClientConfig                       config;

    public SecureHttpClient(ClientConfig config, X509TrustManager trustManager) throws HttpException {
        this.trustManager = trustManager;
        this.config = config;
    }

    // logging is disabled
    private void log(String logTag, String message){}

    public void setTrustedHosts(List<String> trustedHosts) {
        this.trustedHosts = trustedHosts;
    }

    private HttpResponse2 executeApache(String urlString, byte[] requestBody, String method, Map<String, byte[]> headers) throws HttpException {
        URL url;
        URI uri;
        try {
            url = new URL(urlString);
            checkUrl(url);
            uri = new URI(urlString);
        } catch (MalformedURLException e) {
            throw new HttpException(decryptString('\u0000', 71, 49).intern(), e);
        } catch (URISyntaxException e) {
            throw new HttpException(decryptString('\u6FF6', 0, 43).intern(), e);
        }
        if (headers == null || headers.isEmpty())
            throw new HttpException(decryptString('\u0000', 120, 32).intern());
        HttpEntityEnclosingRequestBase request = null;
        if (Arrays.asList(allowedMethods).contains(method)) {
            if (method.equals(decryptString('\uE877', 152, 4).intern())) {
                request = new HttpPost(uri);
            } else if (method.equals(decryptString('\u0000', 156, 3).intern())) {
                request = new HttpPut(uri);
            }
        }
        if (request == null)
            throw new HttpException(decryptString('\u0000', 159, 16).intern() + method +
                    decryptString('\u0000', 175, 18).intern() + Arrays.toString(allowedMethods));

        for (final String key : headers.keySet()) {
            byte[] val = headers.get(key);
            request.setHeader(key, new String(val));
        }
        request.setEntity(new ByteArrayEntity(requestBody));

        DefaultHttpClient httpClient = SecureHttpClients.createClient(getTrustManager(), decryptString('\u1DCC', 193, 22).intern(), trustedHosts, url, config);

        HttpContext httpContext = new BasicHttpContext();
        BasicCookieStore cookieStore = new BasicCookieStore();
        httpContext.setAttribute(decryptString('\u0000', 215, 17).intern(), cookieStore);
        try {
            for (Header h : request.getAllHeaders()) {
                log(logTag, decryptString(';', 232, 28).intern() + h.getName() + decryptString('\u5C13', 260, 30).intern() + h.getValue());
            }
            HttpResponse response = httpClient.execute(request, httpContext);
            return fromApacheResponse(response);
        } catch (ConnectTimeoutException e) {
            throw new HttpException(decryptString('\u0000', 290, 24).intern(), e);
        } catch (IOException e) {
            throw new HttpException(decryptString('\u0000', 314, 18).intern());
        }
    }

    private HttpResponse2 executeUrlConnection(String urlString, byte[] requestBody, String method, Map<String, byte[]> headers) throws HttpException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            checkUrl(url);
            connection = ((HttpURLConnection) url.openConnection());
            if (connection == null)
                throw new HttpException(decryptString('\u0000', 71, 49).intern());
            connection.setRequestMethod(method);
            configureConnection(connection, method, config.getTimeout());
            setRequestHeaders(connection, headers);
            connection.setRequestProperty(decryptString('\u408C', 535, 10).intern(), decryptString('\u5BB1', 545, 5).intern());
            writeBody(connection, requestBody);
            ByteUtils.fillWithFF(requestBody);
            log(logTag, decryptString('\uC5B0', 550, 19).intern() + urlString +
                    decryptString('\uBDCA', 569, 15).intern() + connection.getRequestMethod() + decryptString('\u0000', 584, 16).intern() + connection.getConnectTimeout() +
                    decryptString('\u0000', 600, 14).intern() + connection.getReadTimeout());
            connection.connect();
            HttpResponse2 response = fromConnection(connection);
            connection.disconnect();
            return response;
        } catch (SocketTimeoutException e) {
            String sss;
            // the exception text is read through a method looked up by its scrambled name
            try {
                Class<?> cl = SocketTimeoutException.class;
                byte[] keyBytes = scrambleTable;
                byte thisByte = keyBytes[0x1a];
                byte length = keyBytes[12];
                sss = (String) cl.getMethod(unscrambleBytes(thisByte, length, (byte) (length | 0xd)),
                        (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(t);
            }
            log(logTag, decryptString('\u0000', 614, 15).intern() + sss);
            throw new HttpException(decryptString('\u0000', 290, 24).intern(), e);
        } catch (IOException e) {
            String sss;
            try {
                Class<?> cl = IOException.class;
                byte[] keyBytes = scrambleTable;
                byte thisByte = keyBytes[0x1a];
                byte length = keyBytes[12];
                sss = (String) cl.getMethod(unscrambleBytes(thisByte, length, (byte) (length | 0xd)),
                        (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(t);
            }
            log(logTag, decryptString('\u0000', 614, 15).intern() + sss);
            throw new HttpException(decryptString('\u0000', 314, 18).intern(), e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    public HttpResponse2 request(String aUrl, Map<String, String> parameters, byte[] requestBody,
                                 String method, Map<String, byte[]> headers, int timeout) throws HttpException {
        if (aUrl == null || aUrl.length() == 0)
            throw new HttpException(decryptString('\u6FF6', 0, 43).intern());
        if (method == null || method.length() == 0)
            throw new HttpException(decryptString('\u0000', 43, 27).intern());
        if (parameters != null && !parameters.isEmpty())
            aUrl += decryptString('\u0000', 70, 1).intern() + buildQuery(parameters);
        return executeUrlConnection(aUrl, requestBody, method, headers);
    }

    private boolean isInArray(String a, String[] list) {
        for (String elem : list) {
            if (a.equals(elem)) return true;
        }
        return false;
    }

    private String urlEncode(String str) throws HttpException {
        if (str == null) return "";
        try {
            return URLEncoder.encode(str, decryptString('\uC004', 740, 5).intern());
        } catch (UnsupportedEncodingException e) {
            throw new HttpException(decryptString('\u014F', 745, 21).intern(), e);
        }
    }

    private void setRequestHeaders(HttpURLConnection conn, Map<String, byte[]> headers) {
        if (headers != null) {
            for (Map.Entry<String, byte[]> e : headers.entrySet()) {
                String k = e.getKey();
                String v = new String(e.getValue());
                log(logTag, decryptString(';', 232, 28).intern() + e.getKey() + decryptString('\u5C13', 260, 30).intern() + new String(e.getValue()));
                try {
                    conn.setRequestProperty(k, v);
                } catch (IllegalArgumentException e1) {
                    String sss;
                    try {
                        Class<?> cl = IllegalArgumentException.class;
                        byte thisByte = scrambleTable[0x1a];
                        byte length = scrambleTable[12];
                        sss = (String) cl.getMethod(unscrambleBytes(thisByte, length, (byte) (length | 0xd)),
                                (Class<?>[]) null).invoke(e1, (Object[]) null);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw rethrow(cause);
                        }
                        throw rethrow(t);
                    }
                    log(logTag, sss);
                }
            }
        }
    }

    private boolean isAllowedProtocol(URL url) {
        return isInArray(url.getProtocol(), protocols);
    }

    private boolean isHttps(URL url) {
        return isInArray(url.getProtocol(), secureProtocols);
    }

    private void configureConnection(HttpURLConnection conn, String method, int timeout) throws ProtocolException, HttpException {
        if (isHttps(conn.getURL())) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            configureHostnameVerifier(httpsConn);
            configureSsl(httpsConn);
        }
        conn.setConnectTimeout(config.getTimeout());
        conn.setReadTimeout(config.getTimeout());
        conn.setUseCaches(false);
        if (method.equals(decryptString('\uE877', 152, 4).intern()))
            conn.setDoOutput(true);
        else if (method.equals(decryptString('\u0000', 156, 3).intern()))
            conn.setDoOutput(true);
    }

    private void configureSsl(HttpsURLConnection conn) throws HttpException {
        try {
            SecureRandom secureRandom;
            try {
                String algorithm = decryptString('\u0000', 828, 8).intern();
                // the random source is created through a class and factory method looked up by scrambled names
                try {
                    byte[] keyBytes = scrambleTable;
                    byte classByte = keyBytes[4];
                    Class<?> cl = Class.forName(unscrambleBytes((byte) 32, classByte, (byte) (classByte - 3)));
                    byte thisByte = keyBytes[12];
                    secureRandom = (SecureRandom) cl.getMethod(unscrambleBytes(thisByte, (byte) -keyBytes[10], thisByte),
                            String.class).invoke(null, new Object[]{algorithm});
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            } catch (NoSuchAlgorithmException e) {
                throw new HttpException(decryptString('\u0000', 836, 17).intern());
            }
            SSLSocketFactory ssf;
            if (config.useCustomTrust()) {
                try {
                    TrustManager[] trustManagers = {getTrustManager()};
                    SSLContext sc = SSLContext.getInstance(decryptString('\u0000', 853, 3).intern());
                    sc.init(null, trustManagers, secureRandom);
                    ssf = sc.getSocketFactory();
                } catch (KeyManagementException e) {
                    throw new HttpException(decryptString('\u0000', 836, 17).intern());
                } catch (NoSuchAlgorithmException e) {
                    throw new HttpException(decryptString('\u0000', 836, 17).intern());
                }
            } else
                ssf = HttpsURLConnection.getDefaultSSLSocketFactory();

            SSLSocketFactory sniFixedSocketFactory = new TlsSocketFactory2(ssf, trustedHosts);
            conn.setSSLSocketFactory(sniFixedSocketFactory);

            conn.setConnectTimeout(config.getTimeout());
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int i = inputStream.read(buffer);
        while (i != -1) {
            bo.write(buffer, 0, i);
            i = inputStream.read(buffer);
        }
        return bo.toByteArray();
    }

    private String buildQuery(Map<String, String> params) throws HttpException {
        StringBuffer result = new StringBuffer();
        try {
            for (String key : params.keySet()) {
                if (key == null) throw new HttpException(decryptString('\u5804', 700, 19).intern());
                String value = params.get(key);
                if (value == null) throw new HttpException(decryptString('\uA313', 719, 21).intern());
                result.append(urlEncode(key)).append('=').append(urlEncode(value)).append('&');
            }
            // drop the trailing '&'
            if (result.length() > 0) {
                return result.substring(0, result.length() - 1);
            }
            return "";
        } finally {
            result.delete(0, result.length());
        }
    }

    private HttpResponse2 fromApacheResponse(HttpResponse apacheResponse) throws HttpException {
        Map<String, String> headers = new HashMap<>();
        for (Header h : apacheResponse.getAllHeaders()) {
            log(logTag, decryptString('\uC0D1', 332, 29).intern() + h.getName() + decryptString('\u0000', 361, 31).intern() + h.getValue());
            headers.put(h.getName(), h.getValue());
        }
        StatusLine sl = apacheResponse.getStatusLine();
        int status = sl.getStatusCode();
        if (status == 504 || status == 408)
            throw new HttpException(decryptString('\u0000', 290, 24).intern());
        String statusText = sl.getReasonPhrase();
        ProtocolVersion httpProtocol = sl.getProtocolVersion();
        log(logTag, decryptString('\u0000', 392, 24).intern() + status + decryptString('\u0000', 416, 16).intern() + statusText +
                decryptString('\u0000', 432, 17).intern() + httpProtocol.toString());
        HttpEntity entity = apacheResponse.getEntity();
        InputStream is = null;
        BufferedInputStream inputStream = null;
        byte[] bytes = null;
        try {
            bytes = readStream(inputStream = new BufferedInputStream(is = entity.getContent()));
        } catch (IOException e) {
            throw new HttpException(decryptString('\u0000', 314, 18).intern());
        } catch (IllegalStateException e) {
            throw new HttpException(decryptString('\u0000', 314, 18).intern());
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                log(logTag, decryptString('\u81BC', 449, 34).intern());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        log(logTag, decryptString('\u0000', 483, 25).intern());
                    }
                }
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {
                        log(logTag, decryptString('\u0000', 508, 27).intern());
                    }
                }
            }
        }
        return new HttpResponse2(headers, bytes, status, statusText);
    }

    private void configureHostnameVerifier(HttpsURLConnection connection) {
        if (config.allowAllHostnames()) {
            connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            return;
        }
        X509HostnameVerifier verifier = org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
        connection.setHostnameVerifier(verifier);
    }

    private HttpResponse2 fromConnection(HttpURLConnection connection) throws HttpException {
        String key, value;
        Map<String, String> headers = new HashMap<>();
        int i = 0;
        while (true) {
            key = connection.getHeaderFieldKey(i);
            value = connection.getHeaderField(i);
            if (key == null && value == null)
                break;
            headers.put(key, value);
            log(logTag, decryptString('\uC0D1', 332, 29).intern() + key + decryptString('\u1602', 629, 15).intern() + value);
            i++;
        }

        int status;
        String statusText;
        try {
            status = connection.getResponseCode();
            statusText = connection.getResponseMessage();
        } catch (IOException e) {
            throw new HttpException(decryptString('\u0000', 314, 18).intern(), e);
        }
        log(logTag, decryptString('\u0000', 644, 34).intern() + status + decryptString('\u89D7', 678, 22).intern() + statusText);
        if (status == 504 || status == 408)
            throw new HttpException(decryptString('\u0000', 290, 24).intern());
        byte[] bytes = null;
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(connection.getInputStream());
            try {
                bytes = readStream(inputStream);
                inputStream.close();
            } catch (IOException e) {
                // a body that cannot be read is returned as null
                inputStream.close();
            }
        } catch (IOException e) {
            // no regular body: the error stream is read instead
            inputStream = new BufferedInputStream(connection.getErrorStream());
            try {
                bytes = readStream(inputStream);
                inputStream.close();
            } catch (IOException e1) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                }
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return new HttpResponse2(headers, bytes, status, statusText);
    }

    private void checkUrl(URL url) throws HttpException {
        if (!isAllowedProtocol(url))
            throw new IllegalArgumentException(decryptString('\uDBE8', 766, 29).intern());
        if (!config.isHttpAllowed() && !isHttps(url))
            throw new IllegalArgumentException(decryptString('\u0000', 795, 33).intern());
    }

    private void writeBody(HttpURLConnection connection, byte[] body) throws IOException {
        if (body == null) return;
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream os = null;
        try {
            try {
                os = connection.getOutputStream();
                if (os != null) {
                    os.write(body);
                    os.flush();
                    os.close();
                }
            } catch (IOException e) {
                if (os != null)
                    os.close();
                connection.disconnect();
                throw e;
            }
        } finally {
            if (os != null)
                os.close();
        }
    }

    private X509TrustManager getTrustManager() throws HttpException {
        X509TrustManager trustManager = null;
        if (this.trustManager != null)
            return this.trustManager;
        try {
            TrustManagerFactory tmf = null;
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            TrustManager trustManager1 = null;
            for (TrustManager tm : trustManagers) {
                if (tm instanceof X509TrustManager) {
                    trustManager1 = tm;
                    trustManager = (X509TrustManager) trustManager1;
                    break;
                }
            }
            if (trustManager == null)
                throw new HttpException(decryptString('\u0000', 836, 17).intern());
            return trustManager;

        } catch (Exception e) {
            throw new HttpException(decryptString('\u0000', 836, 17).intern());
        }
    }

    private static void initScrambleTable() {
        scrambleTable = new byte[]{};
    }

    public static void initDecodeTable() {
        try {
            decodeKey = 8977670689801899345L;
            char[] decodeTable2 = new char[870];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(decodeTable2, 0, 870);
            decodeTable = decodeTable2;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static String decryptString(final char keyA, final int off, final int keyB) {
        char[] buf = new char[keyB];
        for (int b = 0; b < keyB; b++) {
            buf[b] = (char) (decodeTable[off + b] ^ b * decodeKey ^ keyA);
        }
        return new String(buf);
    }

    // builds a name from the scramble table, one byte per step
    private static String unscrambleBytes(byte offset, int length, short seed) {
        int value = seed + 103;
        int last = length * 3 + 7;
        byte[] table = scrambleTable;
        int index = 36 - offset;
        byte[] out = new byte[last + 1];
        int pos = -1;
        if (table == null) {
            value = last - index - 3;
            index++;
        }
        while (true) {
            pos++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            byte step = table[index];
            index++;
            value = value - step - 3;
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
