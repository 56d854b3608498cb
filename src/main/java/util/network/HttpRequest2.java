package util.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.a.y.io2.Streams;
import util.otp2.OtpModel;

/** Posts a map of fields as a form to a URL on a background thread and answers on the main thread. */
public class HttpRequest2 {
    public static final int TIMEOUT_MILLIS = 30000;
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public final RequestCallback callback;
    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpRequest2(RequestCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Returns at once; the POST runs on a background thread. Names and values are written as given
     * (callers encode the values that need it, as RegisterDeviceTokenController does), a null value
     * as empty. A non-2xx status goes to onError with the body (or the status message) and the
     * status; a 2xx answer whose first element is a non-zero number ("N" or "N=text") goes to
     * onError with the text and that number; any other answer goes to onSuccess. A connection
     * failure gives COMMUNICATION_ERROR.
     */
    public void send(final Map<String, String> params, final String url) {
        final String body = formBody(params);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                post(body, url);
            }
        });
    }

    public static String formBody(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    public void post(String body, String url) {
        HttpURLConnection connection = null;
        int status;
        String answer;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            answer = in == null ? "" : readText(in);
            if ((status < 200 || status > 299) && answer.isEmpty() && connection.getResponseMessage() != null) {
                answer = connection.getResponseMessage();
            }
        } catch (IOException | RuntimeException e) {
            deliverError(String.valueOf(e.getMessage()), OtpModel.ErrorCode.COMMUNICATION_ERROR.getCode());
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (status < 200 || status > 299) {
            deliverError(answer, status);
            return;
        }
        String first = answer.trim().split(",", 2)[0];
        String[] statusPart = first.split("=", 2);
        if (statusPart[0].trim().matches("\\d{1,9}") && Integer.parseInt(statusPart[0].trim()) != 0) {
            deliverError(statusPart.length > 1 ? statusPart[1].trim() : answer, Integer.parseInt(statusPart[0].trim()));
            return;
        }
        final String response = answer;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }

    public void deliverError(final String message, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(message, code);
            }
        });
    }

    public static String readText(InputStream in) throws IOException {
        try {
            return new String(Streams.readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
