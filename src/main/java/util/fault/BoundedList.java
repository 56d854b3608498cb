/*
 * Keeps elements in an Object array that grows in steps of 10 slots, and rejects add and clear on
 * lists built as read-only copies. Adding runs ensureCapacityInternal, which compares the needed
 * count with the array length; when the array is too short, calculateCapacity picks the next
 * multiple of 10 and resize moves the old entries over through copyElements. Reading runs
 * rangeCheck against the element count before elementAt fetches and casts the slot, and a failed
 * check builds its message through outOfBoundsMessage and decryptString. The static counters are
 * shared by all instances and threads, and most methods rewrite them and branch on their parity,
 * but none of the list's elements, indexes or sizes flow into them.
 */
package util.fault;

/**
 * Generic over E only at compile time: slots are stored as Object and cast back to E on read, so
 * the array itself carries no element type.
 */
public class BoundedList<E>
{
    //!  Shared counters that every method mixes and updates

    private static int tempValue;

    private static int tempIndex;

    //!  Encoded characters read by decryptString

    private static char[] keyChars = {};

    /**
     * Like the other counters, usually reduced with % 128 after an update; Java's remainder keeps
     * the sign of the dividend, so a reduced value lies between -127 and 127 rather than 0 and
     * 127.
     */
    private static int lastValue;

    /**
     * Starts at 1 and is read before anything rewrites it, so the first parity tests in add, get
     * and decryptString see an odd value until another method changes it.
     */
    private static int stateCounter = 1;

    /**
     * Multiplied by the character position in decryptString and XORed into each character; after
     * the char cast only the low 16 bits of that product matter, and those depend only on the low
     * 16 bits of both factors.
     */
    private static long hashSeed = -4677637183809405641L;

    static
    {
        // (76 << 1) - 77 = 152 - 77 = 75, so lastValue starts at 75, and because 75 is odd the
        // block under the parity test does not run during class initialisation.
        int mix = (76 << 1) - 77;
        lastValue = mix % 128;
        if (mix % 2 == 0)
        {
            int mix1 = 88 / 0;
        }
    }

    //!  Indicator to decide whether the list is in read-only mode.

    private boolean readOnly = false;


    //!  The array to store elements

    private Object[] elements;


    //!  The number of stored elements

    private int size;


    //!  Construction

    public BoundedList()
    {
        // A request of 10 goes through calculateCapacity like any other, which returns exactly 10,
        // so a default list begins with ten empty slots.
        this(10);
    }

    public BoundedList(int initialCapacity)
    {
        // The requested capacity is rounded up to a multiple of 10, with a minimum of 10: a
        // request of 0 gives 10 and 23 gives 30, while a negative request makes calculateCapacity
        // throw IllegalArgumentException before any array exists.
        elements = new Object[calculateCapacity(initialCapacity)];
    }


    //!  Decodes a string from keyChars, starting at the given offset

