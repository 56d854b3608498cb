package util.nativeio;

import com.sun.jna.Memory;
import com.sun.jna.Native;

import java.io.IOException;

import util.crypto.block.CharMixer;

public class NativeLongStore {

	private static int keyInt;
	private static char keyChar;
	private static long keyLong;
	// Flow counters; some parities end in a deliberate failure.
	private static int stateA;
	private static int stateB;

	public static String lookupName;

	private static int buffer_init_val, value_init_val, valueBuf_init_val, wipeBuf_init_val;
	static{
		stateB = 1;
		initKeys();
		lookupName = new String(
				decodeString("", '\000', "", 27393620, "").intern());
		buffer_init_val = 149;
		value_init_val = 104;
		valueBuf_init_val = 145;
		wipeBuf_init_val = 102;
		stateB = (stateA + 67) % 128;
	}
	private static String decodeString(String data, char firstMask, String stateChars, int offset, String keyChars) {

		char[] key = (keyChars != null ? keyChars.toCharArray() : null);
		char[] state = null;
		if (stateChars != null) {
			int next = stateB + 87;
			stateA = next % 128;
			if (next % 2 != 0) {
				stateChars.toCharArray();
				throw null;
			}
			state = stateChars.toCharArray();
		}
		char[] input = null;
		if (data != null) {
			input = data.toCharArray();
			stateB = (stateA + 71) % 128;
		}
		key = key.clone();
		state = state.clone();
		key[0] = (char) (key[0] ^ firstMask);
		state[2] = (char) (state[2] + offset);
		int length = input.length;
		char[] out = new char[length];
		for (int i = 0; i < length; i++) {
			CharMixer.mix(key, state, i);
			out[i] = (char) (input[i] ^ key[((i + 3) % 0x4)]
					^ keyLong ^ keyInt ^ keyChar);
			stateA = (stateB + 29) % 128;
		}
		return new String(out);
	}

	public static void initKeys() {
		keyInt = 0;
		keyChar = 0;
		keyLong = 194248987021735809L;
	}

	@Override
	public void finalize() {
		stateA = (stateB + 81) % 128;
		close();
		int next = stateA + 15;
		stateB = next % 128;
		if (next % 2 == 0) {
			int unused = 82 / 0;
		}
	}

	/**
	 * Writes given long values.
	 */
	public void writeLongs(long[] values) throws IOException {
		stateA = (stateB + 43) % 128;
		allocate(values.length);
		primary.write(value_init_val, values, 0, values.length);
		int next = stateA + 9;
		stateB = next % 128;
		if (next % 2 == 0) {
			int unused = 89 / 0;
		}
	}

	/**
	 * Disposes the primary, secondary and auxiliary native allocations using
	 * {@link com.sun.jna.Memory#dispose()}.
	 */
	public void releaseBuffers() {
		stateA = (stateB + 49) % 128;
		try {
			if (primary != null) primary.dispose();

		}
		finally {
			primary = null;
		}

		stateB = (stateA + 109) % 128;
		try {
			if (secondary != null) secondary.dispose();

		}
		finally {
			secondary = null;
		}

		int next = stateB + 73;
		stateA = next % 128;
		try {
			if (auxiliary != null) auxiliary.dispose();

		}
		finally {
			auxiliary = null;
		}
		if (next % 2 != 0) {

			int unused = 55 / 0;
		}

		stateB = (stateA + 47) % 128;
	}

