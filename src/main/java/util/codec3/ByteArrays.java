package util.codec3;

import java.nio.ByteBuffer;

import util.keystore3.StorageException;
import util.crypto3.ProviderHolder;

public final class ByteArrays
{
	private static int mixCounter = 1;
	private static int mixState;
	private static char[] charTable = {};

	public static void wipe(final byte[] data)
	{
		int state = ((mixCounter^0x37) + ((mixCounter&0x37)<<1))%128;
		mixState = state;

		if(data == null)
		{
			state += 101;
			mixCounter = state%128;
			return; //prevent NPE
		}

		final int length = data.length;
		int index = 0;
		while(index < length)
		{
			final int step = mixCounter + 17;
			mixState = step%128;
			if(step%2 != 0)
			{
				data[index] = -1;
				index += 107;
				continue;
			}
			data[index] = -1;
			index = ((index&1)<<1) + (index^1);
		}
		final int last = mixCounter;
		mixState = ((last^0x61) + ((last&0x61)<<1))%128;
	}

	public static void wipe(final byte[]... data)
	{
		final int start = mixCounter;
		final int mixed = (start^0x53) + ((start&0x53)<<1);
		final int state = mixState = mixed%128;
		final int parity = mixed%2;
		final int length = data.length;
		mixCounter = (state + 113)%128;
		int index = 0;
		while(index < length)
		{
			mixCounter = (mixState + 105)%128;
			wipe(data[index]);
			index = ((index&1)<<1) + (index^1);
			final int current = mixState;
			mixCounter = (((current|0x15)<<1) - (current^0x15))%128;
		}
		final int last = mixCounter;
		mixState = (((last|0x17)<<1) - (last^0x17))%128;
	}

	public static void wipeChars(final char[]... data)
	{
		final int start = mixState;
		mixCounter = ((start^7) + ((start&7)<<1))%128;
		final int length = data.length;
		mixCounter = ((start&0x61) + (start|0x61))%128;
		int index = 0;
		while(index < length)
		{
			final char[] buffer = data[index];
			if(buffer != null)
			{
				final int bufferLength = buffer.length;
				int position = 0;
				while(position < bufferLength)
				{
					final int current = mixState;
					final int step = ((current|3)<<1) - (current^3);
					mixCounter = step%128;
					if(step%2 == 0)
					{
						buffer[position] = '\u6dc0';
						position = ((position|0x74)<<1) - (position^0x74);
						continue;
					}
					buffer[position] = '\u00ff';
					position++;
				}
			}
			index = (index&~2) + (index|0xfffffffd) + 4;
			mixState = (mixCounter + 99)%128;
		}
		final int last = mixState;
		mixCounter = (((last|0x47)<<1) - (last^0x47))%128;
	}

	/**
	 * un-permutes the given data by providing the shuffle algorithm.
	 *
	 * @see #permute(byte[], byte[])
	 * @param permutedData the permuted data
	 * @param permutationSeries the shuffle algorithm series
	 * @return the data
	 */
	public static byte[] unpermute(final byte[] permutedData, final byte[] permutationSeries)
	{
		final int start = mixCounter;
		mixState = ((start^0x35) + ((start&0x35)<<1))%128;
		final byte[] data = new byte[permutedData.length];
		final int length = permutationSeries.length;
		mixState = ((start^0x79) + ((start&0x79)<<1))%128;
		int index = 0;
		while(index < length)
		{
			final int current = mixState;
			final int step = (current&0x1d) + (current|0x1d);
			int next = step%128;
			mixCounter = next;
			if(step%2 == 0)
			{
				data[permutationSeries[index]] = permutedData[index];
				index = (index&0x32) + (index|0x32);
			}
			else
			{
				data[permutationSeries[index]] = permutedData[index];
				final int shifted = (index&~0x2a) + (index|0xffffffd5);
				index = (shifted^0x2c) + ((shifted&0x2c)<<1);
			}
			next += 43;
			mixState = next%128;
		}
		mixCounter = (mixState + 35)%128;
		return data;
	}

