/*
 * Pairs a Session with an encoded key array as a SessionData value: the constructor keeps both
 * references as given, and the two getters return them while stepping the class-wide counters
 * modKey and innerModKey.
 */
package util.crypto.wrap;

import util.crypto.core.api.Session;
import util.crypto.core.api.SessionData;

class CipherSpecHolder implements SessionData {
   /**
    * Both counters are shared by every instance and are kept in 0..127 by the % 128 steps in the
    * getters; innerModKey starts at 1.
    */
   private static int modKey;
   private static int innerModKey = 1;
   private Session params;
   private byte[] encodedKey;

   public CipherSpecHolder(Session params, byte[] encodedKey) {
      this.params = params;
      this.encodedKey = encodedKey;
   }

   @Override
   public byte[] getEncodedKey() {
      int state = innerModKey + 81;
      int next = state % 128;
      modKey = next;
      if (state % 2 != 0) {
         throw null;
      }
      byte[] key = this.encodedKey;
      next += 41;
      innerModKey = next % 128;
      if (next % 2 == 0) {
         throw null;
      }
      return key;
   }

   @Override
   public Session getSession() {
      int state = innerModKey;
      Session session = this.params;
      int next = (state & 0x61) + (state | 0x61);
      modKey = next % 128;
      if (next % 2 != 0) {
         throw null;
      }
      return session;
   }
}
