/*
 * Manages a group of JNA native memory blocks that stage a chain of addresses and read an int back
 * through it. allocate builds primary (the data area), secondary (holding a pointer into primary
 * offset by pointerBias) and tertiary (holding secondary's address XOR-masked). readInt needs
 * tertiary; it builds a parallel chain of buffer, tempBuffer and extraBuffer, passes extraBuffer
 * and tertiary to a native bridge call, then reads the int at buffer offset intBias. The static
 * state and tempState counters are shared by all instances and are stepped modulo 128 in each
 * method. disposeAll, which finalize also runs, frees both groups of blocks.
 */
package util.core.nativemem.session;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import util.crypto.block.CharMixer;

import java.io.IOException;

public class KeySessionImpl {

	/**
	 * decode XORs these three keys into every output char; initKeys sets them before the static
	 * initializer decodes label.
	 */
	private static char   keyChar;
	private static int    keyInt;
	private static long   keyLong;
	/**
	 * Shared with tempState across all instances; each method mixes one into the other with fixed
	 * constants and reduces the result with % 128, and the parity of the result picks between
	 * branches.
	 */
	private static int    state = 1;
	/**
	 * Decoded once in the static initializer and then interned.
	 */
	public static String  label;
	/**
	 * allocate sets this to the requested size.
	 */
	private        int    offset          = 0;
	/**
	 * Extra bytes added to each primary allocation, so allocate sizes primary at size + 105 bytes.
	 */
	private static int    sizeFactor;
	/**
	 * Byte offset into primary that secondary's stored pointer targets; 78 stays inside primary
	 * for any non-negative size, because primary has at least 105 bytes.
	 */
	private static int    pointerBias;
	/**
	 * Extra bytes in buffer: readInt sizes it at 4 + 105 = 109 bytes when a native int is 4 bytes
	 * wide.
	 */
	private static int    blockSize;
	/**
	 * Offset in buffer that readInt's stored pointer aims at and that the result is read from;
	 * with a 4-byte int, bytes 92..95 fit within 109.
	 */
	private static int    intBias;
	private static int    tempState;
	/**
	 * primary, secondary and tertiary form the chain that allocate builds and disposeGroupA frees.
	 */
	private        MemoryBlock primary         = null;
	private        MemoryBlock secondary       = null;
	private        MemoryBlock tertiary        = null;
	/**
	 * buffer, tempBuffer and extraBuffer form the chain that readInt builds and disposeGroupB
	 * frees.
	 */
	private        MemoryBlock buffer          = null;
	private        MemoryBlock tempBuffer      = null;
	private        MemoryBlock extraBuffer     = null;

	static {
		// initKeys must run first, because decode XORs keyLong, keyInt and keyChar into each
		// output char.
		initKeys();
		label = new String(decode('\u572b', -1290298317, "", "\0\0\0\0",
				"")
				.intern());
		// These sizes and offsets are set after label is decoded; decode does not read them.
		sizeFactor = 105;
		pointerBias = 78;
		blockSize = 105;
		intBias = 92;
		int current = state;
		int next = (current & 0x22) + (current | 0x22) - 1;
		tempState = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
	}

