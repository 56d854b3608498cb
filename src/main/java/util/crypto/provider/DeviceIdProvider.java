/*
 * Supplies a per-device byte sequence through ByteArrayProvider: getBytes builds an identifier
 * string in readDeviceId, turns it into bytes and returns them. readDeviceId works on the Context
 * from ContextHolder and makes each call by reflection, with class names, method names and
 * arguments decoded at run time from the static tables set up in the static initializer. A
 * reflected status check must return zero before any identifier is read. The result is a reflected
 * string, or empty when null, followed by a Settings.Secure value. Every failure leaves unchecked
 * through rethrow.
 */
package util.crypto.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import util.sdk.core.keys.ByteArrayProvider;
import util.keystore3.ContextHolder;

/**
 * Provides the device id
 *
 */
public final class DeviceIdProvider implements ByteArrayProvider {

	/**
	 * dataBytes and saltBase are set by initByteTables and feed decodeBytesB; keyChars and keyMask
	 * are set by initCharTables and feed decodeChars; keyBytes and limit feed decodeBytesA and its
	 * arguments.
	 */
	private static byte[] dataBytes;
	private static char[] keyChars;
	private static int saltBase;
	private static long keyMask;
	private static DeviceIdProvider instance;
	private static final byte[] keyBytes;
	private static int limit;

	static {
		// The tables must be filled before any decode call, since every decoder reads these fields
		// directly.
		initByteTables();
		initCharTables();
		keyBytes = new byte[]{};
		limit = 235;
	}

	private DeviceIdProvider() {}

	/**
	 * Lazy singleton; synchronized keeps concurrent first calls from creating two instances.
	 */
	public static synchronized DeviceIdProvider getInstance() {
		if (instance == null) {
			instance = new DeviceIdProvider();
		}
		return instance;
	}

