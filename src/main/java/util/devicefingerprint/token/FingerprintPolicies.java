/*
 * Packs a token policy into one flag byte and rebuilds a policy from such a byte. computeFlags can
 * set 0x80 for fail-if-invalid, bit 1 for a custom source whose flag is on or, for other sources,
 * when HookDetector is enabled, bit 2 for an active SERVICE type, bit 4 for SOFT and bit 8 when
 * custom data is present. createPolicy reads 0x80, 1, 2 and 4 back and wraps the types in a new
 * CustomFingerprintSource. Both methods step the shared static counters ls and rs, and their
 * parity decides whether some bits are set.
 */
package util.devicefingerprint.token;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;

import java.util.ArrayList;
import java.util.List;

import util.errors2.HookDetector;

public final class FingerprintPolicies {
    public static byte computeFlags(DeviceFingerprintTokenPolicy policy) throws DeviceFingerprintException {
        // -2 - ~x equals x - 1, so this stores ls+47 modulo 128; the same identity recurs below.
        rs = (-2 - ~(ls + 48)) % 128;
        DeviceFingerprintSource source = policy.getDeviceFingerprintSource();
        boolean lenient = !policy.isFailIfInvalid();
        int flags = 0;
        if (!lenient) {
            int step = ls + 33;
            rs = step % 128;
            // The byte cast of -128 gives 0x80, the fail-if-invalid bit; with ls at its start
            // value 0, step is 33, which is odd, so the bit is set.
            flags = step % 2 == 0 ? (int) (byte) 0 : (int) (byte) -128;
        }
        if (!(source instanceof CustomFingerprintSource)) {
            int current = rs;
            int overlap = current & 0x67;
            int mixed = (current | 0x67) & ~overlap;
            int carry = overlap << 1;
            ls = ((mixed & carry) + (mixed | carry)) % 128;
            if (HookDetector.isEnabled()) {
                int counter = rs;
                int sum = (counter ^ 8) + ((counter & 8) << 1);
                int next = ~sum + (sum << 1);
                ls = next % 128;
                if (next % 2 == 0) {
                    int toggled = flags & ~1 | ~flags & 1;
                    int bit = flags & 1;
                    // Toggling bit 0 and then combining the result with the old bit always yields
                    // flags with bit 0 set, the same bit a custom source sets below.
                    flags = bit & toggled | toggled ^ bit;
                }
                flags = (byte) flags;
                counter += 61;
                ls = counter % 128;
            }
        } else if (((CustomFingerprintSource) source).isCustom()) {
            int current = ls;
            int overlap = current & 0x69;
            int mixed = -(-(current ^ 0x69 | overlap));
            int next = ((overlap ^ mixed) + ((mixed & overlap) << 1)) % 128;
            rs = next;
            int bit = flags & 1;
            // Equivalent to flags | 1: bit 0 records a custom source whose isCustom flag is on.
            flags = (byte) (bit | (flags | 1) & ~bit);
            ls = ((next & 0x5f) + (next | 0x5f)) % 128;
        }
        if (source.isActive(DeviceFingerprintSource.Type.SERVICE)) {
            int current = rs;
            int overlap = current & 0x6d;
            int next = (overlap + (current ^ 0x6d | overlap)) % 128;
            ls = next;
            int toggled = flags & ~2 | ~flags & 2;
            int bit = flags & 2;
            // Same toggle-and-combine pattern as above, giving flags | 2 for an active SERVICE
            // type.
            flags = (byte) (toggled & bit | toggled ^ bit);
            rs = (((next ^ 0x55 | next & 0x55) << 1) - (~next & 0x55 | next & ~0x55)) % 128;
        }
        if (source.isActive(DeviceFingerprintSource.Type.SOFT)) {
            int current = rs;
            int overlap = current & 0x71;
            int next = ((current | 0x71) & ~overlap) + (overlap << 1);
            ls = next % 128;
            int result;
            if (next % 2 != 0) {
                result = flags & 4;
            } else {
                int toggled = flags & ~4 | ~flags & 4;
                int bit = flags & 4;
                // On an even counter this gives flags | 4 for an active SOFT type.
                result = toggled & bit | toggled ^ bit;
            }
            flags = (byte) result;
        }
        if (source.getCustomData()!=null) {
            // step is rs+115, and its parity picks the branch; the even branch gives flags | 8 to
            // record custom data.
            int step = -2 - ~(rs + 116);
            int next = step % 128;
            ls = next;
            int result;
            if (step % 2 != 0) {
                result = flags & 0x72;
            } else {
                int bit = flags & 8;
                result = bit | (flags | 8) & ~bit;
            }
            flags = (byte) result;
            int overlap = next & 0x61;
            int mixed = -(-(next ^ 0x61 | overlap));
            rs = ((overlap & mixed) + (overlap | mixed)) % 128;
        }
        int current = rs;
        int mixed = current & ~0x3b | ~current & 0x3b;
        int carry = (current & 0x3b) << 1;
        ls = (((mixed | carry) << 1) - (carry ^ mixed)) % 128;
        // Only the low eight bits survive, so 0x80 comes back as a negative byte, which
        // createPolicy tests with a mask.
        return (byte) flags;
    }

