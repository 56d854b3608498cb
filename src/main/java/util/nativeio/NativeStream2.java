/*
 * Keeps several JNA-allocated native memory blocks per instance so bytes and ints can be passed to
 * and from native code at fixed offsets inside them. A caller first calls write (or allocate),
 * which sizes the main buffer and derives dataBlock from the address of that buffer; writeInt then
 * stores an int and derives indexBlock the same way. readInt needs both derived blocks: it builds
 * its own output block, passes all three blocks to the IDP_LIB native call and reads the int
 * result back. Every block is replaced on each call and freed by the release methods or finalize.
 */
package util.nativeio;

import com.sun.jna.Memory;
import com.sun.jna.Native;

import java.io.IOException;
import java.lang.reflect.Method;

public class NativeStream2
{
	/**
	 * Encoded character source read by decodeChars; it is filled by initStatics and must be set
	 * before any string is decoded.
	 */
	private static char[] charTable;
	/**
	 * Per-position XOR factor for decodeChars: character i is also XORed with i times this value.
	 */
	private static long xorKey;
	/**
	 * Static mod-128 counters that nearly every method updates and that some branches test for
	 * parity; being static, they are shared by all instances.
	 */
	private static int counterA = 1;
	private static int counterB;
	/**
	 * Byte count recorded by allocate; read copies exactly this many bytes.
	 */
	private int length;
	/**
	 * Main native data area, sized by allocate; payload bytes live at addressOffset inside it.
	 */
	private NativeBlock buffer;
	public static String className;
	/**
	 * Fixed byte offsets and padding sizes set once in the static block; allocate, writeInt and
	 * readInt lay out their blocks with them.
	 */
	private static int dataOffset;
	private static int addressOffset;
	private static int sizeOffset;
	private static int tableOffset;
	private static int reversedDataOffset;
	private static int valueOffset;
	/**
	 * Eight-byte block holding a scrambled copy of the address value of addressBlock, made by
	 * newBlockXor in allocate.
	 */
	private NativeBlock dataBlock;
	/**
	 * Eight-byte block holding a pointer to buffer plus addressOffset.
	 */
	private NativeBlock addressBlock;
	/**
	 * Holds the int passed to writeInt at tableOffset.
	 */
	private NativeBlock secondBuffer;
	/**
	 * Output area for readInt; the native call's result is read from valueOffset in it.
	 */
	private NativeBlock seedBlock;
	/**
	 * Scrambled address of secondBuffer plus tableOffset, made by newBlockFromValue.
	 */
	private NativeBlock indexBlock;
	/**
	 * Pointer to seedBlock plus valueOffset.
	 */
	private NativeBlock valueBlock;
	/**
	 * Address value of valueBlock XORed with a constant, made by newBlockSeeded.
	 */
	private NativeBlock auxBlock;

	/**
	 * initStatics must run first, because the className decoding right after it reads charTable
	 * and xorKey.
	 */
	static
	{
		initStatics();
		className = new String(decodeChars(91, 34, '\000').intern());
		dataOffset = 135;
		addressOffset = 100;
		sizeOffset = 81;
		tableOffset = 68;
		reversedDataOffset = 131;
		valueOffset = 78;
		counterB = (counterA + 69) % 128;
	}

	/**
	 * Builds count characters from charTable starting at start, XORing each with key and with i *
	 * xorKey before narrowing it to char; start + count must stay within charTable or the read
	 * throws.
	 */
	private static String decodeChars(int start, int count, char key) {
		char enc[] = new char[count];
		counterA = (counterB + 31) % 128;
		for (int i = 0; i < enc.length; i++)
		{
			counterB = (counterA + 7) % 128;
			enc[i] = (char) (charTable[(start + i)] ^ key ^ i * xorKey);
		}
		return new String(enc);
	}