	/**
	 * Runs the native call on the prepared buffers and reads the resulting
	 * integer from the value buffer.
	 * 
	 * 
	 * @throws IOException
	 */
	public int readInt() throws IOException {
		try {
			stateA = (stateB + 79) % 128;
			if (auxiliary == null) {
				throw new IOException(decodeString("", '\000', "", 0, "").intern());
			}
			stateB = (stateA + 75) % 128;
			if (valueBuffer != null) {
				int next = stateB + 59;
				stateA = next % 128;
				try {
					valueBuffer.dispose();

				}
				finally {
					valueBuffer = null;
				}
				if (next % 2 != 0) {
					int unused = 77 / 0;
				}
			}
			valueBuffer = new NativeBuffer(Native.getNativeSize(int.class)
					+ valueBuf_init_val);
			if (pointerBuffer != null) {
				int next = stateB + 79;
				stateA = next % 128;
				try {
					pointerBuffer.dispose();

				}
				finally {
					pointerBuffer = null;
				}
				if (next % 2 != 0) {
					throw null;
				}
				stateA = (stateB + 17) % 128;
			}
			pointerBuffer = new NativeBuffer(Native.getNativeSize(long.class));
			long valueAddress;
			try {
				valueAddress = (Long) Class.forName("")
						.getMethod("nativeValue", Class.forName("")).invoke(null, new Object[] { valueBuffer });
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			Object pointer;
			try {
				pointer = Class.forName("").getDeclaredConstructor(long.class)
						.newInstance(new Object[] { valueAddress + wipeBuf_init_val });
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			try {
				NativeBuffer.class.getMethod("setPointer", long.class, Class.forName(""))
						.invoke(pointerBuffer, new Object[] { 0L, pointer });
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			if (pointerHolder != null) {
				int next = stateA + 77;
				stateB = next % 128;
				try {
					pointerHolder.dispose();

				}
				finally {
					pointerHolder = null;
				}
				if (next % 2 == 0) {
					throw null;
				}
				stateA = (stateB + 33) % 128;
			}
			long pointerAddress;
			try {
				pointerAddress = (Long) Class.forName("")
						.getMethod("nativeValue", Class.forName("")).invoke(null, new Object[] { pointerBuffer });
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			pointerHolder = wrapLong(pointerAddress);
			SharedCall2B.INSTANCE._DfQnnyFarJz3jwtxTC8BNt(pointerHolder, auxiliary);
			int ret = valueBuffer.getInt(wipeBuf_init_val);

			int next = stateB + 57;
			stateA = next % 128;
			if (next % 2 != 0) {
				throw null;
			}
			return ret;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void allocate(int size) {
		try {
			stateA = (stateB + 79) % 128;
			count = size;
			if (primary != null) {
				stateB = (stateA + 125) % 128;
				try {
					primary.dispose();

				}
				finally {
					primary = null;
				}
				stateA = (stateB + 53) % 128;
			}
			primary = new NativeBuffer(
					Native.getNativeSize(long.class) * size + buffer_init_val);
			if (secondary != null) {
				stateA = (stateB + 43) % 128;
				try {
					secondary.dispose();

				}
				finally {
					secondary = null;
				}
				stateA = (stateB + 59) % 128;
			}
			secondary = new NativeBuffer(Native.getNativeSize(long.class));
			long primaryAddress;
			try {
				primaryAddress = (Long) Class.forName("")
						.getMethod("nativeValue", Class.forName("")).invoke(null, new Object[] { primary });
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			Object pointer;
			try {
				pointer = Class.forName("").getDeclaredConstructor(long.class)
						.newInstance(new Object[] { primaryAddress + value_init_val });
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			try {
				NativeBuffer.class.getMethod("setPointer", long.class, Class.forName(""))
						.invoke(secondary, new Object[] { 0L, pointer });
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			if (auxiliary != null) {
				stateA = (stateB + 25) % 128;
				try {
					auxiliary.dispose();

				}
				finally {
					auxiliary = null;
				}
				stateB = (stateA + 7) % 128;
			}
			long secondaryAddress;
			try {
				secondaryAddress = (Long) Class.forName("")
						.getMethod("nativeValue", Class.forName("")).invoke(null, new Object[] { secondary });
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			auxiliary = packLong(secondaryAddress);

			stateB = (stateA + 71) % 128;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void releaseAux() {
		int next = stateB + 121;
		stateA = next % 128;
		try {
			if (valueBuffer != null) valueBuffer.dispose();

		}
		finally {
			valueBuffer = null;
		}
		if (next % 2 != 0) {
			int unused = 88 / 0;
		}
		next = stateB + 55;
		stateA = next % 128;
		try {
			if (pointerBuffer != null) pointerBuffer.dispose();

		}
		finally {
			pointerBuffer = null;
		}
		if (next % 2 != 0) {
			int unused = 14 / 0;
		}

		next = stateA + 93;
		stateB = next % 128;
		try {
			if (pointerHolder != null) pointerHolder.dispose();

		}
		finally {
			pointerHolder = null;
		}
		if (next % 2 == 0) {
			throw null;
		}

		stateB = (stateA + 109) % 128;
		next = stateB + 95;
		stateA = next % 128;
		if (next % 2 != 0) {
			int unused = 79 / 0;
		}
	}

	/**
	 * Reads a long from the primary buffer.
	 * 
	 * @param index
	 *            offset added to the start of the stored values.
	 * @throws IOException
	 */
	public long readLong(int index) throws IOException {
		stateB = (stateA + 107) % 128;
		NativeBuffer tbuf = primary;
		if (tbuf == null) {
			throw new IOException(decodeString("", '\ueb43', "", -206623619, "").intern());
		}
		long byte_idx = index + value_init_val;
		long result = tbuf.getLong(byte_idx);
		stateA = (stateB + 65) % 128;
		return result;
	}

	/**
	 * Returns a Memory buffer holding a scrambled form of the parameter.
	 * 
	 * @param value
	 *            long value to be scrambled into the returned Memory buffer.
	 * @return Native Memory buffer.
	 * @see Memory
	 */
	private NativeBuffer packLong(long value) {
		NativeBuffer buf = new NativeBuffer(Native.getNativeSize(long.class));
		final byte[] payload = new byte[Native.getNativeSize(long.class)
				/ Native.getNativeSize(byte.class)];
		stateB = (stateA + 73) % 128;

		/* Split the value into its bytes */
		int k = 0;
		while (k < Native.getNativeSize(long.class)
				/ Native.getNativeSize(byte.class)) {
			int next = stateA + 123;
			stateB = next % 128;
			if (next % 2 == 0) {
				payload[k] = (byte) (value % (255L >>> k / 83) << (k << 2));
				k += 15;
				continue;
			}
			payload[k] = (byte) ((255L << k * 8 & value) >> k * 8);
			k++;
		}
		stateA = (stateB + 23) % 128;

		/* Mask each byte with a rolling key */
		int mask = 901384962;
		for (k = 0;
		k<Native.getNativeSize(long.class)
				/ Native.getNativeSize(byte.class);

		k++){
			stateA = (stateB + 73) % 128;
			byte original = payload[k];
			byte maskByte = (byte) (mask & 0xff);
			payload[k] = (byte) (original ^ maskByte);
			int bits = Native.getNativeSize(int.class) * 8;
			int shiftedLeft = mask << k % bits;
			int shiftedRight = mask >>> bits - 1 - k % bits;
			mask = (shiftedRight | shiftedLeft) * ~(original & 0xff);
			stateB = (stateA + 63) % 128;
		}
		stateA = (stateB + 27) % 128;

		/* Reassemble the masked bytes */
		long packed = 0L;
		for (k = 0;
		k<Native.getNativeSize(long.class)
				/ Native.getNativeSize(byte.class);

		k++){
			stateA = (stateB + 61) % 128;
			packed |= (long) (payload[k] & 0xFF) << k * 8;
			stateB = (stateA + 73) % 128;
		}
		buf.setLong(0, packed);
		stateB = (stateA + 109) % 128;
		return buf;
	}

	/** Returns a buffer holding the value XOR-masked. */
	private NativeBuffer wrapLong(long value) {

		NativeBuffer buf = new NativeBuffer(Native.getNativeSize(long.class));
		value = value ^ 0x85b4acdL;
		buf.setLong(0, value);
		stateB = (stateA + 11) % 128;
		return buf;
	}

	public void close() {
		stateB = (stateA + 45) % 128;
		releaseBuffers();
		releaseAux();
		stateB = (stateA + 15) % 128;
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private NativeBuffer primary, secondary, auxiliary, valueBuffer,
	pointerBuffer, pointerHolder;
	private int count = 0;

	public class NativeBuffer extends Memory {
		private static int wipeSize;
		private static int wipeBuf = 1;
		/**
		 * Constructor provides allocation of given size in bytes
		 */
		public NativeBuffer(long size) {
			super(size);

		}

		/**
		 * Disposes the native Memory.
		 * 
		 * @see com.sun.jna.Memory
		 */
		@Override
		public void dispose() {
			int next = wipeSize + 85;
			wipeBuf = next % 128;
			int parity = next % 2;
			super.dispose();
			if (parity == 0) {
				throw null;
			}
		}
	}
}
