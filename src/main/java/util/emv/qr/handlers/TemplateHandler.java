/*
 * Handles a template data element by delegating to TemplateBuilder.build and writing the result
 * through the sink's writeObject. A node without a children map is rejected here, before the
 * builder runs, with a ByteFailure whose text comes from the private decode. decode rebuilds a
 * string from byteTable, or from shortTable when byteTable is null. The first char comes from ini
 * plus charBase. Each later char adds a table entry plus start, XORed with arranque, to the
 * previous char while the table is walked backwards.
 */
package util.emv.qr.handlers;

import com.welrotec.idp.mobile.qr.emv.transaction.DataObject;
import com.welrotec.idp.mobile.qr.emv.transaction.TemplateWithGui;

import util.emv.qr.api.DataElementHandler;
import util.emv.qr.api.Sink;
import util.checks.ParseException;
import util.emv.qr.config2.io.Output;
import util.errors.ByteFailure;
import util.model.Node2;

public class TemplateHandler implements DataElementHandler {

  // Rolling state checked on each call.
  private static int counter = 1;
  private static short[] shortTable;
  private static int shadow;
  private static byte[] byteTable = {};
  private static int lengthBias = 93;
  private static int indexBase = 775939609;
  private static int charBase = 1944536911;

  @Override
  public void handle(Node2 model, Sink device) throws ParseException {
    int value = shadow;
    counter = ((value ^ 0x2e) + ((value & 0x2e) << 1) - 1) % 128;
    if (model.getChildren() == null)
      throw new ByteFailure(model, decode(-775939609, (short) 0, -1944536827, (byte) -36, -94).intern());
    // The sink must be an Output and the built template a DataObject, or the casts on the next
    // line throw ClassCastException.
    TemplateWithGui resultado = TemplateBuilder.build(model);
    ((Output) device).writeObject((DataObject) resultado);
    int last = counter;
    shadow = (-2 - ~((last & 4) + (last | 4))) % 128;

  }

  // Decodes an embedded message string from the lookup tables.
  private static String decode(int n, short start, int ini, byte arranque, int pos) {
    StringBuilder builder = new StringBuilder();
    int bias = lengthBias;
    // The length is pos plus lengthBias. A sum of -1 is a sentinel: the length is then read from
    // the table at indexBase + n, and flag shifts the start index by one.
    int length = pos + bias;
    int flag = 0;
    int i = 1;
    if (length == -1) {
      flag = 1;
    } else {
      counter = (shadow + 53) % 128;
    }
    if (flag != 0) {
      int step = shadow + 57;
      counter = step % 128;
      if (step % 2 == 0) {
        throw null;
      }
      byte[] bytes = byteTable;
      if (bytes != null) {
        length = (byte) (bytes[indexBase + n] + bias);
      } else {
        length = (short) (shortTable[indexBase + n] + bias);
      }
    }
    // A length of zero or less returns an empty string.
    if (length > 0) {
      // Reading starts at n + length - 2 + indexBase + flag and moves down one entry for each char
      // after the first.
      int index = n + length - 2 + indexBase + flag;
      char current = (char) (ini + charBase);
      builder.append(current);
      for (; i < length; i++) {
        int step = shadow + 37;
        counter = step % 128;
        if (step % 2 == 0) {
          throw null;
        }
        byte[] bytes = byteTable;
        int next;
        short delta;
        if (bytes != null) {
          next = index - 1;
          delta = (byte) (bytes[index] + start);
        } else {
          short[] shorts = shortTable;
          next = index - 1;
          delta = (short) (shorts[index] + start);
        }
        // Adds (entry + start) XOR arranque to the previous char; the char compound assignment
        // wraps the sum to 16 bits.
        current += delta ^ arranque;
        index = next;
        builder.append(current);
      }
    }
    return builder.toString();
  }

}
