package util.network;

/** Receives the outcome of one {@link HttpRequest2}: the answer text, or a message and a code. */
public interface RequestCallback {
    void onSuccess(String response);

    void onError(String message, int code);
}
