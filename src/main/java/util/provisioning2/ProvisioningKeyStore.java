/*
 * Holds the inputs for one mobile provisioning run: a secret, server URL, account name, client ID,
 * an encoded key with its public key bytes, request attributes and a TLS configuration. The public
 * constructor checks these against the protocol version passed to the superclass, then checks the
 * public key's bit length against a per-version table. createSession builds an HttpClient from the
 * attributes and TLS configuration and wraps it, with this object, in a ProvisioningExecutor. wipe
 * then clears the secret material. Static counters stateA and stateB are shared by all instances
 * and advanced as members run, and decryptString supplies the messages for rejected input.
 */
package util.provisioning2;

import android.text.TextUtils;

import com.welrotec.idp.mobile.core.net.TlsConfiguration;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import java.math.BigInteger;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import util.crypto.block.CharCipher;
import util.network.HttpClient;
import util.internal.support.validation.MapGuard;
import util.entropy.SecureRandomSource;
import util.device.StringHolder;

import static util.device.SecureCodec.requireAllNotNull;
import static util.device.SecureCodec.wipeBytes;

public class ProvisioningKeyStore extends BaseProvisioningConfiguration {

	/**
	 * Minimum bit length of the public key for each protocol version number: 1536 for V1 and V2,
	 * 2048 for V3 and V5. Only the four versions put here have entries.
	 */
	private static final Map<Integer, Integer> keySizeByVersion = new HashMap<Integer, Integer>() {{
		put(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion(), 1536);
		put(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V2.getVersion(), 1536);
		put(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion(), 2048);
		put(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion(), 2048);
	}};

	private SecureString secret;
	private URL url;
	private String accountName;
	private String clientId;
	/**
	 * Starts as an empty map, so getAttributes, createSession and wipe work even if setAttributes
	 * is never called.
	 */
	private Map<String, SecureString> attributes = new HashMap<>();
	/**
	 * Defaults to a fresh TlsConfiguration, so createSession has one even if setTlsConfiguration
	 * is never called.
	 */
	private TlsConfiguration tlsConfiguration = new TlsConfiguration();
	private byte[] encodedKey;

	private byte[] publicKeyBytes;


	/**
	 * Runs the shared argument checks in the private constructor first, then keeps its own clones
	 * of both key arrays, so later writes to the caller's arrays do not reach this object. The key
	 * size check comes last because it reads publicKeyBytes.
	 */
	public ProvisioningKeyStore(SecureString secret, URL url, String accountName, int version, String clientId,
	                            byte[] encodedKey, byte[] publicKeyBytes) {
		this(secret, url, accountName, version, clientId);
		requireAllNotNull(new Object[]{encodedKey});
		requireAllNotNull(new Object[]{publicKeyBytes});
		this.encodedKey = encodedKey.clone();
		this.publicKeyBytes = publicKeyBytes.clone();

		validateKeySize();
	}

	/**
	 * A null secret, url or clientId is rejected through requireAllNotNull before any length test
	 * reads the secret.
	 */
	private ProvisioningKeyStore(SecureString secret, URL url, String accountName, int version, String clientId) {
		super(version);
		requireAllNotNull(new Object[]{secret});
		requireAllNotNull(url);
		requireAllNotNull(clientId);

		// Secret length limits depend on the version: up to 3 allows 2 to 14 characters, 5 and
		// above allows 6 to 32, and version 4 gets no length check here. For example, version 5
		// with a 5-character secret throws, while version 2 with the same secret passes.
		if (version <= 3 && (secret.stringLength() < 2 || secret.stringLength() > 14)) {
			throw new IllegalArgumentException(decryptString("").intern());
		}

		if (version >= 5 && (secret.stringLength() < 6 || secret.stringLength() > 32)) {
			throw new IllegalArgumentException(decryptString("").intern());
		}

		// An account name is required only from version 5 on; TextUtils.isEmpty treats null and
		// the empty string alike.
		if (TextUtils.isEmpty(accountName) && version >= 5) {
			throw new IllegalArgumentException(decryptString("").intern());
		}

		this.secret = secret.clone();
		this.url = url;
		this.accountName = accountName;
		this.clientId = clientId;
	}