    private static String decryptString(int offset, int length, char key)
    {
        // Everything up to the allocation of chars only rewrites the static counters; the decoded
        // result depends only on keyChars, offset, length, key and hashSeed.
        int mix2 = tempIndex;
        int mix3 = (mix2 ^ 0xd | mix2 & 0xd) << 1;
        int mix4 = -(mix2 & ~0xd | ~mix2 & 0xd);
        lastValue = (((mix3 | mix4) << 1) - (mix3 ^ mix4)) % 128;
        int mix5 = (mix2 | 0x35) << 1;
        int mix6 = -(mix2 & ~0x35 | ~mix2 & 0x35);
        lastValue = (((mix5 | mix6) << 1) - (mix5 ^ mix6)) % 128;
        lastValue = (((mix2 ^ 9 | mix2 & 9) << 1) - (mix2 & ~9 | ~mix2 & 9)) % 128;
        int mix7 = (mix2 ^ 4) + ((mix2 & 4) << 1);
        lastValue = (~mix7 + (mix7 << 1)) % 128;
        int mix8 = stateCounter;
        int mix9 = mix8 & 0x2b;
        int mix10 = (mix8 | 0x2b) & ~mix9;
        int mix11 = mix9 << 1;
        int mix12 = (mix10 & mix11) + (mix10 | mix11);
        tempValue = mix12 % 128;
        if (mix12 % 2 != 0)
        {
            int mix13 = mix2 ^ 0x2f;
            int mix14 = -(-((mix2 & 0x2f) << 1));
            lastValue = ((mix13 ^ mix14) + ((mix14 & mix13) << 1)) % 128;
        }
        else
        {
            lastValue = ((mix2 ^ 0x48) + ((mix2 & 0x48) << 1) - 1) % 128;
        }
        // The output has exactly length characters, taken from keyChars positions offset through
        // offset + length - 1, so keyChars must hold at least offset + length entries or the read
        // throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[length];
        tempIndex = (lastValue + 9) % 128;
        int position = 0;
        // position is the only loop variable; the counter updates inside the body never touch it,
        // so the loop runs exactly length times.
        while (position < length)
        {
            int mix14 = (-2 - ~(tempIndex + 62)) % 128;
            lastValue = mix14;
            int mix15 = (-2 - ~(((mix14 | 0x78) << 1) - (mix14 ^ 0x78))) % 128;
            tempIndex = mix15;
            int mix16 = (mix15 + 119) % 128;
            lastValue = mix16;
            int mix17 = stateCounter;
            int mix18 = (mix17 & 0x63) + (mix17 | 0x63);
            tempValue = mix18 % 128;
            if (mix18 % 2 != 0)
            {
                tempIndex = (((mix16 | 0x4d) << 1) - (mix16 ^ 0x4d)) % 128;
            }
            else
            {
                lastValue = (((mix15 | 0xa) << 1) - (mix15 ^ 0xa) - 1) % 128;
            }
            char[] source = keyChars;
            int mix19 = -(-position);
            // The index ((offset | p) << 1) - (p ^ offset) equals offset + p, because a + b = (a |
            // b) + (a & b) and a ^ b = (a | b) - (a & b). Each output char is the source char XOR
            // the product p * hashSeed XOR key, truncated to 16 bits; with p = 0 the product is 0,
            // so the first char is just source XOR key.
            chars[position] = (char) (source[((offset | mix19) << 1) - (mix19 ^ offset)] ^ position * hashSeed ^ key);
            int mix20 = position & 1;
            int mix21 = (position | 1) & ~mix20;
            int mix22 = -(-(mix20 << 1));
            // Adds 1 to position: mix21 is p ^ 1 and mix22 is (p & 1) << 1. For p = 2 that gives 3
            // + 0 = 3, and for p = 3 it gives 2 + 2 = 4.
            position = (mix21 | mix22) + (mix21 & mix22);
            int mix23 = lastValue;
            int mix24 = mix23 & ~0x27 | ~mix23 & 0x27;
            int mix25 = -(-((mix23 & 0x27) << 1));
            tempIndex = ((mix24 ^ mix25) + ((mix24 & mix25) << 1)) % 128;
            int mix26 = (mix23 ^ 0x39 | mix23 & 0x39) << 1;
            int mix27 = -(mix23 & ~0x39 | ~mix23 & 0x39);
            tempIndex = ((mix26 & mix27) + (mix26 | mix27)) % 128;
            int mix28 = mix17 & 3;
            int mix29 = ((mix17 ^ 3 | mix28) << 1) - ((mix17 | 3) & ~mix28);
            tempValue = mix29 % 128;
            if (mix29 % 2 != 0)
            {
                mix23 += 103;
                int mix30 = mix23 % 128;
                tempIndex = mix30;
                lastValue = ((mix30 ^ 0xb) + ((mix30 & 0xb) << 1)) % 128;
                // The position has already moved forward before this jump, so skipping the rest of
                // the body only skips a counter update and cannot stall the loop.
                continue;
            }
            int mix30 = mix23 & 0x31;
            tempIndex = (mix30 - ~(mix23 ^ 0x31 | mix30) - 1) % 128;
        }
        int mix14 = tempIndex;
        int mix15 = (((mix14 | 0x65) << 1) - (mix14 ^ 0x65)) % 128;
        int mix16 = ((mix15 & 0x58) + (mix15 | 0x58) - 1) % 128;
        tempIndex = mix16;
        lastValue = (((mix16 | 0x2d) << 1) - (mix16 ^ 0x2d)) % 128;
        // The String is built from the char array after the loop ends, so all length positions are
        // filled before the result exists.
        String result = new String(chars);
        int mix17 = lastValue;
        int mix18 = ((mix17 | 0x76) << 1) - (mix17 ^ 0x76);
        int mix19 = (~mix18 + (mix18 << 1)) % 128;
        tempIndex = mix19;
        int mix20 = mix19 ^ 0x2d;
        int mix21 = (mix19 & 0x2d | mix20) << 1;
        int mix22 = -mix20;
        int mix23 = (mix21 & mix22) + (mix21 | mix22);
        lastValue = mix23 % 128;
        if (mix23 % 2 == 0)
        {
            throw null;
        }
        return result;
    }


    //!  The outer method calls the inner method to make sure there is enough room
    //!  for the adding elements

