package util.bitset;

class BitArray {

    private byte[] bits = null;
    private int size = 0;
    private static char[] charTable = {0x42, 0x41a8, 0x83f6, 0xc502, 0x776, 0x48b7, 0x8ae7, 0xcc3e, 0xe32, 0x4fe9, 0xf9ac, 0x30};
    private static long seed = -281259225190940223L;
    // Shared flow counters; the parity of their sums selects the branch taken in each method.
    private static int state = 1;
    private static int depth;

    private static String decode(int offset, int length, char key) {
        char[] chars = new char[length];
        int idx = 0;
        while (idx < length) {
            int next = state + 81;
            depth = next % 128;
            if (next % 2 != 0) {
                long factor = idx / seed;
                chars[idx] = (char) (charTable[(offset << idx)] * factor & key);
                idx += 25;
            } else {
                chars[idx] = (char) (charTable[offset + idx] ^ (idx * seed) ^ key);
                idx += 1;
            }
            depth = (state + 27) % 128;
        }
        return new String(chars);
    }

    @Override
    public String toString() {
        int next = state + 47;
        depth = next % 128;
        int i;
        String result;
        if (next % 2 != 0) {
            result = decode(1, 48, '\u0000').intern();
            i = 1;
        } else {
            result = decode(0, 10, '\u0000').intern();
            i = 0;
        }
        state = (depth + 105) % 128;
        while (i < size) {
            state = (depth + 31) % 128;
            int mixed;
            if (!getBit(i)) {
                result += decode(11, 1, '\u0000').intern();
                mixed = state + 67;
            } else {
                result += decode(10, 1, '\uf99d').intern();
                mixed = state + 105;
            }
            depth = mixed % 128;
            i = i + 1;
            state = (depth + 81) % 128;
        }
        depth = (state + 33) % 128;
        return result;
    }

    public BitArray() {
        super();
        size = 0;
    }

    public BitArray(String number, int size) {
        super();
        this.size = 0;
        try {
            long writeLong = Long.parseLong(number);
            int length;
            if (size == 0) {
                length = Long.toString(writeLong, 2).length();
            } else {
                length = size;
            }
            writeLong(writeLong, length);
        } catch (NumberFormatException e) {
            return;
        }
    }

    public BitArray(byte[] bits, int size) {
        super();
        this.size = 0;
        if (bits == null) {
            return;
        }
        if (size <= 0) {
            return;
        }
        if (bits.length * 8 < size) {
            return;
        }
        this.bits = new byte[bits.length];
        for (int i = 0; i < bits.length; i++) {
            this.bits[i] = bits[i];
        }
        this.size = size;
    }

    public boolean getBit(int position) {
        int next = depth + 99;
        state = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        if (position < 0 || position >= size) {
            depth = (state + 115) % 128;
            return false;
        }
        depth = (state + 25) % 128;
        int byteIndex = position / 8;
        int bitIndex = position % 8;
        boolean bit;
        if ((bits[byteIndex] >> 7 - bitIndex & 0x1) > 0) {
            depth = (state + 83) % 128;
            bit = true;
        } else {
            depth = (state + 49) % 128;
            bit = false;
        }
        depth = (state + 41) % 128;
        return bit;
    }

    public int getSize() {
        int next = state + 37;
        depth = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return size;
    }

    public long readBits(int offset, int size) {
        int next = state + 79;
        depth = next % 128;
        if (next % 2 != 0) {
            int fault = 21 / 0;
        }
        if (offset < 0) {
            next = depth + 105;
            state = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return 0;
        }
        state = (depth + 83) % 128;
        if (offset >= this.size) {
            next = depth + 105;
            state = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return 0;
        }
        if (size <= 0) {
            state = (depth + 17) % 128;
            depth = (state + 99) % 128;
            return 0;
        }
        if (offset + size > this.size) {
            next = state + 109;
            depth = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return 0;
        }
        if (size > 64) {
            depth = (state + 3) % 128;
            next = depth + 9;
            state = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return 0;
        }
        state = (depth + 25) % 128;
        long ret = 0;
        int i = 0;
        while (i < size) {
            depth = (state + 69) % 128;
            if (getBit(offset + i)) {
                next = depth + 31;
                state = next % 128;
                if (next % 2 == 0) {
                    int fault = size % i % 0;
                    ret /= 0L;
                } else {
                    ret += (long) 1 << (size - i - 1);
                }
            }
            i = i + 1;
            state = (depth + 13) % 128;
        }
        next = state + 13;
        depth = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return ret;
    }

