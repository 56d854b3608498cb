/*
 * Wraps one native token handle and serves the CardEngine reads by calling NativeBridge functions
 * through JNA, using small out-parameter arrays or by-reference holders that the native side
 * fills. Most methods pass the native return code to MessageTable.verify, which may throw one of
 * the declared checked exceptions, and then return the first slot of the out-parameter. Two static
 * counters, opState and opStateNext, are recomputed modulo 128 around each call, and the parity of
 * the new value chooses between branches. These counters live in the class, so every instance and
 * thread reads and writes the same pair. Some messages and method names are not stored as literals
 * but are built at run time from static tables by the decode helpers.
 */
package util.device.token.crypto;

import java.lang.reflect.Method;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import util.device.token.CardEngine;
import util.device.token.NativeBridge;
import util.errors2.NativeCallException;
import util.device.MessageTable;

/**
 * Each instance holds one HandlePointer, and every native call in the class receives that pointer
 * as its first argument.
 */
public class BlobStorage implements CardEngine {

	/**
	 * Byte table that decodeName walks when it builds a method name, filled once by
	 * initDecodeTable during class initialization.
	 */
	private static byte[] decodeKey;
	private static int decodeOffset;

	/**
	 * Together with checkEnabled, selects which decodeString loop runs; initTables sets both to
	 * true, so the byte-driven reversed loop is the one taken.
	 */
	private static boolean reverseOrder;
	private static int shiftKey;
	private static boolean checkEnabled;
	/**
	 * Lookup table that decodeString indexes with an input value offset by its key, subtracting
	 * shiftKey from each entry it reads.
	 */
	private static char[] charTable;

	// parity counters updated on every call
	private static int opState;
	private static int opStateNext;

	/**
	 * Shared JNA binding used by every instance; it is assigned from NativeBridge.INSTANCE in the
	 * static block, after both tables are filled.
	 */
	private static NativeBridge library;

	/**
	 * Holds its own copy of the native address, so it does not depend on the Pointer object passed
	 * to the constructor.
	 */
	private HandlePointer handle;

	static {
		// Both tables must be filled before anything calls the decode helpers, so this runs before
		// library is assigned.
		initDecodeTable();
		opState = 0;
		opStateNext = 1;
		initTables();
		library = NativeBridge.INSTANCE;
		int state = opState;
		// Because opState is still 0 here, (0 & 126) + (0 | 126) - 1 gives 125, which is the value
		// opStateNext holds once class setup finishes.
		opStateNext = ((state & 126) + (state | 126) - 1) % 128;
	}

	/**
	 * Pointer subclass that keeps its own static counter pair and key table, so its finalize logic
	 * is independent of the outer class's counters.
	 */
	public static class HandlePointer extends Pointer {

		private static int initKey;
		private static byte[] keyBytes;
		private static int keyOpStateNext;
		private static int keyOpState;

		static {
			initKeyBytes();
			keyOpState = 0;
			keyOpStateNext = 1;
		}

		/**
		 * Creates a new Pointer with the same native address as ptr, read through
		 * Pointer.nativeValue.
		 */
		public HandlePointer(final Pointer ptr) {
			super(Pointer.nativeValue(ptr));
		}