	// XOR stream decoder for embedded strings
	private static String decode(char c, int shift, String seed, String key, String data) {
		// Preconditions: seed, key and data must be non-null, seed needs at least four chars and
		// key at least three, because the clones and the indexes below use them.
		Object keyChars = key;
		Object seedChars = seed;
		char[] dataChars = (char[]) (data != null ? data.toCharArray() : data);
		if (key != null) {
			tempState = (state + 75) % 128;
			keyChars = key.toCharArray();
		}
		char[] keyArray = (char[]) keyChars;
		if (seed != null) {
			int next = tempState + 39;
			state = next % 128;
			if (next % 2 == 0) {
				seed.toCharArray();
				throw null;
			}
			seedChars = seed.toCharArray();
		}
		// mix receives these copies, so anything it changes stays local to this call.
		char[] seedCopy = (char[]) ((char[]) seedChars).clone();
		char[] keyCopy = (char[]) keyArray.clone();
		int index = 0;
		// c alters the first seed char and shift is added to the third key char, so the output
		// depends on both numbers as well as on the strings.
		seedCopy[0] = (char) (c ^ seedCopy[0]);
		keyCopy[2] += (char) shift;
		int length = dataChars.length;
		char[] result = new char[length];
		for (; index < length; index++) {
			CharMixer.mix(seedCopy, keyCopy, index);
			// Each output char is the data char XORed with seedCopy at (index + 3) % 4, taken
			// after mix has run for that index, then XORed with the three static keys; the char
			// cast keeps the low 16 bits.
			result[index] = (char) (int) (dataChars[index] ^ seedCopy[(index + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
		}
		return new String(result);
	}

	// stores the value XOR-masked in a new native block
	private MemoryBlock newLongBlock(long value) {
		try {
			Class<Long> longType;
			// The block is one native long wide, so the setLong at offset 0 fills it exactly.
			MemoryBlock block = new MemoryBlock(Native.getNativeSize(longType = long.class));
			// The mask is reversible: XORing the stored value with 0x5F0BE957 again gives the
			// input back. Only the low 32 bits can change, because the mask fits in a positive
			// int.
			long masked = value ^ 0x5F0BE957L;
			try {
				Object[] args = new Object[2];
				args[1] = masked;
				args[0] = 0L;
				Class[] types = {longType, longType};
				// setLong is called by reflection; the catch unwraps the InvocationTargetException
				// so the caller sees the exception thrown inside setLong, not the wrapper.
				MemoryBlock.class.getMethod("setLong", types).invoke(block, args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			int current = state;
			tempState = ((current & 0xd) - ~-(-(current | 0xd)) - 1) % 128;
			return block;
		} catch (Throwable thrown) {
			// sneakyThrow lets checked throwables from reflection leave the method without a
			// throws clause.
			throw sneakyThrow(thrown);
		}
	}

	// splits the value into bytes, XORs them with a rolling key and stores the result
	private MemoryBlock newBlockFromLong(long value) {
		try {
			Class<Long> longType;
			MemoryBlock block = new MemoryBlock(Native.getNativeSize(longType = long.class));
			// The byte count is long size divided by byte size, which is 8 bytes.
			byte[] bytes = new byte[Native.getNativeSize(longType) / Native.getNativeSize(byte.class)];
			int entry = tempState;
			state = ((entry & 0x41) + (entry | 0x41)) % 128;
			int index = 0;
			// First pass: the even-parity branch stores byte index of value in little-endian
			// order, (value >> 8*index) & 0xff. The arithmetic after index += 97 comes to index +
			// 1 (index + 96, minus 0x5e, minus 1).
			while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
				int counter = state;
				int step = ((counter ^ 0x19 | counter & 0x19) << 1) - (~counter & 0x19 | counter & ~0x19);
				int next = step % 128;
				tempState = next;
				if (step % 2 != 0) {
					int low = index & ~0x7e;
					int mask = index ^ 0xffffff81 | low;
					bytes[index] = (byte) (int) ((255L >> (index >>> 22)) + value << (low & mask) + (low | mask));
					index = (index & ~0x28 | ~index & 0x28) - ~-(-((index & 0x28) << 1)) - 1;
				} else {
					int shift = index * 8;
					bytes[index] = (byte) (int) ((255L << shift & value) >> shift);
					index += 97;
					int doubled = ~index + (index << 1);
					int left = (doubled ^ 0xffffffa1 | doubled & ~0x5e) << 1;
					int right = -(~doubled & ~0x5e | doubled & 0x5e);
					index = (left ^ right) + ((left & right) << 1);
				}
				next += 64;
				state = (-2 - ~next) % 128;
			}
			int tail = tempState;
			int both = tail & 0x27;
			state = (both - ~(tail ^ 0x27 | both) - 1) % 128;
			// Second pass: XORs each byte with the low byte of a rolling key that starts at
			// 1522880982.
			int key = 1522880982;
			int position = 0;
			while (position < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
				tempState = (state + 115) % 128;
				byte original = bytes[position];
				int inverted = ~(original & 0xff);
				byte keyByte = (byte) (key & 0xff);
				int onlyOriginal = ~keyByte & original;
				int onlyKey = ~original & keyByte;
				// onlyKey and onlyOriginal never share set bits, so this expression equals
				// onlyOriginal ^ onlyKey, which is original ^ keyByte.
				bytes[position] = (byte) (onlyKey & onlyOriginal | onlyOriginal ^ onlyKey);
				Class<Integer> intType = int.class;
				int shiftedLeft = key << position % (Native.getNativeSize(intType) * 8);
				int bits = Native.getNativeSize(intType) * 8;
				// width = ~bits - ~(2*bits) - 1, which is bits - 1, so 31 for a 32-bit int.
				int width = ~bits - ~(bits << 1) - 1;
				int negated = -(position % (Native.getNativeSize(intType) * 8));
				// The shift count is width + negated, which is 31 - position % 32; position 0
				// shifts right by 31 and left by 0.
				int shiftedRight = key >>> (width ^ negated) + ((negated & width) << 1);
				int common = shiftedLeft & shiftedRight;
				int differing = (shiftedRight | shiftedLeft) & ~common;
				// common and differing are disjoint, so this is differing ^ common, which is
				// shiftedLeft | shiftedRight. The next key is that value times inverted, the
				// complement of the byte before it was XORed.
				key = (differing & common | differing ^ common) * inverted;
				int doubled = (position | 0x7e) << 1;
				int negatedXor = -(position ^ 0x7e);
				int sum = ((doubled | negatedXor) << 1) - (negatedXor ^ doubled);
				// sum is position + 0x7e. Adding ~0x7b subtracts 0x7c, and -2 - ~x subtracts one
				// more, so position advances by exactly one.
				position = -2 - ~((sum ^ 0xffffff84) + ((sum & ~0x7b) << 1));
				int counter = tempState;
				int left = (counter ^ 0x21 | counter & 0x21) << 1;
				int right = -(~counter & 0x21 | counter & ~0x21);
				state = (((left | right) << 1) - (right ^ left)) % 128;
			}
			int last = tempState;
			int shared = last & 0x17;
			int left = (last ^ 0x17 | shared) << 1;
			int right = -((last | 0x17) & ~shared);
			state = (((left | right) << 1) - (right ^ left)) % 128;
			// Third pass: rebuilds a long from the XORed bytes, low byte first.
			long result = 0L;
			int offsetIndex = 0;
			while (true) {
				Class<Long> sizeType = long.class;
				if (offsetIndex < Native.getNativeSize(sizeType) / Native.getNativeSize(byte.class)) {
					int step = tempState + 21;
					state = step % 128;
					if (step % 2 == 0) {
						byte b = bytes[offsetIndex];
						result |= (long) (b & ~0x2ebe ^ ~b & 0x2ebe) >> offsetIndex * 59;
						offsetIndex += 75;
						continue;
					}
					// Each byte is masked to 0..255 before the shift, so a negative byte does not
					// sign-extend into the higher bytes.
					result |= (long) (bytes[offsetIndex] & 0xff) << offsetIndex * 8;
					int masked = offsetIndex & 0x36;
					int high = (offsetIndex ^ 0x36 | masked) << 1;
					int low = -((offsetIndex | 0x36) & ~masked);
					int total = (high & low) + (low | high);
					int cleared = total & ~0x34;
					// total is offsetIndex + 0x36. Adding (total | ~0x34) to total & ~0x34 gives
					// total + ~0x34, which is total - 0x35, so offsetIndex advances by one.
					offsetIndex = cleared + (total ^ 0xffffffcb | cleared);
					continue;
				}
				try {
					Object[] args = new Object[2];
					args[1] = result;
					args[0] = 0L;
					Class[] types = {sizeType, sizeType};
					// The rebuilt long goes to offset 0 of the one-long block that is returned to
					// readInt.
					MemoryBlock.class.getMethod("setLong", types).invoke(block, args);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
				int current = state;
				int flipped = current ^ 0x73;
				int doubledSum = (current & 0x73 | flipped) << 1;
				int negative = -flipped;
				int outcome = (doubledSum ^ negative) + ((doubledSum & negative) << 1);
				tempState = outcome % 128;
				if (outcome % 2 != 0) {
					int trap = 34 / 0;
				}
				return block;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Sets the three keys that decode XORs into every char; the static initializer runs it before
	 * the first decode.
	 */
	public static void initKeys() {
		keyChar = '\000';
		keyInt = -2135105268;
		keyLong = 0L;
	}

	@Override
	public void finalize() {
		int current = state;
		int both = current & 0x5d;
		tempState = (((current | 0x5d) & ~both) + (both << 1)) % 128;
		disposeAll();
		int counter = tempState;
		int next = (counter ^ 0x51) + ((counter & 0x51) << 1);
		state = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
	}

	/**
	 * Rebuilds the chain with a pointer-sized primary, then overwrites the pointer that allocate
	 * stored in secondary with the caller's pointer. After that, secondary no longer points at
	 * primary + pointerBias, while tertiary still records secondary's address.
	 */
	public void writePointer(Pointer pointer) {
		try {
			int current = state;
			int left = (current ^ 0x43 | current & 0x43) << 1;
			int right = -(0x43 & ~current | current & ~0x43);
			tempState = ((left & right) + (right | left)) % 128;
			allocate(Native.POINTER_SIZE);
			MemoryBlock target = this.secondary;
			try {
				Object[] args = new Object[2];
				args[1] = pointer;
				args[0] = 0L;
				Class[] types = {long.class, Class.forName("")};
				MemoryBlock.class.getMethod("setPointer", types).invoke(target, args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			int counter = tempState;
			int both = counter & 0x53;
			int next = ((counter ^ 0x53 | both) << 1) - ((counter | 0x53) & ~both);
			state = next % 128;
			if (next % 2 == 0) {
				throw null;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Rebuilds the blocks in dependency order: secondary stores an address inside primary, and
	 * tertiary stores secondary's address, so each block must exist before the next one is
	 * written.
	 */
	public void allocate(int size) {
		try {
			int current = state;
			int next = ((current & 0x5c) + (current | 0x5c) - 1) % 128;
			tempState = next;
			this.offset = size;
			MemoryBlock oldPrimary = this.primary;
			// Old blocks are disposed before they are replaced. The finally nulls the field even
			// if dispose throws, so later calls see null instead of the old block.
			if (oldPrimary != null) {
				int left = (next ^ 0x3b | next & 0x3b) << 1;
				int right = -(0x3b & ~next | next & ~0x3b);
				int sum = (left & right) + (right | left);
				state = sum % 128;
				int parity = sum % 2;
				disposed: {
					skipped: {
						try {
							if (parity == 0) {
								oldPrimary.dispose();
								break skipped;
							}
							oldPrimary.dispose();
						} finally {
							this.primary = null;
						}
						break disposed;
					}
					int trap = 14 / 0;
				}
				state = (tempState + 1) % 128;
			}
			// The expression reduces to byteSize * size + sizeFactor; for size 8 that is 8 + 105 =
			// 113 bytes.
			this.primary = new MemoryBlock(-2 - ~(Native.getNativeSize(byte.class) * size - ~-(-sizeFactor)));
			MemoryBlock oldSecondary = this.secondary;
			if (oldSecondary != null) {
				int counter = tempState;
				int sum = (counter ^ 4) + ((counter & 4) << 1) - 1;
				state = sum % 128;
				int parity = sum % 2;
				released: {
					try {
						if (parity != 0) {
							oldSecondary.dispose();
							break released;
						}
						oldSecondary.dispose();
					} finally {
						this.secondary = null;
					}
					throw null;
				}
				tempState = (-2 - ~(state + 66)) % 128;
			}
			Class<Long> longType;
			MemoryBlock pointerBlock = this.secondary = new MemoryBlock(Native.getNativeSize(longType = long.class));
			MemoryBlock dataBlock = this.primary;
			long address;
			try {
				Object[] args = {dataBlock};
				// The data block's native address is fetched by reflection, through a static
				// nativeValue method of a class looked up by name.
				address = (Long) Class.forName("")
						.getMethod("nativeValue", Class.forName("")).invoke(null, args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			// For example, a primary at address A yields a stored pointer to A + 78.
			long biased = address + pointerBias;
			Object biasedPointer;
			try {
				Object[] args = {biased};
				// A one-long constructor of a class looked up by name wraps the biased address,
				// which is then written at offset 0 of secondary.
				biasedPointer = Class.forName("").getDeclaredConstructor(longType).newInstance(args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			try {
				Object[] args = new Object[2];
				args[1] = biasedPointer;
				args[0] = 0L;
				Class[] types = {longType, Class.forName("")};
				MemoryBlock.class.getMethod("setPointer", types).invoke(pointerBlock, args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			MemoryBlock oldTertiary = this.tertiary;
			if (oldTertiary != null) {
				int counter = state;
				int flipped = counter ^ 0x77;
				int doubled = (counter & 0x77) << 1;
				tempState = ((flipped & doubled) + (doubled | flipped)) % 128;
				try {
					oldTertiary.dispose();
				} finally {
					this.tertiary = null;
				}
				int after = tempState;
				state = ((after & 0x45) + (after | 0x45)) % 128;
			}
			MemoryBlock source = this.secondary;
			long pointerAddress;
			try {
				Object[] args = {source};
				pointerAddress = (Long) Class.forName("")
						.getMethod("nativeValue", Class.forName("")).invoke(null, args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			// tertiary holds secondary's address, XOR-masked by newLongBlock; readInt requires
			// this block to be non-null.
			this.tertiary = newLongBlock(pointerAddress);
			int counter = state;
			int flipped = counter ^ 0x51;
			int left = (counter & 0x51 | flipped) << 1;
			int negative = -flipped;
			tempState = (((left | negative) << 1) - (left ^ negative)) % 128;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Builds a second chain like allocate's: buffer, then tempBuffer pointing at buffer + intBias,
	 * then extraBuffer holding tempBuffer's address after newBlockFromLong scrambles its bytes.
	 * After the bridge call it returns the int stored at that same buffer offset.
	 */
	public int readInt()
		throws IOException {
		try {
			int current = tempState;
			int both = current & 0x4d;
			int sum = both + (current ^ 0x4d | both);
			int next = sum % 128;
			state = next;
			if (sum % 2 == 0) {
				throw null;
			}
			// Throws IOException when allocate has not run, or when disposeGroupA has cleared
			// tertiary since the last allocate.
			if (this.tertiary == null) {
				throw new IOException(decode('\0', 0, "", "\0\0\0\0",
						"")
						.intern());
			}
			tempState = ((next ^ 0x2e) + ((next & 0x2e) << 1) - 1) % 128;
			int flipped = next & ~0x43 | ~next & 0x43;
			int doubled = (0x43 & next) << 1;
			tempState = ((flipped ^ doubled) + ((doubled & flipped) << 1)) % 128;
			MemoryBlock oldBuffer = this.buffer;
			disposed: {
				if (oldBuffer != null) {
					int step = ((next | 0x19) << 1) - ~-(0x19 & ~next | next & ~0x19) - 1;
					tempState = step % 128;
					int parity = step % 2;
					skipped: {
						try {
							if (parity != 0) {
								oldBuffer.dispose();
								break skipped;
							}
							oldBuffer.dispose();
						} finally {
							this.buffer = null;
						}
						break disposed;
					}
					int trap = 29 / 0;
				}
			}
			int nativeSize;
			int padding;
			// (a & b) + (a | b) equals a + b, so buffer is int size + blockSize, which is 109
			// bytes for a 4-byte int.
			this.buffer = new MemoryBlock(((nativeSize = Native.getNativeSize(int.class)) & (padding = -(-blockSize))) + (nativeSize | padding));
			MemoryBlock oldTempBuffer = this.tempBuffer;
			released: {
				if (oldTempBuffer != null) {
					int step = tempState + 55;
					state = step % 128;
					int parity = step % 2;
					skipped: {
						try {
							if (parity == 0) {
								oldTempBuffer.dispose();
								break skipped;
							}
							oldTempBuffer.dispose();
						} finally {
							this.tempBuffer = null;
						}
						break released;
					}
					int trap = 92 / 0;
				}
			}
			Class<Long> longType;
			MemoryBlock pointerBlock = this.tempBuffer = new MemoryBlock(Native.getNativeSize(longType = long.class));
			MemoryBlock dataBlock = this.buffer;
			long address;
			try {
				Object[] args = {dataBlock};
				address = (Long) Class.forName("")
						.getMethod("nativeValue", Class.forName("")).invoke(null, args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			// The pointer targets buffer + 92, the same offset that getInt reads below, so the
			// returned int comes from where tempBuffer points.
			long biased = address + intBias;
			Object biasedPointer;
			try {
				Object[] args = {biased};
				biasedPointer = Class.forName("").getDeclaredConstructor(longType).newInstance(args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			try {
				Object[] args = new Object[2];
				args[1] = biasedPointer;
				args[0] = 0L;
				Class[] types = {longType, Class.forName("")};
				MemoryBlock.class.getMethod("setPointer", types).invoke(pointerBlock, args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			MemoryBlock oldExtra = this.extraBuffer;
			if (oldExtra != null) {
				int step = state + 19;
				tempState = step % 128;
				int parity = step % 2;
				releasedExtra: {
					try {
						if (parity == 0) {
							oldExtra.dispose();
							break releasedExtra;
						}
						oldExtra.dispose();
					} finally {
						this.extraBuffer = null;
					}
					throw null;
				}
				int counter = state;
				int flippedBits = counter ^ 0x7b;
				int left = (counter & 0x7b | flippedBits) << 1;
				int negative = -flippedBits;
				tempState = ((left ^ negative) + ((left & negative) << 1)) % 128;
			}
			MemoryBlock source = this.tempBuffer;
			long pointerAddress;
			try {
				Object[] args = {source};
				pointerAddress = (Long) Class.forName("")
						.getMethod("nativeValue", Class.forName("")).invoke(null, args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			// extraBuffer is assigned before the bridge call, so disposeGroupB can still free it
			// if the call throws.
			MemoryBlock decoded = this.extraBuffer = newBlockFromLong(pointerAddress);
			// The bridge takes the two encoded address blocks, extraBuffer first and tertiary
			// second.
			NativeAccess.Bridge._CiqoUC3HNRmuwpHcRE2NsvXU6u5rjy8yaVnG6DsF7et8(decoded, this.tertiary);
			MemoryBlock resultBlock = this.buffer;
			long resultOffset = intBias;
			int value;
			try {
				Object[] args = {resultOffset};
				Class[] types = {longType};
				// getInt at offset intBias reads bytes 92..95 of buffer, which lie within its 109
				// bytes.
				value = (Integer) MemoryBlock.class.getMethod("getInt", types).invoke(resultBlock, args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			int counter = tempState;
			int left = (counter ^ 0x17 | counter & 0x17) << 1;
			int right = -(~counter & 0x17 | counter & ~0x17);
			int sumEnd = (left & right) + (right | left);
			state = sumEnd % 128;
			if (sumEnd % 2 == 0) {
				throw null;
			}
			return value;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Frees buffer, tempBuffer and extraBuffer. Each is guarded by a null check and followed by a
	 * finally that nulls the field, so blocks that were never allocated are skipped.
	 */
	public void disposeGroupB() {
		int current = state;
		int both = current & 3;
		int either = -(-(current ^ 3 | both));
		int sum = (both & either) + (either | both);
		tempState = sum % 128;
		int parity = sum % 2;
		released: {
			try {
				if (parity == 0) {
					if (this.buffer != null) this.buffer.dispose();
					break released;
				}
				if (this.buffer != null) this.buffer.dispose();
			} finally {
				this.buffer = null;
			}
			throw null;
		}
		int counter = tempState;
		int shared = counter & 0x6f;
		int merged = counter ^ 0x6f | shared;
		int next = (shared ^ merged) + ((merged & shared) << 1);
		state = next % 128;
		int nextParity = next % 2;
		disposed: {
			skipped: {
				try {
					if (nextParity == 0) {
						if (this.tempBuffer != null) this.tempBuffer.dispose();
						break skipped;
					}
					if (this.tempBuffer != null) this.tempBuffer.dispose();
				} finally {
					this.tempBuffer = null;
				}
				break disposed;
			}
			int trap = 94 / 0;
		}
		int latest = state;
		int overlap = latest & 0x1b;
		int combined = -(-(latest ^ 0x1b | overlap));
		tempState = (((overlap | combined) << 1) - (combined ^ overlap)) % 128;
		try {
			if (this.extraBuffer != null) this.extraBuffer.dispose();
		} finally {
			this.extraBuffer = null;
		}
		int after = tempState;
		int common = after & 0x15;
		int stepped = (((after | 0x15) & ~common) - ~(common << 1) - 1) % 128;
		state = stepped;
		int last = ((stepped ^ 0x59 | stepped & 0x59) << 1) - (~stepped & 0x59 | stepped & ~0x59);
		tempState = last % 128;
		if (last % 2 != 0) {
			throw null;
		}
	}

	/**
	 * Frees primary, secondary and tertiary the same way; afterwards readInt throws IOException
	 * until allocate runs again.
	 */
	public void disposeGroupA() {
		int current = tempState;
		state = ((current ^ 0x75) - ~-(-((current & 0x75) << 1)) - 1) % 128;
		try {
			if (this.primary != null) this.primary.dispose();
		} finally {
			this.primary = null;
		}
		int counter = tempState;
		int left = (counter | 0x23) << 1;
		int right = -(counter & ~0x23 | ~counter & 0x23);
		state = ((left ^ right) + ((left & right) << 1)) % 128;
		state = (((counter | 0x3b) << 1) - (counter ^ 0x3b)) % 128;
		try {
			if (this.secondary != null) this.secondary.dispose();
		} finally {
			this.secondary = null;
		}
		int latest = tempState;
		tempState = ((state = ((latest ^ 0x43) + ((latest & 0x43) << 1)) % 128) + 27) % 128;
		try {
			if (this.tertiary != null) this.tertiary.dispose();
		} finally {
			this.tertiary = null;
		}
		int after = tempState;
		int shared = after & 0x19;
		int next = shared + (after ^ 0x19 | shared);
		state = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
	}

	/**
	 * Frees the allocate chain before the readInt chain; both groups null their fields, so a
	 * second call finds no blocks left to dispose.
	 */
	public void disposeAll() {
		int step = state + 97;
		tempState = step % 128;
		int parity = step % 2;
		disposeGroupA();
		disposeGroupB();
		if (parity != 0) {
			int trap = 54 / 0;
		}
		int current = state;
		int shared = current & 0x51;
		int merged = current ^ 0x51 | shared;
		tempState = ((shared & merged) + (merged | shared)) % 128;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because T is erased, the cast is unchecked and the original throwable is rethrown as it
		// is. The RuntimeException return type only lets callers write throw sneakyThrow(...), and
		// the method never returns normally.
		throw (T) thrown;
	}

	/**
	 * Inner JNA Memory subclass: the constructor allocates the given size natively and dispose
	 * frees it.
	 */
	public class MemoryBlock
		extends Memory {
		/**
		 * Counters shared by every MemoryBlock and stepped on each dispose.
		 */
		private static int scratch = 1;
		private static int stateCounter;

		public MemoryBlock(long size) {
			super(size);
		}

		@Override
		public void dispose() {
			int current = stateCounter;
			int merged = current | 0x17;
			scratch = ((merged << 1) - (~(current & 0x17) & merged)) % 128;
			// super.dispose releases the native allocation; it runs between the two counter
			// updates.
			super.dispose();
			int raised = scratch + 32;
			int next = ~raised + (raised << 1);
			stateCounter = next % 128;
			if (next % 2 != 0) {
				throw null;
			}
		}
	}
}
