/*
 * Allocates and links JNA native memory blocks that a native binding receives in read(). Four
 * setters each build a chain of three blocks: a data block sized from a caller length plus a
 * static extra size, an 8-byte block storing the data block's address plus a static offset, and an
 * 8-byte block storing that pointer block's address after an XOR with a constant or a byte-wise
 * scramble. Two more setters build pairs: an int block, plus an 8-byte block holding that int's
 * scrambled address. read() checks that six chain ends exist, builds a result chain, passes seven
 * blocks to the binding and returns the int at the result offset. The release methods dispose each
 * group, and finalize runs all of them. Many steps also advance two static counters and, depending
 * on a counter's parity, throw NullPointerException or ArithmeticException, so the outcome of a
 * call depends on earlier calls made on any instance.
 */
package util.memory;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import util.crypto.block.CharCipher;

import java.io.IOException;

/**
 * Each block field starts out null. A setter must run before read() for every block that read()
 * checks, and each setter disposes the previous block of its group before allocating a new one.
 */
public class NativeStream {
	/**
	 * Holds the string produced when the static initializer runs decodeText; it is assigned once
	 * per class load.
	 */
	public static String decodedText;
	/**
	 * Used by decodeText both as the CharCipher.permute seed and as the per-position XOR factor,
	 * so initStatics must assign it before any decode runs.
	 */
	private static long seedKey;
	/**
	 * guardState and guardCounter are static, so every instance and every thread updates the same
	 * pair without synchronization. Each update is a non-negative sum modulo 128, which keeps both
	 * values within 0..127.
	 */
	private static int guardState = 1;
	private static int guardCounter;
	/**
	 * Layout constants assigned only in the static initializer. Each size is added to a caller
	 * length, or to an int's size, when a data block is allocated. Each offset marks where inside
	 * that block a stored pointer or value lives.
	 */
	private static int sizeHeader;
	private static int offsetA;
	private static int sizeB;
	private static int offsetB;
	private static int maskWide;
	private static int offsetC;
	private static int lengthHeader;
	private static int offsetD;
	private static int flagsA;
	private static int offsetE;
	private static int sizeC;
	private static int offsetF;
	private static int offsetG;
	private static int offsetH;

	/**
	 * Length last passed to setFirstSlot; headBlock holds that many bytes plus sizeHeader.
	 */
	private int capacity = 0;
	/**
	 * headBlock, headPointerBlock and tailBlock form one chain: the data block, an 8-byte block
	 * storing the data address plus offsetA, and an 8-byte block storing the pointer block's own
	 * address XORed by xorLongSeedA.
	 */
	private MemoryBlock headBlock = null;
	private MemoryBlock headPointerBlock = null;
	private MemoryBlock tailBlock = null;
	private int firstSlotValue = 0;
	/**
	 * slotA, slotB and slotC repeat that chain for writeIntHeader, using sizeB, offsetB and
	 * xorLongSeedC.
	 */
	private MemoryBlock slotA = null;
	private MemoryBlock slotB = null;
	private MemoryBlock slotC = null;

	private int writeLength = 0;
	/**
	 * Chain built by writeIntTrailer with maskWide, offsetC and scrambleLongC; writeBlockA
	 * receives the bytes passed to writeTrailerBytes.
	 */
	private MemoryBlock writeBlockA = null;
	private MemoryBlock writeBlockB = null;
	private MemoryBlock writeBlockC = null;

	/**
	 * headerBlock holds one int at offsetD, and headerBuffer stores that int's address scrambled
	 * by scrambleLongB. This pair has no middle pointer block.
	 */
	private MemoryBlock headerBlock = null;
	private MemoryBlock headerBuffer = null;
	private int secondSlotValue = 0;
	/**
	 * Chain built by writeSecondSlot with flagsA, offsetE and scrambleLongD.
	 */
	private MemoryBlock slotD = null;
	private MemoryBlock slotE = null;
	private MemoryBlock slotF = null;

	/**
	 * intBlockA holds one int at offsetF, and intBlockB holds its address scrambled by
	 * scrambleLongA. The three read blocks are rebuilt on every read() call.
	 */
	private MemoryBlock intBlockA = null;
	private MemoryBlock intBlockB = null;
	private MemoryBlock readBlockA = null;
	private MemoryBlock readBlockB = null;
	private MemoryBlock readBlockC = null;

	@Override
	public void finalize()
	{
		// Frees every block when the object is collected. The release runs first; the parity of
		// step then decides whether a division by zero raises ArithmeticException afterwards.
		int step = guardState + 0x11;
		guardCounter = step % 128;
		int parity = step % 2;
		releaseAll();
		if (parity != 0) {
			int trap = 63 / 0;
		}
	}