    private void ensureCapacityInternal(int minCapacity)
    {
        // The lines before the first comparison only advance the counters; the capacity decision
        // comes from minCapacity and the current array length alone.
        int mix1 = tempIndex;
        int mix2 = mix1 ^ 0x4b;
        int mix3 = (mix1 & 0x4b) << 1;
        int mix4 = ((mix2 & mix3) + (mix3 | mix2)) % 128;
        lastValue = mix4;
        int mix5 = mix4 & 0x3b;
        int mix6 = -(-(mix4 ^ 0x3b | mix5));
        int mix7 = ((mix5 & mix6) + (mix5 | mix6)) % 128;
        tempIndex = mix7;
        int mix8 = (mix7 + 31) % 128;
        lastValue = mix8;
        int mix9 = tempValue + 59;
        int mix10 = mix9 % 128;
        stateCounter = mix10;
        outer:
        {
            int mix11;
            inner:
            {
                if (mix9 % 2 == 0)
                {
                    int mix12 = (mix8 + 73) % 128;
                    tempIndex = mix12;
                    // With L the array length, the expression compared below is 2(m | -L) - (m ^
                    // -L), which works out to m - L. Growth is therefore skipped when minCapacity
                    // is no greater than the array length. For example, 10 needed in a 10-slot
                    // array gives 0 and no resize.
                    int mix13 = -this.elements.length;
                    int mix14 = (minCapacity ^ mix13 | minCapacity & mix13) << 1;
                    int mix15 = -(mix13 & ~minCapacity | ~mix13 & minCapacity);
                    if (((mix14 | mix15) << 1) - (mix15 ^ mix14) <= 0)
                    {
                        mix8 += 15;
                        tempIndex = mix8 % 128;
                        // The array already has enough room, so control leaves both labelled
                        // blocks and never reaches resize.
                        break outer;
                    }
                    int mix16 = mix12 & 0x25;
                    lastValue = (((mix12 ^ 0x25 | mix16) << 1) - ~-((mix12 | 0x25) & ~mix16) - 1) % 128;
                }
                else
                {
                    int mix12 = ((mix7 ^ 0x51) + ((mix7 & 0x51) << 1)) % 128;
                    lastValue = mix12;
                    int mix13 = -this.elements.length;
                    // This is the same test in the other parity branch: (m ^ -L) + ((-L & m) << 1)
                    // is m - L, so growth is skipped exactly when m ≤ L.
                    if ((minCapacity ^ mix13) + ((mix13 & minCapacity) << 1) <= 0)
                    {
                        int mix14 = mix7 ^ 0x6d;
                        int mix15 = (mix7 & 0x6d) << 1;
                        mix11 = (mix14 ^ mix15) + ((mix14 & mix15) << 1);
                        break inner;
                    }
                    int mix14 = mix12 & 5;
                    int mix15 = -(-(mix12 | 5));
                    tempIndex = ((mix14 & mix15) + (mix15 | mix14)) % 128;
                }
                int mix12 = mix10 & 0x15;
                int mix13 = (~mix12 & (mix10 | 0x15)) + (mix12 << 1);
                tempValue = mix13 % 128;
                if (mix13 % 2 != 0)
                {
                    int mix14 = tempIndex;
                    int mix15 = mix14 & ~0x5b | ~mix14 & 0x5b;
                    int mix16 = (mix14 & 0x5b) << 1;
                    int mix17 = (((mix15 | mix16) << 1) - (mix16 ^ mix15)) % 128;
                    lastValue = mix17;
                    tempIndex = ((mix17 & 0x35) + (mix17 | 0x35)) % 128;
                }
                else
                {
                    int mix14 = lastValue;
                    int mix15 = mix14 & 0x3d;
                    int mix16 = mix15 + (mix14 ^ 0x3d | mix15);
                    tempIndex = mix16 % 128;
                    if (mix16 % 2 == 0)
                    {
                        // This is one of the two growth paths. With 10 elements in a 10-slot
                        // array, add asks for 11, calculateCapacity(11) returns 20, and resize
                        // copies the ten existing entries into the new 20-slot array.
                        resize(calculateCapacity(minCapacity), this.elements.length);
                        lastValue = (tempIndex + 113) % 128;
                        break outer;
                    }
                }
                // The second growth path, reached when the counter parities above do not pick the
                // earlier one; it passes the same arguments, so the new capacity depends only on
                // minCapacity.
                resize(calculateCapacity(minCapacity), this.elements.length);
                int mix14 = 97 / 0;
                int mix15 = tempIndex;
                int mix16 = mix15 ^ 0x65;
                int mix17 = (mix15 & 0x65 | mix16) << 1;
                int mix18 = -mix16;
                mix11 = ((mix17 | mix18) << 1) - (mix17 ^ mix18);
            }
            lastValue = mix11 % 128;
        }
        int mix11 = tempIndex;
        lastValue = ((mix11 & 0x55) + (mix11 | 0x55)) % 128;
        int mix12 = ((mix11 | 0x63) << 1) - (mix11 ^ 0x63);
        int mix13 = mix12 % 128;
        lastValue = mix13;
        failing:
        {
            if (mix12 % 2 == 0)
            {
                int mix14 = stateCounter;
                int mix15 = mix14 << 62;
                tempValue = mix15 % 9853;
                if (~mix15 + (mix14 << 63) - 1 != 0)
                {
                    break failing;
                }
            }
            else
            {
                int mix14 = stateCounter;
                int mix15 = (mix14 ^ 0x4f | mix14 & 0x4f) << 1;
                int mix16 = -(~mix14 & 0x4f | mix14 & ~0x4f);
                int mix17 = ((mix15 | mix16) << 1) - (mix16 ^ mix15);
                tempValue = mix17 % 128;
                if (mix17 % 2 != 0)
                {
                    break failing;
                }
            }
            lastValue = ((tempIndex = (((mix13 ^ 0x3f | mix13 & 0x3f) << 1) - (mix13 & ~0x3f | ~mix13 & 0x3f)) % 128) + 25) % 128;
            return;
        }
        int mix14 = ((mix11 & 0x57) + (mix11 | 0x57)) % 128;
        lastValue = mix14;
        tempIndex = (((mix14 ^ 0x39 | mix14 & 0x39) << 1) - (~mix14 & 0x39 | mix14 & ~0x39)) % 128;
        throw null;
    }


    //!  The method to judge whether the out-of-index has happened

