/*
 * Handles a numeric data element by passing the node's name, still a string, to writeNumber on the
 * sink, which must be an Output. Unlike IntHandler, it does no parsing here.
 */
package util.emv.qr.handlers;

import util.emv.qr.api.DataElementHandler;
import util.emv.qr.api.Sink;
import util.emv.qr.config2.io.Output;
import util.model.Node2;

public class NumberHandler implements DataElementHandler {

  // Rolling state checked on each call.
  private static int shadow;
  private static int counter = 1;
  @Override
  public void handle(Node2 model, Sink device) {
    int value = counter;
    shadow = (((value ^ 9 | value & 9) << 1) - ~-(~value & 9 | value & ~9) - 1) % 128;
    ((Output)device).writeNumber(model.getName());
    int step = shadow + 79;
    counter = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
  }

}
