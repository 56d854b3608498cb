package util.auth.ops;

import com.welrotec.idp.mobile.core.util.SecureString;

import util.codec.HexCodec;
import util.error2.CodedException;

import java.util.Vector;

/**
 * Helpers for hex strings and dot-separated numeric strings.
 */
class HexParser
{
    private static int tableSeed;
    private static byte[] byteTable;
    // control-flow bookkeeping; odd values on some paths end in an exception
    private static int primaryState;
    private static int secondaryState;
    // subtracted from every character in decodeText
    private static int charOffset;

  static {
    HexParser.initTable();
    HexParser.primaryState = 0;
    HexParser.secondaryState = 1;
    HexParser.charOffset = 141;
  }

    /**
     * Wraps the given bytes in a secure string.
     *
     * @param bz the bytes
     * @return the secure string or null if bz is null
     */
    public static SecureString toSecureString(byte bz[])
    {
        int state = HexParser.secondaryState;
        int doubled = (state | 0x19) << 1;
        int negated = -(~state & 0x19 | state & ~0x19);
        int next = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
        HexParser.primaryState = next;
        if (bz == null)
        {
            int masked = next & 0x2b;
            int merged = -(-(next ^ 0x2b | masked));
            HexParser.primaryState = ((HexParser.secondaryState =
                ((masked & merged) + (masked | merged)) % 128) + 101) % 128;
            return null;
        }
        SecureString sss = HexCodec.toSecureString(bz);

        int current = HexParser.secondaryState;
        int left = (current ^ 3 | current & 3) << 1;
        int right = -(~current & 3 | current & ~3);
        int total = (left & right) + (right | left);
        HexParser.primaryState = total % 128;
        if (total % 2 != 0)
        {
            throw null;
        }
        return sss;
    }


   private static void initTable()
   {
      byteTable = new byte[]{};
      tableSeed = 226;
   }

    /**
     * Splits the string at every separator and returns the non-empty parts.
     *
     * @param abcStr a string
     * @return the parts of the string
     */
    private static String[] splitTokens(String abcStr)
    {
        abcStr = abcStr + HexParser.decodeText(1, 1, 187,
            true, "").intern();
        Vector<String> tokens = new Vector<>();

        try
        {
            int length = abcStr.length();
            int state = HexParser.primaryState;
            int masked = state & 0x55;
            int doubled = (state ^ 0x55 | masked) << 1;
            int negated = -((state | 0x55) & ~masked);
            HexParser.secondaryState = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
            int start = 0;
            while (start < length)
            {
                int loopState = HexParser.primaryState;
                int loopMasked = loopState & 0x13;
                HexParser.secondaryState = (loopMasked - ~(loopState ^ 0x13 | loopMasked) - 1) % 128;
                int end = abcStr.indexOf(
                    HexParser.decodeText(1, 1, 187,
                    true, "").intern(), start);
                if (end < start)
                {
                     break;
                }
                int addState = HexParser.primaryState;
                HexParser.secondaryState = ((addState ^ 9) + ((addState & 9) << 1)) % 128;
                if (end > start)
                {
                    tokens.addElement(abcStr.substring(start, end));
                }
                start = end + 1;
                int stepState = HexParser.primaryState;
                int sum = (stepState & 0x6e) + (stepState | 0x6e);
                HexParser.secondaryState = (~sum + (sum << 1)) % 128;
            }

            int endState = HexParser.primaryState;
            int endMasked = endState & 0x73;
            int endMerged = endState ^ 0x73 | endMasked;
            HexParser.secondaryState = ((endMasked ^ endMerged) + ((endMerged & endMasked) << 1)) % 128;
        }
        catch (Exception ignored)
        {
            // keep the parts collected so far
        }


        String parts[] = new String[tokens.size()];
        tokens.copyInto(parts);

        int state = HexParser.primaryState;
        int masked = state & 0x65;
        int merged = state ^ 0x65 | masked;
        HexParser.secondaryState = ((masked & merged) + (merged | masked)) % 128;
        return parts;
    }

