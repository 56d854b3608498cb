package util.nativeio;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import util.crypto.block.CharMath;

import java.io.IOException;

public class NativeBuffer2 {
	private static int mixState = 0x1, mixA, maskA, scaleB, bias, longOffset;
	private static char[] alphabet;
	private static char alphabetKey;
	public static String text;

	static {
		initDecodeTables();
		text = new String(decodeString("", (byte) 106, 23).intern());
		maskA = 0x93; // 147
		scaleB = 0x62; // 98
		bias = 0x73; // 115
		longOffset = 0x4A; // 74
		mixState = (((mixA | 0x2F) << 1) - ((mixA ^ 0x2F))) % 128;
	}

	private static String decodeString(String encoded, byte key, int length) {
		char[] indices = (encoded != null) ? encoded.toCharArray() : null;
		char[] alpha = alphabet;
		char keyChar = alphabetKey;
		char[] result = new char[length];
		int limit = length;
		if ((limit % 2) != 0) {
			mixState = (mixA + 63) % 128;
			--limit;
			result[limit] = (char) (indices[limit] - key);
		}
		if (limit > 1) {
			mixState = (mixA + 37) % 128;
			for (int i = 0; i < limit; i += 2) {
				char ch1 = indices[i];
				char ch2 = indices[i + 1];
				if (ch1 == ch2) {
					result[i] = (char) (ch1 - key);
					result[i + 1] = (char) (ch2 - key);
				} else {
					int rowA = CharMath.divide(ch1, keyChar);
					int colA = CharMath.remainder(ch1, keyChar);
					int rowB = CharMath.divide(ch2, keyChar);
					int colB = CharMath.remainder(ch2, keyChar);
					if (colA == colB) {
						rowA = CharMath.previousIndex(rowA, keyChar);
						rowB = CharMath.previousIndex(rowB, keyChar);
						int indexA = CharMath.multiplyAdd(rowA, colA, keyChar);
						int indexB = CharMath.multiplyAdd(rowB, colB, keyChar);
						result[i] = alpha[indexA];
						result[i + 1] = alpha[indexB];
					} else if (rowA == rowB) {
						colA = CharMath.previousIndex(colA, keyChar);
						colB = CharMath.previousIndex(colB, keyChar);
						int indexA = CharMath.multiplyAdd(rowA, colA, keyChar);
						int indexB = CharMath.multiplyAdd(rowB, colB, keyChar);
						result[i] = alpha[indexA];
						result[i + 1] = alpha[indexB];
					} else {
						int indexA = CharMath.multiplyAdd(rowA, colB, keyChar);
						int indexB = CharMath.multiplyAdd(rowB, colA, keyChar);
						result[i] = alpha[indexA];
						result[i + 1] = alpha[indexB];
					}
				}
				mixA = (mixState + 89) % 128;
			}
		}
		return new String(result);
	}

	public static void initDecodeTables() {
		alphabetKey = (char) 6;
		alphabet = new char[] {};
	}

	// Use com.sun.jna.Memory class
	public class NativeMemory extends Memory {
		private static int mixCounter = 0x1, mixTemp;

		public NativeMemory(long size) {
			super(size);
		}

		@Override
		public void dispose() {
			int temp = mixTemp;
			int shared = temp & 0x23;
			int sum = ((temp | 0x23) & ~shared) + (shared << 1);
			mixCounter = sum % 128;
			boolean odd = (sum % 2) != 0;
			super.dispose();
			if (!odd) {
				int dummy = 51 / 0;
			}
			temp = mixTemp;
			shared = temp & 0x71;
			int combined = -(-(temp | 0x71));
			mixCounter = ((shared & combined) + (combined | shared)) % 128;
		}
	}

	private int index = 0;
	private NativeMemory bufferA = null, bufferB = null, bufferC = null, bufferD = null, bufferE = null, bufferF = null;

	@Override
	public void finalize() {
		int temp = mixState + 23;
		mixA = temp % 128;
		boolean odd = (temp % 2) != 0;
		releaseAll(); // Calls buffers' dispose methods internally
		if (odd) {
			int adjusted = 23 / 0;
		}
		temp = mixState;
		int shared = temp & 0x4B;
		int combined = -(-(temp ^ 0x4B | shared));
		mixA = (((shared | combined) << 1) - (combined ^ shared)) % 128;
	}