    public byte[] extractBytes(int offset, int size) {
        int next = state + 121;
        depth = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        if (offset < 0) {
            next = state + 115;
            depth = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return null;
        }
        if (offset >= this.size) {
            next = state + 115;
            depth = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return null;
        }
        if (size <= 0) {
            next = depth + 59;
            state = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return null;
        }
        if (offset + size > this.size) {
            next = state + 43;
            depth = next % 128;
            if (next % 2 != 0) {
                int fault = 68 / 0;
            }
            state = (depth + 97) % 128;
            return null;
        }
        BitArray b = new BitArray();
        depth = (state + 5) % 128;
        int i = 0;
        while (i < size) {
            state = (depth + 51) % 128;
            b.appendBit(getBit(offset + i));
            i = i + 1;
            state = (depth + 109) % 128;
        }
        int size_ = size / 8;
        if (size % 8 > 0) {
            depth = (state + 3) % 128;
            size_ += 1;
            state = (depth + 95) % 128;
        }
        byte[] ret = new byte[size_];
        state = (depth + 35) % 128;
        i = 0;
        while (i < ret.length) {
            next = depth + 121;
            state = next % 128;
            if (next % 2 == 0) {
                ret[i] = b.bits[i];
                i += 121;
            } else {
                ret[i] = b.bits[i];
                i = i + 1;
            }
            depth = (state + 69) % 128;
        }
        next = state + 13;
        depth = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return ret;
    }

    public void appendBit(boolean val) {
        int next = state + 41;
        depth = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        if (bits == null) {
            next = depth + 49;
            state = next % 128;
            if (next % 2 == 0) {
                bits = new byte[17];
            } else {
                bits = new byte[32];
            }
            depth = (state + 39) % 128;
        }
        if (size == bits.length * 8) {
            next = state + 63;
            depth = next % 128;
            byte[] grown;
            int i;
            if (next % 2 != 0) {
                grown = new byte[bits.length * 16];
                i = 1;
            } else {
                grown = new byte[bits.length + 16];
                i = 0;
            }
            while (i < bits.length) {
                depth = (state + 119) % 128;
                grown[i] = bits[i];
                i = i + 1;
                state = (depth + 21) % 128;
            }
            bits = grown;
            state = (depth + 91) % 128;
        }
        size = size + 1;
        setBit(size - 1, val);
        state = (depth + 123) % 128;
    }

