/*
 * Builds a key envelope and a payload from one key set, picks a provisioner by the key set's limit
 * value and returns its result. Whatever the outcome, the finally block wipes every key holder,
 * envelope and payload that was assigned, then calls StringDecoder.release. A CodecException
 * becomes an unchecked IdpRuntimeException whose message is read from the exception by reflection.
 */
package util.provisioning2;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import util.device.ByteArrayHolder;
import util.device.SecureCodec;
import util.errors2.NativeCallException;
import util.errors2.StringDecoder;
import util.error.CodecException;

/**
 * Orchestrates the provisioning workflow by combining key material from a
 * {@link ProvisioningKeySet} with the correct {@link Provisioner} implementation.
 *
 * <p>Usage:
 * <pre>{@code
 * ProvisioningHandler handler = new ProvisioningHandler(keySet);
 * ProvisioningResult result = handler.getResult();
 * }</pre>
 */
public class ProvisioningHandler implements ProvisioningResultProvider {

	private ProvisioningKeySet provisioningKeySet;

	public ProvisioningHandler(ProvisioningKeySet provisioningKeySet) {
		SecureCodec.requireAllNotNull(provisioningKeySet);
		this.provisioningKeySet = provisioningKeySet;
	}

	@Override
	public ProvisioningResult getResult() throws IdpProvisioningException, NativeCallException {
		// These are declared outside the try so the finally block can wipe whatever was assigned
		// before a failure; any still null are skipped.
		ByteArrayHolder primaryKeyHolder = null;
		ByteArrayHolder secondaryKeyHolder = null;
		byte[] tertiaryKeyBytes = null;
		KeyEnvelope envelope = null;
		ProvisioningPayload payload = null;

		try {
			tertiaryKeyBytes = provisioningKeySet.getTertiaryKey().toByteArray();
			primaryKeyHolder = provisioningKeySet.getPrimaryKey();
			ByteArrayHolder secondaryKeyProbe = provisioningKeySet.getSecondaryKey();

			// The secondary key is optional, so when the probe returns null the envelope gets a
			// null secondary key.
			if (secondaryKeyProbe != null) {
				secondaryKeyHolder = provisioningKeySet.getSecondaryKey();
			}

			int limit = provisioningKeySet.getLimit();
			envelope = new KeyEnvelope(limit, primaryKeyHolder, secondaryKeyHolder, null);
			payload = new ProvisioningPayload(0, null, tertiaryKeyBytes, provisioningKeySet.getLimit());

			// The same limit value serves as the envelope's first argument, the payload's version
			// and the provisioner kind. For example, 3 selects ProvisioningCodec, while 4 makes
			// the factory throw IllegalArgumentException, which passes through after cleanup.
			Provisioner provisioner = ProvisionerFactory.create(provisioningKeySet.getLimit());
			try {
				ProvisioningResult result = provisioner.provision(envelope, payload);
				return result;
			}
			catch (IdpProvisioningException | NativeCallException e) {
				throw e;
			}
		}
		catch (CodecException e) {
			String message;
			try {
				message = (String) CodecException.class
						.getMethod(decryptString((short) 0, 0, (byte) -1), (Class<?>[]) null)
						.invoke(e, (Object[]) null);
			}
			catch (Throwable reflectionError) {
				// If the reflective call failed with a wrapped cause, that cause is rethrown
				// unchecked. Otherwise the reflection error itself is rethrown.
				Throwable cause = reflectionError.getCause();
				if (cause != null) {
					throw sneakyThrow(cause);
				}
				throw sneakyThrow(reflectionError);
			}
			throw new IdpRuntimeException(e, message, new Object[0]);
		}
		finally {
			SecureCodec.shuffleBytes(tertiaryKeyBytes);
			if (primaryKeyHolder != null) {
				primaryKeyHolder.wipe();
			}
			if (secondaryKeyHolder != null) {
				secondaryKeyHolder.wipe();
			}
			if (envelope != null) {
				envelope.wipe();
			}
			if (payload != null) {
				payload.clear();
			}
			StringDecoder.release();
		}
	}
	private static byte[] keyBytes = null;
	private static int keySeed = 175;
	static {
		initKeyBytes();
	}
	/**
	 * Fills a byte array of length 2*j+10 from a running value that drops by each keyBytes entry
	 * plus 7. It returns once the last slot is written; with j=0 that is 10 bytes.
	 */
	private static String decryptString(final short interval, final int j, final byte i) {
		byte[] bytes = keyBytes;
		int k = i + 4;
		int part = interval * 2 + 103;
		int doubled = j * 2;
		byte[] charCodes = new byte[doubled + 10];
		int index = doubled + 9;
		int counter;
		if (bytes == null) {
			part = index + -k - 7;
			counter = 0;
		}
		else {
			counter = 0;
		}
		while (true) {
			k++;
			charCodes[counter] = (byte) part;
			if (counter == index) {
				return new String(charCodes, 0);
			}
			counter++;
			part = part + -bytes[k] - 7;
		}
	}

	/**
	 * Runs from the static initializer, so keyBytes is set before any decryptString call.
	 */
	private static void initKeyBytes() {
		keyBytes = new byte[] {  };
		keySeed = 175;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets any throwable escape undeclared. The RuntimeException return
		// type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
