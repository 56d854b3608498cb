/*
 * Adapts a SecureKeyStore engine to the CryptoBase contract. open loads keys under the name
 * makeKeyName() gives, together with a BuilderOption policy; the encrypt, decrypt, encryptValue,
 * decryptValue and contains calls then delegate to the engine, release clears its keys and
 * setKeyName resets it. Two static counters, stateIndex and keyIndex2, are shared by all instances
 * and stepped modulo 128 by most overridden methods, and their parity picks between branches.
 * Error messages come from decodeString, and some branches make reflective calls whose method name
 * comes from decodeName.
 */
package util.crypto3;

import util.keystore3.BuilderOption;
import util.keystore3.Options;
import util.keystore3.StorageException;

class CipherProvider extends CryptoBase {

	/**
	 * Lookup table, branch selectors and shift read by decodeString; initTables sets them from the
	 * static block before any decoding.
	 */
	private static char[] charTable;
	private static boolean useAltTable;
	private static boolean useInverseTable;
	private static int tableSize;
	/**
	 * Delta table read by decodeName, filled by initSaltTable.
	 */
	private static byte[] byteTable = null;
	private static int shiftKey;
	/**
	 * Shared step counters; each update reduces a sum modulo 128, so non-negative values stay in
	 * 0..127.
	 */
	private static int stateIndex;
	private static int keyIndex2;
	private static final byte[] emptyBytes;
	private static final String emptyString;
	/**
	 * Policy passed to verifySignature; open sets it, falling back to BuilderOption.MEDIUM when
	 * the options carry none.
	 */
	private BuilderOption config;
	/**
	 * Field initializers run after super(location) returns, so makeKeyName() here sees any state
	 * the superclass constructor set.
	 */
	private final SecureKeyStore engine = new SecureKeyStore(makeKeyName());

	public CipherProvider (String location) throws StorageException {
		super(location);
	}

	// Builds a string by reverse lookup of the given codes in the character table.
	private static String decodeString(int offset, String charSource, int[] codes, String byteSource) {
		try {
			byte[] byteCodes = (byte[])(byteSource != null ? byteSource.getBytes("") : byteSource);
			char[] charCodes = (char[])(charSource != null ? charSource.toCharArray() : charSource);
			char[] table = charTable;
			int shift = shiftKey;
			int index = 0;
			char[] result;
			// initTables sets both flags, so this branch is the one taken: each byte of
			// byteSource, read from the last one back, has offset added, is looked up in the table
			// and is lowered by shiftKey, so the output order is the reverse of the input.
			if(useInverseTable) {
				keyIndex2 = (stateIndex + 71) % 128;
				int length = byteCodes.length;
				result = new char[length];

				for(; index < length; ++index) {
					keyIndex2 = (stateIndex + 23) % 128;
					result[index] = ((char)(table[byteCodes[length - 1 - index] + offset] - shift));
				}

				return new String(result);
			}

			if(useAltTable) {
				int length = charCodes.length;
				result = new char[length];

				for(; index < length; ++index) {
					// Same lookup over the chars of charSource, except the offset is subtracted
					// rather than added.
					result[index] = ((char)(table[charCodes[length - 1 - index] - offset] - shift));
				}

				return new String(result);
			}

			// Fallback over the int codes, also read from the end.
			int length = codes.length;
			result = new char[length];
			int step = keyIndex2 + 51;

			while(true) {
				stateIndex = step % 128;
				if(index >= length) {
					return new String(result);
				}

				result[index] = ((char)(table[codes[length - 1 - index] - offset] - shift));
				++index;
				step = keyIndex2 + 111;
			}
		} catch(Throwable thrown) {
			// Checked exceptions from the lookup pass through unwrapped by way of rethrow.
			throw rethrow(thrown);
		}
	}

	/**
	 * Builds a name of 8 - 3*lengthOffset bytes: the first is 104 - 4*valueOffset, and each later
	 * byte is the previous one minus the next table delta plus 3, with deltas read from index 4 -
	 * 2*start.
	 */
	private static String decodeName(byte start, short lengthOffset, int valueOffset) {
		int value = 104 - valueOffset * 4;
		int index = 4 - start * 2;
		byte[] table = byteTable;
		int reduction = lengthOffset * 3;
		byte[] result = new byte[8 - reduction];
		int last = 7 - reduction;
		int position = -1;
		if(table == null) {
			int distance = last + -index;
			++index;
			value = distance + 3;
			position = -1;
		}

		while(true) {
			++position;
			result[position] = ((byte)value);
			if(position == last) {
				// The String(byte[], int) constructor uses 0 as each char's high byte, so every
				// byte becomes one char.
				return new String(result, 0);
			}

			byte delta = table[index];
			++index;
			value = value + -delta + 3;
		}
	}

