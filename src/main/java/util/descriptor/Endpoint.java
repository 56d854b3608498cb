/*
 * Describes a tree of validating endpoints and builds it in stages: newBuilder returns a builder
 * that takes an id range and label (route or configure), then a kind (select), then optional
 * weight, order, flag, handler, custom name and children, and finally build. At construction the
 * builder asks the owner's ValidatorFactory for the target validators. visit runs those validators
 * against a Node2, then, for composite kinds, hands each child node to the child Endpoint
 * registered under its id, rewrapping any ParseException with the node id and label. Both classes
 * keep static integer counters that many methods rewrite, and many methods throw
 * NullPointerException or ArithmeticException depending on a value derived from them, so call
 * order across the whole process affects which calls succeed.
 */
package util.descriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import util.config2.EmvComponents;
import util.crypto.block.CharScrambler;
import util.errors.CountFailure;
import util.sdk.core.handler.DataElementHandler;
import util.model.Node2;
import util.checks.ParseException;
import util.a.y.validation.Validator;
import util.a.y.validation.ValidatorFactory;

/**
 * The constructor is private, so instances come only from EndpointBuilderImpl.build.
 */
public class Endpoint implements Validator {

    // Keys for the pair cipher used by decodeString.
    private static char keyA = 0xC1CB;
    private static char keyB = 0x9139;
    private static char keyC = 0x184E;
    private static char keyD = 0xFF44;

    // Control-flow state; it carries no data.
    private static int branchState = 1;

    /**
     * Starts at 0 as a static int default while branchState starts at 1; methods rewrite them
     * modulo 128, and several methods decide from their parity whether to throw.
     */
    private static int branchCounter;

    /**
     * The range is handed to forRange in collectTargets, and addChild registers an endpoint in its
     * parent's table starting at index major.
     */
    private final int major;
    private final int minor;
    /**
     * Passed to forWeight in collectTargets for non-composite kinds; -1 when port or rank was
     * never called.
     */
    private final int weight;
    private final int order;
    /**
     * Set by route or configure; visit puts it into the rewrapped ParseException message.
     */
    private final String label;
    private final boolean secure;
    /**
     * COMPOSITE makes isLocal return true, which makes visit descend into child nodes.
     */
    private final EndpointKind kind;
    /**
     * Fixed-size list of 100 slots indexed by child node id, with null in unregistered slots; null
     * when no child was added.
     */
    private final List<Endpoint> children;
    /**
     * Unmodifiable list from collectTargets, run against a node before its children are visited.
     */
    private final List<Validator> targets;
    /**
     * Supplies the ValidatorFactory through getTagConfig when the targets are collected.
     */
    private final EmvComponents owner;
    private final DataElementHandler filter;

    /**
     * next works out to seed + 79, since (x & y) + (x | y) equals x + y and high + carry equals
     * seed + 0x4f; an even next raises NullPointerException, so seed 0 gives 79 and returns the
     * handler while seed 1 throws.
     */
    public DataElementHandler getFilter() {
        int seed = branchCounter;
        int low = seed & 0x4f;
        int high = (seed | 0x4f) & ~low;
        int carry = low << 1;
        int next = (high & carry) + (high | carry);
        branchState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return this.filter;
    }

    /**
     * The first expression equals (seed + 33) % 128 and next adds 13 to it; an odd next raises
     * NullPointerException, so seed 0 gives state 33, next 46, and the list is returned.
     */
    public List<Validator> getTargets() {
        int seed = branchCounter;
        int low = seed & 0x21;
        int state = branchState = (((seed | 0x21) & ~low) + (low << 1)) % 128;
        List<Validator> result = this.targets;
        int next = state + 13;
        branchCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return result;
    }

    /**
     * Never throws: high + low equals 2 * (seed | 0x77) - (seed ^ 0x77), which is seed + 119.
     */
    public boolean isSecure() {
        int seed = branchCounter;
        boolean secure = this.secure;
        int high = (seed | 0x77) << 1;
        int low = -(~seed & 0x77 | seed & ~0x77);
        branchState = ((high & low) + (low | high)) % 128;
        return secure;
    }

    /**
     * Never throws; by the same identity the new branchState is (seed + 117) % 128.
     */
    public int getMinor() {
        int seed = branchCounter;
        int result = this.minor;
        branchState = (((seed | 0x76) << 1) - (seed ^ 0x76) - 1) % 128;
        return result;
    }

