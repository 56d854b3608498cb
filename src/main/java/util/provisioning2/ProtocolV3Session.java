package util.provisioning2;

import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import util.core.impl.chars.CharMath;

public class ProtocolV3Session extends ProvisioningResult {
	
	public ProtocolV3Session(byte protocolType, int length, int flags, int slot,
			byte[] iv, byte[] cipherText) {
		
		super(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion(), protocolType, length, flags, slot, iv,
				cipherText);
		
		switch (protocolType) {
		
		case 1:
			if (cipherText.length != 16) {
				throw new IllegalArgumentException(getText("",
						(byte) 101, 18).intern());
			}
		
			if (length != 16) {
				throw new IllegalArgumentException(getText("",
						(byte) 101, 18).intern());
			}
			
			break;
			
		case 2:
			if ((length != 20 || cipherText.length != 32)
					&& (length != 32 || cipherText.length != 32)
					&& (length != 64 || cipherText.length != 64)) {
				throw new IllegalArgumentException(getText("",
						(byte) 101, 18).intern());
			}
			
			break;
		}
	}

	private static int index = 1;
	
	private static int state;
	
	private static char[] alphabet = {};

	private static char separator = 4;

	// Decodes the text two characters at a time using the alphabet grid.
	private static String getText(String s, byte shift, int count) {
		char[] source = (char[]) (s != null ? s.toCharArray() : s);
		char[] table = alphabet;
		char width = separator;
		char[] result = new char[count];
		if (count % 2 != 0) {
			count--;
			result[count] = (char) (source[count] - shift);
		}
		if (count > 1) {
			state = (index + 29) % 128;
			for (int i = 0; i < count; i += 2) {
				char first = source[i];
				int next = i + 1;
				char second = source[next];
				if (first == second) {
					state = (index + 117) % 128;
					result[i] = (char) (first - shift);
					result[next] = (char) (second - shift);
				} else {
					int firstRow = CharMath.rowOf(first, width);
					int firstColumn = CharMath.columnOf(first, width);
					int secondRow = CharMath.rowOf(second, width);
					int secondColumn = CharMath.columnOf(second, width);
					if (firstColumn == secondColumn) {
						index = (state + 1) % 128;
						int shiftedFirst = CharMath.shift(firstRow, width);
						int shiftedSecond = CharMath.shift(secondRow, width);
						int firstIndex = CharMath.indexOf(shiftedFirst, firstColumn, width);
						int secondIndex = CharMath.indexOf(shiftedSecond, secondColumn, width);
						result[i] = table[firstIndex];
						result[next] = table[secondIndex];
						index = (state + 3) % 128;
					} else if (firstRow == secondRow) {
						int shiftedFirst = CharMath.shift(firstColumn, width);
						int shiftedSecond = CharMath.shift(secondColumn, width);
						int firstIndex = CharMath.indexOf(firstRow, shiftedFirst, width);
						int secondIndex = CharMath.indexOf(secondRow, shiftedSecond, width);
						result[i] = table[firstIndex];
						result[next] = table[secondIndex];
					} else {
						int firstIndex = CharMath.indexOf(firstRow, secondColumn, width);
						int secondIndex = CharMath.indexOf(secondRow, firstColumn, width);
						result[i] = table[firstIndex];
						result[next] = table[secondIndex];
					}
				}
			}
		}
		return new String(result);
	}

}
