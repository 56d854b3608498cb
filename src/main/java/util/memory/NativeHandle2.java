/*
 * Manages two chains of native memory blocks through JNA and reads an int back from a native
 * binding through them. allocate builds byteBuffer, then pointerBuffer holding an address into
 * byteBuffer, then valueBuffer holding that address XOR-keyed. readInt needs valueBuffer, builds a
 * parallel int, long and data chain, passes dataBuffer and valueBuffer to the binding and reads
 * the result from intBuffer. releaseAll and finalize dispose both chains. The static counters
 * flowState and flowSeed are shared by all instances, and many methods update them and throw on
 * their parity, so whether a call succeeds depends on earlier calls.
 */
package util.memory;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

public class NativeHandle2 {
   // Rolling state counters; some parities deliberately raise exceptions.
   private static int flowState = 1;
   private static int flowSeed;
   public static String label;
   /**
    * Holds the length last passed to allocate.
    */
   private int count = 0;
   /**
    * Created by allocate with len bytes plus maskA.
    */
   private NativeHandle2.NativeBlock byteBuffer;
   /**
    * Holds one pointer: the address of byteBuffer plus offsetB.
    */
   private NativeHandle2.NativeBlock pointerBuffer;
   /**
    * Holds pointerBuffer's address XORed with a constant; readInt throws IOException while this is
    * null.
    */
   private NativeHandle2.NativeBlock valueBuffer;
   /**
    * Created by readInt, sized for an int plus maskB; the result is read from it at pointerOffset.
    */
   private NativeHandle2.NativeBlock intBuffer;
   /**
    * Holds the address of intBuffer plus pointerOffset.
    */
   private NativeHandle2.NativeBlock longBuffer;
   /**
    * Holds longBuffer's address passed through createLongBuffer's byte scrambling.
    */
   private NativeHandle2.NativeBlock dataBuffer;
   /**
    * Set once in the static initializer and used by allocate and readInt as size padding and
    * address offsets.
    */
   private static int maskA;
   private static int offsetB;
   private static int maskB;
   private static int pointerOffset;
   /**
    * The table, key and offsets read by decodeString, all filled by initTables.
    */
   private static byte[] byteTable;
   private static short[] shortTable;
   private static int tableKey;
   private static int tableOffset;
   private static int charOffset;

   public NativeHandle2() {
      this.byteBuffer = null;
      this.pointerBuffer = null;
      this.valueBuffer = null;
      this.intBuffer = null;
      this.longBuffer = null;
      this.dataBuffer = null;
   }

   // Decodes a string from the byte (or short) table, walking it backwards.
   private static String decodeString(
      int sizeSeed, short delta, int salt, byte variant, int k
   ) {
      StringBuilder builder = new StringBuilder();
      int key = tableKey;
      // With tableKey at 61, the calls shown pass k of -11 and -27, giving lengths 50 and 34; only
      // k of -62 gives -1 and makes the length come from the table.
      int length = k + key;
      int extra = 0;
      int index = 1;
      boolean fromTable = length == -1;

      if (fromTable) {
         flowState = (flowSeed + 47) % 128;
         if (byteTable != null) {
            length = (byte)(byteTable[tableOffset + sizeSeed] + key);
         } else {
            length = (short)(shortTable[tableOffset + sizeSeed] + key);
         }
      }

      if (length > 0) {
         int step = (flowSeed + 85) % 128;
         flowState = step;
         // The cursor starts at the last table entry for this string and moves down one per
         // character; for sizeSeed 1311489289 the offset cancels to 0, so a length of 50 starts at
         // 48.
         int cursor = sizeSeed + length - 2 + tableOffset;
         if (fromTable) {
            step += 49;
            flowSeed = step % 128;
            if (step % 2 == 0) {
               extra = 1;
            }
         }

         cursor += extra;
         // The first character comes from salt plus charOffset only; each later one adds a table
         // entry, shifted by delta and XORed with variant, to the previous character, so errors
         // carry forward.
         char ch = (char)(salt + charOffset);
         builder.append(ch);

         for (; index < length; index++) {
            if (byteTable != null) {
               ch += (byte)(byteTable[cursor] + delta) ^ variant;
            } else {
               ch += (short)(shortTable[cursor] + delta) ^ variant;
               flowState = (flowSeed + 55) % 128;
            }

            cursor--;
            builder.append(ch);
         }
      }

      return builder.toString();
   }

