/*
 * Passes message content through without conversion: deserialize wraps the id and payload in a
 * RawMessage, and serialize returns the byte content of a generic outgoing message, or null when
 * it has none. Each method starts from the static counter the other one writes.
 */
package util.messaging.handlers;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobGenericOutgoingMessage;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;
import com.welrotec.idp.mobile.oob.messagehandler.OobIncomingMessageHandler;
import com.welrotec.idp.mobile.oob.messagehandler.OobOutgoingMessageHandler;

import util.oob.impl.RawMessage;

public class GenericMessageHandler
    implements OobIncomingMessageHandler, OobOutgoingMessageHandler {

  @Override
  public OobIncomingMessage deserialize(String messageId, byte[] payload)
      throws OobException {
    RawMessage rawMessage = new RawMessage(messageId, payload);
    int counter = deserialState;
    int xored = counter ^ 0x5b;
    int carried = (counter & 0x5b) << 1;
    // Reduces to deserialState + 91, because the xor plus the shifted carry is an addition; from 0
    // this is 91.
    int next = ((xored | carried) << 1) - (carried ^ xored);
    serialState = next % 128;
    if (next % 2 == 0) {
      int trap = 29 / 0;
    }
    return rawMessage;
  } 

  @Override
  public byte[] serialize(OobOutgoingMessage outgoingMessage) throws OobException {
    int counter = serialState;
    int combined = counter | 0x5f;
    int doubled = combined << 1;
    int negated = -(~(counter & 0x5f) & combined);
    // Reduces to (serialState + 95) % 128; with serialState at 1 this gives 96.
    deserialState = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
    // Any outgoing message of another type fails this cast with ClassCastException.
    SecureByteArray message = ((OobGenericOutgoingMessage)outgoingMessage).getContent();
    byte[] bytes;
    if (message != null) {
      int state = deserialState;
      int masked = state & 0x27;
      // Equals deserialState + 39, as (x & k) + (x | k) is x + k.
      int mixed = masked + (state ^ 0x27 | masked);
      serialState = mixed % 128;
      if (mixed % 2 == 0) {
        message.toByteArray();
        throw null;
      }
      bytes = message.toByteArray();
      int current = serialState;
      // Equals (serialState + 101) % 128.
      deserialState = ((current & 0x66) + (current | 0x66) - 1) % 128;
    } else {
      bytes = null;
    }
    int last = deserialState;
    int sum = (last & 0x78) + (last | 0x78);
    // Since ~sum is -sum - 1, result is deserialState + 119.
    int result = ~sum + (sum << 1);
    serialState = result % 128;
    if (result % 2 == 0) {
      throw null;
    }
    return bytes;
  }
  /**
   * serialState starts at 1 and deserialState at 0.
   */
  private static int serialState = 1;
  private static int deserialState;
}
