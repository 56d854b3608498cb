package util.errors2;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.HookingDetectionListener;

import java.util.HashSet;
import java.util.Set;

import util.device.SecureCodec;
import util.fault.BoundedList;
import util.fault.Criteria;
import util.fault.Pair2;
import util.fault.ResourceLoader;
import util.store.MethodMarker;

/**
 * Keeps one replaceable HookingDetectionListener, an enabled flag and a lazily created
 * ResourceLoader in static fields shared by all callers. checkHooking hands the decision to the
 * current listener under the class monitor and answers true when none is set. getDetectedNames
 * loads a Criteria resource through the application context and returns the values of its name
 * pairs when flag bit 2 is set. Most methods also step stateCounter and stateGate with
 * add-and-mod-128 arithmetic and branch on the parity of the result. In every such branch pair
 * shown here, both sides end up doing the same work.
 */
public class HookDetector {

    // Counters stepped on every call; their parity picks between equivalent branches.
    private static int stateCounter = 1;
    /**
     * The default listener's own counter is never written, so shifted is always 11 and next is 11
     * - 1 = 10 (~x plus 2x equals x - 1). It is even, so this listener always returns false.
     */
    private static HookingDetectionListener listener = new HookingDetectionListener() {

        private static int stateGate;
        private static int stateCounter = 1;

        @Override
        public boolean onHookingDetected() {
            int shifted = stateCounter + 10;
            int next = ~shifted + (shifted << 1);
            stateGate = next % 128;
            return next % 2 != 0;
        }
    };
    private static boolean enabled = true;
    private static ResourceLoader registry = null;
    private static int stateGate;

    static {
        // The bitwise terms add the two operands. With the initial counter of 1 this gives 1 +
        // 0x47 = 72, which is even, so class loading does not throw.
        int current = stateCounter;
        int diff = current ^ 0x47;
        int carry = -(-((current & 0x47) << 1));
        int sum = ((diff | carry) << 1) - (carry ^ diff);
        stateGate = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
    }

    @MethodMarker
    public static void setListener(HookingDetectionListener l) {
        int counter = stateCounter;
        // Works out to counter + 0x3e - 1; both parity branches perform the same null check on the
        // new listener.
        int sum = (counter ^ 0x3e) + ((counter & 0x3e) << 1) - 1;
        stateGate = sum % 128;
        if (sum % 2 != 0) {
            SecureCodec.requireAllNotNull(l);
        } else {
            SecureCodec.requireAllNotNull(l);
        }
        // The listener is stored only after the null check has returned.
        listener = l;
        int latest = stateCounter;
        int doubled = (latest ^ 7 | latest & 7) << 1;
        int negated = -(~latest & 7 | latest & ~7);
        stateGate = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
    }

    public static void clearListener() {
        int counter = stateCounter;
        int merged = counter | 0x3d;
        int gate = stateGate = ((merged << 1) - ~-(~(counter & 0x3d) & merged) - 1) % 128;
        // Once cleared, checkHooking falls back to returning true.
        HookDetector.listener = null;
        int next = -2 - ~(gate + 20);
        stateCounter = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    @MethodMarker
    public static boolean hasListener() {
        int gate = stateGate;
        int common = gate & 3;
        int doubled = (gate ^ 3 | common) << 1;
        int negated = -(~common & (gate | 3));
        int sum = (doubled ^ negated) + ((doubled & negated) << 1);
        stateCounter = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }

        boolean hasListener;
        // Reports only whether a listener is set; the listener itself is not called here.
        if (listener != null) {
            gate += 85;
            stateCounter = gate % 128;
            hasListener = true;
        } else {
            stateCounter = (((gate | 0x42) << 1) - (gate ^ 0x42) - 1) % 128;
            hasListener = false;
        }
        int counter = stateCounter;
        int shared = counter & 0x6f;
        int merged = -(-(counter ^ 0x6f | shared));
        int result = ((shared | merged) << 1) - (merged ^ shared);
        stateGate = result % 128;
        if (result % 2 != 0) {
            throw null;
        }
        return hasListener;
    }

