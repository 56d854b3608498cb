package util.crypto3;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import util.keystore3.BuilderOption;
import util.keystore3.Options;
import util.codec3.Guard;
import util.crypto.block.CharMath;

public final class ConfigSettings extends Options {

	public static class Builder implements Options.Builder {

		private static char code = '\u0005';
		private static int stage = 1;
		private static int tick = 0;
		private static char[] charsX = {};

		private boolean built = false;
		private final byte[] sourceBytes;
		private BuilderOption policy;
		private Map<String, Object> entries;

		public Builder(final byte[] bytes) {
			this.sourceBytes = bytes;
			this.policy = BuilderOption.MEDIUM;
			this.entries = new HashMap<String, Object>();
		}

		public static BuilderOption policyOf(final Builder builder) {
			int current = stage;
			int next = (current ^ 0x49) + ((current & 0x49) << 1);
			tick = next % 128;
			int parity = next % 2;
			final BuilderOption res = builder.policy;
			if (parity != 0)
				throw null;
			return res;
		}

		public static Map getEntries(final Builder builder) {
			int current = tick;
			stage = (current + 19) % 128;
			final Map res = builder.entries;
			stage = (((current | 0x79) << 1) - (current ^ 0x79)) % 128;
			return res;
		}

		@Override
		public Options.Builder withSource(final BuilderOption value) {
			int current = stage;
			int next = ((current | 0x6b) << 1) - (current ^ 0x6b);
			tick = next % 128;
			int parity = next % 2;
			Builder result = setPolicy(value);
			if (parity != 0) {
				int unused = 57 / 0;
			}
			int again = stage;
			int after = (again ^ 7) + ((again & 7) << 1);
			tick = after % 128;
			if (after % 2 != 0)
				throw null;
			return result;
		}

		@Override
		public Options.Builder withOption(final String key, final Object value) {
			int current = tick;
			stage = ((current ^ 0x6f) + ((current & 0x6f) << 1)) % 128;
			Builder result = addEntry(key, value);
			int next = tick + 55;
			stage = next % 128;
			if (next % 2 == 0)
				throw null;
			return result;
		}

		@Override
		public Options build() {
			int current = stage;
			tick = ((current & 0x3f) + (current | 0x3f)) % 128;
			ConfigSettings result = create();
			int again = stage;
			tick = (((again | 0x39) << 1) - (again ^ 0x39)) % 128;
			return result;
		}

		public static byte[] sourceOf(final Builder builder) {
			int current = stage;
			int next = ((current | 0x55) << 1) - (current ^ 0x55);
			tick = next % 128;
			int parity = next % 2;
			final byte[] res = builder.sourceBytes;
			if (parity != 0)
				throw null;
			return res;
		}

		private void checkNotBuilt() {
			int current = stage;
			tick = (current + 1) % 128;
			final boolean tmp = (tick % 2) != 0;
			if (tmp)
				throw null;
			if (this.built)
				throw new IllegalStateException(decodeChars("",
						(byte) 17, 51).intern());
			tick = (((current | 0x37) << 1) - (current ^ 0x37)) % 128;
		}

		public ConfigSettings create() {
			checkNotBuilt();
			final ConfigSettings rtn = new ConfigSettings(this);
			built = true;
			policy = null;
			Iterator<String> iter = entries.keySet().iterator();
			tick = (stage + 5) % 128;
			while (iter.hasNext()) {
				int current = tick;
				int next = (current ^ 0x71) + ((current & 0x71) << 1);
				stage = next % 128;
				if (next % 2 == 0) {
					String key = iter.next();
					entries.put(key, null);
					throw null;
				}
				String key = iter.next();
				entries.put(key, null);
			}
			entries = null;
			stage = (tick + 87) % 128;
			return rtn;
		}

		public Builder setPolicy(final BuilderOption value) {
			int next = stage + 7;
			tick = next % 128;
			if (next % 2 != 0) {
				checkNotBuilt();
				throw null;
			}
			checkNotBuilt();
			if (value != null) {
				int current = stage;
				this.policy = value;
				tick = (current + 67) % 128;
			}
			int again = tick;
			stage = (((again | 0x6d) << 1) - (again ^ 0x6d)) % 128;
			return this;
		}

