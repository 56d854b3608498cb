/*
 * Static byte helpers share the counters position and state, which most calls update with mod-128
 * arithmetic. extractKey digests the input and copies a short window chosen by the digest's last
 * byte, then wipes the digest. concat joins two arrays and treats null as empty. fillBytes packs
 * ASCII decimal digits two per byte after a header byte, then pads up to maxSeedLength.
 * decodeString turns message text back into a string, two chars at a time, with CharScrambler and
 * the four static keys.
 */
package util.text.codec;

import util.codec4.CipherUtil;
import util.codec4.NumericCodec;
import util.device.SecureCodec;
import util.entropy.SecureRandomSource;
import util.crypto.block.CharScrambler;

public final class SecureBytes
{
    private static int position;
    private static int state;
    /**
     * The four keys are passed to CharScrambler.decrypt in the order A, D, B, C.
     */
    private static char keyA;
    private static char keyB;
    private static char keyC;
    private static char keyD;

    /**
     * offset is the number of bytes returned, and values above 5 are rejected.
     */
    public static byte[] extractKey(byte[] input,final int offset){
        int state1 = (position + 65) % 128;
        state = state1;
        
        if(offset > 5){
            throw new IllegalArgumentException(decodeString("").intern());
        }
        // Null input is digested as an empty array.
        if(input == null){
            input = new byte[0];
            state = (position + 9) % 128;
        } else {
            position = (state1 + 125) % 128;
        }
        byte[] cipherText = null;
        byte[] result;
        
        try 
        {            
            cipherText = CipherUtil.digest(decodeString("").intern(), input, 0,input.length);
            // the low nibble of the last byte selects where the key starts
            int  pos = cipherText[cipherText.length -1] & 15;
            byte [] buffer = new byte[offset];
            // With a last digest byte of 0x3A, pos is 10, so offset 4 copies digest bytes 10 to
            // 13.
            result = SecureCodec.copyOfRange(cipherText, pos, offset + pos);
        }       
        finally
        {
            // The digest is wiped here, after the slice is taken and also when copying throws.
            SecureCodec.wipeBytes(cipherText);
        }
        position = (state + 121) % 128;
        return result;
    }    
    
    /**
     * With arrays of 3 and 2 bytes the result has 5, the first at 0..2 and the second at 3..4.
     */
    public static byte[] concat(byte[] one, byte[] two) {

        int next = position + 105;
        state = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        
        if (one == null){
            one = new byte[0];
            position = (state + 15) % 128;
        }

        if (two == null){
            next = position + 113;
            state = next % 128;
            // A null second array becomes an empty array, or a single zero byte when next is even.
            two = next % 2 == 0 ? new byte[1] : new byte[0];
            position = (state + 5) % 128;
        }
        byte[] buffer = new byte[one.length + two.length];
        SecureCodec.copyBytesInto(one, 0, buffer, 0, one.length);
        SecureCodec.copyBytesInto(two, 0, buffer, one.length, two.length);
       
        next = position + 67;
        state = next % 128;
        if (next % 2 == 0) {
            int trap = 92 / 0;
        }
        return buffer;
    }

    private static String decodeString(String s) {
        if (s != null) {
            state = (position + 63) % 128;
            char[] chars = s.toCharArray();
            position = (state + 41) % 128;
            s = new String(chars);
        }
        char[] chars = s.toCharArray();
        char[] decoded = new char[chars.length];
        // Chars are decoded in pairs, each pair in place before it is stored.
        for (int i = 0; i < chars.length; i += 2) {
            position = (state + 91) % 128;
            final char[] pair = { chars[i], chars[i + 1] };
            CharScrambler.decrypt(pair, keyA, keyD, keyB, keyC);
            decoded[i] = pair[0];
            decoded[i + 1] = pair[1];
        }
        // the first decoded char holds the length of the text
        final char length = decoded[0];
        // Any decoded chars after 1 + length are dropped.
        return new String(decoded, 1, length);
    }

