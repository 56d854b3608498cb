/*
 * Wraps one SDK Session to encrypt text for a given session id under a public key, and to decrypt
 * payloads that come back. The constructor opens the session. encryptPayload records the session
 * id that decryptPayload later requires, and close releases the session. Every SessionException
 * becomes an IdpRuntimeException whose message or detail is read reflectively from the exception,
 * through method names built by decodeLookupName. Checked throwables leave through sneakyThrow, so
 * no method declares them.
 */
package util.errors2;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.util.Tools;

import java.security.PublicKey;

import util.device.SecureCodec;
import util.crypto.block.CharCipher;
import util.sdk.core.session.EncryptedResult;
import util.sdk.core.session.ResultStatus;
import util.sdk.core.session.Session;
import util.sdk.core.session.SessionException;
import util.sdk.core.session.SessionFactory;

public class CryptoSession {
   private static byte[] lookupBytes;
   private static int lookupSeed;
   // Counters that only drive opaque branches.
   private static int opaqueCounter;
   private static int opaqueState;
   /**
    * Key for CharCipher.permute, also mixed into every kept character by decryptText; the static
    * initializer sets it before any instance can exist.
    */
   private static long cipherSeed;
   /**
    * Set by encryptPayload; decryptPayload refuses to return data while this is null or empty, so
    * decrypting needs an earlier encryptPayload on the same instance.
    */
   private String lastSessionId;
   /**
    * Created by the constructor and set to null by close; calls made after close pass null to
    * SessionFactory.
    */
   private Session session;

   static {
      initLookupBytes();
      opaqueCounter = 0;
      opaqueState = 1;
      cipherSeed = 8494822319776069752L;
   }