    /**
     * Returns true only for COMPOSITE kinds. The final check computes branchState + 37 and throws
     * when that is odd, so an answer comes back only when branchState is odd at that point.
     */
    public boolean isLocal() {
        int seed = branchCounter;
        int low = seed & 0x5b;
        int high = (seed | 0x5b) & ~low;
        boolean local = true;
        int carry = low << 1;
        branchState = ((high ^ carry) + ((high & carry) << 1)) % 128;
        if (this.kind == EndpointKind.COMPOSITE) {
            int next = (branchState + 43) % 128;
            branchCounter = next;
            int mask = next & 0x79;
            int shifted = (next ^ 0x79 | mask) << 1;
            int negated = -((next | 0x79) & ~mask);
            branchState = ((shifted & negated) + (negated | shifted)) % 128;
        } else {
            int state = branchState;
            branchCounter = ((state & 4) + (state | 4) - 1) % 128;
            local = false;
        }
        int state = branchState;
        int mask = state & 0x25;
        int merged = -(-(state ^ 0x25 | mask));
        int next = (mask & merged) + (merged | mask);
        branchCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return local;
    }

    /**
     * high already contains low, so next equals high + low, which is seed + 57; an even value
     * divides by zero and raises ArithmeticException, so seed 0 gives 57 and returns major.
     */
    public int getMajor() {
        int seed = branchCounter;
        int result = this.major;
        int low = seed & 0x39;
        int high = seed ^ 0x39 | low;
        int next = ((low | high) << 1) - (high ^ low);
        branchState = next % 128;
        if (next % 2 == 0) {
            int trap = 77 / 0;
        }
        return result;
    }

    /**
     * Reads branchState rather than branchCounter; next equals seed + 49, and an odd value raises
     * NullPointerException.
     */
    public String getLabel() {
        int seed = branchState;
        int flipped = seed ^ 0x31;
        int high = (seed & 0x31 | flipped) << 1;
        int low = -flipped;
        int next = (high & low) + (high | low);
        branchCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return this.label;
    }

    /**
     * next equals seed + 123; when it is odd, the division by zero fires after the list is read
     * but before it is returned.
     */
    public List<Endpoint> getChildren() {
        int seed = branchState;
        int next = ((seed | 0x7b) << 1) - (seed ^ 0x7b);
        branchCounter = next % 128;
        int parity = next % 2;
        List<Endpoint> result = this.children;
        if (parity != 0) {
            int trap = 23 / 0;
        }
        return result;
    }

    /**
     * Every field is read through the builder's static getters, each of which also rewrites the
     * builder counters and several of which can throw, so construction can still fail after
     * build's own checks have passed.
     */
    private Endpoint(EndpointBuilderImpl builder) {
        this.major = EndpointBuilderImpl.getMajor(builder);
        this.minor = EndpointBuilderImpl.getMinor(builder);
        this.weight = EndpointBuilderImpl.getWeight(builder);
        this.order = EndpointBuilderImpl.getOrder(builder);
        this.label = EndpointBuilderImpl.getLabel(builder);
        this.secure = EndpointBuilderImpl.isSecure(builder);
        this.kind = EndpointBuilderImpl.getKind(builder);
        // Arrays.asList wraps the builder's array without copying, so children added to the same
        // builder later, or a second endpoint built from it, share one table.
        this.children = (EndpointBuilderImpl.getChildArray(builder) == null) ? null
                : Arrays.asList(EndpointBuilderImpl.getChildArray(builder));

        this.targets = EndpointBuilderImpl.getTargets(builder);
        this.owner = EndpointBuilderImpl.getOwner(builder);
        this.filter = EndpointBuilderImpl.getFilter(builder);
    }

    // Decodes an obfuscated literal two chars at a time; the first decoded char is the length.
    private static String decodeString(String encrypted) {
        char[] data = null;
        if (encrypted != null) {
            data = encrypted.toCharArray();
            branchCounter = (branchState + 39) % 128;
        }
        char[] buffer = new char[data.length];
        // The input must have even length because each step reads data[i + 1]; the result starts
        // at buffer[1] and takes buffer[0] chars, so that count, read as an unsigned char, must
        // not exceed length - 1.
        for (int i = 0; i < data.length; i += 2) {
            branchState = (branchCounter + 49) % 128;
            char[] pair = {data[i], data[i + 1]};
            // Each pair is decrypted in place, with the keys passed in the order A, B, D, C.
            CharScrambler.decrypt(pair, keyA, keyB, keyD, keyC);
            buffer[i] = pair[0];
            buffer[i + 1] = pair[1];
        }
        int len = buffer[0];

        return new String(buffer, 1, len);
    }

