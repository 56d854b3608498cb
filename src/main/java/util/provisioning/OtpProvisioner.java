/*
 * Provisions and deletes OTP tokens through a ProvisioningResultProvider (store) and a
 * DeviceTokenHandle (callback) held by the TokenProvisioner superclass. startProvisioning records
 * the retry count and queues a ProvisionTask on the AsyncTask thread pool. Its executeProvisioning
 * fetches a result, checks its type against protocolVersion, binds it to the handle, writes the
 * version and retry count, wraps any extra key, removes the onlineURL item and has the listener
 * build the Token; handleResult then reports success or error. deleteToken runs a similar binding
 * sequence synchronously and removes the device item. The static stateIndex and stateCounter are
 * shared by every instance and both threads; most methods advance them modulo 128 and branch on
 * their parity.
 */
package util.provisioning;

import android.os.AsyncTask;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import util.device.token.CipherMode;
import util.device.token.DeviceTokenHandle;
import util.errors3.FormattedRuntimeException;
import util.otp.TokenProvisioner;
import util.errors2.Environment;
import util.errors2.NativeCallException;
import util.crypto.block.CharCipher;
import util.device.SecureCodec;
import util.provisioning2.ProvisioningResult;
import util.provisioning2.ProvisioningResultProvider;
import util.token.ProvisionCallback;

public class OtpProvisioner extends TokenProvisioner {

	/**
	 * Byte table read by decodeMethodName; initTables replaces the null with an empty array when
	 * the class loads.
	 */
	private static byte[] keyBytes = null;

	private static int seed;

	// Counters mixed by the obfuscated control flow
	private static int stateIndex;
	/**
	 * Starts at 1 while stateIndex starts at 0. Most bitwise updates of the pair reduce to adding
	 * a constant, since 2*(c|d) - (c^d) equals c + d.
	 */
	private static int stateCounter;

	/**
	 * Key passed to CharCipher.permute and multiplied into each character's XOR in decryptString.
	 */
	private static long obfuscationKey;

	/**
	 * Compared with each ProvisioningResult's type and written under CipherMode.PROTOCOL_VERSION;
	 * a result of any other type is rejected.
	 */
	private byte protocolVersion = 1;

	/**
	 * Overwritten by startProvisioning before its task is queued; executeProvisioning reads it
	 * through getRetryCount and stores it under CipherMode.RETRY_COUNT.
	 */
	private int retryCount = 1;

	static {
		// Runs once at class load, so the tables exist before any decoding method is called.
		initTables();
		stateIndex = 0;
		stateCounter = 1;
		obfuscationKey = -6911655173613068865L;
	}

