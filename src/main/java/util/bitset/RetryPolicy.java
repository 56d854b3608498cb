/*
 * Reads a frame chain from a bit array and turns a looked-up level into a retry delay. The
 * constructor sets the inherited level and seeds the entry list with one initial frame. read hands
 * parsing to the parent, logs the input, and checks the parent's total against the data length.
 * When the check passes, accumulate binds the data to the last entry and grows total, which
 * getTotal reports. getLevel asks findLevel for a level by a string handle and maps levels 0 to 3
 * onto retryDelays; the static counters branchState and stepState are shared by every method and
 * rewritten on each call.
 */
package util.bitset;

import java.util.ArrayList;

import util.error2.CodedException;
import util.core.codec.logging.Log;
import util.crypto.block.CharMixer;

class RetryPolicy extends FrameChain
{
   /**
    * Keys mixed into every character decodeString produces; initKeys sets them during static
    * initialization.
    */
   private static long longKey;
   private static char charKey;
   private static byte[] nameBytes;
   private static int nameSeed;
   private static int intKey;

   // Counters driving the opaque branches below
   private static int branchState;
   private static int stepState;

   /**
    * Delay table indexed by level, so getLevel turns level 2 into 30 and any level above 3 into an
    * exception.
    */
   private static final int[] retryDelays;

   /**
    * Copied into the inherited level field by the constructor.
    */
   private static final int LEVEL = 6;

   /**
    * First element of entries; findLevel returns its value when the handle matches the decoded
    * name.
    */
   private Frames.Frame initialEntry = new Frames.Frame(-1, 2,
         decodeString("", '\u9d71', "\0\0\0\0", 0, "").intern(), -1, RetryPolicy.retryDelays);

   /**
    * Running result of accumulate, reported by getTotal.
    */
   private int total = 0;
   /**
    * Never empty after construction, so accumulate's size() - 1 index is at least 0.
    */
   private ArrayList<Frames.Frame> entries = new ArrayList<>();

   static
   {
      // The keys must be set here because initialEntry's initializer calls decodeString, and that
      // runs only once an instance is built.
      initNameTable();
      branchState = 0;
      stepState = 1;
      initKeys();
      retryDelays = new int[] { 2, 10, 30, 60 };
      // With stepState 1 this gives 72, which is even, so the throw is skipped and initialization
      // completes.
      int step = stepState + 0x47;
      branchState = step % 128;
      if (step % 2 != 0)
      {
         throw null;
      }
   }

   public RetryPolicy()
   {
      // Field initializers have already run, so initialEntry exists when it is added.
      level = LEVEL;
      entries.add(initialEntry);
   }

   // Decodes an encoded string literal
   private static String decodeString(String data, char seed, String state, int offset, String key)
   {
      // Copies the key and state, folds seed into the first key character and offset into
      // state[2], then produces one output character per data character.
      stepState = (branchState + 29) % 128;
      char[] keyChars = key != null ? key.toCharArray() : null;
      char[] stateChars = state != null ? state.toCharArray() : null;
      char[] dataChars = data != null ? data.toCharArray() : null;
      char[] mixedKey = keyChars.clone();
      char[] mixedState = stateChars.clone();
      int index = 0;
      mixedKey[0] = (char) (seed ^ mixedKey[0]);
      mixedState[2] += (char) offset;
      int length = dataChars.length;
      char[] result = new char[length];
      while (index < length)
      {
         int step = stepState + 5;
         branchState = step % 128;
         if (step % 2 != 0)
         {
            CharMixer.mix(mixedKey, mixedState, index);
            result[index] = (char) (int) ((dataChars[index] ^ mixedKey[index / 4 >>> 5]) % longKey * intKey / charKey);
            index += 92;
         }
         else
         {
            CharMixer.mix(mixedKey, mixedState, index);
            // Uses key character (index + 3) % 4, so index 0 takes character 3, index 1 takes
            // character 0, and so on in a cycle of four.
            result[index] = (char) (int) (dataChars[index] ^ mixedKey[(index + 3) % 4] ^ longKey ^ intKey ^ charKey);
            index++;
         }
         // Rewritten every pass, so the next pass's parity depends on stepState as well.
         branchState = (stepState + 9) % 128;
      }
      String decoded = new String(result);
      branchState = (stepState + 3) % 128;
      return decoded;
   }

