/*
 * Builds chains of JNA native memory blocks for one native call and reads an int result back. Each
 * setup method allocates a padded data block and stores an address inside it (the block's address
 * plus a fixed offset) in an 8-byte block. It then stores that address, either xored with a
 * constant or byte-scrambled, in a final block. readInt needs the final block of each of the five
 * setup chains, passes them with a freshly built result chain to NativeBridge.instance, and reads
 * the int back from its own buffer. The release methods dispose the blocks group by group,
 * finalize runs all of them, and the static state and phase counters are shared by every instance.
 */
package util.nativemem3;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

public class NativeBuffer {
	/**
	 * Inputs to decodeText: indexShift is added to the length code, indexBase to each table index
	 * and charBase to the first character, and shortTable is read only when byteTable is null.
	 * initTables assigns all of these except shortTable.
	 */
	private static int indexShift;
	private static int charBase;
	private static byte[] byteTable;
	private static int indexBase;
	private static short[] shortTable;
	// state and phase are scrambling counters; their parity selects the guarded branches
	private static int state;
	public static String label;
	/**
	 * Fixed byte counts used in pairs as padding and offset: slotA/longOffset,
	 * byteScale/pointerOffset, shortOffset/bufferOffset, intMask/longBias, intOffset/intBase,
	 * pointerBase/baseAddress. Each buffer gets the padding on top of its data size, and its chain
	 * points offset bytes into it. Each offset is no larger than its padding, so the data written
	 * there still fits before the end.
	 */
	private static int slotA;
	private static int longOffset;
	private static int byteScale;
	private static int pointerOffset;
	private static int intMask;
	private static int longBias;
	private static int shortOffset;
	private static int bufferOffset;
	private static int intOffset;
	private static int intBase;
	private static int pointerBase;
	private static int baseAddress;
	private static int phase;
	/**
	 * Sixteen blocks owned by this instance. Most chains have three blocks: a data block, an
	 * 8-byte block holding an address inside it, and a block holding that address transformed. The
	 * int and counter chains have no middle block. A field is set to null whenever its block is
	 * disposed.
	 */
	private MemoryBlock ptrBlock = null;
	private MemoryBlock longBlock = null;
	private MemoryBlock cacheBlock = null;
	private int pendingValue = 0;
	private MemoryBlock byteBlock = null;
	private MemoryBlock longPtrBlock = null;
	private MemoryBlock scratchBlock = null;
	private MemoryBlock intBlock = null;
	private MemoryBlock lengthBlock = null;
	private int countValue = 0;
	private MemoryBlock shortBlock = null;
	private MemoryBlock pointerBlock = null;
	private MemoryBlock indexBlock = null;
	private MemoryBlock counterBlock = null;
	private MemoryBlock tagBlock = null;
	private MemoryBlock readBlock = null;
	private MemoryBlock sizeBlock = null;
	private MemoryBlock resultBlock = null;

	static {
		// initTables must run before decodeText, which reads byteTable and the shift and base
		// values that initTables assigns.
		phase = 1;
		initTables();
		label = new String(decodeText((short) 0, (byte) -8, -49, -1536544296, 1779362522).intern());
		slotA = 111;
		longOffset = 70;
		byteScale = 117;
		pointerOffset = 88;
		intMask = 85;
		longBias = 66;
		shortOffset = 139;
		bufferOffset = 92;
		intOffset = 107;
		intBase = 70;
		pointerBase = 139;
		baseAddress = 100;
		int step = state + 17;
		phase = step % 128;
		if (step % 2 == 0) {
			int trap = 19 / 0;
		}
	}

	// decodes a string from the byte table
	private static String decodeText(short addend, byte xorKey, int lengthCode, int charSeed, int tableOffset) {
		// Builds the string one char at a time. The first char is charSeed plus charBase, and each
		// later char adds (table entry plus addend) xor xorKey to the previous one, walking the
		// table backwards.
		StringBuilder builder = new StringBuilder();
		int shift = indexShift;
		// The length is lengthCode plus indexShift. The value -1 marks a length stored in the
		// table itself at indexBase plus tableOffset, and reading then skips that length slot.
		int length = lengthCode + shift;
		int extra = 0;
		int count = 1;
		boolean fromTable;
		if (length == -1) {
			state = (phase + 125) % 128;
			fromTable = true;
		} else {
			fromTable = false;
		}
		if (fromTable) {
			byte[] bytes = byteTable;
			if (bytes != null) {
				length = (byte) (bytes[indexBase + tableOffset] + shift);
			} else {
				length = (short) (shortTable[indexBase + tableOffset] + shift);
			}
		}
		// A length of zero or less yields an empty string; otherwise length minus one deltas
		// follow the first char.
		if (length > 0) {
			// The cursor starts at the last delta of the entry and moves down by one per char. For
			// a length of 3 read from the table, deltas come from entry offsets 2 then 1, and
			// offset 0 holds the length.
			int start = tableOffset + length - 2 + indexBase;
			if (fromTable) {
				state = (phase + 105) % 128;
				extra = 1;
			}
			int cursor = start + extra;
			char current = (char) (charSeed + charBase);
			builder.append(current);
			for (; count < length; count++) {
				byte[] bytes = byteTable;
				int nextCursor;
				short delta;
				if (bytes != null) {
					phase = (state + 89) % 128;
					nextCursor = cursor - 1;
					delta = (byte) (bytes[cursor] + addend);
				} else {
					short[] shorts = shortTable;
					nextCursor = cursor - 1;
					delta = (short) (shorts[cursor] + addend);
				}
				// The compound assignment casts back to char, so the sum wraps modulo 65536 and
				// negative deltas step backwards.
				current += delta ^ xorKey;
				cursor = nextCursor;
				builder.append(current);
			}
		}
		return builder.toString();
	}