    /**
     * Builds a string from the byte table.
     *
     * @param valueSeed sets the first byte
     * @param indexSeed sets where reading in the table starts
     * @param lengthSeed sets the length of the result
     * @return the built string
     */
    private static String decodeBytes(byte valueSeed,
        int indexSeed, byte lengthSeed)
    {
        int lengthStep = lengthSeed * 3;
        int value = 103 - valueSeed * 2;
        byte table[] = byteTable;
        int position = 4 - indexSeed * 3;
        byte bz[] = new byte[10 - lengthStep];
        int last = 9 - lengthStep;
        int index;
        if (table == null)
        {
            int shifted = value + -position;
            position++;
            value = shifted - 7;
            index = 0;
        }
        else
        {
            index = 0;
        }
        while (true)
        {
            bz[index] = (byte)value;
            if (index == last)
            {
                return new String(bz, 0);
            }
            byte step = table[position];
            index++;
            position++;
            value = value + -step - 7;
        }
    }

    /**
     * Checks the string with <code>HexCodec</code>, splits it and checks
     * that there are at most two parts and that each part is a decimal
     * number.
     *
     * @param xsA the string to check
     * @return true if the string is valid
     * @throws CodedException with code 2 if the string is not valid
     */
    public static boolean verifyNumericParts(String xsA)
        throws CodedException
    {
        int state = HexParser.primaryState;
        int doubled = (state | 3) << 1;
        int negated = -(~state & 3 | state & ~3);
        int next = (doubled & negated) + (negated | doubled);
        HexParser.secondaryState = next % 128;
        String parts[];
        if (next % 2 == 0)
        {
            HexCodec.validateHex(xsA);
            parts = splitTokens(xsA);
        }
        else
        {
            HexCodec.validateHex(xsA);
            parts = splitTokens(xsA);
        }
        if (parts.length > 2)
        {
            throw new CodedException(
                2,
                HexParser.decodeText(67, 20, 232,
                false, "").intern());
        }

        int current = HexParser.secondaryState;
        int low = current & 0x65;
        int high = current | 0x65;
        HexParser.primaryState = (((low | high) << 1) - (high ^ low)) % 128;
        int i = 0;
        while (i < parts.length)
        {
            int before = HexParser.secondaryState;
            int flipped = before ^ 0x13;
            int carry = (before & 0x13) << 1;
            HexParser.primaryState = ((flipped ^ carry) + ((carry & flipped) << 1)) % 128;
            try
            {
                Integer.parseInt(parts[i]);
            }
            catch (NumberFormatException err)
            {
                StringBuilder xs2 =
                    new StringBuilder().append(
                    HexParser.decodeText(76, 75, 230,
                    false, "").intern()
                    );

                String detail;

                try
                {
                    Class<?> type = NumberFormatException.class;
                    byte zero = (byte)0;
                    byte nameSeed = (byte)zero;
                    detail = (String)type.getMethod(
                        HexParser.decodeBytes(zero, nameSeed, (byte)nameSeed), null).
                        invoke(err, null);
                }
                catch (Throwable failure)
                {
                    Throwable cause = failure.getCause();
                    if (cause != null)
                    {
                        throw rethrow(cause);
                    }
                    throw rethrow(failure);
                }

                throw new CodedException(
                    2,
                    xs2.append(detail).toString()
                    );
            }
            i = i + 1;
            int after = HexParser.primaryState;
            int doubledAfter = (after | 0xd) << 1;
            int negatedAfter = -(after ^ 0xd);
            HexParser.secondaryState = (((doubledAfter | negatedAfter) << 1) -
                (negatedAfter ^ doubledAfter)) % 128;
        }

        int pp = (HexParser.primaryState + 119) % 128;
        HexParser.secondaryState = pp;
        HexParser.primaryState = (pp + 67) % 128;
        HexParser.primaryState = ((pp & ~0x27 | ~pp & 0x27) +
            ((pp & 0x27) << 1)) % 128;
        return true;
    }