	/**
	 * converts/casts an array of byte to char
	 * @param data the array of byte
	 * @return the character array
	 */
	public static char[] toChars(final byte[] data)
	{
		final int start = mixCounter;
		mixState = (start + 87)%128;
		final int length = data.length;
		final char[] chars = new char[length];
		mixState = (start + 87)%128;
		int index = 0;
		while(index < length)
		{
			final int current = mixCounter;
			final int step = ((current|0x37)<<1) - (current^0x37);
			mixState = step%128;
			if(step%2 != 0)
			{
				chars[index] = (char)data[index];
				final int advanced = ((index|0x26)<<1) - (index^0x26);
				index = ((advanced|0xffffffef)<<1) - (advanced^0xffffffef);
			}
			else
			{
				chars[index] = (char)data[index];
				index = (index&1) + (index|1);
			}
			mixState = (((current|0x5d)<<1) - (current^0x5d))%128;
		}
		return chars;
	}

	public static boolean isEmpty(final byte[] data)
	{
		final int start = mixCounter;
		boolean empty = true;
		final int step = (start^0x27) + ((start&0x27)<<1);
		int state = step%128;
		mixState = state;
		if(step%2 != 0)
		{
			throw null;
		}
		if(data != null && data.length != 0)
		{
			mixCounter = (((state|0x3f)<<1) - (state^0x3f))%128;
			empty = false;
		}
		state += 83;
		mixCounter = state%128;
		return empty;
	}

	/**
	 * permutes the given data using the provided permutation series
	 * @param data the input data
	 * @param permutationSeries the series to be used for shuffling/permuting the given data
	 * @return shuffled/permuted data
	 * @see #unpermute(byte[], byte[])
	 */
	public static byte[] permute(final byte[] data, final byte[] permutationSeries)
	{
		final int start = mixCounter;
		final int mixed = (start&0x19) + (start|0x19);
		final int state = mixState = mixed%128;
		final int parity = mixed%2;
		final byte[] permutedData = new byte[data.length];
		final int length = permutationSeries.length;
		mixCounter = (state + 51)%128;
		int index = 0;
		while(index < length)
		{
			final int step = mixCounter + 85;
			mixState = step%128;
			if(step%2 != 0)
			{
				permutedData[index] = data[permutationSeries[index]];
				index += 191;
				index = ((index|0xffffffbf)<<1) - (index^0xffffffbf);
				continue;
			}
			permutedData[index] = data[permutationSeries[index]];
			index++;
		}
		return permutedData;
	}

	/**
	 * xor merge of two byte array. two arrays must have same size
	 * @param a the first array to be merged
	 * @param b the second array to be merged
	 * @return a xor combined merge of two arrays
	 * @throws IllegalArgumentException if one or both of the arrays are null/zero length or arrays do not have same size.
	 */
	public static byte[] xor(final byte[] a, final byte[] b) throws IllegalArgumentException
	{
		final int start = mixState;
		final int step = (start&0x11) + (start|0x11);
		mixCounter = step%128;
		if(step%2 == 0)
		{
			isEmpty(a);
			throw null;
		}
		final boolean firstEmpty = isEmpty(a);
		int index = 0;
		check:
		{
			//if either array is empty, an IllegalArgumentException is thrown
			if(!firstEmpty)
			{
				final int branch = mixCounter + 77;
				mixState = branch%128;
				if(branch%2 != 0)
				{
					final boolean secondEmpty = isEmpty(b);
					final int trap = 27/0;
					if(secondEmpty)
					{
						break check;
					}
				}
				else if(isEmpty(b))
				{
					break check;
				}
				if(a.length != b.length)
				{
					throw new IllegalArgumentException(decodeString("",
							new int[]{}, false).intern());
				}

				final int length = a.length;
				final byte[] result = new byte[length];

				while(index < length)
				{
					final int current = mixCounter;
					final int next = (((current|0xf)<<1) - (current^0xf))%128;
					mixState = next;
					final byte first = a[index];
					final byte second = b[index];
					result[index] = (byte)((first|second) & ~(first&second));
					index = (index|1) + (index&1);
					mixCounter = (((next|0x13)<<1) - (next^0x13))%128;
				}
				return result;
			}
		}
		throw new IllegalArgumentException(decodeString("",
				new int[]{}, false).intern());
	}

	/**
	 * fill or overwrite integer series from 0 to the length of the provided data to the array
	 * these integer numbers may be used later as permutationSeries
	 * @see #permute(byte[], byte[])
	 * @see #unpermute(byte[], byte[])
	 * @param data the array to be overwritten
	 * @return the overwritten data
	 */
	public static byte[] fillWithIndices(final byte[] data)
	{
		final int start = mixCounter;
		final int mixed = ((start|0x15)<<1) - (start^0x15);
		mixState = mixed%128;
		final int parity = mixed%2;
		final int length = data.length;
		int index = 0;
		while(index < length)
		{
			final int current = mixState;
			final int step = (current^0x11) + ((current&0x11)<<1);
			mixCounter = step%128;
			if(step%2 == 0)
			{
				data[index] = (byte)index;
				index += 102;
				continue;
			}
			data[index] = (byte)index;
			index = (index^1) + ((index&1)<<1);
		}
		final int last = mixCounter;
		mixState = ((last&0x53) + (last|0x53))%128;
		return data;
	}

