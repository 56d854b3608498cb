/*
 * Criteria holds an int of flags and four optional BoundedList<Pair2> slots, and instances are
 * made only through CriteriaBuilder. addItems first asks isKnownFlag whether the int is one of
 * 65536, 131072, 262144 or 524288, throws DecodeException with code 119 for any other value, and
 * otherwise stores the list in the matching slot. build passes each non-null slot through copy(),
 * leaves unset slots null, and hands everything to the private constructor. The builder counters
 * height and calcHeight are static, so every builder instance reads and advances the same pair on
 * each call.
 */
package util.fault;

public class Criteria {
    /**
     * Taken unchanged from the builder's setFlags value, or 0 if setFlags was never called.
     */
    public final int flags;

    /**
     * The slots match flag values: first 65536, second 131072, third 262144, fourth 524288. A slot
     * that addItems never filled is null.
     */
    public final BoundedList<Pair2> first, second, third, fourth;

    /**
     * Private, so build is the only way to get an instance. Arguments are stored in order into
     * flags, first, second, third and fourth.
     */
    private Criteria(int config, BoundedList<Pair2> logs, BoundedList<Pair2> switches, BoundedList<Pair2> tags, BoundedList<Pair2> flags) {
        this.flags = config;
        this.first = logs;
        this.second = switches;
        this.third = tags;
        this.fourth = flags;
    }

    public static class CriteriaBuilder {

        private int flags;

        // Rolling counters updated along every call path.
        private static int height;
        /**
         * Both counters start at 0 and 1. Every later write is a non-negative sum taken % 128, so
         * each stays within 0..127.
         */
        private static int calcHeight = 1;

        /**
         * Filled by addItems. Calling addItems again with the same flag replaces the earlier list.
         */
        private BoundedList<Pair2> first, second, third, fourth;

        private final String name = null;

        /**
         * Returns this so calls can be chained, for example setFlags(5).addItems(65536,
         * list).build().
         */
        public CriteriaBuilder setFlags(int flags) {
            int counter = height + 11;
            calcHeight = counter % 128;
            if (counter % 2 == 0) {
                this.flags = flags;
                throw null;
            }
            this.flags = flags;
            height = (calcHeight + 81) % 128;
            return this;
        }

        // Stores the list in the slot selected by the flag.
        public CriteriaBuilder addItems(int xor, BoundedList<Pair2> items) throws DecodeException {
            int counter = height + 107;
            calcHeight = counter % 128;
            boolean known;
            if (counter % 2 == 0) {
                known = isKnownFlag(xor);
                int trap = 52 / 0;
            } else {
                known = isKnownFlag(xor);
            }
            // The check runs before the switch, so only the four accepted values reach it, and the
            // switch needs no default. For example, xor = 3 throws DecodeException(119, null) and
            // no slot changes.
            if (!known) {
                throw new DecodeException(119, null);
            }
            // Each case is a single bit: 65536 = 1 << 16 fills first, and 524288 = 1 << 19 fills
            // fourth.
            switch (xor) {
                case 65536:
                    this.first = items;
                    calcHeight = (height + 61) % 128;
                    break;
                case 131072:
                    this.second = items;
                    calcHeight = (height + 35) % 128;
                    break;
                case 262144:
                    this.third = items;
                    height = (calcHeight + 3) % 128;
                    break;
                case 524288:
                    this.fourth = items;
                    height = (calcHeight + 61) % 128;
                    break;
            }
            int check = calcHeight + 89;
            height = check % 128;
            if (check % 2 != 0) {
                throw null;
            }
            return this;
        }

        /**
         * The builder keeps its own slots after this call, so a second build gives a new Criteria
         * from the same state.
         */
        public Criteria build() {
            int flags = this.flags;
            BoundedList<Pair2> firstCopy;
            if (this.first != null) {
                firstCopy = this.first.copy();
                calcHeight = (height + 27) % 128;
            } else {
                height = (calcHeight + 3) % 128;
                firstCopy = null;
            }
            BoundedList<Pair2> secondCopy;
            if (this.second != null) {
                height = (calcHeight + 115) % 128;
                secondCopy = this.second.copy();
                calcHeight = (height + 119) % 128;
            } else {
                calcHeight = (height + 123) % 128;
                secondCopy = null;
            }
            BoundedList<Pair2> thirdCopy;
            if (this.third != null) {
                int counter = height + 9;
                calcHeight = counter % 128;
                if (counter % 2 == 0) {
                    this.third.copy();
                    throw null;
                }
                thirdCopy = this.third.copy();
            } else {
                height = (calcHeight + 93) % 128;
                thirdCopy = null;
            }
            BoundedList<Pair2> fourthCopy;
            if (this.fourth != null) {
                height = (calcHeight + 7) % 128;
                fourthCopy = this.fourth.copy();
                calcHeight = (height + 85) % 128;
            } else {
                calcHeight = (height + 83) % 128;
                fourthCopy = null;
            }
            return new Criteria(flags, firstCopy, secondCopy, thirdCopy, fourthCopy);
        }

        /**
         * Returns true exactly for 65536, 131072, 262144 and 524288. The first two are tested
         * together, then 262144, then 524288, and anything else returns false.
         */
        private boolean isKnownFlag(int flag) {
            int counter = calcHeight + 125;
            height = counter % 128;
            if (counter % 2 != 0) {
                throw null;
            }
            boolean known;
            if (flag == 65536 || flag == 131072) {
                height = (calcHeight + 77) % 128;
                known = true;
            } else {
                calcHeight = (height + 83) % 128;
                if (flag == 262144) {
                    height = (calcHeight + 77) % 128;
                    known = true;
                } else {
                    int step = calcHeight + 7;
                    height = step % 128;
                    if (step % 2 != 0) {
                        throw null;
                    }
                    if (flag == 524288) {
                        height = (calcHeight + 77) % 128;
                        known = true;
                    } else {
                        calcHeight = (height + 37) % 128;
                        known = false;
                    }
                }
            }
            int check = height + 123;
            calcHeight = check % 128;
            if (check % 2 == 0) {
                throw null;
            }
            return known;
        }
    }
}
