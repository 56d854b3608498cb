package util.oath.soft;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.authentication.AuthMode;
import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathToken;

import java.util.Set;

import util.token.BaseToken;
import util.device.SecureCodec;
import util.errors2.NativeCallException;
import util.sdk.core.math.CharMath;
import util.sdk.core.modes.ActiveModeResolver;
import util.pin.PinAuthenticator;
import util.pin.ops.PinChanger;
import util.idp.session.SessionHandler;
import util.device.token.CardEngine;
import util.device.token.TokenKeyInfo;

/**
 * Soft OATH Token implementation
 */
@SuppressWarnings("deprecation")
public class SoftOathTokenImpl extends BaseToken implements SoftOathToken {

    private final byte tokenType;
    private final int tokenId;
    private final PinChanger modeManager;
    private final ActiveModeResolver backend;

	private static byte[] dataBytes;
	private static int dataOffset;
	private static byte[] dataTable;
	private static int keyOffset;
	// Counters stepped on every call; their parity selects between branches in several methods
	private static int stateA;
	private static int stateB;
	private static char shift;
	private static char[] alphabet;
	static {
		initDataBytes();
		initKeyTable();
		stateA = 0;
		stateB = 1;
		shift = 6;
		alphabet = new char[]{};
	}

    public SoftOathTokenImpl(String userName, CardEngine conf, TokenKeyInfo store) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
        SecureCodec.requireNonNullValue(conf);
        SecureCodec.requireNonNullValue(store);
        SecureCodec.requireNonNullValue(userName);
        name = userName;
        config = conf;
        this.store = store;
        tokenType = (byte)conf.getTokenType();
        tokenId = conf.getTokenId();
        modeManager = new PinChanger(config, store);
        backend = new ActiveModeResolver(conf, store);