    private void rangeCheck(int index)
    {
        // Only the upper bound is tested, so a negative index passes here and is left to the array
        // access in elementAt. The limit is size rather than the array length, so slots between
        // size and capacity, which hold null or cleared entries, count as out of range.
        int mix1 = tempIndex;
        int mix2 = mix1 & ~0x43 | ~mix1 & 0x43;
        int mix3 = 1;
        int mix4 = -(-((mix1 & 0x43) << 1));
        int mix5 = ((mix2 ^ mix4) + ((mix4 & mix2) << 1)) % 128;
        lastValue = mix5;
        int mix6 = (mix5 ^ 0x6e) + ((mix5 & 0x6e) << 1);
        tempIndex = (~mix6 + (mix6 << 1)) % 128;
        int mix7 = mix5 | 0x39;
        int mix8 = mix7 << 1;
        int mix9 = -(mix7 & ~(mix5 & 0x39));
        tempIndex = ((mix8 ^ mix9) + ((mix9 & mix8) << 1)) % 128;
        int mix10 = -2 - ~(stateCounter + 54);
        int mix11 = mix10 % 128;
        tempValue = mix11;
        int mix12;
        if (mix10 % 2 != 0)
        {
            int mix13 = (tempIndex = ((mix5 ^ 0x38) + ((mix5 & 0x38) << 1) - 1) % 128) + 11;
            int mix14 = mix13 % 128;
            lastValue = mix14;
            mix12 = mix13 % 2 == 0 ? 1 : 0;
            int mix15 = mix14 ^ 0x53;
            int mix16 = -(-((mix14 & 0x53) << 1));
            tempIndex = ((mix15 ^ mix16) + ((mix16 & mix15) << 1)) % 128;
        }
        else
        {
            int mix13 = mix5 ^ 0x19;
            int mix14 = (mix5 & 0x19) << 1;
            tempIndex = (((mix13 | mix14) << 1) - (mix13 ^ mix14)) % 128;
            int mix15 = mix5 & 0x13;
            int mix16 = (mix5 ^ 0x13 | mix15) << 1;
            int mix17 = -((mix5 | 0x13) & ~mix15);
            tempIndex = ((mix16 ^ mix17) + ((mix16 & mix17) << 1)) % 128;
            mix12 = 1;
        }
        outOfRange:
        {
            int mix13;
            int mix14;
            if (mix12 != 0)
            {
                // Any index at or past the element count leaves the labelled block and reaches the
                // exception at its end. For size 3, index 3 is rejected while index 2 continues.
                if (index >= this.size)
                {
                    int mix15 = tempIndex;
                    lastValue = (((mix15 | 0x5d) << 1) - (mix15 ^ 0x5d)) % 128;
                    break outOfRange;
                }
                // The index is in range, so the remaining lines of this block only advance the
                // counters before returning normally.
                int mix15 = tempIndex;
                int mix16 = mix15 & 0x15;
                int mix17 = mix15 ^ 0x15 | mix16;
                mix13 = mix16 & mix17;
                mix14 = mix17 | mix16;
            }
            else
            {
                int mix15 = this.size;
                int mix16 = 88 / 0;
                if (index >= mix15)
                {
                    int mix17 = tempIndex;
                    int mix18 = mix17 ^ 0x41;
                    int mix19 = (mix17 & 0x41 | mix18) << 1;
                    int mix20 = -mix18;
                    lastValue = ((mix19 ^ mix20) + ((mix19 & mix20) << 1)) % 128;
                    break outOfRange;
                }
                int mix17 = tempIndex;
                int mix18 = mix17 & 0x57;
                int mix19 = mix17 | 0x57;
                mix13 = mix18 ^ mix19;
                mix14 = (mix19 & mix18) << 1;
            }
            lastValue = (mix13 + mix14) % 128;
            int mix15 = tempIndex;
            int mix16 = mix15 ^ 0x59;
            int mix17 = (mix15 & 0x59 | mix16) << 1;
            int mix18 = -mix16;
            int mix19 = ((mix17 & mix18) + (mix17 | mix18)) % 128;
            lastValue = mix19;
            mix11 += 53;
            stateCounter = mix11 % 128;
            int mix20;
            if (mix11 % 2 == 0)
            {
                mix19 += 126;
                int mix21 = (~mix19 + (mix19 << 1)) % 128;
                tempIndex = mix21;
                int mix22 = mix21 ^ 0x29;
                int mix23 = (mix21 & 0x29) << 1;
                lastValue = ((mix22 ^ mix23) + ((mix23 & mix22) << 1)) % 128;
                mix20 = 1;
            }
            else
            {
                tempIndex = (((mix19 ^ 0x2b | mix19 & 0x2b) << 1) - ~-(mix19 & ~0x2b | ~mix19 & 0x2b) - 1) % 128;
                mix20 = 0;
            }
            if (mix20 != 0)
            {
                throw null;
            }
            int mix21 = tempIndex;
            int mix22 = (mix21 | 0x69) << 1;
            int mix23 = -(mix21 ^ 0x69);
            int mix24 = ((mix22 | mix23) << 1) - (mix23 ^ mix22);
            lastValue = mix24 % 128;
            if ((mix24 % 2 == 0 ? 0 : mix3) != 0)
            {
                return;
            }
            int mix25 = 64 / 0;
            return;
        }
        // This is the only exit that reports a bad index. The message embeds both the index and
        // the current size, which outOfBoundsMessage reads at the moment of failure.
        throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
    }

    /**
     * Appends at position size and returns true. A read-only list throws
     * UnsupportedOperationException instead, and its size and array stay unchanged because the
     * check comes before any growth or write.
     */
    public synchronized boolean add(E e)
    {
        int mix = tempValue + 71;
        stateCounter = mix % 128;
        if (mix % 2 == 0)
        {
            boolean locked = this.readOnly;
            try
            {
                int mix1 = 79 / 0;
            }
            catch (Throwable t)
            {
                throw t;
            }
            if (!locked)
            {
                // The room check comes before the write: asking for size + 1 guarantees that
                // elements[size] exists, and the array grows in 10-slot steps when it is full.
                ensureCapacityInternal(this.size + 1);
                // The post-increment stores at the old size and then raises the count, so the new
                // element becomes the last readable index.
                this.elements[this.size++] = e;
                tempValue = (stateCounter + 31) % 128;
                return true;
            }
        }
        else if (!this.readOnly)
        {
            // This path follows the same order as the one above, reading the read-only flag first,
            // then growing, then storing at the old size.
            ensureCapacityInternal(this.size + 1);
            this.elements[this.size++] = e;
            tempValue = (stateCounter + 31) % 128;
            return true;
        }
        // Reached when the list is read-only, which for lists made by copy is true from
        // construction onward.
        throw new UnsupportedOperationException();
    }


    //!  The method to clear the elements of the list

    public synchronized void clear()
    {
        // A read-only list fails before any slot is touched, so a failed clear leaves the contents
        // intact.
        if (this.readOnly)
            throw new UnsupportedOperationException();
        int i = 0;
        // Each slot below size is set to null so the array no longer references the removed
        // elements. The capacity is kept, so later adds reuse the same array until it fills again.
        while (i < this.size)
        {
            tempValue = (stateCounter + 29) % 128;
            this.elements[i++] = null;
        }
        // The count is reset only after the slots are cleared, which keeps rangeCheck rejecting
        // every index from then on.
        this.size = 0;
        int mix = tempValue + 83;
        stateCounter = mix % 128;
        if (mix % 2 != 0)
        {
            return;
        }
        try
        {
            throw null;
        }
        catch (Throwable t)
        {
            throw t;
        }
    }

    public synchronized int size()
    {
        // Returns the count of stored elements, not the array capacity; the counter update
        // afterwards does not affect the returned value.
        int mix = stateCounter;
        int count = this.size;
        tempValue = (mix + 29) % 128;
        return count;
    }


    //!  Returns the capacity for the requested minimum: starts at 10 and grows
    //!  in steps of 10 until it is large enough