   /**
    * Stores value as the last entry's tag, binds the data to it, and adds that entry's length to
    * total.
    */
   private void accumulate(int value, BitArray data) throws CodedException
   {
      int step = stepState + 0x47;
      branchState = step % 128;
      if (step % 2 != 0)
      {
         ArrayList<Frames.Frame> list = entries;
         Columns.Column path = list.get(list.size() % 0);
         path.tag = value;
         path.bind(data);
         total <<= path.length;
      }
      else
      {
         ArrayList<Frames.Frame> list = entries;
         // The most recently added entry takes the data.
         Columns.Column path = list.get(list.size() - 1);
         path.tag = value;
         path.bind(data);
         total += path.length;
      }
      stepState = (branchState + 0x5f) % 128;
   }

   /**
    * Returns initialEntry's value for a case-insensitive match of the decoded name and -1
    * otherwise; any throwable escapes unchecked through sneakyThrow.
    */
   private int findLevel(String handle)
   {
      try
      {
         stepState = (branchState + 0x27) % 128;
         if (handle.equalsIgnoreCase(decodeString("", '\u9d71', "\0\0\0\0", 0, "").intern()))
         {
            stepState = (branchState + 0x5f) % 128;
            int value = initialEntry.value();
            int step = branchState + 91;
            stepState = step % 128;
            if (step % 2 == 0)
            {
               try
               {
                  byte nameIndex = nameBytes[4];
                  ((Integer) Object.class.getMethod(decodeName(nameIndex, nameIndex, nameIndex), null).invoke(null, null)).intValue();
                  return value;
               }
               catch (Throwable thrown)
               {
                  // Reflective invocation wraps failures, so the cause is rethrown when present to
                  // surface the invoked method's own exception.
                  Throwable cause = thrown.getCause();
                  if (cause != null)
                  {
                     throw cause;
                  }
                  throw thrown;
               }
            }
            return value;
         }
         int step = stepState + 91;
         branchState = step % 128;
         if (step % 2 != 0)
         {
            try
            {
               byte nameIndex = nameBytes[4];
               ((Integer) Object.class.getMethod(decodeName(nameIndex, nameIndex, nameIndex), null).invoke(null, null)).intValue();
               return -1;
            }
            catch (Throwable thrown)
            {
               Throwable cause = thrown.getCause();
               if (cause != null)
               {
                  throw cause;
               }
               throw thrown;
            }
         }
         return -1;
      }
      catch (Throwable thrown)
      {
         throw sneakyThrow(thrown);
      }
   }

   // Builds a method name from the name table
   private static String decodeName(int first, int second, int third)
   {
      // Output length is 8 - 4 * second; each character after the first is the previous value
      // minus the next table byte minus 2, starting from 104 - third.
      int shift = second * 4;
      byte[] table = nameBytes;
      int position = 11 - first * 7;
      int current = 104 - third;
      byte[] result = new byte[8 - shift];
      int last = 7 - shift;
      int index;
      if (table == null)
      {
         int start = position;
         index = 0;
         position++;
         current = start + -last - 2;
      }
      else
      {
         index = 0;
      }
      while (true)
      {
         result[index] = (byte) current;
         if (index == last)
         {
            // The hibyte form of the String constructor makes each byte one character with high
            // byte 0.
            return new String(result, 0);
         }
         byte next = table[position];
         index++;
         position++;
         current = current + -next - 2;
      }
   }

   /**
    * Both branches fetch a level the same way except for the offset passed to decodeString.
    */
   public int getLevel() throws CodedException
   {
      int step = stepState + 0x4b;
      branchState = step % 128;
      int level;
      if (step % 2 != 0)
      {
         level = findLevel(decodeString("", '\u9d71', "\0\0\0\0", 1, "").intern());
      }
      else
      {
         level = findLevel(decodeString("", '\u9d71', "\0\0\0\0", 0, "").intern());
      }
      // A negative level, or one above 3, falls through to the CodedException with code 1.
      if (level >= 0)
      {
         int current = stepState;
         branchState = (current + 0x6b) % 128;
         if (level <= 3)
         {
            int delay = retryDelays[level];
            branchState = (current + 0x5f) % 128;
            return delay;
         }
      }

      throw new CodedException(1, decodeString("", '\u5527', "\0\0\0\0", 0, "").intern());
   }

