/*
 * Maps the element's value to a TipOrConvenienceIndicator on the Output sink. Three accepted codes
 * select PROMPT_CONSUMER, FIXED and PERCENTAGE, and any other value raises ByteFailure with a
 * decoded message. The codes are held encoded and rebuilt by decode on each comparison, two chars
 * at a time, through CharScrambler.transform with the four key chars. A first switch on the
 * hashCode narrows the value to one candidate before equals. A second switch on the resulting
 * index performs the store, while cursor and lastTp change on every call.
 */
package util.emv.qr.handlers;

import com.welrotec.idp.mobile.qr.emv.transaction.TipOrConvenienceIndicator;

import util.qr.emv.cipher.CharScrambler;
import util.qr.emv.config.output.Output;
import util.errors.ByteFailure;
import util.model.Node2;
import util.qr.emv.parser.DataElementHandler;
import util.qr.emv.parser.Sink;

public class TipIndicatorHandler implements DataElementHandler {
    // Rolling counters behind the parity guards.
    private static int cursor = 1;

    private static int lastTp = 0;

    // Key for the pair cipher used by decode.
    private static char key1 = '\ua622', key2 = '\ufc47', key3 = '\u9aaf', key4 = '\u907f';

    // Decodes a string literal pair by pair; the first decoded char holds the length.
    private static String decode(String encoded) {
        char[] chars = null;
        if (encoded != null) {
            int step = cursor + 117;
            lastTp = step % 128;
            if (step % 2 != 0) {
                encoded.toCharArray();
                throw null;
            }
            chars = encoded.toCharArray();
        }
        // The decoded array has the input's length. The input needs an even length, because each
        // step reads chars[i + 1] and an odd length throws ArrayIndexOutOfBoundsException.
        char[] decoded = new char[chars.length];
        for (int i = 0; i < chars.length; i += 2) {
            lastTp = (cursor + 5) % 128;
            // Each pair is handed to transform in its own two-char array, and whatever transform
            // leaves there is written back at the same two positions.
            char[] pair = new char[]{chars[i], chars[i + 1]};
            CharScrambler.transform(pair, key1, key2, key3, key4);
            decoded[i] = pair[0];
            decoded[i + 1] = pair[1];
        }
        // With a leading count of 5, the result is decoded[1] through decoded[5], and any later
        // padding chars are dropped. A count above length - 1 makes the String constructor throw
        // StringIndexOutOfBoundsException.
        int length = decoded[0];
        return new String(decoded, 1, length);
    }

    @Override
    public void handle(Node2 node, Sink sink) throws ByteFailure {
        lastTp = (cursor + 87) % 128;
        String value = node.getName();
        int index;
        // The hash only selects a candidate and equals confirms it. A different string with a
        // colliding hash still ends with index -1.
        switch (value.hashCode()) {
            case 1537:
                // intern returns the canonical instance of the decoded code. The match rests on
                // equals, so it holds either way.
                if (value.equals(decode("").intern())) {
                    cursor = (lastTp + 105) % 128;
                    index = 0;
                    break;
                }
                index = -1;
                break;
            case 1538:
                if (value.equals(decode("").intern())) {
                    cursor = (lastTp + 69) % 128;
                    index = 1;
                    break;
                }
                index = -1;
                break;
            case 1539:
                if (value.equals(decode("").intern())) {
                    cursor = (lastTp + 83) % 128;
                    index = 2;
                    break;
                }
                index = -1;
                break;
            default:
                index = -1;
                break;
        }
        // index -1, from an unknown hash or a failed equals, reaches the default case and throws
        // ByteFailure with the node.
        switch (index) {
            case 0:
                ((Output) sink).setTipIndicator(TipOrConvenienceIndicator.PROMPT_CONSUMER);
                lastTp = (cursor + 71) % 128;
                break;
            case 1:
                ((Output) sink).setTipIndicator(TipOrConvenienceIndicator.FIXED);
                lastTp = (cursor + 87) % 128;
                break;
            case 2:
                ((Output) sink).setTipIndicator(TipOrConvenienceIndicator.PERCENTAGE);
                cursor = (lastTp + 23) % 128;
                break;
            default:
                // The message is rebuilt by decode on each rejected value, and it is carried with
                // the offending node.
                throw new ByteFailure(node, decode("").intern());
        }
        int step = cursor + 5;
        lastTp = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
    }
}
