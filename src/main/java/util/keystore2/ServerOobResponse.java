/*
 * Builds a one-time-code result from a server reply, an OobException, or both, and hands the
 * superclass a result code, the fixed value 2000, a message, the exception and a parameter map.
 * mapResponseCode first checks network connectivity through SecureCodec to set a default code. It
 * then maps the reply's numeric code, or compares table strings against a value read by reflection
 * from the exception. Messages and map keys come from decodeString, which XORs entries of the
 * static stringTable, and reflective method names come from decodeMethodName and decodeLookupName.
 * Every helper reads and rewrites the shared static counters opState and opCounter. The
 * constructors' argument order fixes the order in which those counters advance.
 */
package util.keystore2;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobResponse;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import util.device.SecureCodec;
import util.errors2.IdpResultImpl;
import util.net.request.Responses.Basic;

/**
 * Serves both as an IdpResultImpl result and as an OobResponse. All state is static, so instances
 * carry only what the superclass constructor stores.
 */
public class ServerOobResponse extends IdpResultImpl implements OobResponse {

  /**
   * Running-difference byte source read by decodeMethodName; assigned by initTableA during class
   * initialization, before any decoding can run.
   */
  private static byte[] tableA = null;
  private static int seedA;
  private static byte[] tableB = null;
  private static int seedB;
  /**
   * One of two process-wide counters shared by every static helper. Each update shown adds a
   * non-negative constant to one counter and reduces it modulo 128, so with the start values 0 and
   * 1 both counters stay within 0..127. Their parity picks between alternative branches in several
   * places.
   */
  private static int opState;
  /**
   * Partner counter of opState, starting at 1. decodeString derives opState from it on every call,
   * so any added or removed decode call shifts every later parity choice.
   */
  private static int opCounter;
  /**
   * Multiplied by the character index inside decodeString's XOR. The product is a long and the
   * cast back to char keeps only its low 16 bits, so the sign and overflow of the product don't
   * matter.
   */
  private static long xorMultiplier;
  /**
   * Packed character table; every offset and length passed to decodeString indexes into it, so
   * offset + length must stay within its bounds.
   */
  private static char[] stringTable;

  static {
    // Both byte tables are installed first, then the counters are seeded, and only then is the
    // character table filled, so no decoder can run on uninitialized state.
    try {
      initTableA();
      initTableB();
      opState = 0;
      opCounter = 1;
      xorMultiplier = 1874263547852345922L;
      // asCharBuffer uses the buffer's default big-endian order, so every two bytes of the
      // ISO-8859-1 encoding form one 16-bit table character, filling all 1282 slots.
      char[] chars = new char[1282];
      ByteBuffer.wrap(""
          .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 1282);
      stringTable = chars;
    } catch (Throwable localThrowable) {
      // Any failure is rethrown unchanged through rethrowUnchecked, so class initialization fails
      // with that throwable instead of leaving half-filled tables.
      throw rethrowUnchecked(localThrowable);
    }
  }

  /**
   * Java evaluates the superclass arguments left to right: mapResponseCode, then buildMessage,
   * then buildParams. Each one advances the shared counters, so reordering these arguments changes
   * the branches the later helpers take.
   */
  public ServerOobResponse(Basic response, OobException exception, String message) {
    super(mapResponseCode(response, exception),
        2000,
        buildMessage(response, exception, message),
        exception,
        buildParams(response));
  }

  /**
   * Passes a null response, so the code comes from the exception alone. The message is the same
   * table entry (offset 0, 53 characters) that buildMessage picks whenever an exception is
   * present. The parameter map is always empty here.
   */
  public ServerOobResponse(OobException exception) {
    super(mapResponseCode(null, exception), 2000, decodeString(0, 53, '\0').intern(), exception, new HashMap<>());
  }

  public ServerOobResponse(Basic response) {
    // A null exception and null message make mapResponseCode and buildMessage both choose by the
    // reply alone.
    this(response, null, null);
  }

  private static void initTableA()
  {
    tableA = new byte[]{};
    seedA = 100;
  }