    @Override
    public void visit(Node2 node) throws ParseException {
        int step = branchState + 14;
        branchCounter = (~step + (step << 1)) % 128;
        try {
            // Targets run in list order, so the range validator that collectTargets adds first
            // runs before the weight, name or kind validator.
            Iterator<Validator> targets = getTargets().iterator();
            int state = branchState;
            branchCounter = (((state | 0x44) << 1) - (state ^ 0x44) - 1) % 128;
            while (targets.hasNext()) {
                int current = branchState;
                int low = current & 1;
                int high = current ^ 1 | low;
                branchCounter = ((low ^ high) + ((high & low) << 1)) % 128;
                targets.next().visit(node);
                branchCounter = (branchState + 7) % 128;
            }

            if (isLocal()) {
                branchCounter = (branchState + 13) % 128;
                // Only the values of the node's child map are walked, in whatever order that map
                // yields them.
                Iterator<Node2> nodes = node.getChildren().values().iterator();
                int current = branchState;
                branchCounter = (-2 - ~(((current | 0x4a) << 1) - (current ^ 0x4a))) % 128;
                while (nodes.hasNext()) {
                    int next = branchState + 76;
                    branchCounter = (~next + (next << 1)) % 128;
                    Node2 target = nodes.next();
                    // The child id indexes the 100-slot table filled by addChild; an unfilled slot
                    // yields null and CountFailure, while an id outside 0..99 makes List.get throw
                    // IndexOutOfBoundsException.
                    Endpoint child = getChildren().get(target.getId());
                    if (child == null) {
                        // CountFailure takes the unmatched child id first and the parent id
                        // second.
                        throw new CountFailure(target.getId(), node.getId());
                    }
                    child.visit(target);
                    int after = branchState;
                    branchCounter = ((after ^ 0x54) + ((after & 0x54) << 1) - 1) % 128;
                }
            }
        } catch (ParseException e) {
            // A ParseException from a target or a deeper endpoint is rethrown with the same code,
            // a message formatted from this node's id and this label, and the original as cause,
            // so a failure deep in the tree gains one wrapper at each level on its way up.
            throw new ParseException(e.getCode(),
                    String.format(Locale.getDefault(),
                    decodeString("")
                    .intern(), Byte.valueOf(node.getId()), label), e);
        }
        int counter = branchCounter;
        int doubled = ((counter | 0x20) << 1) - (counter ^ 0x20);
        int state = (~doubled + (doubled << 1)) % 128;
        branchState = state;
        branchCounter = ((state & 0x54) + (state | 0x54) - 1) % 128;
    }

    /**
     * Final stage of the chain: port sets the weight, rank the order, name the custom validator
     * name, and child adds a sub-endpoint.
     */
    public interface EndpointBuilder {

        EndpointBuilder port(int weight);

        Endpoint build();

        EndpointBuilder rank(int order);

        EndpointBuilder secure(boolean secure);

        EndpointBuilder filter(DataElementHandler filter);

        EndpointBuilder child(Endpoint endpoint);

        EndpointBuilder name(String name);
    }

    /**
     * Middle stage; the kind chosen here decides in collectTargets whether a weight validator is
     * added and in build whether a child is required.
     */
    public interface EndpointKindSelector {

        EndpointBuilder select(EndpointKind kind);
    }

    /**
     * Entry stage: route takes the id range and label directly, while configure copies them from a
     * FieldType.
     */
    public interface RouteFactory {

        EndpointKindSelector configure(FieldType type);

        EndpointKindSelector route(int major, int minor, String label);
    }

    /**
     * Each call creates a fresh builder that holds config as its owner; next equals branchCounter
     * + 77, so an odd branchCounter raises NullPointerException and the builder is dropped.
     */
    public static RouteFactory newBuilder(EmvComponents config) {
        RouteFactory builder = new EndpointBuilderImpl(config);
        int seed = branchCounter;
        int next = ((seed | 0x4d) << 1) - (seed ^ 0x4d);
        branchState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return builder;
    }

