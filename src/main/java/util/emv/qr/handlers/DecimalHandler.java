/*
 * Reads the element's name as a double and stores it as a BigDecimal amount on the sink, which
 * must be an Output or the cast fails.
 */
package util.emv.qr.handlers;

import java.math.BigDecimal;

import util.qr.emv.config.output.Output;
import util.model.Node2;
import util.qr.emv.parser.DataElementHandler;
import util.qr.emv.parser.Sink;

public class DecimalHandler implements DataElementHandler {
    private static int lastTp = 0;

    private static int cursor = 1;

    @Override
    public void handle(Node2 node, Sink sink) {
        // Because the value passes through a double, BigDecimal.valueOf uses its Double.toString
        // form, so "12.50" is stored as 12.5. A non-numeric name throws NumberFormatException.
        cursor = (lastTp + 61) % 128;
        ((Output) sink).setAmount(BigDecimal.valueOf(Double.parseDouble(node.getName())));
        int step = cursor + 105;
        lastTp = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
    }
}