	/**
	 * Frees the native blocks of an instance when it is collected, so memory still held by a
	 * never-released instance is returned.
	 */
	@Override
	public void finalize() {
		int step = state + 0x3f;
		phase = step % 128;
		int parity = step % 2;
		releaseAll();
		if (parity == 0) {
			throw null;
		}
		int next = phase + 0x49;
		state = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
	}

	/**
	 * Disposes the readInt result chain: readBlock, sizeBlock and resultBlock.
	 */
	public void releaseBlocksA() {
		state = (phase + 0x21) % 128;
		// The field is cleared in finally, so it is null even if dispose throws, and a second
		// release skips the block it already freed.
		try {
			if (readBlock != null) readBlock.dispose();
		} finally {
			readBlock = null;
		}
		phase = (state + 25) % 128;
		try {
			if (sizeBlock != null) sizeBlock.dispose();
		} finally {
			sizeBlock = null;
		}
		state = (phase + 0x15) % 128;
		try {
			if (resultBlock != null) resultBlock.dispose();
		} finally {
			resultBlock = null;
		}
		int step = phase;
		state = (step + 0x69) % 128;
		state = (step + 119) % 128;
	}

	/**
	 * Disposes the writeCounter chain: counterBlock and tagBlock.
	 */
	public void releaseCounters() {
		int step = phase + 0x57;
		state = step % 128;
		try {
			if (counterBlock != null) counterBlock.dispose();
		} finally {
			counterBlock = null;
		}
		if (step % 2 != 0) {
			int trap = 36 / 0;
		}
		step = phase + 15;
		state = step % 128;
		try {
			if (tagBlock != null) tagBlock.dispose();
		} finally {
			tagBlock = null;
		}
		if (step % 2 != 0) {
			throw null;
		}
		int next = (state + 0x5f) % 128;
		phase = next;
		state = (next + 0x39) % 128;
	}

	/**
	 * Calls the six group releases in turn; together they cover each of the sixteen block fields.
	 */
	public void releaseAll() {
		phase = (state + 0x4d) % 128;
		releasePointers();
		releaseBuffers();
		releaseIntBlocks();
		releaseShorts();
		releaseCounters();
		releaseBlocksA();
		phase = (state + 101) % 128;
	}

	/**
	 * Disposes the setPendingValue chain: byteBlock, longPtrBlock and scratchBlock.
	 */
	public void releaseBuffers() {
		phase = (state + 0xb) % 128;
		try {
			if (byteBlock != null) byteBlock.dispose();
		} finally {
			byteBlock = null;
		}
		int step = phase + 0x3d;
		state = step % 128;
		try {
			if (longPtrBlock != null) longPtrBlock.dispose();
		} finally {
			longPtrBlock = null;
		}
		if (step % 2 != 0) {
			int trap = 51 / 0;
		}
		phase = (state + 0xd) % 128;
		try {
			if (scratchBlock != null) scratchBlock.dispose();
		} finally {
			scratchBlock = null;
		}
		int next = (phase + 0x57) % 128;
		state = next;
		phase = (next + 0x2f) % 128;
	}

