/*
 * Wraps a KeyReader and a KeyWriter so that records equal to CipherMode.SEALED pass through
 * CipherUtil with a key made from two salts, while every other record goes through unchanged. read
 * fetches the stored bytes and, for SEALED, decrypts them with saltA followed by saltB. write runs
 * the incoming value through CipherUtil.decryptChecked with the same key before handing the bytes
 * to the writer. In both paths the key and buffers are passed to SecureCodec.shuffleBytes in
 * finally blocks, and a CodecException is turned into IdpRuntimeException. The static counters
 * stateA and stateB change on each call and are shared by all instances.
 */
package util.fingerprint.crypto;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import util.crypto.block.CharMixer;
import util.codec4.CipherUtil;
import util.text.codec.SecureBytes;
import util.device.SecureCodec;
import util.errors2.NativeCallException;
import util.error.CodecException;
import util.keyring.KeyReader;
import util.keyring.KeyRecord;
import util.keyring.KeyWriter;
import util.keystore4.KeyStore2;
import util.device.token.CipherMode;

public class SealedKeyStore implements KeyStore2 {
	
	private KeyReader store;
	private KeyWriter sink;
	/**
	 * First part of the cipher key; the constructor stores its own copy, so later changes to the
	 * caller's array have no effect, and it stays null when the argument was null.
	 */
	private byte[] saltA;
	/**
	 * Second part of the cipher key, appended after saltA; copied and null-handled in the same
	 * way.
	 */
	private byte[] saltB;

