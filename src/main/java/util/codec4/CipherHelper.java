/*
 * Derives key material from a password by chaining a MAC over a salt plus block index, XOR-folding
 * each round into an output block, and joining blocks until the requested length is filled. derive
 * builds a 23-byte salt, passes it with the password to deriveKey, and wipes the salt afterwards.
 * deriveKey calls computeBlock once per block, which uses MacHelper.compute and xorInto. Every
 * method rewrites the shared static flowState and flowCounter, and their parity picks between
 * alternative branches, so the path taken depends on earlier calls.
 */
package util.codec4;

import util.store.MethodMarker;
import util.sdk.core.cipher.BlockCipher;
import util.device.SecureCodec;

public final class CipherHelper
{
    // Counters feeding the opaque branch conditions below.
    private static int flowState = 1;
    private static int flowCounter;
    private static long charMask = 4427810423410906974L;
    private static char[] encodedChars = {};

    private CipherHelper()
    {
        super();
    }

    /**
     * Rebuilds a string from encodedChars starting at offset, XORing each char with index times
     * charMask and with mask; offset plus length must stay inside encodedChars.
     */
    private static String decode(int offset, int length, char mask)
    {
        char[] chars = new char[length];
        flowCounter = (flowState + 11) % 128;
        for (int index = 0; index < length; index++)
        {
            flowState = (flowCounter + 119) % 128;
            chars[index] = (char) (encodedChars[offset + index] ^ index * charMask ^ mask);
        }
        return new String(chars);
    }

    // XORs mask into target in place.
    public static void xorInto(byte[] target, byte[] mask)
    {
        int seed = flowState + 99;
        flowCounter = seed % 128;
        int index;
        // The parity of flowState + 99 decides whether the XOR starts at index 0 or index 1.
        if (seed % 2 != 0)
        {
            index = 1;
        }
        else
        {
            index = 0;
        }
        flowCounter = (flowState + 85) % 128;
        // Bounded only by target.length, so mask must be at least as long as target for every
        // index the loop reaches.
        while (index < target.length)
        {
            int loopSeed = flowState + 75;
            flowCounter = loopSeed % 128;
            // On an odd loopSeed the index jumps by 73 instead of 1, skipping the bytes in
            // between.
            if (loopSeed % 2 != 0)
            {
                target[index] = (byte) (target[index] ^ mask[index]);
                index += 73;
                continue;
            }
            target[index] = (byte) (target[index] ^ mask[index]);
            index++;
        }
        flowCounter = (flowState + 13) % 128;
    }

    /**
     * The parity of flowCounter + 55 selects the parameters: 3 iterations for a 16-byte key, or 5
     * iterations for a 95-byte key.
     */
    public static byte[] derive(byte[] password)
    {
        int seed = flowCounter + 55;
        flowState = seed % 128;
        byte[] salt;
        byte[] derived;
        if (seed % 2 != 0)
        {
            salt = buildSalt();
            // The finally block wipes the salt even when deriveKey throws.
            try
            {
                derived = deriveKey(BlockCipher.DEFAULT, password, salt, 3, 16);
            }
            finally
            {
                SecureCodec.wipeBytes(salt);
            }
        }
        else
        {
            salt = buildSalt();
            try
            {
                derived = deriveKey(BlockCipher.DEFAULT, password, salt, 5, 95);
            }
            finally
            {
                SecureCodec.wipeBytes(salt);
            }
        }
        int exitSeed = flowCounter + 43;
        flowState = exitSeed % 128;
        if (exitSeed % 2 == 0)
        {
            throw null;
        }
        return derived;
    }

    /**
     * Returns a new 23-byte array filled from a fixed source and passed through xorInto; derive
     * owns it and wipes it after use.
     */
    private static byte[] buildSalt()
    {
        int seed = flowState + 75;
        flowCounter = seed % 128;
        byte[] salt;
        if (seed % 2 != 0)
        {
            byte[] source = {};
            salt = new byte[23];
            System.arraycopy(source, 1, salt, 0, 23);
            xorInto(salt, new byte[]{});
        }
        else
        {
            byte[] source = {};
            salt = new byte[23];
            System.arraycopy(source, 0, salt, 0, 23);
            xorInto(salt, new byte[]{});
        }
        return salt;
    }

