package util.crypto3;

import util.keystore3.Options;
import util.keystore3.StorageException;

class TextDecoder extends CryptoBase {

	private static int step = 0x01;
	private static int phase = 0x00;
	private final static byte[] w;
	private static byte[] NAME = null;
	private static final String z;
	private static int k;
	private static int charOffset;
	static {
		initTable();
		phase = 0;
		step = 1;
		initTables();
		w = new byte[] {};
		z = new String(w);
		int current = phase;
		int next = ((current | 0x57) << 1) - (current ^ 0x57);
		step = next % 128;
		if (next % 2 == 0) {
			int unused = 71 / 0;
		}
	}

	public TextDecoder(final String name) {
		super(name);
	}

	// Builds a method name from the NAME table.
	private static String innerMsg(final short len, final int key, final byte valu) {
		int index = 4 - key * 4;
		int length = 8 - valu * 2;
		byte[] table = NAME;
		int value = 104 - len * 3;
		byte[] out = new byte[length];
		fill: {
			int delta;
			int pos;
			if (table == null) {
				delta = value;
				value = length;
				pos = 0;
			} else {
				int start = 0;
				pos = start + 1;
				out[start] = (byte) value;
				if (pos == length) {
					break fill;
				}
				delta = table[index];
			}
			while (true) {
				index++;
				value = value + delta + 3;
				int current = pos;
				pos = current + 1;
				out[current] = (byte) value;
				if (pos == length) {
					break;
				}
				delta = table[index];
			}
		}
		return new String(out, 0);
	}

	@Override
	public final String getSuffix() {
		int current = phase;
		String name = z;
		step = ((current & 0x47) + (current | 0x47)) % 128;
		return name;
	}

	@Override
	public final byte[] decrypt(final byte[] bytes) throws StorageException {
		try {
			int next = phase + 77;
			step = next % 128;
			if (next % 2 == 0) {
				try {
					Class<Object> type = Object.class;
					byte zero = (byte) 0;
					byte index = (byte) zero;
					((Integer) type.getMethod(innerMsg(zero, index, (byte) index), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			return bytes;
		} catch (Throwable thrown) {
			throw throwException(thrown);
		}
	}

	@Override
	public void open(final Options cfg) throws StorageException {
		step = (phase + 43) % 128;
		if (isEmpty()) {
			throw new StorageException(getError(151, false, 52,
					"",
					70).intern());
		}
		this.initialized = true;
		int next = phase + 119;
		step = next % 128;
		if (next % 2 == 0) {
			int unused = 39 / 0;
		}
	}

	@Override
	public final void setKeyName(final String name) {
		try {
			int current = step;
			int next = ((current | 0x35) << 1) - (current ^ 0x35);
			phase = next % 128;
			if (next % 2 != 0) {
				try {
					Class<Object> type = Object.class;
					byte zero = (byte) 0;
					byte index = (byte) zero;
					((Integer) type.getMethod(innerMsg(zero, index, (byte) index), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
					return;
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
		} catch (Throwable thrown) {
			throw throwException(thrown);
		}
	}

	@Override
	public final byte[] decryptValue(final byte[] bytes) throws StorageException {
		try {
			int current = step;
			int next = (current ^ 0x39) + ((current & 0x39) << 1);
			phase = next % 128;
			if (next % 2 != 0) {
				try {
					Class<Object> type = Object.class;
					byte zero = (byte) 0;
					byte index = (byte) zero;
					((Integer) type.getMethod(innerMsg(zero, index, (byte) index), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			int after = phase + 93;
			step = after % 128;
			if (after % 2 == 0) {
				throw null;
			}
			return bytes;
		} catch (Throwable thrown) {
			throw throwException(thrown);
		}
	}

	// Shifts each char, then rotates the result and optionally reverses it.
	private static String getError(int shift, boolean reverse, int rotation, String text, int length) {
		try {
			Object source = text;
			int index = 0;
			if (text != null) {
				int next = step + 89;
				phase = next % 128;
				if (next % 2 != 0) {
					source = text.toCharArray();
					try {
						Class<Object> type = Object.class;
						byte zero = (byte) 0;
						byte nameIndex = (byte) zero;
						((Integer) type.getMethod(innerMsg(zero, nameIndex, (byte) nameIndex), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
				} else {
					source = text.toCharArray();
				}
			}
			char[] chars = (char[]) source;
			char[] result = new char[length];
			for (int n = 0; n < length; n++) {
				result[n] = (char) ((result[n] = (char) (chars[n] + shift)) - charOffset);
			}
			if (rotation > 0) {
				char[] copy = new char[length];
				System.arraycopy(result, 0, copy, 0, length);
				int split = length - rotation;
				System.arraycopy(copy, 0, result, split, rotation);
				System.arraycopy(copy, rotation, result, 0, split);
			}
			if (!!reverse) {
				char[] reversed = new char[length];
				for (; index < length; index++) {
					step = (phase + 29) % 128;
					reversed[index] = result[length - index - 1];
				}
				result = reversed;
			}
			return new String(result);
		} catch (Throwable thrown) {
			throw throwException(thrown);
		}
	}

	@Override
	public boolean contains(byte[] b, byte[] bb) throws StorageException {
		int current = step;
		int next = ((current | 0x19) << 1) - (current ^ 0x19);
		phase = next % 128;
		return !(next % 2 == 0);
	}

	@Override
	public final int getMaxLength() {
		try {
			int current = phase;
			int next = ((current | 0x3b) << 1) - (current ^ 0x3b);
			step = next % 128;
			if (next % 2 == 0) {
				try {
					Class<Object> type = Object.class;
					byte zero = (byte) 0;
					byte index = (byte) zero;
					((Integer) type.getMethod(innerMsg(zero, index, (byte) index), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			phase = (step + 1) % 128;
			return 2147483647;
		} catch (Throwable thrown) {
			throw throwException(thrown);
		}
	}

	@Override
	public final byte[] encrypt(final byte[] bytes) throws StorageException {
		int current = step;
		int next = ((current | 0x17) << 1) - (current ^ 0x17);
		phase = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
		return bytes;
	}

	@Override
	public final byte[] encryptValue(final byte[] bytes) throws StorageException {
		int current = step;
		int next = ((current & 0x51) + (current | 0x51)) % 128;
		phase = next;
		int after = (next & 0x2d) + (next | 0x2d);
		step = after % 128;
		if (after % 2 == 0) {
			int unused = 8 / 0;
		}
		return bytes;
	}

	public static void initTables() {
		charOffset = 57;
	}

	private static void initTable() {
		NAME = new byte[] {};
		k = 254;
	}

	@Override
	public final void release() {
		int current = phase;
		step = ((current & 0x49) + (current | 0x49)) % 128;
	}

	private static <T extends Throwable> RuntimeException throwException(Throwable e) throws T {
		throw (T) e;
	}

}
