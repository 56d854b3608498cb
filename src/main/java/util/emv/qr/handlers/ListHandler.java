/*
 * Converts a node with child nodes into one built element and writes it to the sink. Each child's
 * id and name become a Field2 added to a builder keyed by the parent's id. The built result is
 * passed through Codec.decode before it is written through the sink's Output view. A node with no
 * children map is rejected with a ByteFailure whose message comes from the private decode. That
 * helper turns a scrambled string back into text by running CharScrambler over it two chars at a
 * time with the four static keys.
 */
package util.emv.qr.handlers;

import java.util.Iterator;

import util.emv.qr.api.DataElementHandler;
import util.emv.qr.api.Sink;
import util.checks.ParseException;
import util.emv.qr.config2.io.Output;
import util.emv.qr.elements.Codec;
import util.emv.qr.elements.ElementFactory;
import util.emv.qr.elements.Field2;
import util.errors.ByteFailure;
import util.model.Node2;
import util.crypto.block.CharScrambler;

public class ListHandler implements DataElementHandler {

  private static char fourthKey = 10563;
  // Rolling state checked on each call.
  private static int counter = 1;
  private static char secondKey = 56824;
  private static int shadow;
  private static char thirdKey = 49700;
  private static char firstKey = 37315;

  // Decodes an embedded message string; the first decoded char holds the length.
  private static String decode(String text) {
    char[] chars = null;
    if (text != null) {
      chars = text.toCharArray();
      shadow = (counter + 95) % 128;
    }
    char[] max = new char[chars.length];
    // Chars are decrypted in pairs through a two-char buffer and copied back to the same
    // positions; the loop reads chars[i + 1], so the input length must be even.
    for (int i = 0; i < chars.length; i += 2) {
      char[] arr = new char[] { chars[i], chars[i + 1] };
      CharScrambler.decrypt(arr, firstKey,
          secondKey,
          thirdKey,
          fourthKey);
      max[i] = arr[0];
      max[i + 1] = arr[1];
      shadow = (counter + 113) % 128;
    }
    // The first decoded char is the message length, and the text starts after it. Example: decoded
    // chars 3, a, b, c, d yield "abc", so the stored length must not exceed the decoded length
    // minus one.
    char num = max[0];
    return new String(max, 1, num);
  }

  @Override
  public void handle(Node2 model, Sink device) throws ParseException {
    int value = counter;
    int sum = (value & 0x36) + (value | 0x36);
    shadow = (~sum + (sum << 1)) % 128;
    // Only a null children map is rejected; an empty map yields an element with no fields.
    if (model.getChildren() == null) throw new ByteFailure(model,
        decode("").intern());
    ElementFactory.ElementBuilder gui = ElementFactory.getInstance().newBuilder(
        model.getId());
    // Fields are added in the order the children map's values() returns them, so the written
    // element follows that map's ordering.
    Iterator<Node2> it = model.getChildren().values().iterator();
    int current = shadow;
    int step = (current ^ 0x67) + ((current & 0x67) << 1);
    while (true) {
      counter = step % 128;
      if (!it.hasNext()) {
        break;
      }
      Node2 xmlAux = it.next();
      gui.add(new Field2(xmlAux.getId(), xmlAux.getName()));
      int latest = shadow;
      step = ((latest | 0x13) << 1) - (latest ^ 0x13);
    }
    ((Output) device).write(Codec.decode(gui.build()));
    int last = counter;
    int aux = last & 0x17;
    int auxn = last ^ 0x17 | aux;
    int total = (aux ^ auxn) + ((auxn & aux) << 1);
    shadow = total % 128;
    if (total % 2 != 0) {
      int trap = 89 / 0;
    }

  }

}
