/*
 * Checks integrity by passing a fresh random int and the application context to
 * DeviceIdentifier.computeDeviceIdDefault and comparing the result with that int. A mismatch can
 * mark the device as tampered, gated by static counters shared across instances.
 */
package util.device;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import util.entropy.SecureRandomSource;
import util.crypto.keys.DeviceIdentifier;

public class IntegrityChecker {
    private static int flowCounter = 0;
    private static int flowCheck = 1;

    public boolean isTampered() {
        int i = new SecureRandomSource().nextInt();
        int computed = DeviceIdentifier.computeDeviceIdDefault(ApplicationContextHolder.getContext(), i);
        boolean tampered = false;
        // From the initial flowCheck of 1, step is 52, which is even, so the first mismatch
        // returns true.
        if (computed != i) {
            int step = flowCheck + 51;
            flowCounter = step % 128;
            if (step % 2 == 0) {
                tampered = true;
            }
        } else {
            int state = flowCounter;
            int low = state & 0x5d;
            int high = state ^ 0x5d | low;
            flowCheck = ((low & high) + (high | low)) % 128;
        }
        int current = flowCheck;
        flowCounter = ((current ^ 0x47) + ((current & 0x47) << 1)) % 128;
        return tampered;
    }
}
