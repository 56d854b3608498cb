/*
 * Serializes an outgoing message to JSON with the shared Gson instance and encodes it with a
 * charset name that decrypt rebuilds from the encoded table and the offsets set in the static
 * block. The parity of the counter character picks one of two delta and mask pairs for that call.
 * A rejected charset is reported as an OobException carrying the exception's text, read
 * reflectively through a name from decodeName. serialize and decrypt both advance the static
 * counters character and counter.
 */
package util.messaging.handlers;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;
import com.welrotec.idp.mobile.oob.messagehandler.OobOutgoingMessageHandler;

import java.io.UnsupportedEncodingException;

import util.serial.adapters.GsonProvider;

public class StringOutgoingHandler implements OobOutgoingMessageHandler {

	@Override
	public byte[] serialize(OobOutgoingMessage outgoingMessage) throws OobException {
		try {
			// With character at 0, branch is 121, which is odd, so the second pair (75, 67) is
			// used.
			int branch = character + 121;
			counter = branch % 128;
			String json;
			String charset;
			if (branch % 2 == 0) {
				json = GsonProvider.getGson().toJson(outgoingMessage);
				charset = decrypt(619236543, (short) 56, 1942647389, (byte) 107, -1).intern();
			} else {
				json = GsonProvider.getGson().toJson(outgoingMessage);
				charset = decrypt(619236543, (short) 75, 1942647389, (byte) 67, -1).intern();
			}
			byte[] bytes;
			try {
				bytes = json.getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				String message;
				// The exception text is read through a method looked up by its encoded name
				try {
					Class type = UnsupportedEncodingException.class;
					byte zero = (byte) 0;
					byte zeroCopy = zero;
					message = (String) type.getMethod(decodeName(zero, zeroCopy, zeroCopy), null).invoke(e, null);
				} catch (Throwable reflectError) {
					Throwable cause = reflectError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectError;
				}
				throw new OobException(e, message);
			}
			int next = counter + 119;
			character = next % 128;
			if (next % 2 != 0) {
				throw null;
			}
			return bytes;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	private static byte[] encoded;
	private static int seed;
	static {
		// The fields declared further down have no initializers, so the values assigned here
		// stand; Java allows assigning a static field before its declaration.
		initNameData();
		character = 0x0;
		counter = 1;
		encoded = new byte[]{
		};
		data = 6;
		byteState = -619236543;
		charState = -1942647304;
	}
	private static int character;
	private static int counter;
	private static short[] shortData;
	private static byte[] nameData;
	private static int data;
	private static int byteState;
	private static int charState;

	// Decodes an encrypted string constant
	private static String decrypt(int index, short delta, int base, byte mask, int lengthOffset) {
		StringBuilder sb = new StringBuilder();
		int shift = data;
		// Both calls pass lengthOffset -1 and data is 6, so length is 5 and is not read from the
		// table.
		int length = lengthOffset + shift;
		int pos = 1;
		boolean loadSeed;
		// Only a computed length of -1 makes the length come from the table, at an index offset by
		// byteState.
		if (length == -1) {
			counter = (character + 53) % 128;
			loadSeed = true;
		} else {
			character = (counter + 119) % 128;
			loadSeed = false;
		}
		if (loadSeed) {
			byte[] bytes = encoded;
			if (bytes != null) {
				int branch = character + 115;
				counter = branch % 128;
				length = (byte) (branch % 2 == 0 ? bytes[index - byteState] << shift : bytes[byteState + index] + shift);
			} else {
				length = (short) (shortData[byteState + index] + shift);
			}
		}
		if (length > 0) {
			// For the calls made, index plus byteState cancels, so bytePointer starts at 3 and
			// walks down to 0 over the four later characters.
			int bytePointer = index + length - 2 + byteState + (loadSeed ? 1 : 0);
			// The first character is base plus charState; each later one adds a table entry
			// transformed by delta and mask.
			char next = (char) (base + charState);
			sb.append(next);
			for (; pos < length; pos++) {
				byte[] bytes = encoded;
				int previous;
				if (bytes != null) {
					previous = bytePointer - 1;
					// The sum is narrowed to a byte before the xor with mask, and += narrows the
					// result back to char, so the running value wraps at 16 bits.
					next += (byte) (bytes[bytePointer] + delta) ^ mask;
				} else {
					short[] shorts = shortData;
					previous = bytePointer - 1;
					next += (short) (shorts[bytePointer] + delta) ^ mask;
					counter = (character + 107) % 128;
				}
				bytePointer = previous;
				sb.append(next);
			}
		}
		return sb.toString();
	}
	/**
	 * Fills the table decodeName reads and sets seed.
	 */
	private static void initNameData() {
		nameData = new byte[]{
		};
		seed = 18;
	}
	// Decodes a short name from the byte table
	private static String decodeName(short start, byte length, int offset) {
		// pos is incremented before each read, so with offset 0 the first table byte used is at
		// index 4.
		int pos = 0x3 - offset * 0x4;
		byte[] bytes = nameData;
		int value = 103 - start * 3;
		int doubled = length * 0x2;
		// Here length enlarges the output, giving ten bytes when it is zero; later bytes subtract
		// each table byte plus 7.
		byte[] out = new byte[doubled + 0xA];
		int last = doubled + 9;
		int i = -1;
		if (bytes == null) {
			value = value + -last - 0x7;
		}
		while (true) {
			i++;
			out[i] = (byte) value;
			if (i == last) {
				return new String(out, 0x0);
			}
			pos++;
			value = value + -bytes[pos] - 0x7;
		}
	}

	/**
	 * Casting to the inferred type T lets a checked throwable escape undeclared.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
