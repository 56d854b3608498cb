/*
 * Reports whether a debugger is attached via Debug.isDebuggerConnected, updating two static
 * counters shared by all instances around the call.
 */
package util.device;

import android.os.Debug;
import util.store.MethodMarker;

public class DebuggerDetector {

    private static int flowCounter = 0;
    private static int flowCheck = 1;

    @MethodMarker
    public boolean isDebuggerAttached() {
        int state = flowCheck;
        int low = state & 0x71;
        flowCounter = (low - ~(state ^ 0x71 | low) - 1) % 128;
        boolean debuggerConnected = Debug.isDebuggerConnected();
        int current = flowCounter;
        int currentLow = current & 0x5b;
        int currentHigh = current ^ 0x5b | currentLow;
        // From the initial 0 and 1, flowCounter becomes 114, step here is 205 (odd), so the flag
        // is returned and flowCheck becomes 77.
        int step = ((currentLow | currentHigh) << 1) - (currentHigh ^ currentLow);
        flowCheck = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return debuggerConnected;
    }
}
