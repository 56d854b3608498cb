/*
 * Keeps elements in an Object array whose length is a multiple of 10, growing through
 * ensureCapacity, capacityFor and grow when add needs room. Public readers and mutators are
 * synchronized on the instance, while the static counters state and counter are shared by every
 * instance and rewritten modulo 128 in most methods. copyElements does the copying for both grow
 * and toArray, and decode rebuilds message text from the static chars table for describeIndex and
 * capacityFor.
 */
package util.store;

public class ObjectList<E> {
    private static int state = 1;
    private static int counter = 0;
    private static char[] chars = {};
    private int count;
    private Object[] elements;

    public ObjectList() {
        this(10);
    }

    /**
     * Rejects only index >= count; a negative index passes here and fails at the array access in
     * elementAt.
     */
    private void checkIndex(int index) {
        int seed = state;
        counter = (seed + 27) % 128;
        if (index >= count) {
            throw new IndexOutOfBoundsException(describeIndex(index));
        }
        seed += 119;
        counter = seed % 128;
        if (seed % 2 != 0) {
            throw null;
        }
    }

    /**
     * Copies length references from source starting at start into target starting at offset; both
     * arguments must be Object arrays, as the casts require.
     */
    private void copyElements(Object source, int start, Object target, int offset, int length) {
        state = (counter + 61) % 128;
        Object[] src = (Object[]) source;
        Object[] dst = (Object[]) target;
        int i = 0;
        while (i < length) {
            int seed = counter + 85;
            state = seed % 128;
            if (seed % 2 == 0) {
                dst[offset + i] = src[start / i];
                i += 74;
                continue;
            }
            dst[offset + i] = src[start + i];
            i++;
        }
    }

    /**
     * Nulls every used slot so the list stops referencing removed objects, then resets count; the
     * array keeps its capacity.
     */
    public synchronized void clear() {
        for (int i = 0; i < this.count; i++) {
            elements[i] = null;
            counter = (state + 89) % 128;
        }

        count = 0;
        int seed = counter + 7;
        state = seed % 128;
        if (seed % 2 == 0) {
            throw null;
        }
    }

    public synchronized int size() {
        int seed = counter + 57;
        state = seed % 128;
        if (seed % 2 == 0) {
            throw null;
        }
        return count;
    }

    /**
     * With 10 elements in a capacity-10 array, ensureCapacity(11) grows it to 20 before the new
     * element lands at index 10.
     */
    public synchronized boolean add(E e) {
        counter = (state + 45) % 128;
        ensureCapacity(count + 1);
        elements[count++] = e;
        int seed = state + 115;
        counter = seed % 128;
        if (seed % 2 != 0) {
            throw null;
        }
        return true;
    }

    public synchronized E get(int index) {
        state = (counter + 71) % 128;
        checkIndex(index);
        E el = elementAt(index);
        int seed = state + 67;
        counter = seed % 128;
        if (seed % 2 != 0) {
            int trap = 27 / 0;
        }
        return el;
    }

    /**
     * The requested capacity is rounded up to a multiple of 10, at least 10; a negative value
     * raises IllegalArgumentException.
     */
    public ObjectList(int initialCapacity) {
        elements = new Object[capacityFor(initialCapacity)];
    }

    /**
     * Growth copies every slot of the old array, so existing elements keep their indexes.
     */
    private void ensureCapacity(int minCapacity) {
        if (minCapacity - elements.length > 0) {
            int seed = counter + 71;
            state = seed % 128;
            int parity = seed % 2;
            int capacity = capacityFor(minCapacity);
            if (parity == 0) {
                grow(capacity, elements.length);
                throw null;
            }
            grow(capacity, elements.length);
        }
        state = (counter + 55) % 128;
    }

