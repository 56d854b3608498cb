/*
 * Runtime exception offering no-argument, message-only and message-plus-cause constructors over
 * IdpRuntimeException.
 */
package util.errors2;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

public class IdpFailureException extends IdpRuntimeException {
   public IdpFailureException() {
   }

   public IdpFailureException(String message, Throwable cause) {
      // The parent constructor takes the cause first, then the message.
      super(cause, message);
   }

   public IdpFailureException(String message) {
      super(message);
   }

}