    // parity counters that select between equivalent and trapping branches
    private static int ls;
    private static int rs = 1;
    /**
     * Rebuilds a policy from flags and the custom bytes; bit 8 is not read here, and custom is
     * passed on as the source's post-fix bytes.
     */
    public static DeviceFingerprintTokenPolicy createPolicy(byte[] custom, byte flags) {
        List<DeviceFingerprintSource.Type> types = new ArrayList<>();
        boolean failIfInvalid;
        // The mask test works on the sign-extended byte, since 0x80 & -128 is 0x80.
        if ((flags & 0x80) == 0x80) {
            int current = rs;
            int next = (((current ^ 0x31 | current & 0x31) << 1) - (~current & 0x31 | current & ~0x31)) % 128;
            ls = next;
            int overlap = next & 0x5d;
            int doubled = (next ^ 0x5d | overlap) << 1;
            int negated = -((next | 0x5d) & ~overlap);
            rs = ((doubled & negated) + (doubled | negated)) % 128;
            failIfInvalid = true;
        } else {
            int current = ls;
            int overlap = current & 0xd;
            rs = (((current | 0xd) & ~overlap) + (overlap << 1)) % 128;
            failIfInvalid = false;
        }
        boolean noCopy;
        if ((flags & 1) == 1) {
            int current = ls;
            // (a|b)<<1 minus a^b equals a+b, so next is ls+0x57, and its parity decides noCopy.
            int next = ((current | 0x57) << 1) - (current ^ 0x57);
            rs = next % 128;
            if (next % 2 != 0) {
                noCopy = true;
            } else {
                noCopy = false;
            }
        } else {
            noCopy = false;
        }
        if ((flags & 2) == 2) {
            int current = ls;
            rs = (((current ^ 0x37 | current & 0x37) << 1) - (~current & 0x37 | current & ~0x37)) % 128;
            types.add(DeviceFingerprintSource.Type.SERVICE);
            ls = (rs + 37) % 128;
        }
        if ((flags & 4) == 4) {
            int current = ls;
            int sum = (current & 0xd) + (current | 0xd);
            rs = sum % 128;
            if(sum % 2 == 0) {
                types.add(DeviceFingerprintSource.Type.SOFT);
                int trap = 71 / 0;
            } else {
                types.add(DeviceFingerprintSource.Type.SOFT);
            }
        }
        // noCopy becomes the source's custom flag, which computeFlags reads back through isCustom
        // as bit 0.
        DeviceFingerprintTokenPolicy rx = new DeviceFingerprintTokenPolicy(failIfInvalid, new CustomFingerprintSource(noCopy, custom, types.toArray(new DeviceFingerprintSource.Type[0])));
        int current = ls;
        rs = ((current ^ 0x79) + ((current & 0x79) << 1)) % 128;
        return rx;
    }
}
