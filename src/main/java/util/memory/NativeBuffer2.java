/*
 * Wraps three groups of JNA native memory blocks: allocate builds a data block, a cell holding an
 * address inside it, and a cell with that cell's own address scrambled; setLength and write build
 * a second group the same way and copy bytes in, which read copies back out; readInt builds a
 * third group, hands the three masked address cells to a native binding, and reads the int it
 * leaves in the result block. Each builder disposes and nulls an older block before replacing it.
 * releaseAll, also run from finalize, frees the groups in order. Layout offsets and the stateIndex
 * and stateCounter values are static, so every instance shares them.
 */
package util.memory;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;
import util.crypto.block.BlockCipher;

public class NativeBuffer2 {
   /**
    * Byte count from the last allocate call; firstBlock is this many bytes plus baseOffset. It is
    * stored before any block is built, so it changes even if allocation then fails.
    */
   private int size;
   /**
    * Data block of the first group, size + baseOffset bytes, owned by this object until released
    * or replaced.
    */
   private MemoryBlock firstBlock;
   /**
    * Native long holding firstBlock's address plus addressOffset, unless writePointer has
    * overwritten it with a caller's pointer.
    */
   private MemoryBlock secondBlock;
   /**
    * Native long holding secondBlock's own address after wrapAddress scrambles it; readInt refuses
    * to run while it is null.
    */
   private MemoryBlock thirdBlock;
   /**
    * Byte count from setLength; read copies exactly this many bytes out of fourthBlock.
    */
   private int dataLength;
   /**
    * Data block of the second group, dataLength + bufferOffset bytes; write stores its bytes
    * starting at readOffset.
    */
   private MemoryBlock fourthBlock;
   /**
    * Native long holding fourthBlock's address plus readOffset, the start of the data window.
    */
   private MemoryBlock fifthBlock;
   /**
    * Native long holding fifthBlock's own address after wrapAddressAlt scrambles it; readInt also
    * needs this to be non-null.
    */
   private MemoryBlock sixthBlock;
   /**
    * Result block of the third group, native int size + intSize bytes; readInt reads its int at
    * intFieldOffset.
    */
   private MemoryBlock seventhBlock;
   /**
    * Native long holding seventhBlock's address plus intFieldOffset, the slot the int is read
    * from.
    */
   private MemoryBlock eighthBlock;
   /**
    * Native long holding eighthBlock's own address XORed by allocateXoredLong.
    */
   private MemoryBlock ninthBlock;
   /**
    * Static, so shared across all instances and threads; nearly every method reads one of these
    * two and rewrites the other modulo 128, and several branches test the parity of the new value.
    * Java's % keeps the sign, so a negative sum yields a value from -127 to -1.
    */
   private static int stateIndex;
   private static int stateCounter;
   /**
    * Filled by initKeys; decodeString never hands this array itself to the cipher, only a clone.
    */
   private static int[] keyTable;
   /**
    * Decoded once in the static initializer from a fixed int array, keeping its first 23 chars.
    */
   public static String label;
   /**
    * Extra bytes added to the requested size in allocate, so allocate(16) yields a 129-byte
    * firstBlock.
    */
   private static int baseOffset;
   /**
    * Offset into firstBlock whose address allocate stores in secondBlock.
    */
   private static int addressOffset;
   /**
    * Extra bytes added to the length in setLength; at 99 it exceeds readOffset, so a window of
    * length bytes at readOffset always fits in fourthBlock.
    */
   private static int bufferOffset;
   /**
    * Start of the data window in fourthBlock, used alike by setLength, write and read.
    */
   private static int readOffset;
   /**
    * Bytes added to the native int size for seventhBlock, giving 4 + 135 = 139 bytes.
    */
   private static int intSize;
   /**
    * Offset of the int slot inside seventhBlock; 90 plus 4 bytes stays within its 139 bytes.
    */
   private static int intFieldOffset;

   /**
    * Starts with every block null and both lengths zero, so read and readInt throw IOException and
    * the release methods dispose nothing until allocate, setLength or readInt has built blocks.
    */
   public NativeBuffer2() {
      super();
      this.size = 0;
      this.firstBlock = null;
      this.secondBlock = null;
      this.thirdBlock = null;
      this.dataLength = 0;
      this.fourthBlock = null;
      this.fifthBlock = null;
      this.sixthBlock = null;
      this.seventhBlock = null;
      this.eighthBlock = null;
      this.ninthBlock = null;
   }

   /**
    * Frees all nine native blocks when the object is collected. releaseAll skips blocks that are
    * absent.
    */
   @Override
   public void finalize() {
      int state = stateIndex;
      stateCounter = ((state ^ 0x21) + ((state & 0x21) << 1)) % 128;
      // releaseAll nulls each field after disposing it, so a buffer already released by hand has
      // nothing freed a second time here.
      this.releaseAll();
      int counter = stateCounter;
      int common = counter & 0x23;
      int diff = (counter | 0x23) & ~common;
      int carry = -(-(common << 1));
      int next = (diff ^ carry) + ((diff & carry) << 1);
      stateIndex = next % 128;
      if (next % 2 == 0) {
         throw null;
      }
   }

   /**
    * Disposes blocks 1-3 in creation order. Each field is set to null in a finally block, so a
    * dispose that throws still drops the reference. A field that is already null is skipped.
    */
   public void releaseBlocks() {
      int state = stateIndex;
      int common = state & 0x57;
      // common - ~(state ^ 0x57 | common) - 1 equals (state & 0x57) + (state | 0x57), which is
      // state + 87; with stateIndex 1 the counter becomes 88.
      int next = common - ~(state ^ 0x57 | common) - 1;
      stateCounter = next % 128;
      int parity = next % 2;
      disposed: {
         try {
            // Both arms dispose firstBlock; the parity only picks which one runs, and the finally
            // clears the field on either path.
            if (parity == 0) {
               disposeIfPresent(this.firstBlock);
               break disposed;
            }
            disposeIfPresent(this.firstBlock);
         } finally {
            this.firstBlock = null;
         }
         throw null;
      }
      stateCounter = (stateIndex + 55) % 128;
      // secondBlock is disposed with no parity test, again nulled in a finally so a failing
      // dispose still drops the reference.
      try {
         disposeIfPresent(this.secondBlock);
      } finally {
         this.secondBlock = null;
      }
      int counter = stateCounter;
      stateIndex = (counter + 25) % 128;
      // The expression is (counter ^ 0x4d) + ((counter & 0x4d) << 1), which is counter + 77.
      int mixed = (counter & ~0x4d | ~counter & 0x4d) + ((counter & 0x4d) << 1);
      stateIndex = mixed % 128;
      int mixedParity = mixed % 2;
      released: {
         odd: {
            try {
               // As with firstBlock, both arms dispose thirdBlock and the finally clears it.
               if (mixedParity == 0) {
                  disposeIfPresent(this.thirdBlock);
                  break odd;
               }
               disposeIfPresent(this.thirdBlock);
            } finally {
               this.thirdBlock = null;
            }
            break released;
         }
         int trap = 46 / 0;
      }
      int counterAfter = stateCounter;
      int low = counterAfter & 1;
      int shifted = (counterAfter ^ 1 | low) << 1;
      int negated = -((counterAfter | 1) & ~low);
      int result = ((shifted | negated) << 1) - (negated ^ shifted);
      stateIndex = result % 128;
      if (result % 2 == 0) {
         throw null;
      }
   }

