package util.passwordmanager;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

/**
 * Runtime exception used by a secure store implementation to report
 * specific error conditions.
 */
public class SecureStoreException extends IdpRuntimeException {

	private int fallbackErrorCode = 1001;
	private int errorCode;

	public SecureStoreException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

}