		/**
		 * When the object is collected, this asks the library for the status of this handle and
		 * checks the result with MessageTable.verify. A verify failure is dropped, while any other
		 * throwable is rethrown after the superclass finalizer has run. The parity of keyOpState
		 * decides whether an extra reflective call, whose failures are swallowed, comes before the
		 * superclass finalizer.
		 */
		@Override
		public void finalize() {
			// The bit expression works out to keyOpStateNext + 75; for example, 1 becomes 76,
			// which has even parity.
			int state = keyOpStateNext;
			int mask = state & 75;
			int negateA = ~(state ^ 75 | mask);
			int next = mask - negateA - 1;
			keyOpState = next % 128;
			int parity = next % 2;

			boolean released = false;
			try {
				// Goes through getLibrary, not the field directly, so the outer class's counters
				// also advance as part of finalization.
				MessageTable.verify(BlobStorage.getLibrary().getStatus(this));
				released = parity != 0;
			} catch (IdpException e) {
				// a failed release is ignored
			} catch (Throwable t) {
				try {
					super.finalize();
				} catch (Throwable ignored) {
				}
				throw t;
			}

			// Set only when verify passes and the parity is odd; this path calls super.finalize
			// and then runs a reflective no-argument Object method named by decodeKeyName, with a
			// null receiver.
			if (released) {
				try {
					super.finalize();
					try {
						Object receiver = null;
						byte t0 = 0;
						byte t1 = t0;
						byte t2 = t1;
						String mName = decodeKeyName(t0, t1, t2);
						Method method = Object.class.getMethod(mName);
						Object invokeResult = method.invoke(receiver);
						((Integer) invokeResult).intValue();
					} catch (final Throwable t) {
						Throwable cause = t.getCause();
						if (cause != null) {
							throw cause;
						} else {
							throw t;
						}
					}
				} catch (Throwable ignored) {
				}
			} else {
				try {
					super.finalize();
				} catch (Throwable ignored) {
				}
			}

			// Advances keyOpStateNext from the keyOpState value stored on entry; the two halves
			// sum to current + 77 before the modulo.
			int current = keyOpState;
			int doubled = (current ^ 77 | current & 77) << 1;
			int negated = -(~current & 77 | current & ~77);
			int result = ((doubled | negated) << 1) - (negated ^ doubled);
			keyOpStateNext = result % 128;
			if (result % 2 == 0) {
				int trap = 5 / 0;
			}
		}

		/**
		 * Empty key table with a fixed initKey; decodeKeyName reads bytes from keyBytes past the
		 * first character.
		 */
		private static void initKeyBytes() {
			keyBytes = new byte[]{};
			initKey = 8;
		}

		/**
		 * Builds lenOffset * 3 + 8 bytes. The first byte is a value derived from keyOffset, and
		 * each later byte adds the next keyBytes entry plus 3 to a running sum that starts at an
		 * index derived from start. The bytes then become a String through the deprecated hibyte
		 * constructor with a high byte of 0.
		 */
		private static String decodeKeyName(int start, short lenOffset, short keyOffset) {
			int b = 104 - keyOffset * 2;
			int a = 3 - start * 3;
			byte[] arr = keyBytes;
			byte[] chars = new byte[(lenOffset * 3) + 8];
			int endIndex = chars.length - 1;
			int i = -1;
			// With a null table, the running value is shifted by the start offset instead of being
			// read from the array.
			if (arr == null) {
				b = a + b + 3;
			}
			while (true) {
				i++;
				a++;
				chars[i] = (byte) b;
				if (i == endIndex) {
					return new String(chars, 0);
				}
				b = b + arr[a] + 3;
			}
		}
	}

	/**
	 * Only copies the address into a HandlePointer; no native call is made here.
	 */
	public BlobStorage(Pointer handle) {
		super();
		this.handle = new HandlePointer(handle);
	}

	/**
	 * Advances opState to opStateNext + 5 modulo 128. For example, right after class setup, 125 +
	 * 5 = 130, which becomes 2.
	 */
	public static NativeBridge getLibrary() {
		int state = opStateNext;
		int mask = state & 5;
		int negateA = ~(state ^ 5 | mask);
		int next = mask - negateA - 1;
		opState = next % 128;
		int parity = next % 2;

		NativeBridge lib = library;

		if (parity != 0) {
			int trap = 0 / 0;
		}
		return lib;
	}

