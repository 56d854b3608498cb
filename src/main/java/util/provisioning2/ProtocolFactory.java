/*
 * Turns a ProvisionedPin into a provisioning result. The constructor passes the parameters to
 * SecureCodec.checkNotNull and keeps them. getResult copies the protocol type, length, flags,
 * slot, IV and cipher text into a new ProtocolV3Session, whose constructor validates the sizes.
 */
package util.provisioning2;

import util.device.SecureCodec;

public class ProtocolFactory implements ProvisioningResultProvider {

	/**
	 * Parameters
	 */
	private ProvisionedPin params = null;
	
	private static int stateA = 1;

	private static int stateB;

	/**
	 * 
	 * @param params provisioning parameters
	 */
	public ProtocolFactory(final ProvisionedPin params) {
		
		SecureCodec.checkNotNull(params);
		
		this.params = params;
	}

	/**
	 * @return newly created provisioning result
	 */
	@Override
	public ProvisioningResult getResult() {
		// Each call builds a new session from the current getter values, so a later change in
		// params shows up in the next result.
		ProtocolV3Session session = new ProtocolV3Session(params.getProtocolType(), params.getLength(), params.getFlags(), params.getSlot(), params.getIv(), params.getCipherText());
		int state = stateB;
		int count = state & 0x29;
		int na_init_plus = (state | 0x29) & ~count;
		int neg = -(-(count << 1));
		int sum = (na_init_plus ^ neg) + ((na_init_plus & neg) << 1);
		stateA = sum % 128;
		if (sum % 2 == 0) {
			int unused = 97 / 0;
		}
		return session;
	}

}