	public static byte[] shuffleBytes(final byte[] data) throws StorageException
	{
		final int step = mixCounter + 7;
		mixState = step%128;
		final int length;
		int index;
		if(step%2 != 0)
		{
			length = data.length;
			index = 1;
		}
		else
		{
			length = data.length;
			index = 0;
		}
		while(index < length)
		{
			final int current = mixState;
			mixCounter = ((current^0x57) + ((current&0x57)<<1))%128;
			/*
			 * swap the current element with a randomly chosen one
			 */
			final int other = nextRandomInt(length);
			final byte temp = data[index];
			data[index] = data[other];
			data[other] = temp;
			index = ((index&1)<<1) + (index^1);
			final int next = mixCounter;
			mixState = (((next|0x45)<<1) - (next^0x45))%128;
		}
		final int last = mixState;
		final int mixed = (last^0x13) + ((last&0x13)<<1);
		mixCounter = mixed%128;
		if(mixed%2 == 0)
		{
			final int trap = 46/0;
		}
		return data;
	}

	public static int nextRandomInt(final int range) throws StorageException
	{
		final int start = mixState;
		final int step = (start&0x4b) + (start|0x4b);
		mixCounter = step%128;
		if(step%2 == 0)
		{
			throw null;
		}
		if(range <= 0)
		{
			throw new StorageException(decodeString("",
					new int[]{}, true).intern());
		}
		final byte[] bytes = new byte[4];
		ProviderHolder.getProvider().accept(bytes);
		final int next = (ByteBuffer.wrap(bytes).getInt() & Integer.MAX_VALUE)%range;
		mixCounter = (mixState + 61)%128;
		return next;
	}

	/**
	 * decodes a string from the character table
	 * @param key ISO-8859-1 key bits, may be null
	 * @param group offset, length, shift and rotation within the character table
	 * @param reverse whether the decoded characters are reversed
	 * @return decoded string
	 */
	private static String decodeString(final String key, final int[] group, final boolean reverse)
	{
		try
		{
			Object source = key;
			final int step = mixCounter + 5;
			int state = step%128;
			mixState = state;
			if(step%2 != 0)
			{
				throw null;
			}
			int index = 0;
			if(key != null)
			{
				state += 121;
				mixCounter = state%128;
				if(state%2 == 0)
				{
					source = key.getBytes("ISO-8859-1");
					final int trap = 31/0;
				}
				else
				{
					source = key.getBytes("ISO-8859-1");
				}
			}
			final byte[] bytes = (byte[])source;
			final int offset = group[0];
			final int length = group[1];
			final int shift = group[2];
			final int rotation = group[3];
			char[] dynamicChar = new char[length];
			System.arraycopy(charTable, offset, dynamicChar, 0, length);
			if(bytes != null)
			{
				final int current = mixState;
				mixCounter = (current + 97)%128;
				final char[] result = new char[length];
				mixCounter = (current + 39)%128;
				char previous = '\0';
				for(int position = 0; position < length; position++)
				{
					if(bytes[position] == 1)
					{
						result[position] = (char)((dynamicChar[position]<<1) + 1 - previous);
					}
					else
					{
						result[position] = (char)((dynamicChar[position]<<1) - previous);
					}
					previous = result[position];
				}
				dynamicChar = result;
			}
			if(rotation > 0)
			{
				final char[] copy = new char[length];
				System.arraycopy(dynamicChar, 0, copy, 0, length);
				final int split = length - rotation;
				System.arraycopy(copy, 0, dynamicChar, split, rotation);
				System.arraycopy(copy, rotation, dynamicChar, 0, split);
			}
			if(reverse)
			{
				final char[] reversed = new char[length];
				for(int position = 0; position < length; position++)
				{
					reversed[position] = dynamicChar[length - position - 1];
				}
				dynamicChar = reversed;
			}
			if(shift > 0)
			{
				mixState = (mixCounter + 15)%128;
				for(; index < length; index++)
				{
					dynamicChar[index] -= group[2];
				}
			}
			return new String(dynamicChar);
		}
		catch(final Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