   @Override
   public int getTotal()
   {
      // Both branches return the current total.
      try
      {
         int step = branchState + 51;
         stepState = step % 128;
         int result;
         if (step % 2 == 0)
         {
            result = total;
            try
            {
               byte nameIndex = nameBytes[4];
               ((Integer) Object.class.getMethod(decodeName(nameIndex, nameIndex, nameIndex), null).invoke(null, null)).intValue();
            }
            catch (Throwable thrown)
            {
               Throwable cause = thrown.getCause();
               if (cause != null)
               {
                  throw cause;
               }
               throw thrown;
            }
         }
         else
         {
            result = total;
         }
         return result;
      }
      catch (Throwable thrown)
      {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public void read(BitArray data, boolean flag) throws CodedException
   {
      try
      {
         stepState = (branchState + 29) % 128;
         // enter and leave bracket the parent read; if the parent throws, the CodedException is
         // replaced by one with code 1 and leave is skipped.
         enter(2);
         try
         {
            super.read(data, flag);
         }
         catch (CodedException e)
         {
            throw new CodedException(1, decodeString("", '\0', "\0\0\0\0", -1926555753, "").intern());
         }
         leave(2);
         byte[] table;
         Class<?> owner;
         try
         {
            // nameSeed is 153, so the low three bits give 1.
            byte first = (byte) (nameSeed & 7);
            table = nameBytes;
            byte second = table[4];
            // The reflectively obtained class becomes the owner passed to Log.log.
            owner = (Class<?>) Object.class.getMethod(decodeName(first, second, (byte) (second + 1)), null).invoke(this, null);
         }
         catch (Throwable thrown)
         {
            Throwable cause = thrown.getCause();
            if (cause != null)
            {
               throw cause;
            }
            throw thrown;
         }
         Log.log(false, owner, decodeString("", '\0', "\0\0\0\0", 0, "").intern() + data.toString());
         // For example a header of 8, parent total 40, trailer 16 and length 64 give expected 48
         // and available 48, so the data is accumulated; with length 48 and no trailer, expected
         // equals the length and the exception below is thrown.
         int expected = headerLength() + super.getTotal();
         int available = data.length() - trailerLength();
         if (expected != data.length())
         {
            int step = stepState + 0x65;
            branchState = step % 128;
            if (step % 2 != 0)
            {
               throw null;
            }
            if (expected == available)
            {
               accumulate(expected, data);
               int next = stepState + 9;
               branchState = next % 128;
               if (next % 2 != 0)
               {
                  try
                  {
                     byte nameIndex = table[4];
                     ((Integer) Object.class.getMethod(decodeName(nameIndex, nameIndex, nameIndex), null).invoke(null, null)).intValue();
                     return;
                  }
                  catch (Throwable thrown)
                  {
                     Throwable cause = thrown.getCause();
                     if (cause != null)
                     {
                        throw cause;
                     }
                     throw thrown;
                  }
               }
               return;
            }
         }
         // The message carries the actual length, the expected length and the available length.
         throw new CodedException(1,
               decodeString("", '\u88ca', "\0\0\0\0", -939708943, "").intern() + data.length()
               + decodeString("", '\0', "\0\0\0\0", -1809506441, "").intern() + expected
               + decodeString("", '\uded3', "\0\0\0\0", 1591995746, "").intern() + available);
      }
      catch (Throwable thrown)
      {
         throw sneakyThrow(thrown);
      }
   }

   private static void initNameTable()
   {
      // Read by decodeName and by the reflective calls through nameBytes[4].
      nameBytes = new byte[] {};
      nameSeed = 153;
   }

   public static void initKeys()
   {
      charKey = '\u1baa';
      intKey = 0;
      longKey = 0L;
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
      throw (T) thrown;
   }
}