  /**
   * Decodes a reflective method name from tableA.
   */
  private static String decodeMethodName(int seedOffset, short mult, int mid)
  {
    // Start position is seedOffset * 4 + 4, and the output holds 10 - 2 * mid bytes. With all
    // arguments 0, as at every call in this document, reading starts at position 4, the array has
    // 10 bytes and last is 9.
    int position = seedOffset * 4 + 4;
    byte[] res = tableA;
    int doubledMid = mid * 2;
    // First output byte is 103 - 2 * mult; with mult 0 it is 103.
    int value = 103 - mult * 2;
    byte[] arr = new byte[10 - doubledMid];
    int last = 9 - doubledMid;
    int index;
    // A null table changes only the starting values: value is pulled down by position + 7 and
    // position moves one ahead. Both branches start writing at index 0.
    if (res == null) {
      int next = position;
      next++;
      index = 0;
      value = value + -position - 7;
      position = next;
    } else {
      index = 0;
    }
    while (true)
    {
      // Each byte is written before the end check, so index last is filled and then the string is
      // returned.
      arr[index] = (byte) value;
      if (index == last)
      {
        // The hibyte constructor with 0 turns each byte into the character with the same low 8
        // bits and a zero high byte, with no charset involved.
        return new String(arr, 0);
      }
      index++;
      // After the first byte, each step consumes one table byte, so tableA must reach at least
      // last bytes past the start position.
      byte delta = res[position];
      position++;
      // Running difference: the next value is the previous one minus the table byte minus 7. For
      // example, a previous value of 103 and a table byte of 2 give 94.
      value = value + -delta - 7;
    }
  }

  /**
   * Decodes a reflective method name from tableB.
   */
  private static String decodeLookupName(int seedOffset, byte mid, short mult)
  {
    // Output length is 3 * mult + 8. The only call here passes seedOffset 0, mid -1 and mult 0,
    // giving value 104, ptr 3 and an 8-byte result.
    int length = mult * 3;
    byte[] res = tableB;
    int value = seedOffset * 4 + 104;
    int ptr = mid + 4;
    byte[] seed = new byte[length + 8];
    int maxIdx = length + 7;
    int index;
    if (res == null) {
      // A null table only changes the starting value to ptr - value + 3. Writing always begins at
      // index 0.
      value = ptr + -value + 3;
      index = 0;
    } else {
      index = 0;
    }
    while (true)
    {
      seed[index] = (byte) value;
      // ptr advances before the next read, so the first table byte used sits at mid + 5, which is
      // index 4 for the call in buildMessage.
      ptr++;
      if (index == maxIdx)
      {
        return new String(seed, 0);
      }
      index++;
      // Same running-difference rule as decodeMethodName, but with +3 instead of -7: the next byte
      // equals the previous byte minus the table byte plus 3.
      value = value + -res[ptr] + 3;
    }
  }

  private static void initTableB()
  {
    tableB = new byte[]{};
    seedB = 149;
  }

  /**
   * Decodes a string from the packed string table.
   */
  private static String decodeString(int offset, int length, char key)
  {
    // Each call first sets opState from opCounter + 11. The parity of that sum chooses whether the
    // loop starts writing at index 0 or 1.
    int start = opCounter + 11;
    opState = start % 128;
    char[] arrayOfChar;
    int index;
    if (start % 2 != 0) {
      arrayOfChar = new char[length];
      index = 1;
    } else {
      arrayOfChar = new char[length];
      index = 0;
    }
    while (index < length)
    {
      // Character i is table[offset + i] XOR (i * xorMultiplier) XOR key. At index 0 the product
      // is 0, so the result is just the table character XOR key.
      arrayOfChar[index] = (char) (int) (stringTable[offset + index] ^ index * xorMultiplier ^ key);
      index++;
      // opState doesn't change inside the loop, so each pass stores the same value. For example,
      // opState 12 gives opCounter 97. A zero length skips the loop and leaves opCounter
      // untouched.
      opCounter = (opState + 85) % 128;
    }
    return new String(arrayOfChar);
  }

  /**
   * Builds the parameter map passed to the superclass.
   * @param response
   * @return
   */
	public static final Map<String, Object> buildParams(Basic response) {
		// A new map is built on every call. A null reply yields an empty map, but the counters
		// still advance below.
		Map<String, Object> params = new HashMap<String, Object>();
		if (response != null) {
			int state = opState;
			// (s & 0x16) + (s | 0x16) always equals s + 0x16, so this sets opCounter to (s + 21) %
			// 128. For example, s = 10 gives 31.
			opCounter = ((state & 0x16) + (state | 0x16) - 1) % 128;
			
			// Four entries, keyed by decoded strings and valued with the reply's retries, tag,
			// code and message fields. If two decoded keys were equal, the later put would replace
			// the earlier one.
			String key = decodeString(53, 19, '\0').intern();
			params.put(key, response.retries);
			key = decodeString(72, 22, '\u7f08').intern();
			params.put(key, response.tag);
			key = decodeString(94, 15, '\0').intern();
			params.put(key, response.code);
			key = decodeString(109, 18, '\uba83').intern();
			params.put(key, response.message);
			opCounter = (opState + 69) % 128;
		}
		
		int state = opState;
		// Since 2(a | b) - (a ^ b) = a + b, and (s ^ 0x79) + 2(s & 0x79) = s + 0x79, these three
		// lines set opCounter to (s + 121) % 128. For example, s = 10 gives 3.
		int mixed = state ^ 0x79;
		int carry = -(-((state & 0x79) << 1));
		opCounter = (((mixed | carry) << 1) - (carry ^ mixed)) % 128;
		
		return params;
	}