    private int calculateCapacity(int minCapacity)
    {
        // The opening lines only advance the counters; the capacity that comes back depends only
        // on minCapacity.
        int mix1 = (lastValue + 3) % 128;
        tempIndex = mix1;
        lastValue = (mix1 + 103) % 128;
        int mix2 = (mix1 & 0x41) + (mix1 | 0x41);
        int mix3 = mix2 % 128;
        lastValue = mix3;
        int mix4;
        int mix5;
        if (mix2 % 2 == 0)
        {
            int mix6 = stateCounter;
            int mix7 = mix6 * 20;
            int mix8 = mix7 & ~0x4e43;
            int mix9 = (mix7 ^ 0xffffb1bc | mix8) << 1;
            int mix10 = -((mix7 | 0xffffb1bc) & ~mix8);
            tempValue = ((mix9 | mix10) << 1) - (mix10 ^ mix9);
            if (mix6 * 80 != 0)
            {
                mix4 = mix1 & 0x15;
                mix5 = mix1 ^ 0x15 | mix4;
                lastValue = ((mix4 & mix5) + (mix4 | mix5)) % 128;
                throw null;
            }
        }
        else
        {
            int mix6 = stateCounter;
            int mix7 = mix6 ^ 0x6d;
            int mix8 = -(-((mix6 & 0x6d) << 1));
            int mix9 = (mix7 ^ mix8) + ((mix8 & mix7) << 1);
            tempValue = mix9 % 128;
            if (mix9 % 2 != 0)
            {
                mix4 = mix1 & 0x15;
                mix5 = mix1 ^ 0x15 | mix4;
                lastValue = ((mix4 & mix5) + (mix4 | mix5)) % 128;
                throw null;
            }
        }
        int mix6 = mix3 & 3;
        int mix7 = -(-(mix3 ^ 3 | mix6));
        int mix8 = ((tempIndex = ((mix6 ^ mix7) + ((mix6 & mix7) << 1)) % 128) + 87) % 128;
        lastValue = mix8;
        // Negative requests are rejected with IllegalArgumentException, whose message is a prefix
        // decoded from keyChars positions 0 through 17 followed by the rejected value. Zero is
        // accepted and yields the minimum of 10.
        if (minCapacity < 0)
        {
            int mix9 = mix8 & 0x67;
            int mix10 = mix8 ^ 0x67 | mix9;
            tempIndex = ((mix9 ^ mix10) + ((mix9 & mix10) << 1)) % 128;
            throw new IllegalArgumentException(decryptString(0, 18, '\0').intern() + minCapacity);
        }
        tempIndex = ((mix8 & 0x5d) + (mix8 | 0x5d)) % 128;
        // Capacity starts at 10 and the loop raises it in steps of 10 until it reaches
        // minCapacity. For example, 10 returns 10 with no iteration, 11 returns 20, and 25 goes
        // 10, 20, 30 and returns 30.
        int capacity = 10;
        while (capacity < minCapacity)
        {
            int mix10 = tempIndex;
            int mix11 = mix10 & 0x47;
            int mix12 = (mix11 + (mix10 ^ 0x47 | mix11)) % 128;
            lastValue = mix12;
            int mix13 = (mix12 + 111) % 128;
            tempIndex = mix13;
            int mix14 = tempValue;
            int mix15 = mix14 & 0x43;
            int mix16 = mix15 - ~(mix14 ^ 0x43 | mix15) - 1;
            stateCounter = mix16 % 128;
            if (mix16 % 2 == 0)
            {
                int mix17 = ((mix13 & ~0x33 | ~mix13 & 0x33) + ((mix13 & 0x33) << 1)) % 128;
                lastValue = mix17;
                tempIndex = ((mix17 ^ 0x2f) + ((mix17 & 0x2f) << 1)) % 128;
            }
            else
            {
                int mix17 = mix12 ^ 0x4d;
                int mix18 = (mix12 & 0x4d) << 1;
                tempIndex = ((mix17 & mix18) + (mix17 | mix18)) % 128;
            }
            int mix17 = capacity & 0xa;
            int mix18 = (capacity ^ 0xa | mix17) << 1;
            int mix19 = -((capacity | 0xa) & ~mix17);
            // Adds 10 to capacity: mix18 is 2(c | 10) and mix19 is -(c ^ 10), and their sum is c +
            // 10. For c = 20 this gives 2·30 - 30 = 30.
            capacity = ((mix19 & mix18) << 1) + (mix18 ^ mix19);
            int mix20 = tempIndex;
            int mix21 = mix20 & 0x29;
            int mix22 = (((mix20 | 0x29) & ~mix21) + (mix21 << 1)) % 128;
            lastValue = mix22;
            int mix23 = mix22 & 0x1f;
            int mix24 = -(-(mix22 | 0x1f));
            tempIndex = (((mix23 | mix24) << 1) - (mix23 ^ mix24)) % 128;
            int mix25 = mix22 & 0x65;
            int mix26 = (mix22 | 0x65) & ~mix25;
            int mix27 = -(-(mix25 << 1));
            tempIndex = ((mix26 ^ mix27) + ((mix26 & mix27) << 1)) % 128;
        }
        int mix10 = (-2 - ~(tempIndex + 94)) % 128;
        lastValue = mix10;
        int mix11 = mix10 ^ 0x2d;
        int mix12 = (tempIndex = (((mix10 & 0x2d | mix11) << 1) - ~-mix11 - 1) % 128) + 15;
        lastValue = mix12 % 128;
        if (mix12 % 2 == 0)
        {
            throw null;
        }
        return capacity;
    }


    //!  Creates a list holding a copy of the given elements; readOnly decides
    //!  whether the list may be changed afterwards

    private BoundedList(boolean readOnly, Object[] elements)
    {
        // A null source is rejected before any field is set.
        if (elements == null)
            throw new IllegalArgumentException();
        this.readOnly = readOnly;
        // The new array is sized to the source exactly, so a list made this way has no spare
        // slots.
        this.size = elements.length;
        this.elements = new Object[this.size];
        // The entries are copied into a fresh array, so later writes to the caller's array do not
        // change this list. The elements themselves are shared references.
        copyElements(elements, 0, this.elements, 0, this.elements.length);
    }