	/**
	 * Runs the native call and returns its int result. allocatePointers, setPendingValue or
	 * writeBytes, allocateIntBlock, allocateShorts or writeShorts, and writeCounter must have run
	 * first. If any of cacheBlock, scratchBlock, lengthBlock, indexBlock or tagBlock is null, it
	 * throws IOException.
	 */
	public int readInt() throws IOException {
		// Any Throwable, including checked ones from the reflective calls, leaves through rethrow
		// without wrapping.
		try {
			int current = (phase + 0x51) % 128;
			state = current;
			if (cacheBlock != null) {
				int check = current + 0x17;
				phase = check % 128;
				if (check % 2 == 0) {
					int trap = 71 / 0;
				}
				if (scratchBlock != null && lengthBlock != null) {
					int next = current + 0x5f;
					int reduced = next % 128;
					phase = reduced;
					if (next % 2 == 0) {
						int trap = 25 / 0;
					}
					if (indexBlock != null) {
						int mark = (reduced + 0x39) % 128;
						state = mark;
						if (tagBlock != null) {
							int seed = (mark + 0x6b) % 128;
							phase = seed;
							int step = seed + 0x69;
							state = step % 128;
							if (step % 2 != 0) {
								int trap = 64 / 0;
							}
							if (readBlock != null) {
								try {
									readBlock.dispose();
								} finally {
									readBlock = null;
								}
								state = (phase + 0xb) % 128;
							}
							// readBlock is rebuilt on each call with 4 bytes for the int plus 139
							// padding bytes, 143 in all, so the int at offset 100 ends at 104
							// inside it.
							readBlock = new MemoryBlock(Native.getNativeSize(int.class) + pointerBase);
							MemoryBlock oldSize = sizeBlock;
							if (oldSize != null) {
								state = (phase + 0x75) % 128;
								try {
									oldSize.dispose();
								} finally {
									sizeBlock = null;
								}
								phase = (state + 53) % 128;
							}
							// sizeBlock holds one address, readBlock's base plus 100, written as a
							// JNA Pointer at offset 0.
							MemoryBlock holder = sizeBlock = new MemoryBlock(Native.getNativeSize(long.class));
							long address;
							try {
								Class<?> _cls = Class.forName("com.sun.jna.Pointer");
								java.lang.reflect.Method _m = _cls.getMethod("nativeValue", _cls);
								// Pointer.nativeValue gives the raw native address of the block;
								// the fixed offset is added to that number.
								address = (Long) _m.invoke(null, readBlock);
							} catch (java.lang.reflect.InvocationTargetException _ite) {
								throw _ite.getCause();
							}
							long value = address + baseAddress;
							Object pointer;
							try {
								Class<?> _cls = Class.forName("com.sun.jna.Pointer");
								java.lang.reflect.Constructor<?> _ctor = _cls.getDeclaredConstructor(long.class);
								pointer = _ctor.newInstance(value);
							} catch (java.lang.reflect.InvocationTargetException _ite) {
								throw _ite.getCause();
							}
							try {
								java.lang.reflect.Method _m = holder.getClass().getMethod("setPointer", long.class, com.sun.jna.Pointer.class);
								_m.invoke(holder, 0L, pointer);
							} catch (java.lang.reflect.InvocationTargetException _ite) {
								throw _ite.getCause();
							}
							MemoryBlock oldResult = resultBlock;
							if (oldResult != null) {
								int disposeCheck = state + 0x29;
								phase = disposeCheck % 128;
								try {
									oldResult.dispose();
								} finally {
									resultBlock = null;
								}
								if (disposeCheck % 2 == 0) {
									throw null;
								}
								phase = (state + 0x77) % 128;
							}
							long sizePtr;
							try {
								Class<?> _cls = Class.forName("com.sun.jna.Pointer");
								java.lang.reflect.Method _m = _cls.getMethod("nativeValue", _cls);
								sizePtr = (Long) _m.invoke(null, sizeBlock);
							} catch (java.lang.reflect.InvocationTargetException _ite) {
								throw _ite.getCause();
							}
							// resultBlock holds sizeBlock's address after the byte scramble in
							// packLongSwap, not the plain address.
							MemoryBlock resBlock = resultBlock = packLongSwap(sizePtr);
							// The five final blocks from the setup methods are passed together
							// with resultBlock. Afterwards the int at readBlock offset 100, the
							// address stored in sizeBlock, is read back and returned.
							NativeBridge.instance._HQ38T9VjVMign41bXsnpZnWVU9L2mB7T1(resBlock, cacheBlock, scratchBlock, lengthBlock, indexBlock, tagBlock);
							MemoryBlock mb = readBlock;
							long offset = baseAddress;
							int res;
							try {
								java.lang.reflect.Method _m = mb.getClass().getMethod("getInt", long.class);
								res = (Integer) _m.invoke(mb, offset);
							} catch (java.lang.reflect.InvocationTargetException _ite) {
								throw _ite.getCause();
							}
							state = (phase + 0x79) % 128;
							return res;
						}
					}
				}
			}
			// Reached when any of the five required blocks is null.
			throw new IOException(decodeText((short) 0, (byte) 97, -33, -1536544282, 1779362473).intern());
		} catch (Throwable t) { throw rethrow(t); }
	}

	/**
	 * Disposes the allocatePointers chain: ptrBlock, longBlock and cacheBlock.
	 */
	public void releasePointers() {
		int step = state + 0x3f;
		phase = step % 128;
		try {
			if (ptrBlock != null) ptrBlock.dispose();
		} finally {
			ptrBlock = null;
		}
		if (step % 2 == 0) {
			throw null;
		}
		step = phase + 0xd;
		state = step % 128;
		try {
			if (longBlock != null) longBlock.dispose();
		} finally {
			longBlock = null;
		}
		if (step % 2 != 0) {
			throw null;
		}
		step = state + 0x6d;
		phase = step % 128;
		try {
			if (cacheBlock != null) cacheBlock.dispose();
		} finally {
			cacheBlock = null;
		}
		if (step % 2 == 0) {
			throw null;
		}
		state = (phase + 0x65) % 128;
	}