	@Override
	public final void release() {
		try {
			int key = keyIndex2;
			// (key ^ 0x77) + ((key & 0x77) << 1) equals key + 0x77, so from the class-load value
			// keyIndex2 = 27 this gives (27 + 119) % 128 = 18.
			stateIndex = ((key ^ 0x77) + ((key & 0x77) << 1)) % 128;
			engine.clearKeys();
			int state = stateIndex;
			int next = ((state | 0x4b) << 1) - (state ^ 0x4b);
			keyIndex2 = next % 128;
			// On an even step, a no-argument method on Object, named by decodeName, is invoked
			// statically through reflection; if it fails, the cause held by the
			// InvocationTargetException is rethrown in place of the wrapper.
			if(next % 2 == 0) {
				try {
					Class<Object> objectClass = Object.class;
					byte seed = (byte)0;
					byte seedCopy = (byte)seed;
					((Integer)objectClass.getMethod(decodeName(seed, seedCopy, (byte)seedCopy), null).invoke(null, null)).intValue();
					return;
				} catch(Throwable e) {
					Throwable cause = e.getCause();
					if(cause != null) {
						throw cause;
					}

					throw e;
				}
			}
		} catch(Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public final String getSuffix() {
		// Steps both counters and returns the shared emptyString constant.
		int state = stateIndex = (keyIndex2 + 13) % 128;
		String suffix = emptyString;
		keyIndex2 = (state + 39) % 128;
		return suffix;
	}

	@Override
	public final byte[] encrypt(byte[] data) throws StorageException {
		// Steps keyIndex2 around the engine's plain encryption; engine failures propagate as
		// StorageException.
		keyIndex2 = (stateIndex + 75) % 128;
		byte[] result = engine.encryptBytesPlain(data);
		keyIndex2 = (stateIndex + 51) % 128;
		return result;
	}

	@Override
	public final byte[] decryptValue(byte[] data) throws StorageException {
		try {
			int key = keyIndex2;
			// (key & 0x6f) + (key | 0x6f) equals key + 111, so the parity of the sum is the
			// opposite of key's parity.
			int next = (key & 0x6f) + (key | 0x6f);
			stateIndex = next % 128;
			int parity = next % 2;
			byte[] result = engine.unseal(data);
			// Same reflective call as in release, taken here on an odd step after unsealing; the
			// unsealed bytes are returned once it completes.
			if(parity != 0) {
				try {
					Class<Object> objectClass = Object.class;
					byte seed = (byte)0;
					byte seedCopy = (byte)seed;
					((Integer)objectClass.getMethod(decodeName(seed, seedCopy, (byte)seedCopy), null).invoke(null, null)).intValue();
				} catch(Throwable e) {
					Throwable cause = e.getCause();
					if(cause != null) {
						throw cause;
					}

					throw e;
				}
			}

			return result;
		} catch(Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public boolean contains(byte[] theMessage, byte[] theSignature) throws StorageException {
		try {
			int state = stateIndex;
			// (state & 0x5f) + (state | 0x5f) equals state + 95; its parity picks which of two
			// isEmpty() checks runs, one of them preceded by the reflective call.
			int next = (state & 0x5f) + (state | 0x5f);
			keyIndex2 = next % 128;
			// Leaving checkState reaches the last throw and leaving checkInput reaches the first,
			// so verification runs only when isEmpty() is true and both arrays are non-null and
			// non-empty.
			checkState: {
				if(next % 2 == 0) {
					boolean ready = isEmpty();
					byte seed = (byte)0;
					byte seedCopy = (byte)seed;
					byte seedThird = (byte)seedCopy;
					try {
						((Integer)Object.class.getMethod(decodeName(seed, seedCopy, seedThird), null).invoke(null, null)).intValue();
					} catch(Throwable e) {
						Throwable cause = e.getCause();
						if(cause != null) {
							throw cause;
						}

						throw e;
					}

					if(!ready) {
						break checkState;
					}
				} else if(!isEmpty()) {
					break checkState;
				}

				checkInput: {
					if(theMessage != null) {
						int messageStep = keyIndex2 + 111;
						stateIndex = messageStep % 128;
						if(messageStep % 2 != 0) {
							int messageLength = theMessage.length;
							byte seed = (byte)0;
							byte seedCopy = (byte)seed;
							byte seedThird = (byte)seedCopy;
							try {
								((Integer)Object.class.getMethod(decodeName(seed, seedCopy, seedThird), null).invoke(null, null)).intValue();
							} catch(Throwable e) {
								Throwable cause = e.getCause();
								if(cause != null) {
									throw cause;
								}

								throw e;
							}

							if(messageLength == 0) {
								break checkInput;
							}
						} else if(theMessage.length == 0) {
							break checkInput;
						}

						if(theSignature != null) {
							int signatureStep = keyIndex2 + 7;
							stateIndex = signatureStep % 128;
							if(signatureStep % 2 != 0) {
								int signatureLength = theSignature.length;
								int trap = 88 / 0;
								if(signatureLength == 0) {
									break checkInput;
								}
							} else if(theSignature.length == 0) {
								break checkInput;
							}

							// Verifies with the policy chosen in open, then calls clear() before
							// returning the result.
							boolean verified = engine.verifySignature(theMessage, theSignature, config);
							clear();
							int current = stateIndex;
							keyIndex2 = (((current | 0xf) << 1) - (current ^ 0xf)) % 128;
							return verified;
						}
					}
				}

				throw new StorageException(decodeString('\u007F', null, null, "").intern());
			}

			throw new StorageException(decodeString('\u007F', null, null, "").intern());
		} catch(Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public final int getMaxLength() {
		// 524288 is 512 * 1024.
		stateIndex = ((keyIndex2 = (stateIndex + 73) % 128) + 47) % 128;
		return 524288;
	}

	@Override
	public final byte[] decrypt(byte[] data) throws StorageException {
		try {
			int key = keyIndex2;
			// ((key | 0x4b) << 1) - (key ^ 0x4b) equals key + 75.
			stateIndex = (((key | 0x4b) << 1) - (key ^ 0x4b)) % 128;
			byte[] result = engine.unwrap(data);
			int current = keyIndex2;
			int next = (current ^ 0x19) + ((current & 0x19) << 1);
			stateIndex = next % 128;
			// The unwrapped bytes are returned on both parity paths, on the odd one after the
			// reflective call completes.
			if(next % 2 != 0) {
				try {
					Class<Object> objectClass = Object.class;
					byte seed = (byte)0;
					byte seedCopy = (byte)seed;
					((Integer)objectClass.getMethod(decodeName(seed, seedCopy, (byte)seedCopy), null).invoke(null, null)).intValue();
					return result;
				} catch(Throwable e) {
					Throwable cause = e.getCause();
					if(cause != null) {
						throw cause;
					}

					throw e;
				}
			}

			return result;
		} catch(Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public final void setKeyName(String theNewName) throws StorageException {
		// Resets the engine to the key name makeKeyName() yields at the time of the call.
		int step = stateIndex + 45;
		keyIndex2 = step % 128;
		if(step % 2 == 0) {
			engine.reset(makeKeyName());
			int trap = 66 / 0;
		} else {
			engine.reset(makeKeyName());
		}
	}

	@Override
	public void open(Options opts) throws StorageException {
		// Throws when isEmpty() is true, and with code 10901 when opts is not a ConfigSettings.
		if(isEmpty()) {
			throw new StorageException(decodeString('\u007F', null, null, "").intern());
		} else if(!(opts instanceof ConfigSettings)) {
			throw new StorageException(decodeString('\u007F', null, null, "").intern(), 10901);
		} else {
			// Policy, key load and the initialized flag change together under lock, as one step
			// for any code that also synchronizes on lock.
			synchronized(lock) {
				BuilderOption policy = ((ConfigSettings)opts).getPolicy();
				config = policy == null ? BuilderOption.MEDIUM : policy;
				engine.loadFrom(makeKeyName(), opts);
				initialized = true;
			}
		}
	}

	@Override
	public final byte[] encryptValue(byte[] data) throws StorageException {
		keyIndex2 = (stateIndex + 85) % 128;
		// Uses the engine's encryptBytes, where encrypt uses encryptBytesPlain.
		byte[] result = engine.encryptBytes(data);
		int key = keyIndex2;
		int next = (key & 0x47) + (key | 0x47);
		stateIndex = next % 128;
		if(next % 2 != 0) {
			int trap = 17 / 0;
		}

		return result;
	}

	public static void initTables() {
		// Setting both selectors makes decodeString take its byte branch, and shiftKey 20 is
		// subtracted from each looked-up char.
		useAltTable = true;
		shiftKey = 20;
		useInverseTable = true;
		charTable = new char[]{};
	}

	private static void initSaltTable() {
		byteTable = new byte[]{};
		tableSize = 127;
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
		// return type only lets callers write throw rethrow(thrown).
		throw (T)thrown;
	}

	static {
		// Runs once at class load: tables first, then the counters, so keyIndex2 ends at (0 + 27)
		// % 128 = 27 before any method runs.
		initSaltTable();
		stateIndex = 0;
		keyIndex2 = 0 + 1;
		initTables();
		emptyBytes = new byte[]{};
		emptyString = new String(emptyBytes);
		keyIndex2 = (stateIndex + 27) % 128;
	}
}