    static {
        // Sets the four decryption keys and starts state at 1; position keeps its default of zero.
        keyA = '\uec4b';
        keyB = '\u0cab';
        keyC = '\u8744';
        keyD = '\u474c';
        state = 1;
    }

    /**
     * Rejects a seed that is null, longer than maxSeedLength, shorter than minSeedLength or not
     * all decimal bytes; the result has requestedLength bytes.
     */
    public static byte[] fillBytes(byte[] seed, int minSeedLength, int maxSeedLength, int requestedLength, boolean timeStampMode, SecureRandomSource randomGenerator){
         
        int next = state + 47;
        position = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        
        if (seed == null) {
            throw new IllegalArgumentException(decodeString("").intern());
        }
        
        if (seed.length > maxSeedLength) {
            throw new IllegalArgumentException(decodeString("").intern());
        }
        
        next = position + 21;
        state = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
                
        if (seed.length < minSeedLength) {
            throw new IllegalArgumentException(decodeString("").intern());
        } 
        
        if (!NumericCodec.isDecimalBytes(seed))
        {
            throw new IllegalArgumentException(decodeString("").intern());
        }
        // requestedLength must reach index (maxSeedLength + 1) / 2, or padding overruns the array:
        // maxSeedLength 6 needs at least 4 bytes.
        byte[] factorBuffer = new byte[requestedLength];        
        // first byte holds the digit count flagged with 0x10, the digits follow as nibbles
        factorBuffer[0] = (byte) (0x000000FF & seed.length | 0x10);
        
        position = (state + 103) % 128;
               
        // When next is odd, digit i goes to byte i/2+1, high nibble for even i and low nibble for
        // odd i, so seed "123" gives 0x13, 0x12, 0x30.
        for (int i = 0; i < seed.length; i++) {            
            next = position + 119;
            state = next % 128;
            
            if (next % 2 == 0 ? 1 == i : 1 == (i & 1)) {
                int  idx = i / 2 + 1;
                factorBuffer[idx] |= (byte) (seed[i] - '0');
                position = (state + 7) % 128;
            } else {
                int  idx = i / 2 + 1;
                factorBuffer[idx] = (byte) ((seed[i] - '0') << 4);
                position = (state + 49) % 128;
            }
            position = (state + 101) % 128;
        }
        
        int count = seed.length;
        next = state + 47;

        // pads the remaining positions up to the maximum length
        while (true) {
            position = next % 128;
            if (count >= maxSeedLength) {
                break;
            }
            next = position + 5;
            state = next % 128;
            if (next % 2 == 0) {
                int trap = 82 / 0;
            }
               
            byte pad;
            // Outside timestamp mode each pad nibble is 0xF; in timestamp mode it is a random
            // digit 0..9, the sign bit cleared before mod 10.
            if (!timeStampMode) {
                position = (state + 39) % 128;
                pad = 15;
            } else {
                position = (state + 11) % 128;
                pad = (byte) ((randomGenerator.nextInt() & 0x7FFFFFFF) % 10);
                position = (state + 37) % 128;
            }
                
            // Continuing "123" with maxSeedLength 6 and no timestamp: count 3 gives 0x3F, counts 4
            // and 5 give 0xFF, so the bytes end 13 12 3F FF.
            if (1 == (count & 1)) {
                next = position + 19;
                state = next % 128;
                if (next % 2 == 0) {
                    int idx = 0 / (count >> 5);
                    factorBuffer[idx] |= pad;
                } else {
                    int idx = count / 2 + 1;
                    factorBuffer[idx] |= pad;
                }
            } else {
                factorBuffer[count / 2 + 1] = (byte) (pad << 4); 
                position = (state + 85) % 128;
            }
            count++;      
            next = state + 55;
        }        
                
        next = position + 103;
        state = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return factorBuffer;
    }
}