   /**
    * Disposes byteBuffer, pointerBuffer and valueBuffer in that order. Any of them that is not set
    * is skipped.
    */
   public void releaseBuffersA() {
      int step = flowSeed + 53;
      flowState = step % 128;

      // Each dispose sits in try/finally so the field is cleared even if dispose throws, which
      // stops a later release from disposing the same block again.
      try {
         if (this.byteBuffer != null) {
            this.byteBuffer.dispose();
         }
      } finally {
         this.byteBuffer = null;
      }

      // A throw here leaves pointerBuffer and valueBuffer still allocated, since they are released
      // afterwards.
      if (step % 2 == 0) {
         throw new ArithmeticException("/ by zero");
      }

      flowState = (flowSeed + 7) % 128;
      flowState = (flowSeed + 67) % 128;

      try {
         if (this.pointerBuffer != null) {
            this.pointerBuffer.dispose();
         }
      } finally {
         this.pointerBuffer = null;
      }

      flowState = (flowSeed + 105) % 128;
      step = flowState + 9;
      flowSeed = step % 128;

      try {
         if (this.valueBuffer != null) {
            this.valueBuffer.dispose();
         }
      } finally {
         this.valueBuffer = null;
      }

      if (step % 2 != 0) {
         throw null;
      }

      step = flowState + 117;
      flowSeed = step % 128;
      if (step % 2 != 0) {
         throw null;
      }
   }

   /**
    * Disposes intBuffer, longBuffer and dataBuffer. Any of them that is not set, as before a
    * successful readInt, is skipped.
    */
   public void releaseBuffersB() {
      int step = flowState + 47;
      flowSeed = step % 128;

      try {
         if (this.intBuffer != null) {
            this.intBuffer.dispose();
         }
      } finally {
         this.intBuffer = null;
      }

      // A throw here leaves longBuffer and dataBuffer allocated; only intBuffer has been released.
      if (step % 2 != 0) {
         throw new ArithmeticException("/ by zero");
      }

      step = flowSeed + 5;
      flowState = step % 128;

      try {
         if (this.longBuffer != null) {
            this.longBuffer.dispose();
         }
      } finally {
         this.longBuffer = null;
      }

      if (step % 2 == 0) {
         throw new ArithmeticException("/ by zero");
      }

      flowState = (flowSeed + 113) % 128;

      try {
         if (this.dataBuffer != null) {
            this.dataBuffer.dispose();
         }
      } finally {
         this.dataBuffer = null;
      }

      flowSeed = (flowState + 115) % 128;
   }

   /**
    * Runs releaseAll when the object is collected, so native blocks are freed even without an
    * explicit release; exceptions thrown from a finalizer are ignored by the JVM.
    */
   @Override
   public void finalize() {
      flowState = (flowSeed + 45) % 128;
      this.releaseAll();
      int step = flowSeed + 125;
      flowState = step % 128;
      if (step % 2 == 0) {
         throw null;
      }
   }

