package util.idp.jna;

import com.sun.jna.Callback;
import com.sun.jna.CallbackReference;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

import util.crypto.block.CharCipher;

public class NativeBridge {

	private static int guardCounter = 1;
	private static long xorKey;
	public static String decodedText;

	private static int sizeFactor;

	private static int offsetBase;

	private static int intSize;

	private static int longOffset;
	private static int guardState;

	private NativeBridge.NativeMemory callbackMemory = null;
	private NativeBridge.NativeMemory pointerMemory = null;
	private NativeBridge.NativeMemory bufferMemory = null;
	private NativeBridge.NativeMemory valueMemory = null;
	private NativeBridge.NativeMemory resultMemory = null;

	static {
		initKey();

		decodedText = new String(NativeBridge.decryptString("").intern());

		sizeFactor = 95;
		offsetBase = 74;
		intSize = 97;
		longOffset = 72;

		int seed = guardCounter;

		guardState = (seed + 53) % 128;
	}

	public static void initKey() {
		xorKey = -87506467171575443L;
	}

	private NativeMemory allocateLong(long address) {
		try {
			NativeBridge.NativeMemory mem = new NativeBridge.NativeMemory(Native.getNativeSize(long.class));

			long patched = address ^ 0x57cd09c2L;
			try {
				java.lang.reflect.Method m = NativeBridge.NativeMemory.class.getMethod("setLong", long.class, long.class);
				m.invoke(mem, 0L, patched);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			guardState = (guardCounter + 7) % 128;

			return mem;

		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static String decryptString(String s) {
		char[] data = s != null ? s.toCharArray() : null;
		char[] out = CharCipher.permute(xorKey, data);

		for (int i = 4; i < out.length; i++) {
			guardState = (guardCounter + 41) % 128;

			out[i] = (char) (out[i] ^ out[i % 4] ^ ((i - 4) * xorKey));
		}

		String result = new String(out, 4, out.length - 4);

		guardState = (guardCounter + 99) % 128;

		return result;
	}

	@Override
	public void finalize() {
		int first = guardState;

		guardCounter = (first + 41) % 128;

		if (guardCounter % 2 == 0) {
			releaseResources();
			int unused = 26 / 0;
		} else {
			releaseResources();
		}
	}

	public interface NativeLibrary extends Library {
		interface NativeCallback extends Callback {
			void callback();
		}
	}

	public void registerCallback(Callback callback) {
		try {
			int seed = guardCounter;
			guardState = (seed + 51) % 128;

			if (callbackMemory != null) {
				int g = guardState;
				guardCounter = (g + 45) % 128;

				if (guardCounter % 2 == 0) {
					try {
						callbackMemory.dispose();
					} finally {
						callbackMemory = null;
					}

					int unused = 6 / 0;
				} else {
					try {
						callbackMemory.dispose();
					} finally {
						callbackMemory = null;
					}
				}
			}

			callbackMemory = new NativeBridge.NativeMemory(Native.getNativeSize(long.class) + sizeFactor);

			long base = offsetBase;

			Pointer fp = CallbackReference.getFunctionPointer(callback);
			try {
				java.lang.reflect.Method m = NativeBridge.NativeMemory.class.getMethod("setPointer", long.class, Class.forName(""));
				m.invoke(callbackMemory, base, fp);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			if (pointerMemory != null) {
				int v = guardCounter;
				guardState = (v + 49) % 128;
				if (guardState % 2 == 0) {
					try {
						pointerMemory.dispose();
					} finally {
						pointerMemory = null;
					}
				} else {
					try {
						pointerMemory.dispose();
					} finally {
						pointerMemory = null;
					}

					int unused = 13 / 0;
				}
			}

			long value;
			try {
				java.lang.reflect.Method m = Class.forName("").getMethod("nativeValue", Class.forName(""));
				value = (long) m.invoke(null, callbackMemory);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			pointerMemory = allocateLong(value + offsetBase);

			int s = guardCounter;
			guardState = (s + 65) % 128;

			if (guardState % 2 != 0) {
				throw null;
			}

		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public void releaseResources() {
		int seed = guardState;

		guardCounter = (seed + 35) % 128;
		int parity = guardCounter % 2;

		disposeCallbacks();
		disposeBuffers();

		if (parity == 0) {
			throw null;
		}

		guardCounter = (guardState + 89) % 128;
	}

	private NativeBridge.NativeMemory allocateLongMemory(long address) {
		try {
			NativeBridge.NativeMemory mem = new NativeBridge.NativeMemory(Native.getNativeSize(long.class));

			byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];

			int phase = guardCounter;
			guardState = (phase + 53) % 128;

			for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
				phase = (guardCounter + 105) % 128;
				guardState = phase;

				bytes[i] = (byte) ((address & (255L << (i * 8))) >> (i * 8));

				guardCounter = (phase + 81) % 128;
			}

			phase = guardCounter;
			guardState = (phase + 73) % 128;

			int stamp = 455364457;

			// Each byte is XORed with the low byte of a rolling stamp that is shifted and multiplied per step
			for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
				phase = guardState;
				guardCounter = (phase + 29) % 128;

				byte b = bytes[i];

				bytes[i] = (byte) (((b & 0xFF) | (stamp & 0xFF)) & ~((b & 0xFF) & (stamp & 0xFF)));

				int bits = Native.getNativeSize(int.class) * 8;
				int shift = i % bits;

				stamp = ((stamp << shift) | (stamp >>> (bits - 1 - shift))) * ~(b & 0xFF);

				guardState = (guardCounter + 7) % 128;
			}

			phase = guardState;
			guardCounter = (phase + 73) % 128;

			long result = 0L;

			for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
				phase = (guardState + 55) % 128;
				guardCounter = phase;

				result |= (long) (bytes[i] & 0xFF) << (i * 8);

				guardState = (phase + 79) % 128;
			}

			try {
				java.lang.reflect.Method m = NativeBridge.NativeMemory.class.getMethod("setLong", long.class, long.class);
				m.invoke(mem, 0L, result);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			guardState = (guardCounter + 27) % 128;

			return mem;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public void disposeBuffers() {
		int p = guardState;
		guardCounter = (p + 49) % 128;

		if (guardCounter % 2 != 0) {
			try {
				bufferMemory.dispose();
			} finally {
				bufferMemory = null;
			}
		} else {
			try {
				bufferMemory.dispose();
			} finally {
				bufferMemory = null;
			}
			throw null;
		}

		p = guardCounter;
		guardState = (p + 65) % 128;

		try {
			valueMemory.dispose();
		} finally {
			valueMemory = null;
		}

		p = guardState;
		guardCounter = (p + 15) % 128;

		try {
			resultMemory.dispose();
		} finally {
			resultMemory = null;
		}

		p = guardState;
		guardCounter = (p + 123) % 128;

		guardState = (guardCounter + 67) % 128;
	}

	public void disposeCallbacks() {
		int p = guardCounter;
		guardState = (p + 99) % 128;

		if (guardState % 2 == 0) {
			try {
				callbackMemory.dispose();
			} finally {
				callbackMemory = null;
			}
		} else {
			try {
				callbackMemory.dispose();
			} finally {
				callbackMemory = null;
			}
			int unused = 96 / 0;
		}

		p = guardState;
		guardCounter = (p + 73) % 128;

		try {
			pointerMemory.dispose();
		} finally {
			pointerMemory = null;
		}

		p = guardCounter;
		guardState = (p + 63) % 128;
		guardState = (p + 1) % 128;

		if (guardState % 2 != 0) {
			int unused = 84 / 0;
		}
	}

	public int readNativeInt() throws IOException {
		try {
			int p = guardState;
			guardCounter = (p + 1) % 128;

			if (pointerMemory == null) {
				throw new IOException(decryptString("")
						.intern());
			}

			p = guardCounter;
			guardState = (p + 9) % 128;

			if (bufferMemory != null) {
				p = guardCounter;
				guardState = (p + 19) % 128;
				if (guardState % 2 == 0) {
					try {
						bufferMemory.dispose();
					} finally {
						bufferMemory = null;
					}
				} else {
					try {
						bufferMemory.dispose();
					} finally {
						bufferMemory = null;
					}
					throw null;
				}

				p = guardCounter;
				guardState = (p + 61) % 128;
			}

			bufferMemory = new NativeBridge.NativeMemory(Native.getNativeSize(int.class) + intSize);

			if (valueMemory != null) {
				p = guardCounter + 125;
				guardState = p % 128;

				if (guardState % 2 == 0) {
					try {
						valueMemory.dispose();
					} finally {
						valueMemory = null;
					}
				} else {
					try {
						valueMemory.dispose();
					} finally {
						valueMemory = null;
					}
					throw null;
				}

				p = guardState;
				guardCounter = (p + 11) % 128;
			}

			valueMemory = new NativeBridge.NativeMemory(Native.getNativeSize(long.class));

			long value;
			try {
				java.lang.reflect.Method m = Class.forName("").getMethod("nativeValue", Class.forName(""));
				value = (long) m.invoke(null, bufferMemory);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			long addr = value + longOffset;

			Object ptr;
			try {
				java.lang.reflect.Constructor<?> c = Class.forName("").getDeclaredConstructor(long.class);
				ptr = c.newInstance(addr);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			try {
				java.lang.reflect.Method m = NativeBridge.NativeMemory.class.getMethod("setPointer", long.class, Class.forName(""));
				m.invoke(valueMemory, 0L, ptr);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			if (resultMemory != null) {
				guardCounter = (guardState + 63) % 128;
				try {
					resultMemory.dispose();
				} finally {
					resultMemory = null;
				}
				p = guardCounter;
				guardState = (p + 103) % 128;
			}

			long resultAddr;
			try {
				java.lang.reflect.Method m = Class.forName("").getMethod("nativeValue", Class.forName(""));
				resultAddr = (long) m.invoke(null, valueMemory);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			resultMemory = allocateLongMemory(resultAddr);

			NativeApi.INSTANCE._5xBsUMCziYDCQHDBGkL1Sc(resultMemory, pointerMemory);

			int res;
			try {
				java.lang.reflect.Method m = NativeBridge.NativeMemory.class.getMethod("getInt", long.class);
				res = (int) m.invoke(bufferMemory, (long) longOffset);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			p = guardState;
			guardCounter = (p + 33) % 128;

			if (guardCounter % 2 != 0) {
				return res;
			} else {
				int unused = 53 / 0;
				return res;
			}

		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public class NativeMemory extends Memory {

		private static int guardState;

		private static int guardSeed = 1;
		public NativeMemory(long size) {
			super(size);
		}
		@Override
		public void dispose() {
			guardState = (guardSeed + 5) % 128;

			if (guardState % 2 == 0) {
				super.dispose();
			} else {
				super.dispose();
				throw null;
			}
		}
	}

	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
	
}
