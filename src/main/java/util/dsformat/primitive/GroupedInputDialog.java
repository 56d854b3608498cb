/*
 * Describes a grouped input dialog primitive of type IDG that passes 0 as the third base-class
 * argument and otherwise defers to DialogPrimitiveBase. Its description is the base description
 * prefixed with a constant built by decodeString. Its stateA and stateB are this class's own
 * static counters, separate from those in DecimalInputDialog.
 */
package util.dsformat.primitive;

import com.welrotec.idp.mobile.otp.dsformatting.Primitive;
import com.welrotec.idp.mobile.otp.dsformatting.primitive.GroupedInputDialogPrimitive;
import util.formatting.ConfigSource;

public class GroupedInputDialog extends DialogPrimitiveBase implements GroupedInputDialogPrimitive {

	public GroupedInputDialog(int prompt, String description, int minLength, int maxLength, ConfigSource tag) {
		super(prompt, description, 0, minLength, maxLength, tag);
	}

	@Override
	public String getDescription()
	{
		// The constant is 30 characters, rotated by 12 and reversed; the per-character offset is
		// mask 158 minus decodeKey 62, that is +96.
		String description = decodeString(30, 12, 158, true, "").intern() + super.getDescription();
		int tmp = stateB;
		int both = tmp & 0x15;
		int res = ((tmp ^ 0x15 | both) << 1) - ((tmp | 0x15) & ~both);
		stateA = res % 128;
		if (res % 2 == 0) {
			int crash = 17 / 0;
		}
		return description;
	}
	
	@Override
	public Primitive.PrimitiveType getType() {
		int tmp = stateB;
		stateA = ((tmp & 9) + (tmp | 9)) % 128;
		
		Primitive.PrimitiveType x = Primitive.PrimitiveType.IDG;
		int t2 = stateB;
		int res = (t2 & ~(33) | ~t2 & 33) - ~-(-((t2 & 33) << 1)) - 1;
		stateA = res % 128;
		if (res % 2 == 0) {
			int crash = 39 / 0;
		}
		return x;
	}

	// Decodes an obfuscated string: shifts each char, rotates the array and optionally reverses it.
	private static String decodeString(int length, int xor, int mask, boolean shuffle, String source) {
		char[] src = source != null ? source.toCharArray() : null;
		char[] tmp = new char[length];
		for (int i = 0; i < length; i++) {
			// The char cast wraps any result of the add and subtract into 0..65535.
			tmp[i] =  (char) (src[i] + mask);
			tmp[i] = (char) (tmp[i] - decodeKey); 
		}
		
		// Left rotation by xor places: with length 5 and xor 2, "abcde" becomes "cdeab".
		if (xor > 0) {
			char[] dest = new char[length];
			System.arraycopy(tmp, 0, dest, 0, length);
			System.arraycopy(dest, 0, tmp, length - xor, xor);
			System.arraycopy(dest, xor, tmp, 0, length - xor);
		}
		
		if (shuffle) {
			stateA = (stateB + 41) % 128;
			char[] dest = new char[length];
			stateB = (stateA + 3) % 128;
			for (int i = 0; i < length; i++) {
				int next = stateA + 45;
				stateB = next % 128;
				if (next % 2 != 0) {
					dest[i] = tmp[length << i << 1];
					i = i + 24 - 1;
				}
				else 
					dest[i] = tmp[length - i - 1];
			}
			tmp = dest;
		}
		return new String(tmp);
	}
	
	/**
	 * decodeKey is subtracted from every decoded character.
	 */
	private static int decodeKey = 62;  
	private static int stateA = 1; 
	private static int stateB = 0;
}
