/*
 * Runtime exception that carries an integer error code next to its message; the code is fixed at
 * construction and read back by getErrorCode.
 */
package util.errors2;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

public class IdpErrorException extends IdpRuntimeException {
   // Counters that only drive opaque branches.
   private static int opaqueCounter;
   private static int opaqueState = 1;
   private final int code;

   public IdpErrorException(int code, String message) {
      super(message);
      this.code = code;
   }

   /**
    * Returns the stored code; the counter updates around the read never change the value returned.
    */
   public int getErrorCode() {
      int state = opaqueState;
      int toggled = state ^ 0x5b;
      int carry = (state & 0x5b) << 1;
      int next = ((toggled & carry) + (carry | toggled)) % 128;
      opaqueCounter = next;
      int value = this.code;
      int common = next & 0x3f;
      int combined = next ^ 0x3f | common;
      opaqueState = ((common ^ combined) + ((common & combined) << 1)) % 128;
      return value;
   }
}
