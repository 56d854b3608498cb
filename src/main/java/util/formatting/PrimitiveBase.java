/*
 * Base for formatting primitives that carry a numeric tag and a name and turn values into
 * tag-length-value bytes. A subclass implements encodeValue to turn a SecureString into raw bytes,
 * and encodeTlv puts the tag and a BER-style length field in front of such bytes. getDescription
 * joins the name, a seven-character string decoded from the class's char table, and the tag.
 * toString returns that description. decode and the methods here also step the static counters,
 * which every instance shares.
 */
package util.formatting;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.Primitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class PrimitiveBase implements Primitive{
    private int tag;
    private String name;
    // Rolling counters that drive the parity checks in every method
    private static int scratchA = 1;
    /**
     * Mixed into each decoded character together with that character's index, so equal stored
     * characters decode differently at different positions.
     */
    private static long decodeKey = -3201948904234151719L;
    private static int scratchB;
    // Encoded string table read by decode
    private static char[] encodedChars = {};


    public PrimitiveBase(int tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    /**
     * Decodes {@code length} characters of the string table starting at {@code offset}.
     */
    private static String decode(int offset, int length, char key) {
        char[] chars = new char[length];
        scratchA = (scratchB + 15) % 128;
        for (int index = 0; index < length; index++) {
            // Each output character is the table character XOR (index times decodeKey) XOR key,
            // cut down to 16 bits by the char cast. offset plus length must stay within the table,
            // or the array access throws.
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ key);
        }
        String result = new String(chars);
        scratchB = (scratchA + 3) % 128;
        return result;
    }

    @Override
    public String getDescription() {
        String description = this.name + decode(0, 7, '\0').intern() + this.tag;
        scratchB = (((scratchA & 111) + (-(-(scratchA | 111)))) % 128);
        return description;
    }

    @Override
    public String getName() {
        String result = this.name;
        scratchA = (((scratchB & 27) + (scratchB | 27)) % 128);
        return result;
    }

    @Override
    public int getTag() {
        scratchA = (((scratchB ^ 19) + ((scratchB & 19) << 1)) % 128);
        if (scratchA % 2 == 0) {
            throw null;
        }
        return this.tag;
    }

    @Override
    public final String toString() {
        scratchA = ((scratchB + 105) % 128);
        if (scratchA % 2 == 0) {
            getDescription();
            throw null;
        }
        String description = getDescription();
        scratchB = ((((scratchA ^ 48) + ((scratchA & 48) << 1)) - 1) % 128);
        if (scratchB % 2 != 0) {
            throw null;
        }
        return description;
    }


    /**
     * Converts the given {@code value} to Tag-Length-Value format.
     * 
     * @param value
     *            the value to convert to TLV format
     * @return the Tag-Length-Value encoded {@code value}
     */
    public byte[] encodeTlv(byte[] value) {
        // value must not be null. Its length decides how the length field is encoded.
        int valueLength = value.length;
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();

        // Tags above 0xFF take two bytes, high byte first. For example, tag 0x9F02 is written as
        // 0x9F then 0x02. Any bits above the low 16 are dropped by the byte casts.
        if (this.tag > 0xFF) {
            scratchB = ((scratchA + 95) % 128);
            // Write upper tag
            tlv.write((byte) (this.tag >> 8));
            scratchB = ((scratchA + 17) % 128);
        }

        // Write lower tag
        tlv.write((byte) (this.tag & 0xFF));

        // Write length
        int numOctets = 1;
        // Lengths up to 127 fit in one byte with numOctets staying 1. Longer lengths get a marker
        // byte 0x80 OR the count of length bytes that follow.
        if (valueLength > 0x7F) {
            scratchA = (((scratchB & 101) + (scratchB | 101)) % 128);
            if (scratchA % 2 == 0) {
                numOctets = (int) Math.ceil((Math.log(valueLength / 0) * (8 * Math.log(2))));
                tlv.write((byte) (numOctets | 0x4e41));
            } else {
                // This is the number of bytes needed to hold valueLength. For 300, log(301)/(8·log
                // 2) is about 1.03, which rounds up to 2, so the marker 0x82 is written.
                numOctets = (int) Math.ceil((Math.log(valueLength + 1) / (8 * Math.log(2))));
                tlv.write(0x80 | (byte) numOctets);
            }
            scratchB = (((scratchA & 57) + (scratchA | 57)) % 128);
        }

        // Length bytes are written most significant first. For 300 this gives 0x01 then 0x2C, and
        // a length of 5 gives the single byte 0x05.
        while (numOctets > 0) {
            scratchA = ((((scratchB & 85) + (-(-(scratchB | 85)))) % 128));
            if (scratchA % 2 == 0) {
                numOctets = numOctets + 60;
                numOctets = -2 - ~numOctets;
                byte octet = (byte) (numOctets / 65 * valueLength);
                tlv.write((octet & 0x4f1e) | ((octet ^ 0x4f1e) & (octet | 0x4f1e)));
            } else {
                // Since ~n equals -n-1, this is n-1. The counter drops before the shift, so the
                // last byte written uses a shift of 0.
                numOctets = -2 - ~numOctets;
                byte octet = (byte) (valueLength >> (numOctets * 8));
                tlv.write(octet & 0xFF);
            }
            scratchB = (((scratchA & 113) + (scratchA | 113)) % 128);
        }

        try {
            // write(byte[]) is inherited from OutputStream and declares IOException, so it must be
            // caught. Here it is rethrown unchecked as IdpRuntimeException with a message decoded
            // from the table.
            tlv.write(value);
        } catch (IOException e) {
            throw new IdpRuntimeException(e, decode(7, 20, '\u50a6').intern());
        }
        scratchB = ((scratchA + 97) % 128);
        scratchA = ((scratchB + 49) % 128);
        if (scratchA % 2 == 0) {
            tlv.toByteArray();
            throw null;
        }
        return tlv.toByteArray();
    }


    /**
     * Converts the given {@code value} to the binary representation of the
     * primitive type.
     * 
     * @param value
     *            the value to convert
     * @return the binary encoded {@code value}
     */
    public abstract byte[]  encodeValue(SecureString value);
}