    /**
     * Checks if the string is of a hex format.
     *
     * @param x the characters to check
     * @return true if every character is a hex digit
     */
    private static boolean isHex(String x)
    {
        int state = HexParser.secondaryState;
        int masked = state & 0x37;
        int next = ((state | 0x37) & ~masked) - ~(masked << 1) - 1;
        HexParser.primaryState = next % 128;
        char rr[] = x.toCharArray();
        int current = HexParser.primaryState;
        HexParser.secondaryState = (-2 - ~((current & 0x34) + (current | 0x34))) % 128;

        int k = 0;
        while (k < rr.length)
        {
            int q1 = HexParser.secondaryState;
            int v1 = q1 & 0x35;
            int merged = -(-(q1 ^ 0x35 | v1));
            int sum = (v1 & merged) + (merged | v1);
            HexParser.primaryState = sum % 128;
            if (sum % 2 != 0
                    ? Character.digit(rr[k], 103) == -1
                    : Character.digit(rr[k], 16) == -1)
            {
                int first = (HexParser.primaryState + 23) % 128;
                HexParser.secondaryState = first;
                int second = (((first | 0x53) << 1) - (first ^ 0x53)) % 128;
                HexParser.primaryState = second;
                int added = (second & 0x74) + (second | 0x74);
                int third = ~added + (added << 1);
                HexParser.secondaryState = third % 128;
                if (third % 2 == 0)
                {
                    throw null;
                }
                return false;
            }
            int p = HexParser.secondaryState;
            int pm = p & 0x31;
            HexParser.primaryState = (pm + (p ^ 0x31 | pm)) % 128;
            k++;
            HexParser.primaryState = (p + 75) % 128;
        }

        int last = HexParser.secondaryState;
        int doubled = ((last | 0x54) << 1) - (last ^ 0x54);
        HexParser.primaryState = (~doubled + (doubled << 1)) % 128;
        return true;
    }

    /**
     * Verifies that the given string is a hex string and decodes it.
     *
     * @param xa the hex string
     * @return the decoded bytes, or null if xa is null
     * @throws CodedException with code 2 if xa is not a hex string
     */
    public static byte[] fromHex(String xa)
        throws CodedException
    {
        int state = HexParser.secondaryState;
        HexParser.primaryState = (state + 111) % 128;
        if (xa == null)
        {
            int first = ((state ^ 0x31) + ((state & 0x31) << 1)) % 128;
            HexParser.primaryState = first;
            int second = ((first | 3) << 1) - ~-(~first & 3 | first & ~3) - 1;
            HexParser.secondaryState = second % 128;
            if (second % 2 == 0)
            {
                throw null;
            }
            return null;
        }
        if (!HexParser.isHex(xa))
        {
            throw new CodedException(
                2,
                HexParser.decodeText(43, 16, 237,
                false, "").intern());
        }

        byte[] decoded = HexCodec.decodeHex(xa);

        int next = HexParser.primaryState + 75;
        HexParser.secondaryState = next % 128;
        if (next % 2 == 0)
        {
            int trap = 4 / 0;
        }
        return decoded;
    }

    /**
     * Decodes a string by shifting, rotating and optionally reversing its
     * characters.
     *
     * @param count number of characters
     * @param shift rotation applied to the characters
     * @param offset added to each character before charOffset is removed
     * @param reverse whether to reverse the result
     * @param encoded the encoded characters
     * @return the decoded string
     */
   private static String decodeText(int count, int shift, int offset, boolean reverse, String encoded)
   {
        HexParser.primaryState = (HexParser.secondaryState + 83) % 128;
        char source[] = ((encoded != null) ? encoded.toCharArray() : null);
        char chars[] = new char[count];
        int j = 0;

       for (int i = 0; i < count; i++)
       {
           HexParser.secondaryState = (HexParser.primaryState + 111) % 128;
           chars[i] = (char)((char)(source[i] + offset) - charOffset);
       }

       if (shift > 0)
       {
           HexParser.primaryState = (HexParser.secondaryState + 63) % 128;
           char copy[] = new char[count];
           System.arraycopy(chars, 0, copy, 0, count);
           int rest = count - shift;
           System.arraycopy(copy, 0, chars, rest, shift);
           System.arraycopy(copy, shift, chars, 0, rest);
       }
       if (reverse)
       {
           int sh = HexParser.secondaryState;
           HexParser.primaryState = (sh + 107) % 128;
           char reversed[] = new char[count];
           HexParser.primaryState = (sh + 121) % 128;
           for (; j < count; j++)
           {
               reversed[j] = chars[count - j - 1];
           }
           chars = reversed;
       }
       String result = new String(chars);

       int next = HexParser.secondaryState + 29;
       HexParser.primaryState = next % 128;
       if (next % 2 != 0)
       {
           throw null;
       }
       return result;
   }

    // throws a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
