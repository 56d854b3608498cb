package util.platform.jna.bridge;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import util.device.MessageTable;
import util.device.SecureCodec;
import util.device.token.CardEngine;
import util.device.token.TokenKeyInfo;
import util.errors2.NativeCallException;
import util.fingerprint.crypto.DeviceHandle;
import util.device.token.crypto.BlobStorage;

/**
 * <p>Holds a native context created through {@link SealBridge}.
 */
public class NativeContext {

    private PointerHandle handle;

    private static SealBridge sealBridge = SealBridge.INSTANCE;

    /**
     * <p>Pointer to the native context. Its native memory is released when the
     * object is finalized.
     */
    public class PointerHandle extends Pointer {
                
        public PointerHandle(Pointer delegate) {
            super(Pointer.nativeValue(delegate));
        }
        
        @Override
        public void finalize() {
        	try {
        		NativeMemoryReleaser.instance.release(this);
			} finally {
				try {
					super.finalize();
				} catch (Throwable e) {
					
				}
			}
        }

    }

    /**
     * <p>Creates the native context from the supplied store, key and byte
     * parameters. None of the arrays may be null.
     *
     * @param desiredTagLength passed as 0 when null
     * @throws IdpStorageException        if any encryption storage exception occurs.
     * @throws PasswordManagerException   if any password manager exception occurs.
     * @throws NativeCallException        if a failure occurs on the native side
     * @throws DeviceFingerprintException if an error occurred when computing the device fingerprint.
     */
    public NativeContext(CardEngine db, TokenKeyInfo deviceKey, byte[] aad, byte[] nonce, byte[] associatedData,
    		Byte keyManagementKey, byte[] cipheredData, byte security, Byte desiredTagLength) throws  IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
    	
        BlobStorage store = (BlobStorage) db;
        DeviceHandle keyHandle = (DeviceHandle) deviceKey;
        SecureCodec.requireAllNotNull(new Object[]{store});
        SecureCodec.requireAllNotNull(keyHandle);
        if (desiredTagLength == null) {
            desiredTagLength = (byte) 0;
        }
        PointerByReference phandle = new PointerByReference();

        int errcode = sealBridge.sealWithTag(store.getNativeHandle(),
                                           keyHandle.getHandle(),
                                           aad, aad.length, nonce, nonce.length,
                                           associatedData, associatedData.length,keyManagementKey,
                                           cipheredData, cipheredData.length, security,
                                           desiredTagLength, phandle);

        MessageTable.verify(errcode);

        handle = new PointerHandle(phandle.getValue());

    }

    /**
     *
     * @return the pointer holding the address of structure.
     */
    public Pointer getHandle() {
        return handle;
    }

}