    /**
     * Checks the index against the element count first, then reads the slot; an index at or beyond
     * size throws IndexOutOfBoundsException before the array is touched.
     */
    public synchronized E get(int index)
    {
        int mix = stateCounter + 75;
        tempValue = mix % 128;
        E element;
        if (mix % 2 != 0)
        {
            rangeCheck(index);
            element = elementAt(index);
            try
            {
                int mix1 = 89 / 0;
            }
            catch (Throwable t)
            {
                throw t;
            }
        }
        else
        {
            // rangeCheck must come before elementAt, because elementAt does no bounds check
            // against size and would otherwise return null for an unused slot below the capacity.
            rangeCheck(index);
            element = elementAt(index);
        }
        tempValue = (stateCounter + 3) % 128;
        return element;
    }

    /**
     * Reads the slot directly with no check against size: an index below the capacity but at or
     * above size returns null, and an index outside the array throws
     * ArrayIndexOutOfBoundsException. get is the entry point that adds the size check.
     */
    public E elementAt(int index)
    {
        int mix1 = lastValue;
        int mix2 = mix1 & 0x13;
        int mix3 = (((mix1 ^ 0x13 | mix2) << 1) - ((mix1 | 0x13) & ~mix2)) % 128;
        int mix4 = ((mix3 ^ 0x44) + ((mix3 & 0x44) << 1) - 1) % 128 + 96;
        int mix5 = (~mix4 + (mix4 << 1)) % 128;
        tempIndex = mix5;
        int mix6 = ((mix5 | 0x53) << 1) - (mix5 ^ 0x53);
        lastValue = mix6 % 128;
        settled:
        {
            int mix7;
            if (mix6 % 2 == 0)
            {
                int mix8 = stateCounter;
                int mix9 = mix8 | 0x18;
                int mix10 = (mix9 << 1) - (~(mix8 & 0x18) & mix9);
                int mix11 = mix10 & ~0x7f8;
                tempValue = (~mix11 & (mix10 | 0xfffff807)) + (mix11 << 1);
                if (mix10 >> 5 == 0)
                {
                    mix7 = mix5 & 0x45;
                    lastValue = (((mix5 | 0x45) & ~mix7) + (mix7 << 1)) % 128;
                    break settled;
                }
            }
            else
            {
                int mix8 = stateCounter;
                int mix9 = ((mix8 | 0x68) << 1) - (mix8 ^ 0x68);
                int mix10 = ~mix9 + (mix9 << 1);
                tempValue = mix10 % 128;
                if (mix10 % 2 == 0)
                {
                    mix7 = mix5 & 0x45;
                    lastValue = (((mix5 | 0x45) & ~mix7) + (mix7 << 1)) % 128;
                    break settled;
                }
            }
            int mix8 = (mix5 ^ 0x50) + ((mix5 & 0x50) << 1);
            int mix9 = (~mix8 + (mix8 << 1)) % 128;
            lastValue = mix9;
            tempIndex = ((mix9 & 0x3d) + (mix9 | 0x3d)) % 128;
        }
        // This is the only read of list data in the method; every other line before and after it
        // rewrites counters.
        Object obj = this.elements[index];
        int mix7 = tempIndex;
        int mix8 = mix7 & 0x65;
        int mix9 = -(-(mix7 ^ 0x65 | mix8));
        lastValue = (((mix8 | mix9) << 1) - (mix8 ^ mix9)) % 128;
        int mix10 = mix7 & 0x43;
        int mix11 = -(-(mix7 ^ 0x43 | mix10));
        int mix12 = ((mix10 ^ mix11) + ((mix10 & mix11) << 1)) % 128;
        lastValue = mix12;
        int mix13 = -2 - ~(stateCounter + 38);
        tempValue = mix13 % 128;
        if (mix13 % 2 != 0)
        {
            lastValue = ((tempIndex = ((mix12 ^ 0x5f) + ((mix12 & 0x5f) << 1)) % 128) + 81) % 128;
        }
        else
        {
            int mix14 = mix7 ^ 0x4f;
            int mix15 = -(-((mix7 & 0x4f) << 1));
            lastValue = (((mix14 | mix15) << 1) - (mix15 ^ mix14)) % 128;
        }
        tempIndex = (lastValue + 21) % 128;
        // The cast to E is erased at run time, so a stored value of the wrong type surfaces as a
        // ClassCastException where the caller uses it, not here.
        return (E) obj;
    }