	/**
	 * Rebuilds the pointer chain. ptrBlock gets pointer size plus 111 bytes, longBlock stores
	 * ptrBlock's address plus 70, and cacheBlock stores longBlock's address xored with a constant.
	 * Old blocks are disposed before each new one is allocated.
	 */
	public void allocatePointers() {
		try {
			int next = (state + 0x3f) % 128;
			phase = next;
			MemoryBlock mb = ptrBlock;
			if (mb != null) {
				state = (next + 0x39) % 128;
				try {
					mb.dispose();
				} finally {
					ptrBlock = null;
				}
				state = (phase + 0x59) % 128;
			}
			ptrBlock = new MemoryBlock(Native.POINTER_SIZE + slotA);
			MemoryBlock cb = longBlock;
			if (cb != null) {
				int step = state + 0x53;
				phase = step % 128;
				try {
					cb.dispose();
				} finally {
					longBlock = null;
				}
				if (step % 2 == 0) {
					int trap = 97 / 0;
				}
			}
			MemoryBlock newPb = longBlock = new MemoryBlock(Native.getNativeSize(long.class));
			long ptr;
			try {
				Class<?> _cls = Class.forName("com.sun.jna.Pointer");
				java.lang.reflect.Method _m = _cls.getMethod("nativeValue", _cls);
				ptr = (Long) _m.invoke(null, ptrBlock);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			// With 8-byte pointers, the slot at offset 70 ends at 78, inside the 119-byte
			// ptrBlock.
			long value = ptr + longOffset;
			Object ptrObj;
			try {
				Class<?> _cls = Class.forName("com.sun.jna.Pointer");
				java.lang.reflect.Constructor<?> _ctor = _cls.getDeclaredConstructor(long.class);
				ptrObj = _ctor.newInstance(value);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			try {
				java.lang.reflect.Method _m = newPb.getClass().getMethod("setPointer", long.class, com.sun.jna.Pointer.class);
				_m.invoke(newPb, 0L, ptrObj);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			MemoryBlock oldCache = cacheBlock;
			if (oldCache != null) {
				state = (phase + 0x39) % 128;
				try {
					oldCache.dispose();
				} finally {
					cacheBlock = null;
				}
				state = (phase + 0x2b) % 128;
			}
			long cacheVal;
			try {
				Class<?> _cls = Class.forName("com.sun.jna.Pointer");
				java.lang.reflect.Method _m = _cls.getMethod("nativeValue", _cls);
				cacheVal = (Long) _m.invoke(null, longBlock);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			cacheBlock = xorLongBlockA(cacheVal);
			phase = (state + 0x15) % 128;
		} catch (Throwable t) { throw rethrow(t); }
	}

	/**
	 * Returns the pointer stored at offset 70 of ptrBlock, the slot that longBlock's address
	 * names. If ptrBlock is null, the chain is built first.
	 */
	public Pointer getDataPointer() {
		try {
			int step = phase + 0x3d;
			state = step % 128;
			if (step % 2 != 0) {
				throw null;
			}
			if (ptrBlock == null) {
				allocatePointers();
				state = (phase + 101) % 128;
			}
			MemoryBlock mb = ptrBlock;
			long offset = longOffset;
			Pointer pointer;
			try {
				java.lang.reflect.Method _m = mb.getClass().getMethod("getPointer", long.class);
				pointer = (Pointer) _m.invoke(mb, offset);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			state = (phase + 19) % 128;
			return pointer;
		} catch (Throwable t) { throw rethrow(t); }
	}

	/**
	 * Disposes the allocateShorts chain: shortBlock, pointerBlock and indexBlock.
	 */
	public void releaseShorts() {
		int step = phase + 0xd;
		state = step % 128;
		try {
			if (shortBlock != null) shortBlock.dispose();
		} finally {
			shortBlock = null;
		}
		if (step % 2 != 0) {
			throw null;
		}
		phase = (state + 9) % 128;
		try {
			if (pointerBlock != null) pointerBlock.dispose();
		} finally {
			pointerBlock = null;
		}
		state = (phase + 0x7b) % 128;
		try {
			if (indexBlock != null) indexBlock.dispose();
		} finally {
			indexBlock = null;
		}
		int next = (phase + 0x67) % 128;
		state = next;
		step = next + 0x5b;
		phase = step % 128;
		if (step % 2 == 0) {
			throw null;
		}
	}

	// scatters the value into bytes, xors them with a rolling seed and packs them back
	private MemoryBlock packLongBytes(long value) {
		try {
			MemoryBlock mb = new MemoryBlock(Native.getNativeSize(long.class));
			byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
			phase = (state + 0x61) % 128;
			int index = 0;
			while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
				int step = state;
				int shift = index * 8;
				// The bytes are little-endian, so index 0 takes bits 0 to 7. For example, 0x1234
				// gives the bytes 0x34, 0x12 and six zeros.
				bytes[index] = (byte) (int) ((255L << shift & value) >> shift);
				index = index + 1;
				phase = (step + 0x37) % 128;
			}
			state = (phase + 0x23) % 128;
			int seed = 11789852;
			index = 0;
			while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
				state = (phase + 0x55) % 128;
				byte original = bytes[index];
				int unsigned = original & 0xff;
				// Each byte is xored with the low 8 bits of the running seed. The seed then
				// changes using the original byte, so every output byte depends on the bytes
				// before it.
				bytes[index] = (byte) (original ^ (byte) (seed & 0xff));
				int bits = Native.getNativeSize(int.class) * 8;
				int rotation = index % bits;
				// The seed is shifted left by the index, ORed with itself shifted right unsigned
				// by 31 minus the index, and then multiplied by the complement of the original
				// unsigned byte. Int overflow wraps.
				seed = ((seed << rotation) | (seed >>> (bits - 1 - rotation))) * ~unsigned;
				index = index + 1;
				state = (phase + 0x27) % 128;
			}
			state = (phase + 0x67) % 128;
			long packed = 0L;
			index = 0;
			while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
				int step = state + 0x33;
				phase = step % 128;
				if (step % 2 == 0) {
					packed += (long) (bytes[index] & 0x144) << index % 81;
					index = index + 0x6a;
					continue;
				}
				// Repacks the scrambled bytes in the same little-endian order into one long.
				packed |= (long) (bytes[index] & 0xff) << index * 8;
				index = index + 1;
			}
			try {
				// setLong at offset 0 fills the whole 8-byte block.
				java.lang.reflect.Method _m = mb.getClass().getMethod("setLong", long.class, long.class);
				_m.invoke(mb, 0L, packed);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			int step = phase + 67;
			state = step % 128;
			if (step % 2 != 0) {
				int trap = 98 / 0;
			}
			return mb;
		} catch (Throwable t) { throw rethrow(t); }
	}

	/**
	 * Runs the same three passes as packLongBytes with its own starting seed: split into
	 * little-endian bytes, xor each with the low byte of a rolling seed, and repack. It is used
	 * for indexBlock.
	 */
	private MemoryBlock packLongBits(long value) {
		try {
			MemoryBlock mb = new MemoryBlock(Native.getNativeSize(long.class));
			byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
			phase = (state + 0x69) % 128;
			int index = 0;
			while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
				int step = phase;
				int shift = index * 8;
				bytes[index] = (byte) (int) ((255L << shift & value) >> shift);
				index = index + 1;
				state = (step + 61) % 128;
			}
			phase = (state + 0x71) % 128;
			int seed = 397244601;
			index = 0;
			while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
				state = (phase + 1) % 128;
				byte original = bytes[index];
				// The complement is taken from the unsigned byte before the xor, so the seed
				// update uses the original value.
				int inverted = ~(original & 0xff);
				bytes[index] = (byte) (original ^ (byte) (seed & 0xff));
				int bits = Native.getNativeSize(int.class) * 8;
				int rotation = index % bits;
				seed = ((seed << rotation) | (seed >>> (bits - 1 - rotation))) * inverted;
				index = index + 1;
				phase = (state + 0x3b) % 128;
			}
			state = (phase + 23) % 128;
			long packed = 0L;
			index = 0;
			while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
				int next = (state + 0x17) % 128;
				phase = next;
				packed |= (long) (bytes[index] & 0xff) << index * 8;
				index = index + 1;
				state = (next + 99) % 128;
			}
			try {
				java.lang.reflect.Method _m = mb.getClass().getMethod("setLong", long.class, long.class);
				_m.invoke(mb, 0L, packed);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			phase = (state + 95) % 128;
			return mb;
		} catch (Throwable t) { throw rethrow(t); }
	}

	/**
	 * Returns an 8-byte block holding value xored with a fixed constant; it is used for
	 * cacheBlock. Xoring again with the same constant gives back the address.
	 */
	private MemoryBlock xorLongBlockA(long value) {
		try {
			MemoryBlock mb = new MemoryBlock(Native.getNativeSize(long.class));
			long p = value ^ 0x440b2bc2L;
			try {
				java.lang.reflect.Method _m = mb.getClass().getMethod("setLong", long.class, long.class);
				_m.invoke(mb, 0L, p);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			state = (phase + 81) % 128;
			return mb;
		} catch (Throwable t) { throw rethrow(t); }
	}

	/**
	 * Runs the same split, xor and repack passes as packLongBytes with its own seed; it is used
	 * for resultBlock. The seed update ORs its two shifted copies in the other order, which gives
	 * the same bits.
	 */
	private MemoryBlock packLongSwap(long value) {
		try {
			MemoryBlock mb = new MemoryBlock(Native.getNativeSize(long.class));
			byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
			state = (phase + 97) % 128;
			int index = 0;
			while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
				int step = state;
				int shift = index * 8;
				bytes[index] = (byte) (int) ((255L << shift & value) >> shift);
				index = index + 1;
				phase = (step + 0xd) % 128;
			}
			phase = (state + 0x5f) % 128;
			int seed = 123892073;
			index = 0;
			while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
				phase = (state + 0x65) % 128;
				byte original = bytes[index];
				bytes[index] = (byte) (original ^ (byte) (seed & 0xff));
				int bits = Native.getNativeSize(int.class) * 8;
				int rotation = index % bits;
				seed = ((seed >>> (bits - 1 - rotation)) | (seed << rotation)) * ~(original & 0xff);
				index = index + 1;
				state = (phase + 5) % 128;
			}
			state = (phase + 0x6d) % 128;
			long packed = 0L;
			index = 0;
			while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
				int next = (phase + 91) % 128;
				state = next;
				packed |= (long) (bytes[index] & 0xff) << index * 8;
				index = index + 1;
				phase = (next + 0x2d) % 128;
			}
			try {
				java.lang.reflect.Method _m = mb.getClass().getMethod("setLong", long.class, long.class);
				_m.invoke(mb, 0L, packed);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			int step = state + 0x1f;
			phase = step % 128;
			if (step % 2 == 0) {
				throw null;
			}
			return mb;
		} catch (Throwable t) { throw rethrow(t); }
	}

