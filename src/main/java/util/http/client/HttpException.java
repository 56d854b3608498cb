package util.http.client;

/**
 * Exception thrown when an HTTP client cannot be created.
 */
public final class HttpException extends Exception {
    public HttpException(final String message) {
        super(message);
    }

    public HttpException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