	/**
	 * Asks the native side for a buffer pointer and its length. When the call returns 0 and the
	 * length is positive, it copies that many bytes starting at offset 0. Any other return code
	 * gives null, and that code is not passed to verify.
	 */
	@Override
	public byte[] readBytes() {
		try {
			PointerByReference pbr = new PointerByReference();
			IntByReference ibr = new IntByReference();

			// pbr receives the native buffer address and ibr its length; both are read only after
			// a zero result.
			int read_result = library.getSessionInfo(handle, pbr, ibr);
			byte[] bb = null;

			if (read_result == 0) {
				int opState_ = opState;
				int mask = opState_ & 9;
				int negateA = ~(opState_ ^ 9 | mask);
				int next = mask - negateA - 1;
				opStateNext = next % 128;

				if (next % 2 == 0) {
					ibr.getValue();
					throw null;
				}

				if (ibr.getValue() > 0) {
					Pointer pp = pbr.getValue();
					int ss = ibr.getValue();

					try {
						// The argument array matches getByteArray(long offset, int length): slot 0
						// holds offset 0L and slot 1 holds the reported length.
						Object[] classMethodTable = new Object[2];
						classMethodTable[1] = ss;
						classMethodTable[0] = 0L;

						String s = "";
						Class clsToLoad = Class.forName(s);
						Method m = clsToLoad.getMethod("getByteArray", long.class, int.class);

						// Invoked with the native Pointer pp as the receiver, so the result is a
						// Java copy of ss bytes read from that address.
						Object rawInvokeResult = m.invoke((Object) pp, classMethodTable);
						bb = (byte[]) rawInvokeResult;
					} catch (final Throwable t) {
						// Unwraps the reflective wrapper so the caller sees the exception thrown
						// inside getByteArray rather than InvocationTargetException.
						Throwable cause = t.getCause();
						if (cause != null) {
							throw cause;
						} else {
							throw t;
						}
					}

					int state = opState;
					opStateNext = ((state ^ 43) + ((state & 43) << 1)) % 128;
				}
			}
			int out_53 = opStateNext + 53;
			opState = out_53 % 128;
			if (out_53 % 2 != 0) {
				int trap = 24 / 0;
			}
			return bb;
		} catch (final Throwable t) {
			// rethrow$ lets checked exceptions escape unchanged from a method that declares none.
			throw rethrow$(t);
		}
	}

	/**
	 * Reads the count through readIndex into a one-slot int array and returns that slot after
	 * verify accepts the native result.
	 */
	@Override
	public int getCount() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
		int state = opStateNext;
		int next = (state & ~31 | ~state & 31) - ~((state & 31) << 1) - 1;
		opState = next % 128;

		int result;
		if (next % 2 != 0) {
			int[] count_ret = new int[0];
			MessageTable.verify(library.readIndex(handle, count_ret));
			result = count_ret[0];
		} else {
			int[] count_ret = new int[1];
			MessageTable.verify(library.readIndex(handle, count_ret));
			result = count_ret[0];
		}
		int out_89 = opState;
		int part1 = (out_89 ^ 89 | out_89 & 89) << 1;
		int part2 = -(~out_89 & 89 | out_89 & ~89);
		int deltaNext89 = (part1 ^ part2) + ((part2 & part1) << 1);
		opStateNext = (deltaNext89) % 128;