	/**
	 * Resizes the byte chain to data.length through setPendingValue, then copies data into
	 * byteBlock. A null array throws NullPointerException at data.length.
	 */
	public void writeBytes(byte[] data) throws IOException {
		try {
			int step = state + 29;
			phase = step % 128;
			if (step % 2 == 0) {
				setPendingValue(data.length);
				MemoryBlock mb = byteBlock;
				try {
					java.lang.reflect.Method _m = mb.getClass().getMethod("write", long.class, byte[].class, int.class, int.class);
					_m.invoke(mb, 0L, data, 0, data.length);
				} catch (java.lang.reflect.InvocationTargetException _ite) {
					throw _ite.getCause();
				}
			} else {
				setPendingValue(data.length);
				MemoryBlock mb = byteBlock;
				// One branch writes at offset 0 and the other at offset 88, where longPtrBlock
				// points. The 117 padding bytes leave room either way: for example, 10 bytes at 88
				// end at 98 of a 127-byte block.
				long offset = pointerOffset;
				try {
					java.lang.reflect.Method _m = mb.getClass().getMethod("write", long.class, byte[].class, int.class, int.class);
					_m.invoke(mb, offset, data, 0, data.length);
				} catch (java.lang.reflect.InvocationTargetException _ite) {
					throw _ite.getCause();
				}
			}
			phase = (state + 0x65) % 128;
		} catch (Throwable t) { throw rethrow(t); }
	}

