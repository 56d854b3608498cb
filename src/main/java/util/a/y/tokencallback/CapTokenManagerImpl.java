/*
 * Manages CAP one-time-password tokens. It creates them through an OtpProvisioner, either
 * synchronously (returning the token) or with a callback, fetches them by name or by user token
 * id, and lists the stored names that qualify. Creation and fetch share one order of steps:
 * validate arguments, refuse to run while a debugger is attached, read the configured root policy,
 * and, unless it is IGNORE, decide from stored probe results returned by
 * KeyStoreHelper.transformBytes whether to call applyRootPolicy, before doing the storage or
 * provisioning work. Native failures arrive as NativeCallException and are rewrapped as
 * IdpStorageException, with the message read through a getter invoked by reflection. Two static
 * counters, shared by all instances without locking, advance on nearly every step and choose which
 * of two branches runs.
 */
package util.a.y.tokencallback;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.OtpConfiguration;
import com.welrotec.idp.mobile.otp.TokenManager;
import com.welrotec.idp.mobile.otp.cap.CapToken;
import com.welrotec.idp.mobile.otp.cap.CapTokenManager;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;
import com.welrotec.idp.mobile.otp.provisioning.ProvisioningConfiguration;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import util.cap.CapTokenImpl;
import util.crypto.block.BlockCipher;
import util.errors2.Environment;
import util.errors2.KeyStoreHelper;
import util.errors2.NativeCallException;
import util.errors2.StringDecoder;
import util.device.token.CardEngine;
import util.device.token.DeviceTokenHandle;
import util.device.token.TokenDescriptors;
import util.device.token.TokenKeyInfo;
import util.errors3.FormattedRuntimeException;
import util.devicefingerprint.token.CustomFingerprintSource;
import util.otp.TokenProvisioner;
import util.provisioning.OtpProvisioner;
import util.provisioning2.BaseProvisioningConfiguration;
import util.provisioning2.ProvisioningResultProvider;
import util.token.OtpTokenManager;
import util.device.SecureCodec;

/**
 * Calls such as getTokenNames, hasTokenName, getTokenType, getTokenPeriod, getTokenLength and
 * applyRootPolicy, and the nameStore field, are reached through the OtpTokenManager base type.
 * This class adds the CAP-specific creation and lookup on top of them.
 */
public class CapTokenManagerImpl extends OtpTokenManager implements CapTokenManager {
	/**
	 * Round key table that decodeLiteral hands to BlockCipher.processBlock. It is assigned in the
	 * static initializer, and each decode works on a clone, so nothing the cipher does to its
	 * table carries into later calls.
	 */
	private static int[] tableKeys;
	/**
	 * Key bytes walked by decodeCipherString, set by initStringBytes.
	 */
	private static byte[] cipherKeyBytes;
	/**
	 * Key bytes walked by decodeString, set by initKeyTables.
	 */
	private static byte[] keyBytes;
	private byte[] buffer = new byte[128];
	private static int cipherKeySeed;
	private static int keySeed;
	// Call-sequence counters; they only drive opaque branch conditions.
	private static int callSeq = 0;
	/**
	 * Both counters stay within 0..127. Each update adds a positive constant below 128 to a value
	 * already in that range and reduces it modulo 128, for example (1 + 67) % 128 = 68, so no
	 * update can overflow or go negative.
	 */
	private static int callSeqNext = 1;

	static {
		// The initializers fill the decoder tables before any instance exists. decodeLiteral
		// clones tableKeys and would fail with a NullPointerException if it ran while that field
		// was still null.
		initStringBytes();
		initKeyTables();
		tableKeys = new int[]{};
	}

	/**
	 * Needs no per-instance setup, because all state the methods use lives in the static fields
	 * and the base type.
	 */
	public CapTokenManagerImpl() {
	}

	/**
	 * Builds a string byte by byte. The first byte comes from c, each following byte is the
	 * previous one minus the next key byte plus 3, and the key is walked upward from position 4 -
	 * 2 * b. The result has i * 3 + 8 bytes; with the (0, 0, 0) arguments every caller here
	 * passes, that is 8 bytes read from key positions 4 through 10.
	 */
	private static String decodeString(byte b, short c, int i) {
		int length = i * 3;
		byte[] key = keyBytes;
		int index = 3 - b * 2;
		int value = c * 2 + 104;
		byte[] out = new byte[length + 8];
		int last = length + 7;
		int pos;
		if (key == null) {
			pos = 0;
			value = value + -last + 3;
		} else {
			pos = 0;
		}
		while (true) {
			index++;
			out[pos] = (byte) value;
			if (pos == last) {
				// The hibyte constructor maps each byte b to the char (b & 0xFF), so the string
				// has one char per byte with no charset decoding, and bytes above 127 become chars
				// 128 to 255.
				return new String(out, 0);
			}
			pos++;
			value = value + -key[index] + 3;
		}
	}