  /**
   * Maps the server response or the OOB exception to a result code.
   */
	public static final int mapResponseCode(Basic response, OobException exception) {
		try {
			// -2 - ~x equals x - 1, so opState becomes (opCounter + 113) % 128. For example,
			// opCounter 1 gives 114.
			opState = (-2 - ~(opCounter + 114)) % 128;
			// Connectivity is checked before anything else. result becomes the fallback code: 5004
			// when offline, 5000 otherwise. code separately starts at 5000.
			boolean offline = !SecureCodec.isNetworkConnected();
			int code = 5000;
			int result;
			if (offline) {
				result = 5004;
			} else {
				int counter = opCounter;
				// (c ^ 1) + 2(c & 1) is c + 1, so opState becomes opCounter + 1 reduced modulo
				// 128.
				int flipped = counter & ~1 | ~counter & 1;
				int carry = -(-((counter & 1) << 1));
				opState = ((flipped & carry) + (carry | flipped)) % 128;
				result = 5000;
			}
			// The exception, when present, decides the code and the reply is never read. Only when
			// it is null is the reply consulted.
			if (exception == null) {
				int sum = opCounter + 80;
				// ~sum + 2 * sum equals sum - 1, so counter is (opCounter + 79) % 128.
				int counter = (~sum + (sum << 1)) % 128;
				opState = counter;
				// With both the reply and the exception null, the connectivity fallback from above
				// is returned.
				if (response != null) {
					int mixed = counter ^ 0x33;
					int doubled = (counter & 0x33 | mixed) << 1;
					int negated = -mixed;
					// The bit mix reduces to counter + 0x33, so state is (counter + 51) % 128.
					int state = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
					opCounter = state;
					int responseCode = response.code;
					// Reply code mapping: 0 gives 0, 301 gives 5012, 401 gives 5017, 200 gives
					// 5005, 201 gives 5006, 303 gives 5013, 304 gives 5001, 305 gives 5011, 306
					// gives 5014, 501 gives 5007, 502 gives 5016, 503 gives 5015, 504 gives 5002
					// and 505 gives 5003. Code 1000 keeps code's start value 5000 even when
					// offline, while any other code takes the connectivity fallback. For example,
					// 404 with no network gives 5004.
					if (responseCode != 0) {
						if (responseCode != 301) {
							if (responseCode != 401) {
								if (responseCode != 1000) {
									if (responseCode != 200) {
										if (responseCode != 201) {
											switch (responseCode) {
												case 303:
													code = 5013;
													break;
												case 304: {
													int common = counter & 0x39;
													int merged = -(-(counter ^ 0x39 | common));
													opCounter = (((common | merged) << 1) - (common ^ merged)) % 128;
													code = 5001;
													break;
												}
												case 305:
													code = 5011;
													break;
												case 306:
													opState = ((state ^ 0x37) + ((state & 0x37) << 1)) % 128;
													code = 5014;
													break;
												default:
													// Codes outside 303..306 reach this second switch
													// from the first switch's default.
													switch (responseCode) {
														case 501:
															counter += 2;
															// After counter += 2, -2 - ~counter is counter - 1,
															// so the net change is +1.
															opCounter = (-2 - ~counter) % 128;
															code = 5007;
															break;
														case 502: {
															int mixedBits = state ^ 0x17;
															int doubledBits = (state & 0x17 | mixedBits) << 1;
															int negatedBits = -mixedBits;
															opState = ((doubledBits ^ negatedBits) + ((negatedBits & doubledBits) << 1)) % 128;
															code = 5016;
															break;
														}
														case 503:
															state += 22;
															opState = (~state + (state << 1)) % 128;
															code = 5015;
															break;
														case 504:
															counter += 23;
															opCounter = counter % 128;
															code = 5002;
															break;
														case 505:
															code = 5003;
															break;
														default:
															code = result;
															break;
													}
													break;
											}
										} else {
											code = 5006;
										}
									} else {
										counter += 29;
										opCounter = counter % 128;
										code = 5005;
									}
								} else {
									// (c & 0x3c) + (c | 0x3c) - 1 is c + 59; code stays 5000 on
									// this branch.
									opCounter = ((counter & 0x3c) + (counter | 0x3c) - 1) % 128;
								}
							} else {
								int flipped = counter & ~0xd | ~counter & 0xd;
								int carry = -(-((counter & 0xd) << 1));
								opCounter = ((flipped & carry) + (flipped | carry)) % 128;
								code = 5017;
							}
						} else {
							counter += 125;
							opCounter = counter % 128;
							code = 5012;
						}
					} else {
						opState = (((state | 0x15) << 1) - (state ^ 0x15)) % 128;
						code = 0;
					}
					int latest = opCounter;
					int either = latest | 0x35;
					int twice = either << 1;
					int masked = -(~(latest & 0x35) & either);
					opState = ((twice & masked) + (masked | twice)) % 128;
					// Only reached with a non-null reply, so the mapped code replaces the
					// connectivity fallback in every such case.
					result = code;
				}
			} else {
				// Each expected value is compared with the result of a reflective getter on the exception
				String expected = decodeString(127, 27, '\0').intern();
				byte nameSeed = (byte) 0;
				// The byte values widen to decodeMethodName's int and short parameters, so all
				// three arguments stay 0.
				byte nameShift = (byte) nameSeed;
				byte nameMid = (byte) nameShift;
				Object actual;
				try {
					// A null parameter-type array and a null argument array both stand for an
					// empty list, so this looks up and invokes a public no-argument method.
					actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
							.invoke(exception, null);
				} catch (Throwable thrown) {
					// invoke wraps an exception thrown by the getter in an
					// InvocationTargetException, and getCause unwraps it so the caller sees the
					// getter's own exception. Throwables without a cause are rethrown as they are.
					Throwable cause = thrown.getCause();
					if (cause != null) {
						throw cause;
					}
					throw thrown;
				}
				if (!expected.equals(actual)) {
					expected = decodeString(154, 35, '\udb05').intern();
					try {
						actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
								.invoke(exception, null);
					} catch (Throwable thrown) {
						Throwable cause = thrown.getCause();
						if (cause != null) {
							throw cause;
						}
						throw thrown;
					}
					// A match on the second string gives 4661 or 5011 by the parity of opCounter +
					// 21. For example, opCounter 10 gives 31, which is odd, so the result is 4661;
					// opCounter 11 gives 32, so the result is 5011.
					if (expected.equals(actual)) {
						int counter = opCounter;
						int sum = counter + 21;
						opState = sum % 128;
						if (sum % 2 != 0) {
							result = 4661;
						} else {
							result = 5011;
						}
						opState = (((counter | 0x4f) << 1) - (counter ^ 0x4f)) % 128;
					} else {
						expected = decodeString(189, 31, '\0').intern();
						try {
							actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
									.invoke(exception, null);
						} catch (Throwable thrown) {
							Throwable cause = thrown.getCause();
							if (cause != null) {
								throw cause;
							}
							throw thrown;
						}
						if (expected.equals(actual)) {
							int counter = opCounter;
							int sum = ((counter | 0x60) << 1) - (counter ^ 0x60) - 1;
							opState = sum % 128;
							// ((c | 0x60) << 1) - (c ^ 0x60) - 1 is c + 95; an odd sum yields
							// 28627 and an even one 5018.
							result = sum % 2 != 0 ? 28627 : 5018;
						} else {
							expected = decodeString(220, 47, '\u45c3').intern();
							try {
								actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
										.invoke(exception, null);
							} catch (Throwable thrown) {
								Throwable cause = thrown.getCause();
								if (cause != null) {
									throw cause;
								}
								throw thrown;
							}
							// A match on this fourth string skips the whole block and ends at
							// result 5020 below. A match on the next string (offset 267) also
							// falls through to 5020.
							if (!expected.equals(actual)) {
								int counter = opCounter;
								opState = (((counter | 0x65) << 1) - (counter ^ 0x65)) % 128;
								expected = decodeString(267, 32, '\0').intern();
								try {
									actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
											.invoke(exception, null);
								} catch (Throwable thrown) {
									Throwable cause = thrown.getCause();
									if (cause != null) {
										throw cause;
									}
									throw thrown;
								}
								if (!expected.equals(actual)) {
									expected = decodeString(299, 18, '\u3561').intern();
									try {
										actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
												.invoke(exception, null);
									} catch (Throwable thrown) {
										Throwable cause = thrown.getCause();
										if (cause != null) {
											throw cause;
										}
										throw thrown;
									}
									// A match on the string at offset 299, or a break out of this
									// label, skips to the code that returns 5008.
									unresolved: {
										if (!expected.equals(actual)) {
											int sum = opCounter + 31;
											opState = sum % 128;
											// The parity of opCounter + 31 chooses which of two
											// strings is compared. A match on either one breaks
											// out of the label and yields 5008.
											if (sum % 2 != 0) {
												expected = decodeString(3839, 124, '\0').intern();
												try {
													actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
															.invoke(exception, null);
												} catch (Throwable thrown) {
													Throwable cause = thrown.getCause();
													if (cause != null) {
														throw cause;
													}
													throw thrown;
												}
												if (expected.equals(actual)) {
													break unresolved;
												}
											} else {
												expected = decodeString(317, 24, '\0').intern();
												try {
													actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
															.invoke(exception, null);
												} catch (Throwable thrown) {
													Throwable cause = thrown.getCause();
													if (cause != null) {
														throw cause;
													}
													throw thrown;
												}
												if (expected.equals(actual)) {
													break unresolved;
												}
											}
											expected = decodeString(341, 35, '\0').intern();
											try {
												actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
														.invoke(exception, null);
											} catch (Throwable thrown) {
												Throwable cause = thrown.getCause();
												if (cause != null) {
													throw cause;
												}
												throw thrown;
											}
											if (expected.equals(actual)) {
												int state = opState;
												int common = state & 0x29;
												int merged = -(-(state ^ 0x29 | common));
												// (s & 0x29) + (s | 0x29) equals s + 41. An even
												// total returns 7541 and an odd one 5021. For
												// example, s = 3 gives 44, so the result is 7541.
												int total = (common & merged) + (merged | common);
												opCounter = total % 128;
												if (total % 2 == 0) {
													return 7541;
												}
												return 5021;
											}
											expected = decodeString(376, 20, '\ud87d').intern();
											try {
												actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
														.invoke(exception, null);
											} catch (Throwable thrown) {
												Throwable cause = thrown.getCause();
												if (cause != null) {
													throw cause;
												}
												throw thrown;
											}
											// A match at offset 376, or at any later string down
											// to offset 785, falls out to the final return of
											// 5022.
											if (!expected.equals(actual)) {
												int state = opCounter;
												int mixed = state ^ 0x2b;
												int carry = -(-((state & 0x2b) << 1));
												// The bit mix equals state + 43. Its parity picks
												// which of two strings is compared, and either match
												// returns 5022.
												int total = ((mixed | carry) << 1) - (carry ^ mixed);
												opState = total % 128;
												if (total % 2 != 0) {
													expected = decodeString(22777, 59, '\uae7d').intern();
													try {
														actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																.invoke(exception, null);
													} catch (Throwable thrown) {
														Throwable cause = thrown.getCause();
														if (cause != null) {
															throw cause;
														}
														throw thrown;
													}
													if (expected.equals(actual)) {
														return 5022;
													}
												} else {
													expected = decodeString(396, 44, '\uae7d').intern();
													try {
														actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																.invoke(exception, null);
													} catch (Throwable thrown) {
														Throwable cause = thrown.getCause();
														if (cause != null) {
															throw cause;
														}
														throw thrown;
													}
													if (expected.equals(actual)) {
														return 5022;
													}
												}
												expected = decodeString(440, 30, '\ue1d9').intern();
												try {
													actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
															.invoke(exception, null);
												} catch (Throwable thrown) {
													Throwable cause = thrown.getCause();
													if (cause != null) {
														throw cause;
													}
													throw thrown;
												}
												if (!expected.equals(actual)) {
													int value = opCounter;
													int overlap = value & 0xb;
													// (v ^ 0xb) + 2(v & 0xb) is v + 11, because -~x
													// equals x + 1. So opState becomes (v + 11) % 128.
													opState = (((value | 0xb) & ~overlap) - ~-(-(overlap << 1)) - 1) % 128;
													expected = decodeString(470, 48, '\0').intern();
													try {
														actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																.invoke(exception, null);
													} catch (Throwable thrown) {
														Throwable cause = thrown.getCause();
														if (cause != null) {
															throw cause;
														}
														throw thrown;
													}
													if (!expected.equals(actual)) {
														int current = opState;
														opCounter = ((current ^ 1) + ((current & 1) << 1)) % 128;
														expected = decodeString(518, 48, '\0').intern();
														try {
															actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																	.invoke(exception, null);
														} catch (Throwable thrown) {
															Throwable cause = thrown.getCause();
															if (cause != null) {
																throw cause;
															}
															throw thrown;
														}
														if (!expected.equals(actual)) {
															opState = (opCounter + 93) % 128;
															expected = decodeString(566, 39, '\0').intern();
															try {
																actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																		.invoke(exception, null);
															} catch (Throwable thrown) {
																Throwable cause = thrown.getCause();
																if (cause != null) {
																	throw cause;
																}
																throw thrown;
															}
															if (!expected.equals(actual)) {
																opCounter = (opState + 123) % 128;
																expected = decodeString(605, 43, '\u55d6').intern();
																try {
																	actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																			.invoke(exception, null);
																} catch (Throwable thrown) {
																	Throwable cause = thrown.getCause();
																	if (cause != null) {
																		throw cause;
																	}
																	throw thrown;
																}
																if (!expected.equals(actual)) {
																	int latest = opState;
																	opCounter = ((latest & 0x3b) + (0x3b | latest)) % 128;
																	expected = decodeString(648, 48, '\ue4ca').intern();
																	try {
																		actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																				.invoke(exception, null);
																	} catch (Throwable thrown) {
																		Throwable cause = thrown.getCause();
																		if (cause != null) {
																			throw cause;
																		}
																		throw thrown;
																	}
																	if (!expected.equals(actual)) {
																		int level = opCounter;
																		int low = level & 0x13;
																		int high = -(-(level ^ 0x13 | low));
																		opState = (((low | high) << 1) - (high ^ low)) % 128;
																		expected = decodeString(696, 89, '\0').intern();
																		try {
																			actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																					.invoke(exception, null);
																		} catch (Throwable thrown) {
																			Throwable cause = thrown.getCause();
																			if (cause != null) {
																				throw cause;
																			}
																			throw thrown;
																		}
																		if (!expected.equals(actual)) {
																			int base = opCounter;
																			int part = base & 0x35;
																			int left = (base ^ 0x35 | part) << 1;
																			int right = -((base | 0x35) & ~part);
																			// left + right here is 2(b | 0x35) - (b ^ 0x35),
																			// which is b + 53.
																			opState = (((left | right) << 1) - (right ^ left)) % 128;
																			expected = decodeString(785, 28, '\u7464').intern();
																			try {
																				actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																						.invoke(exception, null);
																			} catch (Throwable thrown) {
																				Throwable cause = thrown.getCause();
																				if (cause != null) {
																					throw cause;
																				}
																				throw thrown;
																			}
																			// A match on the strings at offsets 813 or 834 leads
																			// to the return of 5009 that closes this block.
																			if (!expected.equals(actual)) {
																				expected = decodeString(813, 21, '\u4d22').intern();
																				try {
																					actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																							.invoke(exception, null);
																				} catch (Throwable thrown) {
																					Throwable cause = thrown.getCause();
																					if (cause != null) {
																						throw cause;
																					}
																					throw thrown;
																				}
																				if (!expected.equals(actual)) {
																					int seed = opCounter;
																					int flip = seed & ~0x11 | ~seed & 0x11;
																					int lift = (seed & 0x11) << 1;
																					opState = ((flip & lift) + (lift | flip)) % 128;
																					expected = decodeString(834, 17, '\0').intern();
																					try {
																						actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																								.invoke(exception, null);
																					} catch (Throwable thrown) {
																						Throwable cause = thrown.getCause();
																						if (cause != null) {
																							throw cause;
																						}
																						throw thrown;
																					}
																					if (!expected.equals(actual)) {
																						int origin = opCounter;
																						// (o & 0x52) + (o | 0x52) - 1 is o + 81. Both
																						// strings chosen by its parity return 5009 on a
																						// match.
																						int step = (origin & 0x52) + (origin | 0x52) - 1;
																						opState = step % 128;
																						if (step % 2 != 0) {
																							expected = decodeString(5318, 107, '\u47e7').intern();
																							try {
																								actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																										.invoke(exception, null);
																							} catch (Throwable thrown) {
																								Throwable cause = thrown.getCause();
																								if (cause != null) {
																									throw cause;
																								}
																								throw thrown;
																							}
																							if (expected.equals(actual)) {
																								return 5009;
																							}
																						} else {
																							expected = decodeString(851, 29, '\u47e7').intern();
																							try {
																								actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																										.invoke(exception, null);
																							} catch (Throwable thrown) {
																								Throwable cause = thrown.getCause();
																								if (cause != null) {
																									throw cause;
																								}
																								throw thrown;
																							}
																							if (expected.equals(actual)) {
																								return 5009;
																							}
																						}
																						int point = opCounter;
																						opState = ((point & 0x76) + (point | 0x76) - 1) % 128;
																						expected = decodeString(880, 49, '\0').intern();
																						try {
																							actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																									.invoke(exception, null);
																						} catch (Throwable thrown) {
																							Throwable cause = thrown.getCause();
																							if (cause != null) {
																								throw cause;
																							}
																							throw thrown;
																						}
																						if (!expected.equals(actual)) {
																							int tick = opState;
																							int lowBits = tick & 0x33;
																							int allBits = -(-(tick | 0x33));
																							opCounter = ((lowBits & allBits) + (allBits | lowBits)) % 128;
																							expected = decodeString(929, 33, '\0').intern();
																							try {
																								actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																										.invoke(exception, null);
																							} catch (Throwable thrown) {
																								Throwable cause = thrown.getCause();
																								if (cause != null) {
																									throw cause;
																								}
																								throw thrown;
																							}
																							if (!expected.equals(actual)) {
																								int phase = opState;
																								int shared = phase & 0x39;
																								int joined = -(-(phase ^ 0x39 | shared));
																								// shared + joined reduces to phase + 57. As before,
																								// either string chosen by the parity returns 5009 on
																								// a match.
																								int phaseSum = (shared ^ joined) + ((joined & shared) << 1);
																								opCounter = phaseSum % 128;
																								if (phaseSum % 2 == 0) {
																									expected = decodeString(32047, 100, '\0').intern();
																									try {
																										actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																												.invoke(exception, null);
																									} catch (Throwable thrown) {
																										Throwable cause = thrown.getCause();
																										if (cause != null) {
																											throw cause;
																										}
																										throw thrown;
																									}
																									if (expected.equals(actual)) {
																										return 5009;
																									}
																								} else {
																									expected = decodeString(962, 61, '\0').intern();
																									try {
																										actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																												.invoke(exception, null);
																									} catch (Throwable thrown) {
																										Throwable cause = thrown.getCause();
																										if (cause != null) {
																											throw cause;
																										}
																										throw thrown;
																									}
																									if (expected.equals(actual)) {
																										return 5009;
																									}
																								}
																								expected = decodeString(1023, 42, '\0').intern();
																								try {
																									actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																											.invoke(exception, null);
																								} catch (Throwable thrown) {
																									Throwable cause = thrown.getCause();
																									if (cause != null) {
																										throw cause;
																									}
																									throw thrown;
																								}
																								// A match at offset 1023 also ends at 5009, after
																								// the inner block is skipped.
																								if (!expected.equals(actual)) {
																									expected = decodeString(1065, 16, '\u18c1').intern();
																									try {
																										actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																												.invoke(exception, null);
																									} catch (Throwable thrown) {
																										Throwable cause = thrown.getCause();
																										if (cause != null) {
																											throw cause;
																										}
																										throw thrown;
																									}
																									if (expected.equals(actual)) {
																										int mark = opState;
																										int maskBits = mark & 0x15;
																										// maskBits - ~(m | 0x15) - 1 is m + 21. An even
																										// total returns 4304 and an odd one 5023. opCounter
																										// is then overwritten with (opState + 73) % 128
																										// before returning.
																										int markSum = maskBits - ~(mark ^ 0x15 | maskBits) - 1;
																										opCounter = markSum % 128;
																										result = markSum % 2 == 0 ? 4304 : 5023;
																										mark += 73;
																										opCounter = mark % 128;
																										return result;
																									}
																									expected = decodeString(1081, 21, '\ud08c').intern();
																									try {
																										actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																												.invoke(exception, null);
																									} catch (Throwable thrown) {
																										Throwable cause = thrown.getCause();
																										if (cause != null) {
																											throw cause;
																										}
																										throw thrown;
																									}
																									// A match at offset 1081 skips to the return of
																									// 5024, and so does a match at offset 1102.
																									if (!expected.equals(actual)) {
																										int mark = opCounter;
																										opState = ((mark & ~0x4f | ~mark & 0x4f)
																												+ ((mark & 0x4f) << 1)) % 128;
																										expected = decodeString(1102, 64, '\0').intern();
																										try {
																											actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																													.invoke(exception, null);
																										} catch (Throwable thrown) {
																											Throwable cause = thrown.getCause();
																											if (cause != null) {
																												throw cause;
																											}
																											throw thrown;
																										}
																										if (!expected.equals(actual)) {
																											int marker = opState;
																											int andBits = marker & 0x69;
																											int orBits = marker ^ 0x69 | andBits;
																											// andBits + orBits is marker + 105. Its parity picks
																											// the last string compared: a mismatch returns the
																											// connectivity fallback (5000 or 5004), and a match
																											// returns 5024.
																											int bitSum = (andBits & orBits) + (orBits | andBits);
																											opCounter = bitSum % 128;
																											if (bitSum % 2 == 0) {
																												expected = decodeString(30423, 10, '\ubd1e').intern();
																												try {
																													actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																															.invoke(exception, null);
																												} catch (Throwable thrown) {
																													Throwable cause = thrown.getCause();
																													if (cause != null) {
																														throw cause;
																													}
																													throw thrown;
																												}
																												if (!expected.equals(actual)) {
																													return result;
																												}
																											} else {
																												expected = decodeString(1166, 15, '\ubd1e').intern();
																												try {
																													actual = OobException.class.getMethod(decodeMethodName(nameSeed, nameShift, nameMid), null)
																															.invoke(exception, null);
																												} catch (Throwable thrown) {
																													Throwable cause = thrown.getCause();
																													if (cause != null) {
																														throw cause;
																													}
																													throw thrown;
																												}
																												if (!expected.equals(actual)) {
																													return result;
																												}
																											}
																										}
																									}
																									return 5024;
																								}
																							}
																						}
																					}
																				}
																				return 5009;
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
											return 5022;
										}
									}
									int last = opState;
									int either = last | 0x5d;
									int twice = either << 1;
									int masked = -(~(last & 0x5d) & either);
									opCounter = ((twice & masked) + (masked | twice)) % 128;
									return 5008;
								}
							}
							result = 5020;
						}
					}
				} else {
					int counter = opCounter;
					// This branch is taken when the very first string matches. The counter mix
					// reduces to adding 13 twice, and the result is 5010.
					int flipped = counter & ~0xd | ~counter & 0xd;
					int carry = (counter & 0xd) << 1;
					int state = ((flipped ^ carry) + ((carry & flipped) << 1)) % 128;
					opState = state;
					int common = state & 0xd;
					int merged = state ^ 0xd | common;
					opCounter = ((common ^ merged) + ((common & merged) << 1)) % 128;
					result = 5010;
				}
			}
			return result;
		} catch (Throwable localThrowable) {
			// Checked throwables from the reflective calls leave this method unchanged through
			// rethrowUnchecked, even though the method declares none.
			throw rethrowUnchecked(localThrowable);
		}
	}

  /**
   * Picks the result message for the response or the exception.
   */
  private static String buildMessage(Basic response, OobException exception, String givenMsg) {
		try {
			// opCounter becomes (opState + 43) % 128 before anything else.
			int shift = (opState + 43) % 128;
			opCounter = shift;
			// givenMsg is checked only for null, which decides whether the counters take this
			// extra step of +113 and then +85.
			if (givenMsg != null) {
				int mixed = shift ^ 0x71;
				int state = (((shift & 0x71 | mixed) << 1) - mixed) % 128;
				opState = state;
				int common = state & 0x55;
				int doubled = (state ^ 0x55 | common) << 1;
				int negated = -((state | 0x55) & ~common);
				opCounter = ((doubled & negated) + (doubled | negated)) % 128;
			}

			String msg;

			// The exception takes precedence over the reply, so an exception always gets the same
			// entry that the exception-only constructor uses.
			if (exception != null)
			{
				int counter = opCounter;
				opState = (((counter | 0x31) << 1) - (counter ^ 0x31)) % 128;
				msg = decodeString(0, 53, '\0').intern();
				int state = opState;
				int mixed = state ^ 0x17;
				// The mix reduces to state + 23, because -~(-m) equals 1 - m.
				opCounter = (((state & 0x17 | mixed) << 1) - ~-mixed - 1) % 128;
			} else if (response != null) {
				int state = opState;
				int sum = state + 59;
				opCounter = sum % 128;
				if (sum % 2 == 0)
				{
					int responseCode = response.code;
					throw null;
				}
				// Code 0 gets one of two short entries, picked by the parity of state + 107; every
				// other code gets the 45-character entry at offset 1183.
				if (response.code == 0) {
					int mixed = (state & ~0x6b | ~state & 0x6b) - ~-(-((state & 0x6b) << 1)) - 1;
					opCounter = mixed % 128;
					msg = (mixed % 2 == 0 ? decodeString(26631, 4, '\u984b') : decodeString(1181, 2, '\u984b')).intern();
				}
				else {
					msg = decodeString(1183, 45, '\ua037').intern();
					int counter = opCounter;
					opState = (((counter | 0x2a) << 1) - (counter ^ 0x2a) - 1) % 128;
				}

			} else {
				// With neither a reply nor an exception, a fixed 54-character entry is used.
				msg = decodeString(1228, 54, '\uebeb').intern();
				opState = (opCounter + 63) % 128;
			}

			int counter = opCounter;
			// (c & 0x53) + (c | 0x53) is c + 83. An odd sum first makes a reflective static call
			// on Object, whose name comes from decodeLookupName; both paths then return the same
			// msg.
			int sum = (counter & 0x53) + (counter | 0x53);
			opState = sum % 128;
			if (sum % 2 != 0) {
				try {
					Class<Object> target = Object.class;
					byte base = (byte) 0;
					byte shifted = (byte) (base - 1);
					((Integer) target.getMethod(decodeLookupName(base, shifted, (byte) (shifted + 1)), null).invoke(null, null)).intValue();
					return msg;
				} catch (Throwable localThrowable) {
					// As in mapResponseCode, a wrapped exception from the invoked method is
					// unwrapped, and other throwables are rethrown unchanged.
					Throwable localThrowable2 = localThrowable.getCause();
					if (localThrowable2 != null) {
						throw localThrowable2;
					}
					throw localThrowable;
				}
			}
			return msg;
		} catch (Throwable localThrowable) {
			throw rethrowUnchecked(localThrowable);
		}
	}

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // Erasure makes the cast unchecked, so the throwable leaves as it is, whether checked or not.
    // The RuntimeException return type lets callers write throw rethrowUnchecked(...) so the
    // compiler treats that line as a definite exit.
    throw (T) thrown;
  }
}