	/**
	 * Runs on the calling thread and rejects versions at V5 or above. It then fetches a result,
	 * checks its type, binds it to the handle, rewrites the protocol version and any extra key,
	 * and finally removes the deviceID item. The result is released on both the normal and the
	 * failing path. The outer catch passes every throwable through unchanged, so checked
	 * exceptions leave without being declared.
	 */
	@java.lang.Override
	public void deleteToken(String deviceID, int requestedVersion) throws IdpNetworkException, IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
		try {
			int counter = stateCounter;
			int masked = counter & 0x1d;
			// Reduces to stateCounter + 29; with the initial stateCounter of 1 this is 30, which
			// is even and selects the else branch.
			int next = ((counter ^ 0x1d | masked) << 1) - ~-((counter | 0x1d) & ~masked) - 1;
			stateIndex = next % 128;
			// Only protocol versions below V5 are processed; the others fall through to the exception
			validated: {
				// Both branches check the same two arguments against the same V5 limit; they
				// differ only in how the boxed version is built.
				if (next % 2 != 0) {
					SecureCodec.requireAllNotNull(deviceID);
					Object[] values = new Object[1];
					values[0] = requestedVersion;
					SecureCodec.requireAllNotNull(values);
					if (requestedVersion >= MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion()) {
						// Breaking out of the labelled block skips all work and lands on the
						// IllegalArgumentException after it.
						break validated;
					}
				} else {
					SecureCodec.requireAllNotNull(deviceID);
					SecureCodec.requireAllNotNull(Integer.valueOf(requestedVersion));
					if (requestedVersion >= MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion()) {
						break validated;
					}
				}

				ProvisioningResult result = null;
				opened: {
					try {
						result = store.getResult();
					} catch (IdpProvisioningException e) {
						// A provider failure propagates before any handle has been bound, so
						// nothing needs releasing yet.
						throw e;
					}
					int current = stateCounter;
					int low = current & 0x25;
					int merged = -(-(current ^ 0x25 | low));
					stateIndex = ((low & merged) + (merged | low)) % 128;
				}

				// Protocol version check
				if (result.getType() != this.protocolVersion) {
					throw new IllegalStateException(decryptString("").intern());
				}

				// From here on a failure reaches the catch below, which releases the result before
				// rethrowing.
				try {
					// An attached debugger aborts deletion before the handle is bound or written.
					if (Environment.getChainProvider().isDebuggerAttached()) {
						throw new FormattedRuntimeException(decryptString("").intern());
					}
					result.bind(callback);
					byte version = this.protocolVersion;
					callback.write(CipherMode.PROTOCOL_VERSION, TokenProvisioner.toByteArray(version));
					if (result.hasExtra()) {
						int current = stateIndex;
						stateCounter = (((current | 0x44) << 1) - (current ^ 0x44) - 1) % 128;
						callback.wrapKey(result.getExtraKey(), result.getExtraValue());
						stateCounter = (stateIndex + 37) % 128;
					}
					// Removal comes last, so the item is removed only after binding and both
					// writes have succeeded.
					callback.removeItem(deviceID);
				} catch (Throwable failure) {
					// Only the failing path releases here; the success path releases after the try
					// block.
					result.release();
					stateIndex = (stateCounter + 125) % 128;
					throw failure;
				}
				stateCounter = (stateIndex + 67) % 128;
				result.release();
				int current = stateCounter;
				int low = current & 0x1f;
				stateIndex = (low - ~-(-(current ^ 0x1f | low)) - 1) % 128;
				int latest = stateCounter;
				stateIndex = ((latest & 0x71) - ~-(-(latest | 0x71)) - 1) % 128;
				return;
			}
			// Reached only through break validated, that is, when requestedVersion is V5 or above.
			throw new IllegalArgumentException(decryptString("").intern());
		} catch (Throwable undeclared) {
			// rethrow's erased cast lets checked exceptions escape unchanged.
			throw rethrow(undeclared);
		}
	}

	/**
	 * Sets an empty array rather than leaving null, so decodeMethodName takes its non-null branch.
	 */
	private static void initTables() {
		keyBytes = new byte[]{};
		seed = 96;
	}

	// Builds a method name from the key table
	private static String decodeMethodName(short first, byte second, short third) {
		// Output has 8 - 2*first bytes, so first 0 gives 8 bytes. The first byte is third*4 + 104.
		// Each later byte adds table[index] + 3 to the previous value, with index starting at
		// second + 5.
		int length = first * 2;
		int index = second + 4;
		byte[] table = keyBytes;
		int value = third * 4 + 104;
		byte[] out = new byte[8 - length];
		int last = 7 - length;
		int position;
		if (table == null) {
			position = 0;
			value = value + index + 3;
		} else {
			position = 0;
		}
		while (true) {
			index++;
			out[position] = (byte) value;
			if (position == last) {
				// With hibyte 0 the String(byte[], int) constructor maps each byte to the char
				// with the same low eight bits.
				return new String(out, 0);
			}
			position++;
			value = value + table[index] + 3;
		}
	}

	private static String decryptString(String s) {
		// In-place char array manipulation
		Object chars = s;
		if (s != null) {
			stateIndex = (stateCounter + 17) % 128;
			chars = s.toCharArray();
		}
		char[] input = (char[]) chars;
		char[] array = CharCipher.permute(obfuscationKey, input);
		for (int i = 4; i < array.length; i++) {
			stateCounter = (stateIndex + 109) % 128;
			array[i] = (char) (int) (array[i] ^ array[i % 4] ^ (i - 4) * obfuscationKey);
		}
		return new String(array, 4, array.length - 4);
	}

	/**
	 * Produces no random data: it returns TokenProvisioner.toByteArray of the given int, which
	 * executeProvisioning uses to encode the retry count.
	 */
	public static byte[] generateSalt(int length) {
		int counter = stateCounter;
		// (c & 0x2e) + (c | 0x2e) equals c + 46, so next is stateCounter + 45.
		int next = (counter & 0x2e) + (counter | 0x2e) - 1;
		stateIndex = next % 128;
		int parity = next % 2;
		byte[] bytes = TokenProvisioner.toByteArray(length);
		if (parity != 0) {
			int trap = 45 / 0;
		}
		return bytes;
	}

	/**
	 * Same encoding as generateSalt; executeProvisioning calls it with the protocol version
	 * widened to int.
	 */
	public static byte[] generateBytes(int length) {
		int counter = stateCounter;
		// Reduces to stateCounter + 77.
		int next = ((counter ^ 0x4d | counter & 0x4d) << 1) - ~-(~counter & 0x4d | counter & ~0x4d) - 1;
		stateIndex = next % 128;
		int parity = next % 2;
		byte[] bytes = TokenProvisioner.toByteArray(length);
		if (parity != 0) {
			int trap = 85 / 0;
		}
		return bytes;
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so no check occurs. The RuntimeException return
		// type lets callers write throw rethrow(x) as a terminal statement.
		throw (T) thrown;
	}

	/**
	 * Carries one provisioning request to the executor. As an inner class it reaches the outer
	 * provisioner's store, handle, version and retry count through the static accessors, passing
	 * OtpProvisioner.this.
	 */
	public class ProvisionTask extends AsyncTask<Void, Void, ProvisioningOutcome> {

		private static int taskSeed;
		private static byte[] taskKeyBytes = null;
		private static int tempCounter;
		private static int stepCounter;
		/**
		 * Source table for decodeArray, which copies length chars from it starting at array[0].
		 */
		private static char[] charTable;

		private String onlineURL;
		/**
		 * Passed with onlineURL to listener.createToken; onlineURL also names the item removed
		 * from the handle.
		 */
		private byte[] offlineURL;
		private ProvisionCallback listener;

		static {
			initCharTable();
			tempCounter = 0;
			stepCounter = 1;
			charTable = new char[]{};
		}

		/**
		 * onlineURL and offlineURL are read only in executeProvisioning; listener is also used by
		 * handleResult.
		 */
		public ProvisionTask(String onlineURL, int requestedVersion, byte[] offlineURL,
			ProvisionCallback listener) {
			this.onlineURL = onlineURL;
			this.offlineURL = offlineURL;
			this.listener = listener;
		}

		// Builds a method name from the task's key table
		private static String decodeLookupName(short first, byte second, int third) {
			// Output has 4*first + 8 bytes. The first byte is second*4 + 104, and each later byte
			// adds table[index] + 3, with index starting at third*2 + 4.
			int scaled = first * 4;
			byte[] table = taskKeyBytes;
			int index = third * 2 + 4;
			int value = second * 4 + 104;
			byte[] out = new byte[scaled + 8];
			int last = scaled + 7;
			int position = -1;
			if (table == null) {
				value = value + last + 3;
				index++;
			}
			while (true) {
				position++;
				out[position] = (byte) value;
				if (position == last) {
					return new String(out, 0);
				}
				value = value + table[index] + 3;
				index++;
			}
		}

		/**
		 * array holds four ints: start offset in charTable, length, a delta subtracted from every
		 * char, and a rotation count. The steps run in a fixed order: copy, key-driven shift,
		 * rotation, reversal, subtraction.
		 */
		private static String decodeArray(int[] array, boolean invertArray, String s) throws UnsupportedEncodingException {
			// In-place char array manipulation
			stepCounter = (tempCounter + 109) % 128;
			// When s is null there are no key bytes and the shift step below is skipped.
			byte[] keyBytes = (byte[]) (s != null ? s.getBytes("") : s);

			int index = 0;
			int start = array[0];
			int length = array[1];
			int delta = array[2];
			int swap = array[3];

			char[] table = charTable;
			char[] decodedChars = new char[length];
			System.arraycopy(table, start, decodedChars, 0, length);

			if (keyBytes != null) {
				tempCounter = (stepCounter + 105) % 128;
				char[] shifted = new char[length];
				char keyShift = '\0';
				for (int i = 0; i < length; i++) {
					if (keyBytes[i] == 1) {
						int current = tempCounter = (stepCounter + 97) % 128;
						// Each char is doubled, gains 1 where the key byte is 1, and loses the
						// previous output char. For example, chars 10 and 20 with key bytes 1 and
						// 0 give 21, then 40 - 21 = 19.
						shifted[i] = (char) ((decodedChars[i] << 1) + 1 - keyShift);
						stepCounter = (current + 15) % 128;
					} else {
						shifted[i] = (char) ((decodedChars[i] << 1) - keyShift);
					}
					keyShift = shifted[i];
				}
				decodedChars = shifted;
			}

			if (swap > 0) {
				// Rotate by swap positions
				char[] copy = new char[length];
				System.arraycopy(decodedChars, 0, copy, 0, length);
				// For length 5 and swap 2, offset is 3 and "abcde" becomes "cdeab": the first swap
				// chars move to the end.
				int offset = length - swap;
				System.arraycopy(copy, 0, decodedChars, offset, swap);
				System.arraycopy(copy, swap, decodedChars, 0, offset);
			}

			if (invertArray) {
				char[] reversed = new char[length];
				int i = 0;
				while (i < length) {
					int next = stepCounter + 85;
					tempCounter = next % 128;
					if (next % 2 != 0) {
						reversed[i] = decodedChars[length >>> i >> 1];
						i += 54;
						continue;
					}
					// Maps index i to length - i - 1, reversing the chars.
					reversed[i] = decodedChars[length - i - 1];
					i++;
				}
				decodedChars = reversed;
			}

			if (delta > 0) {
				for (; index < length; index++) {
					tempCounter = (stepCounter + 13) % 128;
					// With delta 3 a char 'd' becomes 'a'.
					decodedChars[index] -= array[2];
				}
			}

			return new String(decodedChars);
		}

		private static void initCharTable() {
			taskKeyBytes = new byte[]{};
			taskSeed = 56;
		}

		/**
		 * Runs on an executor thread. Both parity branches call executeProvisioning once, and any
		 * throwable that escapes is rethrown unchanged via sneakyThrow.
		 */
		@java.lang.Override
		public ProvisioningOutcome doInBackground(Void... args) {
			try {
				int counter = stepCounter;
				// (c & 0x15) + (c | 0x15) is c + 21; with stepCounter 1 that is 22, even, so the
				// else branch runs.
				int next = (counter & 0x15) + (counter | 0x15);
				tempCounter = next % 128;
				int parity = next % 2;
				ProvisioningOutcome result;
				if (parity != 0) {
					result = executeProvisioning(args);
					try {
						Class<Object> type = Object.class;
						byte zero = (byte) 0;
						byte same = (byte) zero;
						((Integer) type.getMethod(decodeLookupName(zero, same, (byte) same), new Class[0]).invoke(null, new Object[0])).intValue();
					} catch (Throwable thrown) {
						Throwable cause = thrown.getCause();
						if (cause != null) {
							throw cause;
						}
						throw thrown;
					}
				} else {
					result = executeProvisioning(args);
				}
				tempCounter = (stepCounter + 63) % 128;
				return result;
			} catch (Throwable undeclared) {
				throw sneakyThrow(undeclared);
			}
		}

		/**
		 * AsyncTask calls this on the main thread with doInBackground's outcome, so listener
		 * callbacks arrive there.
		 */
		@java.lang.Override
		public void onPostExecute(ProvisioningOutcome result) {
			int counter = stepCounter;
			int next = (counter ^ 0x4b) - ~-(-((counter & 0x4b) << 1)) - 1;
			tempCounter = next % 128;
			int parity = next % 2;
			handleResult(result);
			if (parity != 0) {
				throw null;
			}
		}

		/**
		 * An outcome carrying an exception goes to onError; otherwise its token and parameters go
		 * to onSuccess.
		 */
		public void handleResult(ProvisioningOutcome result) {
			int counter = stepCounter;
			int low = counter & 0x1b;
			int flipped = (counter | 0x1b) & ~low;
			int carry = -(-(low << 1));
			// Reduces to stepCounter + 27.
			int next = ((flipped | carry) << 1) - (flipped ^ carry);
			tempCounter = next % 128;
			if (next % 2 != 0) {
				result.getException();
				throw null;
			}
			if (result.getException() != null) {
				int current = tempCounter;
				int masked = current & 0x49;
				int rest = (current | 0x49) & ~masked;
				int doubled = -(-(masked << 1));
				stepCounter = (((rest | doubled) << 1) - (rest ^ doubled)) % 128;
				listener.onError(result.getException());
				int latest = stepCounter;
				int flippedBits = latest ^ 0x57;
				int shiftedBits = (latest & 0x57 | flippedBits) << 1;
				int negated = -flippedBits;
				tempCounter = ((shiftedBits & negated) + (shiftedBits | negated)) % 128;
			} else {
				listener.onSuccess(result.getToken(), result.getParameters());
				int current = tempCounter;
				stepCounter = (((current | 0x53) << 1) - (current ^ 0x53)) % 128;
			}
			int current = tempCounter;
			stepCounter = (((current | 0x73) << 1) - (current ^ 0x73)) % 128;
		}

		/**
		 * Returns an outcome instead of throwing on IdpException or a type mismatch, so those
		 * reach listener.onError. Any other throwable releases the result and propagates.
		 */
		public ProvisioningOutcome executeProvisioning(Void... args) {
			try {
				stepCounter = (tempCounter + 27) % 128;
				ProvisioningResult result = null;
				ProvisioningOutcome outcome;
				boolean compatible;
				try {
					result = OtpProvisioner.getConfig(OtpProvisioner.this).getResult();
					// A differing type skips every handle write; the outcome then holds an
					// IdpProvisioningException.
					compatible = result.getType() == OtpProvisioner.getProtocolVersion(OtpProvisioner.this);
					if (!compatible) {
						outcome = new ProvisioningOutcome(new IdpProvisioningException(decodeArray(new int[]{}, true,
							"").intern()), null, null);
					} else {
						// getAuthSession, getTokenStore, getSession, getActiveSession and
						// getRequestSession all return the same callback field, so every write
						// below goes to one handle.
						result.bind(OtpProvisioner.getAuthSession(OtpProvisioner.this));

						byte version = OtpProvisioner.getProtocolVersion(OtpProvisioner.this);
						OtpProvisioner.getTokenStore(OtpProvisioner.this).write(CipherMode.PROTOCOL_VERSION, OtpProvisioner.generateBytes(version));

						// Encodes the retry count set by startProvisioning and stores it under
						// RETRY_COUNT.
						final byte[] saltBytes = OtpProvisioner.generateSalt(OtpProvisioner.getRetryCount(OtpProvisioner.this));
						OtpProvisioner.getSession(OtpProvisioner.this).write(CipherMode.RETRY_COUNT, saltBytes);

						if (result.hasExtra()) {
							int current = stepCounter;
							int masked = current & 0x2d;
							int rest = (current | 0x2d) & ~masked;
							int doubled = -(-(masked << 1));
							tempCounter = (((rest | doubled) << 1) - (rest ^ doubled)) % 128;
							OtpProvisioner.getActiveSession(OtpProvisioner.this).wrapKey(result.getExtraKey(), result.getExtraValue());
							tempCounter = (-2 - ~(stepCounter + 118)) % 128;
						}

						OtpProvisioner.getRequestSession(OtpProvisioner.this).removeItem(onlineURL);
						// Built only after the handle has been bound, written and cleared of the
						// onlineURL item.
						final Token token = listener.createToken(onlineURL, offlineURL);
						Map<String, String> attributes = result.getAttributes();
						outcome = new ProvisioningOutcome(null, token, attributes);
					}
				} catch (IdpException e) {
					ProvisioningOutcome failure = new ProvisioningOutcome(e, null, null);
					// result stays null if getResult itself threw, leaving nothing to release.
					if (result != null) {
						result.release();
						int current = stepCounter;
						tempCounter = (((current | 2) << 1) - (current ^ 2) - 1) % 128;
					}
					int current = stepCounter;
					int doubled = (current ^ 0x3d | current & 0x3d) << 1;
					int negated = -(~current & 0x3d | current & ~0x3d);
					tempCounter = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
					// Returned rather than thrown, so handleResult reports it through onError.
					return failure;
				} catch (Throwable thrown) {
					if (result != null) {
						result.release();
						int current = tempCounter;
						stepCounter = ((current ^ 0xf) + ((current & 0xf) << 1)) % 128;
					}
					throw thrown;
				}

				// The mismatch outcome was built inside the try, but its result is only released
				// here, before returning.
				if (!compatible) {
					tempCounter = (stepCounter + 17) % 128;
					result.release();
					int current = stepCounter;
					tempCounter = (((current ^ 0x77 | current & 0x77) << 1) - (~current & 0x77 | current & ~0x77)) % 128;
					int latest = tempCounter;
					int next = (latest & 0x3f) + (latest | 0x3f);
					stepCounter = next % 128;
					if (next % 2 == 0) {
						int trap = 56 / 0;
					}
					return outcome;
				}

				int current = tempCounter;
				int next = ((current | 0x3e) << 1) - (current ^ 0x3e) - 1;
				stepCounter = next % 128;
				int parity = next % 2;
				// Success path release; the mismatch and exception paths release earlier.
				result.release();
				if (parity == 0) {
					throw null;
				}
				int step = stepCounter;
				tempCounter = ((step ^ 0x11) + ((step & 0x11) << 1)) % 128;
				int latest = stepCounter;
				int mixed = ((latest ^ 0x77 | latest & 0x77) << 1) - (~latest & 0x77 | latest & ~0x77);
				tempCounter = mixed % 128;
				if (mixed % 2 != 0) {
					throw null;
				}
				return outcome;
			} catch (Throwable undeclared) {
				throw sneakyThrow(undeclared);
			}
		}

		// Rethrows any throwable without declaring it
		private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

	/**
	 * Returns cls.callback, the handle passed to the constructor.
	 */
	public static DeviceTokenHandle getSession(final OtpProvisioner cls) {
		try {
			int index = stateIndex;
			// (i ^ 0x45) + 2*(i & 0x45) equals i + 69; with stateIndex 30 this gives 99, odd,
			// which skips the reflective call.
			int sum = (index & ~0x45 | ~index & 0x45) + ((index & 0x45) << 1);
			stateCounter = sum % 128;
			int parity = sum % 2;
			DeviceTokenHandle result = cls.callback;
			if (parity == 0) {
				try {
					Class<Object> type = Object.class;
					byte zero = (byte) 0;
					byte minusOne = (byte) (zero - 1);
					((Integer) type.getMethod(decodeMethodName(zero, minusOne, (byte) (minusOne + 1)), new Class[0]).invoke(null, new Object[0])).intValue();
				} catch (Throwable thrown) {
					Throwable cause = thrown.getCause();
					if (cause != null) {
						throw cause;
					}
					throw thrown;
				}
			}
			int counter = stateCounter;
			int masked = counter & 0x73;
			int merged = -(-(counter ^ 0x73 | masked));
			int next = ((masked | merged) << 1) - (merged ^ masked);
			stateIndex = next % 128;
			if (next % 2 != 0) {
				throw null;
			}
			return result;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Returns cls.callback with no branch. stateIndex is first set to stateCounter + 31, then
	 * overwritten with stateCounter + 5.
	 */
	public static DeviceTokenHandle getActiveSession(final OtpProvisioner cls) {
		int counter = stateCounter;
		stateIndex = (counter + 31) % 128;
		DeviceTokenHandle result = cls.callback;
		int masked = counter & 5;
		int doubled = (counter ^ 5 | masked) << 1;
		int negated = -((counter | 5) & ~masked);
		stateIndex = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
		return result;
	}

	/**
	 * Returns the same callback handle. stateIndex becomes stateCounter + 125, and stateCounter
	 * becomes that plus 51, both modulo 128.
	 */
	public static DeviceTokenHandle getRequestSession(final OtpProvisioner cls) {
		try {
			int counter = stateCounter;
			int index = stateIndex = ((counter ^ 0x7d) + ((counter & 0x7d) << 1)) % 128;
			DeviceTokenHandle handle = cls.callback;
			int next = index + 51;
			stateCounter = next % 128;
			if (next % 2 == 0) {
				try {
					Class<Object> type = Object.class;
					byte zero = (byte) 0;
					byte minusOne = (byte) (zero - 1);
					((Integer) type.getMethod(decodeMethodName(zero, minusOne, (byte) (minusOne + 1)), new Class[0]).invoke(null, new Object[0])).intValue();
					return handle;
				} catch (Throwable throwable) {
					Throwable cause = throwable.getCause();
					if (cause != null) throw cause;
					throw throwable;
				}
			}
			return handle;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	public static DeviceTokenHandle getTokenStore(final OtpProvisioner cls) {
		int index = stateIndex;
		// Reduces to stateIndex + 23.
		int next = (index & ~0x17 | ~index & 0x17) + ((index & 0x17) << 1);
		stateCounter = next % 128;
		int parity = next % 2;
		DeviceTokenHandle handle = cls.callback;
		if (parity == 0) {
			throw null;
		}
		int masked = index & 0x51;
		int flipped = (index | 0x51) & ~masked;
		int carry = masked << 1;
		int sum = (flipped & carry) + (flipped | carry);
		stateCounter = sum % 128;
		if (sum % 2 == 0) {
			int trap = 17 / 0;
		}
		return handle;
	}

	/**
	 * Returns the provider that executeProvisioning fetches results from; deleteToken reads the
	 * same field directly.
	 */
	public static ProvisioningResultProvider getConfig(final OtpProvisioner ootpProvisioner) {
		int counter = stateCounter;
		int index = ((counter ^ 0x51) - ~-(-((counter & 0x51) << 1)) - 1) % 128;
		stateIndex = index;
		ProvisioningResultProvider result = ootpProvisioner.store;
		int masked = index & 0x63;
		stateCounter = (masked + (index ^ 0x63 | masked)) % 128;
		return result;
	}

	/**
	 * Returns the count last set by startProvisioning, or 1 if it was never called.
	 */
	public static int getRetryCount(final OtpProvisioner cls) {
		int counter = stateCounter;
		int flipped = counter & ~0x19 | ~counter & 0x19;
		int carry = (counter & 0x19) << 1;
		int next = (flipped & carry) + (carry | flipped);
		stateIndex = next % 128;
		int parity = next % 2;
		int count = cls.retryCount;
		if (parity != 0) {
			throw null;
		}
		return count;
	}

	public static DeviceTokenHandle getAuthSession(final OtpProvisioner cls) {
		int shifted = stateCounter + 70;
		// ~s + 2s equals s - 1, so stateIndex becomes stateCounter + 69.
		int index = (~shifted + (shifted << 1)) % 128;
		stateIndex = index;
		DeviceTokenHandle handle = cls.callback;
		int next = (index & ~0x5f | ~index & 0x5f) + ((index & 0x5f) << 1);
		stateCounter = next % 128;
		if (next % 2 == 0) {
			int trap = 87 / 0;
		}
		return handle;
	}

	/**
	 * executeProvisioning reads this twice: once for the type check and once for the value written
	 * to the handle.
	 */
	public static byte getProtocolVersion(OtpProvisioner cls) {
		try {
			int next = stateIndex + 51;
			stateCounter = next % 128;
			int parity = next % 2;
			byte val = cls.protocolVersion;
			if (parity == 0) {
				try {
					Class<Object> type = Object.class;
					byte zero = (byte) 0;
					byte minusOne = (byte) (zero - 1);
					((Integer) type.getMethod(decodeMethodName(zero, minusOne, (byte) (minusOne + 1)), new Class[0]).invoke(null, new Object[0])).intValue();
				} catch (Throwable thrown) {
					Throwable cause = thrown.getCause();
					if (cause != null) {
						throw cause;
					}
					throw thrown;
				}
			}
			return val;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Returns as soon as the task is queued; the outcome reaches listener later. deviceID becomes
	 * the task's onlineURL and otpURL its offlineURL. retryCount is written before queuing, but a
	 * later call can overwrite it.
	 */
	public void startProvisioning(String deviceID, int requestedVersion, int retryCount, byte[] otpURL, ProvisionCallback listener) {
		int counter = stateCounter;
		int masked = counter & 0x1d;
		int merged = -(-(counter | 0x1d));
		stateIndex = (((masked | merged) << 1) - (merged ^ masked)) % 128;
		SecureCodec.requireAllNotNull(deviceID);
		SecureCodec.requireAllNotNull(Integer.valueOf(requestedVersion));
		SecureCodec.requireAllNotNull(listener);
		this.retryCount = retryCount;

		ProvisionTask task = new ProvisionTask(deviceID, requestedVersion, otpURL, listener);
		// THREAD_POOL_EXECUTOR lets several tasks run at once, and all of them share the static
		// counters and this instance's retryCount.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		int index = stateIndex;
		int low = index & 0x33;
		int high = index | 0x33;
		stateCounter = ((low & high) + (high | low)) % 128;
	}

	/**
	 * Both arguments go to TokenProvisioner, which exposes them as the store and callback fields
	 * read throughout this class.
	 */
	public OtpProvisioner(ProvisioningResultProvider store, DeviceTokenHandle callback) {
		super(store, callback);
	}

}