	/**
	 * Asynchronous creation shared by the callback-style createToken (mode 1) and
	 * createLowPlatformCouplingToken (mode 2); the result reaches the caller only through the
	 * callback. Argument, cast and debugger failures are thrown to the caller, while fingerprint,
	 * storage and password-manager errors, and wrapped native errors, go to callback.onError
	 * instead.
	 */
	private void runTokenCreation(String tokenName, ProvisioningConfiguration configuration, int creationMode,
			DeviceFingerprintTokenPolicy policy, TokenManager.TokenCreationCallback callback) {
		try {
			// Sits outside the inner try, so a null argument is reported by throwing to the caller
			// rather than through callback.onError, which could itself be the null one.
			SecureCodec.requireAllNotNull(tokenName, configuration, policy, callback);
			// The configuration must be a BaseProvisioningConfiguration. Its getLimit value serves
			// as the provisioning protocol version for both the DeviceTokenHandle and
			// startProvisioning.
			int protocolVersion = ((BaseProvisioningConfiguration) configuration).getLimit();
			try {
				// The session and provisioner are built before the debugger and root checks, so a
				// call that is then refused has still created a session for tokenName.
				ProvisioningResultProvider session = ((BaseProvisioningConfiguration) configuration).createSession(tokenName);
				DeviceTokenHandle handle = new DeviceTokenHandle(policy, protocolVersion);
				OtpProvisioner provisioner = new OtpProvisioner(session, handle);
				// FormattedRuntimeException is not among the exceptions caught below, so an
				// attached debugger aborts the call with an exception to the caller, and the
				// callback hears nothing.
				if (Environment.getChainProvider().isDebuggerAttached()) {
					throw new FormattedRuntimeException(decodeLiteral(new int[]{}, 17).intern(), new Object[0]);
				}
				// The root policy comes from the OtpConfiguration registered in the shared
				// Environment instance under a decoded key. An IGNORE policy skips the whole probe
				// block.
				OtpConfiguration.TokenRootPolicy rootPolicy = ((OtpConfiguration) Environment.requireInstance()
						.findConfiguration(decodeLiteral(new int[]{}, 10).intern())).getPolicy();
				// Stored probe results decide whether the root policy is applied.
				rootCheck:
				if (rootPolicy != OtpConfiguration.TokenRootPolicy.IGNORE) {
					callSeq = (callSeqNext + 67) % 128;
					// A fresh 128-byte buffer goes to transformBytes. The returned array is then
					// treated as three positions into this buffer, and the bytes found there are
					// compared.
					byte[] values = new byte[128];
					byte[] indices = KeyStoreHelper.INSTANCE.transformBytes(values,
							decodeLiteral(new int[]{}, 6).intern(), false);
					// Completing this block means the returned positions were judged all zero,
					// which leaves rootCheck without applying the policy. Any failed test breaks
					// out to the stricter validation below instead.
					notCleared:
					{
						if (indices == null) {
							break notCleared;
						}
						int seq = callSeqNext;
						int step = seq + 47;
						callSeq = step % 128;
						if (step % 2 != 0 ? indices.length != 5 : indices.length != 3) {
							break notCleared;
						}
						step = seq + 25;
						callSeq = step % 128;
						if ((step % 2 != 0 ? indices[1] != 0 : indices[0] != 0) || indices[1] != 0) {
							break notCleared;
						}
						step = seq + 79;
						callSeq = step % 128;
						if (step % 2 != 0 ? indices[5] != 0 : indices[2] != 0) {
							break notCleared;
						}
						callSeq = (seq + 91) % 128;
						break rootCheck;
					}
					int rootSeq;
					policyApplied:
					{
						// Breaking out of this block means indices was null or malformed (wrong
						// length, a negative position, or two equal positions), and the policy is
						// applied afterwards.
						invalid:
						{
							if (indices == null) {
								break invalid;
							}
							int next = callSeq + 71;
							callSeqNext = next % 128;
							if (next % 2 == 0) {
								try {
									((Integer) Object.class.getMethod(decodeString((byte) 0, (short) 0, 0), null)
											.invoke(null, null)).intValue();
								} catch (Throwable reflectionError) {
									Throwable cause = reflectionError.getCause();
									if (cause != null) {
										throw cause;
									}
									throw reflectionError;
								}
							}
							int seq = callSeq;
							next = seq + 47;
							callSeqNext = next % 128;
							if (indices.length != 3) {
								break invalid;
							}
							next = seq + 19;
							int base = next % 128;
							callSeqNext = base;
							if (indices[0] < 0) {
								break invalid;
							}
							byte second = indices[1];
							if (second < 0) {
								break invalid;
							}
							next = base + 13;
							callSeq = next % 128;
							if (next % 2 != 0 ? indices[5] < 0 : indices[2] < 0) {
								break invalid;
							}
							byte first = indices[0];
							if (first == second) {
								break invalid;
							}
							int current = (base + 101) % 128;
							callSeq = current;
							if (second == indices[2]) {
								break invalid;
							}
							callSeqNext = (current + 75) % 128;
							// Breaking out of this block, or running off its end, means the three
							// stored values failed the range or order tests, and the policy is
							// applied right after. Passing needs first < second, with both
							// non-negative and under a ceiling (100, or 64 and 48 on some counter
							// parities), and third in 0..100.
							outOfRange:
							{
								byte third = indices[2];
								if (first == third) {
									break invalid;
								}
								byte firstValue = values[first];
								byte secondValue = values[second];
								byte thirdValue = values[third];
								if (firstValue >= secondValue) {
									break outOfRange;
								}
								current += 51;
								int adjusted = current % 128;
								callSeqNext = adjusted;
								if (firstValue >= 0) {
									next = adjusted + 11;
									callSeq = next % 128;
									if (next % 2 != 0) {
										if (firstValue > 64) {
											break outOfRange;
										}
									} else if (firstValue > 100) {
										break outOfRange;
									}
									if (secondValue >= 0) {
										next = adjusted + 73;
										int last = next % 128;
										callSeq = last;
										if (next % 2 != 0) {
											if (secondValue > 48) {
												break outOfRange;
											}
										} else if (secondValue > 100) {
											break outOfRange;
										}
										callSeqNext = (last + 51) % 128;
										if (thirdValue >= 0) {
											callSeqNext = (last + 91) % 128;
											if (thirdValue <= 100) {
												callSeqNext = (last + 25) % 128;
												// Once the values pass, their order decides. With
												// first = 10 and second = 50, a third of 5 is below
												// first and applies the policy. A third of 60 is at
												// or above second and skips it. A third of 30 falls
												// between the two and also skips it.
												if (thirdValue < firstValue) {
													next = last + 101;
													callSeqNext = next % 128;
													if (next % 2 != 0) {
														applyRootPolicy(rootPolicy, tokenName);
														break rootCheck;
													}
													applyRootPolicy(rootPolicy, tokenName);
													throw null;
												}
												if (thirdValue >= secondValue) {
													callSeqNext = (last + 51) % 128;
													break rootCheck;
												}
												if (thirdValue >= firstValue) {
													next = last + 117;
													callSeqNext = next % 128;
													if (next % 2 == 0) {
														int trap = 79 / 0;
														if (thirdValue >= secondValue) {
															break rootCheck;
														}
													} else if (thirdValue >= secondValue) {
														break rootCheck;
													}
													last += 113;
													callSeqNext = last % 128;
												}
												break rootCheck;
											}
										}
									}
								}
							}
							// Reached when the stored values fail the range or order tests.
							applyRootPolicy(rootPolicy, tokenName);
							rootSeq = callSeqNext + 95;
							break policyApplied;
						}
						// Reached when indices was null or malformed. Both this path and the one
						// above apply the policy before the counter is advanced.
						applyRootPolicy(rootPolicy, tokenName);
						rootSeq = callSeqNext + 125;
					}
					callSeq = rootSeq % 128;
				}

				// A name already in storage is rejected before provisioning starts. The
				// IdpStorageException is caught below and handed to the callback.
				if (getTokenNames().contains(tokenName)) {
					throw new IdpStorageException(decodeLiteral(new int[]{}, 28).intern() + tokenName);
				}
				// The creation mode and the policy's custom fingerprint bytes go to the
				// provisioner. The outcome is delivered through a TokenCreationListener built from
				// this manager and the caller's callback, not through a return value.
				provisioner.startProvisioning(tokenName, protocolVersion, creationMode,
						policy.getDeviceFingerprintSource().getCustomData(), new TokenCreationListener(this, callback));
				callSeq = (callSeqNext + 63) % 128;
			} catch (DeviceFingerprintException | IdpStorageException | PasswordManagerException e) {
				callback.onError(e);
			} catch (NativeCallException e) {
				// Native failures are reported as IdpStorageException with code 1010, the native
				// error code, the original exception as cause, and its message.
				int code = e.getCode();
				String message;
				try {
					// The name of the message getter is decoded at runtime and the getter is
					// called by reflection. If the call fails, the cause carried by the reflection
					// exception is rethrown in place of the wrapper, so the caller sees the
					// getter's own error.
					message = (String) NativeCallException.class
							.getMethod(decodeCipherString((byte) 0, (short) 0, (short) -1), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				callback.onError(new IdpStorageException(1010, code, e, message));
			}
			int next = callSeq + 119;
			callSeqNext = next % 128;
			if (next % 2 == 0) {
				try {
					((Integer) Object.class.getMethod(decodeString((byte) 0, (short) 0, 0), null).invoke(null, null))
							.intValue();
					return;
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
			}
		} catch (Throwable undeclared) {
			// sneakyThrow never returns; the throw written in front of it only satisfies the
			// compiler's flow analysis.
			throw sneakyThrow(undeclared);
		}
	}

	// Decodes a string literal packed into int pairs through the block cipher.
	private static String decodeLiteral(int[] data, int length) {
		callSeq = (callSeqNext + 77) % 128;
		char[] chars = new char[data.length << 1];
		// Cloning gives processBlock a private table, so decoding never changes the shared
		// tableKeys.
		int[] table = tableKeys.clone();
		for (int pos = 0; pos < data.length; pos += 2) {
			callSeq = (callSeqNext + 97) % 128;
			int high = data[pos];
			int low = data[pos + 1];
			// The casts to char keep only the low 16 bits, so (char) (high >> 16) is the upper
			// half of high and (char) high is its lower half.
			char[] block = {(char) (high >> 16), (char) high, (char) (low >> 16), (char) low};
			BlockCipher.processBlock(block, table, false);
			int offset = pos << 1;
			chars[offset] = block[0];
			chars[offset + 1] = block[1];
			chars[offset + 2] = block[2];
			chars[offset + 3] = block[3];
		}
		return new String(chars, 0, length);
	}

	@Override
	public void createLowPlatformCouplingToken(String tokenName, ProvisioningConfiguration configuration,
			TokenManager.TokenCreationCallback callback) {
		CustomFingerprintSource source = new CustomFingerprintSource(false, new byte[0]);
		this.runTokenCreation(tokenName, configuration, 2, new DeviceFingerprintTokenPolicy(true, source), callback);
		callSeqNext = (callSeq + 57) % 128;
	}

	@Override
	public <T extends CapToken> T createToken(String tokenName, ProvisioningConfiguration configuration)
			throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpNetworkException {
		try {
			callSeq = (callSeqNext + 71) % 128;
			CapToken token = this.createToken(tokenName, configuration, DeviceFingerprintTokenPolicy.DEFAULT);
			int next = callSeqNext + 105;
			callSeq = next % 128;
			if (next % 2 != 0) {
				try {
					((Integer) Object.class.getMethod(decodeString((byte) 0, (short) 0, 0), null).invoke(null, null))
							.intValue();
					return (T) token;
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
			}
			return (T) token;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	@Override
	public <T extends CapToken> T getToken(String tokenName) throws IdpStorageException, PasswordManagerException,
			DeviceFingerprintException {
		try {
			int next = callSeq + 63;
			callSeqNext = next % 128;
			if (next % 2 == 0) {
				Object[] arguments = new Object[1];
				arguments[1] = tokenName;
				SecureCodec.requireAllNotNull(arguments);
			} else {
				SecureCodec.requireAllNotNull(tokenName);
			}

			CapToken token;
			try {
				// fetchToken also runs the debugger and root checks, so a plain lookup can throw
				// for those reasons too.
				token = this.fetchToken(tokenName, null);
			} catch (NativeCallException e) {
				int code = e.getCode();
				String message;
				try {
					message = (String) NativeCallException.class
							.getMethod(decodeCipherString((byte) 0, (short) 0, (short) -1), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpStorageException(1010, code, e, message);
			} finally {
				// Runs after every fetch, successful or not, so StringDecoder is released even
				// when the native call fails.
				StringDecoder.release();
			}

			callSeqNext = (callSeq + 33) % 128;
			return (T) token;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	@Override
	public <T extends CapToken> T getTokenWithUserTokenId(int userTokenId) throws IdpStorageException,
			PasswordManagerException, DeviceFingerprintException {
		try {
			int next = callSeqNext + 17;
			callSeq = next % 128;
			int parity = next % 2;
			CapToken token;
			try {
				if (parity == 0) {
					return this.fetchToken(this.findTokenNameById(userTokenId), null);
				}
				token = this.fetchToken(this.findTokenNameById(userTokenId), null);
			} catch (NativeCallException e) {
				int code = e.getCode();
				String message;
				try {
					message = (String) NativeCallException.class
							.getMethod(decodeCipherString((byte) 0, (short) 0, (short) -1), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpStorageException(1010, code, e, message);
			} finally {
				StringDecoder.release();
			}

			try {
				((Integer) Object.class.getMethod(decodeString((byte) 0, (short) 0, 0), null).invoke(null, null))
						.intValue();
				return (T) token;
			} catch (Throwable reflectionError) {
				Throwable cause = reflectionError.getCause();
				if (cause != null) {
					throw cause;
				}
				throw reflectionError;
			}
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	@Override
	public Set<String> listTokenNames() throws IdpStorageException {
		try {
			// The loaded set is emptied in the finally block below after filtering. Callers
			// receive the separate names set, never this one.
			Set<String> storedNames = this.nameStore.loadEntries();
			Set<String> names = new HashSet<>();

			try {
				Iterator<String> iterator = storedNames.iterator();
				callSeqNext = (callSeq + 51) % 128;
				while (iterator.hasNext()) {
					callSeqNext = (callSeq + 85) % 128;
					String name = iterator.next();
					// Type and period are read for every name, including names whose type already
					// rules them out.
					byte type = this.getTokenType(name);
					byte period = this.getTokenPeriod(name);
					if (type == 1) {
						int seq = callSeqNext;
						callSeq = (seq + 9) % 128;
						if (period == 0) {
							int next = seq + 23;
							callSeq = next % 128;
							if (next % 2 != 0) {
								names.add(name);
								int trap = 3 / 0;
							} else {
								names.add(name);
							}
						}
					}
					callSeq = (callSeqNext + 59) % 128;
				}
			} catch (NativeCallException e) {
				int code = e.getCode();
				String message;
				try {
					message = (String) NativeCallException.class
							.getMethod(decodeCipherString((byte) 0, (short) 0, (short) -1), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpStorageException(1010, code, e, message);
			} finally {
				storedNames.clear();
			}

			int seq = (callSeqNext + 97) % 128;
			callSeq = seq;
			callSeqNext = (seq + 23) % 128;
			return names;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	private static void initKeyTables() {
		// Seeds the key table walked by decodeString. It runs from the static initializer, before
		// any decode.
		keySeed = 85;
		keyBytes = new byte[]{};
	}

	@Override
	public <T extends CapToken> T createToken(String tokenName, ProvisioningConfiguration configuration,
			DeviceFingerprintTokenPolicy policy) throws IdpStorageException, PasswordManagerException,
			DeviceFingerprintException, IdpNetworkException {
		try {
			callSeq = (callSeqNext + 25) % 128;
			SecureCodec.requireAllNotNull(tokenName, configuration, policy);
			int protocolVersion = ((BaseProvisioningConfiguration) configuration).getLimit();
			// The test is inclusive, so a limit equal to the V5 version number is already refused.
			// Only older protocols pass this synchronous path.
			if (protocolVersion >= MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion()) {
				throw new IdpRuntimeException(decodeLiteral(new int[]{}, 371).intern(), new Object[0]);
			}
			CapToken token;
			try {
				ProvisioningResultProvider session = ((BaseProvisioningConfiguration) configuration).createSession(tokenName);
				DeviceTokenHandle handle = new DeviceTokenHandle(policy, protocolVersion);
				// createTokenInternal repeats the V5 test, but here it cannot trigger because the
				// version was already checked above.
				token = this.createTokenInternal(tokenName, new OtpProvisioner(session, handle), protocolVersion,
						policy.getDeviceFingerprintSource().getCustomData());
			} catch (NativeCallException e) {
				int code = e.getCode();
				String message;
				try {
					message = (String) NativeCallException.class
							.getMethod(decodeCipherString((byte) 0, (short) 0, (short) -1), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpStorageException(1010, code, e, message);
			}
			callSeq = (callSeqNext + 13) % 128;
			return (T) token;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Scans listTokenNames, so only type-1, period-0 tokens can be found, and picks the name whose
	 * getTokenLength equals userTokenId. The loop does not stop at a match, so with several
	 * matches the last one met wins, and HashSet order decides which that is. With no match the
	 * empty string is returned.
	 */
	private String findTokenNameById(int userTokenId) throws IdpStorageException, DeviceFingerprintException,
			PasswordManagerException, NativeCallException {
		String tokenName = new String();
		Iterator<String> iterator = this.listTokenNames().iterator();
		callSeqNext = (callSeq + 1) % 128;
		while (iterator.hasNext()) {
			callSeq = (callSeqNext + 49) % 128;
			String name = iterator.next();
			if (this.getTokenLength(name) == userTokenId) {
				int next = callSeq + 81;
				callSeqNext = next % 128;
				if (next % 2 == 0) {
					throw null;
				}
				callSeqNext = (callSeq + 91) % 128;
				tokenName = name;
			}
			callSeq = (callSeqNext + 95) % 128;
		}
		callSeq = (callSeqNext + 123) % 128;
		return tokenName;
	}

	@Override
	public <T extends CapToken> T getTokenWithUserTokenId(int userTokenId, byte[] customData)
			throws IdpStorageException, PasswordManagerException, DeviceFingerprintException {
		try {
			callSeqNext = (callSeq + 17) % 128;
			SecureCodec.requireAllNotNull(Integer.valueOf(userTokenId), customData);
			CapToken token;
			try {
				token = this.fetchToken(this.findTokenNameById(userTokenId), customData);
			} catch (NativeCallException e) {
				int code = e.getCode();
				String message;
				try {
					message = (String) NativeCallException.class
							.getMethod(decodeCipherString((byte) 0, (short) 0, (short) -1), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpStorageException(1010, code, e, message);
			} finally {
				StringDecoder.release();
			}

			callSeq = (callSeqNext + 37) % 128;
			return (T) token;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	@Override
	public <T extends CapToken> T getToken(String tokenName, byte[] customData) throws IdpStorageException,
			PasswordManagerException, DeviceFingerprintException {
		try {
			int next = callSeqNext + 103;
			callSeq = next % 128;
			if (next % 2 != 0) {
				Object[] arguments = new Object[4];
				arguments[1] = tokenName;
				arguments[0] = customData;
				SecureCodec.requireAllNotNull(arguments);
			} else {
				SecureCodec.requireAllNotNull(tokenName, customData);
			}

			CapToken token;
			try {
				token = this.fetchToken(tokenName, customData);
			} catch (NativeCallException e) {
				int code = e.getCode();
				String message;
				try {
					message = (String) NativeCallException.class
							.getMethod(decodeCipherString((byte) 0, (short) 0, (short) -1), null).invoke(e, null);
				} catch (Throwable reflectionError) {
					Throwable cause = reflectionError.getCause();
					if (cause != null) {
						throw cause;
					}
					throw reflectionError;
				}
				throw new IdpStorageException(1010, code, e, message);
			} finally {
				StringDecoder.release();
			}

			callSeqNext = (callSeq + 125) % 128;
			return (T) token;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	@Override
	public void createToken(String tokenName, ProvisioningConfiguration configuration,
			DeviceFingerprintTokenPolicy policy, TokenManager.TokenCreationCallback callback) {
		callSeqNext = (callSeq + 99) % 128;
		this.runTokenCreation(tokenName, configuration, 1, policy, callback);
		int next = callSeq + 123;
		callSeqNext = next % 128;
		if (next % 2 == 0) {
			int trap = 51 / 0;
		}
	}

	/**
	 * Checks the environment and the name, calls the provisioner, then reads the token back from
	 * storage. It runs the debugger and root checks, rejects a name that already exists, calls the
	 * provisioner's deleteToken with the name and protocol version, and finally returns getToken
	 * for the name, passing customData when it is non-null. A protocol version at or above V5
	 * skips all of this and ends in IllegalArgumentException.
	 */
	private <T extends CapToken> T createTokenInternal(String tokenName, TokenProvisioner provisioner,
			int protocolVersion, byte[] customData) throws IdpStorageException, IdpNetworkException,
			PasswordManagerException, DeviceFingerprintException {
		try {
			int next = callSeqNext + 61;
			callSeq = next % 128;
			versionCheck:
			{
				if (next % 2 != 0) {
					Object[] arguments = new Object[4];
					arguments[1] = tokenName;
					arguments[0] = provisioner;
					SecureCodec.requireAllNotNull(arguments);
					if (protocolVersion >= MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion()) {
						break versionCheck;
					}
				} else {
					SecureCodec.requireAllNotNull(tokenName, provisioner);
					if (protocolVersion >= MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion()) {
						break versionCheck;
					}
				}
				if (Environment.getChainProvider().isDebuggerAttached()) {
					throw new FormattedRuntimeException(decodeLiteral(new int[]{}, 17).intern(), new Object[0]);
				}
				OtpConfiguration.TokenRootPolicy rootPolicy = ((OtpConfiguration) Environment.requireInstance()
						.findConfiguration(decodeLiteral(new int[]{}, 10).intern())).getPolicy();
				// Stored probe results decide whether the root policy is applied.
				rootCheck:
				if (rootPolicy != OtpConfiguration.TokenRootPolicy.IGNORE) {
					callSeqNext = (callSeq + 31) % 128;
					byte[] values = new byte[128];
					byte[] indices = KeyStoreHelper.INSTANCE.transformBytes(values,
							decodeLiteral(new int[]{}, 6).intern(), false);
					// A three-element result with zero positions skips the policy. Anything else
					// goes on to the full validation below.
					if (indices != null) {
						int current = (callSeqNext + 103) % 128;
						callSeq = current;
						if (indices.length == 3) {
							current += 75;
							int seq = current % 128;
							callSeqNext = seq;
							byte first = indices[0];
							if (first == 0) {
								next = seq + 11;
								callSeq = next % 128;
								if ((next % 2 != 0 ? first == 0 : indices[1] == 0) && indices[2] == 0) {
									callSeq = (seq + 95) % 128;
									break rootCheck;
								}
							}
						}
					}
					if (indices != null) {
						int seq = callSeq;
						next = seq + 111;
						callSeqNext = next % 128;
						if (next % 2 == 0) {
							int trap = 90 / 0;
						}
						if (indices.length == 3) {
							next = seq + 51;
							int base = next % 128;
							callSeqNext = base;
							if (next % 2 != 0) {
								byte first = indices[0];
								if (first >= 0) {
									next = base + 7;
									int current = next % 128;
									callSeq = current;
									if (next % 2 != 0 ? first >= 0 : indices[1] >= 0) {
										byte third = indices[2];
										if (third >= 0) {
											int adjusted = (current + 107) % 128;
											callSeqNext = adjusted;
											byte second = indices[1];
											if (first != second) {
												next = adjusted + 55;
												callSeq = next % 128;
												if ((next % 2 != 0 ? second != indices[5] : second != third) && first != third) {
													byte firstValue = values[first];
													byte secondValue = values[second];
													byte thirdValue = values[third];
													int rootSeq;
													policyApplied:
													{
														outOfRange:
														{
															if (firstValue < secondValue) {
																next = adjusted + 95;
																callSeq = next % 128;
																if (next % 2 != 0) {
																	try {
																		((Integer) Object.class
																				.getMethod(decodeString((byte) 0, (short) 0, 0), null)
																				.invoke(null, null)).intValue();
																	} catch (Throwable reflectionError) {
																		Throwable cause = reflectionError.getCause();
																		if (cause != null) {
																			throw cause;
																		}
																		throw reflectionError;
																	}
																	if (firstValue < 0) {
																		break outOfRange;
																	}
																} else if (firstValue < 0) {
																	break outOfRange;
																}
																int checked = (callSeqNext + 37) % 128;
																callSeq = checked;
																if (firstValue <= 100) {
																	next = checked + 75;
																	callSeqNext = next % 128;
																	if (next % 2 == 0) {
																		int trap = 77 / 0;
																		if (secondValue < 0) {
																			break outOfRange;
																		}
																	} else if (secondValue < 0) {
																		break outOfRange;
																	}
																	if (secondValue <= 100) {
																		next = checked + 87;
																		int last = next % 128;
																		callSeqNext = last;
																		if (next % 2 == 0) {
																			int trap = 92 / 0;
																			if (thirdValue < 0) {
																				break outOfRange;
																			}
																		} else if (thirdValue < 0) {
																			break outOfRange;
																		}
																		if (thirdValue <= 100) {
																			next = last + 17;
																			int settled = next % 128;
																			callSeq = settled;
																			if (next % 2 != 0) {
																				throw null;
																			}
																			// Once the values pass the range checks, a third
																			// below first applies the policy, and any other
																			// third skips it. These are the same order rules as
																			// in runTokenCreation.
																			if (thirdValue < firstValue) {
																				callSeqNext = (settled + 115) % 128;
																				applyRootPolicy(rootPolicy, tokenName);
																				rootSeq = callSeqNext + 11;
																				break policyApplied;
																			}
																			if (thirdValue >= secondValue) {
																				callSeq = (last + 57) % 128;
																				break rootCheck;
																			}
																			if (thirdValue >= firstValue) {
																				next = last + 53;
																				callSeq = next % 128;
																				if (next % 2 != 0) {
																					try {
																						((Integer) Object.class
																								.getMethod(decodeString((byte) 0, (short) 0, 0), null)
																								.invoke(null, null)).intValue();
																					} catch (Throwable reflectionError) {
																						Throwable cause = reflectionError.getCause();
																						if (cause != null) {
																							throw cause;
																						}
																						throw reflectionError;
																					}
																					if (thirdValue >= secondValue) {
																						break rootCheck;
																					}
																				} else if (thirdValue >= secondValue) {
																					break rootCheck;
																				}
																				callSeqNext = (callSeq + 113) % 128;
																			}
																			break rootCheck;
																		}
																	}
																}
															}
														}
														// Reached when the stored values fail a range or
														// order test.
														applyRootPolicy(rootPolicy, tokenName);
														rootSeq = callSeqNext + 119;
													}
													callSeq = rootSeq % 128;
													break rootCheck;
												}
											}
										}
									}
								}
							}
						}
					}
					// Reached when indices is null or malformed.
					applyRootPolicy(rootPolicy, tokenName);
					callSeq = (callSeqNext + 75) % 128;
				}

				// A name already in storage stops creation with an IdpStorageException before the
				// provisioner is called.
				if (getTokenNames().contains(tokenName)) {
					throw new IdpStorageException(decodeLiteral(new int[]{}, 28).intern() + tokenName);
				}

				try {
					provisioner.deleteToken(tokenName, protocolVersion);
					callSeqNext = (callSeq + 109) % 128;
				} catch (IdpProvisioningException e) {
					// Provisioning errors pass on unchanged, without being wrapped.
					throw e;
				} catch (NativeCallException e) {
					int code = e.getCode();
					String message;
					try {
						message = (String) NativeCallException.class
								.getMethod(decodeCipherString((byte) 0, (short) 0, (short) -1), null).invoke(e, null);
					} catch (Throwable reflectionError) {
						Throwable cause = reflectionError.getCause();
						if (cause != null) {
							throw cause;
						}
						throw reflectionError;
					}
					// Unlike the other native wrappers, this IdpStorageException carries only the
					// native code and message, without the 1010 code or the cause.
					throw new IdpStorageException(code, message);
				}

				// The token is read back through the public getToken overloads, so fetchToken's
				// debugger and root checks run a second time. A null customData selects the
				// overload that takes no custom data.
				if (customData == null) {
					next = callSeq + 11;
					callSeqNext = next % 128;
					CapToken token;
					if (next % 2 == 0) {
						token = this.getToken(tokenName);
						int trap = 48 / 0;
					} else {
						token = this.getToken(tokenName);
					}
					next = callSeqNext + 61;
					callSeq = next % 128;
					if (next % 2 != 0) {
						int trap = 33 / 0;
					}
					return (T) token;
				}
				CapToken token = this.getToken(tokenName, customData);
				callSeqNext = (callSeq + 91) % 128;
				return (T) token;
			}
			throw new IllegalArgumentException(decodeLiteral(new int[]{}, 371).intern());
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Opens a stored token. It refuses to run under a debugger, applies the root policy when the
	 * stored probe results call for it, and returns null if no token of that name exists. For an
	 * existing name it first calls storeTokenSecret for a usable token or wipeToken for a legacy
	 * one. It then requires a key handle id of 1 and wraps the key info and card engine in a
	 * CapTokenImpl.
	 */
	private <T extends CapToken> T fetchToken(String tokenName, byte[] customData) throws IdpStorageException,
			PasswordManagerException, DeviceFingerprintException, NativeCallException {
		try {
			int next = callSeqNext + 29;
			callSeq = next % 128;
			// Breaking out of this block means a debugger is attached, and the method ends in
			// FormattedRuntimeException.
			compromised:
			{
				if (next % 2 != 0) {
					boolean rooted = Environment.getChainProvider().isDebuggerAttached();
					try {
						((Integer) Object.class.getMethod(decodeString((byte) 0, (short) 0, 0), null).invoke(null, null))
								.intValue();
					} catch (Throwable reflectionError) {
						Throwable cause = reflectionError.getCause();
						if (cause != null) {
							throw cause;
						}
						throw reflectionError;
					}
					if (rooted) {
						break compromised;
					}
				} else if (Environment.getChainProvider().isDebuggerAttached()) {
					break compromised;
				}
				OtpConfiguration.TokenRootPolicy rootPolicy = ((OtpConfiguration) Environment.requireInstance()
						.findConfiguration(decodeLiteral(new int[]{}, 10).intern())).getPolicy();
				// Stored probe results decide whether the root policy is applied.
				rootCheck:
				if (rootPolicy != OtpConfiguration.TokenRootPolicy.IGNORE) {
					next = callSeq + 91;
					callSeqNext = next % 128;
					byte[] values;
					byte[] indices;
					cleared:
					{
						// One parity reads a 14557-byte buffer with a different key and flag. That
						// buffer can never pass the values.length == 128 test below, so unless its
						// positions are all zero, the policy is applied.
						if (next % 2 == 0) {
							values = new byte[14557];
							indices = KeyStoreHelper.INSTANCE.transformBytes(values,
									decodeLiteral(new int[]{}, 48).intern(), true);
							if (indices == null) {
								break cleared;
							}
						} else {
							values = new byte[128];
							indices = KeyStoreHelper.INSTANCE.transformBytes(values,
									decodeLiteral(new int[]{}, 6).intern(), false);
							if (indices == null) {
								break cleared;
							}
						}
						if (indices.length == 3) {
							int current = (callSeqNext + 13) % 128;
							callSeq = current;
							if (indices[0] == 0) {
								current += 75;
								int seq = current % 128;
								callSeqNext = seq;
								if (indices[1] == 0) {
									int checked = (seq + 77) % 128;
									callSeq = checked;
									if (indices[2] == 0) {
										callSeqNext = (checked + 17) % 128;
										break rootCheck;
									}
								}
							}
						}
					}
					if (indices != null) {
						int seq = callSeqNext;
						callSeq = (seq + 39) % 128;
						int base = (seq + 79) % 128;
						callSeq = base;
						if (indices.length == 3) {
							int adjusted = (base + 55) % 128;
							callSeqNext = adjusted;
							// Only the 128-byte buffer is validated further; the larger buffer
							// goes straight to applyRootPolicy.
							if (values.length == 128) {
								next = adjusted + 53;
								callSeq = next % 128;
								if (next % 2 != 0 ? indices[1] >= 0 : indices[0] >= 0) {
									callSeq = (adjusted + 5) % 128;
									byte second = indices[1];
									if (second >= 0) {
										next = adjusted + 65;
										int current = next % 128;
										callSeq = current;
										if (next % 2 != 0 ? indices[4] >= 0 : indices[2] >= 0) {
											byte first = indices[0];
											if (first != second) {
												callSeqNext = (current + 93) % 128;
												byte third = indices[2];
												if (second != third) {
													next = current + 113;
													int last = next % 128;
													callSeqNext = last;
													if (next % 2 == 0 ? second != indices[3] : first != third) {
														byte firstValue = values[first];
														byte secondValue = values[second];
														byte thirdValue = values[third];
														outOfRange:
														{
															// Value rules: first and second must be in 0..100
															// (first at most 82 on one parity) with first <
															// second, and third must be in 0..100. After that, a
															// third below first applies the policy, while a
															// third at or above first skips it.
															if (firstValue < secondValue) {
																int checked = (last + 75) % 128;
																callSeq = checked;
																if (firstValue >= 0) {
																	next = checked + 11;
																	int settled = next % 128;
																	callSeqNext = settled;
																	if ((next % 2 == 0 ? firstValue <= 82 : firstValue <= 100)
																			&& secondValue >= 0) {
																		callSeq = (settled + 91) % 128;
																		if (secondValue <= 100) {
																			next = settled + 51;
																			callSeq = next % 128;
																			if (next % 2 != 0) {
																				try {
																					((Integer) Object.class
																							.getMethod(decodeString((byte) 0, (short) 0, 0), null)
																							.invoke(null, null)).intValue();
																				} catch (Throwable reflectionError) {
																					Throwable cause = reflectionError.getCause();
																					if (cause != null) {
																						throw cause;
																					}
																					throw reflectionError;
																				}
																				if (thirdValue < 0) {
																					break outOfRange;
																				}
																			} else if (thirdValue < 0) {
																				break outOfRange;
																			}
																			if (thirdValue <= 100) {
																				next = callSeq + 113;
																				callSeqNext = next % 128;
																				orderedLow:
																				{
																					if (next % 2 == 0) {
																						try {
																							((Integer) Object.class
																									.getMethod(decodeString((byte) 0, (short) 0, 0), null)
																									.invoke(null, null)).intValue();
																						} catch (Throwable reflectionError) {
																							Throwable cause = reflectionError.getCause();
																							if (cause != null) {
																								throw cause;
																							}
																							throw reflectionError;
																						}
																						if (thirdValue >= firstValue) {
																							break orderedLow;
																						}
																					} else if (thirdValue >= firstValue) {
																						break orderedLow;
																					}
																					applyRootPolicy(rootPolicy, tokenName);
																					callSeq = (callSeqNext + 15) % 128;
																					break rootCheck;
																				}
																				if (thirdValue >= secondValue) {
																					callSeq = (callSeqNext + 1) % 128;
																					break rootCheck;
																				}
																				if (thirdValue >= firstValue) {
																					next = callSeqNext + 101;
																					int closing = next % 128;
																					callSeq = closing;
																					if (next % 2 != 0) {
																						throw null;
																					}
																					if (thirdValue < secondValue) {
																						callSeqNext = (closing + 99) % 128;
																					}
																				}
																				break rootCheck;
																			}
																		}
																	}
																}
															}
														}
														// Reached when the stored values fail a range or
														// order test.
														applyRootPolicy(rootPolicy, tokenName);
														callSeqNext = (callSeq + 103) % 128;
														break rootCheck;
													}
												}
											}
										}
									}
								}
							}
						}
					}
					// Reached when indices is null or malformed, or when it came from the large
					// buffer.
					applyRootPolicy(rootPolicy, tokenName);
					callSeqNext = (callSeq + 75) % 128;
				}

				CapTokenImpl token;
				if (hasTokenName(tokenName)) {
					callSeqNext = (callSeq + 115) % 128;
					// A usable token has its secret stored with the custom data before the key
					// info is read. A legacy token is wiped instead, and a token that is neither
					// is read as it is.
					if (isTokenUsable(tokenName)) {
						callSeq = (callSeqNext + 51) % 128;
						storeTokenSecret(tokenName, customData);
						callSeq = (callSeqNext + 5) % 128;
					} else if (isLegacyToken(tokenName)) {
						callSeqNext = (callSeq + 113) % 128;
						wipeToken(tokenName);
						callSeqNext = (callSeq + 105) % 128;
					}
					// Key info and card engine are both derived from the name and the same custom
					// data, after any storing or wiping above.
					TokenKeyInfo keyInfo = TokenDescriptors.keyInfoFor(tokenName, customData);
					CardEngine engine = TokenDescriptors.engineFor(tokenName, customData);
					// Any handle id other than 1 aborts with an IdpRuntimeException whose message
					// includes the name and the actual id.
					if (keyInfo.getHandleId() != 1) {
						throw new IdpRuntimeException(decodeLiteral(new int[]{}, 35).intern() + tokenName
								+ decodeLiteral(new int[]{}, 6).intern()
								+ keyInfo.getHandleId());
					}
					token = new CapTokenImpl(tokenName, keyInfo, engine);
					callSeqNext = (callSeq + 69) % 128;
				} else {
					// An unknown name is not an error here; callers receive null.
					token = null;
				}
				callSeqNext = (callSeq + 7) % 128;
				return (T) token;
			}
			throw new FormattedRuntimeException(decodeLiteral(new int[]{}, 17).intern());
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	private static void initStringBytes() {
		// Seeds the key bytes walked by decodeCipherString.
		cipherKeySeed = 84;
		cipherKeyBytes = new byte[]{};
	}

	/**
	 * Builds a string byte by byte. The first byte comes from b, each next byte is the previous
	 * one plus the next key byte minus 7, and the key is walked upward from position i + 5. The
	 * result has 10 - 4 * c bytes; with the (0, 0, -1) arguments used throughout, that is 10 bytes
	 * read from key positions 4 through 12.
	 */
	private static String decodeCipherString(byte b, short c, short i) {
		byte[] key = cipherKeyBytes;
		int value = b * 3 + 103;
		int shift = c * 4;
		int index = i + 4;
		byte[] out = new byte[10 - shift];
		int last = 9 - shift;
		int pos;
		if (key == null) {
			value = last + index - 7;
			pos = 0;
		} else {
			pos = 0;
		}
		while (true) {
			out[pos] = (byte) value;
			int nextPos = pos + 1;
			if (pos == last) {
				return new String(out, 0);
			}
			index++;
			value = value + key[index] - 7;
			pos = nextPos;
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call, so the erased cast checks nothing, and
		// the original throwable, checked or not, is thrown unchanged.
		throw (T) thrown;
	}

}