    /**
     * params holds offset, length, an amount to subtract and a rotation count. It copies length
     * characters of chars from offset; with source bytes, each output becomes twice the char, plus
     * one where the byte is 1, minus the previous output. It then rotates left, so abcde with
     * rotation 2 becomes cdeab, optionally reverses, and subtracts params[2] from the characters.
     * Any Throwable is rethrown unchanged through sneakyThrow.
     */
    private static String decode(int[] params, boolean reverse, String source) {
        try {
            counter = (state + 109) % 128;
            byte[] input = source != null ? source.getBytes("") : null;
            int offset = params[0];
            int length = params[1];
            int indexPosition = params[2];
            int rotationSteps = params[3];
            char[] result = new char[length];
            System.arraycopy(chars, offset, result, 0, length);

            if (input != null) {
                char[] temp = new char[length];
                char offsetVal = 0;
                for (int i = 0; i < length; i++) {
                    if (input[i] == 1) {
                        temp[i] = (char) (((result[i] << 1) + 1) - offsetVal);
                    } else {
                        temp[i] = (char) ((result[i] << 1) - offsetVal);
                    }
                    offsetVal = temp[i];
                }
                result = temp;
            }

            if (rotationSteps > 0) {
                char[] temp = new char[length];
                System.arraycopy(result, 0, temp, 0, length);

                int split = length - rotationSteps;
                System.arraycopy(temp, 0, result, split, rotationSteps);
                System.arraycopy(temp, rotationSteps, result, 0, split);
            }

            if (reverse) {
                int seed = counter + 47;
                state = seed % 128;
                char[] temp = new char[length];
                for (int i = 0; i < length; i++) {
                    temp[i] = result[length - i - 1];
                }
                result = temp;
            }

            if (indexPosition > 0) {
                int seed = state + 49;
                counter = seed % 128;
                int first = 0;
                if (seed % 2 != 0) {
                    first = 1;
                }
                for (int i = first; i < length; i++) {
                    result[i] -= params[2];
                }
            }

            return new String(result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The given array must have exactly count slots or IllegalArgumentException is raised; a null
     * array gives null.
     */
    public synchronized E[] toArray(E[] array) {
        if (array == null) {
            int seed = counter + 79;
            state = seed % 128;
            if (seed % 2 == 0) {
                int trap = 23 / 0;
            }
            return null;
        }

        if (array.length != count) throw new IllegalArgumentException();

        copyElements(elements, 0, array, 0, array.length);
        return array;
    }

    public synchronized boolean isEmpty() {
        int seed = counter;
        int next = seed + 29;
        state = next % 128;
        if (next % 2 == 0) {
            int trap = 3 / 0;
        }
        boolean result = count == 0;

        seed += 13;
        state = seed % 128;
        if (seed % 2 == 0) {
            int trap = 42 / 0;
        }
        return result;
    }

    private void grow(int newCapacity, int currentSize) {
        int seed = counter + 95;
        state = seed % 128;
        Object[] newArray = new Object[newCapacity];
        copyElements(elements, seed % 2 == 0 ? 1 : 0, newArray, 0, currentSize);
        elements = newArray;
        int next = state + 119;
        counter = next % 128;
        if (next % 2 != 0) {
            int trap = 22 / 0;
        }
    }

    /**
     * Unchecked cast with no count check, so callers other than get must keep index below count
     * themselves.
     */
    public E elementAt(int index) {
        int seed = counter = (state + 1) % 128;
        Object raw = elements[index];
        state = (seed + 79) % 128;
        return (E) raw;
    }

    /**
     * Joins a decoded prefix, the index, a second decoded piece and the current count into the
     * exception message.
     */
    private String describeIndex(int index) {
        String message = decode(new int[]{}, false, "").intern() + index;
        message += decode(new int[]{}, true, "").intern() + count;
        counter = (state + 31) % 128;
        return message;
    }

    /**
     * Smallest multiple of 10 that is at least minCapacity and at least 10: 0 gives 10, 25 gives
     * 30.
     */
    private int capacityFor(int minCapacity) {
        state = (counter + 51) % 128;
        if (minCapacity < 0) {
            throw new IllegalArgumentException(decode(new int[]{}, false, "").intern() + minCapacity);
        }

        // capacity grows in steps of 10
        int capacity = 10;
        while (capacity < minCapacity) {
            capacity += 10;
            state = (counter + 29) % 128;
        }

        return capacity;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(t), which Java
        // accepts as ending the method, while this line itself throws the original Throwable.
        throw (T) thrown;
    }
}
