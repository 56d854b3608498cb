/*
 * ResponseBuilder takes code, message, retries and tag in its constructor, and takes body,
 * headers, the secure flag and the primary and fallback endpoints through chained setters. Each
 * buildX method creates one Basic variant whose constructor reads builder fields through the
 * static getters. Basic keeps code, message, retries and tag. Secured adds the primary endpoint
 * and the secure flag as strict, Listed adds headers, Detailed adds body, primary and the flag as
 * enabled, and Retry adds the fallback as target and the flag as cached. One builder can build
 * several variants, and they share the body array, header list and endpoints by reference.
 */
package util.net.request;

import java.util.List;

public class Responses {
    public static class ResponseBuilder {

        private final int code;
        /**
         * Fields left unset by the setters stay null, or false for secure, in every variant built.
         */
        private int retries;
        private final String message, tag;
        private List<String> headers;
        private byte[] body;
        private boolean secure;
        private Endpoint primary, fallback;

        public ResponseBuilder(int code, String message, int retries, String tag) {
            this.code = code;
            this.message = message;
            this.retries = retries;
            this.tag = tag;
        }

        public ResponseBuilder setBody(byte[] body) {
            this.body = body;
            return this;
        }

        public ResponseBuilder setPrimary(Endpoint primary) {
            this.primary = primary;
            return this;
        }

        public ResponseBuilder setFallback(Endpoint fallback) {
            this.fallback = fallback;
            return this;
        }

        /**
         * Can be called after any setters. Only code, message, retries and tag reach the result.
         */
        public Basic buildBasic() {
            return new Basic(this);
        }

        public Listed buildHeaders() {
            return new Listed(this);
        }

        public Detailed buildDetailed() {
            return new Detailed(this);
        }

        public Retry buildRetry() {
            return new Retry(this);
        }

        public ResponseBuilder setSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        public ResponseBuilder setHeaders(List<String> headers) {
            this.headers = headers;
            return this;
        }

        public Secured buildSecured() {
            return new Secured(this);
        }

        public static String getTag(ResponseBuilder builder) {
            return builder.tag;
        }

        public static int getRetries(ResponseBuilder builder) {
            return builder.retries;
        }

        /**
         * Returns a raw List, which Listed assigns to its List<String> field unchecked.
         */
        public static List getHeaders(ResponseBuilder builder) {
            return builder.headers;
        }

        public static byte[] getBody(ResponseBuilder builder) {
            return builder.body;
        }

        public static int getCode(ResponseBuilder builder) {
            return builder.code;
        }

        public static boolean getSecure(ResponseBuilder builder) {
            return builder.secure;
        }

        public static Endpoint getPrimary(ResponseBuilder builder) {
            return builder.primary;
        }

        public static Endpoint getFallback(ResponseBuilder builder) {
            return builder.fallback;
        }

        public static String getMessage(ResponseBuilder builder) {
            return builder.message;
        }
    }

    /**
     * The secure flag is exposed here as strict.
     */
    public static class Secured extends Basic {
        public final Endpoint endpoint;
        public final boolean strict;

        public Secured(ResponseBuilder builder) {
            super(builder);
            this.endpoint = ResponseBuilder.getPrimary(builder);
            this.strict = ResponseBuilder.getSecure(builder);
        }
    }

    public static class Listed extends Basic {
        public final List<String> headers;

        public Listed(ResponseBuilder builder) {
            super(builder);
            this.headers = ResponseBuilder.getHeaders(builder);
        }
    }

    /**
     * The same secure flag is exposed here as enabled.
     */
    public static class Detailed extends Basic {
        public final byte[] bytes;
        public final Endpoint endpoint;
        public final boolean enabled;

        public Detailed(ResponseBuilder builder) {
            super(builder);
            this.bytes = ResponseBuilder.getBody(builder);
            this.endpoint = ResponseBuilder.getPrimary(builder);
            this.enabled = ResponseBuilder.getSecure(builder);
        }
    }

    public static class Basic {
        public final int code;
        public final String message, tag;
        public final int retries;

        public Basic(ResponseBuilder builder) {
            this.code = ResponseBuilder.getCode(builder);
            this.message = ResponseBuilder.getMessage(builder);
            this.retries = ResponseBuilder.getRetries(builder);
            this.tag = ResponseBuilder.getTag(builder);
        }
    }

    /**
     * The secure flag is exposed here as cached. target is the only non-final field among the
     * variants, so it can be reassigned after construction.
     */
    public static class Retry extends Basic {
        public final boolean cached;
        public Endpoint target;

        public Retry(ResponseBuilder builder) {
            super(builder);
            this.target = ResponseBuilder.getFallback(builder);
            this.cached = ResponseBuilder.getSecure(builder);
        }
    }

    /**
     * Holds host, path, timeout, an enabled flag and a Credential, each set once by the
     * constructor.
     */
    public static class Endpoint {
        public final boolean enabled;
        public final Credential credential;
        public final String host;
        public final String path;
        public final long timeout;

        public Endpoint(String host, String path, long timeout, boolean enabled, Credential credential) {
            this.credential = credential;
            this.host = host;
            this.path = path;
            this.timeout = timeout;
            this.enabled = enabled;
        }
    }
}
