/*
 * Produces one-time codes and related outputs for a soft CAP token by passing authentication
 * input, PIN, challenge, amounts or a secure string to a native session. Each public OTP method
 * checks its arguments, requires PIN input through ScrambledSecrets, calls ensureInitialized to
 * build the native context and then the session on first use, and wraps the session's String
 * result in a StringHolder. Storage, validation and password-manager failures are rethrown as
 * IdpRuntimeException with a message read through reflection, and StringDecoder.release runs after
 * every session call. Two static counters, shared by all instances, are updated as the methods
 * run, and message texts come from two static decoders.
 */
package util.cap;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapDevice;

import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import util.secret.ScrambledSecrets;
import util.device.SecureCodec;
import util.device.StringHolder;
import util.a.y.tokencallback.CurrencyData;
import util.platform.jna.bridge.NativeContext;
import util.platform.jna.bridge.NativeOperations;
import util.errors3.FormattedRuntimeException;
import util.error.ValidationException;
import util.a.y.auth.AuthInputImpl;
import util.errors2.NativeCallException;
import util.errors2.Environment;
import util.errors2.StringDecoder;
import util.device.token.CardEngine;
import util.device.token.TokenKeyInfo;

/**
 * Each instance keeps its own lazily built native context and session, while the counters and
 * decoding tables below are static and therefore shared by every instance.
 */
public class CapDeviceImpl implements SoftCapDevice {
	// Encoded bytes read by decryptString
	private static byte[] stringData = null;
	private static int stringKey;
	// Counters updated throughout; their parity guards the "throw null" paths
	private static int flowIndex = 0;
	private static int flowTemp = 1;
	// Encoded characters read by decodeString
	private static char[] charTable = new char[0];
	/**
	 * Built by createSession from deviceConfig and null until ensureInitialized first runs, so
	 * every OTP method calls ensureInitialized before touching it.
	 */
	protected NativeOperations session;
	/**
	 * Null until createDeviceConfig runs; ensureInitialized uses this null check to decide whether
	 * the context and session still need building.
	 */
	protected NativeContext deviceConfig;
	protected CapConfig config;
	protected CardEngine storage;
	protected TokenKeyInfo keyStore;

	static {
		// Runs once at class load, so stringData is in place before any reflective message lookup
		// calls decryptString.
		initStringData();
	}

	public CapDeviceImpl(CapTokenImpl token, CapConfig configuration) throws IdpStorageException,
			PasswordManagerException, DeviceFingerprintException {
		SecureCodec.requireAllNotNull(token);
		SecureCodec.requireAllNotNull(configuration);

		this.config = configuration;
		// Storage and key store are taken from the token once here; later calls use these
		// references, not the token.
		this.storage = token.getStorage();
		this.keyStore = token.getKeyStore();
	}

	private int configFlags() {
		int entryState = flowIndex;
		// (s & 0x21) + (s | 0x21) equals s + 33, so with flowIndex 10 this stores 43.
		flowTemp = ((entryState & 0x21) + (entryState | 0x21)) % 128;
		// Only bits 0x80 and 0x20 survive the mask, so the result is 0, 32, 128 or 160; flags 0xFF
		// give 0xA0.
		int flags = config.getFlags() & 0xa0;
		int exitState = flowIndex;
		int exitMask = exitState & 0x4f;
		int exitMerged = exitState | 0x4f;
		// 2 * (s | 0x4f) - (s ^ 0x4f) reduces to s + 79.
		int exitNext = ((exitMask | exitMerged) << 1) - (exitMerged ^ exitMask);
		flowTemp = exitNext % 128;
		if (exitNext % 2 == 0) {
			throw null;
		}
		return flags;
	}

