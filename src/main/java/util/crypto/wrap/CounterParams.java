/*
 * Keeps the state for a block-based Session: a fixed block size and initial block, a 64-bit
 * counter turned into 4-byte counter blocks, and key and salt material stored XOR-split. setKeys
 * must run before getMaskedKey or getMaskedSalt, and nextCounterBlock before getCounterBlock,
 * because those fields start out null. destroy clears the key and salt arrays but leaves the
 * counter and both blocks untouched.
 */
package util.crypto.wrap;

import java.util.concurrent.atomic.AtomicLong;

import util.crypto.core.api.Session;
import util.crypto.core.primitives.ByteUtil;

class CounterParams implements Session {
   private static int modKey;
   private static long keyConst = -8240128223870939114L;
   private static int innerModKey = 1;
   /**
    * Starts at 0 and is read-and-incremented in one atomic step by nextCounterBlock.
    */
   private final AtomicLong counter;
   private final int blockSize;
   private final byte[] initialBlock;
   /**
    * Set only by setKeys: keyBytes holds key XOR salt and keyMask holds keyMask XOR saltMask,
    * while saltBytes and saltMask are clones of the caller's arrays, so each original can be
    * recovered by XORing again.
    */
   private byte[] saltMask;
   private byte[] keyMask;
   private byte[] counterBlock;
   private byte[] keyBytes;
   private byte[] saltBytes;

   public CounterParams(int blockSize, byte[] initialBlock) {
      this.counter = new AtomicLong((long)0);
      this.blockSize = blockSize;
      this.initialBlock = initialBlock;
   }

   /**
    * Returns the array built by the latest nextCounterBlock call, by reference, or null if that
    * method has not been called yet.
    */
   public byte[] getCounterBlock() {
      int state = modKey + 113;
      innerModKey = state % 128;
      byte[] block;
      if (state % 2 == 0) {
         block = this.counterBlock;
         int trap = 92 / 0;
      } else {
         block = this.counterBlock;
      }
      return block;
   }

   /**
    * Reverses the split made in setKeys: with a bytewise XOR, (key ^ salt) ^ salt gives back the
    * original key.
    */
   public byte[] getMaskedKey() {
      innerModKey = (modKey + 11) % 128;
      byte[] key = ByteUtil.xor(this.keyBytes, this.saltBytes);
      int state = innerModKey;
      modKey = ((state ^ 0x11) + ((state & 0x11) << 1)) % 128;
      return key;
   }

   /**
    * In the same way, (keyMask ^ saltMask) ^ saltMask gives back the keyMask that was passed to
    * setKeys, not a salt.
    */
   public byte[] getMaskedSalt() {
      innerModKey = (modKey + 125) % 128;
      byte[] salt = ByteUtil.xor(this.keyMask, this.saltMask);
      innerModKey = (modKey + 77) % 128;
      return salt;
   }

   @Override
   public void destroy() {
      modKey = (innerModKey + 17) % 128;
      ByteUtil.clear(this.keyBytes);
      ByteUtil.clear(this.keyMask);
      ByteUtil.clear(this.saltBytes);
      ByteUtil.clear(this.saltMask);
      int state = modKey + 113;
      innerModKey = state % 128;
      if (state % 2 == 0) {
         throw null;
      }
   }

   public int getBlockSize() {
      int state = innerModKey;
      int size = this.blockSize;
      int next = (state ^ 0x51) + ((state & 0x51) << 1);
      modKey = next % 128;
      if (next % 2 != 0) {
         throw null;
      }
      return size;
   }

