/*
 * Turns an outgoing message into bytes: serialize converts it to JSON through the shared Gson
 * instance and encodes that text with a charset name that decrypt produces at run time. The static
 * fields are set once in the static block; decrypt reads charData and escape, and both serialize
 * and decrypt rewrite the counters stateA and stateB, reduced modulo 128. If the charset is
 * rejected, the exception's text is fetched reflectively through a method name that decodeName
 * builds from nameData, and it is wrapped in an OobException. Any other throwable leaves through
 * rethrow$ unchanged.
 */
package util.messaging.handlers;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;
import com.welrotec.idp.mobile.oob.messagehandler.OobOutgoingMessageHandler;

import java.io.UnsupportedEncodingException;

import util.cipher.CharGrid;
import util.serial.adapters.GsonProvider;

public class BytesOutgoingHandler implements OobOutgoingMessageHandler {

	private static int seed;
	private static byte[] nameData = null;
	private static int stateA;
	private static int stateB;
	private static char escape;
	private static char[] charData;
	static {
		initNameData();
		stateA = 0;
		stateB = 1;
		escape = 3;
		charData = new char[]{
		};
	}

	@Override
	public byte[] serialize(OobOutgoingMessage outgoingMessage) throws OobException {
		try {
			int counter = stateB;
			int masked = counter & 0x43;
			int doubled = (counter ^ 0x43 | masked) << 1;
			int negated = -((counter | 0x43) & ~masked);
			// The bit mixing reduces to (stateB + 0x43) % 128, since twice (x | k) minus (x ^ k)
			// equals x + k; with stateB at 1 this gives 68.
			stateA = ((doubled & negated) + (negated | doubled)) % 128;
			String json = GsonProvider.getGson().toJson(outgoingMessage);
			byte[] data;
			try {
				data = json.getBytes(decrypt("", (byte) 89, 5).intern());
			} catch (UnsupportedEncodingException e) {
				String message;
				// The exception text is read through a method looked up by its encoded name
				try {
					Class type = UnsupportedEncodingException.class;
					byte zero = (byte) 0;
					byte zeroCopy = zero;
					// decodeName(0, 0, 0) supplies the method name; a null parameter list and null
					// arguments make this a call to a no-argument method on the caught exception.
					message = (String) type.getMethod(decodeName(zero, zeroCopy, zeroCopy), null).invoke(e, null);
				} catch (Throwable reflectError) {
					// Reflection wraps a failure of the invoked method in
					// InvocationTargetException, so its cause is rethrown when present; otherwise
					// the reflection error itself propagates.
					Throwable cause = reflectError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectError;
				}
				throw new OobException(e, message);
			}
			int current = stateB;
			int low = current & 0x1f;
			int mixed = -(-(current ^ 0x1f | low));
			// Reduces to (stateB + 31) % 128 by the same identity as above.
			stateA = (((low | mixed) << 1) - (mixed ^ low)) % 128;
			return data;
		} catch (Throwable undeclared$) {
			// rethrow$ lets checked throwables pass out of a method that does not declare them.
			throw rethrow$(undeclared$);
		}
	}
	/**
	 * Fills the table decodeName reads and sets seed.
	 */
	private static void initNameData() {
		nameData = new byte[]{
		};
		seed = 0x37;
	}
	// Decodes an encrypted string constant using a character grid
	private static String decrypt(String input, byte shift, int length) {
		char[] byteArray = (char[]) (input != null ? input.toCharArray() : input);
		char[] charByteArray = charData;
		char carrier = escape;
		char[] s3 = new char[length];

		// An odd length decodes the last character alone by subtracting shift, leaving an even
		// count for the pair loop; with length 5, index 4 is handled here and pairs 0-1 and 2-3
		// below.
		if (length % 2 != 0) {
			stateB = (stateA + 87) % 128;
			length--;
			s3[length] = (char) (byteArray[length] - shift);
		}
		if (length > 1) {
			for (int i = 0; i < length; i += 2) {
				int branch = stateB + 21;
				stateA = branch % 128;
				char first;
				char second;
				if (branch % 2 != 0) {
					first = byteArray[i];
					second = byteArray[i];
					if (first == second) {
						s3[i] = (char) (first - shift);
						s3[i + 1] = (char) (second - shift);
						continue;
					}
				} else {
					first = byteArray[i];
					second = byteArray[i + 1];
					if (first == second) {
						s3[i] = (char) (first - shift);
						s3[i + 1] = (char) (second - shift);
						continue;
					}
				}

				// Unequal pairs are located in the grid: decod1 and decod2 come from columnOf,
				// decod4 and decod3 from rowOf.
				int decod1 = CharGrid.columnOf(first, carrier);
				int decod4 = CharGrid.rowOf(first, carrier);
				int decod2 = CharGrid.columnOf(second, carrier);
				int decod3 = CharGrid.rowOf(second, carrier);

				// Same row: each column is moved by CharGrid.shift and the resulting cell is read
				// from charData.
				if (decod4 == decod3) {
					int shiftedFirst = CharGrid.shift(decod1, carrier);
					int shiftedSecond = CharGrid.shift(decod2, carrier);
					int firstIndex = CharGrid.cellIndex(shiftedFirst, decod4, carrier);
					int secondIndex = CharGrid.cellIndex(shiftedSecond, decod3, carrier);
					s3[i] = charByteArray[firstIndex];
					s3[i + 1] = charByteArray[secondIndex];
					stateB = (stateA + 93) % 128;
				} else if (decod1 == decod2) {
					int shiftedFirst = CharGrid.shift(decod4, carrier);
					int shiftedSecond = CharGrid.shift(decod3, carrier);
					int firstIndex = CharGrid.cellIndex(decod1, shiftedFirst, carrier);
					int secondIndex = CharGrid.cellIndex(decod2, shiftedSecond, carrier);
					s3[i] = charByteArray[firstIndex];
					s3[i + 1] = charByteArray[secondIndex];
				} else {
					// Otherwise the first output takes the first character's column with the
					// second's row, and the second output the reverse.
					int firstIndex = CharGrid.cellIndex(decod1, decod3, carrier);
					int secondIndex = CharGrid.cellIndex(decod2, decod4, carrier);
					s3[i] = charByteArray[firstIndex];
					s3[i + 1] = charByteArray[secondIndex];
				}
			}
		}

		return new String(s3);
	}

	// Decodes a short name from the byte table
	private static String decodeName(byte start, byte offset, int length) {
		// With all three arguments zero, pos starts at 4, ten bytes are produced and the first one
		// is 103.
		int pos = offset * 2 + 4;
		byte[] bytes = nameData;
		int size = 10 - length * 2;
		int value = start * 3 + 103;
		byte[] out = new byte[size];
		int written;
		int next;
		if (bytes == null) {
			next = pos + 1;
			value = pos + value - 7;
			written = 0;
		} else {
			written = 0;
			next = pos;
		}
		// Each step stores value, then adds the next table byte minus 7, until size bytes are
		// written.
		while (true) {
			int count = written + 1;
			out[written] = (byte) value;
			if (count == size) {
				// The hibyte constructor makes each char its byte's unsigned value with a zero
				// high byte.
				return new String(out, 0);
			}
			byte current = bytes[next];
			next++;
			value = value + current - 7;
			written = count;
		}
	}

	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
