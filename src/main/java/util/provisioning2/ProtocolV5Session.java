/*
 * Holds a version-5 provisioning result. It passes its fields to ProvisioningResult along with the
 * V5 version and a new eight-byte array, which Java fills with zeros, and then checks sizes by
 * protocol type. Type 1 needs length 16 and 16 bytes of cipher text; type 2 accepts 20/32, 32/32,
 * 64/64 or 250/256. Error messages come from getText, which builds chars from static tables and
 * then converts the builder through a method found by reflection, whose name is produced by
 * decodeLookupName from lookupTable.
 */
package util.provisioning2;

import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import java.util.Map;

/**
 * Provisioning protocol version 5
 */
public class ProtocolV5Session extends ProvisioningResult {

	private static int lookupSize;
	private static byte[] lookupTable = null;
	private static short[] shortTable;
	private static int stateA;
	private static int stateB;
	private static byte[] byteTable;
	private static int lengthOffset;
	private static int indexOffset;
	private static int charOffset;

	static {
		initLookupTable();
		stateA = 0;
		stateB = 1;
		byteTable = new byte[] {};
		lengthOffset = 5;
		indexOffset = -1024176271;
		charOffset = 1266135680;
	}
	
	public ProtocolV5Session(byte protocolType, int length, int flags, int slot,
			int options, byte[] iv, byte[] nonce, byte[] data, byte[] cipherText,
			byte[] salt, byte[] hash, Map<String, String> headers, int algorithm) {

		super(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion(),
				protocolType, length, flags, slot,
				options, new byte[8], iv, nonce, data,
				cipherText, salt, hash, headers, algorithm);

		switch (protocolType) {
		
		case 1:
			if (cipherText.length != 16) {
				throw new IllegalArgumentException(getText(1024176271, (short) 32, -1266135607, (byte) 0, 13).intern());
			}
		
			if (length != 16) {
				throw new IllegalArgumentException(getText(1024176271, (short) 32, -1266135607, (byte) 0, 13).intern());
			}
			
			break;
			
		case 2:
			if ((length != 20 || cipherText.length != 32)
					&& (length != 32 || cipherText.length != 32)
					&& (length != 64 || cipherText.length != 64)
					&& (length != 250 || cipherText.length != 256)) {
				throw new IllegalArgumentException(getText(1024176271, (short) 32, -1266135607, (byte) 0, 13).intern());
			}
			
			break;
		}
	}

	/**
	 * Builds count + lengthOffset chars. The first char is first + charOffset, and each later char
	 * adds (table entry + delta) XOR mask to the previous one, reading the table backwards from
	 * index start + length − 2 + indexOffset + fromTable.
	 */
	private static String getText(int start, short delta, int first, byte mask, int count) {
		try {
			StringBuilder builder = new StringBuilder();
			int offset = lengthOffset;
			int length = count + offset;
			int pos = 1;
			int fromTable;
			// length is −1 only when count equals −1 − lengthOffset, and then it is read from the
			// tables. With lengthOffset 5 and count 13, length is 18, so the table branch is
			// skipped.
			if (length == -1) {
				stateB = (stateA + 63) % 128;
				fromTable = 1;
			} else {
				fromTable = 0;
			}
			// The length may itself be read from the tables.
			if (fromTable != 0) {
				int state = stateA;
				stateB = (state + 87) % 128;
				byte[] bytes = byteTable;
				if (bytes != null) {
					int next = state + 11;
					stateB = next % 128;
					byte value = next % 2 == 0 ? (byte) (bytes[start << indexOffset] << offset)
							: (byte) (bytes[indexOffset + start] + offset);
					state += 53;
					stateB = state % 128;
					length = value;
				} else {
					length = (short) (shortTable[indexOffset + start] + offset);
				}
			}
			if (length > 0) {
				int index = start + length - 2 + indexOffset + fromTable;
				char c = (char) (first + charOffset);
				builder.append(c);
				for (; pos < length; pos++) {
					byte[] bytes = byteTable;
					int nextIndex;
					short step;
					// byteTable is used when it is present; shortTable is read only when byteTable
					// is null.
					if (bytes != null) {
						nextIndex = index - 1;
						step = (byte) (bytes[index] + delta);
					} else {
						short[] shorts = shortTable;
						nextIndex = index - 1;
						step = (short) (shorts[index] + delta);
					}
					// The compound assignment narrows to char, so the running value wraps modulo
					// 65536.
					c += step ^ mask;
					index = nextIndex;
					builder.append(c);
				}
			}
			try {
				// The conversion method is looked up by name.
				Class<Object> type = Object.class;
				byte zero = (byte) 0;
				byte same = (byte) zero;
				// The builder is converted to the result String through a no-argument method found
				// by reflection; if the invoked method threw, its cause is rethrown instead of the
				// reflection wrapper.
				return (String) type.getMethod(decodeLookupName(zero, same, (byte) same), null).invoke(builder, null);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	private static void initLookupTable() {
		lookupTable = new byte[] {};
		lookupSize = 13;
	}

	// Builds a method name used for a reflective lookup.
	private static String decodeLookupName(byte count, int start, byte seed) {
		int index = 4 - start * 2;
		byte[] table = lookupTable;
		int value = 116 - seed * 3;
		int n = count * 3;
		byte[] out = new byte[n + 8];
		int last = n + 7;
		decode: {
			int step;
			int pos;
			if (table == null) {
				step = last;
				pos = 0;
			} else {
				pos = 0;
				out[pos] = (byte) value;
				if (pos == last) {
					break decode;
				}
				pos++;
				step = table[index];
			}
			while (true) {
				value = value + -step + 2;
				index++;
				out[pos] = (byte) value;
				if (pos == last) {
					break;
				}
				pos++;
				step = table[index];
			}
		}
		// With a high byte of 0, each byte becomes the char of the same unsigned value (0–255).
		return new String(out, 0);
	}

	/**
	 * Lets any Throwable, including checked ones, leave getText undeclared; callers write throw
	 * rethrow(...) so the compiler accepts the path.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
