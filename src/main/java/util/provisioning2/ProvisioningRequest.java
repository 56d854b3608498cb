package util.provisioning2;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.net.DskppTlsConfiguration;
import com.welrotec.idp.mobile.core.util.SecureContainer;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.DskppProvisioningCallback;

import util.sdk.core.cipher.CharMath;
import util.device.SecureCodec;
import util.device.StringHolder;

import java.net.URL;
import java.util.List;

public class ProvisioningRequest extends NativeBinder3 {
	private static byte[] decodeTable = null;
	private static int decodeTableSize;
	private static int stateCounter;
	private static int stateIndex2;
	private static char cipherKey;
	private static char[] cipherAlphabet;

	private String queryName;

	private SecureString contextSecret = null;
	private SecureString contextToken = null;
	private SecureString primarySecret = new StringHolder(decodeLiteral("", (byte) 28, 1).intern());
	private SecureString sessionSecret = new StringHolder(decodeLiteral("", (byte) 108, 1).intern());
	private boolean enabled = false;
	private SecureString clientSecret = new StringHolder(decodeLiteral("", (byte) 95, 4).intern());
	private SecureString extraSecret = new StringHolder(decodeLiteral("", (byte) 88, 14).intern());
	private SecureString additionalSecret = new StringHolder(decodeLiteral("", (byte) 0, 7).intern());
	private boolean ready = false;
	private DskppTlsConfiguration tlsConfig = new DskppTlsConfiguration();
	private final DskppProvisioningCallback provisioningCallback;
	private final Handler handler;
	private final SecureString primaryKey;
	private final SecureString secondaryKey;
	private final URL endpointUrl;
	private final SecureString tertiaryKey;
	private final List<Pair<String, SecureString>> extraParams;
	private final List<SecureString> secrets;

	static {
		initTables();
		stateCounter = 0;
		stateIndex2 = 1;
		cipherKey = '\u0006';
		cipherAlphabet = new char[] {};
	}