	public void disposeBuffers() {
		mixA = (mixState + 87) % 128;
		try {
			if (bufferA != null) bufferA.dispose();
		} finally {
			bufferA = null;
		}
		int temp = mixA;
		int shared = temp & 0x2B;
		temp = (shared + (temp ^ 0x2B | shared)) % 128;
		mixState = temp;
		int xored = temp ^ 0x73;
		int carry = (temp & 0x73) << 1;
		mixA = ((xored ^ carry) + ((xored & carry) << 1)) % 128;
		try {
			if (bufferB != null) bufferB.dispose();
		} finally {
			bufferB = null;
		}
		temp = mixState;
		shared = temp & 0x27;
		int rest = (temp | 0x27) & ~shared;
		carry = -(-(shared << 1));
		temp = ((rest & carry) + (rest | carry)) % 128;
		mixA = temp;
		shared = temp & 0x11;
		int combined = -(-(temp | 0x11));
		mixState = ((shared ^ combined) + ((shared & combined) << 1)) % 128;
		try {
			if (bufferC != null) bufferC.dispose();
		} finally {
			bufferC = null;
		}
		temp = mixState;
		temp = ((temp & 0x4F) + (temp | 0x4F)) % 128;
		mixA = temp;
		shared = temp & 0x73;
		int doubled = (temp ^ 0x73 | shared) << 1;
		int negated = -((temp | 0x73) & ~shared);
		int sum = (doubled ^ negated) + ((doubled & negated) << 1);
		mixState = sum % 128;
		boolean odd = (sum % 2) != 0;
		if (!odd) {
			int adjusted = 27 / 0;
		}
	}

