/*
 * Decides whether the device is rooted. getRootStatus passes a 128-byte buffer to KeyStoreHelper
 * and checks the three-byte answer in two ways: the answer may be all zeros, or it may hold three
 * distinct indices whose buffer values lie in 0..100 and keep a set order. Before that it runs
 * compromised(), which walks an array got by reflection and reports true on the first element that
 * passes either of two string tests. Names for the reflective calls and the helper come from
 * decode. The static counters flowState and flowStep are shared by all methods and rewritten at
 * almost every step, mostly as a sum modulo 128 written in bitwise form.
 */
package util.sdk.internal.root;

import com.welrotec.idp.mobile.core.root.RootDetector;

import java.lang.reflect.InvocationTargetException;

import util.errors2.KeyStoreHelper;
import util.store.MethodMarker;

public class RootDetectorImpl implements RootDetector {
  // Opaque counters; their parity picks between equivalent or trapping branches.
  private static int flowState = 1;
  /**
   * Paired with flowState: updates read one counter, add a constant and store the sum modulo 128
   * in the other.
   */
  private static int flowStep = 0;
  /**
   * Table indexed by decode; each output char is the selected entry minus decodeShift.
   */
  private static char[] decodeTable = new char[] {};
  private static int decodeShift = 63;
  /**
   * Both flags are private and never reassigned in this class, so decode always takes the
   * byte-array path.
   */
  private static boolean decodeFromBytes = true;
  private static boolean decodeFromChars = true;

  /**
   * Returns true at the first array element that passes either CharSequence test. Returns false
   * for an empty array, for no match, or when a caught reflective exception occurs.
   */
  private boolean compromised() {
    int step = flowStep;
    int low = step & 3;
    // doubled is 2*(step|3) and negated is -(step^3). Since (a|b)*2 - (a^b) equals a+b, flowState
    // becomes (step + 3) % 128; for step 5 that is 7*2 - 6 = 8.
    int doubled = (step ^ 3 | low) << 1;
    int negated = -((step | 3) & ~low);
    flowState = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
    boolean compromised = false;
    Object[] keyDesc;
    int star;
    try {
      Class<?> str = Class.forName(decode(127, null, null, "").intern());
      // The first call is made on the class object itself; the no-argument method on its result
      // supplies the array scanned below, and the array length bounds the loop.
      Object sf = str.getMethod(decode(127, null, null, "").intern()).invoke(str);
      keyDesc = (Object[]) sf.getClass().getMethod(decode(127, null, null, "").intern()).invoke(sf);
      star = keyDesc.length;
    } catch (NoSuchMethodException | ClassNotFoundException | InvocationTargetException | IllegalAccessException ex) {
      return compromised;
    }
    flowStep = (flowState + 51) % 128;
    int i = 0;
    // The loop ends only through the returns: a clean element continues with i + 1, a match
    // returns true, and i reaching star returns false.
    while (true) {
      if (i < star) {
        int current = flowStep;
        flowState = (((current | 0x59) << 1) - (current ^ 0x59)) % 128;
        boolean fname1;
        boolean fname2;
        try {
          Object md = keyDesc[i];
          Object mg = md.getClass().getMethod(decode(127, null, null, "").intern()).invoke(md);
          Object mg2 = mg.getClass().getMethod(decode(127, null, null, "").intern()).invoke(mg);

          // Each result is unboxed from Boolean, so a null return throws NullPointerException,
          // which this catch does not cover.
          fname1 = (Boolean) mg2.getClass().getMethod(decode(127, null, null, "").intern(), CharSequence.class).invoke(mg2, decode(127, null, null, "").intern());
          fname2 = (Boolean) mg2.getClass().getMethod(decode(127, null, null, "").intern(), CharSequence.class).invoke(mg2, decode(127, null, null, "").intern());
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
          break;
        }
        // An element counts as clean only when both tests are false; true from either test skips
        // ahead and marks the device compromised.
        if (!fname1) {
          int before = flowState;
          int common = before & 0x5b;
          int next = (((before ^ 0x5b | common) << 1) - ((before | 0x5b) & ~common)) % 128;
          flowStep = next;
          if (!fname2) {
            // bumped is i + 34 and the next step adds 0xffffffdf, which is -33, so i advances by
            // exactly one.
            int bumped = ((i | 0x22) << 1) - (i ^ 0x22);
            i = ((bumped | 0xffffffdf) << 1) - (bumped ^ 0xffffffdf);
            next += 53;
            flowState = next % 128;
            continue;
          }
        }
        int after = flowStep;
        int shifted = (after | 0x37) << 1;
        int negatedXor = -(~after & 0x37 | after & ~0x37);
        flowState = ((shifted & negatedXor) + (negatedXor | shifted)) % 128;
        // A match ends the scan at once, and the shared return below hands back true.
        compromised = true;
      }
      int last = flowStep;
      // (a & b) + (a | b) equals a + b, so this sets flowState to (last + 33) % 128.
      flowState = ((last & 0x22) + (last | 0x22) - 1) % 128;
      return compromised;
    }
    // Reached only through the break after a reflective failure on an element; compromised is
    // still false at that point.
    return compromised;
  }

