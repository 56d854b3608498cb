/*
 * Handles a label data element by passing the node's name unchanged to writeLabel on the sink,
 * which must be an Output. The static shadow is recomputed from counter before and after the
 * write.
 */
package util.emv.qr.handlers;

import util.emv.qr.api.DataElementHandler;
import util.emv.qr.api.Sink;
import util.emv.qr.config2.io.Output;
import util.model.Node2;

public class LabelHandler implements DataElementHandler {

  // Rolling state checked on each call.
  private static int counter = 1;
  private static int shadow;
  @Override
  public void handle(Node2 model, Sink device) {
    int aux = counter ^ 0x7b;
    int auxn = (counter & 0x7b) << 1;
    shadow = ((aux & auxn) + (auxn | aux)) % 128;
    ((Output) device).writeLabel(model.getName());
    int step = counter + 43;
    shadow = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
  }

}