		public Builder addEntry(final String key, final Object value) {
			int next = stage + 81;
			tick = next % 128;
			if (next % 2 != 0) {
				checkNotBuilt();
				entries.put(key, value);
				throw null;
			}
			checkNotBuilt();
			entries.put(key, value);
			stage = (tick + 73) % 128;
			return this;
		}

		// Decodes char pairs through a table of size code x code.
		private static String decodeChars(final String s, final byte initChar, int len) {
			int current = stage;
			tick = (current + 99) % 128;
			char[] str = null;
			if (s != null) {
				current += 49;
				tick = current % 128;
				str = s.toCharArray();
			}
			char[][] dy = new char[][] { charsX, {code} };
			char[] des = new char[len];
			if (len % 2 != 0) {
				int next = tick + 125;
				stage = next % 128;
				if (next % 2 == 0) {
					len += 97;
					des[len] = (char) (str[len] % initChar);
				} else {
					len--;
					des[len] = (char) (str[len] - initChar);
				}
			}
			if (len > 1) {
				for (int n = 0; n < len; n += 2) {
					if (str[n] == str[n + 1]) {
						des[n] = (char)(str[n] - initChar);
						des[n + 1] = (char)(str[n + 1] - initChar);
						continue;
					} else {
						int codeX = CharMath.divide(str[n], dy[1][0]);
						int dx = CharMath.remainder(str[n], dy[1][0]);
						int codeX1 = CharMath.divide(str[n + 1], dy[1][0]);
						int dx1 = CharMath.remainder(str[n + 1], dy[1][0]);
						if (dx == dx1) {
							int deltaX = CharMath.previousIndex(codeX, dy[1][0]);
							int deltaX1 = CharMath.previousIndex(codeX1, dy[1][0]);

							int idX = CharMath.multiplyAdd(deltaX, dx, dy[1][0]);
							int idX1 = CharMath.multiplyAdd(deltaX1, dx1, dy[1][0]);

							des[n] = dy[0][idX];
							des[n + 1] = dy[0][idX1];
						} else if (codeX == codeX1) {
							int deltaY = CharMath.previousIndex(dx, dy[1][0]);
							int deltaY1 = CharMath.previousIndex(dx1, dy[1][0]);

							int idY = CharMath.multiplyAdd(codeX, deltaY, dy[1][0]);
							int idY1 = CharMath.multiplyAdd(codeX1, deltaY1, dy[1][0]);

							des[n] = dy[0][idY];
							des[n + 1] = dy[0][idY1];
						} else {
							int xN = CharMath.multiplyAdd(codeX, dx1, dy[1][0]);
							int yN = CharMath.multiplyAdd(codeX1, dx, dy[1][0]);

							des[n] = dy[0][xN];
							des[n + 1] = dy[0][yN];
						}
					}
				}
			}
			String rtn = new String(des);
			stage = ((tick) + 115) % 128;
			return rtn;
		}

	}

	private static short[] s;
	private static int k;
	private static byte[] w = null;
	private static int tick = 0;
	private static int stage = 1;
	private static int code = 445134005;
	private static int str = 1667098790;
	private static int j = 70;
	private static byte[] ary = new byte[] {};

	static {
		initTables();
		tick = 0;
		stage = 1;
		code = 445134005;
		str = 1667098790;
		j = 70;
		ary = new byte[] {};
	}

	// Builds a method name from the w table.
	private static String decode(short pos, byte init, int mX) {
		int c = 4 + init * 7;
		int m = mX * 12 + 104;
		byte[] buf = w;
		int len = pos * 3;
		byte[] s = new byte[8 - len];
		int endIdx = 7 - len;
		int n;
		if (buf == null) {
			int next = c;
			next++;
			n = 0;
			m = endIdx + c + 3;
			c = next;
		} else {
			n = 0;
		}
		while (true) {
			s[n] = (byte) m;
			if (n == endIdx) {
				return new String(s, 0);
			}
			n++;
			byte b = buf[c];
			c++;
			m = m + b + 3;
		}
	}

