/*
 * Bridges Java to native routines through one shared instance. runSession may first run an
 * integrity check, but only when HookDetector reports a listener. The check builds a signature
 * over BioFingerprintAuth into a 128-byte table. If a three-byte signature passes a chain of range
 * and ordering tests and checkHooking returns false, the signature and table go to the password
 * store's rotateKeys. runSession then binds the config and the DataCallback to a
 * NativeCallbackBinding and reads its int result. processBlock and createHandle wrap NativeStore
 * and NativeBuffer calls and report -100 when an IOException interrupts them. The static counters
 * phase and lastPhase are shared by all methods, advance modulo 128, and their parity selects
 * branches.
 */
package util.auth.fingerprint;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import util.errors2.Environment;
import util.errors2.HookDetector;
import util.errors2.KeyStoreHelper;
import util.nativeheap.NativeBuffer;
import util.nativeheap.NativeCallbackBinding;
import util.nativeheap.NativeStore;
import util.passwordmanager.PasswordManager2;

/**
 * Holds no instance fields; its only mutable state is the two static counters, so every instance,
 * INSTANCE included, reads and writes the same values.
 */
public class NativeBridge {
    /**
     * Starts at 1 and is rewritten by each method; the static block and runSession read it to
     * choose branches by parity.
     */
    private static int phase = 1;
    /**
     * Static initializers run in textual order, so when INSTANCE is built phase is already 1,
     * lastPhase is still 0, and the static block has not run yet.
     */
    public static NativeBridge INSTANCE = new NativeBridge();
    private static int lastPhase;

    static {
        int start = phase;
        int common = start & 0x17;
        // common + (start ^ 0x17 | common) is (start & 0x17) + (start | 0x17), which is start +
        // 23; from phase 1 this gives 24, which is even, so class loading completes with lastPhase
        // 24.
        int total = common + (start ^ 0x17 | common);
        lastPhase = total % 128;
        if (total % 2 != 0) {
            throw null;
        }
    }