	/**
	 * Disposes the allocateIntBlock chain: intBlock and lengthBlock.
	 */
	public void releaseIntBlocks() {
		state = (phase + 0x3d) % 128;
		try {
			if (intBlock != null) intBlock.dispose();
		} finally {
			intBlock = null;
		}
		phase = (state + 9) % 128;
		try {
			if (lengthBlock != null) lengthBlock.dispose();
		} finally {
			lengthBlock = null;
		}
		int next = (state + 0x17) % 128;
		phase = next;
		int step = next + 0xd;
		state = step % 128;
		if (step % 2 != 0) {
			throw null;
		}
	}

	/**
	 * Works like xorLongBlockA with a different constant; it is used for lengthBlock.
	 */
	private MemoryBlock xorLongBlockA1(long value) {
		try {
			MemoryBlock mb = new MemoryBlock(Native.getNativeSize(long.class));
			long p = value ^ 0x3d5ca075L;
			try {
				java.lang.reflect.Method _m = mb.getClass().getMethod("setLong", long.class, long.class);
				_m.invoke(mb, 0L, p);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			phase = (state + 27) % 128;
			return mb;
		} catch (Throwable t) { throw rethrow(t); }
	}

	/**
	 * Rebuilds the short chain for count shorts. It creates shortBlock, then pointerBlock holding
	 * shortBlock's address plus 92, then indexBlock holding pointerBlock's address scrambled by
	 * packLongBits.
	 */
	public void allocateShorts(int count) {
		try {
			int step = state;
			phase = (step + 0x2f) % 128;
			countValue = count;
			MemoryBlock mb = shortBlock;
			if (mb != null) {
				step += 33;
				phase = step % 128;
				try {
					mb.dispose();
				} finally {
					shortBlock = null;
				}
				if (step % 2 == 0) {
					throw null;
				}
			}
			// For count 4, the block is 2 * 4 + 139 = 147 bytes, and the 8 data bytes at offset 92
			// end at 100. A count of 0 still allocates the 139 padding bytes.
			shortBlock = new MemoryBlock(Native.getNativeSize(short.class) * count + shortOffset);
			MemoryBlock oldPointer = pointerBlock;
			if (oldPointer != null) {
				int check = phase + 0x73;
				state = check % 128;
				try {
					oldPointer.dispose();
				} finally {
					pointerBlock = null;
				}
				if (check % 2 != 0) {
					throw null;
				}
			}
			MemoryBlock pb = pointerBlock = new MemoryBlock(Native.getNativeSize(long.class));
			long ptr;
			try {
				Class<?> _cls = Class.forName("com.sun.jna.Pointer");
				java.lang.reflect.Method _m = _cls.getMethod("nativeValue", _cls);
				ptr = (Long) _m.invoke(null, shortBlock);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			long value = ptr + bufferOffset;
			Object ptrObj;
			try {
				Class<?> _cls = Class.forName("com.sun.jna.Pointer");
				java.lang.reflect.Constructor<?> _ctor = _cls.getDeclaredConstructor(long.class);
				ptrObj = _ctor.newInstance(value);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			try {
				java.lang.reflect.Method _m = pb.getClass().getMethod("setPointer", long.class, com.sun.jna.Pointer.class);
				_m.invoke(pb, 0L, ptrObj);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			MemoryBlock oldIndex = indexBlock;
			if (oldIndex != null) {
				phase = (state + 89) % 128;
				try {
					oldIndex.dispose();
				} finally {
					indexBlock = null;
				}
				phase = (state + 0x17) % 128;
			}
			long longVal;
			try {
				Class<?> _cls = Class.forName("com.sun.jna.Pointer");
				java.lang.reflect.Method _m = _cls.getMethod("nativeValue", _cls);
				longVal = (Long) _m.invoke(null, pointerBlock);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			indexBlock = packLongBits(longVal);
			state = (phase + 0x6b) % 128;
		} catch (Throwable t) { throw rethrow(t); }
	}

	/**
	 * Rebuilds the int chain. intBlock gets 4 + 85 = 89 bytes with value at offset 66. lengthBlock
	 * stores the address of that value, xored through xorLongBlockA1, with no middle block.
	 */
	public void allocateIntBlock(int value) {
		try {
			int step = phase;
			int check = step + 0x25;
			state = check % 128;
			if (check % 2 != 0) {
				throw null;
			}
			MemoryBlock oldInt = intBlock;
			if (oldInt != null) {
				state = (step + 0x3f) % 128;
				try {
					oldInt.dispose();
				} finally {
					intBlock = null;
				}
				phase = (state + 0x39) % 128;
			}
			MemoryBlock mb = intBlock = new MemoryBlock(Native.getNativeSize(int.class) + intMask);
			long offset = longBias;
			try {
				java.lang.reflect.Method _m = mb.getClass().getMethod("setInt", long.class, int.class);
				_m.invoke(mb, offset, value);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			MemoryBlock oldLength = lengthBlock;
			if (oldLength != null) {
				state = (phase + 0x79) % 128;
				try {
					oldLength.dispose();
				} finally {
					lengthBlock = null;
				}
				state = (phase + 67) % 128;
			}
			long ptr;
			try {
				Class<?> _cls = Class.forName("com.sun.jna.Pointer");
				java.lang.reflect.Method _m = _cls.getMethod("nativeValue", _cls);
				ptr = (Long) _m.invoke(null, intBlock);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			lengthBlock = xorLongBlockA1(ptr + longBias);
			int next = phase + 7;
			state = next % 128;
			if (next % 2 != 0) {
				throw null;
			}
		} catch (Throwable t) { throw rethrow(t); }
	}

	/**
	 * Rebuilds the counter chain. counterBlock gets 4 + 107 = 111 bytes with n at offset 70, and
	 * tagBlock stores the address of n xored through xorLongBlockB.
	 */
	public void writeCounter(int n) {
		try {
			int step = state;
			phase = (step + 25) % 128;
			MemoryBlock oldCounter = counterBlock;
			if (oldCounter != null) {
				int check = step + 0x4b;
				phase = check % 128;
				try {
					oldCounter.dispose();
				} finally {
					counterBlock = null;
				}
				if (check % 2 == 0) {
					throw null;
				}
				phase = (state + 0x31) % 128;
			}
			MemoryBlock mb = counterBlock = new MemoryBlock(Native.getNativeSize(int.class) + intOffset);
			long offset = intBase;
			try {
				java.lang.reflect.Method _m = mb.getClass().getMethod("setInt", long.class, int.class);
				_m.invoke(mb, offset, n);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			MemoryBlock oldTag = tagBlock;
			if (oldTag != null) {
				int check = state + 0x17;
				phase = check % 128;
				try {
					oldTag.dispose();
				} finally {
					tagBlock = null;
				}
				if (check % 2 == 0) {
					throw null;
				}
			}
			long ptr;
			try {
				Class<?> _cls = Class.forName("com.sun.jna.Pointer");
				java.lang.reflect.Method _m = _cls.getMethod("nativeValue", _cls);
				ptr = (Long) _m.invoke(null, counterBlock);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			tagBlock = xorLongBlockB(ptr + intBase);
			state = (phase + 0x2b) % 128;
		} catch (Throwable t) { throw rethrow(t); }
	}

	/**
	 * Resizes the byte chain for length bytes without writing any data. byteBlock gets length +
	 * 117 bytes, longPtrBlock stores byteBlock's address plus 88, and scratchBlock stores
	 * longPtrBlock's address scrambled by packLongBytes. The old byteBlock and its contents are
	 * disposed.
	 */
	public void setPendingValue(int length) {
		try {
			int step = state + 0x67;
			int next = step % 128;
			phase = next;
			pendingValue = length;
			if (step % 2 == 0) {
				int trap = 53 / 0;
			}
			if (byteBlock != null) {
				next += 107;
				state = next % 128;
				try {
					byteBlock.dispose();
				} finally {
					byteBlock = null;
				}
				state = (phase + 0x1d) % 128;
			}
			byteBlock = new MemoryBlock(Native.getNativeSize(byte.class) * length + byteScale);
			MemoryBlock oldLongPtr = longPtrBlock;
			if (oldLongPtr != null) {
				int check = phase + 0x13;
				state = check % 128;
				try {
					oldLongPtr.dispose();
				} finally {
					longPtrBlock = null;
				}
				if (check % 2 != 0) {
					int trap = 24 / 0;
				}
			}
			MemoryBlock pb = longPtrBlock = new MemoryBlock(Native.getNativeSize(long.class));
			long ptr;
			try {
				Class<?> _cls = Class.forName("com.sun.jna.Pointer");
				java.lang.reflect.Method _m = _cls.getMethod("nativeValue", _cls);
				ptr = (Long) _m.invoke(null, byteBlock);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			long value = ptr + pointerOffset;
			Object ptrObj;
			try {
				Class<?> _cls = Class.forName("com.sun.jna.Pointer");
				java.lang.reflect.Constructor<?> _ctor = _cls.getDeclaredConstructor(long.class);
				ptrObj = _ctor.newInstance(value);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			try {
				java.lang.reflect.Method _m = pb.getClass().getMethod("setPointer", long.class, com.sun.jna.Pointer.class);
				_m.invoke(pb, 0L, ptrObj);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			MemoryBlock oldScratch = scratchBlock;
			if (oldScratch != null) {
				phase = (state + 0x4b) % 128;
				try {
					oldScratch.dispose();
				} finally {
					scratchBlock = null;
				}
				phase = (state + 83) % 128;
			}
			long longVal;
			try {
				Class<?> _cls = Class.forName("com.sun.jna.Pointer");
				java.lang.reflect.Method _m = _cls.getMethod("nativeValue", _cls);
				longVal = (Long) _m.invoke(null, longPtrBlock);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			scratchBlock = packLongBytes(longVal);
			state = (phase + 3) % 128;
		} catch (Throwable t) { throw rethrow(t); }
	}

	/**
	 * Works like xorLongBlockA with a different constant; it is used for tagBlock.
	 */
	private MemoryBlock xorLongBlockB(long value) {
		try {
			MemoryBlock mb = new MemoryBlock(Native.getNativeSize(long.class));
			long p = value ^ 0x54563312L;
			try {
				java.lang.reflect.Method _m = mb.getClass().getMethod("setLong", long.class, long.class);
				_m.invoke(mb, 0L, p);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			int step = state + 0x21;
			phase = step % 128;
			if (step % 2 == 0) {
				throw null;
			}
			return mb;
		} catch (Throwable t) { throw rethrow(t); }
	}

	/**
	 * Rebuilds the short chain to data.length, then copies data at offset 92, the address
	 * pointerBlock holds. allocateShorts must come first so the block is sized for this array.
	 */
	public void writeShorts(short[] data) throws IOException {
		try {
			state = (phase + 0x29) % 128;
			allocateShorts(data.length);
			MemoryBlock mb = shortBlock;
			long offset = bufferOffset;
			try {
				java.lang.reflect.Method _m = mb.getClass().getMethod("write", long.class, short[].class, int.class, int.class);
				_m.invoke(mb, offset, data, 0, data.length);
			} catch (java.lang.reflect.InvocationTargetException _ite) {
				throw _ite.getCause();
			}
			int step = phase + 0x67;
			state = step % 128;
			if (step % 2 != 0) {
				throw null;
			}
		} catch (Throwable t) { throw rethrow(t); }
	}

	/**
	 * Assigns the inputs decodeText reads. These values and the offsets passed to decodeText must
	 * stay consistent, or the decoded strings change.
	 */
	public static void initTables() {
		byteTable = new byte[] { 96, 96, 104, 98, 39, -52, 110, -108, 102, -107, 110, -103, 44, -45, -98, 103, -108, 114, -114,
				112, -108, 104, -97, 96, 37, -52, 96, 108, -112, 110, -103, 109, -114, 112, -112, 49, -43, 97, 106, 32,
				-43, 97, 106, -97, 34, -51, 96, -97, 105, 37, -27, 13, 45, -61, 30, -21, 28, 7, 7, 17, -20, 18, -6, 3,
				-29, 14, -55, 5, 62, -1, 6, -28, 15, 20, -20, -27, 29, -28, -3, 26, -15, 17, 0, 0 };
		indexShift = 83;
		indexBase = -1779362473;
		charBase = 1536544391;
	}

	/**
	 * Throws any Throwable, checked or not, without wrapping. The cast to T is erased, so the
	 * compiler accepts it, and callers write throw rethrow(t) to end a path.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Inner subclass of JNA Memory. Its native allocation is freed by dispose, which the release
	 * and allocation methods call.
	 */
	public class MemoryBlock extends Memory {
		private static int disposeSeed;
		private static int disposeFlag = 1;

		public MemoryBlock(long size) {
			super(size);
		}

		/**
		 * Frees the native memory through Memory.dispose; the static counters here belong to this
		 * class, not to the outer state and phase.
		 */
		@Override
		public void dispose() {
			disposeFlag = (disposeSeed + 0x5f) % 128;
			super.dispose();
			int next = disposeFlag + 0x23;
			disposeSeed = next % 128;
			if (next % 2 != 0) {
				throw null;
			}
		}
	}
}
