/*
 * Handles a data element without reading the model or writing to the sink; each call only derives
 * the static counter from the static shadow value.
 */
package util.emv.qr.handlers;

import util.emv.qr.api.DataElementHandler;
import util.emv.qr.api.Sink;
import util.model.Node2;

public class IdleHandler implements DataElementHandler {

  // Rolling state checked on each call.
  private static int counter = 1;
  private static int shadow;
  @Override
  public void handle(Node2 model, Sink device) {
    int value = shadow;
    int common = value & 0x15;
    int sum = common + (value ^ 0x15 | common);
    counter = sum % 128;
    if (sum % 2 == 0) {
      throw null;
    }
  }
}