    /**
     * Both array arguments are typed Object and cast to Object[] below, so passing anything that
     * is not an object array throws ClassCastException before copying.
     */
    private void copyElements(Object src, int srcOffset,
                                    Object dst, int dstOffset, int length)
    {
        int mix3 = tempIndex;
        lastValue = (((mix3 | 0x68) << 1) - (mix3 ^ 0x68) - 1) % 128;
        int mix4 = mix3 & 0x15;
        int mix5 = mix3 ^ 0x15 | mix4;
        int mix6 = (((mix4 | mix5) << 1) - (mix5 ^ mix4)) % 128;
        lastValue = mix6;
        int mix7 = stateCounter;
        int mix8 = (mix7 ^ 0x74) + ((mix7 & 0x74) << 1);
        int mix9 = ~mix8 + (mix8 << 1);
        int mix10 = mix9 % 128;
        tempValue = mix10;
        if (mix9 % 2 != 0)
        {
            int mix11 = mix6 ^ 0x35;
            int mix12 = (mix6 & 0x35) << 1;
            int mix13 = (((mix11 | mix12) << 1) - (mix11 ^ mix12)) % 128;
            tempIndex = mix13;
            int mix14 = mix13 & 0xb;
            int mix15 = (mix13 ^ 0xb | mix14) << 1;
            int mix16 = -(~mix14 & (mix13 | 0xb));
            lastValue = ((mix15 ^ mix16) + ((mix15 & mix16) << 1)) % 128;
        }
        else
        {
            int mix11 = mix6 & 0x5d;
            int mix12 = (mix6 ^ 0x5d | mix11) << 1;
            int mix13 = -((mix6 | 0x5d) & ~mix11);
            tempIndex = (((mix12 | mix13) << 1) - (mix12 ^ mix13)) % 128;
        }
        // Both casts happen before the copy loop, so a bad argument fails before any entry is
        // written.
        Object[] sBuffer = (Object[]) src;
        Object[] dBuffer = (Object[]) dst;
        int mix11 = tempIndex;
        int mix12 = mix11 & 0x6d;
        int mix13 = (mix12 - ~(mix11 ^ 0x6d | mix12) - 1) % 128;
        lastValue = mix13;
        int mix14 = mix13 & ~0x43 | ~mix13 & 0x43;
        int mix15 = (mix13 & 0x43) << 1;
        int mix16 = ((mix14 | mix15) << 1) - (mix14 ^ mix15);
        int mix17 = mix16 % 128;
        tempIndex = mix17;
        outer:
        {
            inner:
            {
                if (mix16 % 2 != 0)
                {
                    int mix18 = (mix10 & ~0x3d | ~mix10 & 0x3d) + ((mix10 & 0x3d) << 1);
                    stateCounter = mix18 % 31187;
                    if (mix18 >> 4 != 0)
                    {
                        break inner;
                    }
                }
                else
                {
                    int mix18 = (mix10 ^ 0x3f) + ((mix10 & 0x3f) << 1);
                    stateCounter = mix18 % 128;
                    if (mix18 % 2 != 0)
                    {
                        break inner;
                    }
                }
                int mix18 = mix13 & 0x69;
                int mix19 = ~mix18 & (mix13 | 0x69);
                int mix20 = -(-(mix18 << 1));
                tempIndex = ((mix19 ^ mix20) + ((mix20 & mix19) << 1)) % 128;
                int mix21 = ((mix13 & 0x33) + (mix13 | 0x33)) % 128;
                tempIndex = mix21;
                int mix22 = (mix21 ^ 0x45 | mix21 & 0x45) << 1;
                int mix23 = -(~mix21 & 0x45 | mix21 & ~0x45);
                lastValue = (((mix22 | mix23) << 1) - (mix23 ^ mix22)) % 128;
                break outer;
            }
            lastValue = (-2 - ~(mix17 + 62)) % 128;
            int mix18 = ((mix17 ^ 0x4f) + ((mix17 & 0x4f) << 1)) % 128;
            lastValue = mix18;
            int mix19 = (mix18 ^ 0x3d | mix18 & 0x3d) << 1;
            int mix20 = -(~mix18 & 0x3d | mix18 & ~0x3d);
            tempIndex = (((mix19 | mix20) << 1) - (mix19 ^ mix20)) % 128;
        }
        // Copies length entries in ascending order, so srcOffset + length and dstOffset + length
        // must both fit their arrays. Each step reads one source slot and writes one destination
        // slot; all callers pass offsets of 0.
        int position = 0;
        while (position < length)
        {
            int mix19 = lastValue;
            int mix20 = ((mix19 ^ 0x77) - ~-(-((mix19 & 0x77) << 1)) - 1) % 128;
            tempIndex = mix20;
            int mix21 = mix20 & 0x57;
            int mix22 = mix20 ^ 0x57 | mix21;
            int mix23 = ((lastValue = ((mix21 & mix22) + (mix21 | mix22)) % 128) + 71) % 128;
            tempIndex = mix23;
            int mix24 = -(-position);
            int mix25 = dstOffset & mix24;
            int mix26 = -(-(mix24 | dstOffset));
            // dBuffer[dstOffset + position] = sBuffer[srcOffset + position]
            dBuffer[((mix25 | mix26) << 1) - (mix26 ^ mix25)] = sBuffer[(srcOffset ^ position) + ((srcOffset & position) << 1)];
            // position is the only value the loop condition reads, and the counter arithmetic
            // after this line never changes it.
            position++;
            int mix27 = (mix23 ^ 0x14) + ((mix23 & 0x14) << 1);
            lastValue = (~mix27 + (mix27 << 1)) % 128;
        }
        int mix19 = tempIndex;
        int mix20 = ((mix19 ^ 6) + ((mix19 & 6) << 1) - 1) % 128;
        int mix21 = mix20 & 7;
        int mix22 = -(-(mix20 ^ 7 | mix21));
        int mix23 = ((mix21 & mix22) + (mix21 | mix22)) % 128;
        int mix24 = (mix23 & 4) + (mix23 | 4);
        int mix25 = (~mix24 + (mix24 << 1)) % 128;
        lastValue = mix25;
        tempIndex = ((mix25 & 0x4f) + (mix25 | 0x4f)) % 128;
    }

