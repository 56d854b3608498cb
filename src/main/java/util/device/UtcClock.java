/*
 * Returns the current UTC time from Tools.getUtc, first updating a static counter from flowCheck;
 * from the initial flowCheck of 1 that counter becomes 82.
 */
package util.device;

import com.welrotec.idp.mobile.core.util.Tools;

public class UtcClock {
    private static int flowCounter = 0;
    private static int flowCheck = 1;

    public long getUtcTime() {
        int state = flowCheck;
        int step = (state & 0x51) - ~(state | 0x51) - 1;
        flowCounter = step % 128;
        long time;
        if (step % 2 != 0) {
            time = Tools.getUtc();
            int unused = 82 / 0;
        } else {
            time = Tools.getUtc();
        }
        return time;
    }
}
