package util.secure.session;

import com.welrotec.idp.mobile.core.IdpException;

import util.app.core.auth.AuthInputImpl;
import util.error.CodecException;
import util.error.ValidationException;
import util.app.core.failure.CodecFailureException;

/**
 * Interface for sign operations.
 */
public interface SessionOperations {

    /**
     * Signs the given values.
     *
     * @param authInput
     *            The {@code authInput} containing the credential in native
     *            format.
     *
     * @param structure
     *            The data structure of the data to be signed.
     *
     * @param values
     *            The data buffers containing the information to be signed.
     *
     * @return A {@code String} containing the signature.
     *
     * @throws IdpException
     *             In case of an error
     */
    String sign(AuthInputImpl authInput, String cip, String serverTime, int[] structure,
            byte[][] values) throws CodecException, CodecFailureException, ValidationException, IdpException;

    /**
     * Reads a value using the given credential.
     *
     * @param authInput
     *            The {@code authInput} containing the credential in native
     *            format.
     *
     * @throws IdpException
     *             In case of an error
     */
    String readValue(AuthInputImpl authInput)
            throws CodecException, CodecFailureException, ValidationException, IdpException;

}
