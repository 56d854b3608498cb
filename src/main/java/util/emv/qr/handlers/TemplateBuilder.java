/*
 * Turns a template node into a Template2. Each child's id and name become a Field2 in a builder
 * keyed by the template's id, and the built result is wrapped by Template2.create. The node must
 * have a children map holding an entry under FieldType.PRIMARY's key, or ByteFailure or
 * RangeFailure is thrown. Only the children's own id and name are read, so grandchildren are not
 * visited. The private decode makes the ByteFailure message by shifting each char, rotating the
 * array and optionally reversing it.
 */
package util.emv.qr.handlers;

import com.welrotec.idp.mobile.qr.emv.transaction.TemplateWithGui;

import java.util.Iterator;

import util.checks.ParseException;
import util.descriptor.FieldType;
import util.emv.qr.elements.ElementFactory;
import util.emv.qr.elements.Field2;
import util.emv.qr.elements.Template2;
import util.errors.ByteFailure;
import util.errors.RangeFailure;
import util.model.Node2;

public class TemplateBuilder {

  // Rolling state checked on each call.
  private static int shadow;
  private static int counter = 1;
  private static int offset = 139;

  // Decodes an embedded message string.
  private static String decode(int size, int position, int pattern, boolean dir, String string) {
    char[] chars = null;
    if (string != null) {
      int step = counter + 11;
      shadow = step % 128;
      if (step % 2 != 0) {
        string.toCharArray();
        throw null;
      }
      chars = string.toCharArray();
    }

    char[] dataBis = new char[size];

    int i = 0;
    while (i < size) {
      int step = shadow + 31;
      counter = step % 128;
      if (step % 2 == 0) {
        dataBis[i] = (char) ((dataBis[i] = (char) (pattern >>> chars[i])) >>> offset);
        i += 63;
        continue;
      }
      // Each input char is raised by pattern and lowered by the static offset, and the char casts
      // wrap the result to 16 bits.
      dataBis[i] = (char) ((dataBis[i] = (char) (chars[i] + pattern)) - offset);
      i++;
    }

    // Rotates left by position places. Example: size 4 and position 1 turn abcd into bcda.
    if (position > 0) {
      char[] bufferBis = new char[size];
      System.arraycopy(dataBis, 0, bufferBis, 0, size);
      System.arraycopy(bufferBis, 0, dataBis, size - position, position);
      System.arraycopy(bufferBis, position, dataBis, 0, size - position);
    }

    // When dir is true, the rotated array is reversed, so bcda becomes adcb.
    if (dir) {
      int step = shadow + 25;
      counter = step % 128;
      int parity = step % 2;
      char[] dataTris = new char[size];

      for (int j = 0; j < size; j++) {
        dataTris[j] = dataBis[size - j - 1];
      }
      dataBis = dataTris;
    }

    String c = new String(dataBis);
    counter = (shadow + 77) % 128;

    return c;

  }

  public static TemplateWithGui build(Node2 complex) throws ParseException {
    counter = (((shadow | 0x16) << 1) - (shadow ^ 0x16) - 1) % 128;
    if (complex.getChildren() == null) throw new ByteFailure(complex, decode(30, 20, 234, true, "").intern());
    // The PRIMARY child is only checked for presence; the loop below then adds it like every other
    // child.
    Node2 noPermite = (Node2) complex.getChildren().get(FieldType.PRIMARY.getKey());
    if (noPermite == null)
      throw new RangeFailure(FieldType.PRIMARY,
          complex.getId());

    ElementFactory.ElementBuilder gui = ElementFactory.getInstance().newBuilder(
        complex.getId());

    Iterator<Node2> it = complex.getChildren().values().iterator();
    int value = shadow;
    int aux = value & 7;
    int auxn = -(-(value ^ 7 | aux));
    while (true) {
      counter = ((aux ^ auxn) + ((auxn & aux) << 1)) % 128;
      if (!it.hasNext()) {
        break;
      }
      Node2 xmlAux = it.next();
      // Each child contributes only its id and name, in the children map's iteration order.
      gui.add(new Field2(xmlAux.getId(), xmlAux.getName()));

      int latest = shadow;
      aux = latest & 0x27;
      auxn = latest ^ 0x27 | aux;
    }

    Template2 resultado = Template2.create(gui.build());
    int last = shadow;
    counter = ((last & 0x78) + (last | 0x78) - 1) % 128;
    return resultado;
  }
}
