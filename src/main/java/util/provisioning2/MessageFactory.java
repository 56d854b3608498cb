/*
 * Builds a new ProvisioningSession on each createMessage call and derives the static counter index
 * from state.
 */
package util.provisioning2;

import util.auth.ops.ProvisioningSession;

public class MessageFactory {

	private static int state;

	private static int index = 1;

	public ProvisioningSession createMessage() {
		
		ProvisioningSession session = new ProvisioningSession();

		int value = -2 - ~(state + 18);
		index = value % 128;
		
		if (value % 2 == 0) {
			throw null;
		}

		return session;
	}

}
