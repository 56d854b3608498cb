package util.provisioning2;

import util.network.HttpClient;

public final class ProvisionerFactory {



	/**
	 * Creates a provisioner instance based on the specified message type.
	 *
	 * @param kind the provisioning message type
	 * @return a Provisioner implementation for the specified type
	 * @throws IllegalArgumentException if the type is not supported
	 */
	public static Provisioner create(int kind) {
		Provisioner provisioner;
		if (kind == 1 || kind == 2) {
			provisioner = new ResponseDecoder(kind);
		}
		else if (kind == 3) {
			provisioner = new ProvisioningCodec();
		}
		else if (kind == 5) {
			// The protocol-V5 provisioner and the arguments this line gave it are not in the tree; every caller refuses V5 before here.
			throw new IllegalArgumentException(decodeString(1625901567, (short) -23, -28678694, (byte) 106, -4).intern());
		}
		else {
			throw new IllegalArgumentException(decodeString(1625901567, (short) -23, -28678694, (byte) 106, -4).intern());
		}
		return provisioner;
	}
	private static byte[] encodedBytes = new byte[] {  };
	private static int decodeSeed = 3;
	private static int decodeBase = -1625901567;
	private static int decodeMask = 28678779;
	private static short[] encodedShorts;

	private static String decodeString(int start, short delta, int base, byte mask, int length) {
		StringBuilder builder = new StringBuilder();
		int seed = decodeSeed;
		int count = length + seed;
		int extra = 0;
		int pos = 1;
		boolean lengthEncoded = count == -1;
		// A length of -1 means the real length is stored in the encoded data
		if (lengthEncoded) {
			byte[] bytes = encodedBytes;
			if (bytes != null) {
				count = (byte) (bytes[decodeBase + start] + seed);
			}
			else {
				count = (short) (encodedShorts[decodeBase + start] + seed);
			}
		}
		if (count > 0) {
			int offset = start + count - 2 + decodeBase;
			if (lengthEncoded) {
				extra = 1;
			}
			int index = offset + extra;
			char c = (char) (base + decodeMask);
			builder.append(c);
			for (; pos < count; pos++) {
				byte[] bytes = encodedBytes;
				if (bytes != null) {
					c += (byte) (bytes[index] + delta) ^ mask;
					index--;
				}
				else {
					c += (short) (encodedShorts[index] + delta) ^ mask;
					index--;
				}
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * Resolves the mode byte for the given message type.
	 *
	 * @param kind the requested message type
	 * @return the mode reported by the provisioner handling that type
	 * @throws IllegalArgumentException if the type is not supported
	 */
	public static byte resolveMode(byte kind) {
		if (kind == 1 || kind == 2) {
			return ResponseDecoder.getFlagValue();
		}
		if (kind == 3 || kind == 4 || kind == 5) {
			return ProvisioningCodec.getBlockSize();
		}
		throw new IllegalArgumentException(decodeString(1625901567, (short) -23, -28678694, (byte) 106, -4).intern());
	}
	private static String configName;
	private static HttpClient config;

	/**
	 * Stores the configuration used by type 5 provisioners and creates a provisioner.
	 *
	 * @param kind the provisioning message type
	 * @param config the HTTP client configuration
	 * @param configName the name of the configuration
	 * @return a Provisioner implementation for the specified type
	 */
	public static Provisioner createWithConfig(int kind, HttpClient config, String configName) {
		ProvisionerFactory.config = config;
		ProvisionerFactory.configName = configName;
		Provisioner provisioner = create(kind);
		return provisioner;
	}
}
