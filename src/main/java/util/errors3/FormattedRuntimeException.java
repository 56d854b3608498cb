/*
 * Runtime exception that passes a format string and its arguments straight to IdpRuntimeException.
 */
package util.errors3;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

public class FormattedRuntimeException extends IdpRuntimeException {

	public FormattedRuntimeException(String fmt, Object... args) {
		super(fmt, args);
	}
}
