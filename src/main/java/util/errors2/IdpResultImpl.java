/*
 * Holds an operation outcome and exposes it through the IdpResult getters: a code, a domain, a
 * message, an optional exception and a user-info map. Each field is set once by the constructor.
 * Success depends on the code alone, with zero meaning success, and isFailed builds on
 * isSucceeded. The map is kept by reference, so changes the caller makes later show through
 * getUserInfo and getUserInfoKeys.
 */
package util.errors2;

import com.welrotec.idp.mobile.core.IdpResult;

import java.util.Map;
import java.util.Set;

public class IdpResultImpl implements IdpResult {
   // Counters that only drive opaque branches.
   private static int opaqueState = 1;
   private static int opaqueCounter;
   private final int code;
   private final int domain;
   private final String message;
   /**
    * Stored without copying; a null map makes getUserInfo and getUserInfoKeys throw
    * NullPointerException.
    */
   private final Map<String, Object> userInfo;
   /**
    * Optional cause, returned exactly as given, which may be null.
    */
   private final Exception exception;

   public IdpResultImpl(int code, int domain, String message, Exception exception, Map<String, Object> userInfo) {
      this.code = code;
      this.domain = domain;
      this.message = message;
      this.userInfo = userInfo;
      this.exception = exception;
   }

   @Override
   public int getCode() {
      int state = opaqueState;
      int next = (state & ~0x69 | ~state & 0x69) + ((state & 0x69) << 1);
      opaqueCounter = next % 128;
      if (next % 2 != 0) {
         throw null;
      }

      return this.code;
   }

   @Override
   public int getDomain() {
      int counter = opaqueCounter;
      int shared = counter & 7;
      int rest = (counter | 7) & ~shared;
      int carry = shared << 1;
      int next = ((rest | carry) << 1) - (rest ^ carry);
      int reduced = next % 128;
      opaqueState = reduced;
      int parity = next % 2;
      int value = this.domain;
      if (parity == 0) {
         int trap = 14 / 0;
      }

      int common = reduced & 0x15;
      int doubled = (reduced ^ 0x15 | common) << 1;
      int negated = -((reduced | 0x15) & ~common);
      int after = (doubled ^ negated) + ((negated & doubled) << 1);
      opaqueCounter = after % 128;
      if (after % 2 != 0) {
         throw null;
      }

      return value;
   }

   @Override
   public Exception getException() {
      int state = opaqueState;
      int next = ((state ^ 0x75 | state & 0x75) << 1) - ~-(~state & 0x75 | state & ~0x75) - 1;
      int reduced = next % 128;
      opaqueCounter = reduced;
      if (next % 2 != 0) {
         throw null;
      }

      Exception value = this.exception;
      int common = reduced & 0x61;
      int doubled = (reduced ^ 0x61 | common) << 1;
      int negated = -((reduced | 0x61) & ~common);
      opaqueState = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
      return value;
   }

   @Override
   public String getMessage() {
      int counter = opaqueCounter;
      String value = this.message;
      int common = counter & 0xd;
      int combined = -(-(counter | 0xd));
      int next = ((common | combined) << 1) - (combined ^ common);
      opaqueState = next % 128;
      if (next % 2 == 0) {
         int trap = 34 / 0;
      }

      return value;
   }

   @Override
   public Object getUserInfo(String key) {
      int counter = opaqueCounter;
      int toggled = counter & ~0x39 | ~counter & 0x39;
      int carry = (counter & 0x39) << 1;
      int next = ((toggled | carry) << 1) - (carry ^ toggled);
      opaqueState = next % 128;
      int parity = next % 2;
      Map<String, Object> map = this.userInfo;
      if (parity == 0) {
         map.get(key);
         throw null;
      }

      // Map.get returns null both for a missing key and for a key mapped to null, so callers
      // cannot tell the two apart here.
      Object value = map.get(key);
      int state = opaqueState;
      int doubled = (state ^ 0x6b | state & 0x6b) << 1;
      int negated = -(~state & 0x6b | state & ~0x6b);
      opaqueCounter = ((doubled & negated) + (negated | doubled)) % 128;
      return value;
   }

   @Override
   public Set<String> getUserInfoKeys() {
      int counter = opaqueCounter;
      int common = counter & 0x33;
      int combined = counter | 0x33;
      opaqueState = ((common ^ combined) + ((combined & common) << 1)) % 128;
      // keySet is a live view of the stored map, so removing a key from it also removes the entry.
      Set<String> keys = this.userInfo.keySet();
      int state = opaqueState;
      int next = (state & 0x37) - ~-(-(state | 0x37)) - 1;
      opaqueCounter = next % 128;
      if (next % 2 != 0) {
         int trap = 18 / 0;
      }

      return keys;
   }

   /**
    * Returns false whenever isSucceeded reports success; a true result needs a non-zero code.
    */
   @Override
   public boolean isFailed() {
      int counter = opaqueCounter;
      int common = counter & 0x59;
      boolean failed = true;
      opaqueState = (((counter | 0x59) & ~common) + (common << 1)) % 128;
      boolean succeeded = this.isSucceeded();
      boolean result = false;
      if (!succeeded) {
         int current = opaqueCounter;
         int next = (current ^ 0x75) + ((current & 0x75) << 1);
         opaqueState = next % 128;
         result = next % 2 == 0 ? false : failed;
      } else {
         opaqueCounter = (opaqueState + 33) % 128;
      }

      opaqueState = (opaqueCounter + 61) % 128;
      return result;
   }

   /**
    * Success means code 0; any other code, negative ones included, reports false.
    */
   @Override
   public boolean isSucceeded() {
      int counter = opaqueCounter;
      boolean succeeded = true;
      int next = ((counter | 0x34) << 1) - (counter ^ 0x34) - 1;
      int reduced = next % 128;
      opaqueState = reduced;
      if (next % 2 == 0) {
         throw null;
      }

      // The domain, message and exception play no part in this decision.
      if (this.code == 0) {
         reduced += 107;
         opaqueCounter = reduced % 128;
      } else {
         counter += 89;
         opaqueState = counter % 128;
         succeeded = false;
      }

      int after = opaqueState + 41;
      opaqueCounter = after % 128;
      if (after % 2 != 0) {
         int trap = 32 / 0;
      }

      return succeeded;
   }
}
