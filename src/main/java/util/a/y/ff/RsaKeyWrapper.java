/*
 * Performs RSA with OAEP and SHA-1 through Bouncy Castle, taking the modulus and exponent from
 * java.security RSA keys, behind a lazily created singleton. encrypt passes its key to rsaCrypt as
 * the public key; rsaCrypt checks its arguments, gets a SecureRandom by reflection on a class name
 * built by generateToken, and processes one OAEP block. Error texts are rebuilt by decodeMessage
 * from byteTable or shortTable. The static counters stateCursor and stateNext are shared by
 * several methods, reduced modulo 128 on each write, and branches depend on their parity.
 */
package util.a.y.ff;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;

public final class RsaKeyWrapper {
	/**
	 * Source for generateToken; the byte at index 12 also supplies all three of its arguments when
	 * the random source is built.
	 */
	private static byte[] seedBytes;
	private static int tableLimit;

	// Builds a string from the seed bytes, one byte per character.
	private static String generateToken(int seedIndex, short context, int param) {
		int extra = param * 4;
		int src = 3 - seedIndex * 3;
		int value = context * 3 + 106;
		byte[] seed = seedBytes;
		byte[] buffer = new byte[extra + 26];
		int count = extra + 25;
		int i = 0;
		if (seed == null)
			value = count + value - 3;
		for (buffer[i] = (byte) value; i != count; buffer[i] = (byte) value) {
			src++;
			value += seed[src] - 3;
			i++;
		}
		// This String constructor uses 0 as the high byte, so each byte becomes a character from 0
		// to 255.
		return new String(buffer, 0);
	}

	private static short[] shortTable;
	private static byte[] byteTable;

	static {
		// init runs first so that seedBytes exists. The fields declared further down have no
		// initializers, so the values assigned here stay in place when their declarations are
		// reached.
		init();
		stateCursor = 0;
		stateNext = 1;
		byteTable = new byte[]{};

		// With the lengthBase of -31 passed by every decodeMessage call, table_size 30 gives a
		// starting length of -1, which makes the length come from the table.
		table_size = 30;
		// Cancels against the large index arguments, e.g. 1205374585 + (-1205374585) = 0, turning
		// them into small table positions.
		tableOffset = -1205374585;
		charOffset = 268021714;
	}

	private static RsaKeyWrapper INSTANCE;

	private RsaKeyWrapper() {

	}

	/**
	 * Synchronized lazy creation, so only one instance is made; whether it is returned depends on
	 * the parity of stateNext + 35.
	 */
	public static synchronized RsaKeyWrapper getInstance() {
		stateNext = (stateCursor + 9) % 128;
		if (INSTANCE == null) {
			INSTANCE = new RsaKeyWrapper();
		}
		RsaKeyWrapper instance = INSTANCE;
		int exitState = stateNext + 35;
		stateCursor = exitState % 128;
		if (exitState % 2 == 0) {
			return instance;
		}
		throw null;
	}

	/**
	 * Encrypt data using a public RSA key.
	 * 
	 * @return byte array representing encrypted data.
	 */
	public byte[] encrypt(PublicKey key, byte[] data)
			throws ProcessingException {
		int next = stateNext;
		// mixed equals stateNext + 57; its parity picks the usePublicKey flag given to rsaCrypt,
		// true when it is even.
		int mixed = ((next | 0x39) << 1) - (next ^ 0x39);
		stateCursor = mixed % 128;

		byte[] buffer = mixed % 2 != 0 ? rsaCrypt(false, key, null, data)
				: rsaCrypt(true, key, null, data);

		int cursor = stateCursor;
		stateNext = (((cursor | 0x73) << 1) - (cursor ^ 0x73)) % 128;
		return buffer;
	}

