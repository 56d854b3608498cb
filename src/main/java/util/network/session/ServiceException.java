package util.network.session;

import java.util.Locale;

/**
 * Thrown when a request to a remote service fails.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String messageTemplate, Object... messageArgs) {
        // Locale.US keeps formatting independent of the device locale.
        super(messageTemplate == null ? "" : String.format(Locale.US, messageTemplate, messageArgs));
    }

    /**
     * Returns the underlying reason of the failure
     *
     * @return the cause, or {@code null}
     */
    public Object getReason() {
        return getCause();
    }

    /**
     * Returns the error description
     *
     * @return the message
     */
    public String getErrorDomain() {
        return getMessage();
    }
}
