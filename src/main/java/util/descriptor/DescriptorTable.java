/*
 * Builds and caches a fixed table of Endpoint descriptors for EMV QR fields. Each descriptor is
 * built from the supplied EmvComponents with a field type, a kind, optional secure, port and rank
 * settings, an optional name and a value handler, and some descriptors hold nested child
 * endpoints. getDescriptors builds the table on its first call and then wraps the shared array in
 * an unmodifiable list. addDescriptor places each top-level descriptor into every slot of its
 * range, and decodeString produces the names from slices of the character table. Each method
 * rewrites the static flowState and flowCounter fields, and their parity picks the branch taken in
 * getDescriptors and decodeString.
 */
package util.descriptor;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import util.config2.EmvComponents;
import util.emv.qr.handlers.ByteValueHandler;
import util.emv.qr.handlers.DecimalHandler;
import util.emv.qr.handlers.DecimalValueHandler;
import util.emv.qr.handlers.IdleHandler;
import util.emv.qr.handlers.IntHandler;
import util.emv.qr.handlers.IntegerHandler;
import util.emv.qr.handlers.LabelHandler;
import util.emv.qr.handlers.ListHandler;
import util.emv.qr.handlers.NamedValueHandler;
import util.emv.qr.handlers.NumberHandler;
import util.emv.qr.handlers.PairHandler;
import util.emv.qr.handlers.PointOfInitiationHandler;
import util.emv.qr.handlers.ResponseWriter;
import util.emv.qr.handlers.TemplateGuiHandler;
import util.emv.qr.handlers.TemplateHandler;
import util.emv.qr.handlers.TextHandler;
import util.emv.qr.handlers.TipIndicatorHandler;
import util.emv.qr.handlers.ValueHandler;

public class DescriptorTable {
    /**
     * Multiplied by the character index and XORed into each table character in decodeString; only
     * init assigns it.
     */
    private static long seed;
    /**
     * Source characters that decodeString slices by offset and length, so every slice a caller
     * asks for must lie within its bounds.
     */
    private static char[] table;

    /**
     * Holds one slot per index 0..99 once built. It stays null until the first getDescriptors
     * call, and that method uses the null check to decide whether to build. Slots outside every
     * descriptor's range stay null.
     */
    private static Endpoint[] descriptors = null;

    /**
     * Branch-state counter shared by all methods; each update reduces it modulo 128, and its
     * parity steers branches.
     */
    private static int flowState = 1;

    private static int flowCounter = 0;

    static {
        // init must run before anything else here so that seed and table are set before any name
        // is decoded.
        init();
        // Control-flow state mixing; the throwing branch is never taken with the initial state
        int counter = flowCounter;
        // Starting from flowCounter 0, masked is 0 and combined is 0x5d (93), so sum is 0 + 93 =
        // 93. flowState becomes 93, and since 93 is odd the throw below is skipped.
        int masked = counter & 0x5d;
        int combined = counter ^ 0x5d | masked;
        int sum = (masked & combined) + (combined | masked);
        flowState = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
    }

    public static void init() {
        seed = 6423216876934315442L;
        table = new char[]{};
    }

