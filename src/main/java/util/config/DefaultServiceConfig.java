/*
 * Supplies ServiceConfig with three fixed strings, passed in its id, filename and password order,
 * which decodeString rebuilds from encoded literals each time an instance is constructed.
 * decodeString maps each source char using netGain and key, rotates the buffer left by shift, then
 * reverses it when asked. The static seed and state counters are rewritten along the way but do
 * not feed the returned text. Each decoded string is interned before it is passed up.
 */
package util.config;

public class DefaultServiceConfig extends ServiceConfig {

	/**
	 * Since seed stays 0, (0 + 115) is odd and the second branch always runs, giving each char as
	 * source + netGain - key; for example, a source char of 65 with netGain 127 gives 65 + 127 -
	 * 53 = 139.
	 */
	private static int key = 53;
	private static int seed = 0;
	private static int state = 1;
	
	
	
	// Decodes an obfuscated string: shifts each char, rotates the buffer and optionally reverses it.
	private static String decodeString(int length, int shift, int netGain, boolean reverse, String source) {

		char[] sourceChars = source == null ? null : source.toCharArray();
		char[] buffer = new char[length];

		for (int bufferIndex = 0; bufferIndex < length;) {
			state = (seed + 115) % 128;
			if ((seed + 115) % 2 == 0) {
				char q = (char) (netGain - sourceChars[bufferIndex]);
				buffer[bufferIndex] = (char) (q >>> key);
				bufferIndex += 67;
			} else {

				char q = (char) (sourceChars[bufferIndex] + netGain);
				buffer[bufferIndex] = (char) (q - key);
				bufferIndex++;
			}
		}

		// This is a left rotation by shift: with length 5, shift 2 and buffer "abcde", index2 is
		// 3, so "ab" lands at 3..4 and "cde" at 0..2, giving "cdeab"; shift must not exceed length
		// or arraycopy throws.
		if (shift > 0) {
			state = (seed + 63) % 128;
			char[] buffer2 = new char[length];
			System.arraycopy(buffer, 0, buffer2, 0, length);
			int index2 = length - shift;
			System.arraycopy(buffer2, 0, buffer, index2, shift);
			System.arraycopy(buffer2, shift, buffer, 0, index2);
		}

		// With seed 0, (0 + 27) is odd, so the second branch runs and reverses the whole buffer
		// from index 0.
		if (reverse) {
			state = (seed + 27) % 128;
			if ((seed + 27) % 2 == 0) {
				char reversebuffer[] = new char[length];
				for (int i = 1; i < length; i++) {
					state = (seed + 7) % 128;
					reversebuffer[i] = buffer[length - i - 1];
				}
				buffer = reversebuffer;
			} else {
				char reversebuffer[] = new char[length];
				for (int i = 0; i < length; i++) {
					state = (seed + 7) % 128;
					reversebuffer[i] = buffer[length - i - 1];
				}
				buffer = reversebuffer;
			}
		}
		return new String(buffer);
	}
	
    /**
     * The lengths 3, 12 and 7 fix each decoded string's size; the first and third are rotated by 3
     * and reversed, while the second is rotated by 10 without reversal.
     */
    public DefaultServiceConfig() {
        super(decodeString( 3, 3, 127, true,
		"").intern(),

		decodeString( 12, 10, 163, false,
		 "").intern(),

		decodeString( 7, 3, 153, true,
		"").intern()
        );
    }
}