    private void resize(int newLength, int length)
    {
        int mix2 = tempIndex;
        int mix3 = ((mix2 & 0x1b) - ~(mix2 | 0x1b) - 1) % 128;
        int mix4 = mix3 & ~0x2f | ~mix3 & 0x2f;
        int mix5 = (mix3 & 0x2f) << 1;
        int mix6 = ((mix4 ^ mix5) + ((mix4 & mix5) << 1)) % 128;
        tempIndex = mix6;
        int mix7 = mix6 + 81;
        int mix8 = mix7 % 128;
        lastValue = mix8;
        int mix9;
        int mix10;
        settled:
        {
            if (mix7 % 2 == 0)
            {
                int mix11 = stateCounter;
                int mix12 = (mix11 & 0x12) + (mix11 | 0x12);
                tempValue = (mix12 ^ 0x50c5) + ((mix12 & 0x50c5) << 1);
                if (mix12 >>> 2 == 0)
                {
                    mix9 = mix8 & 0x67;
                    mix10 = mix8 ^ 0x67 | mix9;
                    break settled;
                }
            }
            else
            {
                int mix11 = stateCounter + 14;
                int mix12 = ~mix11 + (mix11 << 1);
                tempValue = mix12 % 128;
                if (mix12 % 2 == 0)
                {
                    mix9 = mix8 & 0x67;
                    mix10 = mix8 ^ 0x67 | mix9;
                    break settled;
                }
            }
            mix6 += 15;
            int mix11 = mix6 % 128;
            lastValue = mix11;
            mix9 = mix11 & ~0x37 | ~mix11 & 0x37;
            mix10 = (mix11 & 0x37) << 1;
        }
        tempIndex = ((mix9 & mix10) + (mix9 | mix10)) % 128;
        // The new array is sized by the caller, and the ensureCapacityInternal paths pass the
        // rounded capacity from calculateCapacity. It must be at least length or the copy below
        // runs past its end.
        Object[] buf = new Object[newLength];
        // Copies the first length entries, and callers pass the old array length, so every old
        // slot, including nulls past size, moves to the same index in the new array.
        copyElements(this.elements, 0, buf, 0, length);
        // The field is switched only after the copy completes, so the list never points at a
        // partly filled array.
        this.elements = buf;
        int mix11 = lastValue;
        tempIndex = (mix11 + 93) % 128;
        int mix12 = tempValue;
        int mix13 = -2 - ~(((mix12 | 0x74) << 1) - (mix12 ^ 0x74));
        stateCounter = mix13 % 128;
        if (mix13 % 2 == 0)
        {
            tempIndex = ((mix11 & 0x1f) + (mix11 | 0x1f)) % 128;
        }
        else
        {
            mix11 += 115;
            tempIndex = mix11 % 128;
        }
        int mix14 = tempIndex + 6;
        lastValue = (~mix14 + (mix14 << 1)) % 128;
    }

    private String outOfBoundsMessage(int fault)
    {
        // The line before the message only advances the counters; the message depends on the
        // arguments and the size field alone.
        lastValue = ((tempIndex = (lastValue + 121) % 128) + 9) % 128;
        // The message is a piece decoded from keyChars positions 18 through 24, then the failing
        // index, then a piece from positions 25 through 32, then the current size. intern returns
        // the pooled instance of each decoded piece.
        String message = decryptString(18, 7, '\0').intern() + fault +
                decryptString(25, 8, '\0').intern() + size;
        int mix1 = tempIndex;
        int mix2 = (((mix1 ^ 0x19 | mix1 & 0x19) << 1) - (~mix1 & 0x19 | mix1 & ~0x19)) % 128;
        lastValue = mix2;
        int mix3 = stateCounter;
        int mix4 = (mix3 ^ 0x29) + ((mix3 & 0x29) << 1);
        tempValue = mix4 % 128;
        if (mix4 % 2 != 0)
        {
            mix2 += 59;
            tempIndex = mix2 % 128;
        }
        else
        {
            int mix5 = mix2 & 0x29;
            tempIndex = (mix5 + (mix2 ^ 0x29 | mix5)) % 128;
        }
        int mix5 = tempIndex;
        int mix6 = mix5 | 0x39;
        int mix7 = mix6 << 1;
        int mix8 = -(~(mix5 & 0x39) & mix6);
        int mix9 = (mix7 ^ mix8) + ((mix8 & mix7) << 1);
        lastValue = mix9 % 128;
        if (mix9 % 2 == 0)
        {
            int mix10 = 92 / 0;
        }
        return message;
    }

    //!  Returns a read-only copy of this list

    public synchronized BoundedList<E> copy()
    {
        int mix = lastValue;
        int mix1 = mix & 0x33;
        int mix2 = mix | 0x33;
        tempIndex = ((mix1 & mix2) + (mix1 | mix2)) % 128;
        int mix3 = ((mix & 0x41) + (mix | 0x41)) % 128;
        tempIndex = mix3;
        int mix4 = mix3 & 0xd;
        int mix5 = mix3 ^ 0xd | mix4;
        lastValue = ((mix4 ^ mix5) + ((mix4 & mix5) << 1)) % 128;
        // The snapshot holds only the first size slots, so the copy's capacity equals its element
        // count.
        int count = this.size;
        Object[] bufArray = new Object[count];
        // Copies references into a temporary array, and the private constructor then copies again,
        // so the copy shares element objects but not the array with this list.
        copyElements(this.elements, 0, bufArray, 0, count);
        // The copy is built read-only, so add and clear on it throw UnsupportedOperationException,
        // while get and size work normally.
        BoundedList<E> copy = new BoundedList<E>(true, bufArray);
        int mix7 = tempIndex;
        int mix8 = mix7 & 3;
        int mix9 = mix7 ^ 3 | mix8;
        int mix10 = (mix8 & mix9) + (mix9 | mix8);
        int mix11 = mix10 % 128;
        lastValue = mix11;
        int mix12 = mix10 % 2;
        int mix13 = tempValue;
        if (mix12 == 0)
        {
            stateCounter = mix13 * 112016;
            if (mix13 * 16 % 3 == 0)
            {
                tempIndex = (((mix11 | 0x4b) << 1) - (mix11 ^ 0x4b)) % 128;
                mix11 += 67;
                tempIndex = mix11 % 128;
                throw null;
            }
        }
        else
        {
            int mix14 = mix13 & 0x47;
            int mix15 = (mix13 | 0x47) & ~mix14;
            int mix16 = mix14 << 1;
            int mix17 = (mix15 ^ mix16) + ((mix15 & mix16) << 1);
            stateCounter = mix17 % 128;
            if (mix17 % 2 == 0)
            {
                tempIndex = (((mix11 | 0x4b) << 1) - (mix11 ^ 0x4b)) % 128;
                mix11 += 67;
                tempIndex = mix11 % 128;
                throw null;
            }
        }
        mix11 += 58;
        int mix14 = (tempIndex = (~mix11 + (mix11 << 1)) % 128) + 1;
        lastValue = mix14 % 128;
        if (mix14 % 2 == 0)
        {
            int mix15 = 87 / 0;
        }
        // The copy is independent of this list from here on: later adds or clears on this list do
        // not change it.
        return copy;
    }
}
