/*
 * Describes a dialog input for a decimal amount with exactly two fraction digits, reporting format
 * DECIMAL_TWO_FRACTION_DIGITS and type DID. Input is checked for a '.' or ',' third from the end
 * followed by two digits. The separator is then removed and the digits-only text goes to the base
 * class for its own checks. Conversion to bytes removes the separator the same way, keeps only the
 * last prefixLength characters and lets the base class encode them. Two static counters, stateA
 * and stateB, are read and rewritten on most calls and choose between branches.
 */
package util.dsformat.primitive;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.DsDataFormatException;
import com.welrotec.idp.mobile.otp.dsformatting.InputPrimitive;
import com.welrotec.idp.mobile.otp.dsformatting.Primitive;
import com.welrotec.idp.mobile.otp.dsformatting.primitive.DecimalInputDialogPrimitive;
import util.device.StringHolder;
import util.formatting.ConfigSource;

public class DecimalInputDialog extends DialogPrimitiveBase implements DecimalInputDialogPrimitive {

	/**
	 * Passes 12 as the third base-class argument alongside the caller's prompt, description and
	 * length limits.
	 */
	public DecimalInputDialog(int prompt, String description, int minLength, int maxLength, ConfigSource tag) {
		super(prompt, description, 12, minLength, maxLength, tag);
	}

	@Override
	public String getDescription() {
		// The base description is prefixed with a constant produced by decodeXor; intern() returns
		// the pooled canonical copy of that string.
		String s = decodeXor("").intern() + super.getDescription();
		int tmp = stateB;
		int res = ((tmp ^ 11 | tmp & 11) << 1) - (~tmp & 11 | tmp & ~11);
		stateA = res % 128;
		if (res % 2 != 0) {
			throw null;
		}
		return s;
	}

