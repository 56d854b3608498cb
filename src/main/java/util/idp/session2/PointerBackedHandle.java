/*
 * A BlobStorage subtype built over a JNA Pointer that adds no behaviour of its own; its
 * constructor passes the pointer straight to BlobStorage, so the storage, password-manager and
 * fingerprint exceptions come from there.
 */
package util.idp.session2;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.sun.jna.Pointer;

import util.device.token.crypto.BlobStorage;

public class PointerBackedHandle extends BlobStorage {

    public PointerBackedHandle(Pointer pointerPointerPlaceHolder) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException {
        super(pointerPointerPlaceHolder);
    }
}
