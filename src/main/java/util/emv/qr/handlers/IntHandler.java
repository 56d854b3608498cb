/*
 * Handles an integer data element: the node's name is parsed with Integer.decode, which accepts
 * decimal, 0x or # hexadecimal and leading-zero octal, and the value goes to the sink's writeInt.
 * An unparsable name raises NumberFormatException, and a sink that is not an Output raises
 * ClassCastException.
 */
package util.emv.qr.handlers;

import util.emv.qr.api.DataElementHandler;
import util.emv.qr.api.Sink;
import util.emv.qr.config2.io.Output;
import util.model.Node2;

public class IntHandler implements DataElementHandler {

  // Rolling state checked on each call.
  private static int counter = 1;
  private static int shadow;
  @Override
  public void handle(Node2 model, Sink device) {
    int value = shadow;
    int step = (value & ~0x51 | ~value & 0x51) - ~-(-((value & 0x51) << 1)) - 1;
    counter = step % 128;
    int parity = step % 2;
    ((Output)device).writeInt(Integer.decode(model.getName()));
    if (parity == 0) {
      throw null;
    }
  }

}
