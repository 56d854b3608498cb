package util.nativemem;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import lombok.SneakyThrows;

import java.io.IOException;

public class NativeBlock {
	private int index = 0;
	private NativeSegment primaryBuffer = null;
	private NativeSegment secondaryBuffer = null;
	private NativeSegment valueBuffer = null;
	private NativeSegment argBuffer = null;
	private NativeSegment tempBuffer = null;
	private NativeSegment resultBuffer = null;

	private static int baseOffset = 113;
	private static int intFieldOffset = 137;
	private static int fieldOffset = 84;
	private static int addressOffset = 70;
	public static String decodedName;

	private static long decodeKey;
	private static int stateCounter;
	private static int stateIndex = 1;

	static {
		initKey();
		decodedName = new String(decodeString("")
				.intern());
		int s = stateCounter;
		int low = s & 7;
		stateIndex = (((s | 7) & ~low) - ~(low << 1) - 1) % 128;
	}

	public class NativeSegment extends Memory {

		private static int disposeState = 1;
		@Override
		public void dispose() {
			int t = disposeGuard;
			int next = ((t | 0x51) << 1) - (t ^ 0x51);
			disposeState = next % 128;
			int t2 = next % 2;
			super.dispose();
			if (t2 == 0) {
				throw null;
			}
			int t3 = disposeState;
			int j = t3 & 0x53;
			int k = ((t3 | 0x53) & ~j);
			int m = -(-(j << 1));
			disposeGuard = (((k | m) << 1) - (k ^ m)) % 128;
		}

		private static int disposeGuard;

		public NativeSegment(long size) {
			super(size);
		}

	}

