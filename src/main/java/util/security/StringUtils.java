/*
 * Small helpers for numeric checks, left padding and hex conversion of byte arrays.
 */
package util.security;

import java.math.BigInteger;

public class StringUtils {
	
	public static boolean isNumeric(String numStr) {
		boolean isParsable = true;
		try {
			// Anything parseLong accepts counts, so a leading sign passes; null fails.
			Long.parseLong(numStr);
		} catch (NumberFormatException e) {
			isParsable = false;
		} 
		
		return isParsable;
	}

	public static String padLeft(String s, char padChar, int padLength) {
		
		// if length is already bigger, don't do anything
		if(s.length() >= padLength) {
			return s;
		}
		
		String padded = s;
		
		// pad it till it's correct length
		while(true){
			padded = padChar + padded;
			if (padded.length() >= padLength) break;
		}
				
		return padded;
	}

	public static byte[] hexToBytes(String s) {
		// An odd trailing digit is dropped: "ABC" gives the single byte 0xAB.
		byte[] val = new byte[s.length() / 2];
		for (int i = 0; i < s.length() / 2; i++) {
			int index = i * 2;
			val[i] = (byte) Integer.parseInt(s.substring(index, index + 2), 16);
		}
		return val;
	}

	public static String bytesToHex(byte[] bytes) {
		// The width is twice the byte count with zero fill, so leading zero bytes survive: {0x00,
		// 0x1F} gives "001F", in uppercase.
		return String.format("%0" + (bytes.length << 1) + "X", new BigInteger(1, bytes));
	}

}
