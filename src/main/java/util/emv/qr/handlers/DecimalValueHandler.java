/*
 * Reads the element's name as a double and stores it as a BigDecimal value on the Output sink,
 * using the same conversion as the amount field.
 */
package util.emv.qr.handlers;

import java.math.BigDecimal;

import util.qr.emv.config.output.Output;
import util.model.Node2;
import util.qr.emv.parser.DataElementHandler;
import util.qr.emv.parser.Sink;

public class DecimalValueHandler implements DataElementHandler {

    private static int cursor = 1;

    private static int lastTp = 0;

    @Override
    public void handle(Node2 node, Sink sink) {
        int step = cursor + 125;
        lastTp = step % 128;
        Output output = (Output) sink;
        String value = node.getName();
        if (step % 2 != 0) {
            output.setValue(BigDecimal.valueOf(Double.parseDouble(value)));
            throw null;
        }
        // Double.toString decides the scale, so "1.10" is stored as 1.1 and "1e2" as 100.0.
        output.setValue(BigDecimal.valueOf(Double.parseDouble(value)));
    }
}