   /**
    * Disposes blocks 4-6, the group setLength builds, in creation order; each field is nulled in a
    * finally so a throwing dispose still drops the reference, and null fields are skipped.
    */
   public void releaseTailBlocks() {
      int state = stateIndex;
      int common = state & 0x2d;
      int either = state | 0x2d;
      stateCounter = (((common | either) << 1) - (either ^ common)) % 128;
      try {
         disposeIfPresent(this.fourthBlock);
      } finally {
         this.fourthBlock = null;
      }
      int state2 = stateIndex;
      int shifted = (state2 ^ 0x49 | state2 & 0x49) << 1;
      int negated = -(~state2 & 0x49 | state2 & ~0x49);
      int next = (shifted ^ negated) + ((negated & shifted) << 1);
      stateCounter = next % 128;
      int parity = next % 2;
      released: {
         odd: {
            try {
               // Both arms dispose fifthBlock; only the order of reaching the finally differs.
               if (parity != 0) {
                  disposeIfPresent(this.fifthBlock);
                  break odd;
               }
               disposeIfPresent(this.fifthBlock);
            } finally {
               this.fifthBlock = null;
            }
            break released;
         }
         int trap = 34 / 0;
      }
      int state3 = stateIndex;
      stateCounter = ((state3 ^ 0x43) + ((state3 & 0x43) << 1)) % 128;
      try {
         disposeIfPresent(this.sixthBlock);
      } finally {
         this.sixthBlock = null;
      }
      int state4 = stateIndex;
      int common2 = state4 & 0x5d;
      int diff = ~common2 & (state4 | 0x5d);
      int carry = common2 << 1;
      stateCounter = ((diff & carry) + (carry | diff)) % 128;
      int common3 = state4 & 0x47;
      int merged = state4 ^ 0x47 | common3;
      stateCounter = ((common3 ^ merged) + ((merged & common3) << 1)) % 128;
   }

   /**
    * Disposes blocks 7-9, the group readInt builds, in creation order, each nulled in a finally
    * and skipped when already null.
    */
   public void releaseExtraBlocks() {
      int counter = stateCounter;
      stateIndex = ((counter & 0x52) + (counter | 0x52) - 1) % 128;
      try {
         disposeIfPresent(this.seventhBlock);
      } finally {
         this.seventhBlock = null;
      }
      int counter2 = stateCounter;
      stateIndex = (((counter2 ^ 0x1f | counter2 & 0x1f) << 1) - ~-(~counter2 & 0x1f | counter2 & ~0x1f) - 1) % 128;
      try {
         disposeIfPresent(this.eighthBlock);
      } finally {
         this.eighthBlock = null;
      }
      int state = stateIndex;
      int diff = state & ~0x4f | ~state & 0x4f;
      int carry = (state & 0x4f) << 1;
      stateCounter = ((diff & carry) + (carry | diff)) % 128;
      try {
         disposeIfPresent(this.ninthBlock);
      } finally {
         this.ninthBlock = null;
      }
      int state2 = stateIndex;
      int next = (state2 & 0x7d) - ~-(-(state2 | 0x7d)) - 1;
      stateCounter = next % 128;
      if (next % 2 != 0) {
         int trap = 96 / 0;
      }
   }