	private NativeSegment newLongBuffer(long value) {
		NativeSegment longBuf = new NativeSegment(Native.getNativeSize(long.class));
		long t = value ^ 0x7885a79fL;
		longBuf.setLong(0, t);
		int next = stateCounter + 103;
		stateIndex = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
		return longBuf;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void finalize() {
		int s = stateCounter;
		int doubled = (s | 0x49) << 1;
		int negated = -(s ^ 0x49);
		int next = ((doubled | negated) << 1) - (negated ^ doubled);
		stateIndex = next % 128;
		int parity = next % 2;
		close();
		if (parity == 0) {
			throw null;
		}
	}

	@SneakyThrows
	public int readNativeInt() throws IOException {
		int s = stateIndex;
		int next = -2 - ~(s + 12);
		stateCounter = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
		if (valueBuffer == null) {
			throw new IOException(decodeString("")
					.intern());
		}
		int x = s ^ 0x27;
		int y = -(-((s & 0x27) << 1));
		stateCounter = ((x ^ y) + ((x & y) << 1)) % 128;
		int step = (s ^ 5) + ((s & 5) << 1);
		stateCounter = step % 128;
		if (step % 2 != 0) {
			int trap = 3 / 0;
		}
		if (argBuffer != null) {
			try {
				argBuffer.dispose();
			} finally {
				argBuffer = null;
			}
			int t = stateCounter;
			int low = t & 0x2b;
			stateIndex = (low + (t ^ 0x2b | low)) % 128;
		}
		int intSize = Native.getNativeSize(int.class);
		int offset = intFieldOffset;
		argBuffer = new NativeSegment(((intSize ^ offset | intSize & offset) << 1)
				- (~intSize & offset | ~offset & intSize));

		NativeSegment oldTemp = tempBuffer;
		if (oldTemp != null) {
			int t = stateIndex;
			int low = t & 0x1d;
			int sum = low + (t ^ 0x1d | low);
			stateCounter = sum % 128;
			int parity = sum % 2;
			try {
				oldTemp.dispose();
			} finally {
				tempBuffer = null;
			}
			if (parity != 0) {
				throw null;
			}
			int u = stateIndex;
			stateCounter = ((u & 0x22) + (u | 0x22) - 1) % 128;
		}

		NativeSegment pointerSlot = tempBuffer = new NativeSegment(Native.getNativeSize(long.class));
		long argAddress;
		try {
			argAddress = (Long) Class.forName("")
					.getMethod("nativeValue", Class.forName("")).invoke(null, argBuffer);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			if (cause != null) {
				throw cause;
			}
			throw e;
		}
		long fieldAddress = argAddress + fieldOffset;
		Object fieldPointer;
		try {
			fieldPointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(fieldAddress);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			if (cause != null) {
				throw cause;
			}
			throw e;
		}
		try {
			NativeSegment.class.getMethod("setPointer", long.class, Class.forName(""))
					.invoke(pointerSlot, 0L, fieldPointer);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			if (cause != null) {
				throw cause;
			}
			throw e;
		}

		NativeSegment oldResult = resultBuffer;
		if (oldResult != null) {
			int t = stateIndex;
			int low = t & 0x55;
			int high = t ^ 0x55 | low;
			stateCounter = (((low | high) << 1) - (high ^ low)) % 128;
			try {
				oldResult.dispose();
			} finally {
				resultBuffer = null;
			}
			stateIndex = (stateCounter + 49) % 128;
		}

		long tempAddress;
		try {
			tempAddress = (Long) Class.forName("")
					.getMethod("nativeValue", Class.forName("")).invoke(null, tempBuffer);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			if (cause != null) {
				throw cause;
			}
			throw e;
		}
		resultBuffer = buildBuffer(tempAddress);
		IdpSharedFunctionPair.LIBRARY._KxFg3nbC2dmSsCDYGQHco(resultBuffer, valueBuffer);
		int result = argBuffer.getInt(fieldOffset);

		int t = stateIndex;
		int low = t & 0x2b;
		int high = t ^ 0x2b | low;
		int last = ((low | high) << 1) - (high ^ low);
		stateCounter = last % 128;
		if (last % 2 != 0) {
			throw null;
		}
		return result;
	}

	public void disposeTemporaries() {
		int k = stateCounter;
		int n = (k & 0x5f) + (k | 0x5f);
		stateIndex = n % 128;
		int parity = n % 2;
		try {
			if (argBuffer != null) argBuffer.dispose();
		} finally {
			argBuffer = null;
		}
		if (parity == 0) {
			throw null;
		}

		int t = stateCounter;
		stateIndex = ((t & 0x6f) - ~(t | 0x6f) - 1) % 128;
		try {
			if (tempBuffer != null) tempBuffer.dispose();
		} finally {
			tempBuffer = null;
		}

		int u = stateCounter;
		int low = u & 0x6d;
		int rest = ~low & (u | 0x6d);
		int shifted = low << 1;
		stateIndex = (((rest | shifted) << 1) - (shifted ^ rest)) % 128;
		stateIndex = ((u ^ 0x5d) + ((u & 0x5d) << 1)) % 128;
		try {
			if (resultBuffer != null) resultBuffer.dispose();
		} finally {
			resultBuffer = null;
		}

		int v = stateIndex;
		int w = (((v | 0x40) << 1) - (v ^ 0x40) - 1) % 128;
		stateCounter = w;
		int last = ((w ^ 0x51 | w & 0x51) << 1) - ~-(~w & 0x51 | w & ~0x51) - 1;
		stateIndex = last % 128;
		if (last % 2 == 0) {
			throw null;
		}
	}

	public static void initKey() {
		decodeKey = 3954088014299933064L;
	}

	public void close() {
		int c = (stateCounter & 8) + (stateCounter | 8);
		stateIndex = (~c + (c << 1)) % 128;
		disposeBuffers();
		disposeTemporaries();

		int s = stateCounter;
		int f = (s ^ 0x1c) + ((s & 0x1c) << 1) - 1;
		stateIndex = f % 128;
		if (f % 2 == 0) {
			throw null;
		}
	}

	private static String decodeString(String encoded) {
		char[] chars = null;
		int next = (stateIndex + 123) % 128;
		stateCounter = next;
		if (encoded != null) {
			next += 107;
			stateIndex = next % 128;
			if (next % 2 == 0) {
				chars = encoded.toCharArray();
				int trap = 52 / 0;
			} else {
				chars = encoded.toCharArray();
			}
		}

		char seed = chars[0];
		int length = chars.length;
		int pos = 1;
		char[] decoded = new char[length - 1];
		while (pos < chars.length) {
			int step = stateCounter + 73;
			stateIndex = step % 128;
			if (step % 2 == 0) {
				decoded[pos + 1] = (char) (int) ((chars[pos] ^ pos << seed) / decodeKey);
				pos += 6;
				continue;
			}
			decoded[pos - 1] = (char) (int) (chars[pos] ^ pos * seed ^ decodeKey);
			pos++;
		}
		return new String(decoded);
	}

	private NativeSegment buildBuffer(long value) {
		NativeSegment seg = new NativeSegment(Native.getNativeSize(long.class));
		byte[] buf = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
		int j = stateCounter;
		int k = j & 0x17;
		stateIndex = (k + (j ^ 0x17 | k)) % 128;

		// splits the value into its bytes, lowest first
		int pos = 0;
		while (pos < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
			int m = stateIndex;
			int n = (m & 0x4b) + (m | 0x4b);
			stateCounter = n % 128;
			if (n % 2 != 0) {
				int masked = pos & ~0x11;
				int bits = pos & 0x58;
				buf[pos] = (byte) (int) ((255L << masked - ~-(-(pos ^ 0xffffffee | masked)) - 1) + value
						<< bits - ~(pos ^ 0x58 | bits) - 1);
				pos += 95;
				int cleared = pos & ~2;
				int rest = (pos | 0xfffffffd) & ~cleared;
				int twice = -(-(cleared << 1));
				pos = (rest & twice) + (rest | twice);
				continue;
			}
			int shift = pos * 8;
			buf[pos] = (byte) (int) ((255L << shift & value) >> shift);
			int low = pos & 0x21;
			int doubled = (pos ^ 0x21 | low) << 1;
			int negated = -((pos | 0x21) & ~low);
			pos = -2 - ~((doubled ^ negated) + ((negated & doubled) << 1) - 31);
		}

		int l = stateCounter;
		int q = l & 0x5b;
		stateIndex = (q + (l ^ 0x5b | q)) % 128;

		// mixes each byte with a rolling key
		int rollingKey = 2090363251;
		int index1 = 0;
		while (index1 < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
			int w = stateCounter;
			int x = w & 0x1b;
			stateIndex = (((w | 0x1b) & ~x) + (x << 1)) % 128;
			byte original = buf[index1];
			byte keyByte = (byte) (rollingKey & 0xff);
			buf[index1] = (byte) (~original & keyByte | ~keyByte & original);
			int shiftedLeft = rollingKey << index1 % (Native.getNativeSize(int.class) * 8);
			int width = Native.getNativeSize(int.class) * 8;
			int widthTerm = ((~width | width) << 1) - ~-~width - 1;
			int negShift = -(index1 % (Native.getNativeSize(int.class) * 8));
			int common = widthTerm & negShift;
			int shiftedRight = rollingKey >>> common - ~-(-(negShift ^ widthTerm | common)) - 1;
			int xor = shiftedLeft ^ shiftedRight;
			int and = shiftedRight & shiftedLeft;
			rollingKey = (and & xor | xor ^ and) * ~(original & 0xff);
			index1 = ((index1 | 1) << 1) - (index1 ^ 1);
			int m2 = stateIndex;
			int n2 = m2 & 0x29;
			int o2 = -(-(m2 ^ 0x29 | n2));
			stateCounter = ((n2 & o2) + (o2 | n2)) % 128;
		}

		int r2 = stateCounter;
		stateIndex = ((r2 ^ 0x69) + ((r2 & 0x69) << 1)) % 128;

		// joins the bytes back into a long
		long s2 = 0L;
		int j3 = 0;
		while (j3 < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
			int f3 = stateIndex;
			s2 |= (long) (buf[j3] & 0xff) << j3 * 8;
			j3 += 45;
			int cleared = j3 & ~0x2b;
			j3 = ((j3 ^ 0xffffffd4 | cleared) << 1) - ~-((j3 | 0xffffffd4) & ~cleared) - 1;
			stateCounter = ((f3 & 0x3d) + (f3 | 0x3d)) % 128;
		}

		seg.setLong(0, s2);
		int a3 = stateIndex;
		int b3 = a3 & 5;
		int c3 = a3 ^ 5 | b3;
		stateCounter = ((b3 & c3) + (c3 | b3)) % 128;
		return seg;
	}

	public void disposeBuffers() {
		int j = -2 - ~(stateCounter + 10);
		stateIndex = j % 128;
		int s = j % 2;
		try {
			if (primaryBuffer != null) primaryBuffer.dispose();
		} finally {
			primaryBuffer = null;
		}
		if (s == 0) {
			int trap = 21 / 0;
		}

		stateIndex = (stateCounter + 29) % 128;
		try {
			if (secondaryBuffer != null) secondaryBuffer.dispose();
		} finally {
			secondaryBuffer = null;
		}

		int v = stateCounter;
		int low = v & 1;
		int high = v ^ 1 | low;
		int next = (stateIndex = ((low ^ high) + ((high & low) << 1)) % 128) + 115;
		stateCounter = next % 128;
		int parity = next % 2;
		try {
			if (valueBuffer != null) valueBuffer.dispose();
		} finally {
			valueBuffer = null;
		}
		if (parity != 0) {
			int trap = 55 / 0;
		}

		int w = stateIndex;
		stateCounter = ((w & ~0x75 | ~w & 0x75) - ~-(-((w & 0x75) << 1)) - 1) % 128;
	}

	@SneakyThrows
	public void allocate(int size) {
		int r = stateIndex;
		int t = ((r ^ 0x67) + ((r & 0x67) << 1)) % 128;
		stateCounter = t;
		index = size;

		NativeSegment oldPrimary = primaryBuffer;
		if (oldPrimary != null) {
			stateIndex = ((t & 0xc) + (t | 0xc) - 1) % 128;
			try {
				oldPrimary.dispose();
			} finally {
				primaryBuffer = null;
			}
			stateIndex = (stateCounter + 53) % 128;
		}
		primaryBuffer = new NativeSegment(-2 - ~(Native.getNativeSize(byte.class) * size - ~baseOffset));

		NativeSegment oldSecondary = secondaryBuffer;
		if (oldSecondary != null) {
			int f3g = stateCounter;
			int sum = (f3g & 0x13) + (f3g | 0x13);
			stateIndex = sum % 128;
			int parity = sum % 2;
			try {
				oldSecondary.dispose();
			} finally {
				secondaryBuffer = null;
			}
			if (parity == 0) {
				throw null;
			}
			int u = stateCounter;
			int low = u & 0x49;
			stateIndex = (((u ^ 0x49 | low) << 1) - ~-((u | 0x49) & ~low) - 1) % 128;
		}

		NativeSegment pointerSlot = secondaryBuffer = new NativeSegment(Native.getNativeSize(long.class));
		long primaryAddress;
		try {
			primaryAddress = (Long) Class.forName("")
					.getMethod("nativeValue", Class.forName("")).invoke(null, primaryBuffer);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			if (cause != null) {
				throw cause;
			}
			throw e;
		}
		long fieldAddress = primaryAddress + addressOffset;
		Object fieldPointer;
		try {
			fieldPointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(fieldAddress);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			if (cause != null) {
				throw cause;
			}
			throw e;
		}
		try {
			NativeSegment.class.getMethod("setPointer", long.class, Class.forName(""))
					.invoke(pointerSlot, 0L, fieldPointer);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			if (cause != null) {
				throw cause;
			}
			throw e;
		}

		NativeSegment oldValue = valueBuffer;
		if (oldValue != null) {
			int xy = stateIndex;
			int doubled = (xy ^ 0x15 | xy & 0x15) << 1;
			int negated = -(0x15 & ~xy | xy & ~0x15);
			int sum = (doubled & negated) + (negated | doubled);
			stateCounter = sum % 128;
			int parity = sum % 2;
			try {
				oldValue.dispose();
			} finally {
				valueBuffer = null;
			}
			if (parity != 0) {
				throw null;
			}
		}

		long secondaryAddress;
		try {
			secondaryAddress = (Long) Class.forName("")
					.getMethod("nativeValue", Class.forName("")).invoke(null, secondaryBuffer);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			if (cause != null) {
				throw cause;
			}
			throw e;
		}
		valueBuffer = newLongBuffer(secondaryAddress);
		int first = stateCounter;
		int low = first & 0x4f;
		stateIndex = (((first ^ 0x4f | low) << 1) - ((first | 0x4f) & ~low)) % 128;
	}

	@SneakyThrows
	public void storePointer(Pointer mem) {
		int s = stateIndex;
		int low = s & 0x5f;
		int high = s ^ 0x5f | low;
		int next = (low & high) + (high | low);
		stateCounter = next % 128;
		if (next % 2 != 0) {
			allocate(Native.POINTER_SIZE);
			NativeSegment target = secondaryBuffer;
			try {
				NativeSegment.class.getMethod("setPointer", long.class, Class.forName(""))
						.invoke(target, 1L, mem);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
		} else {
			allocate(Native.POINTER_SIZE);
			NativeSegment target = secondaryBuffer;
			try {
				NativeSegment.class.getMethod("setPointer", long.class, Class.forName(""))
						.invoke(target, 0L, mem);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
		}
	}
}
