package util.a.y.io2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Streams {

	private static int bufferSize = 4096;

	/**
	 * Reads from the input stream until the buffer is full or the stream ends.
	 * 
	 * @return length of bytes read from input stream
	 */
	public static int readFully(InputStream inStr, byte[] buf) throws IOException {
		return readFully(inStr, buf, 0, buf.length);
	}

	/**
	 * Read all the contents of the given input stream to an array of bytes.
	 * 
	 * @param input the stream to read.
	 * @return the bytes read from the input stream.
	 * @throws java.io.IOException e
	 */
	public static byte[] readAll(InputStream input) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		copy(input, buf);
		return buf.toByteArray();
	}

	public static int readFully(InputStream input, byte[] buf, int off, int len) throws IOException {
		int totalRead = 0;
		while (totalRead < len) {
			int r = input.read(buf, off + totalRead, len - totalRead);
			if (r < 0) {
				break;
			}
			totalRead += r;
		}
		return totalRead;
	}

	public static void copy(InputStream input, OutputStream output) throws IOException {
		byte[] buf = new byte[bufferSize];
		int len = 0;
		while ((len = input.read(buf, 0, buf.length)) >= 0) {
			output.write(buf, 0, len);
		}
	}
}