	@Override
	public SecureString getOtpMode1(AuthInput authInput, SecureString securePin, SecureString strChallenge,
			Currency currency) throws IdpException {
		try {
			int entryState = flowTemp;
			int entryMask = entryState & 0x37;
			// Double negation leaves (s ^ 0x37) | (s & 0x37), which is s | 0x37; the next line
			// then yields s + 55, so 1 becomes 56.
			int entryMerged = -(-(entryState ^ 0x37 | entryMask));
			int entryNext = ((entryMask | entryMerged) << 1) - (entryMerged ^ entryMask);
			flowIndex = entryNext % 128;
			challengeCheck: {
				// Leaving amountRequired by break means a challenge is mandatory and must be
				// non-null; falling through to the block's end means this mode takes none, so the
				// challenge passed in is dropped.
				amountRequired: {
					if (entryNext % 2 != 0) {
						Object[] inputArgs = new Object[0];
						inputArgs[1] = authInput;
						SecureCodec.requireAllNotNull(inputArgs);
						Object[] pinArgs = new Object[0];
						pinArgs[0] = securePin;
						SecureCodec.requireAllNotNull(pinArgs);
						if (isMode1AmountRequired()) {
							break amountRequired;
						}
					} else {
						SecureCodec.requireAllNotNull(authInput);
						SecureCodec.requireAllNotNull(new Object[] { securePin });
						if (isMode1AmountRequired()) {
							break amountRequired;
						}
					}
					int skipState = flowTemp;
					int skipMixed = skipState ^ 0x5b;
					int skipShifted = (skipState & 0x5b | skipMixed) << 1;
					int skipNegated = -skipMixed;
					// Works out to (flowTemp + 91) % 128.
					flowIndex = ((skipShifted ^ skipNegated) + ((skipShifted & skipNegated) << 1)) % 128;
					// The challenge is discarded when no amount is required, so the session
					// receives null even if the caller supplied one.
					strChallenge = null;
					break challengeCheck;
				}
				if (strChallenge == null) {
					throw new IllegalArgumentException(decodeString(new int[] {}, false, "").intern());
				}
			}

			// Currency follows the same rule as the challenge: mandatory when required, otherwise
			// forced to null so no amount bytes are sent.
			if (this.isMode1CurrencyRequired()) {
				if (currency == null) {
					throw new IllegalArgumentException(decodeString(new int[] {}, false, "").intern());
				}
			} else {
				int currencyState = flowIndex;
				int currencyMixed = currencyState ^ 0x27;
				// Since ~-m equals m - 1, the expression is 2 * (s | 0x27) - (s ^ 0x27), that is s
				// + 39; the next statement adds 53 more.
				int currencyNext = (((currencyState & 0x27 | currencyMixed) << 1) - ~-currencyMixed - 1) % 128;
				flowTemp = currencyNext;
				flowIndex = ((currencyNext & 0x36) + (currencyNext | 0x36) - 1) % 128;

				currency = null;
			}

			String challenge;
			if (strChallenge != null) {
				int challengeState = flowTemp;
				// 2 * (s | 0x22) - (s ^ 0x22) is s + 34, and ~x + 2x on the next line is x - 1, so
				// challengeNext is s + 33.
				int challengeSum = ((challengeState | 0x22) << 1) - (challengeState ^ 0x22);
				int challengeNext = ~challengeSum + (challengeSum << 1);
				flowIndex = challengeNext % 128;
				if (challengeNext % 2 != 0) {
					strChallenge.toString();
					throw null;
				}
				// The session API takes plain Strings, so the challenge text is copied out of the
				// SecureString here.
				challenge = strChallenge.toString();
				int challengeAfter = flowTemp;
				flowIndex = ((challengeAfter & 0x4b) + (challengeAfter | 0x4b)) % 128;
			} else {
				challenge = null;
			}

			byte[] amount;
			if (currency != null) {
				int amountState = flowIndex;
				int amountMask = amountState & 9;
				int amountMerged = amountState ^ 9 | amountMask;
				// (s & 9) + (s | 9) is s + 9.
				flowTemp = ((amountMask & amountMerged) + (amountMerged | amountMask)) % 128;
				// Converts the currency into the byte form passed as the amount argument of
				// encryptData.
				amount = CurrencyData.getCurrencyData(currency);
				int amountAfter = flowIndex;
				int amountAfterMask = amountAfter & 0x21;
				flowTemp = (amountAfterMask + (amountAfter ^ 0x21 | amountAfterMask)) % 128;
			} else {
				amount = null;
			}

			// Runs after the argument checks and before the session is built, so input errors
			// surface before any native setup.
			ScrambledSecrets.requirePinInput(authInput, this.storage);

			StringHolder otp;
			try {
				// Builds the native context and session on the first call; later calls reuse them.
				ensureInitialized();
				// The cast needs the caller's AuthInput to be an AuthInputImpl; any other
				// implementation fails with ClassCastException.
				String result = this.session.encryptData((AuthInputImpl) authInput, securePin.toString(), challenge,
						amount);
				otp = new StringHolder(result);
			} catch (IdpStorageException e) {
				String message;
				try {
					// The exception's message is fetched by invoking a no-argument method, whose
					// name decryptString builds, through reflection; that text becomes the message
					// of the IdpRuntimeException thrown below.
					message = (String) IdpStorageException.class
							.getMethod(decryptString((short) 0, (short) 0, (byte) 0), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					// Method.invoke wraps whatever the target throws in InvocationTargetException,
					// so its cause is rethrown when present; a lookup failure without a cause is
					// rethrown as it is.
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				// The original exception is kept as the cause of the wrapper.
				throw new IdpRuntimeException(e, message, new Object[0]);
			} catch (ValidationException e) {
				String message;
				try {
					message = (String) ValidationException.class
							.getMethod(decryptString((short) 0, (short) 0, (byte) 0), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpRuntimeException(e, message, new Object[0]);
			} catch (PasswordManagerException e) {
				String message;
				try {
					message = (String) PasswordManagerException.class
							.getMethod(decryptString((short) 0, (short) 0, (byte) 0), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpRuntimeException(e, message, new Object[0]);
			} finally {
				// Runs on success and on every failure path, once the session call has finished.
				StringDecoder.release();
			}
			int exitState = flowTemp;
			int exitMerged = exitState | 0x59;
			int exitShifted = exitMerged << 1;
			int exitNegated = -(~(exitState & 0x59) & exitMerged);
			// Reduces to s + 89; the next block adds 41 to that.
			int exitIndex = ((exitShifted & exitNegated) + (exitNegated | exitShifted)) % 128;
			flowIndex = exitIndex;
			int exitMask = exitIndex & 0x29;
			int exitCombined = -(-(exitIndex ^ 0x29 | exitMask));
			int exitNext = (exitMask & exitCombined) + (exitMask | exitCombined);
			flowTemp = exitNext % 128;
			if (exitNext % 2 == 0) {
				throw null;
			}
			// The StringHolder is handed back as the SecureString result.
			return otp;
		} catch (Throwable thrown) {
			// Any throwable from the body, checked or not, leaves unchanged through sneakyThrow;
			// the throw keyword only satisfies the compiler, because sneakyThrow never returns.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public SecureString getOtpMode2(AuthInput authInput) throws IdpException {
		try {
			SecureCodec.requireAllNotNull(authInput);
			ScrambledSecrets.requirePinInput(authInput, this.storage);

			StringHolder otp;
			try {
				ensureInitialized();

				// Same sequence as getOtpMode1, but getInfo receives only the auth input, with no
				// PIN string, challenge or amount.
				String result = this.session.getInfo((AuthInputImpl) authInput);
				otp = new StringHolder(result);
			} catch (IdpStorageException e) {
				String message;
				try {
					message = (String) IdpStorageException.class
							.getMethod(decryptString((short) 0, (short) 0, (byte) 0), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpRuntimeException(e, message, new Object[0]);
			} catch (ValidationException e) {
				String message;
				try {
					message = (String) ValidationException.class
							.getMethod(decryptString((short) 0, (short) 0, (byte) 0), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpRuntimeException(e, message, new Object[0]);
			} catch (PasswordManagerException e) {
				String message;
				try {
					message = (String) PasswordManagerException.class
							.getMethod(decryptString((short) 0, (short) 0, (byte) 0), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpRuntimeException(e, message, new Object[0]);
			} finally {
				StringDecoder.release();
			}
			int exitState = flowTemp;
			int exitShifted = (exitState ^ 0x2b | exitState & 0x2b) << 1;
			int exitNegated = -(~exitState & 0x2b | exitState & ~0x2b);
			// 2 * (s | 0x2b) - (s ^ 0x2b) gives s + 43; the two following steps add 37 and then
			// 59.
			int exitIndex = (((exitShifted | exitNegated) << 1) - (exitNegated ^ exitShifted)) % 128;
			flowIndex = exitIndex;
			int exitTemp = (((exitIndex ^ 0x25 | exitIndex & 0x25) << 1)
					- (exitIndex & ~0x25 | ~exitIndex & 0x25)) % 128;
			flowTemp = exitTemp;
			int exitMask = exitTemp & 0x3b;
			int exitCombined = -(-(exitTemp ^ 0x3b | exitMask));
			int exitNext = (exitMask & exitCombined) + (exitCombined | exitMask);
			flowIndex = exitNext % 128;
			if (exitNext % 2 != 0) {
				throw null;
			}
			return otp;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public SecureString getOtpMode2Tds(AuthInput authInput, List<SecureString> strAmounts) throws IdpException {
		try {
			flowTemp = (flowIndex + 87) % 128;
			SecureCodec.requireAllNotNull(authInput);

			SecureCodec.requireAllNotNull(strAmounts);
			// Rejects lists that are empty, longer than ten, or without a non-empty entry, before
			// the PIN check runs.
			validateSecureStrings(strAmounts);

			ScrambledSecrets.requirePinInput(authInput, this.storage);

			StringHolder otp;
			try {
				int size = strAmounts.size();
				// Each amount becomes a plain String in list order, so the array length equals the
				// list size.
				String[] amounts = new String[size];
				int loopState = flowTemp;
				flowIndex = (((loopState | 0x58) << 1) - (loopState ^ 0x58) - 1) % 128;
				int index = 0;
				while (index < size) {
					int stepState = flowTemp;
					int stepMask = stepState & 0x33;
					int stepMerged = -(-(stepState ^ 0x33 | stepMask));
					flowIndex = (((stepMask | stepMerged) << 1) - (stepMerged ^ stepMask)) % 128;
					amounts[index] = strAmounts.get(index).toString();
					int lowBit = index & 1;
					// Adds one to index: for 2, (3 | 0) + 0 is 3; for 3, (2 | 1) + 1 is 4.
					index = (index ^ 1 | lowBit) + lowBit;
					int stepAfter = flowTemp;
					flowIndex = (((stepAfter | 0x67) << 1) - (stepAfter ^ 0x67)) % 128;
				}

				ensureInitialized();

				// computeDigest receives the auth input and all amounts together in a single call.
				String result = this.session.computeDigest((AuthInputImpl) authInput, amounts);
				otp = new StringHolder(result);
			} catch (IdpStorageException e) {
				String message;
				try {
					message = (String) IdpStorageException.class
							.getMethod(decryptString((short) 0, (short) 0, (byte) 0), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpRuntimeException(e, message, new Object[0]);
			} catch (ValidationException e) {
				String message;
				try {
					message = (String) ValidationException.class
							.getMethod(decryptString((short) 0, (short) 0, (byte) 0), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpRuntimeException(e, message, new Object[0]);
			} catch (PasswordManagerException e) {
				String message;
				try {
					message = (String) PasswordManagerException.class
							.getMethod(decryptString((short) 0, (short) 0, (byte) 0), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpRuntimeException(e, message, new Object[0]);
			} finally {
				StringDecoder.release();
			}
			int exitState = flowIndex;
			int exitMixed = exitState ^ 0x73;
			int exitShifted = (exitState & 0x73) << 1;
			// The inner expression equals s + 115 and is stored in flowTemp; 113 is then added to
			// give exitNext.
			int exitNext = (flowTemp = (((exitMixed | exitShifted) << 1) - (exitShifted ^ exitMixed)) % 128) + 113;
			flowIndex = exitNext % 128;
			if (exitNext % 2 != 0) {
				throw null;
			}
			return otp;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public SecureString getOtpMode3(AuthInput authInput, SecureString secureString) throws IdpException {
		try {
			SecureCodec.requireAllNotNull(authInput);
			SecureCodec.requireAllNotNull(new Object[] { secureString });
			ScrambledSecrets.requirePinInput(authInput, this.storage);

			StringHolder output;

			try {
				ensureInitialized();

				// The secure string's text goes to the session's decryptString together with the
				// auth input.
				String result = this.session.decryptString((AuthInputImpl) authInput, secureString.toString());
				output = new StringHolder(result);
			} catch (IdpStorageException e) {
				String message;
				try {
					message = (String) IdpStorageException.class
							.getMethod(decryptString((short) 0, (short) 0, (byte) 0), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpRuntimeException(e, message, new Object[0]);
			} catch (ValidationException e) {
				String message;
				try {
					message = (String) ValidationException.class
							.getMethod(decryptString((short) 0, (short) 0, (byte) 0), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpRuntimeException(e, message, new Object[0]);
			} catch (PasswordManagerException e) {
				String message;
				try {
					message = (String) PasswordManagerException.class
							.getMethod(decryptString((short) 0, (short) 0, (byte) 0), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpRuntimeException(e, message, new Object[0]);
			} finally {
				StringDecoder.release();
			}
			int exitState = flowTemp;
			int exitMask = exitState & 0xb;
			int exitCombined = -(-(exitState ^ 0xb | exitMask));
			// Works out to t + 11; the next statement adds 19.
			int exitIndex = ((exitMask ^ exitCombined) + ((exitCombined & exitMask) << 1)) % 128;
			flowIndex = exitIndex;
			int exitNext = ((exitIndex ^ 0x13 | exitIndex & 0x13) << 1)
					- ~-(exitIndex & ~0x13 | ~exitIndex & 0x13) - 1;
			flowTemp = exitNext % 128;
			if (exitNext % 2 == 0) {
				throw null;
			}

			return output;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public boolean isMode1AmountRequired() {
		int entryState = flowTemp;
		int entryMask = entryState & 0x13;
		int entryMerged = -(-(entryState ^ 0x13 | entryMask));
		// (s & 0x13) + (s | 0x13) sums to s + 19.
		int entryNext = (entryMask ^ entryMerged) + ((entryMerged & entryMask) << 1);
		flowIndex = entryNext % 128;
		int parity = entryNext % 2;
		int flags = configFlags();
		boolean required;
		// configFlags keeps only bits 0x80 and 0x20, so the odd-parity test against 0x1c66 reduces
		// to bit 0x20 and the even one checks bit 0x80; flags 0x20 give true on the odd path and
		// false on the even path.
		if (parity != 0 ? (flags & 0x1c66) != 0 : (flags & 0x80) != 0) {
			int hitState = flowTemp;
			int hitMask = hitState & 0x45;
			flowIndex = (((hitState | 0x45) & ~hitMask) - ~-(-(hitMask << 1)) - 1) % 128;
			required = true;
		} else {
			int missState = flowIndex;
			flowTemp = (((missState ^ 0x63 | missState & 0x63) << 1) - (~missState & 0x63 | missState & ~0x63))
					% 128;
			required = false;
		}
		int exitState = flowTemp;
		flowIndex = ((exitState & 0x60) + (exitState | 0x60) - 1) % 128;
		return required;
	}

	@Override
	public boolean isMode1CurrencyRequired() {
		int entryState = flowTemp;
		boolean required = true;
		int entryNext = (entryState ^ 0x25) + ((entryState & 0x25) << 1);
		flowIndex = entryNext % 128;
		// On the even path currency is required only when configFlags returns exactly 128, meaning
		// bit 0x80 is set and bit 0x20 is clear.
		if (entryNext % 2 != 0 ? configFlags() == 8990 : configFlags() == 128) {
			int hitState = flowTemp;
			int hitShifted = (hitState | 0x21) << 1;
			int hitNegated = -(~hitState & 0x21 | hitState & ~0x21);
			flowIndex = ((hitShifted & hitNegated) + (hitNegated | hitShifted)) % 128;
		} else {
			int missState = flowTemp;
			flowIndex = (((missState | 0x59) << 1) - (missState ^ 0x59)) % 128;
			required = false;
		}
		flowTemp = (flowIndex + 3) % 128;
		return required;
	}

	public void ensureInitialized() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException,
			NativeCallException {
		int entryState = flowTemp;
		int entryShifted = (entryState ^ 0x61 | entryState & 0x61) << 1;
		int entryNegated = -(~entryState & 0x61 | entryState & ~0x61);
		flowIndex = (((entryShifted | entryNegated) << 1) - (entryNegated ^ entryShifted)) % 128;
		// An attached debugger stops initialisation with FormattedRuntimeException before any
		// native object is created.
		if (Environment.getChainProvider().isDebuggerAttached()) {
			throw new FormattedRuntimeException(decodeString(new int[] {}, false, "").intern());
		}
		// The context must exist before createSession, which throws IllegalStateException
		// otherwise, so both branches keep this order.
		if (this.deviceConfig == null) {
			int setupState = flowTemp;
			int setupMerged = setupState | 0x61;
			int setupShifted = setupMerged << 1;
			int setupNegated = -(~(setupState & 0x61) & setupMerged);
			int setupNext = (setupShifted & setupNegated) + (setupNegated | setupShifted);
			flowIndex = setupNext % 128;
			if (setupNext % 2 != 0) {
				createDeviceConfig(this.config);
				createSession();
				throw null;
			}
			createDeviceConfig(this.config);
			createSession();
		}
		int exitState = flowTemp;
		int exitNext = (exitState & 0xa) + (exitState | 0xa) - 1;
		flowIndex = exitNext % 128;
		if (exitNext % 2 != 0) {
			throw null;
		}
	}

	public void createDeviceConfig(CapConfig configuration) throws IdpStorageException, PasswordManagerException,
			DeviceFingerprintException, NativeCallException {
		// The context is assembled from the token's storage and key store plus seed, key, salt,
		// flags, algorithm and device flags of the given configuration, with a fixed byte 7 last;
		// a new call replaces the context but not a session already built from it.
		this.deviceConfig = new NativeContext(this.storage, this.keyStore, configuration.getSeed(),
				configuration.getKey(), configuration.getSalt(), configuration.getFlags(),
				configuration.getAlgorithm(), configuration.getDeviceFlags(), Byte.valueOf((byte) 7));
		int exitState = flowTemp;
		flowIndex = ((exitState & 0x6d) + (exitState | 0x6d)) % 128;
	}

	public void createSession() {
		int entryState = flowIndex;
		int entryMask = entryState & 0x6b;
		flowTemp = (((entryState ^ 0x6b | entryMask) << 1) - ((entryState | 0x6b) & ~entryMask)) % 128;
		if (this.deviceConfig == null) {
			throw new IllegalStateException();
		}
		// Replaces any previous session and binds the new one to the current deviceConfig.
		this.session = new NativeOperations(this.deviceConfig);
		// -2 - ~x equals x - 1, so this is flowTemp + 33.
		int exitNext = -2 - ~(flowTemp + 34);
		flowIndex = exitNext % 128;
		if (exitNext % 2 != 0) {
			throw null;
		}
	}

	// Decodes a slice of charTable: optional bit-flag expansion, rotation, reversal and shift
	private static String decodeString(int[] keyParts, boolean reverse, String encoded) {
		try {
			Object bitSource = encoded;
			int counter = flowTemp + 67;
			flowIndex = counter % 128;
			int parity = counter % 2;
			int decodeId = 0;
			if (parity != 0) {
				int trap = 41 / 0;
				if (encoded != null) {
					bitSource = encoded.getBytes("");
				}
			} else if (encoded != null) {
				bitSource = encoded.getBytes("");
			}
			byte[] decodedChars = (byte[]) bitSource;
			// keyParts holds, in order, the start offset into charTable, the length, a value
			// subtracted from every char, and a left-rotation count, so at least four entries are
			// needed.
			int startPos = keyParts[0];
			int length = keyParts[1];
			int flag = keyParts[2];
			int rotation = keyParts[3];

			char[] source = charTable;

			char[] valueRaw = new char[length];
			// start + length must lie within charTable, or arraycopy throws
			// IndexOutOfBoundsException.
			System.arraycopy(source, startPos, valueRaw, 0, length);

			// With a bit array each char is rebuilt as 2 * raw + bit - previous output char: raw 3
			// and 5 with bits 1 and 0 give 7, then 10 - 7 = 3.
			if (decodedChars != null) {
				char[] decodedValue = new char[length];

				char previous = '\0';
				for (int charIndex = 0; charIndex < length; charIndex++) {
					int step = (flowTemp + 99) % 128;
					flowIndex = step;
					if (decodedChars[charIndex] == 1) {
						step += 89;
						flowTemp = step % 128;
						decodedValue[charIndex] = (char) ((valueRaw[charIndex] << 1) + 1 - previous);
					} else {
						decodedValue[charIndex] = (char) ((valueRaw[charIndex] << 1) - previous);
					}
					previous = decodedValue[charIndex];
				}
				valueRaw = decodedValue;
			}

			// Rotates left by rotation places: length 5 with rotation 2 turns abcde into cdeab.
			if (rotation > 0) {
				char[] rotated = new char[length];
				System.arraycopy(valueRaw, 0, rotated, 0, length);
				int offset = length - rotation;
				System.arraycopy(rotated, 0, valueRaw, offset, rotation);
				System.arraycopy(rotated, rotation, valueRaw, 0, offset);
			}

			if (reverse) {
				char[] reversed = new char[length];
				for (int charIndex = 0; charIndex < length; charIndex++) {
					reversed[charIndex] = valueRaw[length - charIndex - 1];
				}
				valueRaw = reversed;
			}

			// Subtraction runs last, after expansion, rotation and reversal; reordering these
			// steps would change the output.
			if (flag > 0) {
				for (; decodeId < length; decodeId++) {
					valueRaw[decodeId] -= keyParts[2];
				}
			}

			return new String(valueRaw);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	private void validateSecureStrings(List<SecureString> challenges) {
		int entryState = flowTemp;
		int entryMask = entryState & 0x2f;
		int entryMerged = -(-(entryState | 0x2f));
		int entryNext = (entryMask & entryMerged) + (entryMerged | entryMask);
		flowIndex = entryNext % 128;
		// On the even path an empty list is rejected here.
		if (entryNext % 2 != 0 ? challenges.size() < 0 : challenges.size() < 1) {
			throw new IllegalArgumentException(decodeString(new int[] {}, true, "").intern());
		}
		// More than ten entries are rejected.
		if (challenges.size() > 10) {
			throw new IllegalArgumentException(decodeString(new int[] {}, true, "").intern());
		}

		Iterator<SecureString> localIterator = challenges.iterator();
		int loopState = flowTemp;
		int loopMask = loopState & 0x43;
		int loopMixed = (loopState | 0x43) & ~loopMask;
		int loopShifted = -(-(loopMask << 1));
		flowIndex = (((loopMixed | loopShifted) << 1) - (loopMixed ^ loopShifted)) % 128;
		int validCount = 0;
		// Counts entries that are non-null and non-empty; null entries are skipped rather than
		// rejected.
		while (localIterator.hasNext()) {
			flowTemp = (flowIndex + 37) % 128;
			SecureString challenge = localIterator.next();
			if (challenge != null) {
				int checkState = flowTemp;
				int checkMask = checkState & 0x11;
				int checkShifted = (checkState ^ 0x11 | checkMask) << 1;
				int checkNegated = -((checkState | 0x11) & ~checkMask);
				flowIndex = (((checkShifted | checkNegated) << 1) - (checkNegated ^ checkShifted)) % 128;
				if (challenge.stringLength() > 0) {
					int countState = flowTemp;
					int countMixed = countState & ~7 | ~countState & 7;
					int countShifted = (countState & 7) << 1;
					int countIndex = ((countMixed ^ countShifted) + ((countShifted & countMixed) << 1)) % 128;
					flowIndex = countIndex;
					int flipped = validCount ^ 1;
					// Adds one to validCount: 0 gives ((0 | 1) << 1) - 1 = 1, and 1 gives ((1 | 0)
					// << 1) - 0 = 2.
					validCount = ((validCount & 1 | flipped) << 1) - flipped;
					flowTemp = ((countIndex ^ 0xf) - ~((countIndex & 0xf) << 1) - 1) % 128;
				}
			}
			int stepState = flowTemp;
			int stepMixed = stepState & ~0x19 | ~stepState & 0x19;
			int stepShifted = (stepState & 0x19) << 1;
			flowIndex = (((stepMixed | stepShifted) << 1) - (stepShifted ^ stepMixed)) % 128;
		}

		// At least one non-empty entry is required, so a list holding only nulls or empty strings
		// fails.
		if (validCount < 1) {
			throw new IllegalArgumentException(decodeString(new int[] {}, true, "").intern());
		}
		int exitState = flowTemp;
		int exitMask = exitState & 0x51;
		// Equals (s ^ 0x51) + 2 * (s & 0x51), which is s + 81.
		flowIndex = (((exitState | 0x51) & ~exitMask) - ~-(-(exitMask << 1)) - 1) % 128;
	}

	private static void initStringData() {
		// Set once from the static initializer; decryptString reads stringData at call time.
		stringData = new byte[] {};
		stringKey = 137;
	}

	// Builds a method name from stringData for the reflective message lookups
	private static String decryptString(short startIndex, short length, byte key) {
		// The output has 2 * length + 10 bytes, so length 0 still yields ten.
		int doubledLength = length * 2;
		byte[] data = stringData;
		// The first output byte is 103 - 3 * key, and reads from stringData begin at offset 3 *
		// startIndex + 4.
		int firstValue = 103 - key * 3;
		int current = startIndex * 3 + 4;
		byte[] output = new byte[doubledLength + 10];
		int lastIndex = doubledLength + 9;
		decode: {
			int step;
			int outputIndex;
			int keyIndex;
			if (data == null) {
				step = firstValue;
				outputIndex = 0;
				keyIndex = current;
			} else {
				outputIndex = 0;
				output[outputIndex] = (byte) firstValue;
				if (outputIndex == lastIndex) {
					break decode;
				}
				outputIndex++;
				step = data[current];
				keyIndex = current;
				current = firstValue;
			}
			while (true) {
				keyIndex++;
				// Each later byte is the previous value minus the current data byte minus 7, cut
				// to a byte; previous 100 and data byte 3 give 90.
				current = current + -step - 7;
				output[outputIndex] = (byte) current;
				if (outputIndex == lastIndex) {
					break;
				}
				outputIndex++;
				// Output position k reads data at offset start + k - 1, so stringData needs 2 *
				// length + 9 bytes from the start offset.
				step = data[keyIndex];
			}
		}

		// The String(byte[], int) constructor takes each byte as the low eight bits of a char
		// whose high byte is 0, so no charset is applied.
		return new String(output, 0);
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site and the unchecked cast is erased at
		// run time, so any throwable propagates unchanged.
		throw (T) thrown;
	}
}
