package util.auth.ops;

import com.welrotec.idp.mobile.core.util.SecureString;

import util.device.StringHolder;
import util.error2.CodedException;
import util.crypto.block.CharMath;

class DeviceStrings
{
    // grid size handed to the CharMath helpers when decoding
    private static char gridSize = '\u0006';
    // control-flow bookkeeping; odd values on some paths end in a NullPointerException
    private static int primaryState = 1;
    private static int secondaryState;
    private static char[] alphabet = {};

    /**
     * Returns the supported name wrapped in a one-element array.
     *
     * @return an array holding the supported name
     */
    public static SecureString[] buildStrings()
    {
        SecureString[] strings = { new StringHolder(
            DeviceStrings.decodeString(
            "",
            (byte)118, 47/*0x2f*/).intern()) };

        int state = primaryState;
        int masked = state & 0x27;
        int next = masked + (state ^ 0x27 | masked);
        secondaryState = next % 128;
        if (next % 2 != 0)
        {
            throw null;
        }
        return strings;
    }

    /**
     * Returns the supported name.
     *
     * @return the supported name
     */
    public static SecureString createDefault()
    {
        StringHolder holder = new StringHolder(
            DeviceStrings.decodeString(
            "",
            (byte)118, 47/*0x2f*/).intern());

        int state = primaryState;
        int next = ((state | 7) << 1) - (state ^ 7);
        secondaryState = next % 128;
        if (next % 2 != 0)
        {
            throw null;
        }
        return holder;
    }

    /**
     * Checks that the given name is the supported one and creates the
     * matching <code>BlockCipher</code>.
     *
     * @param sss the name to check
     * @return a new <code>BlockCipher</code>
     * @throws CodedException with code 2 if the name is not supported
     */
    public static BlockCipher validateAndCreate(SecureString sss)
            throws CodedException
    {
        int state = secondaryState;
        int low = state & 0x23;
        int high = state | 0x23;
        int next = (low & high) + (high | low);
        primaryState = next % 128;
        if ((next % 2) == 0
                ?
            !sss.toString().equalsIgnoreCase(
                DeviceStrings.decodeString(
                "",
                (byte)116, 47/*0x2f*/).intern())
                :
            !sss.toString().equalsIgnoreCase(
                DeviceStrings.decodeString(
                "",
                (byte)118, 47/*0x2f*/).intern()))
        {
            throw new CodedException(
                2,

                sss +
                DeviceStrings.decodeString(
                "",
                (byte)58, 38/*0x26*/).intern());
        }

        NativeBridge7 nativeBridge7 = new NativeBridge7();

        int current = primaryState;
        int masked = current & 0x7b;
        int merged = -(-(current ^ 0x7b | masked));
        secondaryState = ((masked ^ merged) + ((merged & masked) << 1)) % 128;
        return nativeBridge7;
    }

    /**
     * Decodes a string two characters at a time using the alphabet grid.
     *
     * @param encoded the encoded characters
     * @param offset subtracted from characters that are decoded directly
     * @param length number of characters to decode
     * @return the decoded string
     */
    private static String decodeString(

        String encoded,
        byte offset,
        int length)
    {
        int entry = primaryState + 43;
        secondaryState = entry % 128;
        if (entry % 2 != 0)
        {
            throw null;
        }
        char source[] = ((encoded != null) ? encoded.toCharArray() : null);
        char table[] = alphabet;
        char size = gridSize;
        char result[] = new char[length];
        if ((length % 2) != 0)
        {
         secondaryState = ((primaryState + 101) % 128);
            length--;
            result[length] = (char)(source[length] - offset);
        }
        if (length > 1) 
        {
         primaryState = (secondaryState + 115) % 128;
          for(int index = 0; index < length; index += 2) 
           {
            char first = source[index];
            int pair = index + 1;
            char second = source[pair];
            if (first == second) 
            {
            result[index] = (char)(first - offset);
            result[pair] = (char)(second - offset);
            continue;  
            }

            int row1 = CharMath.divide(first, size);
            int col1 = CharMath.remainder(first, size);
            int row2 = CharMath.divide(second, size);
            int col2 = CharMath.remainder(second, size);

            if (col1 == col2) 
            {
               // same column: step the rows
                primaryState = ((secondaryState + 101) % 128);
                int shifted1 = CharMath.previousIndex(row1, size);
                int shifted2 = CharMath.previousIndex(row2, size);
                int r1 = CharMath.multiplyAdd(shifted1, col1, size);
                int r2 = CharMath.multiplyAdd(shifted2, col2, size);
                result[index] = table[r1];
                result[pair] = table[r2];
           } 
             else 
            {
              if (row1 == row2) 
              {
                // same row: step the columns
                int shifted1 = CharMath.previousIndex(col1, size);
                int shifted2 = CharMath.previousIndex(col2, size);
                int r1 = CharMath.multiplyAdd(row1, shifted1, size);
                int r2 = CharMath.multiplyAdd(row2, shifted2, size);
                result[index] = table[r1];
                result[pair] = table[r2];
              } 
               else 
              {
                // otherwise swap the columns
                int r1 = CharMath.multiplyAdd(row1, col2, size);
                int r2 = CharMath.multiplyAdd(row2, col1, size);
                result[index] = table[r1];
                result[pair] = table[r2];
              }
            }
          }
        }


        return new String(result);
        }
}