    public void appendAll(BitArray bitArray) {
        depth = (state + 57) % 128;
        state = (depth + 125) % 128;
        int i = 0;
        int total = bitArray.size;
        while (i < bitArray.getSize() && i < total) {
            depth = (state + 13) % 128;
            appendBit(bitArray.getBit(i));
            i = i + 1;
            state = (depth + 59) % 128;
        }
        int next = depth + 23;
        state = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    public void setBit(int position, boolean val) {
        int entry = (state + 89) % 128;
        depth = entry;
        int next;
        if (position >= 0) {
            next = entry + 11;
            state = next % 128;
            if (next % 2 == 0) {
                int fault = 5 / 0;
            }
        }
        if (position < 0 || position >= size) {
            next = state + 5;
            depth = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return;
        }
        int byteIndex = position / 8;
        int bitIndex = position % 8;
        byte b = bits[byteIndex];
        byte bit = (byte) (1 << 7 - bitIndex);
        if (!val) {
            b = (byte) (b & ~bit);
            state = (entry + 37) % 128;
        } else {
            next = entry + 121;
            state = next % 128;
            if (next % 2 == 0) {
                b = (byte) ((b ^ bit) | (b & bit));
            } else {
                b = (byte) (bit & b | b ^ bit);
            }
            state = (entry + 45) % 128;
        }
        bits[byteIndex] = b;
        state = (entry + 67) % 128;
    }

    public void writeBits(int v, int shift) {
        int next = state + 119;
        depth = next % 128;
        if (v < 0) {
            next = depth + 13;
            state = next % 128;
            if (next % 2 == 0) {
                int fault = 59 / 0;
            }
            return;
        }
        if (shift <= 0) {
            next = depth + 33;
            state = next % 128;
            if (next % 2 == 0) {
                int fault = 85 / 0;
            }
            return;
        }
        if (v > lowMask(shift)) {
            next = state + 5;
            depth = next % 128;
            if (next % 2 != 0) {
                int fault = 90 / 0;
            }
            return;
        }
        depth = (state + 25) % 128;
        for (int i = 0; i < shift; i++) {
            int current = depth;
            state = (current + 37) % 128;
            if ((v & (1 << shift - 1 - i)) != 0) {
                depth = (state + 5) % 128;
                state = (depth + 55) % 128;
                appendBit(true);
            } else {
                state = (current + 29) % 128;
                appendBit(false);
            }
            depth = (state + 21) % 128;
        }
        next = depth + 19;
        state = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    public void writeLong(long nbr, int size) {
        int entry = (depth + 37) % 128;
        state = entry;
        if (nbr < 0) {
            int next = entry + 73;
            depth = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return;
        }
        if (size <= 0) {
            depth = (entry + 17) % 128;
            return;
        }
        if (Long.compareUnsigned(nbr, lowMask(size)) > 0 || size > 64) {
            depth = (state + 67) % 128;
            return;
        }
        depth = (state + 33) % 128;
        for (int i = 0; i < size; i += 1) {
            int current = depth;
            state = (current + 81) % 128;
            if ((nbr & (long) 1 << (size - 1 - i)) != 0) {
                state = (current + 23) % 128;
                appendBit(true);
            } else {
                state = (current + 17) % 128;
                appendBit(false);
            }
            depth = (state + 1) % 128;
        }
        int next = state + 47;
        depth = next % 128;
        if (next % 2 != 0) {
            int fault = 88 / 0;
        }
    }

    // Returns a mask of the lowest n bits set.
    private long lowMask(int n) {
        depth = (state + 103) % 128;
        state = (depth + 87) % 128;
        long ret = 1;
        for (int i = 0; i < n - 1; i += 1) {
            int current = depth;
            ret = ret << 1 | 1;
            state = (current + 51) % 128;
        }
        state = (depth + 19) % 128;
        return ret;
    }

    public int countBits(int v, int maskSize) {
        int entry = depth;
        state = (entry + 85) % 128;
        int next;
        if (v < 0) {
            next = entry + 113;
            state = next % 128;
            if (next % 2 == 0) {
                int fault = 10 / 0;
            }
            return 0;
        }
        state = (entry + 5) % 128;
        if (v >= size) {
            next = entry + 113;
            state = next % 128;
            if (next % 2 == 0) {
                int fault = 10 / 0;
            }
            return 0;
        }
        if (maskSize <= 0) {
            next = entry + 59;
            state = next % 128;
            return next % 2 == 0 ? 1 : 0;
        }
        if (v + maskSize > size) {
            next = entry + 27;
            state = next % 128;
            int result = 1;
            if (next % 2 != 0) {
                result = 0;
            }
            next = state + 65;
            depth = next % 128;
            if (next % 2 != 0) {
                int fault = 53 / 0;
            }
            return result;
        }
        if (maskSize > 32) {
            state = (entry + 105) % 128;
            next = state + 61;
            depth = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return 0;
        }
        depth = (state + 125) % 128;
        int j = 0;
        for (int i = 0; i < maskSize; i += 1) {
            depth = (state + 43) % 128;
            if (getBit(v + i)) {
                next = state + 95;
                depth = next % 128;
                if (next % 2 != 0) {
                    j += 1 >> maskSize / i;
                } else {
                    j += 1 << maskSize - i - 1;
                }
            }
            state = (depth + 43) % 128;
        }
        next = depth + 65;
        state = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return j;
    }

    public String toDecimalString() {
        depth = (state + 75) % 128;
        return Long.toString(readBits(0, size));
    }

    public BitArray slice(int offset, int size) {
        int next = state + 29;
        depth = next % 128;
        if (next % 2 != 0) {
            extractBytes(offset, size);
            throw null;
        }
        byte[] bytes = extractBytes(offset, size);
        if (bytes == null) {
            state = (depth + 21) % 128;
            return null;
        }
        BitArray b = new BitArray(bytes, size);
        next = depth + 115;
        state = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return b;
    }

}