    /**
     * config is used only for the secondary binding and callback only for the primary binding; the
     * check block uses neither.
     */
    public void runSession(Config config, DataCallback callback) {
        int start = phase;
        // This reduces to start + 97; with phase still 1 the sum is 98, which is even, so the else
        // branch's hasListener call alone decides whether the check runs.
        int sum = ((start ^ 0x61 | start & 0x61) << 1) - (~start & 0x61 | start & ~0x61);
        lastPhase = sum % 128;
        // The signature is inspected only while a listener is present
        check: {
            if (sum % 2 != 0) {
                boolean listening = HookDetector.hasListener();
                int trap = 38 / 0;
                if (!listening) {
                    break check;
                }
            } else if (!HookDetector.hasListener()) {
                break check;
            }
            // The class list and a zero-filled 128-byte table go to buildSignature. Signature
            // bytes later index this table, so it must stay 128 long to cover every non-negative
            // byte value.
            List<Object> classes = new ArrayList<>();
            classes.add(BioFingerprintAuth.class);
            byte[] table = new byte[128];
            byte[] sig = KeyStoreHelper.INSTANCE.buildSignature(true, table, classes);
            if (sig != null) {
                int current = lastPhase;
                int common = current & 0x51;
                int only = (current | 0x51) & ~common;
                int carry = common << 1;
                // only + carry equals current + 81, and the parity of that sum decides whether a
                // four-byte or a three-byte signature is tested.
                int total = (only ^ carry) + ((only & carry) << 1);
                int next = total % 128;
                phase = next;
                // With lastPhase 98 the sum is 179, which is odd, so three bytes are required.
                // next becomes 140, so sig[0] and sig[1] must be zero, and probe is 47, which is
                // odd, so sig[2] is tested too. An all-zero three-byte signature therefore
                // abandons the check and goes straight to binding.
                if (total % 2 == 0 ? sig.length == 4 : sig.length == 3) {
                    next += 89;
                    int after = next % 128;
                    lastPhase = after;
                    if ((next % 2 != 0 ? sig[1] == 0 : sig[0] == 0) && sig[1] == 0) {
                        int probe = -2 - ~((after & 0x24) + (after | 0x24));
                        phase = probe % 128;
                        if (probe % 2 == 0 ? sig[3] == 0 : sig[2] == 0) {
                            after += 121;
                            phase = after % 128;
                            break check;
                        }
                    }
                }
            }
            if (sig != null) {
                int current = lastPhase;
                int common = current & 0x4f;
                int either = -(-(current ^ 0x4f | common));
                // common plus either equals current + 79, so phase becomes (lastPhase + 79) % 128
                // before the layout tests continue.
                int total = ((common | either) << 1) - (either ^ common);
                int next = total % 128;
                phase = next;
                if (total % 2 == 0) {
                    int trap = 34 / 0;
                }
                int differing = next & ~0x6b | ~next & 0x6b;
                int shared = -(-((next & 0x6b) << 1));
                // differing is next ^ 0x6b and shared is twice next & 0x6b, so after is (next +
                // 107) % 128.
                int after = ((differing & shared) + (shared | differing)) % 128;
                lastPhase = after;
                // Only three-byte signatures can reach rotation. Each byte must be non-negative,
                // which keeps it a valid index into the 128-byte table.
                if (sig.length == 3) {
                    // probe equals after + 21, and the byte tests run only when it is odd.
                    int probe = -2 - ~((after ^ 0x16) + ((after & 0x16) << 1));
                    int turn = probe % 128;
                    phase = turn;
                    if (probe % 2 != 0) {
                        byte first = sig[0];
                        if (first >= 0) {
                            int firstTurn = (turn & 0x30) + (turn | 0x30) - 1;
                            lastPhase = firstTurn % 128;
                            // Both arms of the conditional test sig[1] >= 0, so this parity does
                            // not change the outcome.
                            if (firstTurn % 2 != 0 ? sig[1] >= 0 : sig[1] >= 0) {
                                int secondTurn = ((turn & 0x3c) + (turn | 0x3c) - 1) % 128;
                                lastPhase = secondTurn;
                                byte third = sig[2];
                                if (third >= 0) {
                                    int low = secondTurn & 0x43;
                                    int high = -(-(secondTurn ^ 0x43 | low));
                                    int thirdTurn = ((low ^ high) + ((high & low) << 1)) % 128;
                                    phase = thirdTurn;
                                    byte second = sig[1];
                                    // The bytes must differ pairwise before any table lookup; a
                                    // repeated byte ends the chain with only a counter update.
                                    if (first != second) {
                                        int bits = thirdTurn & 0xb;
                                        int spread = thirdTurn ^ 0xb | bits;
                                        int distinctTurn = (bits & spread) + (bits | spread);
                                        lastPhase = distinctTurn % 128;
                                        if (distinctTurn % 2 != 0 ? second != sig[4] : second != third) {
                                            int overlap = thirdTurn & 0x1b;
                                            int rest = ~overlap & (thirdTurn | 0x1b);
                                            int doubled = -(-(overlap << 1));
                                            int mixed = (rest & doubled) + (doubled | rest);
                                            int compareTurn = mixed % 128;
                                            lastPhase = compareTurn;
                                            // mixed equals thirdTurn + 27, and its parity chooses
                                            // which pair is compared for equality.
                                            if (mixed % 2 != 0 ? second == third : first == third) {
                                                int tail = compareTurn & 0x17;
                                                phase = (((compareTurn ^ 0x17 | tail) << 1) - ~-(~tail & (compareTurn | 0x17)) - 1) % 128;
                                            } else {
                                                // The three bytes select table entries. The
                                                // following tests require firstValue below
                                                // secondValue and each value within 0..100; on one
                                                // parity the third value is capped at 72 instead.
                                                byte firstValue = table[first];
                                                byte secondValue = table[second];
                                                byte thirdValue = table[third];
                                                if (firstValue < secondValue) {
                                                    int lowerTurn = compareTurn + 49;
                                                    phase = lowerTurn % 128;
                                                    if (lowerTurn % 2 == 0) {
                                                        int trap = 74 / 0;
                                                        // A negative table entry abandons the check before
                                                        // the range tests.
                                                        if (firstValue < 0) {
                                                            break check;
                                                        }
                                                    } else if (firstValue < 0) {
                                                        break check;
                                                    }
                                                    if (firstValue <= 100) {
                                                        int shifted = (compareTurn | 0x43) << 1;
                                                        int negated = -(compareTurn ^ 0x43);
                                                        int rangeTurn = ((shifted ^ negated) + ((negated & shifted) << 1)) % 128;
                                                        phase = rangeTurn;
                                                        if (secondValue >= 0) {
                                                            rangeTurn += 36;
                                                            int secondRange = (~rangeTurn + (rangeTurn << 1)) % 128;
                                                            lastPhase = secondRange;
                                                            if (secondValue <= 100) {
                                                                secondRange += 55;
                                                                int thirdRange = secondRange % 128;
                                                                phase = thirdRange;
                                                                if (secondRange % 2 == 0) {
                                                                    int trap = 24 / 0;
                                                                    if (thirdValue < 0) {
                                                                        break check;
                                                                    }
                                                                } else if (thirdValue < 0) {
                                                                    break check;
                                                                }
                                                                // bound is thirdRange + 121; an odd bound tightens
                                                                // the limit on thirdValue from 100 to 72.
                                                                int bound = (thirdRange & 0x79) + (thirdRange | 0x79);
                                                                int boundTurn = bound % 128;
                                                                lastPhase = boundTurn;
                                                                if (bound % 2 != 0 ? thirdValue <= 72 : thirdValue <= 100) {
                                                                    int orderTurn = (boundTurn + 53) % 128;
                                                                    phase = orderTurn;
                                                                    // Only the ordering thirdValue < firstValue <
                                                                    // secondValue can lead to rotation. For example,
                                                                    // entries 10, 40 and 5 qualify, while 10, 40 and 20
                                                                    // fall through to the later branches, which only
                                                                    // move phase.
                                                                    if (thirdValue < firstValue) {
                                                                        int hookTurn = ((orderTurn | 0x63) << 1) - (orderTurn ^ 0x63);
                                                                        lastPhase = hookTurn % 128;
                                                                        if (hookTurn % 2 != 0) {
                                                                            HookDetector.checkHooking();
                                                                            throw null;
                                                                        }
                                                                        // Keys are rotated only when checkHooking returns
                                                                        // false. The cast throws ClassCastException if the
                                                                        // environment's password store is another type.
                                                                        if (!HookDetector.checkHooking()) {
                                                                            int before = phase;
                                                                            int masked = before & 0x6f;
                                                                            int joined = -(-(before ^ 0x6f | masked));
                                                                            lastPhase = ((masked & joined) + (joined | masked)) % 128;
                                                                            ((PasswordManager2) Environment.requireInstance().getPasswordStore())
                                                                                    .rotateKeys(sig, table);
                                                                            int afterRotate = lastPhase;
                                                                            int rotateMask = afterRotate & 0x77;
                                                                            // This reduces to (lastPhase + 119) % 128.
                                                                            phase = (((afterRotate ^ 0x77 | rotateMask) << 1)
                                                                                    - ((afterRotate | 0x77) & ~rotateMask)) % 128;
                                                                        }
                                                                    } else if (thirdValue >= secondValue) {
                                                                        int flipped = boundTurn ^ 0x1d;
                                                                        phase = (((boundTurn & 0x1d | flipped) << 1) - ~-flipped - 1)
                                                                                % 128;
                                                                    } else if (thirdValue >= firstValue) {
                                                                        int added = (boundTurn ^ 0x77) + ((boundTurn & 0x77) << 1);
                                                                        phase = added % 128;
                                                                        if (added % 2 == 0) {
                                                                            int trap = 51 / 0;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Binding runs on each path that leaves the check block normally, whether the check ran,
        // was skipped or stopped early. The config binding is made before the callback binding.
        NativeCallbackBinding cb = new NativeCallbackBinding();
        cb.bindCallbackSecondary(config);
        cb.bindCallback(callback);
        try {
            // The int read here is discarded; an IOException ends the session after setting phase
            // to (lastPhase + 71) % 128.
            cb.readInt();
        } catch (IOException e) {
            phase = (lastPhase + 71) % 128;
            return;
        }
        // Both assignments derive from lastPhase, so phase ends as (lastPhase + 71) % 128, the
        // same value as on the IOException path.
        phase = (lastPhase + 33) % 128;
        phase = (lastPhase + 71) % 128;
    }

    public int processBlock(Pointer pointer, byte[] data, int size) {
        // -100 stays the result whenever any NativeStore call throws IOException, including the
        // final readInt.
        int ret = -100;
        try {
            NativeStore ns = new NativeStore();
            // The pointer, data and size are written in this order before readInt collects the
            // native result.
            ns.writePointer(pointer);
            ns.write(data);
            ns.writeInt(size);
            ret = ns.readInt();
            phase = (lastPhase + 85) % 128;
        } catch (IOException e) {
            // ret keeps the error code
        }
        int current = lastPhase;
        int common = current & 0x31;
        // This reduces to (lastPhase + 49) % 128 and runs whether or not the native call
        // succeeded.
        phase = (((current | 0x31) & ~common) - ~-(-(common << 1)) - 1) % 128;
        return ret;
    }

    /**
     * handle receives the buffer's main pointer only after allocate and readInt succeed; on
     * IOException it is left unchanged and -100 is returned.
     */
    public int createHandle(PointerByReference handle) {
        int ret;
        try {
            NativeBuffer buffer = new NativeBuffer();
            buffer.allocate();
            ret = buffer.readInt();
            handle.setValue(buffer.getMainPointer());
            int current = phase;
            int common = current & 0x2b;
            // Twice (current | 0x2b) minus (current ^ 0x2b) gives current + 43 for lastPhase.
            lastPhase = (((current ^ 0x2b | common) << 1) - ~-((current | 0x2b) & ~common) - 1) % 128;
        } catch (IOException e) {
            ret = -100;
        }
        int current = lastPhase;
        // doubled plus negated equals current + 11, so phase becomes (lastPhase + 11) % 128 on
        // both the success and failure paths.
        int doubled = (current ^ 0xb | current & 0xb) << 1;
        int negated = -(~current & 0xb | current & ~0xb);
        phase = ((doubled & negated) + (negated | doubled)) % 128;
        return ret;
    }
}
