/*
 * Credential holds a byte array and a name, both set through CredentialBuilder. build passes the
 * builder to the private constructor, which reads both values back through the builder's static
 * getters. The array reference is stored as given, with no copy.
 */
package util.net.request;

public class Credential {

    public final byte[] secret;
    public final String name;

    private Credential(CredentialBuilder builder) {
        this.secret = CredentialBuilder.getSecret(builder);
        this.name = CredentialBuilder.getName(builder);
    }

    public static class CredentialBuilder {
        private final String name;
        private final byte[] secret;

        public CredentialBuilder(byte[] secret, String name) {
            this.secret = secret;
            this.name = name;
        }

        public static String getName(CredentialBuilder builder) {
            return builder.name;
        }

        public static byte[] getSecret(CredentialBuilder builder) {
            return builder.secret;
        }

        public Credential build() {
            return new Credential(this);
        }
    }
}