	@Override
	public InputPrimitive.InputFormat getInputFormat() {
		try {
			int tmp = stateA + 61;
			stateB = tmp % 128;
			InputPrimitive.InputFormat item;
			if (tmp % 2 == 0) {
				item = InputPrimitive.InputFormat.DECIMAL_TWO_FRACTION_DIGITS;
				try {
					byte zero = (byte) 0;
					byte minusOne = (byte) (zero - 1);
					((Integer) Object.class.getMethod(decodeName(zero, minusOne, (byte) (minusOne + 1)), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
				} catch (Throwable t) {
					Throwable n = t.getCause();
					if (n != null) throw n;
					throw t;
				}
			} else {
				item = InputPrimitive.InputFormat.DECIMAL_TWO_FRACTION_DIGITS;
			}
			// Both branches assign the same format, so the counter only decides which path runs.
			return item;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	@Override
	public Primitive.PrimitiveType getType() {
		try {
			int tmp = stateB;
			int mixed = tmp ^ 83;
			int res = ((tmp & 83 | mixed) << 1) - ~-mixed - 1;
			stateA = res % 128;
			Primitive.PrimitiveType type;
			if (res % 2 != 0) {
				type = Primitive.PrimitiveType.DID;
				try {
					byte zero = (byte) 0;
					byte minusOne = (byte) (zero - 1);
					((Integer) Object.class.getMethod(decodeName(zero, minusOne, (byte) (minusOne + 1)), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
				} catch (Throwable t) {
					Throwable n = t.getCause();
					if (n != null) throw n;
					throw t;
				}
			} else {
				type = Primitive.PrimitiveType.DID;
			}
			int tmp1 = stateA;
			stateB = ((tmp1 ^ 72) + ((tmp1 & 72) << 1) - 1) % 128;
			return type;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	// Keeps only the last prefixLength characters when the data is longer.
	public String stripPrefix(String data) {
		
		int tmp = stateA;
		int res = (tmp & 105) + (tmp | 105);
		stateB = res % 128;
		
		// prefixLength comes from the base class; when it is zero, or data is no longer than it,
		// data is returned as given.
		check: {
			if (res % 2 == 0) {
				int length = prefixLength;
				int crash = 5 / 0;
				if (length == 0) {
					break check;
				}
			} else if (prefixLength == 0) {
				break check;
			}
			if (data.length() > prefixLength) {
				int tm231 = stateA;
				int both = tm231 & 123;
				stateB = (both + (tm231 ^ 123 | both)) % 128;

				int lenData = data.length();
				int negPrefix = -prefixLength;
				int diff = ~negPrefix & lenData | ~lenData & negPrefix;
				int carry = (negPrefix & lenData) << 1;
				// The start index is data.length() - prefixLength: diff and carry are the XOR and
				// the shifted AND of the operands, and (diff & carry) + (carry | diff) equals
				// their sum. For "1234567" with prefixLength 4 this is substring(3, 7), giving
				// "4567".
				data = data.substring((diff & carry) + (carry | diff), lenData);
				stateB = (stateA + 79) % 128;
			}
		}
		
		int te = stateA;
		int m1 = te & 23;
		int m2 = te ^ 23 | m1;
		int res2 = (m1 & m2) + (m2 | m1);
		stateB = res2 % 128;
		if (res2 % 2 == 0) {
			throw null;
		}
		return data;
	}

	/**
	 * Validation runs on the text from data.toString() before the separator is removed, so for
	 * "12,50" the base class receives "1250".
	 */
	@Override
	public final void assertInputData(SecureString data) {
		String s = data.toString();
		assertInputData(s);
		s = toMachineTransmittableString(s);
		super.assertInputData(new StringHolder(s));
		int tmp = stateA;
		stateB = (((tmp | 9) << 1) - (tmp ^ 9)) % 128;
	}

	// Requires a '.' or ',' separator followed by two digits at the end of the input.
	private static void assertInputData(String data) {
		int tmp = stateB + 103;
		stateA = tmp % 128;
		// Inputs shorter than three characters are rejected here, before charAt(length - 3) could
		// get a negative index.
		if (tmp % 2 != 0 ? data.length() < 3 : data.length() < 4) 
			throw new DsDataFormatException(decodeXor("").intern());
		
		int length = data.length();
		// (length & ~2) + (length | ~2) equals length + ~2, that is length - 3, the third
		// character from the end; for "12,50" that is index 2, the ','.
		char searchedChar = data.charAt((length & ~2) + (length | 0xfffffffd));
		if (searchedChar != '.') {
			int te = stateB;
			int sum = (te ^ 26) + ((te & 26) << 1);
			int res = ~sum + (sum << 1);
			stateA = res % 128;
			// Either separator is accepted; any other character in that position throws
			// DsDataFormatException.
			if (res % 2 != 0 ? searchedChar != ',' : searchedChar != ',') 
				throw new DsDataFormatException(decodeXor("").intern());
		}
		
		if (Character.isDigit(data.charAt(data.length() - 2))) {
			int te = stateB;
			int m1 = te & 45;
			int m2 = te | 45;
			stateA = (((m1 | m2) << 1) - (m2 ^ m1)) % 128;
			int length1 = data.length();
			int minusTwo = (~length1 | length1) << 1;
			int next = -~length1;
			// (minusTwo & next) + (next | minusTwo) equals minusTwo + next, and with minusTwo = -2
			// and next = length + 1 that is length - 1, the last character.
			if (Character.isDigit(data.charAt((minusTwo & next) + (next | minusTwo)))) {
				int tm231 = stateB;
				int m3 = tm231 & 43;
				int m4 = tm231 | 43;
				int res = (m3 ^ m4) + ((m4 & m3) << 1);
				stateA = res % 128;
				if (res % 2 != 0) {
					int crash = 81 / 0;
				}
				// A failed digit check falls through to the exception below.
				return;
			}
		}
		throw new DsDataFormatException(decodeXor("").intern());
	}

	// Decodes a string from seedTable.
	private static String decodeName(short address, short seed, short length) {
		// The output holds length * 3 + 8 bytes: the first is 2 * address + 104, and each later
		// byte is the previous value minus the next seedTable byte plus 3.
		int l = length * 3;
		int j = (2 * address) + 104;
		int i = 4 + seed;
		byte[] p = seedTable; 
		byte[] obj2 = new byte[l + 8];
		int last = l + 7;
		int k = -1;
		if (p == null) 
			j = i + -last + 3;
		while (true) 
		{
			k++;
			obj2[k] = (byte) j;
			i++;
			if (k == last) 
				return new String(obj2, 0);
		  	j = j + -p[i] + 3; 
		}
	}

	private static byte[] seedTable;
	private static int seedValue = 57;
	/**
	 * stateA and stateB are shared by every instance and by the static helpers; each update stores
	 * its new value modulo 128.
	 */
	private static int stateA = 0;
	private static int stateB = 1;
	
	/**
	 * key is XORed into every character produced by decodeXor.
	 */
	private static long key = 203034547997246568L;

	/**
	 * Fills seedTable and seedValue once when the class loads, before any decodeName call can read
	 * them.
	 */
	static 
	{ 
		initTable(); 
	}

	@Override
	public byte[] toBytes(String data) {
		int tm231 = stateB + 77;
		stateA = tm231 % 128;
		
		// For "1234,56" with prefixLength 4, the separator is removed to give "123456", the last
		// four characters "3456" are kept, and the base class encodes those.
		byte[] by;
		if (tm231 % 2 != 0) {
			by = super.toBytes(stripPrefix(toMachineTransmittableString(data)));
			int crash = 38 / 0;
		}
		else {
			by = super.toBytes(stripPrefix(toMachineTransmittableString(data)));
		}
		return by;
	}

	// Removes the decimal separator (the third character from the end).
	private static String toMachineTransmittableString(String data) {
		int l = data.length();
		// The bit expressions reduce to length - 3 for the end of the first part and length - 2
		// for the start of the second, for both even and odd lengths, so "12,50" becomes "12" +
		// "50" = "1250".
		String b = new StringBuilder().append(data, 0, (l ^ 0xfffffffe) + ((l & ~1) << 1) - 1)
				.append(data, (l & 1 | ~l & ~1) - ~((l & ~1) << 1) - 1, l).toString();
		
		int tmp = stateB;
		int m1 = tmp & 91;
		int shifted = (tmp ^ 91 | m1) << 1;
		int neg = -((tmp | 91) & ~m1);
		stateA = ((shifted ^ neg) + ((neg & shifted) << 1)) % 128;
		
		return b;
	}

	private static void initTable() 
	{
		seedTable = new byte[]{}; 
		seedValue = 57; 
	}

	// Decodes an obfuscated string: each char after the first is XORed with its index times the first char and the key.
	private static String decodeXor(String s) {
		
		Object object = s;
		if (s != null) {
			int tmp31 = stateA + 61;
			stateB = tmp31 % 128;
			if (tmp31 % 2 == 0) {
				object = s.toCharArray();
				int crash = 68 / 0;
			} else {
				object = s.toCharArray();
			}
			stateB = (stateA + 97) % 128;
		}
		
		char[] chs = (char[]) object;
		// The first character is the per-string multiplier and is left out of the result, so the
		// output is one character shorter than the input; the char cast keeps the low 16 bits of
		// each XOR.
		char result1 = chs[0];
		int cnt = 1;
		char[] tmp = new char[chs.length - 1];
		while (cnt < chs.length) {
			int tm = stateB;
			tmp[cnt - 1] = (char) (int) (chs[cnt] ^ cnt * result1 ^ key);
			cnt++;
			stateA = (tm + 61) % 128;
		}
		return new String(tmp);
	}

	/**
	 * The cast to T is unchecked and erased, so checked exceptions pass through without a throws
	 * clause; the RuntimeException return type lets callers write throw sneakyThrow(t).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
