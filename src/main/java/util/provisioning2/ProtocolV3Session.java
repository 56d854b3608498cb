/*
 * Holds a version-3 provisioning result and checks its sizes at construction. The version comes
 * from MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3, and all other arguments go straight to
 * ProvisioningResult. Protocol type 1 needs length 16 and 16 bytes of cipher text. Type 2 accepts
 * the length and cipher-text pairs 20/32, 32/32 or 64/64, and other types are not checked. A
 * failed check raises IllegalArgumentException with a message built by getText.
 */
package util.provisioning2;

import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import util.crypto.block.CharMath;

public class ProtocolV3Session extends ProvisioningResult {
	
	public ProtocolV3Session(byte protocolType, int length, int flags, int slot,
			byte[] iv, byte[] cipherText) {
		
		super(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion(), protocolType, length, flags, slot, iv,
				cipherText);
		
		switch (protocolType) {
		
		case 1:
			// The check runs after super, so the base constructor has already received the
			// arguments; a null cipherText fails here with NullPointerException.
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
			// Throws only when none of the three allowed pairs matches; for example, length 20
			// with 32 bytes passes, while length 32 with 64 bytes fails.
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
		// With an odd count, the last char has no partner, so it is shifted on its own and left
		// out of the pair loop; the calls here pass 18, so this step is skipped.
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
					int firstRow = CharMath.divide(first, width);
					int firstColumn = CharMath.remainder(first, width);
					int secondRow = CharMath.divide(second, width);
					int secondColumn = CharMath.remainder(second, width);
					// Same column: each char moves to previousIndex of its row in that column.
					if (firstColumn == secondColumn) {
						index = (state + 1) % 128;
						int shiftedFirst = CharMath.previousIndex(firstRow, width);
						int shiftedSecond = CharMath.previousIndex(secondRow, width);
						int firstIndex = CharMath.multiplyAdd(shiftedFirst, firstColumn, width);
						int secondIndex = CharMath.multiplyAdd(shiftedSecond, secondColumn, width);
						result[i] = table[firstIndex];
						result[next] = table[secondIndex];
						index = (state + 3) % 128;
					} else if (firstRow == secondRow) {
						int shiftedFirst = CharMath.previousIndex(firstColumn, width);
						int shiftedSecond = CharMath.previousIndex(secondColumn, width);
						int firstIndex = CharMath.multiplyAdd(firstRow, shiftedFirst, width);
						int secondIndex = CharMath.multiplyAdd(secondRow, shiftedSecond, width);
						result[i] = table[firstIndex];
						result[next] = table[secondIndex];
					} else {
						// Different row and column: each char keeps its row and takes the other
						// char's column.
						int firstIndex = CharMath.multiplyAdd(firstRow, secondColumn, width);
						int secondIndex = CharMath.multiplyAdd(secondRow, firstColumn, width);
						result[i] = table[firstIndex];
						result[next] = table[secondIndex];
					}
				}
			}
		}
		return new String(result);
	}

}
