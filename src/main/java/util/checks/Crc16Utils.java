package util.checks;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;

import util.text.guard.Guard;
import util.crypto.block.CharScrambler;

public class Crc16Utils {
	// Rolling state counters; some of their parities abort the running call.
	private static int scratch;
	private static int counter = 1;

	@NonNull
	private static String formatCrc(final byte[] bytes) {
		int next = counter + 19;
		scratch = next % 128;
		final String format = decode("").intern();
		String result;
		if (next % 2 != 0) {
			Object[] args = new Object[0];
			args[0] = crc16(bytes);
			result = String.format(format, args);
		} else {
			result = String.format(format, Integer.valueOf(crc16(bytes)));
		}
		return result;
	}

	// CRC-16 with polynomial 0x1021 and initial value 0xFFFF.
	private static int crc16(final byte[] bytes) {
		final int notInitialized = 65535;
		int crc = notInitialized;

		int start = counter + 83;
		scratch = start % 128;
		int bytesLength = bytes.length;
		int byteCounter = start % 2 != 0 ? 1 : 0;

		while (byteCounter < bytesLength) {
			scratch = (counter + 77) % 128;
			byte data = bytes[byteCounter];
			counter = (scratch + 65) % 128;
			for (int i = 0; i < 8; i++) {
				int state = scratch;
				counter = (state + 87) % 128;
				final boolean dataBitSet;
				if ((data >> (7 - i) & 1) == 1) {
					counter = (state + 71) % 128;
					dataBitSet = true;
				} else {
					counter = (state + 57) % 128;
					dataBitSet = false;
				}
				boolean crcBitSet;
				if ((crc >> 15 & 1) == 1) {
					scratch = (counter + 115) % 128;
					crcBitSet = true;
				} else {
					scratch = (counter + 93) % 128;
					crcBitSet = false;
				}
				crc <<= 1;
				if (dataBitSet ^ crcBitSet) {
					scratch = (counter + 53) % 128;
					crc ^= 0x1021;
					counter = (scratch + 57) % 128;
				}
				scratch = (counter + 55) % 128;
			}
			byteCounter++;
			scratch = (counter + 9) % 128;
		}
		final int result = crc & notInitialized;
		int check = counter + 53;
		scratch = check % 128;
		if (check % 2 != 0) {
			int failure = 59 / 0;
		}
		return result;
	}

	private static char key1;
	private static char key2;
	private static char key3;
	private static char key4;

	private static String decode(String encoded) {
		char[] dataArray = null;
		if (encoded != null) {
			int next = counter + 97;
			scratch = next % 128;
			dataArray = encoded.toCharArray();
			if (next % 2 != 0) {
				int failure = 61 / 0;
			}
		}
		final char[] decryptedArray = new char[dataArray.length];
		for (int i = 0; i < dataArray.length; i += 2) {
			counter = (scratch + 49) % 128;
			final char firstChar = dataArray[i];
			final char secondChar = dataArray[i + 1];
			final char[] decrypted = {firstChar, secondChar};
			CharScrambler.decrypt(decrypted, key4, key3, key2, key1);
			decryptedArray[i] = decrypted[0];
			decryptedArray[i + 1] = decrypted[1];
		}
		// The first decoded char holds the length of the text that follows it.
		final int dataLength = decryptedArray[0];
		final String decrypted = new String(decryptedArray, 1, dataLength);

		return decrypted;
	}

	@NonNull
	public static String checksum(@NonNull final String dataString) {
		counter = (scratch + 49) % 128;
		Guard.checkAll(dataString);

		final String result;
		try {
			final byte[] bytes = dataString.getBytes(decode("").intern());
			result = formatCrc(bytes);
		} catch (UnsupportedEncodingException e) {

			throw new IllegalArgumentException(e);
		}

		scratch = (counter + 75) % 128;
		int next = scratch + 115;
		counter = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
		return result;
	}

	static {
		key1 = '\u9498';
		key2 = '\u5a62';
		key3 = '\ud8a0';
		key4 = '\u2c59';
	}
}