	/**
	 * A null reader or writer is refused with IllegalArgumentException, but null salts are
	 * accepted and stored as null.
	 */
	public SealedKeyStore(final KeyReader real, final KeyWriter target,
			final byte[] timeSalt, final byte[] rand) {
		
		if (real == null) {
			throw new IllegalArgumentException(decodeString("",
					'\u40f7', "\0\0\0\0", -1061853973, "").intern());
		}
		
		if (target == null) {
			throw new IllegalArgumentException(decodeString("",
					'\u9882', "\0\0\0\0", 0, "").intern());
		}
		
		store = real;
		sink = target;
		saltA = timeSalt == null ? 
				null : timeSalt.clone();
		saltB = rand != null ? 
				rand.clone() : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] read(final KeyRecord record)
			throws IdpStorageException, PasswordManagerException,
			DeviceFingerprintException, NativeCallException {
		// Any Throwable, checked or not, is caught at the end and rethrown unchanged through
		// rethrow, so checked exceptions leave without being wrapped.
		try {
			// Updates the internal counters.
			int state = stateA;
			int masked = state & 0x65;
			int combined = -(-(state ^ 0x65 | masked));
			stateB = ((masked & combined) + (combined | masked)) % 128;
			
			// The reader is called for every record; only SEALED records are changed afterwards.
			byte[] raw = store.read(record);
			
			// This is a reference comparison, so only the CipherMode.SEALED instance itself leads
			// to decryption.
			if (record == CipherMode.SEALED) {
				int current = stateB;
				int bits = current & 0x3b;
				stateA = (bits + (current ^ 0x3b | bits)) % 128;
				
				// A new key is built on each call because the finally block below passes it to
				// shuffleBytes.
				final byte[] key = SecureBytes.concat(saltA, saltB); 
				
				byte[] result;
				try {
					result = CipherUtil.decrypt(raw, key);
				} catch (CodecException e) {
					String message;
					// The exception's message is read through a getter found by reflection; if the
					// invoked getter threw, its cause is rethrown in place of the reflection
					// wrapper.
					try {
						// The message getter is looked up by name.
						Class type = CodecException.class;
						byte zero = (byte) 0;
						byte same = (byte) zero;
						message = (String) type.getMethod(decodeLookupName(zero, same, (byte) same), null).invoke(e, null);
					} catch (Throwable t) {
						Throwable cause = t.getCause();
						if (cause != null) {
							throw cause;
						}
						throw t;
					}
					// A decryption failure reaches the caller as IdpRuntimeException carrying the
					// original exception and its message.
					throw new IdpRuntimeException(e, message, new Object[] {});
				} finally {
					// Runs on success and on failure alike, so the stored bytes and the key are
					// shuffled before the method returns or throws.
					SecureCodec.shuffleBytes(raw);
					SecureCodec.shuffleBytes(key);
				}
				
				int next = stateA;
				int toggled = next & ~0x25 | ~next & 0x25;
				int carry = (next & 0x25) << 1;
				int sum = (toggled & carry) + (carry | toggled);
				stateB = sum % 128;
				if (sum % 2 == 0) {
					int unused = 48 / 0;
				}
				return result;
			}
			
			int current = stateB;
			stateA = ((current ^ 0x21) + ((current & 0x21) << 1)) % 128;
			// Records that are not sealed are returned exactly as the reader produced them.
			return raw;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void write(final KeyRecord record, final byte[] value)
			throws IdpStorageException, PasswordManagerException,
			DeviceFingerprintException, NativeCallException {
		try {
			// Updates the internal counters.
			int state = stateA;
			int flipped = state ^ 0x6b;
			int carry = (state & 0x6b) << 1;
			int mixed = ((flipped | carry) << 1) - (carry ^ flipped);
			stateB = mixed % 128;
			if (mixed % 2 == 0) {
				int unused = 85 / 0;
			}
			
			if (record == CipherMode.SEALED) {
				byte[] key = SecureBytes.concat(saltA, saltB);
				byte[] raw = null;
				
				try {
					// The caller's value goes through decryptChecked, and the resulting bytes, not
					// the original value, are written to the sink.
					raw = CipherUtil.decryptChecked(value, key);
					
					sink.write(record, raw);
				} catch (CodecException e) {
					String message;
					try {
						// The message getter is looked up by name.
						Class type = CodecException.class;
						byte zero = (byte) 0;
						byte same = (byte) zero;
						message = (String) type.getMethod(decodeLookupName(zero, same, (byte) same), null).invoke(e, null);
					} catch (Throwable t) {
						Throwable cause = t.getCause();
						if (cause != null) {
							throw cause;
						}
						throw t;
					}
					throw new IdpRuntimeException(e, message, new Object[] {});
				} finally {
					SecureCodec.shuffleBytes(key);
					SecureCodec.shuffleBytes(raw);
				}
				
				int current = stateA;
				int sum = ((current | 0x2e) << 1) - (current ^ 0x2e);
				stateB = (~sum + (sum << 1)) % 128;
				stateB = (current + 33) % 128;
			} else {
				// Records that are not sealed are written to the sink as given.
				sink.write(record, value);
				
				int current = stateB;
				int toggled = current & ~0x45 | ~current & 0x45;
				int doubled = -(-((current & 0x45) << 1));
				stateA = ((toggled & doubled) + (doubled | toggled)) % 128;
			}
			
			int current = stateB;
			int bits = current & 0x5f;
			int merged = current ^ 0x5f | bits;
			stateA = ((bits ^ merged) + ((merged & bits) << 1)) % 128;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	private static byte[] tableBytes = null;
	private static int tableSize;

	private static int stateA;

	private static int stateB;

	private static void initTable() {
		tableBytes = new byte[] {};
		tableSize = 152;
	}

	static {
		initTable();
		stateA = 0;
		stateB = 1;
		xorChar = '\0';
		xorInt = -1399539338;
		xorLong = 0L;
	}

	// Builds a method name used for a reflective lookup.
	private static String decodeLookupName(final int i, final int j, final short k) {
		int current = 4 - k * 3;
		byte[] table = tableBytes;
		int seed = 103 - j * 3;
		int n = i * 3;
		byte[] out = new byte[n + 10];
		int last = n + 9;
		int pos = -1;

		decode: {
			int step;
			int tableIndex;
			if (table == null) {
				step = last;
				tableIndex = current;
			} else {
				tableIndex = current;
				current = seed;
				pos++;
				out[pos] = (byte) current;
				if (pos == last) {
					break decode;
				}
				step = table[tableIndex];
			}
			while (true) {
				tableIndex++;
				current = current + -step - 7;
				pos++;
				out[pos] = (byte) current;
				if (pos == last) {
					break;
				}
				step = table[tableIndex];
			}
		}
		// With a high byte of 0, each byte becomes the char of the same unsigned value (0–255).
		return new String(out, 0);
	}

	/**
	 * Produces a string as long as s, with each char XORed with a rolling key char and the three
	 * static xor fields. offset is XORed into the first key char and rank is added to codes[2];
	 * CharMixer.mix is called with the key arrays before each position is decoded.
	 */
	private static String decodeString(final String s, final char offset, final String code, final int rank, final String index) {

		Object source = s;
		stateA = (stateB + 67) % 128;
		char[] idxChars = (char[]) (index != null ? index.toCharArray() : index);
		char[] codes = (char[]) (code != null ? code.toCharArray() : code);

		if (s != null) {
			source = s.toCharArray();
			stateB = (stateA + 29) % 128;
		}
		char[] chars = (char[]) source;

		idxChars = idxChars.clone();
		codes = codes.clone();

		idxChars[0] = (char) (offset ^ idxChars[0]);
		codes[2] += (char) rank;

		int length = chars.length;
		char[] table = new char[length];
		for (int i = 0; i < length; i++) {

			stateA = (stateB + 119) % 128;
			CharMixer.mix(idxChars, codes, i);

			// The key char index is (i+3)%4, so position 0 uses key char 3 and position 1 uses key
			// char 0, cycling through four entries.
			table[i] = (char) (int) (chars[i] ^ idxChars[(i + 3) % 4] ^ xorLong ^ xorInt ^ xorChar);
		}

		return new String(table);
	}

	private static char xorChar;

	private static int xorInt;

	private static long xorLong;

	/**
	 * Casting to the type parameter lets any Throwable, including checked ones, be thrown from
	 * methods that do not declare it; the RuntimeException return type only allows callers to
	 * write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
