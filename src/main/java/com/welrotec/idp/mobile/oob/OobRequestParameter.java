package com.welrotec.idp.mobile.oob;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.HashMap;
import java.util.Map;

import util.internal.support.validation.MapGuard;
import util.crypto.block.CharScrambler;

public class OobRequestParameter {

    private Map<String, SecureString> headers;

    /**
     * Headers of HTTP request for OOB
     *
     * @return map of headers including secure string values
     */
    public Map<String, SecureString> getHeaders() {
        return headers;
    }

    private OobRequestParameter(Builder builder) {
        this.headers = builder.customHeaders;
    }

    /**
     * Object builder for {@link OobRequestParameter}
     */
    public static class Builder {

        private static char keyWord2 = '\u6229';
        private static char keyWord1 = '\uc8b2';
        private static char keyWord3 = '\ucf71';
        private static char keyWord0 = '\u2c1f';

        private Map<String, SecureString> customHeaders = new HashMap<>();

        /**
         * Decodes an obfuscated string: chars are deciphered in pairs and the
         * first decoded char holds the length of the result.
         */
        private static String decode(String encoded) {
            char[] input = encoded != null ? encoded.toCharArray() : null;
            char[] output = new char[input.length];
            for (int index = 0; index < input.length; index += 2) {
                char[] pair = {input[index], input[index + 1]};
                CharScrambler.decrypt(pair, keyWord0, keyWord1, keyWord2, keyWord3);
                output[index] = pair[0];
                output[index + 1] = pair[1];
            }
            return new String(output, 1, output[0]);
        }

        /**
         * Set the HTTP request headers that are going to be passed to OOB server.
         *
         * @param headers HTTP headers with secure string field usage.
         * @return Builder object
         * @throws java.lang.IllegalArgumentException if the MAP if null
         */
        public Builder setCustomHeader(Map<String, SecureString> headers) {
            if (headers == null) {
                throw new IllegalArgumentException(decode("").intern());
            }
            MapGuard.guard(headers);
            this.customHeaders = headers;
            return this;
        }

        /**
         * Returns the Object built.
         * @return OobRequestParameters Object
         */
        public OobRequestParameter build() {
            return new OobRequestParameter(this);
        }

    }
}