	public SecureString getSessionSecret() {
		try {
			int state = ProvisioningRequest.stateIndex2;
			int next = ((state | 0x51) << 1) - (state ^ 0x51);
			ProvisioningRequest.stateCounter = next % 128;
			int parity = next % 2;
			SecureString secret = sessionSecret;
			if (parity != 0) {
				try {
					Class<Object> type = Object.class;
					byte[] table = ProvisioningRequest.decodeTable;
					byte seed = (byte) table[4];
					((Integer) type.getMethod(decodeString(seed, (short) (seed | 0x6a), (byte) table[0]), null)
							.invoke(null, null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			return secret;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public KeySession createSession(final String queryName) {
		try {
			this.queryName = queryName;
			KeySession session = new DskppProvisioner(this, this.tlsConfig);
			int state = ProvisioningRequest.stateIndex2;
			int low = state & 0x5f;
			int next = low + (state ^ 0x5f | low);
			ProvisioningRequest.stateCounter = next % 128;
			if (next % 2 != 0) {
				try {
					Class<Object> type = Object.class;
					byte[] table = ProvisioningRequest.decodeTable;
					byte seed = (byte) table[4];
					((Integer) type.getMethod(decodeString(seed, (short) (seed | 0x6a), (byte) table[0]), null)
							.invoke(null, null)).intValue();
					return session;
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			return session;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public URL getEndpointUrl() {
		try {
			int state = ProvisioningRequest.stateIndex2;
			int next = ((state | 2) << 1) - (state ^ 2) - 1;
			ProvisioningRequest.stateCounter = next % 128;
			int parity = next % 2;
			URL url = endpointUrl;
			if (parity != 0) {
				try {
					Class<Object> type = Object.class;
					byte[] table = ProvisioningRequest.decodeTable;
					byte seed = (byte) table[4];
					((Integer) type.getMethod(decodeString(seed, (short) (seed | 0x6a), (byte) table[0]), null)
							.invoke(null, null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			return url;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public List<SecureString> getSecrets() {
		try {
			int state = ProvisioningRequest.stateCounter;
			int low = state & 0x55;
			int left = (state ^ 0x55 | low) << 1;
			int right = -((state | 0x55) & ~low);
			int next = (left & right) + (right | left);
			ProvisioningRequest.stateIndex2 = next % 128;
			int parity = next % 2;
			List<SecureString> list = secrets;
			if (parity == 0) {
				try {
					Class<Object> type = Object.class;
					byte[] table = ProvisioningRequest.decodeTable;
					byte seed = (byte) table[4];
					((Integer) type.getMethod(decodeString(seed, (short) (seed | 0x6a), (byte) table[0]), null)
							.invoke(null, null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			int after = ProvisioningRequest.stateIndex2;
			int afterLow = after & 0x13;
			int afterHigh = after | 0x13;
			ProvisioningRequest.stateCounter = ((afterLow ^ afterHigh) + ((afterHigh & afterLow) << 1)) % 128;
			return list;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void setClientSecret(SecureString secret) {
		int state = ProvisioningRequest.stateCounter;
		this.clientSecret = secret;
		int next = ((state | 0x73) << 1) - ~-(~state & 0x73 | state & ~0x73) - 1;
		ProvisioningRequest.stateIndex2 = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
	}

	public void setContextToken(final SecureString token) {
		int state = ProvisioningRequest.stateCounter;
		this.contextToken = token;
		int mixed = state ^ 0x65;
		int next = ((state & 0x65 | mixed) << 1) - mixed;
		ProvisioningRequest.stateIndex2 = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
	}

	public List<Pair<String, SecureString>> getExtraParams() {
		int state = ProvisioningRequest.stateCounter;
		int next = (state ^ 0x50) + ((state & 0x50) << 1) - 1;
		int reduced = next % 128;
		ProvisioningRequest.stateIndex2 = reduced;
		if (next % 2 == 0) {
			throw null;
		}
		List<Pair<String, SecureString>> params = extraParams;
		int low = reduced & 0x47;
		int mixed = reduced ^ 0x47 | low;
		ProvisioningRequest.stateCounter = ((low & mixed) + (mixed | low)) % 128;
		return params;
	}

	public void setSessionSecret(final SecureString secret) {
		int state = ProvisioningRequest.stateCounter;
		int low = state & 0x6b;
		int next = (~low & (state | 0x6b)) + (low << 1);
		ProvisioningRequest.stateIndex2 = next % 128;
		int parity = next % 2;
		sessionSecret = secret;
		if (parity == 0) {
			throw null;
		}
		int left = state & 0x43;
		int right = state | 0x43;
		int after = ((left | right) << 1) - (left ^ right);
		ProvisioningRequest.stateIndex2 = after % 128;
		if (after % 2 == 0) {
			throw null;
		}
	}

	public boolean isReady() {
		int next = -2 - ~(ProvisioningRequest.stateCounter + 70);
		ProvisioningRequest.stateIndex2 = next % 128;
		boolean value;
		if (next % 2 == 0) {
			value = this.ready;
			int trap = 1 / 0;
		} else {
			value = this.ready;
		}
		return value;
	}

	public void setReady(final boolean ready) {
		int state = ProvisioningRequest.stateCounter;
		int next = ((state | 0x28) << 1) - (state ^ 0x28) - 1;
		ProvisioningRequest.stateIndex2 = next % 128;
		int parity = next % 2;
		this.ready = ready;
		if (parity == 0) {
			throw null;
		}
	}

	public SecureString getContextSecret() {
		try {
			int state = ProvisioningRequest.stateCounter;
			ProvisioningRequest.stateIndex2 = ((state & 0x1f) + (state | 0x1f)) % 128;
			if (this.contextSecret == null) {
				Context context = ApplicationContextHolder.getContext();
				String value;
				try {
					byte[] table = ProvisioningRequest.decodeTable;
					value = (String) Class.forName(decodeString((byte) table[71], (short) table[28], (byte) table[142]))
							.getMethod(decodeString((byte) table[15], (short) 129, (byte) table[71]), null)
							.invoke(context, null);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
				this.contextSecret = new StringHolder(value);
				int after = ProvisioningRequest.stateCounter;
				int low = after & 0x19;
				int mixed = -(-(after ^ 0x19 | low));
				ProvisioningRequest.stateIndex2 = ((low ^ mixed) + ((mixed & low) << 1)) % 128;
			}
			SecureString secret = this.contextSecret;
			ProvisioningRequest.stateCounter = (ProvisioningRequest.stateIndex2 + 89) % 128;
			return secret;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public SecureString getClientSecret() {
		try {
			int state = ProvisioningRequest.stateCounter;
			int next = (state ^ 0x2f) + ((state & 0x2f) << 1);
			ProvisioningRequest.stateIndex2 = next % 128;
			int parity = next % 2;
			SecureString secret = clientSecret;
			if (parity == 0) {
				try {
					Class<Object> type = Object.class;
					byte[] table = ProvisioningRequest.decodeTable;
					byte seed = (byte) table[4];
					((Integer) type.getMethod(decodeString(seed, (short) (seed | 0x6a), (byte) table[0]), null)
							.invoke(null, null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			return secret;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void setEnabled(final boolean enabled) {
		try {
			int state = ProvisioningRequest.stateCounter;
			int low = state & 0x19;
			int left = (state ^ 0x19 | low) << 1;
			int right = -((state | 0x19) & ~low);
			int next = ((left | right) << 1) - (right ^ left);
			ProvisioningRequest.stateIndex2 = next % 128;
			int parity = next % 2;
			this.enabled = enabled;
			if (parity == 0) {
				try {
					Class<Object> type = Object.class;
					byte[] table = ProvisioningRequest.decodeTable;
					byte seed = (byte) table[4];
					((Integer) type.getMethod(decodeString(seed, (short) (seed | 0x6a), (byte) table[0]), null)
							.invoke(null, null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			int after = ProvisioningRequest.stateIndex2;
			int afterLow = after & 0x19;
			int afterHigh = (after | 0x19) & ~afterLow;
			int doubled = -(-(afterLow << 1));
			int result = (afterHigh ^ doubled) + ((afterHigh & doubled) << 1);
			ProvisioningRequest.stateCounter = result % 128;
			if (result % 2 != 0) {
				throw null;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public ProvisioningRequest(final URL endpointUrl,

	final SecureString primaryKey,

	final SecureString secondaryKey,

	final int storeId,

	final List<Pair<String, SecureString>> extraParams,

	final List<SecureString> secrets,

	final DskppProvisioningCallback provisioningCallback,

	final Handler handler) {
		super(storeId);

		SecureCodec.requireNotNull(endpointUrl);
		SecureCodec.requireAllNotNull(new Object[] { primaryKey });
		SecureCodec.requireAllNotNull(new Object[] { secondaryKey });
		SecureCodec.requireNotNull(storeId);
		SecureCodec.requireNotNull(extraParams);
		SecureCodec.requireNotNull(secrets);
		SecureCodec.requireNotNull(provisioningCallback);

		this.provisioningCallback = provisioningCallback;

		this.handler = handler;

		this.primaryKey = primaryKey.clone_4();

		this.secondaryKey = secondaryKey.clone_4();

		this.tertiaryKey = null;

		this.endpointUrl = endpointUrl;

		this.extraParams = extraParams;

		this.secrets = secrets;
	}

	public ProvisioningRequest(final SecureString tertiaryKey,

	final int storeId,

	final List<Pair<String, SecureString>> extraParams,

	final List<SecureString> secrets,

	final DskppProvisioningCallback provisioningCallback,

	final Handler handler) {
		super(storeId);

		SecureCodec.requireAllNotNull(new Object[] { tertiaryKey });
		SecureCodec.requireNotNull(storeId);
		SecureCodec.requireNotNull(extraParams);
		SecureCodec.requireNotNull(secrets);
		SecureCodec.requireNotNull(provisioningCallback);

		this.provisioningCallback = provisioningCallback;

		this.handler = handler;

		this.primaryKey = null;

		secondaryKey = null;

		this.endpointUrl = null;

		this.tertiaryKey = tertiaryKey.clone_4();

		this.extraParams = extraParams;

		this.secrets = secrets;
	}

	public String getOsVersion() {
		try {
			int state = ProvisioningRequest.stateIndex2;
			int low = state & 0x41;
			int next = ((state | 0x41) & ~low) + (low << 1);
			ProvisioningRequest.stateCounter = next % 128;
			String version;
			if (next % 2 != 0) {
				version = Build.VERSION.RELEASE;
				try {
					Class<Object> type = Object.class;
					byte[] table = ProvisioningRequest.decodeTable;
					byte seed = (byte) table[4];
					((Integer) type.getMethod(decodeString(seed, (short) (seed | 0x6a), (byte) table[0]), null)
							.invoke(null, null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			} else {
				version = Build.VERSION.RELEASE;
			}
			int after = ProvisioningRequest.stateCounter;
			int result = (after ^ 0x2c) + ((after & 0x2c) << 1) - 1;
			ProvisioningRequest.stateIndex2 = result % 128;
			if (result % 2 == 0) {
				throw null;
			}
			return version;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public SecureString getTertiaryKey() {
		int state = ProvisioningRequest.stateIndex2;
		SecureString key = tertiaryKey;
		ProvisioningRequest.stateCounter = ((state ^ 0x59) + ((state & 0x59) << 1)) % 128;
		return key;
	}

	public DskppProvisioningCallback getProvisioningCallback() {
		try {
			int state = ProvisioningRequest.stateCounter;
			int low = state & 0x63;
			int high = (state | 0x63) & ~low;
			int doubled = -(-(low << 1));
			int next = (high ^ doubled) + ((high & doubled) << 1);
			ProvisioningRequest.stateIndex2 = next % 128;
			int parity = next % 2;
			DskppProvisioningCallback callback = this.provisioningCallback;
			if (parity == 0) {
				try {
					Class<Object> type = Object.class;
					byte[] table = ProvisioningRequest.decodeTable;
					byte seed = (byte) table[4];
					((Integer) type.getMethod(decodeString(seed, (short) (seed | 0x6a), (byte) table[0]), null)
							.invoke(null, null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			int after = ProvisioningRequest.stateIndex2;
			int afterLow = after & 0x6f;
			int mixed = -(-(after | 0x6f));
			int result = ((afterLow | mixed) << 1) - (mixed ^ afterLow);
			ProvisioningRequest.stateCounter = result % 128;
			if (result % 2 != 0) {
				throw null;
			}
			return callback;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public Handler getHandler() {
		try {
			int state = ProvisioningRequest.stateIndex2;
			int next = (state ^ 0x6f) - ~((state & 0x6f) << 1) - 1;
			ProvisioningRequest.stateCounter = next % 128;
			int parity = next % 2;
			Handler result = this.handler;
			if (parity != 0) {
				try {
					Class<Object> type = Object.class;
					byte[] table = ProvisioningRequest.decodeTable;
					byte seed = (byte) table[4];
					((Integer) type.getMethod(decodeString(seed, (short) (seed | 0x6a), (byte) table[0]), null)
							.invoke(null, null)).intValue();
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

	public SecureString getContextToken() {
		try {
			ProvisioningRequest.stateCounter = (ProvisioningRequest.stateIndex2 + 107) % 128;
			if (this.contextToken == null) {
				try {
					final Context appContext = ApplicationContextHolder.getContext();
					byte[] table;
					Object receiver;
					try {
						table = ProvisioningRequest.decodeTable;
						receiver = Class.forName(decodeString((byte) table[71], (short) table[28], (byte) table[142]))
								.getMethod(decodeString((byte) table[112], (short) 113, (byte) table[71]), null)
								.invoke(appContext, null);
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
					final Context otherContext = ApplicationContextHolder.getContext();
					Object argument;
					try {
						argument = Class.forName(decodeString((byte) table[71], (short) table[28], (byte) table[142]))
								.getMethod(decodeString((byte) table[15], (short) 129, (byte) table[71]), null)
								.invoke(otherContext, null);
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
					Object holder;
					try {
						Object[] objectArray = new Object[2];
						objectArray[1] = 0;
						objectArray[0] = argument;
						holder = Class.forName(decodeString((byte) (table[13] - 1), (short) table[113], (byte) table[142]))
								.getMethod(decodeString((byte) table[15], (short) table[4], (byte) table[71]),
										String.class, int.class)
								.invoke(receiver, objectArray);
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
					byte seed;
					this.contextToken = new StringHolder((String) Class
							.forName(decodeString((byte) table[64], (short) 77, (byte) table[142]))
							.getField(decodeString(seed = (byte) table[22], (short) (seed | 0x40), (byte) table[4]))
							.get(holder));
				} catch (Exception e) {
					return this.contextToken = new StringHolder(decodeLiteral("", (byte) 73, 3).intern());
				}
				int state = ProvisioningRequest.stateCounter;
				int low = state & 0x59;
				int left = (state ^ 0x59 | low) << 1;
				int right = -((state | 0x59) & ~low);
				ProvisioningRequest.stateIndex2 = ((left & right) + (right | left)) % 128;
			}
			SecureString token = this.contextToken;
			int state = ProvisioningRequest.stateCounter;
			int low = state & 0x51;
			ProvisioningRequest.stateIndex2 = (((state | 0x51) & ~low) + (low << 1)) % 128;
			return token;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public String getQueryName() {
		int state = ProvisioningRequest.stateIndex2;
		String name = queryName;
		int mixed = state | 0x7d;
		ProvisioningRequest.stateCounter = ((mixed << 1) - (~(state & 0x7d) & mixed)) % 128;
		return name;
	}

	@Override
	public void wipe() {
		int state = ProvisioningRequest.stateIndex2;
		int low = state & 1;
		int mixed = -(-(state ^ 1 | low));
		int next = ((low | mixed) << 1) - (mixed ^ low);
		ProvisioningRequest.stateCounter = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
		SecureContainer tertiary = tertiaryKey;
		if (tertiary != null) {
			tertiary.wipe();
			int after = ProvisioningRequest.stateCounter;
			int afterLow = after & 0x7b;
			int afterMixed = after ^ 0x7b | afterLow;
			ProvisioningRequest.stateIndex2 = ((afterLow ^ afterMixed) + ((afterMixed & afterLow) << 1)) % 128;
		}
		SecureContainer primary = primaryKey;
		if (primary != null) {
			int after = ProvisioningRequest.stateCounter;
			int result = ((after | 0x2f) << 1) - (~after & 0x2f | after & ~0x2f);
			ProvisioningRequest.stateIndex2 = result % 128;
			if (result % 2 == 0) {
				primary.wipe();
				int trap = 1 / 0;
			} else {
				primary.wipe();
			}
		}
		SecureContainer secondary = secondaryKey;
		if (secondary != null) {
			int after = ProvisioningRequest.stateCounter;
			ProvisioningRequest.stateIndex2 = ((after & 0x43) - ~-(-(after | 0x43)) - 1) % 128;
			secondary.wipe();
			ProvisioningRequest.stateCounter = (ProvisioningRequest.stateIndex2 + 53) % 128;
		}
		int last = ProvisioningRequest.stateIndex2;
		int result = ((last | 0x46) << 1) - (last ^ 0x46) - 1;
		ProvisioningRequest.stateCounter = result % 128;
		if (result % 2 != 0) {
			throw null;
		}
	}

	public String getTypeLabel() {
		int state = ProvisioningRequest.stateIndex2;
		int low = state & 0x4f;
		int mixed = -(-(state ^ 0x4f | low));
		int next = (low & mixed) + (mixed | low);
		ProvisioningRequest.stateCounter = next % 128;
		int delta;
		int length;
		if (next % 2 != 0) {
			delta = 1;
			length = 62;
		} else {
			delta = 0;
			length = 7;
		}
		return decodeLiteral("", (byte) delta, length).intern();
	}

	public SecureString getPrimaryKey() {
		try {
			int state = ProvisioningRequest.stateIndex2;
			int low = state & 0x3b;
			int next = ((state ^ 0x3b | low) << 1) - ~-((state | 0x3b) & ~low) - 1;
			ProvisioningRequest.stateCounter = next % 128;
			int parity = next % 2;
			SecureString key = primaryKey;
			if (parity != 0) {
				try {
					Class<Object> type = Object.class;
					byte[] table = ProvisioningRequest.decodeTable;
					byte seed = (byte) table[4];
					((Integer) type.getMethod(decodeString(seed, (short) (seed | 0x6a), (byte) table[0]), null)
							.invoke(null, null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			return key;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public SecureString getPrimarySecret() {
		int state = ProvisioningRequest.stateCounter;
		int next = (state ^ 0x20) + ((state & 0x20) << 1) - 1;
		ProvisioningRequest.stateIndex2 = next % 128;
		int parity = next % 2;
		SecureString secret = primarySecret;
		if (parity == 0) {
			int trap = 76 / 0;
		}
		return secret;
	}

	public boolean isEnabled() {
		int state = ProvisioningRequest.stateIndex2;
		boolean value = enabled;
		int next = ((state | 0x3b) << 1) - (state ^ 0x3b);
		ProvisioningRequest.stateCounter = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
		return value;
	}

	public SecureString getAdditionalSecret() {
		int state = ProvisioningRequest.stateCounter;
		int next = (state ^ 0x21) + ((state & 0x21) << 1);
		ProvisioningRequest.stateIndex2 = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
		SecureString secret = additionalSecret;
		int low = state & 0x57;
		ProvisioningRequest.stateIndex2 = (((state ^ 0x57 | low) << 1) - ~-((state | 0x57) & ~low) - 1) % 128;
		return secret;
	}

	public SecureString getExtraSecret() {
		int state = ProvisioningRequest.stateCounter;
		int next = (state ^ 0x65) + ((state & 0x65) << 1);
		int reduced = next % 128;
		ProvisioningRequest.stateIndex2 = reduced;
		SecureString secret;
		if (next % 2 == 0) {
			secret = extraSecret;
			int trap = 14 / 0;
		} else {
			secret = extraSecret;
		}
		ProvisioningRequest.stateCounter = ((reduced & 0x29) + (reduced | 0x29)) % 128;
		return secret;
	}

	public DskppTlsConfiguration getTlsConfig() {
		int state = ProvisioningRequest.stateCounter;
		int low = state & 0x67;
		int next = low + (state ^ 0x67 | low);
		ProvisioningRequest.stateIndex2 = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
		DskppTlsConfiguration configuration = tlsConfig;
		state += 97;
		ProvisioningRequest.stateIndex2 = state % 128;
		return configuration;
	}

	public void setExtraSecret(final SecureString secret) {
		int state = ProvisioningRequest.stateCounter;
		int next = ((state ^ 0x1d | state & 0x1d) << 1) - (state & ~0x1d | ~state & 0x1d);
		ProvisioningRequest.stateIndex2 = next % 128;
		int parity = next % 2;
		extraSecret = secret;
		if (parity == 0) {
			int trap = 15 / 0;
		}
		int mixed = state ^ 0x5d;
		int doubled = -(-((state & 0x5d) << 1));
		int result = ((mixed | doubled) << 1) - (mixed ^ doubled);
		ProvisioningRequest.stateIndex2 = result % 128;
		if (result % 2 == 0) {
			int trap = 7 / 0;
		}
	}

	public void setAdditionalSecret(final SecureString secret) {
		try {
			int state = ProvisioningRequest.stateIndex2 = (ProvisioningRequest.stateCounter + 123) % 128;
			additionalSecret = secret;
			int next = state + 15;
			ProvisioningRequest.stateCounter = next % 128;
			if (next % 2 != 0) {
				try {
					Class<Object> type = Object.class;
					byte[] table = ProvisioningRequest.decodeTable;
					byte seed = (byte) table[4];
					((Integer) type.getMethod(decodeString(seed, (short) (seed | 0x6a), (byte) table[0]), null)
							.invoke(null, null)).intValue();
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

	public void setTlsConfig(final DskppTlsConfiguration configuration) {
		try {
			int state = ProvisioningRequest.stateIndex2;
			int low = state & 0x27;
			int next = low + (state ^ 0x27 | low);
			ProvisioningRequest.stateCounter = next % 128;
			validation: {
				if (next % 2 != 0) {
					try {
						Class<Object> type = Object.class;
						byte[] table = ProvisioningRequest.decodeTable;
						byte seed = (byte) table[4];
						((Integer) type.getMethod(decodeString(seed, (short) (seed | 0x6a), (byte) table[0]), null)
								.invoke(null, null)).intValue();
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
					if (configuration == null) {
						break validation;
					}
				} else if (configuration == null) {
					break validation;
				}
				tlsConfig = configuration;
				int after = ProvisioningRequest.stateIndex2 + 27;
				ProvisioningRequest.stateCounter = after % 128;
				if (after % 2 != 0) {
					try {
						Class<Object> type = Object.class;
						byte[] table = ProvisioningRequest.decodeTable;
						byte seed = (byte) table[4];
						((Integer) type.getMethod(decodeString(seed, (short) (seed | 0x6a), (byte) table[0]), null)
								.invoke(null, null)).intValue();
						return;
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
				}
				return;
			}
			throw new IllegalArgumentException(decodeLiteral("", (byte) 23, 34).intern());
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public SecureString getSecondaryKey() {
		int state = ProvisioningRequest.stateIndex2;
		int low = state & 0x45;
		int reduced = (((state | 0x45) & ~low) - ~-(-(low << 1)) - 1) % 128;
		ProvisioningRequest.stateCounter = reduced;
		SecureString key = secondaryKey;
		int reducedLow = reduced & 0x31;
		int mixed = reduced ^ 0x31 | reducedLow;
		int next = ((reducedLow | mixed) << 1) - (mixed ^ reducedLow);
		ProvisioningRequest.stateIndex2 = next % 128;
		if (next % 2 == 0) {
			int trap = 99 / 0;
		}
		return key;
	}

	public void setContextSecret(final SecureString secret) {
		int state = ProvisioningRequest.stateIndex2;
		int reduced = (((state | 0x17) << 1) - (state ^ 0x17)) % 128;
		ProvisioningRequest.stateCounter = reduced;
		this.contextSecret = secret;
		int mixed = reduced & ~0x71 | ~reduced & 0x71;
		int doubled = (reduced & 0x71) << 1;
		int next = ((mixed | doubled) << 1) - (mixed ^ doubled);
		ProvisioningRequest.stateIndex2 = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
	}

	public void setPrimarySecret(final SecureString secret) {
		try {
			int base = ProvisioningRequest.stateCounter + 120;
			int next = ~base + (base << 1);
			ProvisioningRequest.stateIndex2 = next % 128;
			int parity = next % 2;
			primarySecret = secret;
			if (parity == 0) {
				try {
					Class<Object> type = Object.class;
					byte[] table = ProvisioningRequest.decodeTable;
					byte seed = (byte) table[4];
					((Integer) type.getMethod(decodeString(seed, (short) (seed | 0x6a), (byte) table[0]), null)
							.invoke(null, null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			int state = ProvisioningRequest.stateIndex2;
			int low = state & 0x33;
			int high = (state | 0x33) & ~low;
			int doubled = -(-(low << 1));
			ProvisioningRequest.stateCounter = ((high & doubled) + (high | doubled)) % 128;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Decodes a string from the shared byte table; each byte is derived from the previous one.
	private static String decodeString(byte length, int offset, int seed) {
		byte[] table = decodeTable;
		int value = 118 - seed;
		int position = offset + 4;
		byte[] out = new byte[length + 8];
		int last = length + 7;
		int index;
		if (table == null) {
			int adjusted = value + -position;
			position++;
			value = adjusted - 2;
			index = 0;
		} else {
			index = 0;
		}
		while (true) {
			out[index] = (byte) value;
			int nextIndex = index + 1;
			if (index == last) {
				return new String(out, 0);
			}
			byte step = table[position];
			position++;
			value = value + -step - 2;
			index = nextIndex;
		}
	}

	// Decodes a literal pairwise through a substitution grid over the cipher alphabet.
	private static String decodeLiteral(String literal, byte delta, int length) {
		try {
			Object source = literal;
			int index = 0;
			if (literal != null) {
				int next = stateIndex2 + 121;
				stateCounter = next % 128;
				if (next % 2 != 0) {
					source = literal.toCharArray();
					try {
						Class<Object> type = Object.class;
						byte[] table = decodeTable;
						byte seed = (byte) table[4];
						((Integer) type.getMethod(decodeString(seed, (short) (seed | 0x6a), (byte) table[0]), null)
								.invoke(null, null)).intValue();
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
				} else {
					source = literal.toCharArray();
				}
			}
			char[] chars = (char[]) source;
			char[] alphabet = cipherAlphabet;
			char key = cipherKey;
			char[] out = new char[length];
			if (length % 2 != 0) {
				int next = stateIndex2 + 3;
				stateCounter = next % 128;
				if (next % 2 != 0) {
					length += 7;
					out[length] = (char) (chars[length] - delta);
				} else {
					length--;
					out[length] = (char) (chars[length] - delta);
				}
			}
			if (length > 1) {
				int next = stateCounter + 57;
				stateIndex2 = next % 128;
				if (next % 2 == 0) {
					index = 1;
				}
				for (; index < length; index += 2) {
					char first = chars[index];
					int pairIndex = index + 1;
					char second = chars[pairIndex];
					if (first == second) {
						stateCounter = (stateIndex2 + 11) % 128;
						out[index] = (char) (first - delta);
						out[pairIndex] = (char) (second - delta);
					} else {
						int firstRow = CharMath.rowOf(first, key);
						int firstColumn = CharMath.columnOf(first, key);
						int secondRow = CharMath.rowOf(second, key);
						int secondColumn = CharMath.columnOf(second, key);
						if (firstColumn == secondColumn) {
							int shiftedFirst = CharMath.shift(firstRow, key);
							int shiftedSecond = CharMath.shift(secondRow, key);
							int firstCell = CharMath.cellIndex(shiftedFirst, firstColumn, key);
							int secondCell = CharMath.cellIndex(shiftedSecond, secondColumn, key);
							out[index] = alphabet[firstCell];
							out[pairIndex] = alphabet[secondCell];
							stateIndex2 = (stateCounter + 53) % 128;
						} else if (firstRow == secondRow) {
							stateIndex2 = (stateCounter + 25) % 128;
							int shiftedFirst = CharMath.shift(firstColumn, key);
							int shiftedSecond = CharMath.shift(secondColumn, key);
							int firstCell = CharMath.cellIndex(firstRow, shiftedFirst, key);
							int secondCell = CharMath.cellIndex(secondRow, shiftedSecond, key);
							out[index] = alphabet[firstCell];
							out[pairIndex] = alphabet[secondCell];
						} else {
							int firstCell = CharMath.cellIndex(firstRow, secondColumn, key);
							int secondCell = CharMath.cellIndex(secondRow, firstColumn, key);
							out[index] = alphabet[firstCell];
							out[pairIndex] = alphabet[secondCell];
						}
					}
				}
			}
			return new String(out);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	private static void initTables() {
		decodeTable = new byte[] {};
		decodeTableSize = 142;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