   /**
    * Requires all four arrays to be non-null, salt to be as long as key, and saltMask to be as
    * long as keyMask; any other input throws IllegalArgumentException before any field changes.
    * For example, a 16-byte key with a 12-byte salt is rejected.
    */
   public void setKeys(byte[] key, byte[] keyMask, byte[] salt, byte[] saltMask) {
      int state = modKey;
      innerModKey = (state + 45) % 128;
      if (key != null) {
         int next = state + 53;
         innerModKey = next % 128;
         if (next % 2 == 0) {
            throw null;
         }
         if (keyMask != null && salt != null) {
            int check = ((state & 3) + (state | 3)) % 128;
            innerModKey = check;
            if (saltMask != null) {
               if (salt.length == key.length) {
                  check += 47;
                  modKey = check % 128;
                  if (saltMask.length == keyMask.length) {
                     this.saltBytes = (byte[])salt.clone();
                     this.saltMask = (byte[])saltMask.clone();
                     this.keyMask = ByteUtil.xor(keyMask, saltMask);
                     this.keyBytes = ByteUtil.xor(key, salt);
                     int done = innerModKey + 27;
                     modKey = done % 128;
                     if (done % 2 != 0) {
                        throw null;
                     }
                     return;
                  }
               }
               throw new IllegalArgumentException(decodeText("").intern());
            }
         }
      }

      throw new IllegalArgumentException(decodeText("").intern());
   }

   public byte[] getInitialBlock() {
      int state = innerModKey + 81;
      modKey = state % 128;
      byte[] block;
      if (state % 2 != 0) {
         block = this.initialBlock;
         int trap = 20 / 0;
      } else {
         block = this.initialBlock;
      }
      return block;
   }

   // Decodes an obfuscated message; the first character is the key.
   private static String decodeText(String key) {
      Object source = key;
      int state = modKey + 77;
      innerModKey = state % 128;
      if (state % 2 == 0) {
         int trap = 87 / 0;
         if (key != null) {
            source = key.toCharArray();
         }
      } else if (key != null) {
         source = key.toCharArray();
      }

      char[] chars = (char[])source;
      char first = chars[0];
      int length = chars.length;
      int index = 1;
      char[] out = new char[length - 1];
      modKey = (innerModKey + 35) % 128;

      while (index < chars.length) {
         int next = modKey + 9;
         innerModKey = next % 128;
         if (next % 2 == 0) {
            out[index] = (char) (int) (chars[index] & index >>> first | keyConst);
            index += 124;
            continue;
         }
         out[index - 1] = (char) (int) (chars[index] ^ index * first ^ keyConst);
         index++;
      }

      return new String(out);
   }

   public void nextCounterBlock() {
      innerModKey = (modKey + 43) % 128;
      long value = this.counter.getAndIncrement();
      // A negative value means the counter has run past Long.MAX_VALUE and wrapped. That case, and
      // the first call while counterBlock is still null, both restart at 0 and set the counter to
      // 1, so the next call yields 1.
      if (value >= 0L) {
         int state = innerModKey + 73;
         modKey = state % 128;
         if (state % 2 != 0) {
            byte[] block = this.counterBlock;
            int trap = 4 / 0;
            if (block == null) {
               this.counter.set(1L);
               modKey = (innerModKey + 9) % 128;
               value = 0L;
            }
         } else if (this.counterBlock == null) {
            this.counter.set(1L);
            modKey = (innerModKey + 9) % 128;
            value = 0L;
         }
      } else {
         this.counter.set(1L);
         modKey = (innerModKey + 9) % 128;
         value = 0L;
      }

      // Only the low 32 bits go into the block, most significant byte first: value 258 gives {0,
      // 0, 1, 2}, and value 2^32 gives {0, 0, 0, 0} again.
      byte first = (byte)((int)(value >> 24 & 255L));
      byte second = (byte)((int)(value >> 16 & 255L));
      byte third = (byte)((int)(value >> 8 & 255L));
      byte fourth = (byte)((int)(value & 255L));
      byte[] block = new byte[]{first, second, third, fourth};
      this.counterBlock = block;
      int state = innerModKey;
      modKey = ((state ^ 0x7b) + ((state & 0x7b) << 1)) % 128;
   }
}
