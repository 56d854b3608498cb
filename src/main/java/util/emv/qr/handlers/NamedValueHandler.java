/*
 * Stores the element's raw name on the Output sink under the element's id. Nothing is parsed, so
 * any text is passed through as it is.
 */
package util.emv.qr.handlers;

import util.qr.emv.config.output.Output;
import util.errors.ByteFailure;
import util.model.Node2;
import util.qr.emv.parser.DataElementHandler;
import util.qr.emv.parser.Sink;

public class NamedValueHandler implements DataElementHandler {
    private static int cursor = 1;

    private static int lastTp = 0;

    @Override
    public void handle(Node2 node, Sink sink) throws ByteFailure {
        cursor = (lastTp + 99) % 128;
        ((Output) sink).setNamedValue(node.getId(), node.getName());
        cursor = (lastTp + 35) % 128;
    }
}