	// Versions missing from the table are rejected as well as keys that are too short.
	private void validateKeySize() {
		try {
			// Advances the shared counters; the parity of the new value picks between two branches
			// that both look the version up in keySizeByVersion.
			int counter = stateA;
			int next = (counter & ~0x65 | ~counter & 0x65) - ~((counter & 0x65) << 1) - 1;
			stateB = next % 128;
			lookup: {
				if (next % 2 == 0) {
					boolean known = keySizeByVersion.containsKey(version);
					int unused = 94 / 0;
					if (!known) {
						break lookup;
					}
				} else if (!keySizeByVersion.containsKey(version)) {
					break lookup;
				}
				// BigInteger(1, bytes) reads the array as an unsigned big-endian number, so
				// leading zero bytes add no bits. For a 256-byte array, a first byte of 0x80 gives
				// 2048 bits and passes the V3 minimum, while 0x00 followed by 0x80 gives 2040 bits
				// and throws.
				if (new BigInteger(1, publicKeyBytes).bitLength() < keySizeByVersion.get(version).intValue()) {
					throw new IllegalArgumentException(decryptString("").intern());
				}
				int current = stateB;
				int masked = current & 0x57;
				int mixed = masked + (current ^ 0x57 | masked);
				stateA = mixed % 128;
				if (mixed % 2 != 0) {
					try {
						Class<Object> type = Object.class;
						byte zero = (byte) 0;
						byte same = (byte) zero;
						((Integer) type.getMethod(buildName(zero, same, (byte) same), (Class<?>[]) null)
								.invoke(null, (Object[]) null)).intValue();
						return;
					} catch (Throwable e) {
						// Reflective invoke wraps what the called method throws, so the cause is
						// rethrown to surface the underlying exception rather than the wrapper.
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
				}
				return;
			}
			throw new IllegalArgumentException(decryptString("").intern());
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public URL getUrl() {
		int counter = stateA;
		int masked = counter & 5;
		int merged = -(-(counter | 5));
		int mixed = ((masked | merged) << 1) - (merged ^ masked);
		int next = mixed % 128;
		stateB = next;
		if (mixed % 2 == 0) {
			throw null;
		}
		URL result = this.url;
		stateA = ((next ^ 0x16) + ((next & 0x16) << 1) - 1) % 128;
		return result;
	}

	public SecureString getSecret() {
		int counter = stateA;
		int masked = counter & 9;
		int next = (masked + (counter ^ 9 | masked)) % 128;
		stateB = next;
		SecureString result = secret;
		int doubled = (next ^ 0x11 | next & 0x11) << 1;
		int negated = -(~next & 0x11 | next & ~0x11);
		stateA = ((doubled & negated) + (negated | doubled)) % 128;
		return result;
	}

	public String getAccountName() {
		int next = stateA = (stateB + 37) % 128;
		String result = accountName;
		stateB = (next + 15) % 128;
		return result;
	}

	public String getClientId() {
		int counter = stateB;
		String result = clientId;
		int masked = counter & 0x15;
		int merged = -(-(counter ^ 0x15 | masked));
		int mixed = (masked & merged) + (merged | masked);
		stateA = mixed % 128;
		if (mixed % 2 != 0) {
			int unused = 33 / 0;
		}
		return result;
	}

	/**
	 * Returns the stored array itself, not a copy, so writes by the caller change this object's
	 * key and a later wipe zeroes the array the caller holds.
	 */
	public byte[] getPublicKeyBytes() {
		try {
			int counter = stateB;
			int mixed = (counter & 0x31) + (counter | 0x31);
			stateA = mixed % 128;
			int parity = mixed % 2;
			byte[] result = publicKeyBytes;
			if (parity != 0) {
				try {
					Class<Object> type = Object.class;
					byte zero = (byte) 0;
					byte same = (byte) zero;
					((Integer) type.getMethod(buildName(zero, same, (byte) same), (Class<?>[]) null)
							.invoke(null, (Object[]) null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			return result;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Like getPublicKeyBytes, hands out the internal array directly.
	 */
	public byte[] getEncodedKey() {
		int next = (stateA + 81) % 128;
		stateB = next;
		byte[] result = encodedKey;
		int merged = next | 0x3f;
		stateA = ((merged << 1) - (~(next & 0x3f) & merged)) % 128;
		return result;
	}

	/**
	 * Returns the live map; createSession adds to it and wipe clears it, so callers holding it see
	 * both changes.
	 */
	public Map<String, SecureString> getAttributes() {
		int counter = stateA;
		int doubled = (counter | 0x25) << 1;
		int negated = -(counter ^ 0x25);
		int mixed = (doubled & negated) + (negated | doubled);
		stateB = mixed % 128;
		if (mixed % 2 == 0) {
			throw null;
		}
		return attributes;
	}

	/**
	 * Rejects null, passes the map to MapGuard.guard, then keeps the caller's map itself rather
	 * than a copy, so wipe's clear empties the caller's map too.
	 */
	public void setAttributes(Map<String, SecureString> attributes) {
		try {
			int counter = stateB;
			int flipped = counter ^ 0x6f;
			int doubled = (counter & 0x6f | flipped) << 1;
			int negated = -flipped;
			stateA = ((doubled & negated) + (doubled | negated)) % 128;
			if (attributes == null) {
				throw new IllegalArgumentException(decryptString("").intern());
			}
			MapGuard.guard(attributes);
			this.attributes = attributes;
			int current = stateB;
			int shifted = (current ^ 0x47 | current & 0x47) << 1;
			int inverted = -(~current & 0x47 | current & ~0x47);
			int mixed = ((shifted | inverted) << 1) - (inverted ^ shifted);
			stateA = mixed % 128;
			if (mixed % 2 != 0) {
				try {
					Class<Object> type = Object.class;
					byte zero = (byte) 0;
					byte same = (byte) zero;
					((Integer) type.getMethod(buildName(zero, same, (byte) same), (Class<?>[]) null)
							.invoke(null, (Object[]) null)).intValue();
					return;
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public TlsConfiguration getTlsConfiguration() {
		int counter = stateA;
		int masked = counter & 0x1f;
		int merged = counter ^ 0x1f | masked;
		int next = ((masked ^ merged) + ((merged & masked) << 1)) % 128;
		stateB = next;
		TlsConfiguration result = tlsConfiguration;
		int nextMasked = next & 0x2b;
		int nextMerged = next ^ 0x2b | nextMasked;
		stateA = (((nextMasked | nextMerged) << 1) - (nextMasked ^ nextMerged)) % 128;
		return result;
	}

	public void setTlsConfiguration(TlsConfiguration tlsConfiguration) {
		int counter = stateB;
		int mixed = (counter ^ 0x47) + ((counter & 0x47) << 1);
		stateA = mixed % 128;
		if (mixed % 2 != 0) {
			throw null;
		}
		// A null argument throws before assignment, leaving the previous configuration in place.
		if (tlsConfiguration == null) {
			throw new IllegalArgumentException(decryptString("").intern());
		}
		this.tlsConfiguration = tlsConfiguration;
		int masked = counter & 0x71;
		int doubled = (counter ^ 0x71 | masked) << 1;
		int negated = -((counter | 0x71) & ~masked);
		stateA = (((doubled | negated) << 1) - (doubled ^ negated)) % 128;
	}

	@Override
	public ProvisioningResultProvider createSession(String deviceName) {
		try {
			int mixed = stateB + 45;
			stateA = mixed % 128;
			Map<String, SecureString> attributes;
			addDeviceClass: {
				// Both branches read the attributes and compare getLimit with the V5 version
				// number; only when they match is one extra entry with a StringHolder value put
				// into the stored map. Since that map is the live field, the entry stays after
				// this call, and a second call puts the same key again.
				if (mixed % 2 != 0) {
					attributes = getAttributes();
					int protocolVersion = getLimit();
					int latestVersion = MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion();
					try {
						Class<Object> type = Object.class;
						byte zero = (byte) 0;
						byte same = (byte) zero;
						((Integer) type.getMethod(buildName(zero, same, (byte) same), (Class<?>[]) null)
								.invoke(null, (Object[]) null)).intValue();
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
					if (protocolVersion != latestVersion) {
						break addDeviceClass;
					}
				} else {
					attributes = getAttributes();
					if (getLimit() != MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion()) {
						break addDeviceClass;
					}
				}
				attributes.put(decryptString("").intern(), new StringHolder(decryptString("").intern()));
				stateB = (stateA + 111) % 128;
			}

			// Built after the optional V5 entry is added, so the client receives the attributes
			// including that entry, plus the current TLS configuration.
			HttpClient httpClient = new HttpClient(attributes, getTlsConfiguration());

			// Each session gets a new SecureRandomSource, and the executor is given this store
			// itself rather than a snapshot of its fields.
			ProvisioningExecutor executor = new ProvisioningExecutor(this, httpClient, new SecureRandomSource(), deviceName);
			int counter = stateB;
			int masked = counter & 0x21;
			stateA = (((counter ^ 0x21 | masked) << 1) - ((counter | 0x21) & ~masked)) % 128;
			return executor;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public void wipe() {
		stateA = (stateB + 29) % 128;
		attributes.clear();
		secret.wipe();

		wipeBytes(encodedKey);
		wipeBytes(publicKeyBytes);
		int counter = stateB;
		stateA = (-2 - ~(((counter | 0x6e) << 1) - (counter ^ 0x6e))) % 128;
	}


	/*
	 * String decoding; stateA and stateB are counters mixed by every member,
	 * and their parity picks which branch each member takes.
	 */
	private static int scratchInt;
	/**
	 * Key for CharCipher.permute and for the per-character formulas in decryptString.
	 */
	private static long decodeKey;
	private static byte[] lookupTable = null;
	/**
	 * Static, so these counters are shared across all instances and carry over from one call to
	 * the next.
	 */
	private static int stateA;
	private static int stateB;

	static {
		// The lookup table is filled and the key set while the class initializes. After the
		// counters start at 0 and 1, stateB is recomputed from stateA: with seed 0 it becomes (0 ^
		// 15) + (0 << 1) = 15.
		initLookupTable();
		stateA = 0;
		stateB = 1;
		initDecodeKey();
		int seed = stateA;
		stateB = ((seed ^ 0xf) + ((seed & 0xf) << 1)) % 128;
	}

	/**
	 * Public, so any caller can reset decodeKey to its starting value.
	 */
	public static void initDecodeKey() {
		decodeKey = 305875568759647325L;
	}

	private static void initLookupTable() {
		lookupTable = new byte[]{};
		scratchInt = 61;
	}

	/**
	 * Turns the text into chars, scrambles them with CharCipher.permute under decodeKey, then
	 * rewrites each char from index 4 on. The first four chars are dropped from the result, so it
	 * is four shorter than what permute returns. A null input reaches permute as null.
	 */
	private static String decryptString(String encStr) {
		try {
			char[] chars = null;
			if (encStr != null) {
				stateB = (stateA + 123) % 128;
				chars = encStr.toCharArray();
			}
			char[] decoded = CharCipher.permute(decodeKey, chars);
			int idx = 4;
			while (idx < decoded.length) {
				int step = stateB + 93;
				stateA = step % 128;
				// The counter's parity picks the formula: the odd case mixes the char with the one
				// three places back and jumps 80 positions; the even case XORs in one of the first
				// four chars and (idx - 4) times the key, keeps the low 16 bits, and moves one
				// step.
				if (step % 2 != 0) {
					decoded[idx] = (char) (int) (decoded[idx] & decoded[idx - 3] | idx >> 2 & decodeKey);
					idx += 80;
					continue;
				}
				decoded[idx] = (char) (int) (decoded[idx] ^ decoded[idx % 4] ^ (idx - 4) * decodeKey);
				idx++;
			}
			String result = new String(decoded, 4, decoded.length - 4);
			int check = stateA + 103;
			stateB = check % 128;
			if (check % 2 == 0) {
				try {
					Class<Object> type = Object.class;
					byte zero = (byte) 0;
					byte same = (byte) zero;
					((Integer) type.getMethod(buildName(zero, same, (byte) same), (Class<?>[]) null)
							.invoke(null, (Object[]) null)).intValue();
					return result;
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			return result;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rebuilds a member name from the lookup table.
	private static String buildName(short lengthArg, short offsetArg, short seedArg) {
		int start = 104 - seedArg * 2;
		byte[] buffer = lookupTable;
		int accumulator = offsetArg * 2 + 4;
		int length = 8 - lengthArg * 4;
		byte[] nameBytes = new byte[length];
		fill: {
			int delta;
			int index;
			int position;
			if (buffer == null) {
				delta = start;
				index = 0;
				position = accumulator;
			} else {
				int first = 0;
				index = first + 1;
				nameBytes[first] = (byte) start;
				if (index == length) {
					break fill;
				}
				delta = buffer[accumulator];
				position = accumulator;
				accumulator = start;
			}
			while (true) {
				position++;
				int current = index;
				accumulator = accumulator + -delta + 3;
				index = current + 1;
				nameBytes[current] = (byte) accumulator;
				if (index == length) {
					break;
				}
				delta = buffer[position];
			}
		}
		// This constructor gives each char a zero high byte, so bytes above 127 become chars 128
		// to 255 rather than negative values.
		return new String(nameBytes, 0);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
