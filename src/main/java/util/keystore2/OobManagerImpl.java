/*
 * Acts as the out-of-band service provider: it hands out message, notification, registration and
 * unregistration managers that receive this instance as their provider, and it lazily builds one
 * shared SessionManager over a SecureClient. Building that connection first migrates secret-vault
 * entries of a session key from a prefixed vault name to a suffixed one and back, trying several
 * device-fingerprint variants until the entries open. Static helpers wrap fingerprint sources as
 * byte providers and move, list or verify vault entries. The instance observes the password store
 * and drops its session on one matching event, so the next getService call opens a new one.
 * Methods also rewrite the static ints stateFlag and stateCounter, which all instances share.
 */
package util.keystore2;

import android.os.Build;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.core.net.TlsConfiguration;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.Tools;
import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobManager;
import com.welrotec.idp.mobile.oob.message.OobMessageManager;
import com.welrotec.idp.mobile.oob.notification.OobNotificationManager;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationManager;
import com.welrotec.idp.mobile.oob.registration.OobUnregistrationManager;

import java.net.URL;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import util.oob.client.OobRegistrationService;
import util.oob.client.OobServiceProvider;
import util.oob.client.UnregistrationManager;
import util.crypto3.FingerprintHelper;
import util.device.ByteArrayHolder;
import util.device.SecureCodec;
import util.devicefingerprint.DeviceFingerprintCollector;
import util.devicefingerprint.FingerprintCollector;
import util.devicefingerprint.FingerprintException;
import util.errors2.Environment;
import util.oob.impl.OobMessageManagerImpl;
import util.keystore3.StorageException;
import util.sdk.core.mode.ConnectionMode;
import util.sdk.core.notification.NotificationManager;
import util.passwordmanager.PasswordManager2;
import util.passwordmanager.SecureStoreException;
import util.sdk.core.provider.ByteArrayProvider;
import util.network.session.KeySource;
import util.network.session.ServiceException;
import util.network.session.SessionManager;
import util.ssl.SecureClient;
import util.sdk.core.tls.ClientConfig;

/**
 * An instance is both the OobServiceProvider handed to every manager it creates and an Observer of
 * the password store, registered in the constructor.
 */
public class OobManagerImpl implements OobManager, Observer, OobServiceProvider {
	/**
	 * Password store taken from the Environment; the constructor subscribes this instance to it,
	 * and the listener built in buildConnection reads the connection secret from it through
	 * getEventSource.
	 */
	private final PasswordManager2 eventSource;
	/**
	 * Configuration found in the Environment under a decoded name; it supplies the TLS settings
	 * and the fingerprint source that buildConnection uses.
	 */
	private final ConfigProvider configProvider;
	/**
	 * Given to SecureClient.Builder and also used as the session key when buildConnection calls
	 * syncDevice.
	 */
	private String appName;
	private String clientId;
	private URL serverUrl;
	/**
	 * Key parts turned into the server PublicKey in buildConnection; note that exponent is passed
	 * before modulus there.
	 */
	private byte[] modulus;
	private byte[] exponent;

	/**
	 * Static state shared by all instances and static helpers; methods read one of these and write
	 * the other as an expression taken % 128, and some branches test the parity of the new value.
	 */
	private static int stateFlag;
	private static int stateSeed;
	private static int stateCounter;
	/**
	 * decoderBytes and decodeChars are the tables read by decodeMethodName and decodeText;
	 * decodeKey is the multiplier XORed into each char in decodeText.
	 */
	private static byte[] decoderBytes = null;
	private static char[] decodeChars = new char[]{};
	private static long decodeKey = 7943417532922468200L;

	static {
		// initDecoder runs before any decode call can happen; then the state ints start at
		// stateCounter 0 and stateFlag 1.
		initDecoder();
		stateCounter = 0;
		stateFlag = 1;
	}

	/**
	 * Creates a new message manager on each call; nothing is cached, and the manager gets this
	 * provider together with the session id and key.
	 */
	@Override
	public OobMessageManager getOobMessageManager(final String sessionId, final String sessionKey) {
		OobMessageManagerImpl messageManager = new OobMessageManagerImpl(this, sessionId, sessionKey);
		int v1 = stateCounter;
		// The bit arithmetic is an addition: (a ^ b) + ((a & b) << 1) equals a + b, and v3 + v4
		// reduces to stateCounter + 0x13, so from the initial stateCounter 0 stateFlag becomes 19.
		int v2 = v1 & 0x13;
		int v3 = (v1 ^ 0x13 | v2) << 1;
		int v4 = -((v1 | 0x13) & ~v2);
		int v5 = (v3 ^ v4) + ((v4 & v3) << 1);
		stateFlag = v5 % 128;
		if (v5 % 2 == 0) {
			int v6 = 31 / 0;
		}
		return messageManager;
	}

	/**
	 * A new notification manager per call, bound to the given session id.
	 */
	@Override
	public OobNotificationManager getOobNotificationManager(final String sessionId) {
		NotificationManager notificationManager = new NotificationManager(this, sessionId);
		int v1 = stateCounter;
		// Same addition as in getOobMessageManager, so stateFlag becomes (stateCounter + 0x77) %
		// 128.
		int v2 = v1 & 0x77;
		int v3 = (v1 ^ 0x77 | v2) << 1;
		int v4 = -((v1 | 0x77) & ~v2);
		stateFlag = ((v3 ^ v4) + ((v4 & v3) << 1)) % 128;
		return notificationManager;
	}

	/**
	 * Registration takes no session id; a new OobRegistrationService is built on each call with
	 * this instance as its provider.
	 */
	@Override
	public OobRegistrationManager getOobRegistrationManager() {
		OobRegistrationService registrationService = new OobRegistrationService(this);
		int v1 = stateCounter;
		// ((v1 | 0x35) & ~v2) is v1 ^ 0x35, and the rest adds 2 * (v1 & 0x35), so the whole
		// expression is stateCounter + 0x35 before the modulo.
		int v2 = v1 & 0x35;
		stateFlag = (((v1 | 0x35) & ~v2) - ~-(-(v2 << 1)) - 1) % 128;
		return registrationService;
	}

	/**
	 * A new unregistration manager per call for the given session id.
	 */
	@Override
	public OobUnregistrationManager getOobUnregistrationManager(final String sessionId) {
		UnregistrationManager unregistrationManager = new UnregistrationManager(this, sessionId);
		int v1 = stateFlag;
		// v2 - ~y - 1 equals v2 + y, and y here is v1 | 0xd, so stateCounter becomes (stateFlag +
		// 13) % 128; from stateFlag 1 that gives 14.
		int v2 = v1 & 0xd;
		int v3 = v2 - ~(v1 ^ 0xd | v2) - 1;
		stateCounter = v3 % 128;
		if (v3 % 2 != 0) {
			int v4 = 39 / 0;
		}
		return unregistrationManager;
	}

	/**
	 * Lazily opens the shared session without an endpoint group and keeps it until update clears
	 * it. It is synchronized on this instance, like openSession and update, so the null check and
	 * the assignment cannot interleave with another caller.
	 */
	@Override
	public synchronized SessionManager getService() throws OobException {
		// Worked example: with stateFlag 1, stateCounter becomes 30.
		int v1 = (stateFlag + 29) % 128;
		stateCounter = v1;
		if (session == null) {
			v1 += 51;
			stateFlag = v1 % 128;
			// openSession already stores the new session in the field; this assignment writes the
			// same object again.
			this.session = openSession(null);
			stateFlag = (stateCounter + 121) % 128;
		}
		return session;
	}

