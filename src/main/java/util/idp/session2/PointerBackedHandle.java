package util.idp.session2;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.sun.jna.Pointer;

import util.fingerprint.crypto.NativeStore;

public class PointerBackedHandle extends NativeStore {

    public PointerBackedHandle(Pointer pointerPointerPlaceHolder) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException {
        super(pointerPointerPlaceHolder);
    }
}