	public int readInt(int offset) throws IOException {
		try {
			int temp = mixA;
			int xored = temp ^ 0x27;
			mixState = (((temp & 0x27 | xored) << 1) - xored) % 128;
			NativeMemory buffer = bufferA;
			if (buffer == null) {
				throw new IOException(decodeString("", (byte) 28, 38).intern());
			}
			int baseValue = -~-(-scaleB);
			long index = (offset ^ baseValue) + ((offset & baseValue) << 1) - 1;
			int result;
			try {
				result = (Integer) NativeMemory.class.getMethod("getInt", long.class).invoke(buffer, index);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			temp = mixState;
			int shared = temp & 0x33;
			mixA = (shared + (temp ^ 0x33 | shared)) % 128;
			return result;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public int allocateAndReadInt() throws IOException {
		try {
			int start = mixA;
			int shared = start & 0x13;
			int combined = -(-(start ^ 0x13 | shared));
			mixState = ((shared & combined) + (shared | combined)) % 128;
			if (bufferC == null) {
				throw new IOException(decodeString("", (byte) 25, 50).intern());
			}
			int xored = start & ~0x73 | ~start & 0x73;
			int carry = -(-((start & 0x73) << 1));
			int temp = ((xored & carry) + (carry | xored)) % 128;
			mixState = temp;
			temp = (temp & ~0x63 | ~temp & 0x63) + ((temp & 0x63) << 1);
			mixA = temp % 128;
			boolean hasPrevious;
			if ((temp % 2) != 0) {
				NativeMemory previous = bufferD;
				int error = 58 / 0;
				hasPrevious = previous != null;
			} else {
				hasPrevious = bufferD != null;
			}
			if (hasPrevious) {
				try {
					bufferD.dispose();
				} finally {
					bufferD = null;
				}
				temp = mixA;
				mixState = ((temp ^ 0x79) + ((temp & 0x79) << 1)) % 128;
			}
			bufferD = new NativeMemory(Native.getNativeSize(int.class) - ~-(-bias) - 1);
			NativeMemory previousE = bufferE;
			if (previousE != null) {
				temp = mixState;
				mixA = (((temp | 0x12) << 1) - (temp ^ 0x12) - 1) % 128;
				try {
					previousE.dispose();
				} finally {
					bufferE = null;
				}
				mixA = (mixState + 5) % 128;
			}
			Class<Long> longType = long.class;
			NativeMemory pointerHolder = bufferE = new NativeMemory(Native.getNativeSize(longType));
			NativeMemory source = bufferD;
			long a;
			try {
				a = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, source);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			long offset = a + longOffset;
			Object pointer;
			try {
				pointer = Class.forName("").getDeclaredConstructor(longType).newInstance(offset);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			try {
				NativeMemory.class.getMethod("setPointer", longType, Class.forName("")).invoke(pointerHolder, 0L,
						pointer);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			NativeMemory previousF = bufferF;
			if (previousF != null) {
				temp = mixState;
				temp = ((temp | 0x41) << 1) - (temp ^ 0x41);
				mixA = temp % 128;
				boolean odd = (temp % 2) != 0;
				if (odd) {
					try {
						previousF.dispose();
					} finally {
						bufferF = null;
					}
					int error = 11 / 0;
				} else {
					try {
						previousF.dispose();
					} finally {
						bufferF = null;
					}
				}
			}
			NativeMemory holder = bufferE;
			long nativeValue;
			try {
				nativeValue = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null,
						holder);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			bufferF = createLongPointer(nativeValue);

			IdpSharedBindingZ.IDP_LIB._DfQnnyFarJz1BQ972nMDVf(bufferF, bufferC);
			NativeMemory target = bufferD;
			long position = longOffset;
			int value;
			try {
				value = (Integer) NativeMemory.class.getMethod("getInt", longType).invoke(target, position);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			temp = mixState;
			int doubled = (temp ^ 0x5B | temp & 0x5B) << 1;
			int negated = -(~temp & 0x5B | temp & ~0x5B);
			int sum = ((doubled | negated) << 1) - (negated ^ doubled);
			mixA = sum % 128;
			boolean odd = (sum % 2) != 0;
			if (odd) {
				int error = 16 / 0;
			}
			return value;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private NativeMemory createLongPointer(long value) {
		try {
			Class<Long> longType = long.class;
			NativeMemory buffer = new NativeMemory(Native.getNativeSize(longType));
			value = value ^ 0xBDC00D2L;
			try {
				NativeMemory.class.getMethod("setLong", longType, longType).invoke(buffer, 0L, value);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			mixState = (-2 - ~(mixA + 102)) % 128;
			return buffer;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private NativeMemory createOffsetPointer(long value) {
		try {
			Class<Long> longType = long.class;
			NativeMemory buffer = new NativeMemory(Native.getNativeSize(longType));
			value = value ^ 0x5E7D409CL;
			try {
				NativeMemory.class.getMethod("setLong", longType, longType).invoke(buffer, 0L, value);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			int temp = mixA;
			temp = (temp ^ 0x21) + ((temp & 0x21) << 1);
			mixState = temp % 128;
			boolean odd = (temp % 2) != 0;
			if (!odd) {
				int error = 2 / 0;
			}
			return buffer;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public void allocate(int count) {
		try {
			int temp = mixState;
			int shared = temp & 0x3;
			temp = (((temp | 0x3) & ~shared) + (shared << 1)) % 128;
			mixA = temp;
			index = count;
			NativeMemory previousA = bufferA;
			if (previousA != null) {
				temp = (temp & ~0x5F | ~temp & 0x5F) - ~((temp & 0x5F) << 1) - 1;
				mixState = temp % 128;
				boolean odd = (temp % 2) != 0;
				if (!odd) {
					try {
						previousA.dispose();
					} finally {
						bufferA = null;
					}
					throw null; // Force exception
				}
				try {
					previousA.dispose();
				} finally {
					bufferA = null;
				}
				temp = mixState;
				shared = temp & 0x2F;
				int combined = temp ^ 0x2F | shared;
				mixA = ((shared ^ combined) + ((combined & shared) << 1)) % 128;
			}
			int size = Native.getNativeSize(int.class) * count;
			bufferA = new NativeMemory((size & maskA) + (maskA | size));
			NativeMemory previousB = bufferB;
			if (previousB != null) {
				temp = mixState;
				mixA = ((temp & 0x75) + (temp | 0x75)) % 128;
				try {
					previousB.dispose();
				} finally {
					bufferB = null;
				}
				temp = mixState;
				mixA = ((temp & 0x3) + (temp | 0x3)) % 128;
			}
			Class<Long> longType = long.class;
			NativeMemory pointerHolder = bufferB = new NativeMemory(Native.getNativeSize(longType));
			NativeMemory source = bufferA;
			long address;
			try {
				address = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, source);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			long adjustedValue = address + scaleB;
			Object pointerInstance;
			try {
				pointerInstance = Class.forName("").getDeclaredConstructor(longType).newInstance(adjustedValue);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			try {
				NativeMemory.class.getMethod("setPointer", longType, Class.forName("")).invoke(pointerHolder, 0L,
						pointerInstance);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			NativeMemory previousC = bufferC;
			if (previousC != null) {
				temp = mixA;
				temp = (temp ^ 0x75) + ((temp & 0x75) << 1);
				mixState = temp % 128;
				boolean check = (temp % 2) != 0;
				if (!check) {
					try {
						previousC.dispose();
					} finally {
						bufferC = null;
					}
					throw null; // Force exception
				}
				try {
					previousC.dispose();
				} finally {
					bufferC = null;
				}
				temp = mixState;
				shared = temp & 0x9;
				int doubled = (temp ^ 0x9 | shared) << 1;
				int negated = -((temp | 0x9) & ~shared);
				mixA = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
			}
			NativeMemory holder = bufferB;
			long nativeValue;
			try {
				nativeValue = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null,
						holder);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			bufferC = createOffsetPointer(nativeValue);
			temp = mixState + 115;
			mixA = temp % 128;
			boolean check = (temp % 2) != 0;
			if (check) {
				throw null; // Force exception
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public void releaseAll() {
		int temp = mixA;
		int xored = temp ^ 0x17;
		int doubled = (temp & 0x17 | xored) << 1;
		int negated = -xored;
		mixState = ((doubled & negated) + (doubled | negated)) % 128;
		disposeBuffers();
		disposeTemps();
		temp = mixState;
		int combined = temp | 0x7;
		temp = (combined << 1) - ~-(~(temp & 0x7) & combined) - 1;
		mixA = temp % 128;
		boolean odd = (temp % 2) != 0;
		if (odd) {
			throw null; // Force exception
		}
	}

	public void writeInts(int[] values) throws IOException {
		try {
			int temp = mixA;
			temp = ((temp | 0x69) << 1) - (temp ^ 0x69);
			mixState = temp % 128;
			boolean odd = (temp % 2) != 0;
			Class<?> arrayType = int[].class;
			if (!odd) {
				allocate(values.length);
				NativeMemory buffer = bufferA;
				int base = scaleB;
				int shared = base & 0x1;
				long position = ((base ^ 0x1 | shared) << 1) - ((base | 0x1) & ~shared);
				int length = values.length;
				try {
					NativeMemory.class.getMethod("write", long.class, arrayType, int.class, int.class).invoke(buffer,
							position, values, 0, length);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			} else {
				allocate(values.length);
				NativeMemory buffer = bufferA;
				int base = -(-scaleB);
				int doubled = base << 1;
				int negated = -base;
				long position = ((doubled | negated) << 1) - (negated ^ doubled);
				int length = values.length;
				try {
					NativeMemory.class.getMethod("write", long.class, arrayType, int.class, int.class).invoke(buffer,
							position, values, 0, length);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			temp = mixState;
			mixA = ((temp & 0x2D) + (temp | 0x2D)) % 128;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public void disposeTemps() {
		int temp = mixState;
		mixA = (((temp | 0x31) << 1) - (temp ^ 0x31)) % 128;
		try {
			if (bufferD != null) bufferD.dispose();
		} finally {
			bufferD = null;
		}
		temp = mixA;
		int shared = temp & 0x4B;
		mixState = (shared - ~-(-(temp ^ 0x4B | shared)) - 1) % 128;
		try {
			if (bufferE != null) bufferE.dispose();
		} finally {
			bufferE = null;
		}
		temp = mixState;
		shared = temp & 0x51;
		int combined = -(-(temp ^ 0x51 | shared));
		mixA = ((shared ^ combined) + ((shared & combined) << 1)) % 128;
		temp = (temp ^ 0x13) + ((temp & 0x13) << 1);
		mixA = temp % 128;
		boolean odd = (temp % 2) != 0;
		if (odd) {
			try {
				if (bufferF != null) bufferF.dispose();
			} finally {
				bufferF = null;
			}
			int error = 35 / 0;
		} else {
			try {
				if (bufferF != null) bufferF.dispose();
			} finally {
				bufferF = null;
			}
		}
		temp = mixA;
		shared = temp & 0x1D;
		mixState = (shared - ~-(-(temp ^ 0x1D | shared)) - 1) % 128;
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