    // One output block: salt followed by the big-endian block index, chained through the MAC and XOR-accumulated.
    @MethodMarker
    private static byte[] computeBlock(BlockCipher prf, byte[] password, byte[] salt, int iterations, int blockIndex)
    {
        int seed = flowState + 13;
        flowCounter = seed % 128;
        int round = 0;
        // Only the low byte of blockIndex is written into the counter, so a bound of 255 keeps the
        // encoding exact; which bound applies depends on flowState parity.
        if (seed % 2 != 0 ? 13444 < blockIndex : 255 < blockIndex)
        {
            throw new IllegalArgumentException(decode(0, 18, '\0').intern());
        }
        byte[] block = new byte[prf.getOutputLength()];
        byte[] input = new byte[salt.length + 4];
        byte[] counter = {0, 0, 0, 0};
        // Example: blockIndex 2 gives the counter bytes 00 00 00 02, appended after the salt.
        counter[3] = (byte) blockIndex;
        System.arraycopy(salt, 0, input, 0, salt.length);
        System.arraycopy(counter, 0, input, salt.length, 4);
        flowCounter = (flowState + 105) % 128;
        byte[] chain = input;
        // The do-while runs the MAC at least once even when iterations is zero or negative; each
        // round's output is the next round's input and is XORed into block.
        do
        {
            chain = MacHelper.compute(prf.getAlgorithm(), password, chain);
            xorInto(block, chain);
            round++;
        }
        while (round < iterations);
        flowState = (flowCounter + 109) % 128;
        // Intermediate buffers are wiped here; block itself is returned, and deriveKey wipes it
        // after copying.
        SecureCodec.wipeBytes(chain);
        SecureCodec.wipeBytes(counter);
        SecureCodec.wipeBytes(input);
        flowState = (flowCounter + 71) % 128;
        return block;
    }

    // Concatenates derived blocks until keyLength bytes are filled.
    @MethodMarker
    public static byte[] deriveKey(BlockCipher prf, byte[] password, byte[] salt, int iterations, int keyLength)
    {
        int seed = flowState + 103;
        int state = seed % 128;
        flowCounter = state;
        byte[] output;
        int blocks;
        if (seed % 2 != 0)
        {
            output = new byte[keyLength];
            blocks = 1;
        }
        else
        {
            output = new byte[keyLength];
            blocks = 0;
        }
        flowState = (state + 43) % 128;
        // Counts blocks as the ceiling of keyLength over the MAC output length. Example: with
        // 32-byte output and keyLength 95, blocks goes 0, 1, 2, 3 and stops at 96 >= 95.
        while (prf.getOutputLength() * blocks < keyLength)
        {
            int loopSeed = flowState + 19;
            flowCounter = loopSeed % 128;
            if (loopSeed % 2 != 0)
            {
                blocks += 50;
            }
            else
            {
                blocks += 1;
            }
            flowCounter = (flowState + 93) % 128;
        }
        // Bytes taken from the final block; in the example above 95 - 2 * 32 = 31.
        int lastLength = keyLength - (blocks - 1) * prf.getOutputLength();
        flowState = (flowCounter + 17) % 128;
        int offset = 0;
        int blockIndex = 1;
        // Block indices start at 1, matching the counter computeBlock appends to the salt.
        while (blockIndex <= blocks)
        {
            int loopSeed = flowState + 49;
            flowCounter = loopSeed % 128;
            if (loopSeed % 2 != 0)
            {
                computeBlock(prf, password, salt, iterations, blockIndex);
                throw null;
            }
            byte[] block = computeBlock(prf, password, salt, iterations, blockIndex);
            // Only the last block is cut to lastLength; every earlier block is copied whole.
            if (blockIndex == blocks)
            {
                int tailSeed = flowCounter + 73;
                flowState = tailSeed % 128;
                if (tailSeed % 2 == 0)
                {
                    System.arraycopy(block, 1, output, offset, lastLength);
                    offset %= lastLength;
                }
                else
                {
                    System.arraycopy(block, 0, output, offset, lastLength);
                    offset += lastLength;
                }
            }
            else
            {
                System.arraycopy(block, 0, output, offset, prf.getOutputLength());
                int chunk = prf.getOutputLength();
                flowCounter = (flowState + 57) % 128;
                offset += chunk;
            }
            // Each block is wiped as soon as its bytes are copied into output.
            SecureCodec.wipeBytes(block);
            blockIndex++;
            flowState = (flowCounter + 31) % 128;
        }
        int exitSeed = flowCounter + 65;
        flowState = exitSeed % 128;
        if (exitSeed % 2 == 0)
        {
            throw null;
        }
        return output;
    }
}
