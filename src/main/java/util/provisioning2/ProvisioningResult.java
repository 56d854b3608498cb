package util.provisioning2;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import java.util.HashMap;
import java.util.Map;

import util.device.SecureCodec;
import util.device.token.CipherMode;
import util.errors2.NativeCallException;
import util.keyring.KeyWriter;
import util.pin.PinAuthenticator;

/**
 * A token key as a provisioning protocol hands it over (ProtocolV3Session, ProvisioningResponse): the
 * protocol's version, the token type (1 = a 16-byte key, 2 = an HMAC key), the key's length, its flags and
 * slot, the data that comes with it and the key. bind writes it into the token store; a PIN set with
 * setPayload is wrapped by the caller; release wipes all of it.
 */
public class ProvisioningResult {
    private final int version;
    private final byte type;
    private final int length;
    private final int flags;
    private final int slot;
    private final byte[] keyId;
    private final byte[] data;
    private final byte[] key;
    private final Map<String, String> attributes = new HashMap<>();
    private PinAuthenticator pin;
    private byte[] pinData;

    public ProvisioningResult(int version, byte type, int length, int flags, int slot, byte[] data, byte[] key) {
        this(version, type, length, flags, slot, null, data, key);
    }

    public ProvisioningResult(int version, byte type, int length, int flags, int slot, byte[] keyId, byte[] data,
            byte[] key) {
        this.version = version;
        this.type = type;
        this.length = length;
        this.flags = flags;
        this.slot = slot;
        this.keyId = keyId == null ? new byte[0] : keyId.clone();
        this.data = data.clone();
        this.key = key.clone();
    }

    public byte getType() {
        return type;
    }

    /** The protocols up to V3 hand over no attributes. */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    /** Sets the PIN the token key is to be wrapped under, with the data wrapped under it. */
    public void setPayload(PinAuthenticator pin, byte[] pinData) {
        this.pin = pin;
        this.pinData = pinData;
    }

    public boolean hasExtra() {
        return pin != null;
    }

    public PinAuthenticator getExtraKey() {
        return pin;
    }

    public byte[] getExtraValue() {
        return pinData;
    }

    /** Writes the key and the data that comes with it into the token store. */
    public void bind(KeyWriter writer)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
        // Which records hold the key and its data, and the data record's layout, are the stand-in's choice.
        byte[] keyBytes = SecureCodec.copyOfRange(key, 0, length);
        byte[] record = SecureCodec.concatBytes(new byte[] {(byte) version, (byte) flags, (byte) slot}, keyId, data);
        try {
            writer.write(CipherMode.SEALED, keyBytes);
            writer.write(CipherMode.DEFAULT, record);
        } finally {
            SecureCodec.wipeBytes(keyBytes);
            SecureCodec.wipeBytes(record);
        }
    }

    /** Wipes the key, its data and the PIN. */
    public void release() {
        SecureCodec.wipeBytes(key);
        SecureCodec.wipeBytes(data);
        SecureCodec.wipeBytes(keyId);
        SecureCodec.wipeBytes(pinData);
        if (pin != null) {
            pin.wipe();
        }
    }
}