	/**
	 * Observer callback from the password store. Only a String argument equal to one decoded event
	 * name closes the current session and sets the field to null, so the next getService or
	 * openSession builds a new connection; other arguments and an absent session change nothing.
	 */
	@Override
	public synchronized void update(final Observable observable, final Object arg) {
		if (arg instanceof String) {
			final String msg = (String) arg;
			stateCounter = (stateFlag + 119) % 128;
			if (msg.equals(decodeText(53, 3, '\0').intern())) {
				final SessionManager current = session;
				if (current != null) {
					stateFlag = (stateCounter + 15) % 128;
					current.close();
					session = null;
				}
			}
		}
	}

	/**
	 * Static accessor for the private eventSource field, used by the anonymous KeySource in
	 * buildConnection to reach the password store of its outer manager.
	 */
	public static PasswordManager2 getEventSource(OobManagerImpl manager) {
		int v1 = stateFlag = (stateCounter + 111) % 128;
		PasswordManager2 source = manager.eventSource;
		stateCounter = (v1 + 61) % 128;
		return source;
	}

	/**
	 * Builds a byte string from decoderBytes: its length is 10 - 3 * lengthSeed, table reads start
	 * one past indexSeed + 4, and each byte after the first is the previous one minus the next
	 * table byte minus 7. Bytes become chars through String(byte[], int) with high byte 0. Callers
	 * pass (0, -1, 0), giving 10 bytes with the first table read at index 4.
	 */
	private static String decodeMethodName(int lengthSeed, short indexSeed, int valueSeed) {
		int index = indexSeed + 4;
		int length = 10 - lengthSeed * 3;
		byte[] table = decoderBytes;
		int value = 103 - valueSeed * 3;
		byte[] result = new byte[length];
		int position;
		// Without a table the first byte is derived from length and index instead of valueSeed.
		if (table == null) {
			position = 0;
			value = length + -index - 7;
		} else {
			position = 0;
		}
		while (true) {
			int next = position + 1;
			result[position] = (byte) value;
			index++;
			if (next == length) {
				return new String(result, 0);
			}
			byte delta = table[index];
			position = next;
			value = value + -delta - 7;
		}
	}

	/**
	 * Installs the decode table and stateSeed; the static initializer calls it before any other
	 * static use.
	 */
	private static void initDecoder() {
		decoderBytes = new byte[]{};
		stateSeed = 175;
	}

