/*
 * Builds a TemplateWithGui from a template node through TemplateGuiParser.buildGui and stores it
 * on the Output sink. A node whose child list is null is rejected with ByteFailure. Its message
 * comes from decode, which XORs each encoded char with its index times a seed char and with the
 * mask field.
 */
package util.emv.qr.handlers;

import com.welrotec.idp.mobile.qr.emv.transaction.TemplateWithGui;

import util.checks.ParseException;
import util.qr.emv.config.output.Output;
import util.errors.ByteFailure;
import util.model.Node2;
import util.qr.emv.parser.DataElementHandler;
import util.qr.emv.parser.Sink;

public class TemplateGuiHandler implements DataElementHandler {

    private static int lastTp = 0;
    private static int cursor = 1;

    @Override
    public void handle(Node2 node, Sink sink) throws ParseException {

        lastTp = (cursor + 91) % 128;

        // Only a null child list is rejected. An empty list still goes on to buildGui.
        if (node.getChildren() == null) {
            throw new ByteFailure(node, decode("").intern());
        }
        TemplateWithGui gui = TemplateGuiParser.buildGui(node);
        ((Output) sink).setGui(gui);
        int step = lastTp + 89;
        cursor = step % 128;
        if (step % 2 == 0) {
            int trap = 29 / 0;
        }
    }

    // Decodes a string literal by XOR with the mask; the first char is the seed.
    private static String decode(String encoded) {
        int step = lastTp + 97;
        cursor = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char seed = chars[0];
        // The result is one char shorter than the input, because the first char serves only as the
        // seed and is not output.
        char[] decoded = new char[chars.length - 1];
        int i = 1;
        while (i < chars.length) {
            int next = cursor + 11;
            lastTp = next % 128;
            if (next % 2 != 0) {
                decoded[i] = (char) (chars[i] ^ i >>> seed | mask);
                i += 9;
            } else {
                // By operator precedence this is chars[i] ^ (i * seed) ^ mask. Because mask is a
                // long, the char cast keeps only the low 16 bits. The output index is one less
                // than i to skip the seed position.
                decoded[i - 1] = (char) (chars[i] ^ i * seed ^ mask);
                i++;
            }
        }
        return new String(decoded);
    }

    /**
     * Static and read only by decode, so its value is fixed for every call.
     */
    private static long mask = 5680204414771962572L;
}
