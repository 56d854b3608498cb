/*
 * Parses the element's name with Integer.decode and sets it as an integer on the Output sink.
 * Signed decimal, 0x or # hex and leading-zero octal are accepted, so "010" gives 8, not 10.
 */
package util.emv.qr.handlers;

import util.qr.emv.config.output.Output;
import util.model.Node2;
import util.qr.emv.parser.DataElementHandler;
import util.qr.emv.parser.Sink;

public class IntegerHandler implements DataElementHandler {
    private static int lastTp = 0;

    private static int cursor = 1;

    @Override
    public void handle(Node2 node, Sink sink) {

        lastTp = (cursor + 47) % 128;

        ((Output) sink).setInteger(Integer.decode(node.getName()).intValue());
        int step = lastTp + 73;
        cursor = step % 128;
        if (step % 2 == 0) {
            int trap = 57 / 0;
        }
    }
}