	/**
	 * Gets the device id
	 *
	 * @return Device id
	 */
	private String readDeviceId() {
		try {
			// Get Context
			Context c = ContextHolder.obtainInstance().getContext();

			// Decodes 35 chars starting at index 0 of keyChars.
			String checkArg = decodeChars('\u7d6f', 0, 35).intern();

			// All calls below go through reflection with encoded class and method names
			int status;
			try {
				byte[] data = keyBytes;
				byte classKey = data[30];
				Class<?> checkClass = Class.forName(decodeBytesA((byte) classKey, (byte) data[21], (byte) classKey));
				String checkName = decodeBytesA((byte) data[121], (byte) data[37], (byte) data[16]);
				byte seed = (byte) 0;
				byte size = (byte) seed;
				// The reflected static method takes an instance of a decoded class and a String;
				// its Integer result is unboxed, so a null return would throw.
				status = (Integer) checkClass.getMethod(checkName,
						Class.forName(decodeBytesB(seed, size, (byte) (size | 0x2c))), String.class)
					.invoke(null, c, checkArg);
			} catch (Throwable e) {
				// Calls a decoded no-argument Throwable method on e and throws its result when
				// non-null, otherwise e itself; if that reflective call fails, its cause or the
				// failure itself is thrown.
				Throwable cause;
				try {
					byte seed = (byte) (saltBase & 7);
					cause = (Throwable) Throwable.class.getMethod(decodeBytesB(seed, (byte) (seed | 0xe),
						(byte) dataBytes[15]), null).invoke(e, null);
				} catch (Throwable x) {
					Throwable cause1 = x.getCause();
					if (cause1 != null) {
						throw cause1;
					}
					throw x;
				}
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			// Any nonzero status stops the lookup before the identifier is read.
			if (status != 0) {
				throw new SecurityException(decodeChars('\u8764', 35, 64).intern());
			}

			String lookupArg = decodeChars('\u0de7', 99, 5).intern();

			byte seed;
			byte size;
			byte offset;
			byte[] table;
			Object target;
			try {
				// seed, size, offset and table are kept so the same class name and table can be
				// reused for the ContentResolver lookup below.
				seed = (byte) 0;
				size = (byte) seed;
				offset = (byte) (size | 0x2c);
				Class<?> contextClass = Class.forName(decodeBytesB(seed, size, offset));
				byte nameSeed = (byte) (saltBase & 7);
				table = dataBytes;
				target = contextClass.getMethod(decodeBytesB(nameSeed, (byte) table[15], (byte) -table[6]),
					String.class).invoke(c, lookupArg);
			} catch (Throwable e) {
				// Method.invoke wraps exceptions from the target in InvocationTargetException, so
				// getCause unwraps them to throw the original.
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			String deviceId;
			try {
				byte[] data = keyBytes;
				Class<?> targetClass = Class.forName(decodeBytesA((byte) data[58], (byte) (-2 - ~data[1]), (byte) data[30]));
				byte nameKey = data[85];
				deviceId = (String) targetClass.getMethod(decodeBytesA((byte) ((nameKey & 1) + (1 | nameKey)),
					(byte) (limit & 0x15c), (byte) data[58]), null).invoke(target, null);
			} catch (Throwable e) {
				Throwable cause;
				try {
					byte nameSeed = (byte) (saltBase & 7);
					cause = (Throwable) Throwable.class.getMethod(decodeBytesB(nameSeed, (byte) (nameSeed | 0xe),
						(byte) dataBytes[15]), null).invoke(e, null);
				} catch (Throwable x) {
					Throwable cause1 = x.getCause();
					if (cause1 != null) {
						throw cause1;
					}
					throw x;
				}
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			// Without this, string concatenation below would insert the text "null".
			if (deviceId == null) {
				deviceId = "";
			}

			ContentResolver cr;
			try {
				Class<?> contextClass = Class.forName(decodeBytesB(seed, size, offset));
				byte nameSeed = (byte) (saltBase & 7);
				byte nameSize = (byte) table[38];
				cr = (ContentResolver) contextClass.getMethod(decodeBytesB(nameSeed, nameSize, (byte) (nameSize - 5)),
					null).invoke(c, null);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			// The Settings.Secure key is 10 chars decoded from index 104 of keyChars with a zero
			// XOR character.
			return deviceId + Settings.Secure.getString(cr, decodeChars('\0', 104, 10).intern());
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Builds the byte form of the device id
	 *
	 * @return Device id bytes
	 */
	private byte[] encodeDeviceId() {
		try {
			// String.getBytes() encodes with the platform default charset, so the bytes can differ
			// between platforms for non-ASCII ids.
			byte[] did = readDeviceId().getBytes();
			byte[] mask = new byte[did.length];
			int length = did.length;
			int offset = 0;

			try {
				byte[] data = keyBytes;
				byte classKey = data[89];
				Class<?> utilityClass = Class.forName(decodeBytesA((byte) (~classKey + (classKey << 1)),
					(byte) data[30], (byte) data[18]));
				String utilityName = decodeBytesA((byte) 31, (byte) 82, (byte) data[30]);
				// The five arguments are did, 0, mask, 0 and did.length, and the returned array is
				// mask, so the result depends on what this call writes into it.
				utilityClass.getMethod(utilityName, Object.class, int.class, Object.class, int.class, int.class)
					.invoke(null, did, 0, mask, offset, length);
			} catch (Throwable e) {
				Throwable cause;
				try {
					byte seed = (byte) (saltBase & 7);
					cause = (Throwable) Throwable.class.getMethod(decodeBytesB(seed, (byte) (seed | 0xe),
						(byte) dataBytes[15]), null).invoke(e, null);
				} catch (Throwable x) {
					Throwable cause1 = x.getCause();
					if (cause1 != null) {
						throw cause1;
					}
					throw x;
				}
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			return mask;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	@Override
	public byte[] getBytes() {
		return encodeDeviceId();
	}

	public static void initCharTables() {
		keyChars = new char[]{};
		keyMask = -7787817789084929590L;
	}

	private static void initByteTables() {
		dataBytes = new byte[]{};
		saltBase = 201;
	}

	// Decodes a string from keyChars
	private static String decodeChars(char index, int default_value, int length) {
		// Each char is keyChars[default_value + i] XOR the low 16 bits of keyMask * i XOR index;
		// at i = 0 the product is 0, so the first char is keyChars[default_value] ^ index.
		int i = 0;
		char[] buffer = new char[length];
		while (i < length) {
			buffer[i] = (char) (keyChars[default_value + i]
				^ (keyMask * i)
				^ index);
			i++;
		}
		return new String(buffer);
	}

	// Decodes a string from keyBytes
	private static String decodeBytesA(short size, byte offset, int seed) {
		// Output has 40 - size bytes: the first is seed + 97, and each next adds data[index] - 1,
		// with index starting at offset + 4; for size 37 that gives three bytes.
		int index = offset + 4;
		int value = seed + 97;
		byte[] data = keyBytes;
		byte[] buffer = new byte[40 - size];
		int last = 39 - size;
		int pos;
		if (data == null) {
			pos = -1;
			value = index++ + value - 1;
		} else {
			pos = -1;
		}
		while (true) {
			pos++;
			buffer[pos] = (byte) value;
			if (pos == last) {
				// The high-byte constructor with 0 maps each byte b to the char b & 0xff.
				return new String(buffer, 0);
			}
			byte datum = data[index];
			index++;
			value = value + datum - 1;
		}
	}

	// Decodes a string from dataBytes
	private static String decodeBytesB(int seed, byte size, short offset) {
		// Output has 23 - size bytes: the first is seed * 6 + 97, and each next subtracts
		// data[index] + 8, with index starting at 48 - offset; seed 0 gives a first byte of 97.
		int index = 48 - offset;
		int value = seed * 6 + 97;
		byte[] data = dataBytes;
		byte[] buffer = new byte[23 - size];
		int last = 22 - size;
		int pos;
		if (data == null) {
			value = last + -index - 8;
			index++;
			pos = 0;
		} else {
			pos = 0;
		}
		while (true) {
			buffer[pos] = (byte) value;
			int next = pos + 1;
			if (pos == last) {
				return new String(buffer, 0);
			}
			value = value + -data[index] - 8;
			index++;
			pos = next;
		}
	}

	// Throws any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so checked throwables pass unchanged, and the RuntimeException
		// return type lets callers write throw rethrow(t) so the compiler sees the path end.
		throw (T) thrown;
	}
}
