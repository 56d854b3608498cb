/*
 * Handles a raw value element by writing the node's name through the sink's generic write method.
 * The sink must be an Output, and nothing is parsed or checked first.
 */
package util.emv.qr.handlers;

import util.emv.qr.api.DataElementHandler;
import util.emv.qr.api.Sink;
import util.emv.qr.config2.io.Output;
import util.model.Node2;

public class ValueHandler implements DataElementHandler {

  // Rolling state checked on each call.
  private static int counter = 1;
  private static int shadow;

  @Override
  public void handle(Node2 model, Sink device) {
    int step = counter + 25;
    shadow = step % 128;
    int parity = step % 2;
    ((Output) device).write(model.getName());
    if (parity != 0) {
      throw null;
    }

  }

}