	/**
	 * Each output char is decodeChars[start + i] XORed with i * decodeKey and with key and then
	 * narrowed to 16 bits, so the char at i 0 depends only on the table and key. stateCounter is
	 * set once and stateFlag once per char.
	 */
	private static String decodeText(int start, int length, char key) {
		stateCounter = (stateFlag + 41) % 128;
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			stateFlag = (stateCounter + 111) % 128;
			chars[i] = (char) (int) (decodeChars[start + i] ^ i * decodeKey ^ key);
		}
		return new String(chars);
	}

	/**
	 * Migrates the vault entries of a session key to the current device fingerprint. It returns at
	 * once when isRegistered is false. Otherwise it moves what the fingerprint variants can open
	 * out of the prefixed vault into the suffixed vault, then copies the suffixed vault back into
	 * a new prefixed vault opened with the default fingerprint. Checked exceptions leave through
	 * rethrow even though only OobException is declared.
	 */
	public static void syncDevice(final String sessionKey) throws OobException {
		int v1, v2, v3, v4, v5;
		try {
			v1 = stateFlag;
			v2 = v1 + 5;
			stateCounter = v2 % 128;
			String _key;
			// The vault-name prefix depends on the parity of stateFlag + 5; isRegistered,
			// loadEntryNames and verifyEntry use the second of the two prefixes in every call.
			if (v2 % 2 != 0) {
				_key = decodeText(1981, 4, '\0').intern();
			} else {
				_key = decodeText(271, 5, '\0').intern();
			}
			// An unregistered key has nothing to migrate, so no vault is touched.
			if (!isRegistered(sessionKey)) {
				v1 = stateFlag;
				v2 = v1 & ~0x79 | ~v1 & 0x79;
				v3 = -(-((v1 & 0x79) << 1));
				v4 = (v2 ^ v3) + ((v3 & v2) << 1);
				stateCounter = v4 % 128;
				if (v4 % 2 != 0) {
					int v6 = 12 / 0;
				}
				return;
			}
			// The source comes from the same configuration the constructor requires; strongFP
			// collects with default options and sessionFP without biometrics at level 0.
			final DeviceFingerprintSource source = ((ConfigProvider)
					Environment.requireInstance().findConfiguration(decodeText(0, 10, '\uc032').intern()))
					.getFingerprintSource();
			final ByteArrayProvider strongFP = wrapFingerprintSource(source);
			ByteArrayProvider sessionFP = wrapFingerprintSourceOptions(source, false, 0);
			SecretVault vaultSourceSession;
			SecretVault vaultSourceDevice;
			List<byte[]> sessionKeysBeforeSync;
			List<byte[]> missingEntries;

			try {
				// store hands each vault the fingerprint provider it is read with; the suffixed
				// vault gets the default-options one.
				vaultSourceSession = new SecretVault(_key + sessionKey);
				vaultSourceSession.store(sessionFP);

				vaultSourceDevice = new SecretVault(_key + sessionKey
						+ decodeText(318, 3, '\u090a').intern());
				vaultSourceDevice.store(strongFP);

				// The entry list is taken before migration so the counts can be compared
				// afterwards; the vault is reset before collectMissingEntries opens a new vault of
				// the same name with its own fingerprint.
				sessionKeysBeforeSync = vaultSourceSession.listEntries();

				vaultSourceSession.listEntries();
				vaultSourceSession.reset();

				// retry with each fingerprint variant until no entry is left over
				final ByteArrayProvider strongFP2 = wrapFingerprintSource(source);
				// Variants are tried in a fixed order until one leaves no entry behind: default
				// options, then no biometrics at level 0, then, on Android 8.0 (API 26) and later
				// only, biometrics at levels 2, 3, 1 and 4. Entries moved by an earlier try are
				// deleted from the source, so each retry only sees what is left.
				missingEntries = collectMissingEntries(_key + sessionKey, vaultSourceDevice, strongFP2);

				if (missingEntries.size() == 0) {
					v1 = stateFlag;
					v2 = v1 ^ 0x39;
					v3 = (v1 & 0x39) << 1;
					stateCounter = ((v2 & v3) + (v3 | v2)) % 128;
				} else {
					sessionFP = wrapFingerprintSourceOptions(source, false, 0);
					missingEntries = collectMissingEntries(_key + sessionKey, vaultSourceDevice, sessionFP);
					if (missingEntries.size() == 0) {
						v1 = stateCounter + 81;
						stateFlag = v1 % 128;
					} else if (Build.VERSION.SDK_INT >= 26) {
						sessionFP = wrapFingerprintSourceOptions(source, true, 2);
						missingEntries = collectMissingEntries(_key + sessionKey, vaultSourceDevice, sessionFP);
						if (missingEntries.size() == 0) {
							v1 = stateCounter;
							v2 = v1 & 0x47;
							v3 = v1 ^ 0x47 | v2;
							stateFlag = (((v2 | v3) << 1) - (v3 ^ v2)) % 128;
						} else {
							sessionFP = wrapFingerprintSourceOptions(source, true, 3);
							missingEntries = collectMissingEntries(_key + sessionKey, vaultSourceDevice,
									sessionFP);
							if (missingEntries.size() == 0) {
								v1 = stateCounter;
								v2 = (v1 | 0x17) << 1;
								v3 = -(~v1 & 0x17 | v1 & ~0x17);
								stateFlag = ((v2 & v3) + (v3 | v2)) % 128;
							} else {
								sessionFP = wrapFingerprintSourceOptions(source, true, 1);
								missingEntries = collectMissingEntries(_key + sessionKey, vaultSourceDevice, sessionFP);
								if (missingEntries.size() == 0) {
									v1 = stateCounter;
									v2 = v1 & 0x6d;
									stateFlag = (((v1 | 0x6d) & ~v2) - ~(v2 << 1) - 1) % 128;
								} else {
									sessionFP = wrapFingerprintSourceOptions(source, true, 4);
									missingEntries = collectMissingEntries(_key + sessionKey, vaultSourceDevice,
											sessionFP);
									v1 = stateCounter;
									stateFlag = (((v1 | 0x3b) << 1) - (v1 ^ 0x3b)) % 128;
								}
							}
						}
					}
				}

				// Entries existed but none moved, so no variant opened them and an OobException
				// wrapping a DeviceFingerprintException is raised. Example: 3 entries before and 3
				// left gives the error; 3 before and 0 left passes.
				if (sessionKeysBeforeSync.size() > 0) {
					v1 = stateFlag;
					v2 = v1 & 0x5d;
					v3 = -(-(v1 | 0x5d));
					stateCounter = ((v2 & v3) + (v3 | v2)) % 128;
					if (sessionKeysBeforeSync.size() == missingEntries.size()) {
						throw new OobException(
								new DeviceFingerprintException(decodeText(321, 31, '\0').intern()),
								decodeText(321, 31, '\0').intern());
					}
				}
				// A migration that moved some entries reopens the prefixed vault with sessionFP,
				// the last variant assigned, writes each left-over entry through
				// FingerprintHelper.writeString as its unwrapped value, a one-char separator and
				// its id, and then clears that vault. Example: 3 before and 1 left writes one
				// record; 3 before and 0 left only clears.
				if (sessionKeysBeforeSync.size() > 0) {
					v1 = stateCounter;
					stateFlag = (((v1 | 0x31) << 1) - (v1 ^ 0x31)) % 128;
					if (sessionKeysBeforeSync.size() > missingEntries.size()) {
						v1 = stateCounter;
						v2 = v1 & 0x6f;
						v3 = (v1 | 0x6f) & ~v2;
						v4 = v2 << 1;
						v5 = (v3 ^ v4) + ((v3 & v4) << 1);
						stateFlag = v5 % 128;
						if (v5 % 2 == 0) {
							vaultSourceSession.store(sessionFP);
							missingEntries.iterator();
							throw null;
						}
						vaultSourceSession.store(sessionFP);
						for (byte[] id : missingEntries) {
							final byte[] tfp = vaultSourceSession.unwrap(id);
							FingerprintHelper.writeString(decodeText(352, 12, '\0').intern(),
									new String(tfp) + decodeText(364, 1, '\u39b4').intern() + new String(id));
							v1 = stateFlag;
							v2 = ((v1 | 0x1a) << 1) - (v1 ^ 0x1a);
							stateCounter = (~v2 + (v2 << 1)) % 128;
						}
						v1 = stateCounter;
						v2 = (v1 & 0x38) + (v1 | 0x38) - 1;
						stateFlag = v2 % 128;
						if (v2 % 2 == 0) {
							vaultSourceSession.clear();
							throw null;
						}
						vaultSourceSession.clear();
					}
				}
			} catch (StorageException | PasswordManagerException | DeviceFingerprintException e) {
				byte b1 = (byte) 0;
				byte b2 = (byte) (b1 - 1);
				byte b3 = (byte) (b2 + 1);
				String message;
				try {
					message = (String) Exception.class.getMethod(decodeMethodName(b1, b2, b3), null).invoke(e, null);
				} catch (Throwable t) {
					Throwable nested = t.getCause();
					if (nested != null) {
						throw nested;
					}
					throw t;
				}
				throw new OobException(e, message);
			}

			// Second phase: a new prefixed vault opened with strongFP receives everything held in
			// the suffixed vault.
			v1 = stateCounter;
			stateFlag = ((v1 & 0x35) + (v1 | 0x35)) % 128;
			SecretVault vaultTargetDevice = null;
			try {
				try {
					vaultTargetDevice = new SecretVault(_key + sessionKey);
					vaultTargetDevice.store(strongFP);
					// Only an existing suffixed vault is copied by syncEntries and then cleared;
					// syncEntries keeps entries the target already holds.
					if (vaultSourceDevice.exists()) {
						v1 = stateFlag;
						v2 = (v1 ^ 0x27 | v1 & 0x27) << 1;
						v3 = -(~v1 & 0x27 | v1 & ~0x27);
						v4 = (v2 & v3) + (v3 | v2);
						stateCounter = v4 % 128;
						if (v4 % 2 == 0) {
							syncEntries(vaultSourceDevice, vaultTargetDevice);
							vaultSourceDevice.clear();
						} else {
							syncEntries(vaultSourceDevice, vaultTargetDevice);
							vaultSourceDevice.clear();
							throw null;
						}
					}
				} catch (StorageException | DeviceFingerprintException | PasswordManagerException e) {
					byte b1 = (byte) 0;
					byte b2 = (byte) (b1 - 1);
					byte b3 = (byte) (b2 + 1);
					String message;
					try {
						message = (String) Exception.class.getMethod(decodeMethodName(b1, b2, b3), null).invoke(e, null);
					} catch (Throwable t) {
						Throwable nested = t.getCause();
						if (nested != null) {
							throw nested;
						}
						throw t;
					}
					throw new OobException(e, message);
				}
			} catch (Throwable e) {
				vaultSourceDevice.reset();
				v1 = stateCounter;
				v2 = ((v1 ^ 0x31) + ((v1 & 0x31) << 1)) % 128;
				stateFlag = v2;
				if (vaultTargetDevice != null) {
					v2 += 89;
					stateCounter = v2 % 128;
					v3 = v2 % 2;
					vaultTargetDevice.reset();
					if (v3 != 0) {
						throw null;
					}
				}
				throw e;
			}

			v1 = stateFlag + 87;
			stateCounter = v1 % 128;
			if (v1 % 2 != 0) {
				vaultSourceDevice.reset();
				throw null;
			}
			// Success path: the suffixed vault is reset first, then the target vault.
			vaultSourceDevice.reset();
			v1 = stateFlag;
			v2 = v1 & 0x15;
			v3 = v1 | 0x15;
			stateCounter = ((v2 & v3) + (v3 | v2)) % 128;
			v1 = stateFlag;
			v2 = v1 & 0xb;
			stateCounter = (v2 + (v1 ^ 0xb | v2)) % 128;
			vaultTargetDevice.reset();
			v1 = stateCounter;
			stateFlag = (-2 - ~(((v1 | 0x46) << 1) - (v1 ^ 0x46))) % 128;
			v1 = stateFlag;
			v2 = (v1 ^ 0x52) + ((v1 & 0x52) << 1);
			v3 = ~v2 + (v2 << 1);
			stateCounter = v3 % 128;
			if (v3 % 2 != 0) {
				throw null;
			}
		} catch (Throwable undeclared) {
			// Any throwable, checked or not, leaves syncDevice unchanged through rethrow.
			throw rethrow(undeclared);
		}
	}

	/**
	 * Lazily created session shared by getService and openSession and cleared by update; it is
	 * declared here but used by the methods above.
	 */
	private SessionManager session = null;

	/**
	 * Returns the existing session whatever group is passed; group only matters for the first call
	 * after the session was cleared. Each construction failure maps to an OobException with its
	 * own decoded message and the original as cause.
	 */
	public synchronized SessionManager openSession(String group) throws OobException {
		stateCounter = (stateFlag + 111) % 128;
		if (this.session == null) {
			try {
				// buildConnection runs syncDevice first, so opening a session can migrate vault
				// entries.
				this.session = new SessionManager(buildConnection(group));
			} catch (ServiceException e) {
				throw new OobException(e, decodeText(56, 55, '\u9635').intern());
			} catch (FingerprintException e) {
				throw new OobException(e, decodeText(111, 82, '\0').intern());
			} catch (SecureStoreException e) {
				throw new OobException(e, decodeText(193, 78, '\u8557').intern());
			}
		}

		final SessionManager sessionManager = session;
		final int v1 = stateCounter + 123;
		stateFlag = v1 % 128;
		if (v1 % 2 == 0) {
			int v2 = 67 / 0;
			return sessionManager;
		}
		return sessionManager;
	}

	/**
	 * Builds the SecureClient for a new session: TLS options from the configuration, the server
	 * key from modulus and exponent, a fingerprint provider as the builder's cache, an optional
	 * endpoint group and a KeySource that reads the connection secret from the password store.
	 */
	private SecureClient buildConnection(String group) throws ServiceException, OobException {
		final TlsConfiguration tlsConfiguration = configProvider.getTlsConfiguration();

		// Flags are added in the order hostname mismatch, insecure, self-signed, each only when
		// the TLS configuration permits it; with none permitted an empty array is passed on.
		final List<ClientConfig.OptionFlag> options = new ArrayList<>();
		int v1, v2, v3, v4;
		if (tlsConfiguration.isHostnameMismatchPermitted()) {
			v1 = stateCounter;
			v2 = v1 & 0x57;
			// ((v1 | b) & ~(v1 & b)) is v1 ^ b, and adding (v1 & b) << 1 gives v1 + b, so
			// stateFlag becomes (stateCounter + 0x57) % 128.
			stateFlag = (((v1 | 0x57) & ~v2) + (v2 << 1)) % 128;
			options.add(ClientConfig.OptionFlag.HOSTNAME_MISMATCH);
			v1 = stateCounter;
			v2 = v1 ^ 0x65;
			v3 = (v1 & 0x65 | v2) << 1;
			v4 = -v2;
			stateFlag = ((v3 ^ v4) + ((v3 & v4) << 1)) % 128;
		}
		if (tlsConfiguration.isInsecureConnectionsPermitted()) {
			v1 = stateFlag;
			v2 = v1 & 0x5b;
			// Reduces to 2 * (v1 | 0x5b) - (v1 ^ 0x5b), which is stateFlag + 0x5b.
			v3 = ((v1 ^ 0x5b | v2) << 1) - ~-((v1 | 0x5b) & ~v2) - 1;
			stateCounter = v3 % 128;
			if (v3 % 2 != 0) {
				options.add(ClientConfig.OptionFlag.INSECURE);
				throw null;
			}
			options.add(ClientConfig.OptionFlag.INSECURE);
			v1 = stateFlag;
			stateCounter = (((v1 | 0x67) << 1) - (v1 ^ 0x67)) % 128;
		}

		if (tlsConfiguration.isSelfSignedServerCertificatesPermitted()) {
			v1 = stateFlag;
			v2 = v1 & 0x63;
			v3 = (v1 ^ 0x63 | v2) << 1;
			v4 = -((v1 | 0x63) & ~v2);
			stateCounter = ((v3 & v4) + (v4 | v3)) % 128;
			options.add(ClientConfig.OptionFlag.SELF_SIGNED);
			v1 = stateFlag;
			stateCounter = ((v1 & 0x74) + (v1 | 0x74) - 1) % 128;
		}

		// ClientConfig takes the configured timeout and the collected flags as an array sized to
		// the list.
		final ClientConfig sessionProperties = new ClientConfig(tlsConfiguration.getTimeout(),
				options.toArray(new ClientConfig.OptionFlag[options.size()]));

		// The provider collects a fingerprint on each getBytes call, not at this point.
		final ByteArrayProvider fingerprintWrapper = wrapFingerprintSource(configProvider.getFingerprintSource());

		// Migration runs with appName as its session key. Only OobException is caught; any other
		// throwable syncDevice passes on through rethrow still ends buildConnection.
		try {
			syncDevice(appName);
			v1 = stateCounter;
			v2 = v1 & ~0x5f | ~v1 & 0x5f;
			v3 = (v1 & 0x5f) << 1;
			stateFlag = (((v2 | v3) << 1) - (v3 ^ v2)) % 128;
		} catch (OobException e) {
			// a failed device sync does not stop the connection from being built
		}
		// Tools.generatePublicKeyFromByteArray takes the exponent before the modulus.
		final PublicKey publicKey = Tools.generatePublicKeyFromByteArray(exponent, modulus);
		final String url = serverUrl.toString();
		SecureClient.Builder scb;
		scb = new SecureClient.Builder(ApplicationContextHolder.getContext(), appName, publicKey, url, clientId);
		scb.setProtocolConfig(sessionProperties, null);
		scb.setCache(fingerprintWrapper);
		scb.setConnectionMode(ConnectionMode.DEFAULT);
		// With a null group setEndpoint is not called at all.
		if (group != null) {
			stateFlag = (stateCounter + 37) % 128;
			scb.setEndpoint(group);
			v1 = stateCounter;
			v2 = v1 & 0x79;
			stateFlag = (v2 + (v1 ^ 0x79 | v2)) % 128;
		}

		// The listener is an inner class, so readKey reaches this manager's password store through
		// OobManagerImpl.this; its static fields are separate from the outer ones.
		scb.setListener(new KeySource() {
			private static byte[] decodeTable = null;
			private static int decodeSeed;
			private static int stateA;
			private static int stateB;
			private static int stateC;

			static {
				initDecodeTable();
				stateA = 0;
				stateB = 1;
				stateC = 37;
			}

			// Builds length chars, each source char plus offset minus stateC, then rotates left by
			// rotation and finally reverses when asked. Rotation example: length 5 and rotation 2
			// turn abcde into cdeab, because copy[0..1] lands at 3..4 and copy[2..4] at 0..2.
			private static String decodeString(int length, int rotation, int offset, boolean reverse, String source) {
				char[] chars = source != null ? source.toCharArray() : null;
				char[] result = new char[length];
				int j = 0;
				int i = 0;
				while (i < length) {
					int v = stateA + 31;
					stateB = v % 128;
					if (v % 2 == 0) {
						result[i] = (char) ((result[i] = (char) (offset / chars[i])) * stateC);
						i += 111;
						continue;
					}
					result[i] = (char) ((result[i] = (char) (chars[i] + offset)) - stateC);
					i++;
				}

				if (rotation > 0) {
					stateA = (stateB + 47) % 128;
					char[] copy = new char[length];
					System.arraycopy(result, 0, copy, 0, length);
					int split = length - rotation;
					System.arraycopy(copy, 0, result, split, rotation);
					System.arraycopy(copy, rotation, result, 0, split);
				}

				if (reverse) {
					char[] reversed = new char[length];
					while (j < length) {
						int v = stateB + 33;
						stateA = v % 128;
						if (v % 2 != 0) {
							reversed[j] = result[length << j];
							j += 18;
							continue;
						}
						// Reversal example: abc becomes cba, each output position j reading input
						// position length - j - 1.
						reversed[j] = result[length - j - 1];
						j++;
					}
					result = reversed;
				}

				return new String(result);
			}

			// Returns the bytes of a secret read from the password store under a decoded name and
			// wipes the holder after its bytes are taken. A PasswordManagerException becomes a
			// SecureStoreException with the same code plus a message and a cause read reflectively
			// from the original.
			@Override
			public byte[] readKey() {
				try {
					int v1 = stateA;
					int v2 = v1 & 0x27;
					int v3 = (v1 | 0x27) & ~v2;
					int v4 = -(-(v2 << 1));
					stateB = ((v3 ^ v4) + ((v3 & v4) << 1)) % 128;
					ByteArrayHolder sc = null;
					final byte[] data;
					try {
						try {
							// getEventSource is needed because this anonymous class reads the
							// outer private field through the static accessor.
							sc = OobManagerImpl.getEventSource(OobManagerImpl.this)
									.getSecret(decodeString(3, 3, 111, true, "").intern());
							data = sc.toByteArray();
						} catch (PasswordManagerException e) {
							final int code = e.getCode();
							byte b1 = (byte) 0;
							byte b2 = (byte) b1;
							byte b3 = (byte) (b2 + 1);
							String message;
							try {
								message = (String) PasswordManagerException.class.getMethod(decodeName(b1, b2, b3), null)
										.invoke(e, null);
							} catch (Throwable t) {
								Throwable nested = t.getCause();
								if (nested != null) {
									throw nested;
								}
								throw t;
							}
							Throwable cause;
							try {
								// decodeSeed is 59 after initDecodeTable, so b4 is 59 & 5 = 1 and
								// b5 is 0.
								byte b4 = (byte) (decodeSeed & 5);
								byte b5 = (byte) (b4 - 1);
								cause = (Throwable) PasswordManagerException.class.getMethod(decodeName(b4, b5, (byte) b5), null)
										.invoke(e, null);
							} catch (Throwable t) {
								Throwable nested = t.getCause();
								if (nested != null) {
									throw nested;
								}
								throw t;
							}
							throw new SecureStoreException(code, message, cause);
						}
					} catch (Throwable e) {
						if (sc != null) {
							sc.wipe();
							v1 = stateA;
							stateB = (((v1 | 0x5d) << 1) - (v1 ^ 0x5d)) % 128;
						}
						throw e;
					}

					v1 = stateB;
					v2 = v1 & 0xf;
					stateA = (((v1 | 0xf) & ~v2) - ~(v2 << 1) - 1) % 128;
					sc.wipe();
					stateB = (stateA + 93) % 128;
					v1 = stateA;
					stateB = ((v1 ^ 0x5c) + ((v1 & 0x5c) << 1) - 1) % 128;
					return data;
				} catch (Throwable undeclared) {
					throw rethrow(undeclared);
				}
			}

			// Installs this listener's decode table and seed; its static initializer calls it.
			private static void initDecodeTable() {
				decodeTable = new byte[]{};
				decodeSeed = 59;
			}

			// Output length is 10 - 2 * lengthSeed, table reads start at 13 - 9 * indexSeed, the
			// first value is 103 - 2 * valueSeed and each step subtracts the table byte and 9. The
			// second call passes seeds (1, 0, 0), giving 8 bytes read from index 13 on.
			private static String decodeName(short lengthSeed, short valueSeed, short indexSeed) {
				int doubled = lengthSeed * 2;
				int index = 13 - indexSeed * 9;
				int value = 103 - valueSeed * 2;
				byte[] table = decodeTable;
				byte[] result = new byte[10 - doubled];
				int last = 9 - doubled;
				int position = -1;
				if (table == null) {
					int start = last + -index;
					index++;
					value = start - 9;
					position = -1;
				}
				while (true) {
					position++;
					result[position] = (byte) value;
					if (position == last) {
						return new String(result, 0);
					}
					byte delta = table[index];
					index++;
					value = value + -delta - 9;
				}
			}

			// Generic rethrow: the cast to T is unchecked, so the original throwable is thrown
			// unchanged, and callers write throw rethrow(x) so the statement still ends the
			// method.
			private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
				throw (T) thrown;
			}
		});

		// build() creates the client only after every setting and the listener are in place.
		final SecureClient secureClient = scb.build();
		v1 = stateCounter;
		v2 = (v1 ^ 0x7d | v1 & 0x7d) << 1;
		v3 = -(~v1 & 0x7d | v1 & ~0x7d);
		v4 = ((v2 | v3) << 1) - (v3 ^ v2);
		stateFlag = v4 % 128;
		if (v4 % 2 == 0) {
			throw null;
		}
		return secureClient;
	}

	/**
	 * All five arguments must be non-null, and the configuration looked up by a decoded name must
	 * already be registered in the Environment, or an IllegalArgumentException with a decoded
	 * message is thrown before any field is set.
	 */
	public OobManagerImpl(URL url, String clientId, String appName, byte[] modulus, byte[] exponent) {
		SecureCodec.requireAllNotNull(url, clientId, appName, modulus, exponent);
		if (Environment.requireInstance().findConfiguration(decodeText(0, 10, '\uc032').intern()) == null) {
			throw new IllegalArgumentException(decodeText(10, 43, '\ubd39').intern());
		}

		this.serverUrl = url;
		this.clientId = clientId;
		this.appName = appName;
		this.modulus = modulus;
		this.exponent = exponent;
		// The configuration is fetched a second time rather than kept from the check above.
		this.configProvider = (ConfigProvider) Environment.requireInstance()
				.findConfiguration(decodeText(0, 10, '\uc032').intern());
		// The password store must be a PasswordManager2 or the cast fails; once registered as
		// observer, this instance receives update calls from it.
		this.eventSource = (PasswordManager2) Environment.requireInstance().getPasswordStore();
		this.eventSource.addObserver(this);
	}


	/**
	 * A key counts as registered when its suffixed vault exists or, failing that, when verifyEntry
	 * accepts its prefixed vault with the default fingerprint. Without device binding the second
	 * check also needs an active SERVICE fingerprint source, or the answer is false.
	 */
	public static boolean isRegistered(String sessionKey) {
		boolean registered = false;
		int v1, v2, v3;
		block1: {
			try {
				// Existence of the suffixed vault alone counts as registered; no fingerprint is
				// read for this check.
				if (new SecretVault(decodeText(271, 5, '\0').intern()
						+ sessionKey + decodeText(318, 3, '\u090a').intern()).exists()) {
					v1 = stateFlag;
					v2 = v1 & 0x77;
					stateFlag = ((stateCounter = (v2 + (v1 ^ 0x77 | v2)) % 128) + 115) % 128;
					registered = true;
					break block1;
				}
				v1 = stateFlag;
				v2 = v1 & 7;
				stateCounter = (((v1 ^ 7 | v2) << 1) - ~-((v1 | 7) & ~v2) - 1) % 128;
			} catch (StorageException e) {
				// an unreadable device vault is checked against the fingerprint below
			}
			final DeviceFingerprintSource source = ((ConfigProvider)
					Environment.requireInstance().findConfiguration(decodeText(0, 10, '\uc032').intern()))
					.getFingerprintSource();
			// With device binding enabled the SERVICE check is skipped and verification runs
			// directly.
			if (!IdpCore.isDeviceBinding()) {
				v1 = stateFlag + 111;
				stateCounter = v1 % 128;
				if (v1 % 2 != 0) {
					source.isActive(DeviceFingerprintSource.Type.SERVICE);
					throw null;
				}
				// without device binding the entry is only verified with an active service fingerprint
				if (!source.isActive(DeviceFingerprintSource.Type.SERVICE)) {
					break block1;
				}
			}

			final ByteArrayProvider fingerprintWrapper = wrapFingerprintSource(source);
			registered = verifyEntry(sessionKey, fingerprintWrapper);
			v1 = stateCounter;
			v2 = (v1 | 0x71) << 1;
			v3 = -(~v1 & 0x71 | v1 & ~0x71);
			stateFlag = ((v2 & v3) + (v3 | v2)) % 128;
		}
		v1 = stateFlag;
		v2 = v1 & 0xd;
		v3 = ((v1 | 0xd) & ~v2) - ~(v2 << 1) - 1;
		stateCounter = v3 % 128;
		if (v3 % 2 != 0) {
			throw null;
		}
		return registered;
	}

	/**
	 * Wraps the fingerprint source into a provider of the collected fingerprint bytes.
	 *
	 * @param fingerprintSource
	 *            source of the device fingerprint
	 * @return provider of the fingerprint bytes
	 */
	public static ByteArrayProvider wrapFingerprintSource(final DeviceFingerprintSource fingerprintSource) {
		// Each getBytes call builds a new FingerprintCollector and collects again. A
		// DeviceFingerprintException becomes a FingerprintException with the same code and a
		// message and cause read reflectively from the original.
		final ByteArrayProvider fingerprintProvider = new ByteArrayProvider() {
			@Override
			public byte[] getBytes() {
				try {
					byte[] fingerprint;
					try {
						final DeviceFingerprintSource source = fingerprintSource;
						fingerprint = new FingerprintCollector(source).getFingerprint();
					} catch (DeviceFingerprintException e) {
						final int code = e.getCode();
						byte b1 = (byte) 1;
						byte b2 = (byte) b1;
						byte b3 = (byte) (b2 - 1);
						String message;
						byte b4;
						byte b5;
						byte b6;
						try {
							message = (String) DeviceFingerprintException.class.getMethod(decodeName(b1, b2, b3), null)
									.invoke(e, null);
							b4 = (byte) 0;
							b5 = (byte) b4;
							b6 = (byte) b5;
						} catch (Throwable t) {
							Throwable nested = t.getCause();
							if (nested != null) {
								throw nested;
							}
							throw t;
						}
						Throwable cause;
						try {
							cause = (Throwable) DeviceFingerprintException.class.getMethod(decodeName(b4, b5, b6), null)
									.invoke(e, null);
						} catch (Throwable t) {
							Throwable nested = t.getCause();
							if (nested != null) {
								throw nested;
							}
							throw t;
						}
						throw new FingerprintException(code, message, cause);
					}
					int v1 = stateA;
					int v2 = v1 & 0x57;
					int v3 = (v1 ^ 0x57 | v2) << 1;
					int v4 = -((v1 | 0x57) & ~v2);
					int v5 = (((v3 | v4) << 1) - (v4 ^ v3)) % 128;
					stateB = v5;
					stateA = ((v5 & ~0x1d | ~v5 & 0x1d) + ((v5 & 0x1d) << 1)) % 128;
					return fingerprint;
				} catch (Throwable undeclared) {
					throw rethrow(undeclared);
				}
			}

			private static int stateA, stateB;
			private static byte[] decodeTable = null;
			private static int decodeSeed;

			private static void initDecodeTable() {
				decodeTable = new byte[]{};
				decodeSeed = 108;
			}

			// Length is 2 * lengthSeed + 8, table reads start one past 12 - 9 * indexSeed, the
			// first value is 103 - 4 * valueSeed and each step subtracts the table byte and 9. The
			// calls pass (1, 1, 0) and (0, 0, 0), giving 10 and 8 bytes.
			private static String decodeName(short indexSeed, short lengthSeed, byte valueSeed) {
				int doubled = lengthSeed * 2;
				int index = 12 - indexSeed * 9;
				byte[] table = decodeTable;
				int value = 103 - valueSeed * 4;
				byte[] result = new byte[doubled + 8];
				int last = doubled + 7;
				int position;
				if (table == null) {
					position = 0;
					value = value + -index - 9;
				} else {
					position = 0;
				}

				while (true) {
					result[position] = (byte) value;
					index++;
					if (position == last) {
						return new String(result, 0);
					}
					position++;
					value = value + -table[index] - 9;
				}
			}

			static {
				// Runs when the anonymous class is first instantiated, so the table and state ints
				// are set before any getBytes call.
				initDecodeTable();
				stateA = 0;
				stateB = 1;
			}

			private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
				throw (T) thrown;
			}
		};
		// The provider is returned without collecting anything; collection waits for getBytes.
		int v1 = stateCounter;
		int v2 = (v1 ^ 0x32) + ((v1 & 0x32) << 1) - 1;
		stateFlag = v2 % 128;
		if (v2 % 2 == 0) {
			throw null;
		}
		return fingerprintProvider;
	}

	/**
	 * Wraps the fingerprint source into a provider of fingerprint bytes collected with the given options.
	 *
	 * @param fingerprintSource
	 *            source of the device fingerprint
	 * @param includeBiometrics
	 *            whether biometrics are included
	 * @param importanceLevel
	 *            level passed to the collector
	 * @return {@link ByteArrayProvider} backed by a {@link DeviceFingerprintCollector}
	 */
	public static ByteArrayProvider wrapFingerprintSourceOptions(
			final DeviceFingerprintSource fingerprintSource,
			final boolean includeBiometrics, final int importanceLevel) {
		// Captures the three arguments and builds a DeviceFingerprintCollector with them on every
		// getBytes call; errors are converted as in wrapFingerprintSource.
		ByteArrayProvider byteArrayProvider = new ByteArrayProvider() {
			@Override
			public byte[] getBytes() {
				try {
					byte[] fingerprint;
					try {
						final DeviceFingerprintSource fp = fingerprintSource;
						final boolean biometrics = includeBiometrics;
						final int ilevel = importanceLevel;
						fingerprint = new DeviceFingerprintCollector(fp, biometrics, ilevel).getFingerprint();
					} catch (DeviceFingerprintException e) {
						final int code = e.getCode();
						byte b1 = (byte) 1;
						byte b2 = (byte) (b1 - 1);
						byte b3 = (byte) b2;
						String message;
						byte b4;
						byte b5;
						byte b6;
						try {
							message = (String) DeviceFingerprintException.class.getMethod(decodeName(b1, b2, b3), null)
									.invoke(e, null);
							b4 = (byte) 0;
							b5 = (byte) (b4 + 1);
							b6 = (byte) (b5 - 1);
						} catch (Throwable t) {
							Throwable nested = t.getCause();
							if (nested != null) {
								throw nested;
							}
							throw t;
						}
						Throwable cause;
						try {
							cause = (Throwable) DeviceFingerprintException.class.getMethod(decodeName(b4, b5, b6), null)
									.invoke(e, null);
						} catch (Throwable t) {
							Throwable nested = t.getCause();
							if (nested != null) {
								throw nested;
							}
							throw t;
						}
						throw new FingerprintException(code, message, cause);
					}
					int v1 = stateB;
					int v2 = ((v1 & 0x4c) + (v1 | 0x4c) - 1) % 128;
					stateA = v2;
					stateB = ((v2 & 0x41) - ~(v2 | 0x41) - 1) % 128;
					return fingerprint;
				} catch (Throwable undeclared) {
					throw rethrow(undeclared);
				}
			}

			private static int stateA, stateB;
			private static byte[] decodeTable = null;
			private static int decodeSeed;

			private static void initDecodeTable() {
				decodeTable = new byte[]{};
				decodeSeed = 182;
			}

			// Length is 2 * lengthSeed + 8 and reading starts at 9 * indexSeed + 4; unlike the
			// other decoders each step adds the table byte and then subtracts 9. The calls pass
			// (1, 0, 0) and (0, 1, 0), giving 10 and 8 bytes.
			private static String decodeName(byte lengthSeed, byte indexSeed, byte valueSeed) {
				int start = indexSeed * 9 + 4;
				byte[] table = decodeTable;
				int value = 103 - valueSeed * 4;
				int doubled = lengthSeed * 2;
				byte[] result = new byte[doubled + 8];
				int last = doubled + 7;
				int position = -1;
				int index;
				if (table == null) {
					index = start;
					index++;
					value = start + last - 9;
				} else {
					index = start;
				}
				while (true) {
					position++;
					result[position] = (byte) value;
					if (position == last) {
						return new String(result, 0);
					}
					int sum = value + table[index];
					index++;
					value = sum - 9;
				}
			}

			static {
				initDecodeTable();
				stateA = 0;
				stateB = 1;
			}

			private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
				throw (T) thrown;
			}
		};
		// With v2 = v1 ^ 0x55 this is 2 * (v1 | 0x55) - (v2 - 1) - 1, that is stateFlag + 0x55
		// before the modulo.
		int v1 = stateFlag;
		int v2 = v1 ^ 0x55;
		int v3 = ((v1 & 0x55 | v2) << 1) - ~-v2 - 1;
		stateCounter = v3 % 128;

		if (v3 % 2 != 0) {
			throw null;
		}
		return byteArrayProvider;
	}

	/**
	 * Reads the names of all entries of the session vault. A registered device is synced first.
	 *
	 * @param sessionKey
	 *            name under which the vault is stored
	 * @return names of all entries
	 * @throws OobException
	 *             if the vault cannot be read
	 */
	public static Set<String> loadEntryNames(final String sessionKey) throws OobException {
		try {
			int v1, v2, v3, v4;
			v1 = stateFlag;
			stateCounter = ((v1 & 0x55) + (v1 | 0x55)) % 128;
			// a registered device is synced before the vault is read
			if (isRegistered(sessionKey)) {
				v1 = stateFlag;
				v2 = v1 & 0x5d;
				v3 = -(-(v1 | 0x5d));
				v4 = (v2 & v3) + (v3 | v2);
				stateCounter = v4 % 128;
				if (v4 % 2 != 0) {
					syncDevice(sessionKey);
					throw null;
				}
				syncDevice(sessionKey);
				stateFlag = (stateCounter + 65) % 128;
			}

			// Entries are read with the default-options fingerprint, the same one syncDevice uses
			// for the vault it fills last.
			final DeviceFingerprintSource source = ((ConfigProvider)
					Environment.requireInstance().findConfiguration(decodeText(0, 10, '\uc032').intern()))
					.getFingerprintSource();
			final ByteArrayProvider fingerprintWrapper = wrapFingerprintSource(source);
			// A HashSet drops duplicate names; each byte[] id becomes a String in the platform
			// default charset.
			final Set<String> names = new HashSet<>();
			SecretVault vault = null;
			try {
				final Iterator<byte[]> iterator;
				try {
					vault = new SecretVault(decodeText(271, 5, '\0').intern() + sessionKey);
					vault.store(fingerprintWrapper);
					iterator = vault.getAll().iterator();
				} catch (StorageException | IdpException e) {
					byte b1 = (byte) 0;
					byte b2 = (byte) (b1 - 1);
					String message;
					try {
						message = (String) Exception.class.getMethod(decodeMethodName(b1, b2, (byte) (b2 + 1)), null)
								.invoke(e, null);
					} catch (Throwable t) {
						Throwable nested = t.getCause();
						if (nested != null) {
							throw nested;
						}
						throw t;
					}
					// Unlike syncDevice, this OobException carries only the reflected message, not
					// the original exception.
					throw new OobException(message);
				}
				v1 = stateCounter;
				v2 = v1 & 0xd;
				v3 = (v1 ^ 0xd | v2) << 1;
				v4 = -((v1 | 0xd) & ~v2);
				stateFlag = ((v3 ^ v4) + ((v4 & v3) << 1)) % 128;
				while (iterator.hasNext()) {
					final byte[] name = iterator.next();
					names.add(new String(name));
					v1 = stateFlag;
					v2 = v1 & 0x5b;
					v3 = -(-(v1 | 0x5b));
					stateCounter = ((v2 ^ v3) + ((v3 & v2) << 1)) % 128;
				}
			} catch (Throwable e) {
				if (vault != null) {
					final boolean ready;
					try {
						ready = vault.isReady();
					} catch (StorageException ignored) {
						throw e;
					}
					if (ready) {
						v1 = stateFlag;
						v2 = v1 ^ 9;
						v3 = (v1 & 9) << 1;
						v4 = (v2 ^ v3) + ((v3 & v2) << 1);
						stateCounter = v4 % 128;
						if (v4 % 2 == 0) {
							vault.reset();
						} else {
							vault.reset();
							throw null;
						}
					}
				}
				v1 = stateFlag;
				v2 = (v1 ^ 0x4b | v1 & 0x4b) << 1;
				v3 = -(~v1 & 0x4b | v1 & ~0x4b);
				stateCounter = ((v2 ^ v3) + ((v3 & v2) << 1)) % 128;
				throw e;
			}

			// After reading, a ready vault is reset before the names are returned.
			v1 = stateFlag + 85;
			stateCounter = v1 % 128;
			final int v6 = v1 % 2;
			try {
				final boolean ready = vault.isReady();
				if (v6 != 0) {
					int v7 = 20 / 0;
				}
				if (ready) {
					v1 = stateCounter;
					v2 = ((v1 | 1) << 1) - (v1 ^ 1);
					stateFlag = v2 % 128;
					if (v2 % 2 != 0) {
						vault.reset();
					} else {
						vault.reset();
						int v8 = 61 / 0;
					}
				}
				stateFlag = (stateCounter + 63) % 128;
			} catch (StorageException e) {
				// the vault state could not be read; the collected names are still returned
			}
			v1 = stateCounter;
			v2 = v1 ^ 0x27;
			v3 = (v1 & 0x27) << 1;
			stateFlag = ((v2 & v3) + (v3 | v2)) % 128;
			return names;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Opens the named vault with the given fingerprint, moves its transformable entries into the
	 * target vault and returns the entries left in it.
	 *
	 * @param sessionKey
	 *            vault name
	 * @param vaultTarget
	 *            vault that receives the entries
	 * @param source
	 *            fingerprint used to open the vault
	 * @return entries remaining in the named vault
	 */
	private static List<byte[]> collectMissingEntries(final String sessionKey,
			final SecretVault vaultTarget, final ByteArrayProvider source) throws StorageException,
			PasswordManagerException, DeviceFingerprintException {
		// The source vault is opened under the given name with the fingerprint being tried;
		// entries it reports transformable are moved into vaultTarget by syncEntry.
		final SecretVault vaultSource = new SecretVault(sessionKey);

		vaultSource.store(source);
		final List<byte[]> syncedEntries = new ArrayList<>();
		final Iterator<byte[]> iterator = vaultSource.listEntries().iterator();
		int v1 = stateCounter;
		int v2 = v1 & 0xd;
		int v3 = (v1 ^ 0xd | v2) << 1;
		int v4 = -((v1 | 0xd) & ~v2);
		stateFlag = ((v3 & v4) + (v4 | v3)) % 128;
		while (iterator.hasNext()) {
			v1 = stateCounter;
			v2 = v1 & 0x1f;
			v3 = -(-(v1 ^ 0x1f | v2));
			v4 = (v2 & v3) + (v3 | v2);
			stateFlag = v4 % 128;
			if (v4 % 2 == 0) {
				vaultSource.isTransformable(iterator.next());
				throw null;
			}
			final byte[] id = iterator.next();
			if (vaultSource.isTransformable(id)) {
				OobManagerImpl.syncEntry(vaultSource, vaultTarget, id);
				v1 = stateCounter;
				stateFlag = (((v1 ^ 0x41 | v1 & 0x41) << 1) - (~v1 & 0x41 | v1 & ~0x41)) % 128;
			}
			v1 = stateFlag;
			v2 = v1 & 0x3f;
			v3 = v1 ^ 0x3f | v2;
			stateCounter = ((v2 & v3) + (v3 | v2)) % 128;
		}
		// The list is read before reset, so it holds what syncEntry did not delete; an empty list
		// tells syncDevice that this variant finished the migration.
		final List<byte[]> list = vaultSource.listEntries();
		vaultSource.reset();
		stateCounter = (stateFlag + 61) % 128;
		return list;
	}

	/**
	 * Same generic rethrow as in the inner classes, used by the static methods to pass checked
	 * throwables on unchanged.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Copies every entry of the source vault that the target lacks into the target and removes it from the source.
	 */
	public static void syncEntries(SecretVault source, SecretVault target) throws StorageException {
		// Nothing is copied unless source is non-null and ready and target is non-null and ready.
		// Example: source holds ids A and B and target already holds B; A is copied, B keeps the
		// target's value, and both are removed from source.
		int v1 = stateFlag;
		int v2 = (((v1 | 0x64) << 1) - (v1 ^ 0x64) - 1) % 128;
		stateCounter = v2;
		if (source != null) {
			v2 += 39;
			stateFlag = v2 % 128;
			if (source.isReady()) {
				v1 = stateFlag;
				v2 = (v1 ^ 0x71 | v1 & 0x71) << 1;
				int v3 = -(~v1 & 0x71 | v1 & ~0x71);
				int v4 = ((v2 | v3) << 1) - (v3 ^ v2);
				stateCounter = v4 % 128;
				if (v4 % 2 != 0) {
					throw null;
				}
				if (target != null && target.isReady()) {
					final Set<byte[]> ids = source.getAll();
					if (ids.isEmpty()) {
						v1 = stateCounter;
						stateFlag = ((v1 & ~0x73 | ~v1 & 0x73) + ((v1 & 0x73) << 1)) % 128;
					} else {
						final Iterator<byte[]> iterator = ids.iterator();
						stateCounter = (stateFlag + 59) % 128;
						while (iterator.hasNext()) {
							v1 = -2 - ~(stateFlag + 88);
							stateCounter = v1 % 128;
							byte[] seed;
							if (v1 % 2 != 0) {
								seed = iterator.next();
								boolean present = target.contains(seed);
								int v5 = 89 / 0;
								if (!present) {
									target.put(seed, source.get(seed), true);
									v1 = stateFlag;
									stateCounter = ((v1 ^ 0x73) + ((v1 & 0x73) << 1)) % 128;
								}
							} else {
								seed = iterator.next();
								if (!target.contains(seed)) {
									target.put(seed, source.get(seed), true);
									v1 = stateFlag;
									stateCounter = ((v1 ^ 0x73) + ((v1 & 0x73) << 1)) % 128;
								}
							}
							// Removal happens whether or not the entry was copied, so each id the
							// loop visits is removed from source.
							source.removeIfPresent(seed);
							v1 = stateFlag;
							v2 = v1 & ~0x5d | ~v1 & 0x5d;
							v3 = -(-((v1 & 0x5d) << 1));
							stateCounter = ((v2 ^ v3) + ((v3 & v2) << 1)) % 128;
						}
					}
					v1 = stateFlag;
					stateCounter = ((v1 ^ 6) + ((v1 & 6) << 1) - 1) % 128;
					return;
				}
			}
		}
		stateCounter = (stateFlag + 103) % 128;
	}

	/**
	 * Tries to open the vault of the given name with the wrapped fingerprint.
	 *
	 * @param sessionKey
	 *            vault name
	 * @param fingerprintWrapper
	 *            wrapped fingerprint
	 *
	 * @return "true" only if opening fails with the expected message
	 */
	public static boolean verifyEntry(final String sessionKey,
			final ByteArrayProvider fingerprintWrapper) {
		// A successful read returns false; only a failure whose reflected message equals a decoded
		// expected text returns true, and any other caught failure also returns false. The vault
		// is reset on each path where it was created.
		try {
			boolean status = false;
			int v1, v2, v3, v4;
			SecretVault vaultVerify = null;
			Exception failure = null;
			boolean matches = false;
			try {
				try {
					vaultVerify = new SecretVault(decodeText(271, 5, '\0').intern() + sessionKey);
					vaultVerify.store(fingerprintWrapper);
					// getAll forces the read that decides the outcome; its result is not used.
					vaultVerify.getAll();
				} catch (StorageException | DeviceFingerprintException | PasswordManagerException e) {
					failure = e;
				}
				if (failure != null) {
					final String expected = decodeText(276, 42, '\u9671').intern();
					byte b1 = (byte) 0;
					byte b2 = (byte) (b1 - 1);
					Object message;
					try {
						message = Exception.class.getMethod(decodeMethodName(b1, b2, (byte) (b2 + 1)), null)
								.invoke(failure, null);
					} catch (Throwable t) {
						Throwable nested = t.getCause();
						if (nested != null) {
							throw nested;
						}
						throw t;
					}
					// Calling equals on the expected String makes a null message compare as false.
					matches = expected.equals(message);
				}
			} catch (Throwable e) {
				if (vaultVerify != null) {
					vaultVerify.reset();
					v1 = stateFlag;
					v2 = v1 & 0x47;
					v3 = (v1 | 0x47) & ~v2;
					v4 = v2 << 1;
					stateCounter = ((v3 ^ v4) + ((v3 & v4) << 1)) % 128;
				}
				throw e;
			}

			if (failure == null) {
				v1 = stateCounter;
				v2 = (v1 ^ 0x2f | v1 & 0x2f) << 1;
				v3 = -(~v1 & 0x2f | v1 & ~0x2f);
				v4 = ((v2 | v3) << 1) - (v3 ^ v2);
				stateFlag = v4 % 128;
				if (v4 % 2 == 0) {
					vaultVerify.reset();
					int v5 = 20 / 0;
				} else {
					vaultVerify.reset();
				}
			} else {
				// only a failure with the expected message marks the entry as verified
				if (matches) {
					v1 = stateFlag;
					stateCounter = ((v1 & 0xc) + (v1 | 0xc) - 1) % 128;
					status = true;
				}
				if (vaultVerify != null) {
					v1 = stateFlag + 17;
					stateCounter = v1 % 128;
					if (v1 % 2 != 0) {
						vaultVerify.reset();
						throw null;
					}
					vaultVerify.reset();
				}
			}
			v1 = stateCounter + 27;
			stateFlag = v1 % 128;
			if (v1 % 2 == 0) {
				throw null;
			}
			return status;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Transforms one entry of the source vault, copies it into the target unless present there and
	 * deletes it from the source.
	 *
	 * @param source
	 *            {@link SecretVault} that holds the entry
	 * @param target
	 *            {@link SecretVault} that receives the entry
	 * @param seedOuter
	 *            name of the entry
	 * @throws StorageException
	 *             if the vault access fails
	 */
	private static void syncEntry(final SecretVault source, final SecretVault target, byte[] seedOuter)
			throws StorageException {
		// The id is first passed through source.transform, and the transformed key is used for the
		// read, the target check, the put and the delete. An entry already present in the target
		// is not overwritten, yet it is still deleted from the source.
		int v1;
		int v2;
		int v3;
		v1 = stateFlag;
		v2 = v1 ^ 0x49;
		v3 = (v1 & 0x49) << 1;
		int v4 = (v2 ^ v3) + ((v3 & v2) << 1);
		stateCounter = v4 % 128;
		if (v4 % 2 != 0) {
			final byte[] seed = source.transform(seedOuter);
			source.get(seed);
			target.contains(seed);
			throw null;
		}
		byte[] seed = source.transform(seedOuter);
		final SecureByteArray value = source.get(seed);
		if (!target.contains(seed)) {
			target.put(seed, value, true);
			stateFlag = (stateCounter + 105) % 128;
		}
		// remove the synced entry from the source
		source.delete(seed);

		v1 = stateCounter;
		stateFlag = (((v1 | 0x35) << 1) - (v1 ^ 0x35)) % 128;
	}

}
