/*
 * Abstract provisioning configuration that passes a connection timeout to the library base class,
 * reports the inherited version from getLimit, and leaves creation of a session provider from a
 * string to subclasses.
 */
package util.provisioning2;

import com.welrotec.idp.mobile.otp.provisioning.ProvisioningConfiguration;

public abstract class BaseProvisioningConfiguration extends ProvisioningConfiguration {

    private static int counter;

    private static int modeIndex = 1;

    public BaseProvisioningConfiguration(final int connectionTimeout) {
        super(connectionTimeout);
    }

    public int getLimit() {
        int state = counter;
        int both = state & 0x7b;
        int either = state ^ 0x7b | both;
        // The bit steps add 123 to state; counter is never written here, so from its default of 0
        // next is 123 and modeIndex becomes 123.
        int next = ((both | either) << 1) - (either ^ both);
        modeIndex = next % 128;
        int parity = next % 2;
        int limit = version;
        if (parity == 0) {
            int trap = 27 / 0;
        }
        return limit;
    }

    public abstract ProvisioningResultProvider createSession(final String value);

}