		return result;
	}

	/**
	 * Fills a fixed 3-byte buffer via readBlock, and the prefix is only returned when verify does
	 * not throw.
	 */
	@Override
	public byte[] readPrefix() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
		int out_91 = opState;
		opStateNext = ((out_91 & ~91 | ~out_91 & 91) - ~-(-((out_91 & 91) << 1)) - 1) % 128;

		byte[] retval = new byte[3];

		MessageTable.verify(library.readBlock(handle, retval));

		int state = opState;
		int diff = state ^ 73;
		opStateNext = (((state & 73 | diff) << 1) - ~-diff - 1) % 128;
		return retval;
	}

	/**
	 * Maps the native flag to a byte. A flag of 1 returns 1. A flag of 2 returns 2 or 3 depending
	 * on the parity of opState + 81: with opState 0 the sum is 81, which is odd, so it returns 2,
	 * and with opState 1 the sum is even, so it returns 3. Any other flag raises
	 * IdpRuntimeException with a decoded message.
	 */
	@Override
	public byte readFlagByte() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
		int state_a = opState;
		int mask = state_a & 29;
		int m0 = (state_a ^ 29 | mask) << 1;
		int c0 = -((state_a | 29) & ~mask);
		opStateNext = ((m0 & c0) + (c0 | m0)) % 128;

		int[] param = new int[1];

		MessageTable.verify(library.readFlags(handle, param));

		int flag = param[0];
		if (flag == 1) {
			int in_22 = opState;
			int x1 = (in_22 ^ 109 | in_22 & 109) << 1;
			int x2 = -(~in_22 & 109 | in_22 & ~109);
			int x3 = (((x1 | x2) << 1) - (x2 ^ x1)) % 128;
			opStateNext = x3;
			int x4 = x3 & 15;
			int x5 = ((x3 ^ 15 | x4) << 1) - (~x4 & (x3 | 15));
			opState = x5 % 128;
			if (x5 % 2 != 0) {
				throw null;
			}
			return (byte) 1;
		}
		if (flag != 2) {
			// The message is built by decodeString from key 127 and the static tables, and
			// interned before it is thrown.
			throw new IdpRuntimeException(decodeString(127, null, null, "").intern());
		}
		int s0 = opState;
		int s1 = s0 + 81;
		opStateNext = s1 % 128;
		int s2 = s1 % 2 == 0 ? 3 : 2;

		int s3 = s0 & 103;
		int s4 = -(-(s0 ^ 103 | s3));
		int s5 = (s3 & s4) + (s4 | s3);
		opStateNext = s5 % 128;
		if (s5 % 2 == 0) {
			throw null;
		}
		return (byte) s2;
	}

	/**
	 * Lets fetchWithBuffer fill an int array whose length depends on the counter parity: 2 slots
	 * when m1 is odd and 3 otherwise. The whole array is returned.
	 */
	@Override
	public int[] readIntArray() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
		int state = opStateNext;
		int state51 = 99;
		int mask = state & state51;
		int m1 = ((state ^ state51 | mask) << 1) - ((state | state51) & ~mask);
		opState = m1 % 128;

		int[] params;

		int operation_result;

		if (m1 % 2 != 0) {
			params = new int[2];
			operation_result = library.fetchWithBuffer(handle, params);
		}
		else {
			params = new int[3];
			operation_result = library.fetchWithBuffer(handle, params);
		}

		// Verification happens after the buffer is filled, so on failure the partly filled array
		// is discarded.
		MessageTable.verify(operation_result);

		int state70 = opState;
		int mask70 = state70 & 37;
		int delta70_2 = -(-(state70 ^ 37 | mask70));
		int delta70_3 = ((mask70 | delta70_2) << 1) - (delta70_2 ^ mask70);
		opStateNext = delta70_3 % 128;

		if (delta70_3 % 2 == 0) {
			throw null;
		}
		return params;
	}

	/**
	 * Returns the single value readStatus writes, after verify; opState is first advanced to
	 * opStateNext + 109 modulo 128 by the bit sum.
	 */
	@Override
	public int getStatus() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
		int state = opStateNext;
		int temp1 = state & ~109 | ~state & 109;
		int temp2 = (state & 109) << 1;
		opState = ((temp1 ^ temp2) + ((temp2 & temp1) << 1)) % 128;

		int[] status_params = new int[1];

		int result_val = library.readStatus(handle, status_params);

		MessageTable.verify(result_val);

		int next_int_01 = status_params[0];

		int next_int_02 = opState;

		int mbn_var3_a = next_int_02 & ~113 | ~next_int_02 & 113;
		int mbn_var3_b = (next_int_02 & 113) << 1;

		opStateNext = ((mbn_var3_a ^ mbn_var3_b) + ((mbn_var3_b & mbn_var3_a) << 1)) % 128;

		return next_int_01;
	}

	/**
	 * Same out-parameter pattern as getStatus, but through readResultBuffer; both counter updates
	 * add 27.
	 */
	@Override
	public int getRevision() throws DeviceFingerprintException, PasswordManagerException, IdpStorageException, NativeCallException {
		int state = opState;
		int temp63 = state & 27;
		opStateNext = (temp63 + (state ^ 27 | temp63)) % 128;

		int[] revReg = new int[1];

		MessageTable.verify(library.readResultBuffer(handle, revReg));
		int out_124 = revReg[0];

		int state124 = opState;
		opStateNext = ((state124 ^ 27) + ((state124 & 27) << 1)) % 128;
		return out_124;
	}

	/**
	 * Both branches issue the same one-byte readBytes call; only the counter parity, v0 + 5,
	 * decides which one runs.
	 */
	@Override
	public byte readTag() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
		int v0 = opState;
		int v3 = ((v0 | 6) << 1) - (v0 ^ 6) - 1;

		byte retByteVal;
		opStateNext = (v3) % 128;
		if (v3 % 2 == 0) {
			byte[] register1 = new byte[1];
			MessageTable.verify((library.readBytes(handle, register1)));
			retByteVal = register1[0];
		} else {
			byte[] activeByte = new byte[1];
			MessageTable.verify((library.readBytes(handle, activeByte)));
			retByteVal = activeByte[0];
		}

		int stashByte = opState;
		int v7 = stashByte & 49;
		int v8 = (stashByte | 49) & ~v7;
		int v9 = v8 + (v7 << 1);
		opStateNext = v9 % 128;

		if (v9 % 2 == 0) {
			throw null;
		}

		return retByteVal;
	}

	/**
	 * Returns the one int readSlots writes, once verify has accepted the return code.
	 */
	@Override
	public int getFlags() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
		int initializeThisState = opState;
		int do_value = initializeThisState & ~49 | ~initializeThisState & 49;
		int do_shift = (initializeThisState & 49) << 1;
		opStateNext = (((do_value | do_shift) << 1) - (do_shift ^ do_value)) % 128;

		int[] returnThis = new int[1];

		MessageTable.verify(library.readSlots(handle, returnThis));

		int out_14 = returnThis[0];

		int next_state_4 = opState;
		int next_state_5 = (next_state_4 & 22) + (next_state_4 | 22) - 1;
		opStateNext = next_state_5 % 128;
		if (next_state_5 % 2 == 0) {
			int y = 84 / 0;
		}
		return out_14;
	}

	/**
	 * Passes a zeroed one-byte buffer to writeAttribute and returns whatever byte the native side
	 * leaves in it.
	 */
	public byte readMarkerByte() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
		opState = (opStateNext + 113) % 128;

		byte[] b0 = new byte[1];

		MessageTable.verify(library.writeAttribute(handle, b0));

		byte out_44 = b0[0];

		int next_int_02 = opState;

		int mbn_var3_a = next_int_02 & 103;
		int mbn_var3_b = (next_int_02 | 103) & ~mbn_var3_a;
		int mbn_var3_c = -(-(mbn_var3_a << 1));

		opStateNext = ((mbn_var3_b & mbn_var3_c) + (mbn_var3_c | mbn_var3_b)) % 128;

		return out_44;
	}

	/**
	 * Reads through readCounter. The parity of opState + 75 picks the branch, and the odd branch
	 * reads slot 0 of a one-slot array.
	 */
	@Override
	public int getCounter() throws DeviceFingerprintException, PasswordManagerException, IdpStorageException, NativeCallException {
		int state = opState;
		int internalBool = state ^ 75;
		int valueT2 = (state & 75 | internalBool) << 1;
		int valueW = -internalBool;
		int valueA = (valueT2 ^ valueW) + ((valueT2 & valueW) << 1);
		opStateNext = valueA % 128;

		int x;

		if (valueA % 2 == 0) {
			int[] out_18 = new int[0];
			MessageTable.verify(library.readCounter(handle, out_18));
			x = out_18[1];
		} else {
			int[] out_18 = new int[1];
			MessageTable.verify(library.readCounter(handle, out_18));
			x = out_18[0];
		}

		return x;
	}

	/**
	 * opState + 109 sets both the next counter and the branch; for example, opState 20 gives 129,
	 * which is odd, but the two branches are identical.
	 */
	@Override
	public int getSize() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
		int x = opState + 109;
		opStateNext = x % 128;

		int x1;

		if (x % 2 == 0) {
			int[] out_30 = new int[1];
			MessageTable.verify(library.readData(handle, out_30));
			x1 = out_30[0];
		} else {
			int[] out_30 = new int[1];
			MessageTable.verify(library.readData(handle, out_30));
			x1 = out_30[0];
		}
		return x1;
	}

	/**
	 * Returns the internal HandlePointer itself, not a copy, so callers share the address that
	 * finalize later passes to the library.
	 */
	public Pointer getNativeHandle() {
		int ton = opStateNext;
		int mask = ton | 57;
		int temp1 = mask << 1;
		int temp2 = -(~(ton & 57) & mask);
		int newState = (temp1 ^ temp2) + ((temp2 & temp1) << 1);
		opState = newState % 128;
		if (newState % 2 != 0) {
			throw null;
		}
		return handle;
	}

	/**
	 * Queries readFirstValue. If the native code equals the branch-specific sentinel, the method
	 * returns false without verifying. Otherwise verify runs, and true is returned only when the
	 * first value is 1 and opState + 23 is odd.
	 */
	@Override
	public boolean isValid() throws DeviceFingerprintException, PasswordManagerException, IdpStorageException, NativeCallException {
		int state = opState;
		int mask = state & 45;
		int combined = -(-(state ^ 45 | mask));
		boolean retVal = true;
		int next = (mask ^ combined) + ((combined & mask) << 1);
		opStateNext = next % 128;
		int parity = next % 2;
		boolean result = false;
		int[] firstValueRet;

		int returnVal;

		// Leaving this labelled block skips the early false return and goes on to verification.
		check: {
			if (parity == 0) {
				firstValueRet = new int[0];
				returnVal = library.readFirstValue(handle, firstValueRet);
				if (returnVal != 68) {
					break check;
				}
			} else {
				firstValueRet = new int[1];
				returnVal = library.readFirstValue(handle, firstValueRet);
				if (returnVal != -127) {
					break check;
				}
			}
			int current = opState;
			int prev = (current ^ 95 | current & 95) << 1;
			int negated = -(~current & 95 | current & ~95);
			int prev4 = ((prev | negated) << 1) - (negated ^ prev);
			opStateNext = prev4 % 128;
			if (prev4 % 2 == 0) {
				int y = 69 / 0;
			}
			return false;
		}
		MessageTable.verify(returnVal);
		// Any first value other than 1 leaves result at false and only advances the counter.
		if (firstValueRet[0] == 1) {
			int current = opState;
			int sum = (current ^ 23) + ((current & 23) << 1);
			opStateNext = sum % 128;
			result = sum % 2 == 0 ? false : retVal;
		} else {
			int current = opStateNext;
			int low = current & 3;
			opState = (((current | 3) & ~low) + (low << 1)) % 128;
		}
		int last = opStateNext;
		int lastNext = (last & 110) + (last | 110) - 1;
		opState = lastNext % 128;
		if (lastNext % 2 != 0) {
			throw null;
		}
		return result;
	}

	/**
	 * Calls exchangeData with a probe buffer. When the return code matches the branch's sentinel
	 * and statuses[0] reports a positive size, it calls again with a buffer of exactly that size.
	 * A verify failure is rewrapped as IdpException code 1010, and a one-byte result of 0 with
	 * status 1 yields null.
	 */
	@Override
	public byte[] readSecret() throws IdpException {
		try {
			int inBool = opStateNext;

			int state_1 = inBool & 85;
			int state_3 = state_1 + (inBool ^ 85 | state_1);
			opState = state_3 % 128;

			byte[] returnValue;
			int[] statuses;
			int x;

			fetch: {
				if (state_3 % 2 != 0) {
					returnValue = new byte[0];
					statuses = new int[0];
					x = library.exchangeData(handle, returnValue, statuses);
					if (x != 53) {
						break fetch;
					}
				} else {
					returnValue = new byte[1];
					statuses = new int[1];
					x = library.exchangeData(handle, returnValue, statuses);
					if (x != -102) {
						break fetch;
					}
				}
				int state_38 = opStateNext;
				opState = ((state_38 ^ 115) + ((state_38 & 115) << 1)) % 128;
				// The size comes from the first call's status slot; a size of zero or less keeps
				// the probe buffer and the first return code.
				int size = statuses[0];
				if (size > 0) {
					opState = (((state_38 | 115) << 1) - (state_38 ^ 115)) % 128;
					// retry with a buffer of the reported size
					returnValue = new byte[size];
					// The second call overwrites x, so verify below checks the retry rather than
					// the probe.
					x = library.exchangeData(handle, returnValue, statuses);
					int temp_stash = opStateNext;
					int mat_coef = (temp_stash ^ 117 | temp_stash & 117) << 1;
					int mat_index_other = -(~temp_stash & 117 | temp_stash & ~117);
					opState = ((mat_coef ^ mat_index_other) + ((mat_index_other & mat_coef) << 1)) % 128;
				}
			}

			try {
				MessageTable.verify(x);
			} catch (NativeCallException e) {
				int code = e.getCode();
				String message;
				try {
					byte zero = (byte) 0;
					// The message text comes from a no-argument NativeCallException method whose
					// name decodeName builds, invoked reflectively on the caught exception.
					message = (String) NativeCallException.class.getMethod(decodeName(zero, zero, zero)).invoke(e);
				} catch (final Throwable t) {
					Throwable cause = t.getCause();
					if (cause != null) {
						throw cause;
					}
					throw t;
				}
				Object[] args = new Object[0];
				// Keeps the native error code and the original exception as context, with an empty
				// argument array.
				throw new IdpException(1010, code, e, message, args);
			}

			// A status of 1 together with a leading zero byte marks an empty secret, reported to
			// the caller as null.
			if (statuses[0] == 1) {
				int state_73 = opState;
				int state_73_1 = ((state_73 & ~63 | ~state_73 & 63) + ((state_73 & 63) << 1)) % 128;
				opStateNext = state_73_1;
				if (returnValue[0] == 0) {
					int state_73_2 = (-2 - ~(((state_73_1 | 16) << 1) - (state_73_1 ^ 16))) % 128;
					opState = state_73_2;
					int state_73_3 = state_73_2 & 97;
					int state_73_4 = state_73_2 ^ 97 | state_73_3;
					opStateNext = ((state_73_3 & state_73_4) + (state_73_4 | state_73_3)) % 128;
					returnValue = null;
				}
			}

			int state_90 = (opStateNext + 19) % 128;
			opState = state_90;
			int state_90_1 = state_90 & 43;
			int state_90_2 = state_90 | 43;
			int state_90_3 = (state_90_1 & state_90_2) + (state_90_2 | state_90_1);
			opStateNext = state_90_3 % 128;
			if (state_90_3 % 2 == 0) {
				int y = 20 / 0;
			}
			return returnValue;
		} catch (final Throwable t) {
			throw rethrow$(t);
		}
	}

	/**
	 * Reads one byte via readAttribute. opStateNext becomes opState + 51, and afterwards opState
	 * becomes that value plus 17.
	 */
	public byte readKeyByte() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
		int state = opState;

		int val = state + 51;

		opStateNext = (val) % 128;

		byte[] attemptResultBytes = new byte[1];

		MessageTable.verify(library.readAttribute(handle, attemptResultBytes));

		byte store = attemptResultBytes[0];
		val = opStateNext;
		opState = ((val ^ 17) + ((val & 17) << 1)) % 128;
		return store;
	}

	/**
	 * Turns either bytes or chars into text through charTable with key and shiftKey. With
	 * reverseOrder set, str2 is read as ISO-8859-1 bytes from last to first, and each byte plus
	 * key indexes the table, with shiftKey subtracted from the entry.
	 */
	private static String decodeString(int key, int[] indexes, String str1, String str2) {
		try {
			byte[] bytes = null;
			if (str2 != null) {
				int state = opState + 55;
				int next = state % 128;
				opStateNext = (next);
				if ((state % 2) == 0) {
					str2.getBytes("ISO-8859-1");
					throw null;
				} else {
					bytes = str2.getBytes("ISO-8859-1");
				}
			}

			char[] chars = null;
			if (str1 != null)
				chars = str1.toCharArray();

			char[] table = charTable;
			int shift = shiftKey;
			// The flags are copied into locals once, so the branch choice is fixed for the whole
			// call.
			int reverse = (reverseOrder) ? 1 : 0;
			int check = (checkEnabled) ? 1 : 0;

			if (reverse != 0) {
				int len = bytes.length;
				char[] result = new char[len];

				for (int i = 0; i < len; i++) {
					int pos = len - 1 - i;
					int value = table[bytes[pos] + key] - shift;
					result[i] = (char) value;
				}

				return new String(result);
			} else if (check != 0) {
				int len = chars.length;
				char[] result = new char[len];

				for (int i = 0; i < len; ) {
					int opStateLocal = opState;

					int opState_1_temp = opStateLocal + 111;
					int opState_1 = (opState_1_temp) % 128;
					opStateNext = opState_1;

					if (opState_1_temp % 2 == 0) {
						int pos_1 = len << i;
						int table_offset_1 = chars[pos_1];
						int offset_1 = table_offset_1 % key;
						int table_value_1 = table[offset_1];
						table_value_1 = table_value_1 / shift;
						char ch_1 = (char) table_value_1;
						result[i] = ch_1;
						i += 23;
					} else {
						int pos = len - 1 - i;
						int table_offset = chars[pos];
						int offset = table_offset - key;
						int table_value = table[offset];
						table_value = table_value - shift;
						char ch = (char) table_value;
						result[i] = ch;
						i += 1;
					}

				}
				return new String(result);
			} else {
				// Fallback branch: the same reverse mapping, but driven by the indexes array.
				int len = indexes.length;
				char[] result = new char[len];

				for (int i = 0; i < len; i++) {
					int pos = len - 1 - i;
					int table_offset = indexes[pos];
					int offset = table_offset - key;
					int table_value = table[offset];
					table_value = table_value - shift;
					char ch = (char) table_value;
					result[i] = ch;
				}
				return new String(result);
			}
		} catch (final Throwable t) {
			throw rethrow$(t);
		}
	}

	/**
	 * Empty name table plus a fixed offset used by decodeName.
	 */
	private static void initDecodeTable() {
		decodeKey = new byte[]{};
		decodeOffset = 50;
	}

	/**
	 * Public, so a later call resets the decodeString tables and flags to these same values.
	 */
	public static void initTables() {
		charTable = new char[]{};
		shiftKey = 146;
		reverseOrder = true;
		checkEnabled = true;
	}

	/**
	 * Produces 10 - val * 4 bytes. The first byte is derived from len, and each later byte
	 * subtracts the next decodeKey entry and 7 from the running value, starting at index 4 -
	 * controlVar * 4.
	 */
	private static String decodeName(byte len, int controlVar, byte val) {
		byte[] data = decodeKey;
		int index = 4 - controlVar * 4;
		int modulus = 103 - len * 2;
		int sizeKey = val * 4;

		byte[] strBytes = new byte[10 - sizeKey];
		int strSize = 9 - sizeKey;
		int strIndex = 0;

		// With no table, the running value and start index are adjusted once instead of being read
		// from the array.
		if (data == null) {
			modulus = modulus + -index - 7;
			index++;
		}

		while (true) {
			strBytes[strIndex] = (byte) modulus;
			if (strIndex == strSize) {
				return new String(strBytes, 0);
			}
			strIndex++;
			byte current = data[index];
			index++;
			modulus = modulus + -current - 7;
		}
	}

	// throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The unchecked cast to T is erased at run time, so the original throwable propagates
		// as-is while the signature claims to return a RuntimeException.
		throw (T) thrown;
	}

}