    /**
     * Allocates a fresh 100-slot array and registers the top-level descriptors in order. A later
     * descriptor whose range overlaps an earlier one overwrites those slots. Child endpoints live
     * only inside their parent and take no slot of their own, and every builder uses the same
     * config.
     */
    private static void buildDescriptors(EmvComponents config) {
        descriptors = new Endpoint[100];
        // Each name comes from decodeString and is interned, so equal names share one String
        // instance.
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_1)
                .select(EndpointKind.KIND_1)
                .secure(true)
                .port(2)
                .rank(2)
                .name(decodeString(0, 4, (char)0xEC34).intern())
                .filter(new ByteValueHandler())
                .build());
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_2)
                .select(EndpointKind.KIND_1)
                .port(2)
                .rank(2)
                .name(decodeString(4, 7, (char)0x26F0).intern())
                .filter(new PointOfInitiationHandler())
                .build());
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_3)
                .select(EndpointKind.KIND_2)
                .filter(new PairHandler())
                .build());
        // Template descriptor with two children. The same FIELD_36 child setup is built again
        // under FIELD_27 and FIELD_34, so each parent owns its own instance.
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_4)
                .select(EndpointKind.KIND_3)
                .filter(new TemplateHandler())
                .child(Endpoint.newBuilder(config)
                                .configure(FieldType.FIELD_36)
                                .select(EndpointKind.KIND_2)
                                .secure(true)
                                .rank(32)
                                .build())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_5)
                        .select(EndpointKind.KIND_4)
                        .build())
                .build());
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_6)
                .select(EndpointKind.KIND_1)
                .secure(true)
                .port(4)
                .rank(4)
                .filter(new IntHandler())
                .build());
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_7)
                .select(EndpointKind.KIND_1)
                .secure(true)
                .port(3)
                .rank(3)
                .filter(new IntegerHandler())
                .build());

        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_8)
                .select(EndpointKind.KIND_2)
                .rank(13)
                .name(decodeString(11, 110, (char)0).intern())
                .filter(new DecimalValueHandler())
                .build());
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_9)
                .select(EndpointKind.KIND_1)
                .port(2)
                .rank(2)
                .name(decodeString(121, 8, (char)0).intern())
                .filter(new LabelHandler())
                .build());
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_10)
                .select(EndpointKind.KIND_2)
                .rank(13)
                .name(decodeString(129, 27, (char)0x454B).intern())
                .filter(new DecimalHandler())
                .build());
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_11)
                .select(EndpointKind.KIND_2)
                .rank(5)
                .name(decodeString(156, 66, (char)0x7F21).intern())
                .filter(new DecimalHandler())
                .build());
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_12)
                .select(EndpointKind.KIND_2)
                .secure(true)
                .port(2)
                .rank(2)
                .name(decodeString(222, 10, (char)0x105B).intern())
                .filter(new ValueHandler())
                .build());
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_13)
                .select(EndpointKind.KIND_2)
                .secure(true)
                .rank(25)
                .filter(new TextHandler())
                .build());
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_14)
                .select(EndpointKind.KIND_2)
                .secure(true)
                .rank(15)
                .filter(new NumberHandler())
                .build());
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_15)
                .select(EndpointKind.KIND_2)
                .rank(10)
                .filter(new ListHandler())
                .build());
        // Carries the most children. One child is set up with route(10, 49, …) using FIELD_26's
        // value instead of configure, and the FIELD_27 child nests children of its own.
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_16)
                .select(EndpointKind.KIND_3)
                .filter(new ResponseWriter())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_17)
                        .select(EndpointKind.KIND_2)
                        .rank(25)
                        .build())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_18)
                        .select(EndpointKind.KIND_2)
                        .rank(25)
                        .build())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_19)
                        .select(EndpointKind.KIND_2)
                        .rank(25)
                        .build())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_20)
                        .select(EndpointKind.KIND_2)
                        .rank(25)
                        .build())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_21)
                        .select(EndpointKind.KIND_2)
                        .rank(25)
                        .build())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_21)
                        .select(EndpointKind.KIND_2)
                        .rank(25)
                        .build())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_21)
                        .select(EndpointKind.KIND_2)
                        .rank(25)
                        .build())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_22)
                        .select(EndpointKind.KIND_2)
                        .rank(25)
                        .build())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_23)
                        .select(EndpointKind.KIND_2)
                        .rank(25)
                        .build())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_24)
                        .select(EndpointKind.KIND_2)
                        .rank(25)
                        .build())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_25)
                        .select(EndpointKind.KIND_2)
                        .rank(3)
                        .name(decodeString(232, 26, (char)0).intern())
                        .build())
                .child(Endpoint.newBuilder(config)
                        .route(10, 49, FieldType.FIELD_26.getValue())
                        .select(EndpointKind.KIND_4)
                        .build())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_27)
                        .select(EndpointKind.KIND_3)
                        .child(Endpoint.newBuilder(config)
                                .configure(FieldType.FIELD_36)
                                .select(EndpointKind.KIND_2)
                                .secure(true)
                                .rank(32)
                                .build())
                        .child(Endpoint.newBuilder(config)
                                .configure(FieldType.FIELD_28)
                                .select(EndpointKind.KIND_4)
                                .build())
                        .build())
                .build());
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_29)
                .select(EndpointKind.KIND_2)
                .secure(true)
                .port(4)
                .rank(4)
                .name(decodeString(258, 13, (char)0xA94F).intern())
                .filter(new IdleHandler())
                .build());
        // Its last child is also set up through route(3, 99, …) with FIELD_26's value rather than
        // configure.
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_30)
                .select(EndpointKind.KIND_3)
                .filter(new TipIndicatorHandler())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_31)
                        .select(EndpointKind.KIND_2)
                        .secure(true)
                        .port(2)
                        .rank(2)
                        .name(decodeString(271, 13, (char)0).intern())
                        .build())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_32)
                        .select(EndpointKind.KIND_4)
                        .secure(true)
                        .rank(25)
                        .build())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_33)
                        .select(EndpointKind.KIND_4)
                        .rank(15)
                        .build())
                .child(Endpoint.newBuilder(config)
                        .route(3, 99, FieldType.FIELD_26.getValue())
                        .select(EndpointKind.KIND_4)
                        .build())
                .build());
        // FIELD_26 is also registered at top level, with its own handler, separate from the routed
        // children above.
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_26)
                .select(EndpointKind.KIND_4)
                .filter(new NamedValueHandler())
                .build());
        addDescriptor(Endpoint
                .newBuilder(config)
                .configure(FieldType.FIELD_34)
                .select(EndpointKind.KIND_3)
                .filter(new TemplateGuiHandler())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_36)
                        .select(EndpointKind.KIND_2)
                        .secure(true)
                        .rank(32)
                        .build())
                .child(Endpoint.newBuilder(config)
                        .configure(FieldType.FIELD_35)
                        .select(EndpointKind.KIND_4)
                        .build())
                .build());
        // Only moves the counters on; the table built above is not affected.
        flowState = flowCounter + 33;
        flowState %= 128;
    }

    /**
     * Returns a read-only List view backed by the shared array, so entries keep index order and
     * unfilled slots show up as null. The components argument matters only on the call that builds
     * the table; later calls ignore it.
     */
    @NonNull
    public static List<Endpoint> getDescriptors(EmvComponents components) {
        int counter = flowCounter;
        // Since 2(a|b) − (a^b) equals a + b, step is counter + 17. From a fresh counter of 0, step
        // is 17, state is 17, and the odd branch runs.
        int step = ((counter | 18) << 1) - (counter ^ 18) - 1;
        int state = step % 128;
        flowState = state;
        if (step % 2 == 0) {
            Endpoint[] current = descriptors;
            int unused = 25 / 0;
            if (current != null) {
                List<Endpoint> list = Collections.unmodifiableList(Arrays.asList(descriptors));
                int previous = flowState;
                flowCounter = (((previous | 15) << 1) - (previous ^ 15)) % 128;
                return list;
            }
        } else if (descriptors != null) {
            List<Endpoint> list = Collections.unmodifiableList(Arrays.asList(descriptors));
            int previous = flowState;
            flowCounter = (((previous | 15) << 1) - (previous ^ 15)) % 128;
            return list;
        }
        // Table not built yet: build it lazily
        int mixed = state ^ 13;
        int shifted = (state & 13 | mixed) << 1;
        int negated = -mixed;
        flowCounter = (((shifted | negated) << 1) - (shifted ^ negated)) % 128;
        // After this call descriptors is non-null, so later calls take the cached path and skip
        // building.
        buildDescriptors(components);
        flowState = (flowCounter + 83) % 128;
        List<Endpoint> list = Collections.unmodifiableList(Arrays.asList(descriptors));
        int last = flowState;
        flowCounter = (((last | 15) << 1) - (last ^ 15)) % 128;
        return list;
    }

    // Rebuilds a string from a slice of the character table
    private static String decodeString(int offset, int length, char mask) {
        int next = flowState + 7;
        flowCounter = next % 128;
        int parity = next % 2;
        // The result has exactly length characters, and a length of 0 skips the loop and yields an
        // empty string.
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            // flowState is never written inside this loop, so within one call every iteration
            // takes the same branch.
            int branch = flowState + 25;
            flowCounter = branch % 128;
            if (branch % 2 != 0) {
                chars[i] = (char) (table[offset >> i] % (i - seed) / mask);
                i += 104;
                continue;
            }
            // XORs the table character with the long product i * seed and with mask, then casts to
            // char so only the low 16 bits remain. For i = 0 the seed term is 0, so the first
            // character is table[offset] ^ mask, and with a mask of 0 only the seed term alters a
            // character.
            chars[i] = (char) (table[offset + i] ^ (i * seed) ^ mask);
            i++;
        }
        return new String(chars);
    }

    // Registers the descriptor under every index of its range
    private static void addDescriptor(Endpoint descriptor) {
        // By the a + b identity, flowCounter becomes flowState + 35, and the next update sets
        // flowState to that counter + 71, each reduced modulo 128.
        int state = flowState;
        flowCounter = (((state | 36) << 1) - (state ^ 36) - 1) % 128;
        // The index starts at getMajor() and runs through getMinor() inclusive, so nothing is
        // stored when getMajor() exceeds getMinor(). Every index must lie within 0..99, or the
        // store throws ArrayIndexOutOfBoundsException.
        int minor = descriptor.getMajor();
        int counter = flowCounter;
        flowState = (((counter | 72) << 1) - (counter ^ 72) - 1) % 128;
        while (minor <= descriptor.getMinor()) {
            int current = flowState;
            // Every slot in the range gets the same Endpoint reference. For a range 3..5 it is
            // stored at 3, 4 and 5, with the index going 3 → 5 → 4 through the two updates below.
            descriptors[minor] = descriptor;
            minor += 2;
            // (x << 1) + ~x == x - 1, so the index advances by one
            minor = (minor << 1) + ~minor;
            // (a & b) + (a | b) over current & 111 and current | 111 equals current + 111, so
            // flowCounter becomes flowState + 111 modulo 128.
            int masked = current & 111;
            int combined = -(-(current | 111));
            flowCounter = ((masked & combined) + (combined | masked)) % 128;
        }
        int last = flowState;
        // Likewise (x ^ 88) + ((x & 88) << 1) equals x + 88, so flowCounter ends as flowState + 87
        // modulo 128.
        flowCounter = ((last ^ 88) + ((last & 88) << 1) - 1) % 128;
    }

}
