/*
 * Handles a text data element by passing the node's name unchanged to writeText on the sink, which
 * must be an Output. Static counter and shadow are recomputed from each other around the write.
 */
package util.emv.qr.handlers;

import util.emv.qr.api.DataElementHandler;
import util.emv.qr.api.Sink;
import util.emv.qr.config2.io.Output;
import util.model.Node2;

public class TextHandler implements DataElementHandler {

  // Rolling state checked on each call.
  private static int counter = 1;
  private static int shadow;

  @Override
  public void handle(Node2 model, Sink device) {
    int aux = shadow & ~0x29 | (~shadow) & 0x29;
    int auxn = (shadow & 0x29) << 1;
    counter = ((aux & auxn) + (auxn | aux)) % 128;

    ((Output) device).writeText(model.getName());
    int step = counter + 119;
    shadow = step % 128;
    if (step % 2 != 0) {
      int trap = 33 / 0;
    }
  }

}