	private static String decodeText(String text) {
		guardCounter = (guardState + 33) % 128;
		// After permutation, the first four characters act as a repeating key. For a permuted
		// array of exactly length 4 the loop runs zero times and the empty string is returned; a
		// shorter array makes the String constructor throw IndexOutOfBoundsException.
		char[] chars = text != null ? text.toCharArray() : null;
		char[] decoded = CharCipher.permute(seedKey, chars);
		for (int i = 4; i < decoded.length; i++) {
			// (i - 4) * seedKey is a long, so the XOR widens to long and the cast keeps only its
			// low 16 bits. For i = 4 that factor is 0 and only decoded[0] is mixed in; for i = 5
			// it is decoded[1] and seedKey itself.
			decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * seedKey);
			guardState = (guardCounter + 69) % 128;
		}
		return new String(decoded, 4, decoded.length - 4);
	}

	/**
	 * Encodes value into a new 8-byte block in three passes: split it into little-endian bytes,
	 * XOR each byte with the low byte of a rolling mask, then reassemble. The mask update uses the
	 * byte as it was before its XOR, so each output byte depends on every earlier input byte.
	 */
	private MemoryBlock scrambleLongA(long value) {
		try {
			MemoryBlock block = new MemoryBlock(Native.getNativeSize(long.class));
			// The array has 8 entries because JNA reports a Java long as 8 bytes and a byte as 1.
			byte[] buffer = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
			guardState = (guardCounter + 23) % 128;
			for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class);) {
				int step = guardCounter + 0x2F;
				guardState = step % 128;
				// When step is odd, byte i is the i-th least significant byte of value; the other
				// branch computes a different byte and advances i differently.
				if (step % 2 != 0) {
					int shift = i * 8;
					buffer[i] = (byte) ((value & (0xFFl << shift)) >> shift);
					// (i & 1) + (i | 1) equals i + 1. For i = 2 it gives 0 + 3 = 3, and for i = 3
					// it gives 1 + 3 = 4.
					i = (i & 1) + (i | 1);
				} else {
					buffer[i] = (byte) (value % (0xFFl >>> (0x3D + i)) >>> (i >> 32));
					int sum = (i & 0xC1) + (i | 0xC1);
					int cleared = sum & ~0x42;
					i = (~cleared & (sum | 0xffffffbd)) + (cleared << 1);
				}
				guardState = (guardCounter + 0x69) % 128;
			}
			guardCounter = (guardState + 0x39) % 128;
			int mask = 1004191664;
			for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
				guardCounter = (guardState + 0x22 - 1) % 128;
				byte current = buffer[i];
				// Only the low 8 bits of mask take part in the XOR. The (byte) cast followed by &
				// 0xFF yields 0..255.
				int maskPart = ((byte) mask) & 0xFF;
				buffer[i] = (byte) (current ^ maskPart);
				int shifted = (mask << (i % (Native.getNativeSize(int.class) * 8)));
				// shifts right by one less than the complement of the left shift
				int rotated = mask >>> (Native.getNativeSize(int.class) * 8 - 1 - i % (Native.getNativeSize(int.class) * 8));
				// (shifted & rotated) | (shifted ^ rotated) equals shifted | rotated; for i = 1
				// that is mask << 1 OR'd with mask >>> 30. Multiplying by ~(current & 0xFF) ties
				// the next mask to the input byte. For example, current 0 gives a factor of -1,
				// which negates the mask.
				mask = (((shifted & rotated) | (shifted ^ rotated)) * (~(current & 0xFF)));
				guardCounter = (guardState + 0x73) % 128;
			}
			guardState = (guardCounter + 0x4B) % 128;
			long accum = 0l;
			for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class);) {
				int step = guardCounter + 0x56 - 1;
				guardState = step % 128;
				if (step % 2 != 0) {
					// Byte i goes to bits 8*i through 8*i+7. The & 0xFF stops a negative byte's
					// sign extension from setting higher bits.
					accum |= (long) (((long) buffer[i]) & 0xFFl) << (i * 8);
					i++;
				} else {
					accum %= (long) (buffer[i] & 0x159A | buffer[i] ^ 0x159A) >> (i << 0x29);
					i = (i & 0x1B) + (i | 0x1B) - 1;
				}
			}
			Object[] args = new Object[2];
			args[1] = accum;
			args[0] = 0L;
			// Calls setLong(0, accum) through reflection. An InvocationTargetException is
			// unwrapped so that the exception raised inside the call propagates; any other
			// throwable that carries a cause is replaced by that cause.
			try {MemoryBlock.class.getMethod("setLong", long.class, long.class).invoke(block, args);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			int step = guardCounter + 0x5D;
			guardState = step % 128;
			if (step % 2 == 0) {
				throw null;
			}
			return block;
		} catch (Throwable thrown) {
			// Rethrows checked and unchecked throwables alike, without wrapping them.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Same three passes as scrambleLongA, but with its own starting mask and counter steps; the
	 * reassembly loop here has no alternative branch.
	 */
	private MemoryBlock scrambleLongB(long value) {
		try {
			MemoryBlock block = new MemoryBlock(Native.getNativeSize(long.class));
			byte[] buffer = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
			guardState = (guardCounter + 123) % 128;
			for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class);) {
				int step = guardCounter + 5;
				guardState = step % 128;
				if (step % 2 != 0) {
					int shift = i * 8;
					buffer[i] = (byte) ((value & (0xFFl << shift)) >> shift);
					i++;
				} else {
					buffer[i] = (byte) (((0xFFl >>> (i % 0x68)) | value) >>> (i / 0x60));
					int sum = (i & 0x8C) + (i | 0x8C);
					int cleared = sum & ~0x79;
					i = cleared + ((sum ^ 0xffffff86) | cleared);
				}
			}
			guardState = (guardCounter + 53) % 128;
			// A different starting mask encodes the same value into a different byte pattern, so
			// each scramble method has its own encoding.
			int mask = 1109499811;
			for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
				guardCounter = (guardState + 0x15) % 128;
				byte current = buffer[i];
				int maskPart = ((byte) mask) & 0xFF;
				buffer[i] = (byte) (current ^ maskPart);
				int shifted = (mask << (i % (Native.getNativeSize(int.class) * 8)));
				int rotated = mask >>> (Native.getNativeSize(int.class) * 8 - 1 - i % (Native.getNativeSize(int.class) * 8));
				mask = (((shifted & rotated) | (shifted ^ rotated)) * (~(current & 0xFF)));
				guardCounter = (guardState + 0x67) % 128;
			}
			guardState = (guardCounter + 0x51) % 128;
			long accum = 0l;
			for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
				// Plain little-endian reassembly, one byte per iteration.
				accum |= (long) (((long) buffer[i]) & 0xFFl) << (i * 8);
				guardState = (guardCounter + 0x34 - 1) % 128;
			}
			Object[] args = new Object[2];
			args[1] = accum;
			args[0] = 0L;
			try {MemoryBlock.class.getMethod("setLong", long.class, long.class).invoke(block, args);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			int step = guardState + 0x2F;
			guardCounter = step % 128;
			if (step % 2 != 0) {
				int trap = 47 / 0;
			}
			return block;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Same three passes with another starting mask; writeIntTrailer uses this method to encode
	 * writeBlockB's address.
	 */
	private MemoryBlock scrambleLongC(long value) {
		try {
			MemoryBlock block = new MemoryBlock(Native.getNativeSize(long.class));
			byte[] buffer = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
			guardCounter = (guardState + 79) % 128;
			for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class);) {
				int step = guardCounter + 0x13;
				guardState = step % 128;
				if (step % 2 != 0) {
					int shift = i * 8;
					buffer[i] = (byte) ((value & (0xFFl << shift)) >> shift);
					i++;
				} else {
					buffer[i] = (byte) (value / (0xFFl >>> i * 72) >>> (i >> 77));
					i += 0x10;
				}
				guardCounter = (guardState + 0x67) % 128;
			}
			guardCounter = (guardState + 0x73) % 128;
			int mask = 17588945;
			for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
				guardCounter = (guardState + 0x57) % 128;
				byte current = buffer[i];
				int maskPart = ((byte) mask) & 0xFF;
				buffer[i] = (byte) (current ^ maskPart);
				int shifted = (mask << (i % (Native.getNativeSize(int.class) * 8)));
				int rotated = mask >>> (Native.getNativeSize(int.class) * 8 - 1 - i % (Native.getNativeSize(int.class) * 8));
				mask = (((shifted & rotated) | (shifted ^ rotated)) * (~(current & 0xFF)));
				guardCounter = (guardState + 5) % 128;
			}
			guardState = (guardCounter + 0x13) % 128;
			long accum = 0l;
			for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class);) {
				int step = guardCounter + 0x33;
				guardState = step % 128;
				if (step % 2 != 0) {
					accum |= (long) (((long) buffer[i]) & 0xFFl) << (i * 8);
					i++;
				} else {
					accum += (long) (buffer[i] & 0x4E49) >> i * 40;
					i += 0x4C;
				}
			}
			Object[] args = new Object[2];
			args[1] = accum;
			args[0] = 0L;
			try {MemoryBlock.class.getMethod("setLong", long.class, long.class).invoke(block, args);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			int step = guardCounter + 0x77;
			guardState = step % 128;
			if (step % 2 == 0) {
				throw null;
			}
			return block;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Here the byte split runs unconditionally. writeSecondSlot uses this method to encode slotE's
	 * address.
	 */
	private MemoryBlock scrambleLongD(long value) {
		try {
			MemoryBlock block = new MemoryBlock(Native.getNativeSize(long.class));
			byte[] buffer = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
			guardState = (guardCounter + 0x6B) % 128;
			for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
				int shift = i * 8;
				buffer[i] = (byte) ((value & (0xFFl << shift)) >> shift);
				guardCounter = (guardState + 0x1F) % 128;
			}
			guardCounter = (guardState + 0x27) % 128;
			int mask = 1870684120;
			for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
				guardState = (guardCounter + 0x75) % 128;
				byte current = buffer[i];
				int maskPart = ((byte) mask) & 0xFF;
				// ((c | m) & ~(c & m)) is c XOR m written without ^, so this pass matches the
				// other scramble methods. For c = 0x0F and m = 0x3C it gives 0x3F & ~0x0C = 0x33.
				buffer[i] = ((byte) (((current & 0xFF) | maskPart) & ~((current & 0xFF) & maskPart)));
				int shifted = (mask << (i % (Native.getNativeSize(int.class) * 8)));
				int rotated = mask >>> (Native.getNativeSize(int.class) * 8 - 1 - i % (Native.getNativeSize(int.class) * 8));
				mask = (((shifted & rotated) | (shifted ^ rotated)) * (~(current & 0xFF)));
				guardState = (guardCounter + 0x27) % 128;
			}
			guardState = (guardCounter + 0x4D) % 128;
			long accum = 0l;
			for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class);) {
				int step = guardCounter + 0x2D;
				guardState = step % 128;
				if (step % 2 != 0) {
					accum |= (long) (((long) buffer[i]) & 0xFFl) << (i * 8);
					i++;
				} else {
					accum += (long) (buffer[i] & ~0x5528 ^ ~buffer[i] & 0x5528) >>> (i >> 80);
					i += 0x74;
				}
				guardCounter = (guardState + 0x32 - 1) % 128;
			}
			Object[] args = new Object[2];
			args[1] = accum;
			args[0] = 0L;
			try {MemoryBlock.class.getMethod("setLong", long.class, long.class).invoke(block, args);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			guardCounter = (guardState + 0x51) % 128;
			return block;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Stores value XOR a constant in a new 8-byte block at offset 0. The constant is a positive
	 * int widened to long, so only the low 32 bits of value change, and XORing again with the same
	 * constant restores the address.
	 */
	private MemoryBlock xorLongSeedA(long value) {
		try {
			MemoryBlock block = new MemoryBlock(Native.getNativeSize(long.class));
			Object[] args = new Object[2];
			args[1] = (value ^ 0x075342C4);
			args[0] = 0L;
			try {MemoryBlock.class.getMethod("setLong", long.class, long.class).invoke(block, args);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			guardState = (guardCounter + 0x33) % 128;
			return block;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * read() uses this method to encode readBlockB's address. The parity of step afterwards
	 * decides whether a NullPointerException replaces the return.
	 */
	private MemoryBlock xorLongSeedB(long value) {
		try {
			MemoryBlock block = new MemoryBlock(Native.getNativeSize(long.class));
			Object[] args = new Object[2];
			args[1] = (value ^ 0x59F4828E);
			args[0] = 0L;
			try {MemoryBlock.class.getMethod("setLong", long.class, long.class).invoke(block, args);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			int step = guardState + 0x27;
			guardCounter = step % 128;
			if (step % 2 != 0) {
				throw null;
			}
			return block;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * writeIntHeader uses this method to encode slotB's address.
	 */
	private MemoryBlock xorLongSeedC(long value) {
		try {
			MemoryBlock block = new MemoryBlock(Native.getNativeSize(long.class));
			Object[] args = new Object[2];
			args[1] = (value ^ 0x053ADA29B);
			args[0] = 0L;
			try {MemoryBlock.class.getMethod("setLong", long.class, long.class).invoke(block, args);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			int step = guardState + 117;
			guardCounter = step % 128;
			if (step % 2 != 0)
			{
				int trap = 54 / 0;
			}

			return block;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Rebuilds the head chain for a pointer-sized data block, then overwrites the address stored
	 * in headPointerBlock with the caller's pointer. The order matters: setFirstSlot replaces
	 * headPointerBlock, so a pointer written before that call would go to a disposed block.
	 */
	public void setHeadPointer(Pointer pointer) {
		try {
			guardState = (guardCounter + 0x6E - 1) % 128;
			setFirstSlot(Native.POINTER_SIZE);
			Object[] args = new Object[2];
			args[1] = pointer;
			args[0] = 0L;
			// From here on, headPointerBlock no longer points into headBlock. tailBlock still
			// encodes headPointerBlock's own address, so following tailBlock leads to the caller's
			// pointer.
			try {MemoryBlock.class.getMethod("setPointer", long.class, Class.forName("")).invoke(headPointerBlock, args);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			guardState = (guardCounter + 0x31) % 128;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Size example: size 8 allocates 8 + 135 = 143 bytes, and headPointerBlock then stores
	 * headBlock's address + 102, leaving 41 bytes from that address to the end of the block.
	 */
	public void setFirstSlot(int size) {
		try {
			int step = guardCounter + 0x66 - 1;
			guardState = step % 128;
			capacity = size;
			if (step % 2 == 0) {
				int trap = 76 / 0;
			}
			// The field is nulled in finally, so even if dispose throws, a later release finds
			// null and does not dispose the old block again.
			if (headBlock != null) {
				try {
					headBlock.dispose();
				} finally {
					headBlock = null;
				}
				guardCounter = (guardState + 0xB) % 128;
			}
			headBlock = new MemoryBlock((size * Native.getNativeSize(byte.class)) + sizeHeader);
			if (headPointerBlock != null) {
				guardCounter = (guardState + 0x17) % 128;
				try {
					headPointerBlock.dispose();
				} finally {
					headPointerBlock = null;
				}
				guardState = (guardCounter + 0x27) % 128;
			}
			// Always 8 bytes, which holds a native pointer on both 32-bit and 64-bit platforms.
			headPointerBlock = new MemoryBlock(Native.getNativeSize(long.class));
			Object[] addressArgs = new Object[1];
			addressArgs[0] = headBlock;
			Object headAddress;
			// Obtains headBlock's native address through a static nativeValue method found by
			// reflection.
			try {headAddress = Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, addressArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			Object[] pointerArgs = new Object[1];
			pointerArgs[0] = (((long) headAddress) + offsetA);
			Object headPointer;
			try {headPointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(pointerArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			Object[] setArgs = new Object[2];
			setArgs[1] = headPointer;
			setArgs[0] = 0L;
			try {MemoryBlock.class.getMethod("setPointer", long.class, Class.forName("")).invoke(headPointerBlock, setArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			if (tailBlock != null) {
				guardState = (guardCounter + 81) % 128;
				try {
					tailBlock.dispose();
				} finally {
					tailBlock = null;
				}
				guardState = (guardCounter + 0x37) % 128;
			}
			Object[] pointerAddressArgs = new Object[1];
			pointerAddressArgs[0] = headPointerBlock;
			Object pointerAddress;
			try {pointerAddress = Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, pointerAddressArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			// tailBlock encodes the address of headPointerBlock, not of headBlock, so reaching the
			// data takes two steps: from tail to pointer block, then from pointer block to data.
			tailBlock = xorLongSeedA(((long) pointerAddress));
			guardState = (guardCounter + 0x3B) % 128;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Same pattern as setHeadPointer, applied to the slot chain. writeIntHeader must run first
	 * because it replaces slotB.
	 */
	public void setSecondSlot(Pointer pointer) {
		try {
			guardState = (guardCounter + 0x71) % 128;
			writeIntHeader(Native.POINTER_SIZE);
			Object[] args = new Object[2];
			args[1] = pointer;
			args[0] = 0L;
			try {MemoryBlock.class.getMethod("setPointer", long.class, Class.forName("")).invoke(slotB, args);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			int step = guardCounter + 0x41;
			guardState = step % 128;
			if (step % 2 == 0) {
				throw null;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Prepares the native buffers, lets the native binding fill them and returns the int
	 * found at the result offset. Fails when one of the required buffers was never set up.
	 */
	public int read() throws IOException {
		try {
			guardCounter = (guardState + 0x5F) % 128;
			// Each required chain end must exist. Any missing one skips the rest of the nest and
			// reaches the IOException at the end.
			if (tailBlock != null) {
				guardCounter = (guardState + 0x71) % 128;
				if (slotC != null) {
					guardCounter = (guardState + 5) % 128;
					if (writeBlockC != null) {
						int step = guardState + 0x5D;
						guardCounter = step % 128;
						if (step % 2 != 0) {
							throw null;
						}
						if (headerBuffer != null) {
							guardState = (guardCounter + 0x75) % 128;
							if (slotF != null) {
								guardCounter = (guardState + 33) % 128;
								if (intBlockB != null) {
									guardCounter = (guardState + 0xF) % 128;
									guardCounter = (guardState + 3) % 128;
									if (readBlockA != null) {
										step = guardState + 0x47;
										guardCounter = step % 128;
										try {
											readBlockA.dispose();
										} finally {
											readBlockA = null;
										}
										if (step % 2 != 0) {
											throw null;
										}
										guardState = (guardCounter + 0x2D) % 128;
									}
									// Result block of 4 + offsetG = 93 bytes, so the int read at
									// offsetH (bytes 74..77) fits inside it.
									readBlockA = new MemoryBlock(Native.getNativeSize(int.class) + offsetG);
									if (readBlockB != null) {
										step = guardState + 117;
										guardCounter = step % 128;
										try {
											readBlockB.dispose();
										} finally {
											readBlockB = null;
										}
										if (step % 2 != 0) {
											int trap = 82 / 0;
										}
									}
									// readBlockB stores the result address, readBlockA + offsetH,
									// and readBlockC then encodes readBlockB's own address.
									readBlockB = new MemoryBlock(Native.getNativeSize(long.class));
									Object[] addressArgs = new Object[1];
									addressArgs[0] = readBlockA;
									Object resultAddress;
									try {resultAddress = Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, addressArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
									Object[] pointerArgs = new Object[1];
									pointerArgs[0] = (((long) resultAddress) + offsetH);
									Object resultPointer;
									try {resultPointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(pointerArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
									Object[] setArgs = new Object[2];
									setArgs[1] = resultPointer;
									setArgs[0] = 0L;
									try {MemoryBlock.class.getMethod("setPointer", long.class, Class.forName("")).invoke(readBlockB, setArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
									if (readBlockC != null) {
										guardState = (guardCounter + 0x25) % 128;
										try {
											readBlockC.dispose();
										} finally {
											readBlockC = null;
										}
										guardState = (guardCounter + 1) % 128;
									}
									Object[] pointerAddressArgs = new Object[1];
									pointerAddressArgs[0] = readBlockB;
									Object pointerAddress;
									try {pointerAddress = Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, pointerAddressArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
									readBlockC = xorLongSeedB(((long) pointerAddress));
									// Passes the seven encoded blocks to the native binding. The
									// int read next comes from readBlockA at the same offsetH that
									// readBlockB points to, so whatever the native call leaves
									// there is what read() returns.
									IdpSharedBinding31.INSTANCE._3PhRVUSvQamutdqNkTKrcYxq5ip2zVpUQ(readBlockC, tailBlock, slotC, writeBlockC, headerBuffer, slotF, intBlockB);
									Object[] resultArgs = new Object[1];
									resultArgs[0] = (long) offsetH;
									Object result;
									try {result = MemoryBlock.class.getMethod("getInt", long.class).invoke(readBlockA, resultArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
									step = guardCounter + 0x13;
									guardState = step % 128;
									if (step % 2 == 0) {
										throw null;
									}
									// Unboxes the Integer that the reflective getInt call
									// returned.
									return (Integer) result;
								}
							}
						}
					}
				}
			}
			// Reached only when one of the six checked blocks is null; the message is decoded each
			// time this line runs.
			throw new IOException(decodeText("").intern());
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Builds the slot chain: slotA with i + sizeB bytes, slotB holding slotA's address + offsetB,
	 * and slotC holding slotB's address encoded by xorLongSeedC. For i = 8, slotA has 133 bytes
	 * and 55 of them lie from offsetB onward.
	 */
	public void writeIntHeader(int i) {
		try {
			int step = guardState + 5;
			guardCounter = step % 128;
			// Recorded before the parity check, so the value changes even when the call then
			// throws.
			firstSlotValue = i;
			if (step % 2 != 0) {
				throw null;
			}
			if (slotA != null) {
				guardState = (guardCounter + 0x69) % 128;
				try {
					slotA.dispose();
				} finally {
					slotA = null;
				}
				guardCounter = (guardState + 0x29) % 128;
			}
			slotA = new MemoryBlock(i * Native.getNativeSize(byte.class) + sizeB);
			if (slotB != null) {
				guardCounter = (guardState + 0x30 - 1) % 128;
				try {
					slotB.dispose();
				} finally {
					slotB = null;
				}
				guardCounter = (guardState + 0x77) % 128;
			}
			slotB = new MemoryBlock(Native.getNativeSize(long.class));
			Object[] addressArgs = new Object[1];
			addressArgs[0] = slotA;
			Object slotAddress;
			try {slotAddress = Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, addressArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			Object[] pointerArgs = new Object[1];
			pointerArgs[0] = (((long) slotAddress) + offsetB);
			Object slotPointer;
			try {slotPointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(pointerArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			Object[] setArgs = new Object[2];
			setArgs[1] = slotPointer;
			setArgs[0] = 0L;
			try {MemoryBlock.class.getMethod("setPointer", long.class, Class.forName("")).invoke(slotB, setArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			if (slotC != null) {
				guardState = (guardCounter + 0x15) % 128;
				try {
					slotC.dispose();
				} finally {
					slotC = null;
				}
				guardState = (guardCounter + 0x33) % 128;
			}
			Object[] pointerAddressArgs = new Object[1];
			pointerAddressArgs[0] = slotB;
			Object pointerAddress;
			try {pointerAddress = Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, pointerAddressArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			slotC = xorLongSeedC(((long) pointerAddress));
			step = guardState + 0x1B;
			guardCounter = step % 128;
			if (step % 2 != 0) {
				throw null;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Builds the write chain. For i = 10, writeBlockA gets 137 bytes and writeBlockB stores its
	 * address + 92, leaving 45 bytes from that point.
	 */
	public void writeIntTrailer(int i) {
		try {
			guardCounter = (guardState + 0x17) % 128;
			writeLength = i;
			if (writeBlockA != null) {
				int step = guardState + 0x6F;
				guardCounter = step % 128;
				try {
					writeBlockA.dispose();
				} finally {
					writeBlockA = null;
				}
				if (step % 2 != 0) {
					throw null;
				}
				guardCounter = (guardState + 1) % 128;
			}
			writeBlockA = new MemoryBlock((i * Native.getNativeSize(byte.class)) + maskWide);
			if (writeBlockB != null) {
				int step = guardCounter + 0x59;
				guardState = step % 128;
				try {
					writeBlockB.dispose();
				} finally {
					writeBlockB = null;
				}
				if (step % 2 == 0) {
					throw null;
				}
				guardCounter = (guardState + 0x12 - 1) % 128;
			}
			writeBlockB = new MemoryBlock(Native.getNativeSize(long.class));
			Object[] addressArgs = new Object[1];
			addressArgs[0] = writeBlockA;
			Object blockAddress;
			try {blockAddress = Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, addressArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			Object[] pointerArgs = new Object[1];
			pointerArgs[0] = (((long) blockAddress) + offsetC);
			Object blockPointer;
			try {blockPointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(pointerArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			Object[] setArgs = new Object[2];
			setArgs[1] = blockPointer;
			setArgs[0] = 0L;
			try {MemoryBlock.class.getMethod("setPointer", long.class, Class.forName("")).invoke(writeBlockB, setArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			if (writeBlockC != null) {
				guardState = (guardCounter + 0x6E - 1) % 128;
				try {
					writeBlockC.dispose();
				} finally {
					writeBlockC = null;
				}
				guardCounter = (guardState + 32 - 1) % 128;
			}
			Object[] pointerAddressArgs = new Object[1];
			pointerAddressArgs[0] = writeBlockB;
			Object pointerAddress;
			try {pointerAddress = Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, pointerAddressArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			writeBlockC = scrambleLongC(((long) pointerAddress));
			int step = guardState + 0x57;
			guardCounter = step % 128;
			if (step % 2 != 0)
			{
				throw null;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * A null data throws NullPointerException at data.length before any block is touched.
	 */
	public void writeTrailerBytes(byte[] data) throws IOException {
		try {
			int step = guardState + 0x3D;
			guardCounter = step % 128;
			if (step % 2 != 0) {
				writeIntTrailer(data.length);
				Object[] args = new Object[4];
				args[3] = data.length;
				args[2] = 1;
				args[1] = data;
				args[0] = 0L;
				try {MemoryBlock.class.getMethod("write", long.class, byte[].class, int.class, int.class).invoke(writeBlockA, args);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			} else {
				// Rebuilds the write chain sized for data, then copies all of data to offsetC, the
				// address writeBlockB points to. Because 92 is less than 127, offsetC +
				// data.length stays within the data.length + maskWide bytes allocated.
				writeIntTrailer(data.length);
				Object[] args = new Object[4];
				args[3] = data.length;
				args[2] = 0;
				args[1] = data;
				args[0] = (long) offsetC;
				try {MemoryBlock.class.getMethod("write", long.class, byte[].class, int.class, int.class).invoke(writeBlockA, args);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			}
			guardCounter = (guardState + 0x7D) % 128;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Builds the second slot chain. For i = 16, slotD has 125 bytes and slotE stores slotD's
	 * address + 80, leaving 45 bytes from that point.
	 */
	public void writeSecondSlot(int i) {
		try {
			int step = guardState + 0x79;
			guardCounter = step % 128;
			secondSlotValue = i;
			if (step % 2 != 0) {
				throw null;
			}
			if (slotD != null) {
				try {
					slotD.dispose();
				} finally {
					slotD = null;
				}
				guardState = (guardCounter + 0x41) % 128;
			}
			slotD = new MemoryBlock(i * Native.getNativeSize(byte.class) + flagsA);
			if (slotE != null) {
				step = guardState + 58 - 1;
				guardCounter = step % 128;
				try {
					slotE.dispose();
				} finally {
					slotE = null;
				}
				if (step % 2 != 0) {
					int trap = 9 / 0;
				}
			}
			slotE = new MemoryBlock(Native.getNativeSize(long.class));
			Object[] addressArgs = new Object[1];
			addressArgs[0] = slotD;
			Object slotAddress;
			try {slotAddress = Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, addressArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			Object[] pointerArgs = new Object[1];
			pointerArgs[0] = (((long) slotAddress) + offsetE);
			Object slotPointer;
			try {slotPointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(pointerArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			Object[] setArgs = new Object[2];
			setArgs[1] = slotPointer;
			setArgs[0] = 0L;
			try {MemoryBlock.class.getMethod("setPointer", long.class, Class.forName("")).invoke(slotE, setArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			if (slotF != null) {
				guardCounter = (guardState + 9) % 128;
				try {
					slotF.dispose();
				} finally {
					slotF = null;
				}
				guardState = (guardCounter + 0x23) % 128;
			}
			Object[] pointerAddressArgs = new Object[1];
			pointerAddressArgs[0] = slotE;
			Object pointerAddress;
			try {pointerAddress = Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, pointerAddressArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			slotF = scrambleLongD(((long) pointerAddress));
			guardCounter = (guardState + 0x2D) % 128;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * The bytes land at offsetE, where slotE points, so the native side reaches them through the
	 * address encoded in slotF. 80 + length always fits within length + 109.
	 */
	public void writeSecondSlotBytes(byte[] data) throws IOException {
		try {
			guardState = (guardCounter + 0x43) % 128;
			writeSecondSlot(data.length);
			Object[] args = new Object[4];
			args[3] = data.length;
			args[2] = 0;
			args[1] = data;
			args[0] = (long) offsetE;
			try {MemoryBlock.class.getMethod("write", long.class, byte[].class, int.class, int.class).invoke(slotD, args);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			int step = guardCounter + 0x53;
			guardState = step % 128;
			if (step % 2 == 0) {
				throw null;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Stores i at offsetF of a 4 + 137 = 141-byte block and encodes, with scrambleLongA, the
	 * address of that int itself rather than the address of a pointer block.
	 */
	public void writeIntHeaderB(int i) {
		try {
			guardState = (guardCounter + 0x2D) % 128;
			if (intBlockA != null) {
				int step = guardCounter + 0x7B;
				guardState = step % 128;
				try {
					intBlockA.dispose();
				} finally {
					intBlockA = null;
				}
				if (step % 2 == 0) {
					throw null;
				}
			}
			intBlockA = new MemoryBlock(Native.getNativeSize(int.class) + sizeC);
			Object[] intArgs = new Object[2];
			intArgs[1] = i;
			intArgs[0] = (long) offsetF;
			// setInt at offset 96 writes bytes 96..99 of the 141-byte block.
			try {MemoryBlock.class.getMethod("setInt", long.class, int.class).invoke(intBlockA, intArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			if (intBlockB != null) {
				guardCounter = (guardState + 0x4D) % 128;
				try {
					intBlockB.dispose();
				} finally {
					intBlockB = null;
				}
				guardCounter = (guardState + 3) % 128;
			}
			Object[] addressArgs = new Object[1];
			addressArgs[0] = intBlockA;
			Object blockAddress;
			try {blockAddress = Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, addressArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			intBlockB = scrambleLongA(((long) blockAddress) + offsetF);
			guardState = (guardCounter + 0x5B) % 128;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Same as writeIntHeaderB but with lengthHeader and offsetD: a 135-byte block, the int at
	 * bytes 92..95, and its address encoded by scrambleLongB.
	 */
	public void writeIntTrailerB(int i) {
		try {
			guardState = (guardCounter + 0x77) % 128;
			if (headerBlock != null) {
				int step = guardCounter + 0x7B;
				guardState = step % 128;
				try {
					headerBlock.dispose();
				} finally {
					headerBlock = null;
				}
				if (step % 2 == 0) {
					throw null;
				}
				guardCounter = (guardState + 0x1B) % 128;
			}
			headerBlock = new MemoryBlock(Native.getNativeSize(int.class) + lengthHeader);
			Object[] intArgs = new Object[2];
			intArgs[1] = i;
			intArgs[0] = (long) offsetD;
			try {MemoryBlock.class.getMethod("setInt", long.class, int.class).invoke(headerBlock, intArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			if (headerBuffer != null) {
				guardState = (guardCounter + 0x47) % 128;
				try {
					headerBuffer.dispose();
				} finally {
					headerBuffer = null;
				}
				guardCounter = (guardState + 63) % 128;
			}
			Object[] addressArgs = new Object[1];
			addressArgs[0] = headerBlock;
			Object blockAddress;
			try {blockAddress = Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, addressArgs);} catch(Throwable t) {Throwable cause = t.getCause(); if(cause != null) throw cause; throw t;}
			headerBuffer = scrambleLongB(((long) blockAddress) + offsetD);
			int step = guardState + 0x47;
			guardCounter = step % 128;
			if (step % 2 != 0) {
				throw null;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Frees the int-header pair. Null fields are skipped, and each field ends null even if dispose
	 * throws.
	 */
	public void releaseAux() {
		int step = guardCounter + 0x1F;
		guardState = step % 128;
		try {
			if (intBlockA != null) intBlockA.dispose();
		} finally {
			intBlockA = null;
		}
		if (step % 2 == 0) {
			int trap = 95 / 0;
		}
		step = guardCounter + 75;
		guardState = step % 128;
		try {
			if (intBlockB != null) intBlockB.dispose();
		} finally {
			intBlockB = null;
		}
		if (step % 2 == 0) {
			throw null;
		}
		guardCounter = (guardState + 0x47) % 128;
	}

	/**
	 * Frees the three result blocks that read() creates; the next read() builds them again.
	 */
	public void releaseBuffers() {
		guardState = (guardCounter + 0x4D) % 128;
		try {
			if (readBlockA != null) readBlockA.dispose();
		} finally {
			readBlockA = null;
		}
		guardCounter = (guardState + 0x61) % 128;
		int step = guardCounter + 0x59;
		guardState = step % 128;
		try {
			if (readBlockB != null) readBlockB.dispose();
		} finally {
			readBlockB = null;
		}
		if (step % 2 == 0) {
			throw null;
		}
		guardCounter = (guardState + 0x59) % 128;
		try {
			if (readBlockC != null) readBlockC.dispose();
		} finally {
			readBlockC = null;
		}
		guardCounter = (guardState + 0x55) % 128;
	}

	/**
	 * Frees the head chain built by setFirstSlot, from the data block to the encoded tail.
	 */
	public void releasePrimary() {
		guardState = (guardCounter + 0x1F) % 128;
		try {
			if (headBlock != null) headBlock.dispose();
		} finally {
			headBlock = null;
		}
		guardState = (-2 - ~(guardCounter + 108)) % 128;
		try {
			if (headPointerBlock != null) headPointerBlock.dispose();
		} finally {
			headPointerBlock = null;
		}
		int step = guardState + 0x27;
		guardCounter = step % 128;
		try {
			if (tailBlock != null) tailBlock.dispose();
		} finally {
			tailBlock = null;
		}
		if (step % 2 != 0) {
			throw null;
		}
		step = guardCounter + 0x53;
		guardState = step % 128;
		if (step % 2 == 0) {
			int trap = 49 / 0;
		}
	}

	/**
	 * Frees the slot chain built by writeIntHeader.
	 */
	public void releaseTertiary() {
		int step = guardCounter + 0x33;
		guardState = step % 128;
		try {
			if (slotA != null) slotA.dispose();
		} finally {
			slotA = null;
		}
		if (step % 2 == 0) {
			throw null;
		}
		step = guardCounter + 29;
		guardState = step % 128;
		try {
			if (slotB != null) slotB.dispose();
		} finally {
			slotB = null;
		}
		if (step % 2 == 0) {
			throw null;
		}
		guardState = (guardCounter + 0x17) % 128;
		try {
			if (slotC != null) slotC.dispose();
		} finally {
			slotC = null;
		}
		guardCounter = (guardState + 0x4D) % 128;
	}

	/**
	 * Frees the write chain built by writeIntTrailer.
	 */
	public void releaseWriteBlocks() {
		guardState = (guardCounter + 0x37) % 128;
		try {
			if (writeBlockA != null) writeBlockA.dispose();
		} finally {
			writeBlockA = null;
		}
		guardCounter = (guardState + 0x17) % 128;
		try {
			if (writeBlockB != null) writeBlockB.dispose();
		} finally {
			writeBlockB = null;
		}
		guardCounter = (guardState + 0x67) % 128;
		int step = guardCounter + 119;
		guardState = step % 128;
		try {
			if (writeBlockC != null) writeBlockC.dispose();
		} finally {
			writeBlockC = null;
		}
		if (step % 2 == 0) {
			int trap = 96 / 0;
		}
		step = guardState + 65;
		guardCounter = step % 128;
		if (step % 2 != 0) {
			throw null;
		}
	}

	/**
	 * Frees the pair built by writeIntTrailerB.
	 */
	public void releaseSecondary() {
		guardCounter = (guardState + 0xB) % 128;
		try {
			if (headerBlock != null) headerBlock.dispose();
		} finally {
			headerBlock = null;
		}
		int step = guardState + 43;
		guardCounter = step % 128;
		try {
			if (headerBuffer != null) headerBuffer.dispose();
		} finally {
			headerBuffer = null;
		}
		if (step % 2 != 0) {
			int trap = 30 / 0;
		}
		guardCounter = (guardState + 0x27) % 128;
		guardState = (guardCounter + 0x61) % 128;
	}

	/**
	 * Frees the second slot chain built by writeSecondSlot.
	 */
	public void releaseSecondSlots() {
		int step = guardState + 0x6C - 1;
		guardCounter = step % 128;
		try {
			if (slotD != null) slotD.dispose();
		} finally {
			slotD = null;
		}
		if (step % 2 != 0) {
			throw null;
		}
		guardCounter = (guardState + 0xF) % 128;
		guardState = (guardCounter + 9) % 128;
		try {
			if (slotE != null) slotE.dispose();
		} finally {
			slotE = null;
		}
		guardCounter = (guardState + 0x31) % 128;
		step = guardCounter + 0x73;
		guardState = step % 128;
		try {
			if (slotF != null) slotF.dispose();
		} finally {
			slotF = null;
		}
		if (step % 2 == 0) {
			throw null;
		}
		guardCounter = (guardState + 0x73) % 128;
		step = guardCounter + 0x29;
		guardState = step % 128;
		if (step % 2 == 0) {
			throw null;
		}
	}

	/**
	 * Releases every group in a fixed order. A parity check inside one release can throw before
	 * the later groups run, and their blocks then stay allocated until a later release call.
	 */
	public void releaseAll() {
		guardState = (guardCounter + 0x37) % 128;
		releasePrimary();
		releaseTertiary();
		releaseWriteBlocks();
		releaseSecondary();
		releaseSecondSlots();
		releaseAux();
		releaseBuffers();
		int step = guardCounter + 1;
		guardState = step % 128;
		if (step % 2 == 0) {
			int trap = 83 / 0;
		}
	}

	public static void initStatics() {
		// Key for decodeText; the static initializer calls this method before its first decode.
		seedKey = -9143813971356278763L;
	}

	// Rethrows any throwable without having to declare it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable is thrown unchanged.
		// Callers write throw in front of the call so the compiler sees the path end.
		throw (T) thrown;
	}

	static {
		// seedKey must be set before decodeText runs, because decodeText reads it.
		initStatics();
		decodedText = new String(decodeText("")
				.intern());
		// Every allocator reads these sizes and offsets, and they remain zero until this block has
		// run.
		sizeHeader = 135;
		offsetA = 102;
		sizeB = 125;
		offsetB = 78;
		maskWide = 127;
		offsetC = 92;
		lengthHeader = 131;
		offsetD = 92;
		flagsA = 109;
		offsetE = 80;
		sizeC = 137;
		offsetF = 96;
		offsetG = 89;
		offsetH = 74;
		int step = guardState + 0x67;
		guardCounter = step % 128;
		if (step % 2 != 0)
		{
			throw null;
		}
	}

	/**
	 * Inner, non-static class, so each block needs an enclosing NativeStream, which the instance
	 * methods supply when they call new MemoryBlock. Its static guard pair is separate from the
	 * outer class's pair.
	 */
	public class MemoryBlock extends Memory {
		private static int guardCounter;
		private static int guardState = 1;

		public MemoryBlock(long size) {
			super(size);
		}

		@Override
		public void dispose() {
			guardState = (guardCounter + 45) % 128;
			// Memory.dispose frees the native allocation that backs this block.
			super.dispose();
			guardCounter = (guardState + 0x25) % 128;
		}
	}
}
