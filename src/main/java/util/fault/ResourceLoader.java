/*
 * Wraps a ResourceReader that the constructor creates. loadResource checks the code with
 * ResourceCheck.verify and then returns loader.read(context, code). Both methods keep updating the
 * shared static counters step, offset, level and position mod 128, and the parity of those values
 * picks each branch. The constructor has to finish before loadResource, because loadResource reads
 * through the loader field.
 */
package util.fault;

import android.content.Context;
import util.core.guard.resource.ResourceCheck;
import util.core.guard.resource.ResourceReader;

public final class ResourceLoader {
  private static int step;
  
  private static char marker = '\ub6e3';
  
  private static int offset = 1;
  
  private static int counter;
  
  private static long token;
  
  private static int level = 1;
  
  /**
   * Folds to 1 + 0x50 - 1, so position starts at 80.
   */
  private static int position = (((1 | 0x50) << 1) - (1 ^ 0x50) - 1) % 128;
  
  private ResourceReader loader;
  
  private final String name = null;
  
  public ResourceLoader() {
    initialize();
  }
  
  private void initialize() {
    int j = position;
    int k = j & 0x65;
    int m = j ^ 0x65 | k;
    int n = (((k | m) << 1) - (m ^ k)) % 128;
    level = n;
    k = n & 0x59;
    position = ((~k & (n | 0x59)) - ~(k << 1) - 1) % 128;
    // The only place loader is assigned, so loadResource depends on initialize having reached this
    // line.
    this.loader = new ResourceReader();
    j = position;
    k = j & 0x41;
    int mixed = (k + (j ^ 0x41 | k)) % 128;
    level = mixed;
    k = mixed & 0x37;
    m = ~k & (mixed | 0x37);
    n = k << 1;
    int sum = ((m | n) << 1) - (n ^ m);
    int current = sum % 128;
    position = current;
    int parity = sum % 2;
    int previous = offset;
    check: {
      if (parity != 0) {
        j = previous << 47;
        // Both branches set step, and loadResource later derives offset from it.
        step = j + 26212;
        if (j - 3 != 0) {
          break check;
        }
      } else {
        j = (previous ^ 0x21 | previous & 0x21) << 1;
        k = -(~previous & 0x21 | previous & ~0x21);
        m = ((j | k) << 1) - (k ^ j);
        step = m % 128;
        if (m % 2 != 0) {
          break check;
        }
      }
      mixed += 78;
      j = ((position = (~mixed + (mixed << 1)) % 128) + 21) % 128;
      level = j;
      position = (((j | 0x44) << 1) - (j ^ 0x44) - 1) % 128;
      return;
    }
    j = current & 0x5D;
    k = (j + (current ^ 0x5D | j)) % 128;
    level = k;
    m = (k ^ 0x55 | k & 0x55) << 1;
    n = -(~k & 0x55 | k & ~0x55);
    position = ((m & n) + (m | n)) % 128;
    throw null;
  }
  
  // Throws DecodeException with code 103 when no context is given.
  public Object loadResource(Context context, int code) throws DecodeException {
    int j = level;
    int k = j & 0x61;
    int m = -(-(j ^ 0x61 | k));
    int state = (((k | m) << 1) - (m ^ k)) % 128;
    position = state;
    k = state | 0x2F;
    m = k << 1;
    int n = -(k & ~(state & 0x2F));
    level = ((m & n) + (n | m)) % 128;
    k = (state ^ 0x36) + ((state & 0x36) << 1) - 1;
    int current = k % 128;
    level = current;
    int route;
    resolved: {
      fallback: {
        // The parity of the mixed level value picks which formula derives offset from step; the
        // outcome decides whether route is taken from the first or the second block.
        if (k % 2 == 0) {
          j = -2 - ~(step + 29);
          offset = j * 23863;
          if (j >>> 5 != 0) {
            break fallback;
          }
        } else {
          j = step + 82;
          m = ~j + (j << 1);
          offset = m % 128;
          if (m % 2 != 0) {
            break fallback;
          }
        }
        position = (-2 - ~((current ^ 0x74) + ((current & 0x74) << 1))) % 128;
        j = current & 0x19;
        m = (current ^ 0x19 | j) << 1;
        n = -((current | 0x19) & ~j);
        j = (m ^ n) + ((m & n) << 1);
        position = j % 128;
        route = j % 2 != 0 ? 96 : 85;
        break resolved;
      }
      j = state | 0x2F;
      m = ((j << 1) - ~-(j & ~(state & 0x2F)) - 1) % 128;
      level = m;
      n = m & 0x55;
      k = ~n & (m | 0x55);
      n = n << 1;
      j = (k & n) + (n | k);
      position = j % 128;
      // This block yields route 82 or 2; only route 2 takes the else branch below.
      route = j % 2 != 0 ? 82 : 2;
      position = ((m & ~0x1F | ~m & 0x1F) + ((m & 0x1F) << 1)) % 128;
    }
    int altRoute = 43;
    int noMatch = 0;
    missing: {
      if (route != 2) {
        int trap = 30 / 0;
        if (context == null) {
          j = position;
          level = ((j ^ 0x71) + ((j & 0x71) << 1)) % 128;
          break missing;
        }
        j = level;
        position = (((j | 0x2B) << 1) - (j ^ 0x2B)) % 128;
      } else {
        // A null context leaves the block here and ends in the DecodeException at the bottom.
        if (context == null) {
          level = (position + 55) % 128;
          break missing;
        }
        j = position;
        k = j & 0x4B;
        level = (((j ^ 0x4B | k) << 1) - ~-((j | 0x4B) & ~k) - 1) % 128;
      }
      // Verification runs before the read, so a code rejected by verify never reaches the reader.
      ResourceCheck.verify(code);
      Object result = this.loader.read(context, code);
      j = level;
      k = (position = ((j & ~0x5D | ~j & 0x5D) + ((j & 0x5D) << 1)) % 128) + 16;
      int mixed = (~k + (k << 1)) % 128;
      level = mixed;
      // offset is refreshed from step, and the parity of step + 55 picks how exitRoute is
      // computed.
      j = step + 55;
      offset = j % 128;
      int parity = j % 2;
      int defaultRoute = 13;
      int exitRoute;
      if (parity == 0) {
        j = (((mixed | 0x30) << 1) - (mixed ^ 0x30) - 1) % 128;
        position = j;
        k = (j & 0x39) + (j | 0x39);
        m = k % 128;
        level = m;
        exitRoute = (k % 2 == 0 ? 1 : noMatch) != 0 ? 45 : 37;
        position = ((m & 0x4C) + (m | 0x4C) - 1) % 128;
      } else {
        j = mixed & 0xF;
        k = (((mixed | 0xF) & ~j) + (j << 1)) % 128;
        position = k;
        m = ((k | 0x17) << 1) - (k ^ 0x17);
        level = m % 128;
        exitRoute = (m % 2 == 0 ? 13 : 4) == 4 ? 93 : altRoute;
        j = k & 0x1B;
        m = -(-(k | 0x1B));
        level = ((j & m) + (m | j)) % 128;
      }
      if (exitRoute == 37) {
        throw null;
      }
      j = level;
      k = j ^ 0x7D;
      m = (j & 0x7D) << 1;
      n = (k & m) + (m | k);
      position = n % 128;
      if ((n % 2 != 0 ? 94 : defaultRoute) == 94) {
        throw null;
      }
      // Returns the reader's result unchanged.
      return result;
    }
    // Reached only through the two null-context breaks out of the missing block; every other path
    // returns or throws inside it.
    throw new DecodeException(103, null);
  }
}