   public CryptoSession() {
      try {
         try {
            this.session = SessionFactory.create();
         } catch (SessionException exception) {
            byte zero = (byte) 0;
            byte one = (byte) (zero + 1);

            String message;
            try {
               // Reads the exception's message through a no-argument method whose name
               // decodeLookupName builds. A failure inside the invoked method arrives wrapped, so
               // its cause is rethrown in place of the wrapper.
               message = (String) SessionException.class.getMethod(decodeLookupName(zero, one, one), (Class[]) null).invoke(exception, (Object[]) null);
            } catch (Throwable failure) {
               Throwable cause = failure.getCause();
               if (cause != null) {
                  throw cause;
               }

               throw failure;
            }

            Object detail;
            try {
               // A second no-argument accessor, picked by other decode arguments, supplies the
               // single detail object.
               detail = SessionException.class.getMethod(decodeLookupName(zero, zero, zero), (Class[]) null).invoke(exception, (Object[]) null);
            } catch (Throwable failure) {
               Throwable cause = failure.getCause();
               if (cause != null) {
                  throw cause;
               }

               throw failure;
            }

            Object[] details = new Object[]{detail};
            throw new IdpRuntimeException(message, details);
         }
      } catch (Throwable thrown) {
         // Rethrows every throwable unchanged, including checked ones from reflection, without a
         // throws clause.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Permutes the chars with cipherSeed. From index 4 on, it XORs each char with one of the first
    * four chars and with (index - 4) * cipherSeed, keeping the low 16 bits. The first four chars
    * serve only as key and are dropped. For a 6-char input, indexes 4 and 5 are mixed with chars 0
    * and 1 and with 0 and cipherSeed, and a 2-char string is returned. A null input reaches
    * permute as a null array.
    */
   private static String decryptText(String text) {
      char[] chars = null;
      if (text != null) {
         opaqueState = (opaqueCounter + 85) % 128;
         chars = text.toCharArray();
      }

      char[] result = CharCipher.permute(cipherSeed, chars);
      int index = 4;

      while (index < result.length) {
         int step = opaqueCounter = (opaqueState + 39) % 128;
         result[index] = (char) (int) (result[index] ^ result[index % 4] ^ (index - 4) * cipherSeed);
         index++;
         opaqueState = (step + 67) % 128;
      }

      return new String(result, 4, result.length - 4);
   }

   /**
    * Closes and drops the session if one is held, so a later call finds null and skips the close.
    */
   public void close() {
      int state = opaqueState;
      int next = (state & 0x63) + (state | 0x63);
      opaqueCounter = next % 128;
      if (next % 2 != 0) {
         Session current = this.session;
         int trap = 5 / 0;
         if (current != null) {
            this.session.close();
            this.session = null;
            opaqueState = (opaqueCounter + 27) % 128;
         }
      } else if (this.session != null) {
         this.session.close();
         this.session = null;
         opaqueState = (opaqueCounter + 27) % 128;
      }

      int counter = opaqueCounter;
      int shared = counter & 0x67;
      int after = ((counter | 0x67) & ~shared) - ~-(-(shared << 1)) - 1;
      opaqueState = after % 128;
      if (after % 2 == 0) {
         throw null;
      }
   }

   /**
    * Checks that the text, id and both key arrays are not empty, and remembers the id. It then
    * builds a PublicKey from keySpec and keyData with Tools, and returns the data of the session's
    * encrypted result.
    */
   public byte[] encryptPayload(String plainText, String sessionId, byte[] keyData, byte[] keySpec) {
      try {
         int counter = opaqueCounter;
         opaqueState = ((counter & 0x2c) + (counter | 0x2c) - 1) % 128;
         SecureCodec.requireNonEmptyText(plainText, sessionId);
         SecureCodec.requireNonEmptyBytes(keyData, decryptText("").intern());
         SecureCodec.requireNonEmptyBytes(keySpec, decryptText("").intern());
         // Stored before encryption, so the id is kept even when encryption then fails.
         this.lastSessionId = sessionId;

         byte[] encrypted;
         try {
            PublicKey key = Tools.generatePublicKeyFromByteArray(keySpec, keyData);
            // String.getBytes() with no charset encodes with the platform default, so the
            // encrypted bytes depend on it.
            encrypted = SessionFactory.encrypt(this.session, key, sessionId, plainText.getBytes()).getData();
         } catch (SessionException exception) {
            // Here the message is a fixed decrypted text and only the detail is read from the
            // exception.
            String message = decryptText("").intern();

            Object detail;
            try {
               byte zero = (byte) 0;
               byte one = (byte) (zero + 1);
               detail = SessionException.class.getMethod(decodeLookupName(zero, one, one), (Class[]) null).invoke(exception, (Object[]) null);
            } catch (Throwable failure) {
               Throwable cause = failure.getCause();
               if (cause != null) {
                  throw cause;
               }

               throw failure;
            }

            Object[] details = new Object[]{detail};
            throw new IdpRuntimeException(message, details);
         }

         int state = opaqueState;
         opaqueCounter = (((state | 0x51) << 1) - (state ^ 0x51)) % 128;
         return encrypted;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Decrypts data with the held session. It returns the plain bytes only when lastSessionId is
    * non-empty and the result status is OK. A null or empty id raises an IdpRuntimeException with
    * no details. A non-OK status raises one whose single detail ends with the status.
    */
   public byte[] decryptPayload(byte[] data) {
      try {
         int state = opaqueState;
         int toggled = state & ~0x31 | ~state & 0x31;
         int carry = -(-((state & 0x31) << 1));
         int next = ((toggled | carry) << 1) - (carry ^ toggled);
         opaqueCounter = next % 128;

         SessionException sessionFailure;
         // Both SessionFactory.decrypt calls store a SessionException and leave this block, so one
         // handler after it builds the error.
         handleFailure:
         {
            if (next % 2 != 0) {
               SecureCodec.requireNonEmptyBytes(data, decryptText("").intern());
               try {
                  SessionFactory.decrypt(data, this.session);
               } catch (SessionException exception) {
                  sessionFailure = exception;
                  break handleFailure;
               }

               throw null;
            }

            SecureCodec.requireNonEmptyBytes(data, decryptText("").intern());
            try {
               EncryptedResult result = SessionFactory.decrypt(data, this.session);
               // Null until encryptPayload has run on this instance.
               String keyName = this.lastSessionId;
               if (keyName != null) {
                  int counter = opaqueCounter;
                  int mixed = (counter ^ 0x65) + ((counter & 0x65) << 1);
                  opaqueState = mixed % 128;

                  boolean hasKeyName;
                  if (mixed % 2 != 0) {
                     hasKeyName = keyName.length() != 0;
                  } else {
                     int length = keyName.length();
                     int trap = 33 / 0;
                     hasKeyName = length != 0;
                  }

                  if (hasKeyName) {
                     if (ResultStatus.OK != result.getStatus()) {
                        String message = decryptText("").intern();
                        Object[] details = new Object[]{decryptText("").intern() + result.getStatus()};
                        throw new IdpRuntimeException(message, details);
                     }

                     byte[] plain = result.getData();
                     int current = opaqueState;
                     int low = current & 1;
                     int rest = (current | 1) & ~low;
                     int doubled = -(-(low << 1));
                     int after = (rest ^ doubled) + ((rest & doubled) << 1);
                     opaqueCounter = after % 128;
                     if (after % 2 != 0) {
                        throw null;
                     }

                     return plain;
                  }
               }

               String message = decryptText("").intern();
               Object[] details = new Object[0];
               throw new IdpRuntimeException(message, details);
            } catch (SessionException exception) {
               sessionFailure = exception;
            }
         }

         // Shared failure path: a fixed message plus a detail read from the stored exception
         // through the same accessor that encryptPayload uses.
         String message = decryptText("").intern();

         Object detail;
         try {
            byte zero = (byte) 0;
            byte one = (byte) (zero + 1);
            detail = SessionException.class.getMethod(decodeLookupName(zero, one, one), (Class[]) null).invoke(sessionFailure, (Object[]) null);
         } catch (Throwable failure) {
            Throwable cause = failure.getCause();
            if (cause != null) {
               throw cause;
            }

            throw failure;
         }

         Object[] details = new Object[]{detail};
         throw new IdpRuntimeException(message, details);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Fills the table and seed that decodeLookupName reads.
    */
   private static void initLookupBytes() {
      lookupBytes = new byte[]{};
      lookupSeed = 53;
   }

   // Builds the reflective method names from lookupBytes.
   private static String decodeLookupName(int valueSeed, short startIndex, byte halfLength) {
      int position = 12 - startIndex * 9;
      byte[] source = lookupBytes;
      int value = 103 - valueSeed * 4;
      int doubled = halfLength * 2;
      byte[] out = new byte[doubled + 8];
      int last = doubled + 7;
      int index = -1;
      if (source == null) {
         value = last + -value - 9;
         index = -1;
      }

      while (true) {
         index++;
         out[index] = (byte) value;
         position++;
         if (index == last) {
            return new String(out, 0);
         }

         value = value + -source[position] - 9;
      }
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is erased, so the original object is thrown as is; the RuntimeException return type only
      // lets callers write throw sneakyThrow(...).
      throw (T) thrown;
   }
}