  // Decodes an obfuscated string by reading its input backwards through the lookup table.
  private static String decode(final int offset, final int[] codes, final String chars, final String bytesSource) {
    try {
      Object input = chars;
      // With a null bytesSource, bytes stays null and the byte path throws NullPointerException,
      // which the catch rethrows.
      byte[] bytes = (byte[]) (bytesSource != null ? bytesSource.getBytes("") : bytesSource);
      int index = 0;
      if (chars != null) {
        int step = flowStep + 49;
        flowState = step % 128;
        if (step % 2 == 0) {
          input = chars.toCharArray();
          int trap = 8 / 0;
        } else {
          input = chars.toCharArray();
        }
      }
      final char[] charInput = (char[]) input;
      final char[] alphab = decodeTable;
      final int sh = decodeShift;

      // Output char i comes from input element len-1-i, so the input is read back to front. This
      // path adds offset to each byte: byte -120 with offset 127 reads table index 7. An index
      // outside decodeTable throws ArrayIndexOutOfBoundsException.
      if (decodeFromBytes) {
        final int len = bytes.length;
        final char[] dest = new char[len];
        for (; index < len; index++) {
          flowStep = (flowState + 119) % 128;
          dest[index] = (char) (alphab[bytes[len - 1 - index] + offset] - sh);
        }
        return new String(dest);
      }
      // The char and int-array paths subtract offset instead of adding it.
      if (decodeFromChars) {
        flowState = (flowStep + 125) % 128;
        final int len = charInput.length;
        final char[] dest = new char[len];
        for (; index < len; index++) {
          dest[index] = (char) (alphab[charInput[len - 1 - index] - offset] - sh);
        }
        String decoded = new String(dest);
        int check = flowState + 95;
        flowStep = check % 128;
        if (check % 2 != 0) {
          throw null;
        }
        return decoded;
      }
      // Reached only when both flags are false; codes must be non-null then.
      final int len = codes.length;
      final char[] dest = new char[len];
      for (; index < len; index++) {
        dest[index] = (char) (alphab[codes[len - 1 - index] - offset] - sh);
      }
      return new String(dest);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // NOT_ROOTED only for an all-zero native answer or a consistent set of indices into the buffer.
  @Override
  @MethodMarker
  public RootStatus getRootStatus() {
    flowStep = (flowState + 47) % 128;
    compromised();
    RootStatus rootD = RootStatus.NOT_ROOTED;
    // A new Java array starts all zeros; every value read from s later sits at an index taken from
    // the answer.
    byte[] s = new byte[128];
    // This answer drives both checks below; a null answer skips both and ends in ROOTED.
    byte[] result = KeyStoreHelper.INSTANCE.transformBytes(s, decode(127, null, null, "").intern(), false);
    int tail;
    if (result != null) {
      int step = flowStep;
      flowState = (step + 39) % 128;
      if (result.length == 3) {
        int masked = step & 0x43;
        int doubled = (step ^ 0x43 | masked) << 1;
        int negated = -(~masked & (step | 0x43));
        int sum = (doubled ^ negated) + ((doubled & negated) << 1);
        flowState = sum % 128;
        // Both parity branches test result[0] == 0, so the condition is simply that the first byte
        // is zero.
        if (sum % 2 == 0 ? result[0] == 0 : result[0] == 0) {
          // (a & b) + (a | b) - 1 is a + b - 1, so next is step + 105.
          int next = (step & 0x6a) + (step | 0x6a) - 1;
          flowState = next % 128;
          if ((next % 2 == 0 ? result[0] == 0 : result[1] == 0) && result[2] == 0) {
            tail = (step & 0x4e) + (step | 0x4e) - 1;
            flowState = tail % 128;
            // ~x is -x - 1, so -2 - ~(flowState + 56) equals flowState + 55. Each exit sets
            // flowStep this way; flowState 10 gives 65.
            flowStep = (-2 - ~(flowState + 56)) % 128;
            return rootD;
          }
        }
      }
    }
    if (result != null) {
      int step = (flowState + 73) % 128;
      flowStep = step;
      int raised = ((step | 0x25) << 1) - (step ^ 0x25);
      int state = raised % 128;
      flowState = state;
      // The second check reads the three bytes as indices into s; both parity branches compare the
      // same length.
      if (raised % 2 == 0 ? result.length == 3 : result.length == 3) {
        int flipped = state ^ 0x4b;
        int doubled = (state & 0x4b | flipped) << 1;
        int negated = -flipped;
        int current = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
        flowStep = current;
        int masked = current & 0x63;
        int exclusive = ~masked & (current | 0x63);
        int carry = masked << 1;
        flowState = (((exclusive | carry) << 1) - (carry ^ exclusive)) % 128;
        byte firstIndex = result[0];
        if (firstIndex >= 0) {
          flowState = (((current ^ 0x69 | current & 0x69) << 1) - (current & ~0x69 | ~current & 0x69)) % 128;
          byte secondIndex = result[1];
          if (secondIndex >= 0) {
            int check = (current ^ 0x24) + ((current & 0x24) << 1) - 1;
            flowState = check % 128;
            if (check % 2 == 0 ? result[4] >= 0 : result[2] >= 0) {
              int xorPart = current ^ 0x3d;
              int andPart = (current & 0x3d) << 1;
              flowState = ((xorPart & andPart) + (xorPart | andPart)) % 128;
              // Indices must be distinct: first against second here, and second against third just
              // below.
              if (firstIndex != secondIndex) {
                int bits = current & 0x35;
                flowState = ((~bits & (current | 0x35)) - ~(bits << 1) - 1) % 128;
                byte thirdIndex = result[2];
                if (secondIndex != thirdIndex) {
                  int parity = ((current | 0xd) << 1) - (current ^ 0xd);
                  flowState = parity % 128;
                  if (parity % 2 == 0 ? secondIndex != result[5] : firstIndex != thirdIndex) {
                    // A non-negative byte is at most 127, so these reads always fall inside the
                    // 128-byte buffer.
                    byte valVerSpl1 = s[firstIndex];

                    byte valVerSpl2 = s[secondIndex];

                    byte valVerSpl3 = s[thirdIndex];

                    // The values need v1 < v2, with all three in 0..100. Failing any of these
                    // falls through to the ROOTED return after the nested blocks.
                    if (valVerSpl1 < valVerSpl2) {
                      int guard = current + 21;
                      flowState = guard % 128;
                      if (guard % 2 == 0) {
                        throw null;
                      }
                      if (valVerSpl1 >= 0) {
                        flowState = (((current ^ 0x31 | current & 0x31) << 1) - ~-(current & ~0x31 | ~current & 0x31) - 1) % 128;
                        if (valVerSpl1 <= 100) {
                          int lowBits = current & 0x6d;
                          flowState = (lowBits - ~(current ^ 0x6d | lowBits) - 1) % 128;
                          if (valVerSpl2 >= 0) {
                            flowState = ((current ^ 0x3b) + ((current & 0x3b) << 1)) % 128;
                            if (valVerSpl2 <= 100) {
                              int toggled = current ^ 0x2f;
                              int afterToggle = (((current & 0x2f | toggled) << 1) - ~-toggled - 1) % 128;
                              flowState = afterToggle;
                              if (valVerSpl3 >= 0) {
                                int latest = (((afterToggle | 0x75) << 1) - (afterToggle ^ 0x75)) % 128;
                                flowStep = latest;
                                if (valVerSpl3 <= 100) {
                                  int orderCheck = latest + 111;
                                  flowState = orderCheck % 128;
                                  // Breaking out of belowFirst skips the ROOTED assignment, so
                                  // only v3 < v1 stays inside the block.
                                  belowFirst: {
                                    if (orderCheck % 2 == 0) {
                                      int trap = 76 / 0;
                                      if (valVerSpl3 >= valVerSpl1) {
                                        break belowFirst;
                                      }
                                    } else if (valVerSpl3 >= valVerSpl1) {
                                      break belowFirst;
                                    }
                                    rootD = RootStatus.ROOTED;
                                    int last = flowState;
                                    int outer = last & ~0x6f | ~last & 0x6f;
                                    int inner = -(-((last & 0x6f) << 1));
                                    flowStep = ((outer ^ inner) + ((inner & outer) << 1)) % 128;
                                    flowStep = (-2 - ~(flowState + 56)) % 128;
                                    return rootD;
                                  }
                                  // At this point v1 <= v3, and v3 >= v2 returns NOT_ROOTED
                                  // directly.
                                  if (valVerSpl3 >= valVerSpl2) {
                                    latest += 119;
                                    flowState = latest % 128;
                                    flowStep = (-2 - ~(flowState + 56)) % 128;
                                    return rootD;
                                  }
                                  // For the remaining case v1 <= v3 < v2, only the counters move
                                  // and rootD stays NOT_ROOTED. Values 10, 20, 15 give NOT_ROOTED,
                                  // while 10, 20, 5 give ROOTED.
                                  if (valVerSpl3 >= valVerSpl1) {
                                    latest += 117;
                                    int updated = latest % 128;
                                    flowState = updated;
                                    if (valVerSpl3 < valVerSpl2) {
                                      int mixedStep = (((updated ^ 0x51 | updated & 0x51) << 1)
                                          - ~-(updated & ~0x51 | ~updated & 0x51) - 1) % 128;
                                      flowStep = mixedStep;
                                      int shared = mixedStep & 0x57;
                                      flowState = (shared + (mixedStep ^ 0x57 | shared)) % 128;
                                    }
                                  }
                                  flowStep = (-2 - ~(flowState + 56)) % 128;
                                  return rootD;
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                    // Reached when the buffer values break the order or range rules; for example,
                    // 20, 10, 15 fails v1 < v2.
                    rootD = RootStatus.ROOTED;
                    int before = flowStep;
                    flowState = ((before ^ 0x5d) - ~-(-((before & 0x5d) << 1)) - 1) % 128;
                    flowStep = (-2 - ~(flowState + 56)) % 128;
                    return rootD;
                  }
                }
              }
            }
          }
        }
      }
    }
    // Catch-all for a null answer, a wrong length, or a negative or repeated index.
    rootD = RootStatus.ROOTED;
    tail = flowStep + 45;
    flowState = tail % 128;
    flowStep = (-2 - ~(flowState + 56)) % 128;
    return rootD;
  }

  /**
   * T is inferred as RuntimeException at the call site, so the unchecked cast lets a checked
   * exception escape with no throws clause. The return type lets callers write throw
   * sneakyThrow(x), so the compiler sees that path end.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