        if(conf.getKind() != 2) {
            throw new IllegalStateException(decodeText("", (byte) 87, 24).intern());
        }
    }

    /**
     * This method is used to activate an {@link AuthMode} for authentication
     * @param mode the mode to activate
     * @param pin the authentication input
     * @throws IdpException
     */
    @Override
    public void activateAuthMode(AuthMode mode, AuthInput pin) throws IdpException {
		stateA = (stateB + 77) % 128;
		SecureCodec.requireNonNullValue(mode);
        SecureCodec.requireNonNullValue(pin);
		try {
			backend.activateAuthMode(mode, pin);
		} catch (NativeCallException e) {
			throw new IdpException(1010, e.getCode(), e, readMessage(e));
		}
		stateB = (stateA + 19) % 128;
		stateA = (stateB + 55) % 128;
		boolean oddState = stateA % 2 != 0;
		if (oddState) {
			invokeDecodedObjectMethod();
		}
    }

    /**
     * This method is responsible for changing the PIN associated with the soft token
     * @param currentPass {@link PinAuthInput}
     * @param newPass {@link PinAuthInput}
     * @throws IdpException
     */
    @Override
    public void changePin(PinAuthInput currentPass, PinAuthInput newPass) throws IdpException {
		stateB = (stateA + 43) % 128;
		boolean evenState = stateB % 2 == 0;
		if (evenState) {
			SecureCodec.requireNonNullValue(currentPass);
			Object[] values = new Object[0];
			values[0] = newPass;
			SecureCodec.requireAllNotNull(values);
		} else {
			SecureCodec.requireNonNullValue(currentPass);
			SecureCodec.requireNonNullValue(newPass);
		}
		try {
			modeManager.changePin((PinAuthenticator) currentPass, (PinAuthenticator) newPass);
		} catch (NativeCallException e) {
			throw new IdpException(1010, e.getCode(), e, readMessage(e));
		}
		stateA = (stateB + 111) % 128;
		stateB = (stateA + 13) % 128;
    }

    /**
     * This method is used to deactivate an {@link AuthMode}
     * @param mode the mode to deactivate
     * @throws IdpException
     */
    @Override
    public void deactivateAuthMode(AuthMode mode) throws IdpException {
		stateB = (stateA + 103) % 128;
		SecureCodec.requireNonNullValue(mode);
		try {
			backend.deactivateAuthMode(mode);
		} catch (NativeCallException e) {
			throw new IdpException(1010, e.getCode(), e, readMessage(e));
		}
        stateA = (stateB + 27) % 128;
        stateA = (stateB + 9) % 128;
    }

    /**
     * This method is used to query for all activated {@link AuthMode}
     * @return Set of activated {@link AuthMode}
     * @throws IdpException
     */
    @Override
    public Set<AuthMode> getActivatedModes() throws IdpException {
		stateA = (stateB + 43) % 128;
        boolean evenState = stateA % 2 == 0;
		Set<AuthMode> activatedModes;
		try {
			if (evenState) {
				activatedModes = backend.getActivatedModes();
			} else {
				activatedModes = backend.getActivatedModes();
				int trap = 94 / 0;
			}
		} catch (NativeCallException e) {
			throw new IdpException(1010, e.getCode(), e, readMessage(e));
		}
        stateB = (stateA + 119) % 128;
		boolean z = stateB % 2 == 0;
		if (z) {
			int trap = 93 / 0;
			return activatedModes;
		}
		return activatedModes;
    }

    /**
     * This method returns the friendly name of the soft token
     * @return friendly name of the soft token
     */
    @Override
    public String getName(){
		stateB = (stateA + 105) % 128;
		boolean z = stateB % 2 == 0;
		if (z) {
			throw null;
		}
		return name;
    }

    /**
     * This method is used to fetch the UUID of the soft token
     * @return UUID of the soft token
     * @throws IdpException
     */
    @Override
    public String getUUID() throws IdpException {
        stateA = (stateB + 83) % 128;
		String backendUid;
		try {
			backendUid = backend.getUUID();
		} catch (NativeCallException e) {
			throw new IdpException(1010, e.getCode(), e, readMessage(e));
		}
		int next = (stateB = (stateA + 87) % 128);
		if (next % 2 == 0) {
			invokeDecodedObjectMethod();
			return backendUid;
		}
		return backendUid;
    }

    /**
     * This method is used to fetch the user token Id for which this soft token is initialized
     * @return user token Id of this soft token
     */
    @Override
    public int getUserTokenId() {
        stateA = (stateB + 107) % 128;
		return tokenId;
    }

    /**
     * This method returns true if the given {@link AuthMode} is active for the soft token
     * @param mode the mode to check
     * @return true if the mode is active, false otherwise
     * @throws IdpException
     */
    @Override
    public boolean isAuthModeActive(AuthMode mode) throws IdpException {
        boolean state;
		stateA = (stateB + 67) % 128;
		SecureCodec.requireNonNullValue(mode);
		try {
			state = backend.isAuthModeActive(mode);
		} catch (NativeCallException e) {
			throw new IdpException(1010, e.getCode(), e, readMessage(e));
		}
		boolean state2 = state;
        stateA = (stateB + 85) % 128;
		return state2;
    }

    /**
     * This method is used to check if multi-authentication mode is enabled for the token
     * @return true if multi-authentication is enabled, false otherwise
     * @throws IdpException
     */
    @Override
    public boolean isMultiAuthModeEnabled() throws IdpException {
		stateB = (stateA + 41) % 128;
		boolean enabled;
		try {
			enabled = backend.isMultiAuthModeEnabled();
		} catch (NativeCallException e) {
			throw new IdpException(1010, e.getCode(), e, readMessage(e));
		}
        stateA = (stateB + 43) % 128;
		boolean z = stateA % 2 != 0;
		if (z) {
			throw null;
		}
		return enabled;
    }

    /**
     * This method is used to query if the token is soft
     * @return true
     */
    @Override
    public boolean isSoft(){
		stateA = (stateB + 33) % 128;
		boolean x = stateA % 2 != 0;
		if (x) {
			invokeDecodedObjectMethod();
			return true;
		}
		return true;
    }

    /**
     * This method is for upgrading from single-authentication to multi-authentication
     * @param currentPass {@link PinAuthInput}
     * @throws IdpException
     * @throws IdpAuthException if the configuration is already at version 2
     */
    @Override
    public void upgradeToMultiAuthMode(PinAuthInput currentPass) throws IdpException {
		stateB = (stateA + 123) % 128;
		boolean evenState = stateB % 2 == 0;
		boolean multiAuthMode;
		if (evenState) {
			multiAuthMode = isVersionTwo();
			invokeDecodedObjectMethod();
		} else {
			multiAuthMode = isVersionTwo();
		}
		if (multiAuthMode) {
			throw new IdpAuthException(6005, decodeText("", (byte) 120, 40).intern());
		}

        SecureCodec.requireNonNullValue(currentPass);
        SessionHandler session = new SessionHandler(config, store);
		try {
			session.initialize((PinAuthenticator) currentPass);
		} catch (NativeCallException e) {
			throw new IdpException(1010, e.getCode(), e, readMessage(e));
		}
		stateB = (stateA + 23) % 128;
		stateA = (stateB + 17) % 128;
    }

    /**
     * Returns the associated {@link TokenKeyInfo}
     * @return the store
     */
    public TokenKeyInfo getStore() {
		stateA = (stateB + 107) % 128;
		boolean oddState = stateA % 2 != 0;
		TokenKeyInfo s;
		if (oddState) {
			s = store;
			invokeDecodedObjectMethod();
		} else {
			s = store;
		}
        return s;
    }

    /**
     * Returns true if the configured version is 2
     * @throws IdpException
     */
    public boolean isVersionTwo() throws IdpException {
		stateB = (stateA + 19) % 128;
		boolean evenState = stateB % 2 == 0;
		boolean isV2;
		if (evenState) {
			isV2 = config.getVersion() == 2;
		} else {
			isV2 = config.getVersion() == 2;
		}
		if (isV2) {
			stateB = (stateA + 61) % 128;
		} else {
			stateB = (stateA + 25) % 128;
		}
		boolean n = isV2;
        stateA = (stateB + 125) % 128;
		return n;
    }

    /**
     * @return the {@link CardEngine}
     */
    public CardEngine getConfig() {
		stateB = (stateA + 9) % 128;
		CardEngine c;
		boolean evenState = stateB % 2 == 0;
		if (evenState) {
			c = config;
			int trap = 16 / 0;
		} else {
			c = config;
		}
        stateB = (stateA + 19) % 128;
		boolean y = stateB % 2 == 0;
		if (y) {
			throw null;
		}
		return c;
    }

	// Reads the exception text through a method looked up by its decoded name
	private static String readMessage(NativeCallException e) {
		try {
			return (String) NativeCallException.class.getMethod(decodeName((short) 0, (short) 0, 0), (Class<?>[]) null).invoke(e, (Object[]) null);
		} catch (Throwable t) {
			Throwable cause = t.getCause();
			if (cause != null) {
				throw sneakyThrow(cause);
			}
			throw sneakyThrow(t);
		}
	}

	// Calls a static method of Object looked up by its decoded name
	private static void invokeDecodedObjectMethod() {
		try {
			((Integer) Object.class.getMethod(decodeMethodName(0, (byte) 0, 0), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
		} catch (Throwable t) {
			Throwable cause = t.getCause();
			if (cause != null) {
				throw sneakyThrow(cause);
			}
			throw sneakyThrow(t);
		}
	}

	// Decodes an obfuscated string from the key table
	private static String decodeMethodName(int lengthSeed, byte keySeed, int startSeed) {
		byte[] table = dataTable;
		int src = startSeed * 2 + 4;
		int key = keySeed * 2 + 104;
		int extra = lengthSeed * 3;
		byte[] out = new byte[extra + 8];
		int last = extra + 7;
		int i = -1;
		if (table == null) {
			key = last + src + 3;
			src++;
			i = -1;
		}
		while (true) {
			i++;
			out[i] = (byte) key;
			if (i == last) {
				return new String(out, 0);
			}
			key = key + table[src] + 3;
			src++;
		}
	}

	// Decodes an obfuscated string by pairs of characters
	private static String decodeText(String enc, byte key1, int len) {
		char[] decoded = null;
		if (enc != null) {
			decoded = enc.toCharArray();
			stateA = (stateB + 17) % 128;
		}
		int srcPos = 0;
		int destPos = 0;
		char[] localAlphabet = alphabet;
		char key0 = shift;
		char[] out = new char[len];
		boolean odd = len % 2 != 0;
		char second;
		if (odd) {
			stateA = (stateB + 7) % 128;
			len -= 1;
			second = decoded[len];
			out[len] = (char) (second - key1);
		}
		if (len > 1) {
			stateA = (stateB + 11) % 128;
			while (srcPos < len) {
				second = decoded[srcPos];
				char third = decoded[srcPos + 1];
				if (second == third) {
					stateA = (stateB + 25) % 128;
					out[srcPos] = (char) (second - key1);
					out[srcPos + 1] = (char) (third - key1);
				} else {
					int firstRow = CharMath.rowOf(second, key0);
					int firstCol = CharMath.colOf(second, key0);
					int secondRow = CharMath.rowOf(third, key0);
					int secondCol = CharMath.colOf(third, key0);
					if (firstCol == secondCol) {
						int firstValue = CharMath.wrapIndex(firstRow, key0);
						destPos = CharMath.wrapIndex(secondRow, key0);
						firstValue = CharMath.cellOf(firstValue, firstCol, key0);
						destPos = CharMath.cellOf(destPos, secondCol, key0);
						out[srcPos] = localAlphabet[firstValue];
						out[srcPos + 1] = localAlphabet[destPos];
					} else if (firstRow == secondRow) {
						int firstValue = CharMath.wrapIndex(firstCol, key0);
						destPos = CharMath.wrapIndex(secondCol, key0);
						firstValue = CharMath.cellOf(firstRow, firstValue, key0);
						destPos = CharMath.cellOf(secondRow, destPos, key0);
						out[srcPos] = localAlphabet[firstValue];
						out[srcPos + 1] = localAlphabet[destPos];
					} else {
						int firstValue = CharMath.cellOf(firstRow, secondCol, key0);
						destPos = CharMath.cellOf(secondRow, firstCol, key0);
						out[srcPos] = localAlphabet[firstValue];
						out[srcPos + 1] = localAlphabet[destPos];
					}
				}
				srcPos += 2;
			}
		}
		return new String(out);
	}

	private static void initDataBytes() {
		dataBytes = new byte[]{};
		dataOffset = 7;
	}

	// Decodes an obfuscated string from the data bytes
	private static String decodeName(short lengthSeed, short startSeed, int keySeed) {
		int src = 0;
		int dst = lengthSeed * 3;
		int key = (keySeed * 3) + 103;
		src = (startSeed * 2) + 4;
		byte[] data = dataBytes;
		byte[] ret = new byte[10 - dst];
		int valueLen = 9 - dst;
		if (data == null) {
			key = src + valueLen - 7;
			src += 1;
		}
		int i = -1;
		while (true) {
			i += 1;
			ret[i] = (byte) key;
			if (i == valueLen) {
				break;
			}
			key += data[src] - 7;
			src += 1;
		}
		return new String(ret, 0);
	}

	private static void initKeyTable() {
		dataTable = new byte[]{};
		keyOffset = 167;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
