/*
 * Parses the element's name with Byte.decode and stores the byte on the sink, which must be an
 * Output. Decimal, 0x or # hex and leading-zero octal are accepted, within -128 to 127.
 */
package util.emv.qr.handlers;

import util.qr.emv.config.output.Output;
import util.model.Node2;
import util.qr.emv.parser.DataElementHandler;
import util.qr.emv.parser.Sink;

public class ByteValueHandler implements DataElementHandler {
    private static int cursor = 1;

    private static int lastTp = 0;

    @Override
    public void handle(Node2 node, Sink sink) {
        cursor = (lastTp + 13) % 128;
        ((Output) sink).setByte(Byte.decode(node.getName()).byteValue());
        lastTp = (cursor + 87) % 128;
    }
}
