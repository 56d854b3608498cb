/*
 * Bundles SessionConstants, a String label and a data array as an EncryptedResult. The constructor
 * keeps the references as given, and getData and getKeyParams return them while stepping the
 * shared static counters. The label is stored, but no getter here returns it.
 */
package util.crypto.wrap;

import util.crypto.core.api.EncryptedResult;
import util.crypto.core.api.SessionConstants;

class LabelledKey implements EncryptedResult {
   /**
    * Shared by all instances and kept in 0..127 by the % 128 steps; innerModKey starts at 1.
    */
   private static int modKey;
   private static int innerModKey = 1;
   private SessionConstants keyParams;
   private String label;
   private byte[] data;

   public LabelledKey(SessionConstants keyParams, String label, byte[] data) {
      this.keyParams = keyParams;
      this.label = label;
      this.data = data;
   }

   @Override
   public byte[] getData() {
      int state = modKey;
      int next = ((state | 0x75) << 1) - (state ^ 0x75);
      innerModKey = next % 128;
      int parity = next % 2;
      byte[] result = this.data;
      if (parity == 0) {
         int trap = 39 / 0;
      }
      return result;
   }

   @Override
   public SessionConstants getKeyParams() {
      int state = modKey;
      int next = ((state ^ 0x21) + ((state & 0x21) << 1)) % 128;
      innerModKey = next;
      SessionConstants params = this.keyParams;
      modKey = ((next & 0x45) + (next | 0x45)) % 128;
      return params;
   }
}