	/**
	 * Null data, a null key for the chosen direction, or a null modulus or exponent end in
	 * IllegalArgumentException; cipher failures are wrapped in ProcessingException.
	 */
	private byte[] rsaCrypt(boolean usePublicKey, PublicKey publicKey,
			PrivateKey privateKey, byte[] dataToCrypt)
			throws ProcessingException {
		int cursor = stateCursor;
		// next equals (cursor + 101) mod 128, since (a ^ b) plus twice (a & b) is a + b.
		int next = ((cursor ^ 0x65) + ((cursor & 0x65) << 1)) % 128;
		stateNext = next;
		if (dataToCrypt == null) {
			throw new IllegalArgumentException(decodeMessage(1205374585,
					(byte) 0, -268021646, (short) 0, -31).intern());
		}
		if (usePublicKey) {
			stateCursor = (next + 89) % 128;
			if (publicKey == null) {
				throw new IllegalArgumentException(decodeMessage(1205374609,
						(byte) 0, -268021639, (short) 0, -31).intern());
			}
		} else if (privateKey == null) {
			throw new IllegalArgumentException(decodeMessage(1205374609,
					(byte) 0, -268021639, (short) 0, -31).intern());
		}
		BigInteger modulus;
		BigInteger exponent;
		if (usePublicKey) {
			int publicState = (next & 0x6b) + (next | 0x6b);
			stateCursor = publicState % 128;
			// The cast needs an RSAPublicKey; any other PublicKey raises ClassCastException here,
			// outside the try block.
			RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
			if (publicState % 2 != 0) {
				rsaPublicKey.getModulus();
				rsaPublicKey.getPublicExponent();
				throw null;
			}
			modulus = rsaPublicKey.getModulus();
			exponent = rsaPublicKey.getPublicExponent();
			stateNext = (stateCursor + 125) % 128;
		} else {
			// Likewise, only an RSAPrivateKey passes this cast.
			RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) privateKey;
			modulus = rsaPrivateKey.getModulus();
			exponent = rsaPrivateKey.getPrivateExponent();
			int privateState = stateCursor;
			stateNext = (((privateState | 0x6f) << 1) - (privateState ^ 0x6f)) % 128;
		}
		if (modulus != null) {
			int checkCursor = stateCursor;
			int checkState = (checkCursor & 0x27) + (checkCursor | 0x27);
			stateNext = checkState % 128;
			if (checkState % 2 == 0) {
				throw null;
			}
			if (exponent != null) {
				byte[] processBytes;
				try {
					boolean isPrivate;
					if (!usePublicKey) {
						isPrivate = true;
					} else {
						stateCursor = (stateNext + 5) % 128;
						isPrivate = false;
					}
					// isPrivate is always the opposite of usePublicKey and tells RSAKeyParameters
					// which exponent it holds.
					RSAKeyParameters rsaKeyParameters = new RSAKeyParameters(
							isPrivate, modulus, exponent);
					// OAEP with SHA-1 handles one block, so data may be at most the modulus size
					// minus 42 bytes, e.g. 214 bytes for a 2048-bit key.
					AsymmetricBlockCipher pkCipher = new OAEPEncoding(new RSAEngine(),
							new SHA1Digest());
					// The SecureRandom implementation is resolved by name at runtime.
					SecureRandom random;
					try {
						byte seed = seedBytes[12];
						random = (SecureRandom) Class
								.forName(generateToken(seed, seed, seed))
								.getDeclaredConstructor()
								.newInstance();
					} catch (Throwable e) {
						// Reflection wraps constructor failures, so the cause is rethrown when
						// present; a runtime cause then reaches the outer RuntimeException
						// handler, while a checked one escapes undeclared through sneakyThrow.
						Throwable cause = e.getCause();
						if (cause != null) {
							throw sneakyThrow(cause);
						}
						throw sneakyThrow(e);
					}
					pkCipher.init(usePublicKey,
							new ParametersWithRandom(rsaKeyParameters, random));
					processBytes = pkCipher.processBlock(dataToCrypt, 0,
							dataToCrypt.length);
				} catch (CryptoException e2) {
					throw new ProcessingException(decodeMessage(1205374648,
							(byte) 0, -268021641, (short) 0, -31).intern(), e2);
				} catch (RuntimeException e3) {
					throw new ProcessingException(decodeMessage(1205374667,
							(byte) 0, -268021644, (short) 0, -31).intern(), e3);
				}
				int exitNext = stateNext;
				int exitState = (exitNext ^ 0x1b) + ((exitNext & 0x1b) << 1);
				stateCursor = exitState % 128;
				if (exitState % 2 != 0) {
					int trap = 5 / 0;
				}
				return processBytes;
			}
		}
		throw new IllegalArgumentException(decodeMessage(1205374632,
				(byte) 0, -268021641, (short) 0, -31).intern());
	}

	// Start of internal encoding handling
	private static int stateCursor;
	private static int stateNext;
	private static int table_size;

	private static int tableOffset;
	private static int charOffset;

	// Rebuilds a message string from the encoded lookup table.
	private static String decodeMessage(int index, byte mask, int firstChar,
			short delta, int lengthBase) {
		// The first character is firstChar + charOffset, and each later one adds (entry + delta) ^
		// mask to the previous character while cursor moves backwards through the table.
		StringBuilder builder = new StringBuilder();
		int base = table_size;
		int length = lengthBase + base;
		int skip = 0;
		int position = 1;
		int fromTable;
		if (length == -1) {
			stateNext = (stateCursor + 119) % 128;
			fromTable = 1;
		} else {
			stateCursor = (stateNext + 107) % 128;
			fromTable = 0;
		}
		if (fromTable != 0) {
			byte[] table = byteTable;
			if (table != null) {
				int lengthState = stateCursor + 49;
				stateNext = lengthState % 128;
				// The table value is narrowed to a byte or short before use as the length.
				length = (byte) (lengthState % 2 == 0 ? table[index << tableOffset] >>> base
						: table[tableOffset + index] + base);
			} else {
				length = (short) (shortTable[tableOffset + index] + base);
			}
		}
		// A length of zero or less skips the loop, so an empty string is returned.
		if (length > 0) {
			int startState = stateNext + 57;
			stateCursor = startState % 128;
			int start;
			if (startState % 2 != 0) {
				start = index / length + 5 << tableOffset;
				if ((fromTable ^ 1) == 0) {
					skip = 1;
				}
			} else {
				start = index + length - 2 + tableOffset;
				if (fromTable == 1) {
					skip = 1;
				}
			}
			// With a table-derived length, cursor starts one past start and then goes down by one
			// for each character.
			int cursor = start + skip;
			char current = (char) (firstChar + charOffset);
			builder.append(current);
			for (; position < length; position++) {
				int loopState = stateCursor + 3;
				stateNext = loopState % 128;
				if (loopState % 2 == 0) {
					throw null;
				}
				byte[] table = byteTable;
				int nextCursor;
				short step;
				if (table != null) {
					nextCursor = cursor - 1;
					step = (byte) (table[cursor] + delta);
				} else {
					short[] shorts = shortTable;
					nextCursor = cursor - 1;
					step = (short) (shorts[cursor] + delta);
				}
				// The step is added to the running character, so each character depends on every
				// earlier entry; char arithmetic wraps at 65536.
				current += step ^ mask;
				cursor = nextCursor;
				builder.append(current);
			}
		}
		String result = builder.toString();
		int exitState = stateCursor + 125;
		stateNext = exitState % 128;
		if (exitState % 2 == 0) {
			throw null;
		}
		return result;
	}

	/**
	 * Called first in the static initializer, before the other static fields are set.
	 */
	private static void init() {
		seedBytes = new byte[]{};
		tableLimit = 244;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