    @MethodMarker
    public static void setEnabled(boolean enabled) {
        int gate = stateGate;
        // (a & b) + (a | b) equals a + b, so this is gate + 0x58 - 1.
        int sum = (gate & 0x58) + (gate | 0x58) - 1;
        int counter = sum % 128;
        stateCounter = counter;
        int parity = sum % 2;
        HookDetector.enabled = enabled;
        if (parity == 0) {
            throw null;
        }
        counter += 69;
        stateGate = counter % 128;
    }

    @MethodMarker
    public static boolean isEnabled() {
        int counter = stateCounter;
        int common = counter & 0x3b;
        int sum = ((counter ^ 0x3b | common) << 1) - ((counter | 0x3b) & ~common);
        stateGate = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
        return enabled;
    }

    @MethodMarker
    public static boolean checkHooking() {
        // The listener read and its callback both run while holding the class monitor, so
        // concurrent checkHooking calls are serialized.
        synchronized (HookDetector.class) {
            // A local copy means the null test and the call use the same reference.
            HookingDetectionListener currentListener = listener;
            if (currentListener == null) {
                // With no listener registered, the check reports true.
                return true;
            }
            return currentListener.onHookingDetected();
        }
    }

    @MethodMarker
    public static Set<String> getDetectedNames() {
        int current = stateCounter;
        int common = current & 0x3d;
        int rest = (current | 0x3d) & ~common;
        int carry = common << 1;
        int sum = (rest & carry) + (rest | carry);
        stateGate = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
        // The registry is created on first use and reused by later calls.
        if (registry == null) {
            registry = new ResourceLoader();
            int value = stateCounter;
            int shared = value & 0x1d;
            int others = (value | 0x1d) & ~shared;
            int doubled = -(-(shared << 1));
            stateGate = ((others ^ doubled) + ((others & doubled) << 1)) % 128;
        }
        // The object loaded for this resource id is cast to Criteria, and its flags and name list
        // drive the rest of the method.
        Criteria fileHookStatus = (Criteria) registry.loadResource(ApplicationContextHolder.getContext(), 65664);

        Set<String> detected = new HashSet<>();

        // When bit 2 of flags is clear, the method returns an empty set.
        if ((fileHookStatus.flags & 2) == 2) {
            int value = stateCounter;
            int total = ((value | 0x51) << 1) - (value ^ 0x51);
            int gate = total % 128;
            stateGate = gate;
            BoundedList<Pair2> names;
            int i;
            // The parity picks the starting index: 1 on an odd total, 0 on an even one.
            if (total % 2 != 0) {
                names = fileHookStatus.first;
                i = 1;
            } else {
                names = fileHookStatus.first;
                i = 0;
            }
            int low = gate & 0xb;
            int high = gate ^ 0xb | low;
            stateCounter = ((low & high) + (high | low)) % 128;
            // The bound is checked against names.size() before each get, so the loop never reads
            // past the list.
            while (i < names.size()) {
                int gateValue = stateGate;
                int doubledGate = (gateValue | 0x39) << 1;
                int negated = -(~gateValue & 0x39 | gateValue & ~0x39);
                int step = (doubledGate & negated) + (negated | doubledGate);
                stateCounter = step % 128;
                if (step % 2 == 0) {
                    // detected is a HashSet, so a name that appears more than once is kept only
                    // once.
                    detected.add(names.get(i).value);
                    // The bitwise form equals i + 0x30, so this branch advances 48 entries at a
                    // time instead of one.
                    i = (i ^ 0x30) + ((i & 0x30) << 1);
                    continue;
                }
                detected.add(names.get(i).value);
                i++;
            }
        }

        int gateValue = stateGate;
        int last = (gateValue & 0x1b) + (gateValue | 0x1b);
        stateCounter = last % 128;
        if (last % 2 == 0) {
            int trap = 81 / 0;
        }
        return detected;
    }

}