	private final byte[] data;
	private final BuilderOption policy;
	private final Map<String, Object> values;

	public byte[] getData() {
		stage = (tick + 7) % 128;
		if (Guard.check())
			throw new IllegalArgumentException(decode((byte) -18, -445134005, -44, (short) 0, -1667098710).intern());
		final byte[] res = data;
		int current = tick;
		int next = ((current | 0x57) << 1) - (current ^ 0x57);
		stage = next % 128;
		if (next % 2 == 0) {
			int unused = 59 / 0;
		}
		return res;
	}

	public BuilderOption getPolicy() {
		try {
			int current = tick;
			int next = (current ^ 0x21) + ((current & 0x21) << 1);
			stage = next % 128;
			int parity = next % 2;
			final BuilderOption rtn = policy;
			if (parity == 0) {
				try {
					Class<Object> type = Object.class;
					byte zero = (byte) 0;
					byte index = (byte) zero;
					((Integer) type.getMethod(decode(zero, index, (byte) index), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			return rtn;
		} catch (Throwable thrown) {
			throw throwException(thrown);
		}
	}

	private ConfigSettings(
			final Builder builder) {
		if (Guard.check())
			throw new IllegalArgumentException(decode((byte) -18, -445134005, -44, (short) 0, -1667098710).intern());
		data = Builder.sourceOf(builder);
		policy = Builder.policyOf(builder);
		values = new HashMap<String, Object>(Builder.getEntries(builder).size());
		for (Object key : Builder.getEntries(builder).entrySet()) {
			values.put(((Map.Entry<String, Object>) key).getKey(), ((Map.Entry<String, Object>) key).getValue());
		}
	}

	// Builds a string from the ary (or s) table and passes it to a method looked up by name.
	private static String decode(byte m, int c,
			int length, short i, int initC) {
		try {
			StringBuilder sb = new StringBuilder();
			int offset = j;
			int count = length + offset;
			int n = 1;
			int special;
			if (count == -1) {
				tick = (stage + 91) % 128;
				special = 1;
			} else {
				special = 0;
			}
			if (special != 0) {
				byte[] table = ary;
				if (table != null) {
					count = (byte) (table[code + c] + offset);
				} else {
					count = (short) (s[code + c] + offset);
					tick = (stage + 55) % 128;
				}
			}
			if (count > 0) {
				int start = c + count - 2 + code;
				int extra;
				if (special != 0) {
					stage = (tick + 27) % 128;
					extra = 1;
				} else {
					extra = 0;
				}
				int pos = start + extra;
				char x = (char) (initC + str);
				sb.append(x);
				for (; n < count; n++) {
					byte[] table = ary;
					int nextPos;
					short y;
					if (table != null) {
						nextPos = pos - 1;
						y = (byte) (table[pos] + i);
					} else {
						short[] shorts = s;
						nextPos = pos - 1;
						y = (short) (shorts[pos] + i);
					}
					x += y ^ m;
					pos = nextPos;
					sb.append(x);
				}
			}
			try {
				Class<Object> type = Object.class;
				byte zero = (byte) 0;
				byte one = (byte) (zero + 1);
				return (String) type.getMethod(decode(zero, one, (byte) one), (Class<?>[]) null).invoke(sb, (Object[]) null);
			} catch (final Throwable cause) {
				Throwable inner = cause.getCause();
				if (inner != null)
					throw inner;
				throw cause;
			}
		} catch (Throwable thrown) {
			throw throwException(thrown);
		}
	}

	public Object get(final String key) {
		int current = stage;
		int next = (current ^ 0x51) + ((current & 0x51) << 1);
		tick = next % 128;
		final boolean b = ((next % 2) != 0);
		final Map<String, Object> map = values;
		if (b) {
			 map.get(key);
			 throw null;
		} else
			return map.get(key);
	}

	private static void initTables() {
		w = new byte[] {};
		k = 13;
	}

	private static <T extends Throwable> RuntimeException throwException(Throwable e) throws T { throw (T) e; }

}