	/**
	 * Turns a long into an eight-byte native block holding a scrambled form of it: split into
	 * bytes, XOR each with a rolling key, then reassemble.
	 */
	private NativeBlock newBlockXor(long s) {
		try
		{
			NativeBlock nb = new NativeBlock(Native.getNativeSize(Long.TYPE));
			byte[] data = new byte[Native.getNativeSize(Long.TYPE)
					/ Native.getNativeSize(Byte.TYPE)];
			counterB = (counterA + 47) % 128;
			// split the value into its little-endian bytes
			int idx = 0;
			while (idx < Native.getNativeSize(Long.TYPE)
					/ Native.getNativeSize(Byte.TYPE))
			{
				counterA = (counterB + 55) % 128;
				if (counterA % 2 == 0)
				{
					data[idx] = (byte) (int) (s
							/ (255L << (idx << 97)) >> (idx >>> 102));
					idx += 36;
				} else
				{
					// Byte idx is bits idx*8 to idx*8+7 of s, so byte 0 is the lowest byte of the
					// value.
					data[idx] = (byte) (int) ((s & 255L << idx * 8) >> idx * 8);
					idx++;
				}
				counterA = (counterB + 89) % 128;
			}
			counterB = (counterA + 111) % 128;
			// scramble each byte with a rolling key
			int key = 1162563259;
			for (int index = 0; index < Native.getNativeSize(Long.TYPE)
					/ Native.getNativeSize(Byte.TYPE); index++)
			{
				counterB = (counterA + 35) % 128;
				byte original = data[index];
				// With the starting key 0x454B4EBB, byte 0 is XORed with its low byte 0xBB.
				data[index] = (byte) (original ^ (byte) (key & 0xff));
				int bits = Native.getNativeSize(Integer.TYPE) * 8;
				// The key update uses the original, unscrambled byte, so each output byte depends
				// on all earlier input bytes. At index 0 with a positive key the shift part leaves
				// the key as it is, and multiplying by ~0 = -1 turns it into -key when the
				// original byte is 0.
				key = (key << index % bits | key >>> bits - 1 - index % bits)
						* ~(original & 0xff);
				counterA = (counterB + 9) % 128;
			}
			counterB = (counterA + 39) % 128;
			long v1 = 0;
			idx = 0;
			while (idx < Native.getNativeSize(Long.TYPE)
					/ Native.getNativeSize(Byte.TYPE))
			{
				counterB = (counterA + 97) % 128;
				if (counterB % 2 != 0)
				{
					v1 += (long) (data[idx] ^ 0x333d) >> (idx << 91);
					idx += 124;
				} else
				{
					// Puts the scrambled bytes back in little-endian order, so byte 0 becomes the
					// lowest eight bits of v1.
					v1 |= (long) (data[idx] & 0xff) << idx * 8;
					idx++;
				}
				counterB = (counterA + 59) % 128;
			}
			try
			{
				// setLong is called through reflection; an InvocationTargetException is unwrapped
				// below so the caller sees the exception setLong itself threw.
				Method m = NativeBlock.class.getMethod("setLong", new Class[]
				{ Long.TYPE, Long.TYPE });
				m.invoke(nb, new Object[]
				{ 0L, v1 });
			} catch (Throwable t)
			{
				Throwable nested = t.getCause();
				if (nested != null)
					throw nested;
				throw t;
			}
			counterB = (counterA + 77) % 128;
			if (counterB % 2 != 0)
				throw null;
			return nb;
		} catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Frees every native block when the object is collected, by delegating to releaseAll.
	 */
	@Override
	public void finalize()
	{
		counterB = (counterA + 125) % 128;
		releaseAll();
		counterA = (counterB + 13) % 128;
	}

	/**
	 * Frees the block groups in a fixed order: those from allocate, then those from writeInt, then
	 * those from readInt.
	 */
	public void releaseAll()
	{
		counterA = (counterB + 15) % 128;
		releaseBlocks();
		releaseSecondary();
		releaseLate();
		counterA = (counterB + 1) % 128;
		if (counterA % 2 == 0)
			throw null;
	}

	/**
	 * Frees the blocks that allocate creates. Each field is nulled in a finally, so a failing
	 * dispose does not leave a stale reference and the next release does not try to free that
	 * block again.
	 */
	public void releaseBlocks()
	{
		counterA = (counterB + 75) % 128;
		try
		{
			if (this.buffer != null) this.buffer.dispose();
		} finally
		{
			this.buffer = null;
		}
		counterA = (counterB + 31) % 128;
		counterB = (counterA + 109) % 128;
		try
		{
			if (this.addressBlock != null) this.addressBlock.dispose();
		} finally
		{
			this.addressBlock = null;
		}
		counterA = (counterB + 121) % 128;
		try
		{
			if (this.dataBlock != null) this.dataBlock.dispose();
		} finally
		{
			this.dataBlock = null;
		}
		counterB = (counterA + 107) % 128;
		if (counterB % 2 != 0)
		{
			int crash = 52 / 0;
		}
	}

	/**
	 * Every write reallocates the native buffer to the array's length and so derives a new
	 * dataBlock; a null array fails on buffer.length. The parameter hides the field, so
	 * this.buffer is the native block.
	 */
	public void write(byte[] buffer) throws IOException
	{
		try
		{
			counterA = (counterB + 97) % 128;
			if (counterA % 2 == 0)
			{
				allocate(buffer.length);
				try
				{
					Method m = NativeBlock.class.getMethod("write", new Class[]
					{ Long.TYPE, byte[].class, Integer.TYPE, Integer.TYPE });
					m.invoke(this.buffer,
							new Object[]
							{ (long) addressOffset, buffer, 1,
									buffer.length });
				} catch (Throwable t)
				{
					Throwable nested = t.getCause();
					if (nested != null)
						throw nested;
					throw t;
				}
			} else
			{
				// Copies the whole array into the native buffer starting at addressOffset;
				// allocate reserved size + dataOffset bytes, which leaves room for it.
				allocate(buffer.length);
				try
				{
					Method m = NativeBlock.class.getMethod("write", new Class[]
					{ Long.TYPE, byte[].class, Integer.TYPE, Integer.TYPE });
					m.invoke(this.buffer,
							new Object[]
							{ (long) addressOffset, buffer, 0, buffer.length });
				} catch (Throwable t)
				{
					Throwable nested = t.getCause();
					if (nested != null)
						throw nested;
					throw t;
				}
			}
		} catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Stores i in a fresh native block and derives indexBlock from where it sits; readInt needs
	 * this to have run.
	 */
	public void writeInt(int i)
	{
		try
		{
			counterA = (counterB + 103) % 128;
			if (counterA % 2 == 0)
			{
				int crash = 3 / 0;
			}
			if (this.secondBuffer != null)
			{
				try
				{
					this.secondBuffer.dispose();
				} finally
				{
					this.secondBuffer = null;
				}
				counterA = (counterB + 41) % 128;
			}
			// Four bytes for the int plus sizeOffset padding gives 85 bytes, so the int written at
			// tableOffset 68 takes bytes 68 to 71.
			this.secondBuffer = new NativeBlock(
					Native.getNativeSize(Integer.TYPE) + sizeOffset);
			try
			{
				Method m = NativeBlock.class.getMethod("setInt", new Class[]
				{ Long.TYPE, Integer.TYPE });
				m.invoke(this.secondBuffer, new Object[]
				{ (long) tableOffset, i });
			} catch (Throwable t)
			{
				Throwable nested = t.getCause();
				if (nested != null)
					throw nested;
				throw t;
			}
			// Any indexBlock left from an earlier call is freed before it is replaced.
			if (this.indexBlock != null)
			{
				counterB = (counterA + 89) % 128;
				try
				{
					this.indexBlock.dispose();
				} finally
				{
					this.indexBlock = null;
				}
				if (counterB % 2 != 0)
					throw null;
			}
			long address;
			try
			{
				Method m = Class.forName("")
						.getMethod("nativeValue",
								new Class[]
								{ Class.forName("") });
				address = (Long) m.invoke(null, new Object[]{ this.secondBuffer });
			} catch (Throwable t)
			{
				Throwable nested = t.getCause();
				if (nested != null)
					throw nested;
				throw t;
			}
			// The value handed on points at the stored int, not at the start of secondBuffer.
			this.indexBlock = newBlockFromValue(address + tableOffset);
			counterA = (counterB + 67) % 128;
			if (counterA % 2 == 0)
				throw null;
		} catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Copies length bytes back from addressOffset in the buffer; it throws IOException when
	 * allocate has not run or the buffer was released.
	 */
	public byte[] read() throws IOException
	{
		try
		{
			counterB = (counterA + 63) % 128;
			if (this.buffer == null)
				throw new IOException(decodeChars(0, 41, '\000').intern());
			// After allocate(0) the array is empty and the call returns zero bytes.
			byte[] data = new byte[this.length];
			try
			{
				Method m = NativeBlock.class.getMethod("read", new Class[]
				{ Long.TYPE, byte[].class, Integer.TYPE, Integer.TYPE });
				m.invoke(this.buffer,
						new Object[]
						{ (long) addressOffset, data, 0,
								Integer.valueOf(this.length) });
			} catch (Throwable t)
			{
				Throwable nested = t.getCause();
				if (nested != null)
					throw nested;
				throw t;
			}
			counterB = (counterA + 35) % 128;
			if (counterB % 2 != 0)
				throw null;
			return data;
		} catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Same split, scramble and reassemble scheme as newBlockXor, but the key starts at 0x0E56E136,
	 * so byte 0 is XORed with 0x36 and the two never produce the same bytes for the same input.
	 */
	private NativeBlock newBlockFromValue(long s) {
		try
		{
			NativeBlock nb = new NativeBlock(Native.getNativeSize(Long.TYPE));
			byte[] data = new byte[Native.getNativeSize(Long.TYPE)
					/ Native.getNativeSize(Byte.TYPE)];
			counterB = (counterA + 45) % 128;
			// split the value into its little-endian bytes
			int index = 0;
			while (index < Native.getNativeSize(Long.TYPE)
					/ Native.getNativeSize(Byte.TYPE))
			{
				counterB = (counterA + 101) % 128;
				if (counterB % 2 != 0)
				{
					data[index] = (byte) (int) (s / (255L >>> (index >>> 15))
							>>> index + 101);
					index += 40;
				} else
				{
					data[index] = (byte) (int) ((s & 255L << index * 8)
							>> index * 8);
					index++;
				}
				counterA = (counterB + 87) % 128;
			}
			counterB = (counterA + 17) % 128;
			// scramble each byte with a rolling key
			int key = 240574774;
			for (int idx = 0; idx < Native.getNativeSize(Long.TYPE)
					/ Native.getNativeSize(Byte.TYPE); idx++)
			{
				counterA = (counterB + 7) % 128;
				byte original = data[idx];
				data[idx] = (byte) (original ^ (byte) (key & 0xff));
				int bits = Native.getNativeSize(Integer.TYPE) * 8;
				key = (key << idx % bits | key >>> bits - 1 - idx % bits)
						* ~(original & 0xff);
				counterA = (counterB + 81) % 128;
			}
			counterB = (counterA + 73) % 128;
			long value = 0;
			for (int idx = 0; idx < Native.getNativeSize(Long.TYPE)
					/ Native.getNativeSize(Byte.TYPE); idx++)
			{
				counterA = (counterB + 103) % 128;
				// Reassembly in little-endian order, with byte idx placed at bits idx*8 and up.
				value |= (long) (data[idx] & 0xff) << idx * 8;
				counterB = (counterA + 85) % 128;
			}
			try
			{
				Method m = NativeBlock.class.getMethod("setLong", new Class[]
				{ Long.TYPE, Long.TYPE });
				m.invoke(nb, new Object[]
				{ 0L, value });
			} catch (Throwable t)
			{
				Throwable nested = t.getCause();
				if (nested != null)
					throw nested;
				throw t;
			}
			counterB = (counterA + 87) % 128;
			return nb;
		} catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Sets up the main buffer and its two derived blocks; write calls this first, and readInt
	 * needs the dataBlock it leaves behind.
	 */
	public void allocate(int size)
	{
		try
		{
			// Recorded before anything is allocated, so read later copies exactly this many bytes.
			this.length = size;
			counterA = (counterB + 89) % 128;
			if (counterA % 2 == 0)
				throw null;
			// Any earlier buffer is freed first; its contents are not kept.
			if (this.buffer != null)
			{
				try
				{
					this.buffer.dispose();
				} finally
				{
					this.buffer = null;
				}
				counterB = (counterA + 91) % 128;
			}
			// For size 10 the block is 10 + 135 = 145 bytes and the payload lies at bytes 100 to
			// 109.
			this.buffer = new NativeBlock(
					Native.getNativeSize(Byte.TYPE) * size + dataOffset);
			if (this.addressBlock != null)
			{
				counterB = (counterA + 3) % 128;
				try
				{
					this.addressBlock.dispose();
				} finally
				{
					this.addressBlock = null;
				}
				counterB = (counterA + 27) % 128;
			}
			// Eight bytes, enough for the pointer stored at offset 0.
			this.addressBlock = new NativeBlock(Native.getNativeSize(Long.TYPE));
			long address;
			try
			{
				Method m = Class.forName("").getMethod("nativeValue",
						new Class[]
						{ Class.forName("") });
				address = (Long) m.invoke(null, new Object[]{ this.buffer });
			} catch (Throwable t)
			{
				Throwable nested = t.getCause();
				if (nested != null)
					throw nested;
				throw t;
			}
			// Points past the start of the buffer to where write places the payload.
			long v = address + addressOffset;
			Object obj;
			try
			{
				obj = Class.forName("").getDeclaredConstructor(Long.TYPE)
						.newInstance(new Object[]{ Long.valueOf(v) });
			} catch (Throwable t)
			{
				Throwable nested = t.getCause();
				if (nested != null)
					throw nested;
				throw t;
			}
			try
			{
				// Stores that pointer at offset 0 of addressBlock through a reflective setPointer
				// call.
				Method m = NativeBlock.class.getMethod("setPointer", new Class[]
				{ Long.TYPE, Class.forName("") });
				m.invoke(this.addressBlock, new Object[]
				{ 0L, obj });
			} catch (Throwable t)
			{
				Throwable nested = t.getCause();
				if (nested != null)
					throw nested;
				throw t;
			}
			// dataBlock was derived from the old addressBlock, so it is freed before being derived
			// again.
			if (this.dataBlock != null)
			{
				counterA = (counterB + 121) % 128;
				try
				{
					this.dataBlock.dispose();
				} finally
				{
					this.dataBlock = null;
				}
				if (counterA % 2 == 0)
					throw null;
				counterA = (counterB + 21) % 128;
			}
			long blockAddress;
			try
			{
				Method m = Class.forName("")
						.getMethod("nativeValue",
								new Class[]
								{ Class.forName("") });
				blockAddress = (Long) m.invoke(null, new Object[] { this.addressBlock});
			} catch (Throwable t)
			{
				Throwable nested = t.getCause();
				if (nested != null)
					throw nested;
				throw t;
			}
			// dataBlock holds only a scrambled copy of the address value of addressBlock, not the
			// payload itself.
			this.dataBlock = newBlockXor(blockAddress);
			counterB = (counterA + 119) % 128;
		} catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Stores s XORed with a fixed constant in an eight-byte block; for s = 0x1000 it stores
	 * 0x339970CB.
	 */
	private NativeBlock newBlockSeeded(long s) {
		try
		{
			NativeBlock nb = new NativeBlock(Native.getNativeSize(Long.TYPE));
			long xored = s ^ 0x339960cbL;
			try
			{
				Method m = NativeBlock.class.getMethod("setLong", new Class[]
				{ Long.TYPE, Long.TYPE });
				m.invoke(nb, new Object[]
				{ 0L, xored });
			} catch (Throwable t)
			{
				Throwable nested = t.getCause();
				if (nested != null)
					throw nested;
				throw t;
			}
			counterA = (counterB + 3) % 128;
			return nb;
		} catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Needs allocate and writeInt to have run first; otherwise it throws IOException. On each call
	 * it rebuilds the output blocks, runs the native call and returns the int found at valueOffset
	 * in seedBlock.
	 */
	public int readInt() throws IOException
	{
		try
		{
			counterA = (counterB + 9) % 128;
			if (counterA % 2 == 0)
				throw null;
			// dataBlock comes from allocate and indexBlock from writeInt; if either is missing,
			// control falls through to the IOException at the end.
			if (this.dataBlock != null)
			{
				counterA = (counterB + 7) % 128;
				if (this.indexBlock != null)
				{
					counterB = (counterA + 73) % 128;
					counterA = (counterB + 57) % 128;
					if (this.seedBlock != null)
					{
						counterA = (counterB + 117) % 128;
						try
						{
							this.seedBlock.dispose();
						} finally
						{
							this.seedBlock = null;
						}
						counterB = (counterA + 55) % 128;
					}
					// Four bytes plus reversedDataOffset padding gives 135 bytes, so the int at
					// valueOffset 78 takes bytes 78 to 81.
					this.seedBlock = new NativeBlock(
							Native.getNativeSize(Integer.TYPE) + reversedDataOffset);
					if (this.valueBlock != null)
					{
						counterB = (counterA + 45) % 128;
						try
						{
							this.valueBlock.dispose();
						} finally
						{
							this.valueBlock = null;
						}
						if (counterB % 2 != 0)
						{
							int crash = 11 / 0;
						}
						counterA = (counterB + 25) % 128;
					}
					// Receives a pointer to seedBlock + valueOffset, the spot the result is later
					// read from.
					this.valueBlock = new NativeBlock(Native.getNativeSize(Long.TYPE));
					long seedAddress;
					try
					{
						Method m = Class.forName("").getMethod("nativeValue",
								new Class[]
								{ Class.forName("") });
						seedAddress = (Long) m.invoke(null, new Object[]
						{ this.seedBlock });
					} catch (Throwable t)
					{
						Throwable nested = t.getCause();
						if (nested != null)
							throw nested;
						throw t;
					}
					Object obj;
					try
					{
						obj = Class.forName("").getDeclaredConstructor(new Class[]{ Long.TYPE })
								.newInstance(new Object[]
								{ Long.valueOf(seedAddress + valueOffset) });
					} catch (Throwable t)
					{
						Throwable nested = t.getCause();
						if (nested != null)
							throw nested;
						throw t;
					}
					try
					{
						Method m = NativeBlock.class.getMethod("setPointer", new Class[]
						{ Long.TYPE, Class.forName("") });
						m.invoke(this.valueBlock, new Object[]
						{ 0L, obj });
					} catch (Throwable t)
					{
						Throwable nested = t.getCause();
						if (nested != null)
							throw nested;
						throw t;
					}
					// auxBlock is derived from valueBlock, which was just replaced, so the old one
					// is freed.
					if (this.auxBlock != null)
					{
						counterB = (counterA + 35) % 128;
						try
						{
							this.auxBlock.dispose();
						} finally
						{
							this.auxBlock = null;
						}
						counterB = (counterA + 87) % 128;
					}
					long valueAddress;
					try
					{
						Method m = Class.forName("")
								.getMethod("nativeValue",
										new Class[]
										{ Class.forName("") });
						valueAddress = (Long) m.invoke(null, new Object[]
						{ this.valueBlock });
					} catch (Throwable t)
					{
						Throwable nested = t.getCause();
						if (nested != null)
							throw nested;
						throw t;
					}
					// auxBlock carries the XORed address value of valueBlock into the native call.
					this.auxBlock = newBlockSeeded(valueAddress);
					// Argument order is auxBlock, dataBlock, indexBlock; the int is read from
					// seedBlock right after the call returns.
					IdpSharedBindingV.IDP_LIB._9XBTrgUgELHKkK4vZEdjVXA8vNMh8GCmH(
							this.auxBlock, this.dataBlock, this.indexBlock);
					int result;
					try
					{
						// Reads the four bytes at valueOffset in seedBlock as the result.
						Method m = NativeBlock.class.getMethod("getInt", new Class[]
						{ Long.TYPE });
						result = (Integer) m.invoke(this.seedBlock, new Object[]
						{ (long) valueOffset });
					} catch (Throwable t)
					{
						Throwable nested = t.getCause();
						if (nested != null)
							throw nested;
						throw t;
					}
					counterA = (counterB + 117) % 128;
					return result;
				}
			}
			// Reached when dataBlock or indexBlock is null.
			throw new IOException(decodeChars(41, 50, '\000').intern());
		} catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Frees the blocks writeInt creates, nulling each field in a finally so a failed dispose still
	 * clears it.
	 */
	public void releaseSecondary()
	{
		counterB = (counterA + 115) % 128;
		try
		{
			if (this.secondBuffer != null) this.secondBuffer.dispose();
		} finally
		{
			this.secondBuffer = null;
		}
		counterA = (counterB + 89) % 128;
		try
		{
			if (this.indexBlock != null) this.indexBlock.dispose();
		} finally
		{
			this.indexBlock = null;
		}
		counterA = (counterB + 25) % 128;
		counterB = (counterA + 37) % 128;
		if (counterB % 2 != 0)
			throw null;
	}

	/**
	 * Frees the three blocks readInt creates, each nulled in a finally.
	 */
	public void releaseLate()
	{
		counterB = (counterA + 101) % 128;
		try
		{
			if (this.seedBlock != null) this.seedBlock.dispose();
		} finally
		{
			this.seedBlock = null;
		}
		counterA = (counterB + 51) % 128;
		counterB = (counterA + 89) % 128;
		try
		{
			if (this.valueBlock != null) this.valueBlock.dispose();
		} finally
		{
			this.valueBlock = null;
		}
		if (counterB % 2 != 0)
		{
			int crash = 91 / 0;
		}
		counterA = (counterB + 59) % 128;
		try
		{
			if (this.auxBlock != null) this.auxBlock.dispose();
		} finally
		{
			this.auxBlock = null;
		}
		counterB = (counterA + 37) % 128;
		counterB = (counterA + 77) % 128;
	}

	/**
	 * Sets the XOR factor and character source that decodeChars reads; the static block calls it
	 * before decoding anything.
	 */
	public static void initStatics()
	{
		xorKey = -5095411208287321440L;

		charTable = new char[]
		{  };
	}

	/**
	 * Rethrows any Throwable, checked or not, without declaring it, because the unchecked cast to
	 * T is erased. The RuntimeException return type lets callers write throw rethrow(t), so the
	 * compiler sees that path end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{
		throw (T) t;
	}

	/**
	 * JNA Memory subclass that the outer class uses for every native block, so each one is
	 * released through this dispose.
	 */
	public class NativeBlock extends Memory
	{
		private static int tableKey;
		private static byte[] table = null;
		private static int counter;
		private static int offset;

		static
		{
			initTable();
			counter = 0;
			offset = 1;
		}

		/**
		 * Allocates lSize bytes of native memory through Memory.
		 */
		public NativeBlock(long lSize) {
			super(lSize);
		}

		/**
		 * Frees the native memory through Memory.dispose before any counter-based branch runs.
		 */
		@Override
		public void dispose()
		{
			try
			{
				counter = (offset + 23) % 128;
				super.dispose();
				if (counter % 2 != 0)
				{
					try
					{
						Method m = Object.class.getMethod(
								decodeName((byte) 0, -1, (byte) 0), new Class[0]);
						Object r = m.invoke(null, new Object[0]);
						((Integer) r).intValue();
					} catch (Throwable t)
					{
						Throwable nested = t.getCause();
						if (nested != null)
							throw nested;
						throw t;
					}
				}
				offset = (counter + 59) % 128;
				if (offset % 2 == 0)
					throw null;
			} catch (Throwable undeclared)
			{
				throw rethrow(undeclared);
			}
		}

		/**
		 * Builds a byte array of length i*4+8 whose entries are a running state that starts from
		 * A, j and i and grows by table[pos] + 3 at each step, then makes a string from it with
		 * high byte 0.
		 */
		private static String decodeName(byte A, int j, byte i) {
			int pos = j + 4;
			byte[] from = table;
			int state = A * 2 + 104;
			int last = i * 4 + 7;
			byte[] res = new byte[i * 4 + 8];
			int h = 0;
			if (from == null)
				state = last + pos + 3;
			while (true)
			{
				pos++;
				res[h] = (byte) state;
				if (h == last)
					return new String(res, 0);
				h++;
				state = state + from[pos] + 3;
			}
		}

		/**
		 * Fills the byte table that decodeName reads; the static block calls it before anything
		 * else.
		 */
		private static void initTable()
		{
			table = new byte[]
			{  };
			tableKey = 73;
		}

		/**
		 * Same unchecked rethrow as in the outer class, used by dispose.
		 */
		private <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
		{
			throw (T) t;
		}
	}
}
