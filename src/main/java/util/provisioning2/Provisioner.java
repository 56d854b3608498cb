package util.provisioning2;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import util.entropy.SecureRandomSource;
import util.errors2.NativeCallException;
import util.error.CodecException;

/**
 * Defines the contract for provisioning implementations, including the
 * creation of credential envelopes.
 */
public abstract class Provisioner {

	/**
	 * Provisions a payload into a result.
	 *
	 * @param keyEnvelope the envelope containing the key material
	 * @param payload     the data payload
	 * @return the provisioning result
	 */
	public abstract ProvisioningResult provision(KeyEnvelope keyEnvelope,
			ProvisioningPayload payload) throws CodecException, IdpProvisioningException, NativeCallException;

	/**
	 * Creates a new credential envelope.
	 *
	 * @param password the secret to derive the key from
	 * @param name     the name of the credential
	 * @param seed     salt for key derivation
	 * @param metadata additional input bytes
	 * @param random   random source
	 * @return the credential envelope
	 */
	public abstract KeyEnvelope createCredential(SecureString password, String name, byte[]
			seed, byte[]
			metadata, SecureRandomSource random) throws CodecException, IdpProvisioningException, NativeCallException;
}
