package util.nativemem;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class NativeBuffer2 {
	
	public class Allocation extends Memory {
			
		private static int seed = 1;
		private static int lastState;
		
		public Allocation(long size) {
			super(size);
		}

		@Override
		public void dispose() {
			int step = seed + 19;
			lastState = step % 128;
			super.dispose();
			if (step % 2 != 0) {
				throw null;
			}
			int next = lastState + 35;
			seed = next % 128;
			if (next % 2 == 0) {
				int x = 7 / 0;
			}
		}
	}
	
	// counters advanced by every method; their parity picks the branches taken
	private static int state;
	private static int seed;
	private static char[] chars;
	private int size = 0;
	
	private Allocation head = null; // native block of the requested size plus baseSize
	private Allocation tail = null; // holds a pointer into head at pointerOffset
	private Allocation cursor = null; // holds the scrambled address of tail
	private Allocation buffer = null;
	private Allocation temp = null;
	private Allocation lookup = null;
	private Allocation input = null;
	private Allocation output = null;
	private Allocation extra = null;
	
	public static String decodedText;
	
	private static int baseSize;
	private static int pointerOffset;
	private static int pointerMask;
	private static int longOffset;
	private static int intMask;
	private static int intOffset;
	
	static {
		
		seed = 1;
		
		initChars();
		
		String text = decodeString(new int[]{}, true, "").intern();
		decodedText = new String(text);
	
		baseSize = 139;
		pointerOffset = 100;
		pointerMask = 107;
		longOffset = 78;
		intMask = 123;
		intOffset = 78;
		
		int x = state + 103;
		
		seed = x % 128;
		if (x % 2 == 0) {
			throw null;
		}
		
	}
	
	private Allocation allocateLong(long l) 
	{
		try
		{
			Allocation a = new Allocation(Native.getNativeSize(long.class));
			byte[] b = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
			
			seed = (state + 21) % 128;
			
			// split the value into its bytes, lowest first
			for (int i = 0; i < (Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)); i++) 
			{
				state = (seed + 63) % 128;
				b[i] = (byte) ((l & 0xFFL << i * 8) >> i * 8);
				seed = (state + 71) % 128;
			}
			
			seed = (state + 117) % 128;
			
			int x = 316274873; 
			
			// xor each byte with a rolling key
			for (int j = 0; j < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); j++) 
			{
				state = (seed + 113) % 128;
				int inverted = ~(b[j] & 0xFF);
				b[j] = (byte) (b[j] ^ x & 0xFF);
				int bits = Native.getNativeSize(int.class) * 8;
				x = (x << j % bits | x >>> bits - 1 - j % bits) * inverted;
				state = (seed + 25) % 128;
			}
			
			state = (seed + 103) % 128;
			
			long base = 0;
			for (int k = 0; k < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); ) 
			{
				int step = state + 71;
				seed = step % 128;
				
				if (step % 2 == 0) 
				{
					base *= (long) (b[k] | 0x103A) >> k - 5;
					k += 87;
				}
				else 
				{
					base |= ((long) (b[k] & 0xFF) << (k * 8));
					k++;
				}
				
				state = (seed + 3) % 128;
			}
				
			try 
			{
				Method m = a.getClass().getMethod("setLong", new Class[]{long.class, long.class});
				m.invoke(a, new Object[]{0L, base});
			} 
			catch (Throwable t) 
			{
				if (t.getCause() != null) {
					throw t.getCause();
				}
				else {
					throw t;
				}
			}
			
			int last = state + 117;
			seed = last % 128;
			if (last % 2 == 0) 
			{
				throw null;
			}
			
			return a;	
		}
		catch (Throwable undeclared)
		{
			throw sneakyThrow(undeclared);
		}
	}
	
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T 
	{
		throw (T) t;
	}
	
	// Decodes a String
	private static String decodeString(int[] offsets, boolean reverse, String cipher) 
	{
		try
		{
			boolean b = (cipher != null) ? true : false;
			byte[] c = null;
			
			if (b) {
				c = cipher.getBytes("ISO-8859-1");
			}
			
			int startOffset = offsets[0];
			int length = offsets[1];
			int delta = offsets[2];
			int rotate = offsets[3];
			
			char[] decoded = new char[length];
			System.arraycopy(chars, startOffset, decoded, 0, length);
			
			if (b) 
			{
				char[] unscrambled = new char[length];
				char x = '\0';
				
				for (int i = 0; i < length; i++) 
				{
					seed = (state + 97) % 128;
					if (c[i] == 1) 
					{
						unscrambled[i] = (char) ((decoded[i] << 1) + 1 - x);
					}
					else 
					{
						unscrambled[i] = (char) ((decoded[i] << 1) - x);
					}
				
					x = unscrambled[i];
				}
				decoded = unscrambled;
			}
			
			if (rotate > 0) 
			{
				int step = state + 91;
				seed = step % 128;
				
				if (step % 2 == 0)
				{
					char[] rotated = new char[length];
					System.arraycopy(decoded, 0, rotated, 1, length);
					System.arraycopy(rotated, 1, decoded, length + rotate, rotate);
					System.arraycopy(rotated, rotate, decoded, 1, length % rotate);
				} 
				else 
				{
					char[] rotated = new char[length];
					System.arraycopy(decoded, 0, rotated, 0, length);
					System.arraycopy(rotated, 0, decoded, length - rotate, rotate);
					System.arraycopy(rotated, rotate, decoded, 0, length - rotate);
				}
			}
			
			if (reverse) 
			{
				char[] decoded2 = new char[decoded.length];
				for (int i = 0; i < decoded.length; i++) 
				{
					decoded2[i] = decoded[decoded.length - i - 1];
				}
				decoded = decoded2;
			}
			
			if (delta > 0) 
			{
				int i = 0;
				while (i < length) 
				{
					int step = state + 123;
					seed = step % 128;
					
					if (step % 2 == 0) 
					{
						decoded[i] >>= offsets[3];
						i += 98;
						continue;
					}
					decoded[i] -= offsets[2];
					i++;
				}
			}
			
			return new String(decoded);
		}
		catch (Throwable undeclared)
		{
			throw sneakyThrow(undeclared);
		}
	}
	
	@Override
	public void finalize() 
	{
		int step = seed + 75;
		state = step % 128;
		releaseAll();
		if (step % 2 != 0) {
			int x = 67/0;
		}
	}
	
	public void releaseAll() 
	{
		state = (seed + 3) % 128;
		releaseHead();
		releaseBuffers();
		releaseInputs();
		state = (seed + 87) % 128;
	}
	
	public void initBuffers() 
	{
		try
		{
			seed = (state + 83) % 128;
			if (buffer != null) 
			{
				seed = (state + 59) % 128;
				try 
				{
					buffer.dispose(); 
				} 
				finally 
				{
					buffer = null;
				} 
				state = (seed + 19) % 128;
			}
			
			buffer = new Allocation(Native.POINTER_SIZE + pointerMask);
				
			if (temp != null)
			{
				int step = seed + 43;
				state = step % 128;
				
				try
				{
					temp.dispose();
				}
				finally
				{
					temp = null;
				}
				
				if (step % 2 != 0) 
				{
					int x = 60/0;
				}
				
				state = (seed + 15) % 128;
			}
			
			temp = new Allocation(Native.getNativeSize(long.class));
			
			long nv = 0L;
			try 
			{
				Method m1 = Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")});
				nv = (long) m1.invoke(null, new Object[]{buffer});
			}
			catch (Throwable t) 
			{
				if (t.getCause() != null) 
				{
					throw t.getCause();
				}
				else 
				{
					throw t;
				}
			}
			
			Object p = null;
			try 
			{
				Constructor<?> c = Class.forName("").getDeclaredConstructor(new Class[]{long.class});
				p = c.newInstance(new Object[]{Long.valueOf(nv + longOffset)});
			}
			catch (Throwable t) 
			{
				if (t.getCause() != null) 
				{
					throw t.getCause();
				}
				else 
				{
					throw t;
				}
			}
			
			try 
			{
				Method m = temp.getClass().getMethod("setPointer", new Class[]{long.class, Class.forName("")});
				m.invoke(temp, new Object[]{0L, p});
			}
			catch (Throwable t) 
			{
				if (t.getCause() != null) 
				{
					throw t.getCause();
				}
				else 
				{
					throw t;
				}
			}
			
			if (lookup != null) 
			{
				int step = state + 61;
				seed = step % 128;
				
				try
				{
					lookup.dispose();
				}
				finally
				{
					lookup = null;
				}
				
				if (step % 2 == 0) 
				{
					throw null;
				}
			}
			
			long nv2 = 0L;
			try 
			{
				Method m2 = Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")});
				nv2 = (long) m2.invoke(null, new Object[]{temp});
			}
			catch (Throwable t) 
			{
				if (t.getCause() != null) 
				{
					throw t.getCause();
				}
				else 
				{
					throw t;
				}
			}
			lookup = allocateKeyedA(nv2);
			
			seed = (state + 117) % 128;
		}
		catch (Throwable undeclared)
		{
			throw sneakyThrow(undeclared);
		}
	}
	
	public Pointer getPointer() 
	{
		try
		{
			int step = seed + 37;
			state = step % 128;
			if (step % 2 != 0) 
			{
				throw null;
			}
			 
			if (buffer == null) 
			{
				state = (seed + 123) % 128;
				initBuffers();
				state = (seed + 29) % 128;
			}
			
			Pointer p = null;
					
			try 
			{
				Method m = buffer.getClass().getMethod("getPointer", new Class[]{long.class});
				p = (Pointer) m.invoke(buffer, new Object[]{(long) longOffset});
			} 
			catch (Throwable t) 
			{
				if (t.getCause() != null) 
				{
					throw t.getCause();
				} 
				else 
				{
					throw t;
				}
			}
				
			state = (seed + 111) % 128;
				
			return p;
		}
		catch (Throwable undeclared)
		{
			throw sneakyThrow(undeclared);
		}
	}
	
	public void setPointer(Pointer noot) 
	{
		try
		{
			int step = seed + 59;
			state = step % 128;
			if (step % 2 != 0)
			{
				reallocate(Native.POINTER_SIZE);
				try 
				{
					Method m = tail.getClass().getMethod("setPointer", new Class[]{long.class, Class.forName("")});
					m.invoke(tail, new Object[]{0L, noot});
				} 
				catch (Throwable t) 
				{
					if(t.getCause() != null) 
						throw t.getCause();
					else
						throw t;
				}
			} 
			else 
			{
				reallocate(Native.POINTER_SIZE);
				try 
				{
					Method m = tail.getClass().getMethod("setPointer", new Class[]{long.class, Class.forName("")});
					m.invoke(tail, new Object[]{0L, noot});
				} 
				catch (Throwable t) 
				{
					if (t.getCause() != null) 
					{
						throw t.getCause();
					}
					else 
					{
						throw t;
					}
				}
			}
				
			seed = (state + 105) % 128;
		}
		catch (Throwable undeclared)
		{
			throw sneakyThrow(undeclared);
		}
	}
	
	private Allocation allocateKeyedA(long l) 
	{
		try
		{
			Allocation a = new Allocation(Native.getNativeSize(long.class));
			long b = l ^ 0x4F82B312;
			
			try 
			{
				Method m = a.getClass().getMethod("setLong", new Class[]{long.class, long.class});
				m.invoke(a, new Object[]{0L, b});
			}
			catch (Throwable t) 
			{
				if (t.getCause() != null) 
				{
					throw t.getCause();
				}
				else 
				{
					throw t;
				}
			}
			
			state = (seed + 25) % 128;
			
			return a;
		}
		catch (Throwable undeclared)
		{
			throw sneakyThrow(undeclared);
		}
	}
	
	private Allocation allocateKeyedB(long l) 
	{
		try
		{
			Allocation a = new Allocation(Native.getNativeSize(long.class));
			long b = l ^ 0x56313E5F;
			
			try 
			{
				Method m = a.getClass().getMethod("setLong", new Class[]{long.class, long.class});
				m.invoke(a, new Object[]{0L, b});
			}
			catch (Throwable t) 
			{
				if (t.getCause() != null) 
				{
					throw t.getCause();
				}
				else 
				{
					throw t;
				}
			}
			
			seed = (((state | 0x7) << 1) - (state ^ 0x7)) % 128;
				
			return a;
		}
		catch (Throwable undeclared)
		{
			throw sneakyThrow(undeclared);
		}
	}
	
	public void releaseInputs() 
	{
		state = (seed + 47) % 128;
		
		try 
		{
			if (input != null) input.dispose();
		}
		finally
		{
			input = null;
		}
		
		state = (seed + 27) % 128;
		
		try 
		{
			if (output != null) output.dispose();
		}
		finally
		{
			output = null;
		}
		
		int step = state + 15;
		seed = step % 128;
		
		try 
		{
			if (extra != null) extra.dispose();
		}
		finally
		{
			extra = null;
		}
		
		if (step % 2 == 0) 
		{
			throw null;
		}
		
		seed = (state + 81) % 128;
	}
	
	public void releaseBuffers()
	{
		state = (seed + 73) % 128;
		
		try
		{
			if (buffer != null) buffer.dispose();
		}
		finally
		{
			buffer = null;
		}
		
		state = (seed + 55) % 128;
		
		try
		{
			if (temp != null) temp.dispose();
		}
		finally
		{
			temp = null;
		}
		
		state = (seed + 35) % 128;
		
		try
		{
			if (lookup != null) lookup.dispose();
		}
		finally
		{
			lookup = null;
		}
		
		state = (seed + 3) % 128;
		int step = seed + 65;
		state = step % 128;
		if (step % 2 != 0) 
		{
			int x = 95/0;
		}
	}
	
	public void releaseHead() 
	{
		int step = state + 69;
		seed = step % 128;
		
		try
		{
			if (this.head != null) this.head.dispose();
		}
		finally
		{
			this.head = null;
		}
		
		if (step % 2 == 0) 
		{
			throw null;
		}
		
		state = (seed + 99) % 128;
		
		try
		{
			if (this.tail != null) this.tail.dispose();
		}
		finally
		{
			this.tail = null;
		}
		
		state = (seed + 53) % 128;
		
		try
		{
			if (this.cursor != null) this.cursor.dispose();
		}
		finally
		{
			this.cursor = null;
		}
		
		int last = state + 105;
		seed = last % 128;
		if (last % 2 == 0) 
		{
			int x = 99/0;
		}
	}
	
	public void reallocate(int n) 
	{
		try
		{
			state = (seed + 101) % 128;
			
			this.size = n;
			if (this.head != null) {
				int step = seed + 45;
				state = step % 128;
				try {
					this.head.dispose();
				} finally {
					this.head = null;
				}
				if (step % 2 != 0) {
					throw null;
				}
				seed = (state + 123) % 128;
			}
			this.head = new Allocation(Native.getNativeSize(byte.class) * n + baseSize);
			if (this.tail != null) {
				state = (seed + 9) % 128;
				try {
					this.tail.dispose();
				} finally {
					this.tail = null;
				}
				seed = (state + 101) % 128;
			}
			this.tail = new Allocation(Native.getNativeSize(long.class));
			long l1 = 0L;
			try {
				Method m1 = Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")});
				l1 = (long) m1.invoke(null, new Object[]{this.head});
			} catch (Throwable t) {
				if (t.getCause() != null)
					throw t.getCause();
				else
					throw t;
			}
			Object p = null;
			try {
				Constructor<?> c = Class.forName("").getDeclaredConstructor(new Class[] { long.class });
				p = c.newInstance(new Object[] { Long.valueOf(l1 + pointerOffset) });
			} catch (Throwable t) {
				if (t.getCause() != null)
					throw t.getCause();
				else
					throw t;
			}
			try {
				Method m2 = this.tail.getClass().getMethod("setPointer", new Class[]{long.class, Class.forName("")});
				m2.invoke(this.tail, new Object[] { Long.valueOf(0L), p });
			} catch (Throwable t) {
				if (t.getCause() != null)
					throw t.getCause();
				else
					throw t;
			}
			if (this.cursor != null) {
				int step = seed + 37;
				state = step % 128;
				try {
					this.cursor.dispose();
				} finally {
					this.cursor = null;
				}
				if (step % 2 != 0) {
					throw null;
				}
			}
			long l2 = 0L;
			try {
				Method m3 = Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")});
				l2 = (long) m3.invoke(null, new Object[]{this.tail});
			} catch (Throwable t) {
				if (t.getCause() != null)
					throw t.getCause();
				else
					throw t;
			}
			this.cursor = allocateLong(l2);
			int last = seed + 107;
			state = last % 128;
			if (last % 2 != 0) {
				int x = 53/0;
			}
		}
		catch (Throwable undeclared)
		{
			throw sneakyThrow(undeclared);
		}
	}
		
	public int readInt() throws IOException {
		try
		{
			int check = seed + 123;
			state = check % 128;
			if (check % 2 != 0) 
			{
				throw null;
			}
			
			if (this.cursor != null) 
			{
				int check2 = seed + 3;
				state = check2 % 128;
				if (check2 % 2 != 0) 
				{
					throw null;
				}
				
				if (this.lookup != null) 
				{
					seed = (state + 39) % 128;
					state = (seed + 33) % 128;
					
					if (this.input != null) {
						int step = seed + 71;
						state = step % 128;
						try
						{
							this.input.dispose();
						}
						finally
						{
							this.input = null;
						}
						if (step % 2 != 0) {
							throw null;
						}
						state = (seed + 89) % 128;
					}
					
					this.input = new Allocation(Native.getNativeSize(int.class) + intMask);
					
					if (this.output != null) {
						int step = seed + 41;
						state = step % 128;
						try 
						{
							this.output.dispose();
						} 
						finally
						{
							this.output = null;
						}
						if (step % 2 != 0) {
							throw null;
						}
						seed = (state + 17) % 128;
					}
					
					this.output = new Allocation(Native.getNativeSize(long.class));
					long l1 = 0L;
					
					try {
						Method m1 = Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")});
						l1 = (long) m1.invoke(null, new Object[] { this.input });
					} catch (Throwable t) {
						if (t.getCause() != null)
							throw t.getCause();
						else
							throw t;
					}
					Object p = null;
					try {
						Constructor<?> c = Class.forName("").getDeclaredConstructor(new Class[] { long.class });
						p = c.newInstance(new Object[] { Long.valueOf(l1 + intOffset) });
					} catch (Throwable t) {
						if (t.getCause() != null)
							throw t.getCause();
						else
							throw t;
					}
					try {
						Method m2 = this.output.getClass().getMethod("setPointer", new Class[]{long.class, Class.forName("")});
						m2.invoke(this.output, new Object[] { Long.valueOf(0L), p });
					} catch (Throwable t) {
						if (t.getCause() != null)
							throw t.getCause();
						else
							throw t;
					}
					if (this.extra != null) {
						int step = seed + 101;
						state = step % 128;
						try
						{
							this.extra.dispose();
						}
						finally
						{
							this.extra = null;
						}
						if (step % 2 != 0) {
							int x = 69/0;
						}
					}
					
					long l2 = 0L;
					
					try {
						Method m3 = Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")});
						l2 = (long) m3.invoke(null, new Object[] { this.output });
					} catch (Throwable t) {
						if (t.getCause() != null) 
							throw t.getCause();
						else
							throw t;
					} 
					this.extra = allocateKeyedB(l2);
					
					IdpSharedFunctionTriple.LIBRARY._YA1dvfMkQoLmBdcnFnVCj1uqgFcW6nVW(this.extra, this.cursor, this.lookup);
					
					int result = 0;
					
					try {
						Method m4 = this.input.getClass().getMethod("getInt", new Class[]{long.class});
						result = (int) m4.invoke(this.input, new Object[]{Long.valueOf(intOffset)});
					} catch (Throwable t) {
						if (t.getCause() != null)
							throw t.getCause();
						else
							throw t;
					}
					state = (seed + 67) % 128;
					return result;
				}
			}
			
			throw new IOException(decodeString(new int[]
					{}, false, "").intern());
		}
		catch (Throwable undeclared)
		{
			throw sneakyThrow(undeclared);
		}
	}
	
	public static void initChars() {
		
		chars = new char[] {};
		
	}
		
}
