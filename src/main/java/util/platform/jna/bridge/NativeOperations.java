package util.platform.jna.bridge;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import util.a.y.auth.AuthInputImpl;
import util.device.MessageTable;
import util.device.SecureCodec;
import util.error.ValidationException;

public class NativeOperations {

    private static byte[] encoded = null;
    private static int encodedValue;

    private Pointer handle;
    protected NativeContext context;

    static {
        initEncoded();
    }

    /**
     * <p>Creates an instance of the {@link NativeOperations} using the
     * supplied {@link NativeContext}. A failed native allocation ends in an
     * {@link IllegalStateException}.
     *
     * @param underlying an initialized {@link NativeContext}
     */
    public NativeOperations(NativeContext underlying) {
        try {
            this.context = underlying;
            PointerByReference pref = new PointerByReference();
            int ret = CryptoBridge.INSTANCE.allocate(context.getHandle(), pref);
            try {
                MessageTable.verify(ret);
            } catch (IdpException t) {
                String text;
                try {
                    byte zero = (byte) 0;
                    text = (String) IdpException.class.getMethod(decode(zero, zero, zero), (Class<?>[]) null)
                            .invoke(t, (Object[]) null);
                } catch (Throwable reflectionError) {
                    Throwable cause = reflectionError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw reflectionError;
                }
                throw new IllegalStateException(text);
            }
            handle = pref.getValue();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * <p>Releases the resources allocated by this instance. This has an effect only
     * in the first invocation.
     */
    @Override
    public void finalize() {
        try {
            if (handle != null) {
                NativeMemoryReleaser.instance.release(handle);
                handle = null;
            }
        } finally {
            try {
                super.finalize();
            } catch (Throwable ignored) {
                // Ignored
            }
        }
    }
    
    /**
     * <p>Passes {@code input}, the optional {@code ciphertext} and the optional
     * {@code rest} to the native process call and returns its output.
     *
     * @param additionalAuthenticationData the authentication input
     * @param input                        the input text
     * @param ciphertext                   optional text, may be null
     * @param rest                         optional bytes, may be null
     * @return the native output (at most 100 bytes) as a string.
     */
    public String encryptData(AuthInputImpl additionalAuthenticationData,  String input, String ciphertext, byte[] rest ) throws IdpStorageException, ValidationException, PasswordManagerException, IdpException {
        SecureCodec.requireAllNotNull(additionalAuthenticationData);
        byte[] buffer = new byte[100];
        int[] buflen = { buffer.length };

        CryptoBridge bridge =  CryptoBridge.INSTANCE;
        int errcode = bridge.process(handle,  additionalAuthenticationData.getPointer(), input.getBytes(), input.getBytes().length,  ciphertext == null ? null : ciphertext.getBytes(), ciphertext == null ? 0 : ciphertext.getBytes().length, rest == null ? null : rest, rest == null ? 0 : rest.length , buffer, buflen);
        MessageTable.verify(errcode);

        return new String(buffer, 0, buflen[0]);

    }


    /**
     * <p>Passes {@code rest} to the native call and returns its output.
     *
     * @param authenticationData the authentication input
     * @param rest the input text
     * @return the native output (at most 100 bytes) as a string.
     */
    public String decryptString( AuthInputImpl authenticationData , String rest) throws IdpStorageException, ValidationException, PasswordManagerException, IdpException {
        SecureCodec.requireAllNotNull(authenticationData);
        byte[] buffer = new byte[100];
        int[] buflen = {buffer.length};
        int errcode = CryptoBridge.INSTANCE.transformChunk(handle,  authenticationData.getPointer(), rest.getBytes(), rest.getBytes().length, buffer, buflen);
        MessageTable.verify(errcode);
        return new String(buffer, 0, buflen[0]);
    }


    /**
     * <p>Returns the output of the native finish call.
     *
     * @param authenticationData the authentication input
     * @return the native output (at most 100 bytes) as a string.
     */
    public String getInfo(AuthInputImpl authenticationData)  throws IdpStorageException, ValidationException, PasswordManagerException, IdpException {
        SecureCodec.requireAllNotNull(authenticationData);
        byte[] buffer = new byte[100];
        int[] buflen = { buffer.length };
        int errcode = CryptoBridge.INSTANCE.finish(handle,  authenticationData.getPointer(), buffer, buflen);
        MessageTable.verify(errcode);

        return new String(buffer, 0, buflen[0]);
    }


    /**
     * <p>Packs the {@code input} strings with their lengths and passes them to
     * the native call.
     *
     * @param input an array of values
     * @return the native output (at most 100 bytes) as a string.
     */
    public String computeDigest(AuthInputImpl authenticationData, String[] input) throws IdpStorageException, ValidationException, PasswordManagerException, IdpException {
        SecureCodec.requireAllNotNull(authenticationData);
        SecureCodec.requireNotNullArray(input);
        int[] inputLengths = new int[input.length];
        byte[] flattenedInput = SecureCodec.packStrings(input, inputLengths);
        byte[] digestOutput = new byte[100];
        int[] outputLength = {digestOutput.length};

        int errcode = CryptoBridge.INSTANCE.transformBlock(handle, authenticationData.getPointer(), flattenedInput, inputLengths, input.length,
                digestOutput, outputLength);
        MessageTable.verify(errcode);

        return new String(digestOutput, 0, outputLength[0]);
    }

    private static void initEncoded() {
        encoded = new byte[]{};
        encodedValue = 146;
    }

    // Builds a string from the encoded table
    private static String decode(byte count, int start, int index) {
        byte[] data = encoded;
        int value = 103 - start * 3;
        int position = 4 - index * 3;
        int scaled = count * 4;
        byte[] out = new byte[scaled + 10];
        int last = scaled + 9;
        int outIndex = -1;
        if (data == null) {
            value = value + position - 7;
            position++;
            outIndex = -1;
        }
        while (true) {
            outIndex++;
            out[outIndex] = (byte) value;
            if (outIndex == last) {
                return new String(out, 0);
            }
            value = value + data[position] - 7;
            position++;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
