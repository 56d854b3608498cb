/*
 * Encodes a char array as an ASN.1 BMPString with tag 30: the length is two bytes per char, and
 * each char is written big-endian. Equality and hashing compare the char contents through Arrays
 * from Bouncy Castle.
 */
package util.asn1.codec;

import java.io.IOException;

import org.bouncycastle.util.Arrays;

public class DerBmpString extends Asn1Primitive {
    private final char[]     chars;

    /**
     * basic constructor
     * @param chars the characters of the string.
     */
    public DerBmpString(
        char[]  chars)
    {
        // The array is stored as given, so later changes by the caller change this value.
        this.chars = chars;
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(chars);
    }

    @Override
    public String toString() {
        return getString();
    }

    @Override
    public int encodedLength() {
        // Three chars give 6 content bytes, so the total is 1 + lengthOfLength(6) + 6.
        return Asn1Lengths.lengthOfLength(2 * chars.length) + 1 + (2 * chars.length);
    }

    @Override
    public void encode(
        Asn1OutputStream    out) throws IOException
    {
        out.writeByte(30);
        out.writeLength(2 * chars.length);
        for (int i = 0; i != chars.length; i++)
        {
            char    c = chars[i];

            // The high byte goes first; 'A' (0x0041) is written as 0x00 then 0x41.
            out.writeByte((byte)(c >> 8));
            out.writeByte((byte)c);
        }
    }

    @Override
    public boolean equalsPrimitive(Asn1Primitive           o)
    {
        // Only another instance of this class can compare equal, even if some other type holds the
        // same text.
        if (!(o instanceof DerBmpString))
        {
            return false;
        }

        DerBmpString s = (DerBmpString)o;

        return Arrays.areEqual(chars, s.chars);
    }

    public String getString()
    {
        return new String(chars);
    }

    @Override
    public boolean isConstructed() {
        return false;
    }
}
