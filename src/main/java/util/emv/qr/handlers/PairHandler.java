/*
 * Handles a single id/name element: the node's id and name form one Field2, which is written
 * through writeField on the sink, which must be an Output. Afterwards the static counter is folded
 * into a new shadow value.
 */
package util.emv.qr.handlers;

import util.emv.qr.api.DataElementHandler;
import util.emv.qr.api.Sink;
import util.emv.qr.config2.io.Output;
import util.emv.qr.elements.Field2;
import util.model.Node2;

public class PairHandler implements DataElementHandler {

  // Rolling state checked on each call.
  private static int counter = 1;
  private static int shadow;
  @Override
  public void handle(Node2 model, Sink device) {
    Field2 elem = new Field2(model.getId(), model.getName());
    ((Output) device).writeField(elem);
    int value = counter;
    int common = value & 0x29;
    int step = ((value | 0x29) & ~common) - ~-(-(common << 1)) - 1;
    shadow = step % 128;
    if (step % 2 != 0) {
      int trap = 18 / 0;
    }

  }
}