    /**
     * One mutable object implements all three stages, so each stage method returns this same
     * object and the chain only fills fields until build reads them.
     */
    public static class EndpointBuilderImpl
            implements EndpointKindSelector, RouteFactory, EndpointBuilder {

        /**
         * Subtracted from every char in decodeText after base is added, so each char shifts by
         * base minus this value.
         */
        private static int charOffset = 154;

        // Control-flow state; it carries no data.
        private static int builderCounter;
        private static int builderState = 1;

        private final int baseFlags;
        /**
         * -1 marks an unset number; build checks none of them, so an unset weight or order reaches
         * forWeight as -1.
         */
        private int major;
        private int minor;
        private int weight;
        private int order;
        private String label;
        private boolean secure;
        private EndpointKind kind;
        /**
         * Custom validator name set by name(); when it is null, collectTargets asks the factory
         * for a kind validator instead.
         */
        private String name;
        /**
         * Allocated with 100 slots on the first addChild and indexed by node id; it is shared with
         * every Endpoint built from this builder.
         */
        private Endpoint[] childArray;
        private DataElementHandler filterRef;
        private final EmvComponents owner;

        /**
         * next equals state + 83 and throws NullPointerException when odd, that is when
         * builderState is even.
         */
        public static EmvComponents getOwner(EndpointBuilderImpl builder) {
            int state = builderState;
            int low = state & 0x47;
            int high = (state ^ 0x47 | low) << 1;
            int negated = -(~low & (state | 0x47));
            builderCounter = ((high & negated) + (high | negated)) % 128;
            EmvComponents result = builder.owner;
            int next = (state & 0x53) + (state | 0x53);
            builderCounter = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return result;
        }

        /**
         * Never throws; it only rewrites builderState.
         */
        public static EndpointKind getKind(EndpointBuilderImpl builder) {
            int counter = builderCounter;
            builderState = ((counter & 0x73) + (counter | 0x73)) % 128;
            EndpointKind k = builder.kind;
            int flipped = counter & ~0x79 | ~counter & 0x79;
            int carry = (counter & 0x79) << 1;
            builderState = ((flipped ^ carry) + ((carry & flipped) << 1)) % 128;
            return k;
        }

        /**
         * Delegates to collectTargets, so each call queries the owner's factory again and returns
         * a new unmodifiable list.
         */
        public static List getTargets(EndpointBuilderImpl builder) {
            builderState = (builderCounter + 85) % 128;
            List<Validator> targets = builder.collectTargets();
            int counter = builderCounter;
            builderState = ((counter ^ 0x1e) + ((counter & 0x1e) << 1) - 1) % 128;
            return targets;
        }

        /**
         * Because ~-x equals x - 1, the expression reduces to state + 5; an odd result raises
         * NullPointerException.
         */
        public static int getMajor(EndpointBuilderImpl builder) {
            int state = builderState;
            int next = ((state | 5) << 1) - ~-(state ^ 5) - 1;
            builderCounter = next % 128;
            int parity = next % 2;
            int maj = builder.major;
            if (parity != 0) {
                throw null;
            }
            return maj;
        }

        /**
         * Returns the array itself. The two checks compute state + 61 and state + 55, which share
         * parity, so both reject exactly the even builderState values.
         */
        public static Endpoint[] getChildArray(EndpointBuilderImpl builder) {
            int state = builderState;
            int high = (state | 0x3d) << 1;
            int low = -(state & ~0x3d | ~state & 0x3d);
            int next = (high & low) + (high | low);
            builderCounter = next % 128;
            int parity = next % 2;
            Endpoint[] result = builder.childArray;
            if (parity != 0) {
                throw null;
            }
            int mask = state & 0x37;
            int shifted = (state ^ 0x37 | mask) << 1;
            int negated = -((state | 0x37) & ~mask);
            int after = (shifted ^ negated) + ((negated & shifted) << 1);
            builderCounter = after % 128;
            if (after % 2 != 0) {
                throw null;
            }
            return result;
        }

        /**
         * next equals builderCounter + 101; an even result, which comes from an odd counter,
         * raises NullPointerException.
         */
        public static String getLabel(EndpointBuilderImpl builder) {
            int counter = builderCounter;
            int mask = counter & 0x65;
            int next = mask + (counter ^ 0x65 | mask);
            builderState = next % 128;
            int parity = next % 2;
            String result = builder.label;
            if (parity == 0) {
                throw null;
            }
            return result;
        }

        /**
         * First advances builderCounter by 109, then checks that value + 59 and throws
         * NullPointerException when the sum is even.
         */
        public static int getMinor(EndpointBuilderImpl builder) {
            int counter = (builderState + 109) % 128;
            builderCounter = counter;
            int result = builder.minor;
            int next = ((counter | 0x3b) << 1) - ~-(~counter & 0x3b | counter & ~0x3b) - 1;
            builderState = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return result;
        }

        /**
         * Never throws; returns -1 if rank was never called.
         */
        public static int getOrder(EndpointBuilderImpl builder) {
            int counter = builderCounter;
            int low = counter & 0x75;
            int high = counter | 0x75;
            builderState = ((low ^ high) + ((low & high) << 1)) % 128;
            int rc = builder.order;
            builderState = ((counter & ~0x47 | ~counter & 0x47) - ~((counter & 0x47) << 1) - 1) % 128;
            return rc;
        }

        /**
         * Never throws; returns null if filter was never called.
         */
        public static DataElementHandler getFilter(EndpointBuilderImpl builder) {
            int counter = builderCounter;
            builderState = (counter + 61) % 128;
            DataElementHandler result = builder.filterRef;
            builderState = ((counter & 0x65) + (counter | 0x65)) % 128;
            return result;
        }

        // Shifts each char, rotates the buffer left by key and optionally reverses it.
        private static String decodeText(int length, int key, int base,
                boolean reverse, String text) {
            char[] converted = null;
            int state = (builderCounter + 15) % 128;
            builderState = state;
            if (text != null) {
                state += 81;
                builderCounter = state % 128;
                converted = text.toCharArray();
                builderState = (builderCounter + 123) % 128;
            }

            // text must hold at least length chars. Each char becomes its code plus base minus
            // charOffset, truncated to 16 bits by the char casts.
            char[] buffer = new char[length];
            for (int index = 0; index < length; index++) {
                buffer[index] = (char) (
                        converted[index] + base);
                buffer[index] = (char) (buffer[index] - charOffset);
            }
            // Left rotation needs 0 < key <= length: with length 5, key 2 and buffer abcde, the
            // last two slots receive ab and the first three cde, giving cdeab.
            if (key > 0) {
                char[] swapped = new char[length];
                System.arraycopy(buffer, 0, swapped, 0, length);
                System.arraycopy(swapped, 0, buffer, length - key, key);
                System.arraycopy(swapped, key, buffer, 0, length - key);
            }

            // Reversal comes after the rotation, so cdeab would become baedc.
            if (reverse) {
                builderState = (builderCounter + 9) % 128;
                char[] mirrored = new char[length];
                for (int index = 0; index < length; index++) {
                    mirrored[index] = buffer[length - index - 1];
                }

                buffer = mirrored;
            }

            return new String(buffer);
        }

        /**
         * Sets builderCounter to (state + 57) % 128, then throws NullPointerException when that
         * counter + 75 is even.
         */
        public static boolean isSecure(EndpointBuilderImpl builder) {
            int state = builderState;
            int counter = (((state | 0x39) << 1) - (state ^ 0x39)) % 128;
            builderCounter = counter;
            boolean b = builder.secure;
            int next = (counter & ~0x4b | ~counter & 0x4b) + ((counter & 0x4b) << 1);
            builderState = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return b;
        }

        /**
         * Private, so only code inside Endpoint can create a builder; every number starts at -1
         * and every reference except owner at null.
         */
        private EndpointBuilderImpl(EmvComponents component) {
            this.baseFlags = -1;
            this.major = -1;
            this.minor = -1;
            this.weight = -1;
            this.order = -1;
            this.label = null;
            this.secure = false;
            this.kind = null;
            this.name = null;
            this.childArray = null;
            this.filterRef = null;
            this.owner = component;
        }

        @Override
        public EndpointKindSelector configure(FieldType type) {
            int counter = builderCounter;
            int mask = counter & 0x73;
            builderState = (((counter ^ 0x73 | mask) << 1) - ((counter | 0x73) & ~mask)) % 128;
            EndpointBuilderImpl result = copyFrom(type);
            int after = builderCounter;
            int next = -2 - ~((after ^ 0x44) + ((after & 0x44) << 1));
            builderState = next % 128;
            if (next % 2 == 0) {
                int trap = 32 / 0;
            }
            return result;
        }

        @Override
        public EndpointBuilder secure(boolean value) {
            int counter = builderCounter;
            builderState = ((counter ^ 0x6f) + ((counter & 0x6f) << 1)) % 128;
            EndpointBuilderImpl result = setSecure(value);
            int after = builderCounter;
            int next = (after & 0x34) + (after | 0x34) - 1;
            builderState = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return result;
        }

        @Override
        public EndpointKindSelector route(int major, int minor,
                String label) {
            int state = builderState;
            int doubled = ((state | 0x30) << 1) - (state ^ 0x30);
            builderCounter = (~doubled + (doubled << 1)) % 128;
            EndpointBuilderImpl result = setRoute(major, minor, label);
            int counter = builderCounter;
            int flipped = counter & ~0x1f | ~counter & 0x1f;
            int carry = (counter & 0x1f) << 1;
            int next = (flipped ^ carry) + ((carry & flipped) << 1);
            builderState = next % 128;
            if (next % 2 == 0) {
                int trap = 58 / 0;
            }
            return result;
        }

        @Override
        public EndpointBuilder child(Endpoint child) {
            int counter = builderCounter;
            int high = (counter | 0x1d) << 1;
            int low = -(~counter & 0x1d | counter & ~0x1d);
            int next = (high ^ low) + ((low & high) << 1);
            builderState = next % 128;
            if (next % 2 == 0) {
                addChild(child);
                throw null;
            }
            return addChild(child);
        }

        @Override
        public EndpointBuilder port(int weight) {
            int state = builderState;
            int mask = state & 0x67;
            int next = mask + (state ^ 0x67 | mask);
            builderCounter = next % 128;
            int parity = next % 2;
            EndpointBuilderImpl result = setWeight(weight);
            if (parity != 0) {
                int trap = 77 / 0;
            }
            return result;
        }

        /**
         * Both branches copy the same three values; when builderState + 99 is odd a division by
         * zero follows, and the tail throws NullPointerException when builderCounter + 91 is even.
         */
        public EndpointBuilderImpl copyFrom(FieldType type) {
            int next = builderState + 99;
            builderCounter = next % 128;
            if (next % 2 != 0) {
                setRoute(type.getMajor(), type.getMinor(), type.getLabel());
                int trap = 26 / 0;
            } else {
                setRoute(type.getMajor(), type.getMinor(), type.getLabel());
            }
            int counter = builderCounter;
            int high = (counter ^ 0x5b | counter & 0x5b) << 1;
            int low = -(~counter & 0x5b | counter & ~0x5b);
            int after = (high ^ low) + ((low & high) << 1);
            builderState = after % 128;
            if (after % 2 == 0) {
                throw null;
            }
            return this;
        }

        @Override
        public EndpointBuilder select(EndpointKind kind) {
            int state = builderState;
            builderCounter = (((state | 0x5f) << 1) - ~-(~state & 0x5f | state & ~0x5f) - 1) % 128;
            EndpointBuilderImpl result = this.setKind(kind);
            int counter = builderCounter;
            int next = (counter ^ 0x4c) + ((counter & 0x4c) << 1) - 1;
            builderState = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return result;
        }

        @Override
        public EndpointBuilder filter(DataElementHandler handler) {
            builderCounter = (builderState + 25) % 128;
            EndpointBuilderImpl result = setFilter(handler);
            int state = builderState;
            int next = ((state | 0x26) << 1) - (state ^ 0x26) - 1;
            builderCounter = next % 128;
            if (next % 2 != 0) {
                int trap = 22 / 0;
            }
            return result;
        }

        /**
         * Overwrites any earlier range and label; next is builderCounter + 23, and an even value
         * divides by zero after the fields are already set.
         */
        public EndpointBuilderImpl setRoute(int major, int minor, String label) {
            int counter = builderCounter;
            this.major = major;
            this.minor = minor;
            this.label = label;
            int next = counter + 23;
            builderState = next % 128;
            if (next % 2 == 0) {
                int trap = 10 / 0;
            }
            return this;
        }

        /**
         * Both branches assign the flag, so the NullPointerException path, taken when
         * builderCounter + 27 is even, still changes the builder.
         */
        public EndpointBuilderImpl setSecure(boolean secure) {
            int counter = builderCounter;
            int mask = counter & 0x1b;
            int next = ((counter ^ 0x1b | mask) << 1) - ((counter | 0x1b) & ~mask);
            builderState = next % 128;
            if (next % 2 == 0) {
                this.secure = secure;
                throw null;
            }
            this.secure = secure;
            return this;
        }

        /**
         * The value is stored whether or not NullPointerException fires; here the exception comes
         * when builderState + 51 is odd.
         */
        public EndpointBuilderImpl setOrder(int value) {
            int state = builderState;
            int next = (state ^ 0x33) + ((state & 0x33) << 1);
            int counter = next % 128;
            builderCounter = counter;
            if (next % 2 != 0) {
                this.order = value;
                throw null;
            }
            this.order = value;
            int sum = (counter & 2) + (counter | 2);
            builderState = (~sum + (sum << 1)) % 128;
            return this;
        }

        /**
         * next equals builderCounter + 91: on an even value the handler is stored and
         * NullPointerException follows, otherwise it is stored and builderState becomes
         * builderCounter + 5.
         */
        public EndpointBuilderImpl setFilter(DataElementHandler handler) {
            int counter = builderCounter;
            int flipped = counter ^ 0x5b;
            int carry = -(-((counter & 0x5b) << 1));
            int next = (flipped ^ carry) + ((flipped & carry) << 1);
            builderState = next % 128;
            if (next % 2 == 0) {
                this.filterRef = handler;
                throw null;
            }
            this.filterRef = handler;
            builderState = ((counter ^ 6) + ((counter & 6) << 1) - 1) % 128;
            return this;
        }

        /**
         * The weight is stored before either check, so neither exception undoes it; the first
         * check throws when builderCounter + 33 is even.
         */
        public EndpointBuilderImpl setWeight(int weight) {
            int counter = builderCounter;
            int mask = counter & 0x21;
            int high = counter ^ 0x21 | mask;
            int next = ((mask | high) << 1) - (high ^ mask);
            int state = next % 128;
            builderState = state;
            if (next % 2 == 0) {
                this.weight = weight;
                throw null;
            }
            this.weight = weight;
            int after = (state & 0x10) + (state | 0x10) - 1;
            builderCounter = after % 128;
            if (after % 2 != 0) {
                throw null;
            }
            return this;
        }

        /**
         * Order is fixed: the range validator first, then the weight validator for every kind
         * except COMPOSITE, then the name validator if name() was called or else the kind
         * validator if forKind returns one. A non-composite endpoint with no name gets up to three
         * validators, a named composite one exactly two.
         */
        private List<Validator> collectTargets() {
            ValidatorFactory validatorFactory = this.owner.getTagConfig();
            List<Validator> validators = new ArrayList<>();
            validators.add(validatorFactory.forRange(this.major, this.minor));
            if (this.kind != EndpointKind.COMPOSITE) {
                int counter = builderCounter;
                int flipped = counter & ~0x37 | ~counter & 0x37;
                int carry = (counter & 0x37) << 1;
                int next = (flipped ^ carry) + ((carry & flipped) << 1);
                builderState = next % 128;
                if (next % 2 == 0) {
                    // When builderCounter + 55 is even, the validator is added and then
                    // NullPointerException discards the whole local list.
                    validators.add(validatorFactory.forWeight(this.weight, this.order));
                    throw null;
                }

                validators.add(validatorFactory.forWeight(this.weight, this.order));
            }

            String customName = this.name;
            if (customName == null) {
                int counter = builderCounter;
                int mask = counter & 0x71;
                builderState = (((counter | 0x71) & ~mask) - ~(mask << 1) - 1) % 128;
                // A null result is skipped rather than added, so the list may end after the range
                // and weight validators.
                Validator kindValidator = validatorFactory.forKind(this.kind);
                if (kindValidator != null) {
                    int current = builderState;
                    int flipped = current ^ 0x1d;
                    int carry = -(-((current & 0x1d) << 1));
                    builderCounter = (((flipped | carry) << 1) - (carry ^ flipped)) % 128;
                    validators.add(kindValidator);
                    int after = builderState;
                    builderCounter = ((after ^ 0x75) + ((after & 0x75) << 1)) % 128;
                }
                int state = builderState;
                builderCounter = ((state ^ 0xd) + ((state & 0xd) << 1)) % 128;
            } else {
                validators.add(validatorFactory.forName(customName));
                builderState = (builderCounter + 81) % 128;
            }

            // Wrapped read-only, so Endpoint.getTargets hands callers a list they cannot modify.
            List<Validator> result = Collections.unmodifiableList(validators);
            int counter = builderCounter;
            int flipped = counter & ~0x77 | ~counter & 0x77;
            int carry = (counter & 0x77) << 1;
            builderState = (((flipped | carry) << 1) - (carry ^ flipped)) % 128;
            return result;
        }

        /**
         * Writes the name field read by collectTargets, not the label used in messages; throws
         * NullPointerException when builderState + 87 is odd.
         */
        public EndpointBuilderImpl setLabel(String label) {
            int state = builderState;
            this.name = label;
            int next = (state & 0x58) + (state | 0x58) - 1;
            builderCounter = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return this;
        }

        /**
         * A null value raises IllegalArgumentException with a message formatted from the given
         * name, the range and the label; otherwise state is builderCounter + 61, and
         * NullPointerException follows when state + 91 is odd.
         */
        private void requireValue(Object value, String name) {
            int counter = builderCounter;
            int mask = counter & 0x3d;
            int merged = -(-(counter | 0x3d));
            int state = ((mask & merged) + (merged | mask)) % 128;
            builderState = state;
            if (value == null) {
                throw new IllegalArgumentException(
                        String.format(Locale.getDefault(),
                                decodeText(62, 51, 237, false, "")
                                .intern(), name, this.major, this.minor, this.label));
            }
            int next = (state & 0x5c) + (state | 0x5c) - 1;
            builderCounter = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
        }

        @Override
        public Endpoint build() {
            int state = builderState;
            int mask = state & 3;
            int high = state ^ 3 | mask;
            int next = ((mask | high) << 1) - (high ^ mask);
            builderCounter = next % 128;
            if (next % 2 != 0) {
                int trap = 64 / 0;
            }
            // Composite endpoints need at least one child.
            if (this.kind == EndpointKind.COMPOSITE) {
                this.requireValue(this.childArray, decodeText(9, 2, 256, true, "").intern());
                int current = builderCounter;
                int low = current & 0x43;
                int merged = current ^ 0x43 | low;
                builderState = ((low & merged) + (merged | low)) % 128;
            }

            // build may be called again on the same builder, and each resulting Endpoint shares
            // one childArray.
            Endpoint endpoint = new Endpoint(this);
            int counter = builderCounter;
            int after = ((counter | 0x73) << 1) - (counter ^ 0x73);
            builderState = after % 128;
            if (after % 2 == 0) {
                throw null;
            }

            return endpoint;
        }

        @Override
        public EndpointBuilder rank(int order) {
            int state = builderState;
            int flipped = state ^ 7;
            int carry = -(-((state & 7) << 1));
            builderCounter = ((flipped ^ carry) + ((carry & flipped) << 1)) % 128;
            EndpointBuilderImpl result = setOrder(order);
            int after = builderState;
            int mask = after & 0x4b;
            int next = ((after | 0x4b) & ~mask) + (mask << 1);
            builderCounter = next % 128;
            if (next % 2 != 0) {
                int trap = 86 / 0;
            }
            return result;
        }

        @Override
        public EndpointBuilder name(String label) {
            int state = builderState;
            builderCounter = ((state ^ 0x32) + ((state & 0x32) << 1) - 1) % 128;
            EndpointBuilderImpl result = this.setLabel(label);
            int after = builderState;
            int mask = after & 0x2f;
            int high = (after | 0x2f) & ~mask;
            int carry = mask << 1;
            builderCounter = ((high ^ carry) + ((high & carry) << 1)) % 128;
            return result;
        }

        /**
         * Stores the kind on both paths; NullPointerException follows when builderState + 109 is
         * odd.
         */
        public EndpointBuilderImpl setKind(EndpointKind kind) {
            int next = builderState + 109;
            builderCounter = next % 128;
            if (next % 2 != 0) {
                this.kind = kind;
                throw null;
            }
            this.kind = kind;
            return this;
        }

        // Registers the child under every id from its major up to its minor.
        public EndpointBuilderImpl addChild(Endpoint child) {
            int state = builderState;
            int flipped = state & ~0x5d | ~state & 0x5d;
            int carry = -(-((state & 0x5d) << 1));
            int next = (flipped ^ carry) + ((carry & flipped) << 1);
            int counter = next % 128;
            builderCounter = counter;
            if (next % 2 != 0) {
                throw null;
            }

            // The table has 100 slots, so an index below 0 or above 99 raises
            // ArrayIndexOutOfBoundsException, and a later child writing an index already in use
            // replaces the endpoint stored there.
            if (this.childArray == null) {
                this.childArray = new Endpoint[100];
                builderState = (-2 - ~((counter ^ 0x12) + ((counter & 0x12) << 1))) % 128;
            }

            // The range comes from Endpoint.getMajor and getMinor, which rewrite branchState, and
            // getMajor can throw ArithmeticException; getMinor is read again on each pass, and a
            // major above minor registers nothing.
            int index = child.getMajor();
            int current = builderState;
            builderCounter = ((current ^ 0x7b) + ((current & 0x7b) << 1)) % 128;
            while (index <= child.getMinor()) {
                int loopState = builderState;
                int sum = (loopState & 0x2f) + (loopState | 0x2f);
                builderCounter = sum % 128;
                int high;
                int low;
                if (sum % 2 != 0) {
                    this.childArray[index] = child;
                    high = (index | 0x6e) << 1;
                    low = index ^ 0x6e;
                } else {
                    this.childArray[index] = child;
                    int xored = index ^ 0x7a;
                    int doubledAnd = -(-((index & 0x7a) << 1));
                    int added = (xored & doubledAnd) + (doubledAnd | xored);
                    int inverted = added ^ 0xffffff87;
                    high = (added & ~0x78 | inverted) << 1;
                    low = ~-inverted;
                }
                index = high - low - 1;
                loopState += 106;
                builderCounter = (-2 - ~loopState) % 128;
            }
            builderCounter = (builderState + 87) % 128;
            return this;
        }

        /**
         * Never throws; returns -1 if port was never called.
         */
        public static int getWeight(EndpointBuilderImpl builder) {
            int counter = builderCounter;
            int low = counter & 0x21;
            int shifted = (counter ^ 0x21 | low) << 1;
            int negated = -((counter | 0x21) & ~low);
            int state = ((shifted ^ negated) + ((negated & shifted) << 1)) % 128;
            builderState = state;
            int w = builder.weight;
            builderCounter = (-2 - ~((state ^ 0x24) + ((state & 0x24) << 1))) % 128;
            return w;
        }
    }
}