   /**
    * Builds the first group. Any existing block is disposed and nulled just before its
    * replacement, so calling allocate again frees the old group instead of leaking it. Example:
    * allocate(16) yields a 129-byte firstBlock, an 8-byte secondBlock holding firstBlock's address
    * + 68, and an 8-byte thirdBlock holding secondBlock's address scrambled.
    */
   public void allocate(int size) {
      try {
         int next = (stateCounter + 1) % 128;
         stateIndex = next;
         this.size = size;
         MemoryBlock block = this.firstBlock;
         if (block != null) {
            int common = next & 0x5b;
            int shifted = (next ^ 0x5b | common) << 1;
            int negated = -((next | 0x5b) & ~common);
            int sum = (shifted ^ negated) + ((negated & shifted) << 1);
            stateCounter = sum % 128;
            int parity = sum % 2;
            disposed: {
               odd: {
                  try {
                     // Both arms dispose the old firstBlock; the finally nulls the field before
                     // the new block is built.
                     if (parity != 0) {
                        block.dispose();
                        break odd;
                     }
                     block.dispose();
                  } finally {
                     this.firstBlock = null;
                  }
                  break disposed;
               }
               int trap = 33 / 0;
            }
            int counter = stateCounter;
            int mixed = (counter & 0x6c) + (counter | 0x6c);
            stateIndex = (~mixed + (mixed << 1)) % 128;
         }
         // getNativeSize(byte.class) is 1, so byteCount equals size; the diff and carry terms
         // below are a plain addition, giving size + baseOffset, e.g. 16 + 113 = 129.
         int byteCount = Native.getNativeSize(byte.class) * size;
         int base = baseOffset;
         int diff = ~base & byteCount | ~byteCount & base;
         int carry = -(-((base & byteCount) << 1));
         this.firstBlock = new MemoryBlock((diff ^ carry) + ((carry & diff) << 1));
         MemoryBlock pointerBlock = this.secondBlock;
         if (pointerBlock != null) {
            int state = stateIndex;
            int common = state & 7;
            int sum = ((state | 7) & ~common) - ~(common << 1) - 1;
            stateCounter = sum % 128;
            int parity = sum % 2;
            disposed: {
               try {
                  if (parity == 0) {
                     pointerBlock.dispose();
                     break disposed;
                  }
                  pointerBlock.dispose();
               } finally {
                  this.secondBlock = null;
               }
               throw null;
            }
         }
         Class<Long> longType = long.class;
         // JNA reports 8 bytes for a Java long, so secondBlock is an 8-byte cell able to hold any
         // address.
         long longSize = Native.getNativeSize(longType);
         MemoryBlock target = this.secondBlock = new MemoryBlock(longSize);
         MemoryBlock source = this.firstBlock;
         long address;
         try {
            Object[] args = {source};
            // Pointer.nativeValue returns the raw native address behind a Pointer, here the start
            // of firstBlock.
            address = (Long) Class.forName("com.sun.jna.Pointer")
                  .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, args);
         } catch (Throwable e) {
            // When the reflective call fails inside its target, the cause is rethrown, so callers
            // see the target's own exception instead of the InvocationTargetException wrapper; a
            // throwable with no cause is rethrown as it is.
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }
         // The stored address points addressOffset (68) bytes into firstBlock, not at its start.
         long dataAddress = address + addressOffset;
         Object pointer;
         try {
            Object[] args = {dataAddress};
            // Builds a JNA Pointer on the raw address through its long constructor, so setPointer
            // can take it.
            pointer = Class.forName("com.sun.jna.Pointer").getDeclaredConstructor(longType).newInstance(args);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }
         try {
            Object[] args = new Object[2];
            args[1] = pointer;
            args[0] = 0L;
            Class[] types = {longType, Class.forName("com.sun.jna.Pointer")};
            // Pointer.setPointer at offset 0 writes that address into secondBlock.
            MemoryBlock.class.getMethod("setPointer", types).invoke(target, args);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }
         // The old thirdBlock is freed before wrapAddress makes a new one.
         MemoryBlock keyBlock = this.thirdBlock;
         if (keyBlock != null) {
            int current = stateIndex;
            int sum = (current & 0x46) + (current | 0x46) - 1;
            stateCounter = sum % 128;
            int parity = sum % 2;
            released: {
               try {
                  if (parity == 0) {
                     keyBlock.dispose();
                     break released;
                  }
                  keyBlock.dispose();
               } finally {
                  this.thirdBlock = null;
               }
               throw null;
            }
            int current2 = stateIndex;
            int diff2 = current2 & ~0x27 | ~current2 & 0x27;
            int carry2 = (current2 & 0x27) << 1;
            stateCounter = ((diff2 ^ carry2) + ((carry2 & diff2) << 1)) % 128;
         }
         // It is secondBlock's own address, not the address it holds, that goes into thirdBlock.
         MemoryBlock pointerSource = this.secondBlock;
         long pointerAddress;
         try {
            Object[] args = {pointerSource};
            pointerAddress = (Long) Class.forName("com.sun.jna.Pointer")
                  .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, args);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }
         this.thirdBlock = this.wrapAddress(pointerAddress);
         int counter = stateCounter;
         int common = counter & 0x41;
         int merged = counter ^ 0x41 | common;
         int total = (common ^ merged) + ((merged & common) << 1);
         stateIndex = total % 128;
         if (total % 2 == 0) {
            throw null;
         }
      } catch (Throwable thrown) {
         // sneakyThrow throws the same throwable back, checked ones included, without wrapping.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Copies dataLength bytes out of fourthBlock starting at readOffset, the range write fills.
    * Needs setLength or write first; with no fourthBlock it throws IOException.
    */
   public byte[] read() throws IOException {
      try {
         int counter = stateCounter;
         int common = counter & 0x53;
         int either = counter | 0x53;
         int sum = (common & either) + (either | common);
         stateIndex = sum % 128;
         missing: {
            if (sum % 2 == 0) {
               MemoryBlock block = this.fourthBlock;
               int trap = 6 / 0;
               if (block == null) {
                  break missing;
               }
            } else if (this.fourthBlock == null) {
               break missing;
            }
            int length = this.dataLength;
            byte[] data = new byte[length];
            MemoryBlock block = this.fourthBlock;
            // -(-readOffset) is readOffset itself, 76.
            long offset = -(-readOffset);
            try {
               Object[] args = new Object[4];
               args[3] = length;
               args[2] = 0;
               args[1] = data;
               args[0] = offset;
               Class[] types = new Class[4];
               types[0] = long.class;
               types[1] = byte[].class;
               types[3] = types[2] = int.class;
               // Pointer.read(offset, array, index, count) copies native bytes into data from
               // index 0.
               MemoryBlock.class.getMethod("read", types).invoke(block, args);
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }
            stateCounter = (stateIndex + 11) % 128;
            return data;
         }
         // The message is decoded by decodeString from 20 ints, which give 40 chars, of which the
         // first 38 are kept.
         throw new IOException(decodeString(new int[]{585207612, -130082860, -934530267, 16823307, -1571898370, -1625610644, -235755426, -673767726, -827577083, 1644819459, -108849238, 357105161, -1061536717, 1406443009, -789772829, 163988154, -17141166, 1297565170, -2054625402, -1284376274}, 38).intern());
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Releases blocks 1-9 in order. Blocks that are absent are skipped, so this is safe before
    * allocate, setLength and readInt have each run, and when called more than once.
    */
   public void releaseAll() {
      int counter = stateCounter;
      int next = -2 - ~(((counter | 0x5e) << 1) - (counter ^ 0x5e));
      stateIndex = next % 128;
      int parity = next % 2;
      // The groups are freed in the order they are declared: blocks 1-3, then 4-6, then 7-9.
      this.releaseBlocks();
      this.releaseTailBlocks();
      this.releaseExtraBlocks();
      if (parity == 0) {
         int trap = 77 / 0;
      }
   }

   // Disposes the block when one is present.
   private static void disposeIfPresent(MemoryBlock block) {
      if (block != null) {
         block.dispose();
      }
   }

   // Stores the address XOR-masked in a fresh native long.
   private MemoryBlock allocateXoredLong(long address) {
      try {
         Class<Long> longType;
         MemoryBlock block = new MemoryBlock(Native.getNativeSize(longType = long.class));
         // The constant is a positive 32-bit value, so only the low 32 bits change and the upper
         // half of the address stays as it is; for example low bits 0x00001000 become 0x42fa95ee.
         long masked = address ^ 0x42fa85eeL;
         try {
            Object[] args = new Object[2];
            args[1] = masked;
            args[0] = 0L;
            Class[] types = {longType, longType};
            // The masked value goes to offset 0 of a fresh 8-byte block that the caller then owns.
            MemoryBlock.class.getMethod("setLong", types).invoke(block, args);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }
         int state = stateIndex;
         int common = state & 0x43;
         int diff = (state | 0x43) & ~common;
         int carry = common << 1;
         stateCounter = (((diff | carry) << 1) - (diff ^ carry)) % 128;
         return block;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Splits the address into bytes, scrambles them with a rolling mask and stores the result as a native long.
   private MemoryBlock wrapAddress(long address) {
      try {
         Class<Long> longType;
         MemoryBlock block = new MemoryBlock(Native.getNativeSize(longType = long.class));
         // 8 / 1 gives one slot per byte of a native long.
         byte[] bytes = new byte[Native.getNativeSize(longType) / Native.getNativeSize(byte.class)];
         int counter = stateCounter;
         stateIndex = (((counter ^ 0x2d | counter & 0x2d) << 1) - (~counter & 0x2d | counter & ~0x2d)) % 128;
         int index = 0;
         while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
            int counterNow = stateCounter;
            int next = (((counterNow ^ 0x27 | counterNow & 0x27) << 1) - ~-(~counterNow & 0x27 | counterNow & ~0x27) - 1) % 128;
            stateIndex = next;
            int shift = index * 8;
            // Slot index takes bits 8*index to 8*index+7, so the array is little-endian: for
            // address 0x1122, slot 0 is 0x22 and slot 1 is 0x11.
            bytes[index] = (byte) (int) ((255L << shift & address) >> shift);
            // These steps reduce to index + 1: step is index + ~0x50, i.e. index - 81, doubled is
            // step - 1, and adding 0x53 (83) gives index + 1.
            int step = (index ^ 0xffffffaf) + ((index & ~0x50) << 1);
            int doubled = ~step + (step << 1);
            int overlap = doubled & 0x53;
            int diff = (doubled | 0x53) & ~overlap;
            int carry = overlap << 1;
            index = (diff | carry) + (diff & carry);
            stateCounter = ((next ^ 0x5f) + ((next & 0x5f) << 1)) % 128;
         }
         int shiftedCounter = stateCounter + 32;
         stateIndex = (~shiftedCounter + (shiftedCounter << 1)) % 128;
         // Seed of the rolling mask; each position uses only its low byte.
         int mask = 1420587998;
         int position = 0;
         while (position < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
            stateIndex = (stateCounter + 11) % 128;
            byte original = bytes[position];
            byte maskByte = (byte) (mask & 0xff);
            // (original | maskByte) & ~(original & maskByte) is original XOR maskByte.
            bytes[position] = (byte) ((original | maskByte) & ~(original & maskByte));
            Class<Integer> intType = int.class;
            int rotatedLeft = mask << position % (Native.getNativeSize(intType) * 8);
            int highBit = Native.getNativeSize(intType) * 8 - 1;
            int negated = -(position % (Native.getNativeSize(intType) * 8));
            // The shift right is highBit + negated, i.e. 31 - position, so the new mask ORs mask
            // << position with mask >>> (31 - position) and multiplies by ~(original & 0xff). Each
            // later mask byte thus depends on every earlier plain byte. At position 0 the seed's
            // top bit is 0, so the mask becomes seed * ~original.
            mask = (mask >>> (highBit ^ negated) + ((negated & highBit) << 1) | rotatedLeft) * ~(original & 0xff);
            int overlap = position & 0x37;
            int step = ((position ^ 0x37 | overlap) << 1) - ((position | 0x37) & ~overlap);
            int low = step & ~0x35;
            int merged = step ^ 0xffffffca | low;
            // These steps reduce to position + 1: step is position + 55, and low + merged
            // subtracts 54. From 0: step 55, low 2, merged -1, sum 1.
            position = ((low & merged) << 1) + (low ^ merged);
            int current = stateIndex;
            int currentCommon = current & 0x63;
            stateCounter = (((current | 0x63) & ~currentCommon) - ~(currentCommon << 1) - 1) % 128;
         }
         int state = stateIndex;
         int common = state & 0x21;
         stateCounter = (common - ~-(-(state ^ 0x21 | common)) - 1) % 128;
         long value = 0L;
         int offset = 0;
         while (true) {
            Class<Long> longClass = long.class;
            if (offset < Native.getNativeSize(longClass) / Native.getNativeSize(byte.class)) {
               int counterNow = stateCounter;
               int sum = (counterNow & 0x77) + (counterNow | 0x77);
               int next = sum % 128;
               stateIndex = next;
               if (sum % 2 == 0) {
                  value /= (long) (bytes[offset] & 0x2637) >>> (offset ^ 0xffffffd8) + ((offset & ~0x27) << 1);
                  offset += 126;
               } else {
                  // Each masked byte goes back to bit 8*offset, undoing the split, so value is the
                  // masked address read little-endian; & 0xff stops a byte such as 0x80 from
                  // sign-extending ones into the higher bits.
                  value |= (long) (bytes[offset] & 0xff) << offset * 8;
                  int lowBits = offset & 0x15;
                  int rest = (offset | 0x15) & ~lowBits;
                  int carryBits = lowBits << 1;
                  int stepSum = (rest ^ carryBits) + ((rest & carryBits) << 1);
                  int cleared = stepSum & ~0x13;
                  int extra = -(-(stepSum ^ 0xffffffec | cleared));
                  // offset becomes offset + 1: stepSum is offset + 21, and cleared + extra
                  // subtracts 20. From 0: stepSum 21, cleared 4, extra -3, result 1.
                  offset = (cleared ^ extra) + ((cleared & extra) << 1);
               }
               stateCounter = (((next | 0x73) << 1) - (next ^ 0x73)) % 128;
               continue;
            }
            try {
               Object[] args = new Object[2];
               args[1] = value;
               args[0] = 0L;
               Class[] types = {longClass, longClass};
               // The packed value is written at offset 0 of the new 8-byte block, which is
               // returned to the caller.
               MemoryBlock.class.getMethod("setLong", types).invoke(block, args);
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }
            int counterAfter = stateCounter;
            int diffAfter = counterAfter & ~0x4d | ~counterAfter & 0x4d;
            int carryAfter = (counterAfter & 0x4d) << 1;
            stateIndex = (((diffAfter | carryAfter) << 1) - (carryAfter ^ diffAfter)) % 128;
            return block;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Same scheme as wrapAddress, with a different seed for the rolling mask.
   private MemoryBlock wrapAddressAlt(long address) {
      try {
         Class<Long> longType;
         MemoryBlock block = new MemoryBlock(Native.getNativeSize(longType = long.class));
         byte[] bytes = new byte[Native.getNativeSize(longType) / Native.getNativeSize(byte.class)];
         stateIndex = (stateCounter + 47) % 128;
         int index = 0;
         while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
            int current = stateIndex;
            int sum = (current & 0x13) - ~(current | 0x13) - 1;
            stateCounter = sum % 128;
            if (sum % 2 != 0) {
               bytes[index] = (byte) (int) (address / (255L >>> (index >> 6)) >> (index >>> 4));
               int overlap = index & 0x31;
               int merged = overlap + (index ^ 0x31 | overlap);
               int low = merged & 0x4b;
               index = ((merged | 0x4b) & ~low) + (low << 1);
               continue;
            }
            int shift = index * 8;
            // Same little-endian split as wrapAddress: slot index gets bits 8*index to 8*index+7.
            bytes[index] = (byte) (int) ((255L << shift & address) >> shift);
            int diff = index & ~0x7a | ~index & 0x7a;
            int carry = (index & 0x7a) << 1;
            int step = (diff & carry) + (carry | diff);
            int high = step & ~0x78;
            int shifted = (step ^ 0xffffff87 | high) << 1;
            int negated = -(~high & (step | 0xffffff87));
            // These steps reduce to index + 1: step is index + 122, and shifted + negated
            // subtracts 121. From 0: shifted -2, negated 3, result 1.
            index = ((shifted | negated) << 1) - (shifted ^ negated);
         }
         int state = stateIndex;
         int flipped = state ^ 0x47;
         int shiftedState = (state & 0x47 | flipped) << 1;
         int negatedFlip = -flipped;
         stateCounter = ((shiftedState & negatedFlip) + (shiftedState | negatedFlip)) % 128;
         // Seed for this variant's rolling mask, used the same way as in wrapAddress.
         int mask = 498599513;
         int position = 0;
         while (position < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
            int counterNow = stateCounter;
            int common = counterNow & 0x75;
            stateIndex = (common + (counterNow ^ 0x75 | common)) % 128;
            byte original = bytes[position];
            byte maskByte = (byte) (mask & 0xff);
            // ~original & maskByte | ~maskByte & original is original XOR maskByte.
            bytes[position] = (byte) (~original & maskByte | ~maskByte & original);
            Class<Integer> intType = int.class;
            int rotatedLeft = mask << position % (Native.getNativeSize(intType) * 8);
            int highBit = Native.getNativeSize(intType) * 8 - 1;
            int negated = -(position % (Native.getNativeSize(intType) * 8));
            int overlap = highBit & negated;
            int shifted = (highBit ^ negated | overlap) << 1;
            int negatedRest = -((negated | highBit) & ~overlap);
            int rotatedRight = mask >>> (shifted & negatedRest) + (negatedRest | shifted);
            // The shift right again works out to 31 - position, and (a & b) | (a ^ b) equals a |
            // b, so the mask update matches wrapAddress; the seed is positive, so at position 0
            // the mask becomes seed * ~original.
            mask = (rotatedRight & rotatedLeft | (~rotatedRight & rotatedLeft | ~rotatedLeft & rotatedRight)) * ~(original & 0xff);
            // (position & ~0x24) + (position | ~0x24) equals position + ~0x24, i.e. position - 37,
            // so adding 38 moves to the next byte.
            position = (position & ~0x24) + (position | 0xffffffdb) + 38;
            int counterAfter = stateCounter;
            int commonAfter = counterAfter & 0x19;
            int mergedAfter = counterAfter ^ 0x19 | commonAfter;
            stateIndex = (((commonAfter | mergedAfter) << 1) - (mergedAfter ^ commonAfter)) % 128;
         }
         int counter = stateCounter;
         int flippedCounter = counter ^ 0x49;
         int shiftedCounter = (counter & 0x49 | flippedCounter) << 1;
         int negatedCounter = -flippedCounter;
         stateIndex = (((shiftedCounter | negatedCounter) << 1) - (shiftedCounter ^ negatedCounter)) % 128;
         long value = 0L;
         int offset = 0;
         while (true) {
            Class<Long> longClass = long.class;
            if (offset < Native.getNativeSize(longClass) / Native.getNativeSize(byte.class)) {
               int current = stateIndex;
               int doubled = (current | 7) << 1;
               int negatedCurrent = -(current ^ 7);
               int sum = ((doubled | negatedCurrent) << 1) - (negatedCurrent ^ doubled);
               stateCounter = sum % 128;
               if (sum % 2 != 0) {
                  byte raw = bytes[offset];
                  value ^= (long) ((raw | 0x26bd) & ~(raw & 0x26bd)) >> offset / 48;
                  int overlap = offset & 0x74;
                  offset = ((offset ^ 0x74 | overlap) << 1) - ~-((offset | 0x74) & ~overlap) - 1;
                  continue;
               }
               // Repacks the masked bytes little-endian at bit 8*offset, with & 0xff to prevent
               // sign extension.
               value |= (long) (bytes[offset] & 0xff) << offset * 8;
               int total = (offset & 0x66) + (offset | 0x66);
               int high = total & ~0x64;
               int rest = (total | 0xffffff9b) & ~high;
               int carry = -(-(high << 1));
               // offset becomes offset + 1: total is offset + 102, and rest + carry subtracts 101.
               // From 0: rest -3, carry 4, result 1.
               offset = ((rest | carry) << 1) - (carry ^ rest);
               continue;
            }
            try {
               Object[] args = new Object[2];
               args[1] = value;
               args[0] = 0L;
               Class[] types = {longClass, longClass};
               // The packed value is stored at offset 0 of the block that setLength keeps in
               // sixthBlock.
               MemoryBlock.class.getMethod("setLong", types).invoke(block, args);
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }
            int counterAfter = stateCounter;
            int next = ((counterAfter | 0x22) << 1) - (counterAfter ^ 0x22) - 1;
            stateIndex = next % 128;
            if (next % 2 == 0) {
               throw null;
            }
            return block;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Runs allocate for a pointer-sized data block, then overwrites the contents of secondBlock
    * with the caller's pointer, so secondBlock no longer points into firstBlock while thirdBlock
    * still holds secondBlock's scrambled address.
    */
   public void writePointer(Pointer pointer) {
      try {
         int state = stateIndex;
         int next = (state ^ 0x1c) + ((state & 0x1c) << 1) - 1;
         stateCounter = next % 128;
         if (next % 2 != 0) {
            // firstBlock gets Native.POINTER_SIZE + baseOffset bytes.
            this.allocate(Native.POINTER_SIZE);
            MemoryBlock block = this.secondBlock;
            try {
               Object[] args = new Object[2];
               args[1] = pointer;
               args[0] = 1L;
               Class[] types = {long.class, Class.forName("com.sun.jna.Pointer")};
               MemoryBlock.class.getMethod("setPointer", types).invoke(block, args);
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }
         } else {
            // In this arm the caller's pointer replaces the stored address at offset 0 of
            // secondBlock.
            this.allocate(Native.POINTER_SIZE);
            MemoryBlock block = this.secondBlock;
            try {
               Object[] args = new Object[2];
               args[1] = pointer;
               args[0] = 0L;
               Class[] types = {long.class, Class.forName("com.sun.jna.Pointer")};
               MemoryBlock.class.getMethod("setPointer", types).invoke(block, args);
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }
         }
         int state2 = stateIndex;
         stateCounter = ((state2 & 0x3c) + (state2 | 0x3c) - 1) % 128;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Builds the third group and returns the int the native binding leaves in seventhBlock.
    * thirdBlock (from allocate or writePointer) and sixthBlock (from setLength or write) must both
    * exist, else it throws IOException. Each call disposes and rebuilds blocks 7-9.
    */
   public int readInt() throws IOException {
      try {
         int counter = stateCounter;
         int state = (((counter | 0x77) << 1) - (counter ^ 0x77)) % 128;
         stateIndex = state;
         if (this.thirdBlock != null) {
            stateCounter = (-2 - ~(state + 120)) % 128;
            if (this.sixthBlock != null) {
               int shifted = (state ^ 0xd | state & 0xd) << 1;
               int negated = -(0xd & ~state | state & ~0xd);
               stateCounter = ((shifted ^ negated) + ((negated & shifted) << 1)) % 128;
               MemoryBlock resultBlock = this.seventhBlock;
               // The previous result block is freed before a new one is made, and nulled even if
               // dispose throws.
               if (resultBlock != null) {
                  stateCounter = (((state ^ 0x1b | state & 0x1b) << 1) - ~-(0x1b & ~state | state & ~0x1b) - 1) % 128;
                  try {
                     resultBlock.dispose();
                  } finally {
                     this.seventhBlock = null;
                  }
                  stateCounter = (stateIndex + 45) % 128;
               }
               int intBytes;
               int extra;
               // extra = -~-(-intSize) is intSize + 1 and -2 - ~x is x - 1, so the block is native
               // int size + intSize bytes: 4 + 135 = 139.
               this.seventhBlock = new MemoryBlock(-2 - ~(((intBytes = Native.getNativeSize(int.class)) & (extra = -~-(-intSize)))
                     + (intBytes | extra)));
               MemoryBlock pointerBlock = this.eighthBlock;
               if (pointerBlock != null) {
                  int current = stateIndex;
                  int flipped = current ^ 0x47;
                  int carry = (current & 0x47) << 1;
                  int sum = (flipped ^ carry) + ((carry & flipped) << 1);
                  stateCounter = sum % 128;
                  int parity = sum % 2;
                  disposed: {
                     try {
                        // Both arms dispose the old eighthBlock, and the finally nulls it.
                        if (parity == 0) {
                           pointerBlock.dispose();
                           break disposed;
                        }
                        pointerBlock.dispose();
                     } finally {
                        this.eighthBlock = null;
                     }
                     throw null;
                  }
                  int counter2 = stateCounter;
                  int diff = counter2 & ~0x27 | ~counter2 & 0x27;
                  int carry2 = (counter2 & 0x27) << 1;
                  stateIndex = ((diff & carry2) + (carry2 | diff)) % 128;
               }
               Class<Long> longType;
               // An 8-byte cell to hold the address of the int slot.
               MemoryBlock target = this.eighthBlock = new MemoryBlock(Native.getNativeSize(longType = long.class));
               MemoryBlock source = this.seventhBlock;
               long address;
               try {
                  Object[] args = {source};
                  address = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, args);
               } catch (Throwable e) {
                  Throwable cause = e.getCause();
                  if (cause != null) {
                     throw cause;
                  }
                  throw e;
               }
               // Points intFieldOffset (90) bytes into seventhBlock; bytes 90-93 lie inside its
               // 139 bytes.
               long fieldAddress = address + intFieldOffset;
               Object pointer;
               try {
                  Object[] args = {fieldAddress};
                  pointer = Class.forName("com.sun.jna.Pointer").getDeclaredConstructor(longType).newInstance(args);
               } catch (Throwable e) {
                  Throwable cause = e.getCause();
                  if (cause != null) {
                     throw cause;
                  }
                  throw e;
               }
               try {
                  Object[] args = new Object[2];
                  args[1] = pointer;
                  args[0] = 0L;
                  Class[] types = {longType, Class.forName("com.sun.jna.Pointer")};
                  // eighthBlock now holds the address of the slot that getInt later reads.
                  MemoryBlock.class.getMethod("setPointer", types).invoke(target, args);
               } catch (Throwable e) {
                  Throwable cause = e.getCause();
                  if (cause != null) {
                     throw cause;
                  }
                  throw e;
               }
               MemoryBlock keyBlock = this.ninthBlock;
               if (keyBlock != null) {
                  int counter3 = stateCounter;
                  int sum2 = ((counter3 | 0x74) << 1) - (counter3 ^ 0x74) - 1;
                  stateIndex = sum2 % 128;
                  int parity2 = sum2 % 2;
                  released: {
                     try {
                        // Both arms dispose the old ninthBlock, and the finally nulls it.
                        if (parity2 != 0) {
                           keyBlock.dispose();
                           break released;
                        }
                        keyBlock.dispose();
                     } finally {
                        this.ninthBlock = null;
                     }
                     throw null;
                  }
                  int counter4 = stateCounter;
                  int common = counter4 & 0x7b;
                  int shifted2 = (counter4 ^ 0x7b | common) << 1;
                  int negated2 = -((counter4 | 0x7b) & ~common);
                  stateIndex = ((shifted2 & negated2) + (negated2 | shifted2)) % 128;
               }
               MemoryBlock pointerSource = this.eighthBlock;
               long pointerAddress;
               try {
                  Object[] args = {pointerSource};
                  pointerAddress = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, args);
               } catch (Throwable e) {
                  Throwable cause = e.getCause();
                  if (cause != null) {
                     throw cause;
                  }
                  throw e;
               }
               // ninthBlock gets eighthBlock's own address XOR-masked; the native call that
               // follows takes ninthBlock, thirdBlock and sixthBlock in that order.
               MemoryBlock maskedBlock = this.ninthBlock = this.allocateXoredLong(pointerAddress);
               // Native call fills the int slot of seventhBlock.
               IdpSharedBinding19.INSTANCE._GJ5BSbK7wmyNetuDqN6kYk(maskedBlock, this.thirdBlock, this.sixthBlock);
               MemoryBlock valueBlock = this.seventhBlock;
               long fieldOffset = intFieldOffset;
               int value;
               try {
                  Object[] args = {fieldOffset};
                  Class[] types = {longType};
                  // Pointer.getInt at intFieldOffset reads the same slot whose address eighthBlock
                  // holds.
                  value = (Integer) MemoryBlock.class.getMethod("getInt", types).invoke(valueBlock, args);
               } catch (Throwable e) {
                  Throwable cause = e.getCause();
                  if (cause != null) {
                     throw cause;
                  }
                  throw e;
               }
               int counter5 = stateCounter;
               int common2 = counter5 & 0x1f;
               int diff2 = (counter5 | 0x1f) & ~common2;
               int carry3 = common2 << 1;
               int sum3 = (diff2 ^ carry3) + ((diff2 & carry3) << 1);
               stateIndex = sum3 % 128;
               if (sum3 % 2 == 0) {
                  int trap = 0 / 0;
               }
               return value;
            }
         }
         // Message decoded from 26 ints, 52 chars, keeping the first 50.
         throw new IOException(decodeString(new int[]{585207612, -130082860, -934530267, 16823307, 694047122, 681334078, -376809094, -1363539585, -1102198258, 891035124, 814252116, -98920807, -1417144806, 1382734570, -260461411, 1317368740, 826034001, -1708907434, 1935588776, -1029437016, 104206477, -1911075369, -17141166, 1297565170, -2054625402, -1284376274}, 50).intern());
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Decodes two ints into four chars per step with the key table; returns the first length chars.
   private static String decodeString(int[] encoded, int length) {
      stateIndex = (stateCounter + 75) % 128;
      // Each pair of ints gives four chars, so the buffer is twice the int count.
      char[] chars = new char[encoded.length << 1];
      // The cipher gets a copy of keyTable, so any change it makes to its key array stays out of
      // the static table.
      int[] key = (int[]) keyTable.clone();
      int index = 0;
      while (index < encoded.length) {
         stateIndex = (stateCounter + 55) % 128;
         int high = encoded[index];
         // Reads ints in pairs, so encoded needs an even length.
         int low = encoded[index + 1];
         // Each int splits into its upper 16 bits (the >> 16) and lower 16 bits (the char cast
         // truncates).
         char[] block = {(char) (high >> 16), (char) high, (char) (low >> 16), (char) low};
         BlockCipher.processBlock(block, key, false);
         int offset = index << 1;
         chars[offset] = block[0];
         chars[offset + 1] = block[1];
         chars[offset + 2] = block[2];
         chars[offset + 3] = block[3];
         index += 2;
         stateIndex = (stateCounter + 53) % 128;
      }
      // length must not exceed twice encoded.length: 20 ints give 40 chars, of which read keeps
      // 38.
      return new String(chars, 0, length);
   }

   /**
    * Builds the second group the way allocate builds the first: fourthBlock of length +
    * bufferOffset bytes, fifthBlock holding fourthBlock's address + readOffset, and sixthBlock
    * holding fifthBlock's own address scrambled by wrapAddressAlt. Old blocks are disposed first.
    * Example: setLength(10) gives a 109-byte fourthBlock whose data window is bytes 76-85.
    */
   public void setLength(int length) {
      try {
         int state = stateIndex;
         int common = state & 0x73;
         // common - ~(state ^ 0x73 | common) - 1 is (state & 0x73) + (state | 0x73), i.e. state +
         // 115.
         stateCounter = (common - ~(state ^ 0x73 | common) - 1) % 128;
         // dataLength is updated before any block is rebuilt, so read uses it even if rebuilding
         // fails part way.
         this.dataLength = length;
         MemoryBlock dataBlock = this.fourthBlock;
         if (dataBlock != null) {
            int overlap = state & 0x37;
            int diff = (state | 0x37) & ~overlap;
            int carry = overlap << 1;
            int sum = ((diff | carry) << 1) - (diff ^ carry);
            stateCounter = sum % 128;
            int parity = sum % 2;
            disposed: {
               try {
                  // Both arms dispose the old fourthBlock, and the finally nulls it.
                  if (parity == 0) {
                     dataBlock.dispose();
                     break disposed;
                  }
                  dataBlock.dispose();
               } finally {
                  this.fourthBlock = null;
               }
               throw null;
            }
         }
         int byteCount;
         int offset;
         int both;
         // both - ~(offset ^ byteCount | both) - 1 is (a & b) + (a | b), i.e. length +
         // bufferOffset; the block always has 23 bytes past the window.
         this.fourthBlock = new MemoryBlock((both = (byteCount = Native.getNativeSize(byte.class) * length) & (offset = -(-bufferOffset)))
               - ~(offset ^ byteCount | both) - 1);
         MemoryBlock pointerBlock = this.fifthBlock;
         if (pointerBlock != null) {
            int counter = stateCounter;
            // (counter & 9) + (counter | 9) is counter + 9.
            stateIndex = ((counter & 9) + (counter | 9)) % 128;
            try {
               pointerBlock.dispose();
            } finally {
               this.fifthBlock = null;
            }
            int counter2 = stateCounter;
            int doubled = (counter2 | 0x77) << 1;
            int negated = -(counter2 ^ 0x77);
            stateIndex = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
         }
         Class<Long> longType;
         MemoryBlock target = this.fifthBlock = new MemoryBlock(Native.getNativeSize(longType = long.class));
         MemoryBlock source = this.fourthBlock;
         long address;
         try {
            Object[] args = {source};
            address = (Long) Class.forName("com.sun.jna.Pointer")
                  .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, args);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }
         // The stored address uses readOffset, not bufferOffset, so it marks where write and read
         // put the data.
         long dataAddress = address + readOffset;
         Object pointer;
         try {
            Object[] args = {dataAddress};
            pointer = Class.forName("com.sun.jna.Pointer").getDeclaredConstructor(longType).newInstance(args);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }
         try {
            Object[] args = new Object[2];
            args[1] = pointer;
            args[0] = 0L;
            Class[] types = {longType, Class.forName("com.sun.jna.Pointer")};
            MemoryBlock.class.getMethod("setPointer", types).invoke(target, args);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }
         MemoryBlock keyBlock = this.sixthBlock;
         if (keyBlock != null) {
            int current = stateIndex;
            int sum = ((current | 0x73) << 1) - (current ^ 0x73);
            stateCounter = sum % 128;
            int parity = sum % 2;
            released: {
               try {
                  // Both arms dispose the old sixthBlock, and the finally nulls it.
                  if (parity == 0) {
                     keyBlock.dispose();
                     break released;
                  }
                  keyBlock.dispose();
               } finally {
                  this.sixthBlock = null;
               }
               throw null;
            }
         }
         MemoryBlock pointerSource = this.fifthBlock;
         long pointerAddress;
         try {
            Object[] args = {pointerSource};
            pointerAddress = (Long) Class.forName("com.sun.jna.Pointer")
                  .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, args);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }
         // sixthBlock holds fifthBlock's own address after wrapAddressAlt scrambles it.
         this.sixthBlock = this.wrapAddressAlt(pointerAddress);
         int counter3 = stateCounter;
         int common2 = counter3 & 0x31;
         int diff2 = (counter3 | 0x31) & ~common2;
         int carry2 = common2 << 1;
         int sum2 = (diff2 & carry2) + (diff2 | carry2);
         stateIndex = sum2 % 128;
         if (sum2 % 2 == 0) {
            int trap = 97 / 0;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Calls setLength(data.length), which rebuilds blocks 4-6 and sets dataLength, then copies all
    * of data into fourthBlock at readOffset, the range read returns. An empty array leaves a
    * 99-byte block with nothing copied; a null array fails on data.length and the exception is
    * rethrown.
    */
   public void write(byte[] data) throws IOException {
      try {
         int counter = stateCounter;
         int flipped = counter ^ 0x59;
         int carry = (counter & 0x59) << 1;
         stateIndex = ((flipped ^ carry) + ((carry & flipped) << 1)) % 128;
         this.setLength(data.length);
         MemoryBlock block = this.fourthBlock;
         int offset = readOffset;
         // ~(-offset) is offset - 1, so this is 2*offset - (offset - 1) - 1, which is offset, 76.
         long position = (offset << 1) - ~-offset - 1;
         int length = data.length;
         try {
            Object[] args = new Object[4];
            args[3] = length;
            args[2] = 0;
            args[1] = data;
            args[0] = position;
            Class[] types = new Class[4];
            types[0] = long.class;
            types[1] = byte[].class;
            types[3] = types[2] = int.class;
            // Pointer.write(offset, array, index, count) copies every byte from index 0 into
            // native memory.
            MemoryBlock.class.getMethod("write", types).invoke(block, args);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }
         int state = stateIndex;
         int common = state & 0x31;
         int shifted = (state ^ 0x31 | common) << 1;
         int negated = -((state | 0x31) & ~common);
         stateCounter = (((shifted | negated) << 1) - (negated ^ shifted)) % 128;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Must run before decodeString; the static initializer calls it first. Calling it again
    * replaces the table with a new array.
    */
   public static void initKeys() {
      // Key table used by decodeString (placeholder values).
      keyTable = new int[18];
   }

   /**
    * The cast to T is unchecked and erased, so the original throwable, checked or not, is thrown
    * unwrapped; the RuntimeException return type only lets callers write throw sneakyThrow(...).
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      // The state starts at 1, and keyTable must exist before label is decoded.
      stateIndex = 1;
      initKeys();
      // Twelve ints decode to 24 chars, of which 23 are kept.
      label = new String(
         decodeString(
            new int[]{
               -1273105752, 751212404, 1522703530, 1147787831, 443098840, 903071331, -774732625, 1837971826, -1329736891, -274149930, -586572882, 825825514
            },
            23
         ).intern()
      );
      // These are assigned after label is decoded; decodeString uses none of them, but every block
      // layout depends on them.
      baseOffset = 113;
      addressOffset = 68;
      bufferOffset = 99;
      readOffset = 76;
      intSize = 135;
      intFieldOffset = 90;
      int next = stateCounter + 109;
      stateIndex = next % 128;
      if (next % 2 == 0) {
         int trap = 86 / 0;
      }
   }

   /**
    * Inner (non-static) subclass of JNA Memory, so each block belongs to an enclosing
    * NativeBuffer2; the Memory constructor allocates the native bytes.
    */
   public class MemoryBlock extends Memory {
      /**
       * Static counters shared by every block, updated on each dispose.
       */
      private static int disposeState = 1;
      private static int disposeCount;

      public MemoryBlock(long size) {
         super(size);
      }

      @Override
      public void dispose() {
         int next = -2 - ~(disposeCount + 20);
         disposeState = next % 128;
         int parity = next % 2;
         // Memory.dispose frees the native memory behind this block.
         super.dispose();
         if (parity == 0) {
            int trap = 4 / 0;
         }
         disposeCount = (disposeState + 49) % 128;
      }
   }
}
