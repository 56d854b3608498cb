/*
 * Holds the outcome of a registration request: a successful server response whose body bytes
 * become the client ID, or a failure wrapped as an OobException. The success constructor passes
 * the response and URI to OobResponseBase. The failure constructor builds its OobException from
 * two values fetched by reflection from the given exception. The names of those reflectively
 * called methods come from decryptString, which reads the static byte table set up once in the
 * static initializer, so that table is in place before any constructor or getter runs.
 */
package util.oob.client;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationResponse;

import java.lang.reflect.InvocationTargetException;

import util.keystore2.OobResponseBase;
import util.net.request.Responses;

/**
 * The response of a registration request.
 */
public class RegistrationResult extends OobResponseBase implements OobRegistrationResponse {
    private static int decodeSeed;
    /**
     * Table read by decryptString: the entries at index 4, 10 and 22 feed the arguments of the
     * reflective lookups, and the entries from index 4 onward give the step between consecutive
     * output bytes.
     */
    private static byte[] encodedNames = null;
    // Control-flow counters; they only steer the branches below.
    private static int flowCounter;
    private static int flowToggle;
    /**
     * Null when the response had no body or when the failure constructor was used.
     */
    private final String clientId;

    static {
        // Runs first in the static block so that decryptString can read the table before any
        // instance exists.
        initEncodedNames();
        flowCounter = 0;
        flowToggle = 1;
    }

    /**
     * Create a successful registration response
     */
    public RegistrationResult(Responses.Detailed response, String uri) {
        super(response, null, uri);
        // new String(byte[]) decodes with the platform default charset, and a missing body leaves
        // the ID null rather than empty.
        clientId = response.bytes != null ? new String(response.bytes) : null;
    }

    @Override
    public String getClientId() {
        try {
            // The parity of flowToggle + 85 picks a branch; both branches return the same stored
            // field, and the odd branch first makes a static reflective call on Object, by a name
            // from decryptString, whose result is discarded.
            int i = flowToggle + 85;
            flowCounter = i % 128;
            String clientId;
            if (i % 2 != 0) {
                clientId = this.clientId;
                try {
                    Class<Object> cls = Object.class;
                    byte[] bArr = encodedNames;
                    byte b = bArr[4];
                    ((Integer) cls.getMethod(decryptString((byte) (b + 1), (byte) bArr[10], (byte) (b + 1)), null).invoke(null, null))
                            .intValue();
                } catch (Throwable e) {
                    // Reflection wraps the target's exception in InvocationTargetException;
                    // unwrapping rethrows the target's own exception, and a throwable with no
                    // cause is rethrown as it is.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } else {
                clientId = this.clientId;
            }
            int i1 = flowCounter;
            int i2 = ((i1 | 0xe) << 1) - (i1 ^ 0xe) - 1;
            flowToggle = i2 % 128;
            if (i2 % 2 == 0) {
                throw null;
            }
            return clientId;
        } catch (Throwable undeclared) {
            // rethrow lets a checked throwable leave a method that declares none, because the cast
            // to T is unchecked and erased.
            throw rethrow(undeclared);
        }
    }

    /**
     * Create a registration response that denotes a failure
     */
    public RegistrationResult(Exception e) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The OobException is built before super runs because the superclass takes it as its only
        // argument.
        super(buildException(e));
        clientId = null;
    }

    /**
     * Wraps the values read reflectively from the given exception into an {@link OobException}.
     */
    private static OobException buildException(Exception exception) {
        try {
            byte[] bArr;
            Throwable th;
            try {
                Class<Exception> cls = Exception.class;
                bArr = encodedNames;
                byte b = (byte) bArr[4];
                byte b2 = (byte) bArr[22];
                // Invokes a no-argument method of Exception on the given exception; the result
                // becomes the cause of the new OobException.
                th = (Throwable) cls.getMethod(decryptString(b, b2, (byte) (b2 & 7)), null).invoke(exception, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            String message;
            try {
                Class cls2 = Exception.class;
                byte b3 = (byte) bArr[4];
                byte b4 = (byte) b3;
                // Uses the entry at index 4 for all three arguments and supplies the message
                // string.
                message = (String) cls2.getMethod(decryptString(b3, b4, (byte) b4), null).invoke(exception, null);
            } catch (Throwable e2) {
                Throwable cause2 = e2.getCause();
                if (cause2 != null) {
                    throw cause2;
                }
                throw e2;
            }
            return new OobException(th, message);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Rebuilds a string from {@link #encodedNames}.
     */
    private static String decryptString(byte b, int i, byte b2) {
        // The output is 10 - 2*b2 bytes long, so b2 = 0 gives ten bytes and b2 = 2 gives six. The
        // first byte is b + 103, and each later byte is the previous one minus the table entry
        // (read from index i + 4 onward) minus 2.
        int i2 = i + 4;
        int i3 = b2 * 2;
        byte[] bArr = encodedNames;
        int i4 = b + 103;
        byte[] bArr2 = new byte[10 - i3];
        int i5 = 9 - i3;
        int i6;
        if (bArr == null) {
            i4 = i5 + -i2 - 2;
            i2++;
            i6 = 0;
        } else {
            i6 = 0;
        }
        while (true) {
            bArr2[i6] = (byte) i4;
            if (i6 == i5) {
                // The String(byte[], int hibyte) constructor turns each byte into a char whose
                // high byte is zero.
                return new String(bArr2, 0);
            }
            i6++;
            i4 = i4 + -bArr[i2] - 2;
            i2++;
        }
    }

    private static void initEncodedNames() {
        encodedNames = new byte[]{};
        decodeSeed = 20;
    }

    /**
     * Throws the argument unchanged; the declared RuntimeException return type only lets callers
     * write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
