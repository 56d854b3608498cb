package util.cipher.core;

public class IntMath {

    // Index before value in a cyclic range of the given size.
    public static int previousIndex(int value, int size) {
        int index = value + size;
        return (index - 1) % size;
    }

    public static int remainder(int value, int divisor) {
        return value % divisor;
    }

    public static int quotient(int value, int divisor) {
        return value / divisor;
    }

    public static int multiplyAdd(int value, int offset, int multiplier) {
        return multiplier * value + offset;
    }
}
