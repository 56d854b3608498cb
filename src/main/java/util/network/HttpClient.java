/*
 * Sends every request through one private POST routine; the three public senders differ only in
 * how the body becomes bytes, with text encoded as UTF-8. Each call opens a fresh connection,
 * applies the constructor's header map, streams the body at a fixed length and then reads the
 * status. The answer's header fields are stored before the status is checked, so getHeaders shows
 * the last answer that arrived, even a failing one. A 2xx body comes back in a StringHolder; any
 * other status, and any I/O failure, becomes an IdpNetworkException.
 */
package util.network;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.net.TlsConfiguration;
import com.welrotec.idp.mobile.core.util.SecureString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import util.device.StringHolder;

/** Posts the SDK's provisioning and cookie requests with fixed request headers and keeps the last answer's headers. */
public class HttpClient {
    /**
     * Applied separately to connecting and to reading, so one call can wait up to about 60 seconds
     * in total.
     */
    public static final int TIMEOUT_MILLIS = 30000;

    private final Map<String, SecureString> headers;
    // TlsConfiguration carries no settings: connections use the platform's trust store
    private final TlsConfiguration tlsConfiguration;
    /**
     * Starts empty, so getHeaders before any answer gives an empty map rather than null.
     */
    private Map<String, List<String>> responseHeaders = Collections.emptyMap();

    public HttpClient(Map<String, SecureString> headers, TlsConfiguration tlsConfiguration) {
        this.headers = headers;
        this.tlsConfiguration = tlsConfiguration;
    }

    /** Posts the text and returns the answer's body. */
    public StringHolder fetch(URL url, String body) throws IdpNetworkException {
        return post(url, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Posts the bytes as they are and returns the answer's body. */
    public StringHolder postRaw(URL url, byte[] body) throws IdpNetworkException {
        return post(url, body);
    }

    /** Posts the labelled text message and returns the answer's body. */
    public StringHolder postWrapped(URL url, String message) throws IdpNetworkException {
        return post(url, message.getBytes(StandardCharsets.UTF_8));
    }

    /** Headers of the last answer, by name. */
    public Map<String, List<String>> getHeaders() {
        return responseHeaders;
    }

    private StringHolder post(URL url, byte[] body) throws IdpNetworkException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // A null header map adds no headers, and an entry with a null value is skipped.
            if (headers != null) {
                for (Map.Entry<String, SecureString> entry : headers.entrySet()) {
                    if (entry.getValue() != null) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue().toString());
                    }
                }
            }
            // The fixed length sends a Content-Length and streams the body without buffering it; a
            // null body fails here with a NullPointerException, which the IOException handler does
            // not catch.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            // Stored before the status check, so the headers of a failing answer remain readable
            // after the exception.
            responseHeaders = connection.getHeaderFields();
            // For example, 204 passes, while 301 or 404 throw with the status and its reason
            // phrase.
            if (status < 200 || status > 299) {
                throw new IdpNetworkException("HTTP " + status + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            // A null stream gives an empty body rather than failing.
            return new StringHolder(in == null ? new byte[0] : readAll(in), true);
        } catch (IOException e) {
            // String.valueOf turns a null message into the text "null".
            throw new IdpNetworkException(e, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads in 4096-byte chunks until read returns -1, and closes the stream even when reading
     * fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }
}