   /**
    * Requires a prior allocate, since only allocate sets valueBuffer; otherwise it throws
    * IOException with a decoded message. Each call frees the previous call's int, long and data
    * blocks and builds new ones, then calls the native binding and returns the int at
    * pointerOffset in intBuffer.
    */
   public int readInt() throws IOException {
      int seed = flowSeed;
      int step = seed + 83;
      flowState = step % 128;
      if (step % 2 == 0) {
         throw null;
      }

      if (this.valueBuffer == null) {
         throw new IOException(decodeString(1311489289, (short)0, 300683641, (byte)0, -11).intern());
      } else {
         flowState = (seed + 5) % 128;
         if (this.intBuffer != null) {
            flowSeed = (flowState + 121) % 128;

            try {
               this.intBuffer.dispose();
            } finally {
               this.intBuffer = null;
            }

            flowState = (flowSeed + 105) % 128;
         }

         // With a 4-byte int and maskB of 149 the block is 153 bytes, so the 4-byte read at
         // pointerOffset 104 stays inside it.
         this.intBuffer = new NativeHandle2.NativeBlock(Native.getNativeSize(int.class) + maskB);
         if (this.longBuffer != null) {
            flowSeed = (flowState + 39) % 128;

            try {
               this.longBuffer.dispose();
            } finally {
               this.longBuffer = null;
            }

            flowSeed = (flowState + 109) % 128;
         }

         this.longBuffer = new NativeHandle2.NativeBlock(Native.getNativeSize(long.class));
         long ptrValue = Pointer.nativeValue(this.intBuffer);
         // The stored address is intBuffer's start plus pointerOffset, the same offset that getInt
         // reads below.
         Pointer ptr = new Pointer(ptrValue + pointerOffset);
         this.longBuffer.setPointer(0L, ptr);
         if (this.dataBuffer != null) {
            flowSeed = (flowState + 91) % 128;

            try {
               this.dataBuffer.dispose();
            } finally {
               this.dataBuffer = null;
            }

            flowState = (flowSeed + 27) % 128;
         }

         this.dataBuffer = this.createLongBuffer(Pointer.nativeValue(this.longBuffer));
         // The result is read only after this call, from intBuffer, which the binding reaches
         // through dataBuffer, longBuffer and the stored address.
         IdpSharedBinding41.INSTANCE._Gss9mxWU1kt4wf15Waf4Bvqp2dEtwU8Ju(this.dataBuffer, this.valueBuffer);
         int value = this.intBuffer.getInt(pointerOffset);
         flowSeed = (flowState + 39) % 128;
         return value;
      }
   }

   /**
    * Calls allocate with the pointer size, rebuilding the whole first chain, then overwrites the
    * start of pointerBuffer with ptr, replacing the address into byteBuffer that allocate stored
    * there.
    */
   public void storePointer(Pointer ptr) {
      flowSeed = (flowState + 57) % 128;
      this.allocate(Native.POINTER_SIZE);
      this.pointerBuffer.setPointer(0L, ptr);
      int step = flowSeed + 35;
      flowState = step % 128;
      if (step % 2 == 0) {
         throw null;
      }
   }

   /**
    * Releases the first chain, then the second; if releaseBuffersA throws, releaseBuffersB never
    * runs.
    */
   public void releaseAll() {
      int step = flowState + 73;
      flowSeed = step % 128;
      this.releaseBuffersA();
      this.releaseBuffersB();
      if (step % 2 != 0) {
         throw null;
      }
   }

   public void allocate(int len) {
      int step = flowSeed + 93;
      flowState = step % 128;
      // The length is stored before the parity check, so it is updated even when the call throws.
      this.count = len;
      if (step % 2 == 0) {
         throw null;
      }

      if (this.byteBuffer != null) {
         try {
            this.byteBuffer.dispose();
         } finally {
            this.byteBuffer = null;
         }

         flowState = (flowSeed + 19) % 128;
      }

      // The byte size is 1, so len 8 gives a block of 8 plus maskA 119, that is 127 bytes.
      this.byteBuffer = new NativeHandle2.NativeBlock(Native.getNativeSize(byte.class) * len + maskA);
      if (this.pointerBuffer != null) {
         int disposeStep = flowSeed + 61;
         flowState = disposeStep % 128;

         try {
            this.pointerBuffer.dispose();
         } finally {
            this.pointerBuffer = null;
         }

         if (disposeStep % 2 == 0) {
            throw new ArithmeticException("/ by zero");
         }
      }

      // Sized as a long to hold one native address.
      this.pointerBuffer = new NativeHandle2.NativeBlock(Native.getNativeSize(long.class));
      long ptrValue = Pointer.nativeValue(this.byteBuffer);
      Pointer ptr = new Pointer(ptrValue + offsetB);
      this.pointerBuffer.setPointer(0L, ptr);
      if (this.valueBuffer != null) {
         flowState = (flowSeed + 73) % 128;

         try {
            this.valueBuffer.dispose();
         } finally {
            this.valueBuffer = null;
         }

         flowSeed = (flowState + 67) % 128;
      }

      // valueBuffer stores pointerBuffer's address, not byteBuffer's, keyed by createKeyedBuffer.
      this.valueBuffer = this.createKeyedBuffer(Pointer.nativeValue(this.pointerBuffer));
      flowState = (flowSeed + 53) % 128;
   }

