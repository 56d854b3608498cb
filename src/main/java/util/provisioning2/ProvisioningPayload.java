package util.provisioning2;

import util.device.SecureCodec;

/**
 * Container for the provisioning request payload, including message type, data, keys, and metadata.
 */
public class ProvisioningPayload {


	private int kind;
	private String label;
	private byte[] data;

	private int version;
	/**
	 * Constructs a new ProvisioningPayload.
	 *
	 * @param kind the message type
	 * @param label optional label or unique identifier
	 * @param data the raw data to be protected
	 * @param version the provisioning protocol or library version
	 */
	public ProvisioningPayload(int kind, String label, byte[] data, int version) {
		this.kind = kind;
		this.label = label;
		this.data = data;
		this.version = version;
	}

	/**
	 * Returns the raw data.
	 * @return the raw data
	 */
	public byte[] getData() {
		int currentPhase = phase;
		int expr = (currentPhase & 5) - ~( currentPhase ^ 5 | (currentPhase & 5)) - 1;
		counter = expr % 128;
		if (expr % 2 != 0) {
			throw null;
		}
		return data;
	}

	/**
	 * Returns the provisioning protocol or library version.
	 * @return the version
	 */
	public int getVersion() {
		int currentCounter = counter;
		int currentVersion = version;
		int orResult = (currentCounter & 63) + (currentCounter | 63);
		phase = orResult % 128;
		if (orResult % 2 == 0) {
			throw null;
		}
		return currentVersion;
	}
	private static int phase = 1;
	private static int counter;



	/**
	 * Securely clears the payload data and resets fields to null/default values.
	 * Used to ensure no sensitive data remains in memory after processing.
	 */
	public void clear() {
		counter = (phase + 93) % 128;
		SecureCodec.shuffleBytes(this.data);
		this.label = null;
		this.kind = -1;
		int expr = phase & 51;
		counter = (expr - ~(phase | 51) - 1) % 128;
	}
}
