/*
 * Offers stateless string helpers through a shared instance: a long-number check, left padding,
 * hex and byte conversion, and extraction of eight-digit runs.
 */
package util.ui;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.CharsKt;

/** 字符串工具类  */
public final class StringUtils {
    public static final StringUtils INSTANCE = new StringUtils();


    /**
     * Accepts an optional sign followed by digits within long range. Null, an empty string or an
     * overflowing value throws inside parseLong and returns false.
     */
    public final boolean isLongNumber(String string) {
        try {
            Long.parseLong(string);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    /**
     * Example: "7" with '0' and size 3 becomes "07", then "007", and returns there.
     */
    public final String padStartTo(String string, char padChar, int size) {
        if (string.length() >= size) {
            return string;
        } else {
            String padded = padChar + string;
            while (true) {
                if (padded.length() >= size) {
                    return padded;
                }
                padded = padChar + padded;
            }
        }
    }


    public final byte[] hexToBytes(String str) {
        // An odd length drops the last character, so "abc" yields one byte from "ab". "ff" parses
        // to 255 and casts to the byte -1. A non-hex pair throws NumberFormatException.
        byte[] bArr = new byte[str.length() / 2];
        for (int i = 0; i < str.length() / 2; i++) {
            String substring = str.substring(i * 2, (i * 2) + 2);
            bArr[i] = (byte) Integer.parseInt(substring, CharsKt.checkRadix(16));
        }
        return bArr;
    }


    public final String bytesToHex(byte[] bytes) {
        Object[] objArr = {new BigInteger(1, bytes)};
        // BigInteger(1, bytes) reads the array as an unsigned number. Zero padding to twice the
        // byte count keeps leading zero bytes, so {0x00, 0x0F} formats as "000F".
        return String.format("%0" + (bytes.length << 1) + "X", Arrays.copyOf(objArr, objArr.length));
    }

    // Returns the last run of eight digits found in the source, or "" if there is none.
    public final String extractEightDigits(String source) {
        // Matches are found left to right without overlap, so "123456789" yields only "12345678".
        Matcher matcher = Pattern.compile("(|^)\\d{8}").matcher(source);
        String lastMatch = "";
        while (matcher.find()) {
            lastMatch = matcher.group();
        }
        return lastMatch;
    }
}