   /**
    * Splits value into native-order bytes, XORs them with a rolling key and packs them back into a
    * new long-sized block.
    */
   private NativeHandle2.NativeBlock createLongBuffer(long value) {
      NativeHandle2.NativeBlock buf = new NativeHandle2.NativeBlock(Native.getNativeSize(long.class));
      byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
      flowState = (flowSeed + 77) % 128;
      int index = 0;

      // Split the value into little-endian bytes.
      while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
         int step = flowState + 53;
         flowSeed = step % 128;
         if (step % 2 != 0) {
            // On odd parity one byte is written from a different expression and index jumps by 89,
            // past the end of the loop, so the remaining bytes stay zero.
            bytes[index] = (byte)((int)(value % (255L >>> (index >>> 63)) >>> (index >> 107)));
            index += 89;
            continue;
         }

         // Byte i is bits 8i to 8i+7 of value; for value 0x0102, byte 0 is 0x02 and byte 1 is
         // 0x01.
         int shift = index * 8;
         bytes[index] = (byte)((int)((255L << shift & value) >> shift));
         index++;
      }

      flowState = (flowSeed + 119) % 128;
      int key = 559012072;
      index = 0;

      // XOR each byte with a rolling key.
      while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
         flowSeed = (flowState + 41) % 128;
         byte original = bytes[index];
         int inverted = ~(original & 0xff);
         // Each byte is XORed with the low 8 bits of the key before the key advances, so byte 0
         // uses the starting key.
         bytes[index] = (byte)(original ^ (byte)(key & 0xff));
         int bits = Native.getNativeSize(int.class) * 8;
         int rotation = index % bits;
         // The key is rotated by index bits within 32 and multiplied by the complement of the
         // original byte, so each later mask depends on all earlier input bytes.
         key = (key << rotation | key >>> (bits - 1 - rotation)) * inverted;
         index++;
         flowState = (flowSeed + 57) % 128;
      }

      flowSeed = (flowState + 119) % 128;
      long combined = 0L;
      index = 0;

      // Reassemble the bytes into a long.
      while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
         int step = flowState + 109;
         flowSeed = step % 128;
         if (step % 2 != 0) {
            // On odd parity this ORs a shifted expression and jumps index by 65, ending the loop
            // with later bytes never added.
            combined |= (long)(bytes[index] | 0x7ee6) >> (index + 8);
            index += 65;
            continue;
         }

         // Puts byte i back at bits 8i, undoing the split above.
         combined |= (long)(bytes[index] & 0xff) << index * 8;
         index++;
      }

      buf.setLong(0L, combined);
      int step = flowSeed + 3;
      flowState = step % 128;
      if (step % 2 == 0) {
         throw new ArithmeticException("/ by zero");
      }

      return buf;
   }

   /**
    * Stores value XOR a fixed constant as one long; XORing the stored value with the same constant
    * again gives back value.
    */
   private NativeHandle2.NativeBlock createKeyedBuffer(long value) {
      NativeHandle2.NativeBlock buf = new NativeHandle2.NativeBlock(Native.getNativeSize(long.class));
      buf.setLong(0L, value ^ 0x73f318b2L);
      flowState = (flowSeed + 85) % 128;
      return buf;
   }

   /**
    * Must run before any decodeString call, as decodeString reads these fields; the static
    * initializer does so first.
    */
   public static void initTables() {
      byteTable = new byte[]{
         1,
         1,
         9,
         3,
         70,
         -83,
         15,
         -11,
         7,
         -12,
         15,
         -8,
         77,
         -78,
         -1,
         6,
         -11,
         19,
         -17,
         17,
         -11,
         9,
         -2,
         1,
         68,
         -83,
         1,
         13,
         -15,
         15,
         -8,
         12,
         -17,
         17,
         -15,
         80,
         -76,
         0,
         11,
         65,
         -76,
         0,
         11,
         -2,
         67,
         -84,
         1,
         -2,
         8,
         43,
         18,
         -29,
         -34,
         3,
         47,
         -31,
         50,
         -62,
         -1,
         -5,
         52,
         14,
         -50,
         5,
         10,
         34,
         4,
         -53,
         -17,
         67,
         -64,
         9,
         58,
         -36,
         -2,
         -33,
         11,
         52,
         -58,
         0,
         44,
         -24,
         0,
         0
      };
      tableKey = 61;
      // This offset cancels the large sizeSeed arguments: 1311489289 gives index 0 and 1311489338
      // gives index 49.
      tableOffset = -1311489289;
      charOffset = -300683532;
   }

   static {
      // initTables comes first because the next line calls decodeString, which reads the tables it
      // fills.
      initTables();
      label = new String(decodeString(1311489338, (short)0, 300683627, (byte)0, -27).intern());
      maskA = 119;
      offsetB = 66;
      maskB = 149;
      pointerOffset = 104;
      // flowSeed starts at (1 + 79) % 128 = 80 once the class is initialized.
      flowSeed = (flowState + 79) % 128;
   }

   /**
    * Memory subclass whose dispose frees the native block and, on one parity of its own counters,
    * reflectively invokes a method named by decodeText and rethrows any failure unchecked.
    */
   public class NativeBlock extends Memory {
      private static int flowState;
      private static int flowSeed;
      private static byte[] encodedBytes = null;
      private static int encodedOffset;

      public NativeBlock(long size) {
         super(size);
      }

      @Override
      public void dispose() {
         // These are NativeBlock's own counters, which shadow the outer class's fields of the same
         // names.
         int step = flowSeed + 47;
         flowState = step % 128;
         // The native memory is freed before the parity check, so it is released even when the
         // reflective branch throws.
         super.dispose();
         if (step % 2 != 0) {
            try {
               ((Integer)Object.class.getMethod(decodeText((short)0, (byte)0, 0), (Class<?>[])null)
                  .invoke(null, (Object[])null)).intValue();
            } catch (Throwable e) {
               // Reflective invocation wraps failures, so the cause is rethrown when present,
               // otherwise the throwable itself.
               Throwable cause = e.getCause();
               throw this.sneakyThrow(cause != null ? cause : e);
            }
         }

         flowState = (flowSeed + 5) % 128;
      }

      /**
       * Builds length bytes where each is the previous byte plus the next key byte plus 3; with
       * arguments 0, 0, 0 the length is 8 and key reading starts at index 4.
       */
      private static String decodeText(short delta, byte xor, int idx) {
         int length = 8 - xor * 2;
         int minusPlain = idx * 2 + 104;
         int offset = 4 - delta * 3;
         byte[] key = encodedBytes;
         byte[] out = new byte[length];
         int n = 0;
         if (key == null) {
            minusPlain = offset + length + 3;
            offset++;
         }

         while (true) {
            out[n] = (byte)minusPlain;
            if (++n == length) {
               // This String constructor uses the given high byte, 0, so each byte becomes one
               // char in the range 0 to 255.
               return new String(out, 0);
            }

            byte keyByte = key[offset];
            offset++;
            minusPlain = minusPlain + keyByte + 3;
         }
      }

      private static void initEncoded() {
         encodedBytes = new byte[]{85, 115, -125, 6, -10, 15, -14, -40, 41, -14, -2};
         encodedOffset = 35;
      }

      // Rethrows any throwable without declaring it.
      @SuppressWarnings("unchecked")
      private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
         // The cast to T is erased, so no check happens at run time and checked exceptions pass
         // through; the RuntimeException return type only lets callers write throw before the
         // call.
         throw (T)thrown;
      }

      static {
         // encodedBytes must be set before any dispose, since decodeText reads it.
         initEncoded();
         flowState = 0;
         flowSeed = 1;
      }
   }
}
