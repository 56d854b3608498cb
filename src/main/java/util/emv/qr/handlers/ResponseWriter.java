/*
 * Builds one element from a node's children and writes it to the sink after Encoder.encode.
 * Children whose id is at least FieldType.BOUNDARY's key are nested templates built by
 * TemplateBuilder.build. Lower ids become plain Field2 entries from their id and name. Children
 * are visited in the map's iteration order and added to a builder keyed by the parent's id. A node
 * without a children map fails with a ByteFailure whose message comes from the private decode, a
 * pairwise substitution on a grid with width columns.
 */
package util.emv.qr.handlers;

import java.util.Iterator;

import util.emv.qr.api.DataElementHandler;
import util.emv.qr.api.Sink;
import util.checks.ParseException;
import util.emv.qr.config2.io.Output;
import util.descriptor.FieldType;
import util.emv.qr.elements.ElementFactory;
import util.emv.qr.elements.Encoder;
import util.emv.qr.elements.Field2;
import util.errors.ByteFailure;
import util.model.Node2;
import util.crypto.block.CharMath;

public class ResponseWriter implements DataElementHandler {

  // Rolling state checked on each call.
  private static int counter = 1;
  private static char width = 4;
  private static int shadow;
  private static char[] alphabet = {};


  // Decodes an embedded message string.
  private static String decode(String text, byte shift, int length) {
    char[] chars = text != null ? text.toCharArray() : null;
    char[] posiciones = ResponseWriter.alphabet;
    char corrimiento = ResponseWriter.width;
    char[] resul = new char[length];
    // An odd length leaves one unpaired last char, which is only shifted down by shift; the pair
    // loop then covers length - 1 chars. Example: length 5 puts chars[4] - shift at index 4 and
    // decodes pairs 0-1 and 2-3.
    if (length % 2 != 0) {
      shadow = (counter + 119) % 128;
      length--;
      resul[length] = (char) (chars[length] - shift);
    }
    if (length > 1) {
      for (int salto = 0; salto < length; ) {
        counter = (shadow + 95) % 128;
        char charA = chars[salto];
        char charB = chars[salto + 1];
        // Two equal chars skip the grid lookup, and both are just shifted down by shift.
        if (charA == charB) {
          resul[salto] = (char) (charA - shift);
          resul[salto + 1] = (char) (charB - shift);
        } else {
          int col1 = CharMath.divide(charA, corrimiento);
          int aux = CharMath.remainder(charA, corrimiento);
          int col2 = CharMath.divide(charB, corrimiento);
          int col = CharMath.remainder(charB, corrimiento);
          // When both remainders match, each quotient goes through previousIndex and is recombined
          // with that shared remainder.
          if (aux == col) {
            int correl1 = CharMath.previousIndex(col1, corrimiento);
            int corrCol2 = CharMath.previousIndex(col2, corrimiento);
            int pos1 = CharMath.multiplyAdd(correl1, aux, corrimiento);
            int pos2 = CharMath.multiplyAdd(corrCol2, col, corrimiento);
            resul[salto] = posiciones[pos1];
            resul[salto + 1] = posiciones[pos2];
          } else if (col1 == col2) {
            shadow = (counter + 7) % 128;
            int correl1 = CharMath.previousIndex(aux, corrimiento);
            int corrCol2 = CharMath.previousIndex(col, corrimiento);
            int pos1 = CharMath.multiplyAdd(col1, correl1, corrimiento);
            int pos2 = CharMath.multiplyAdd(col2, corrCol2, corrimiento);
            resul[salto] = posiciones[pos1];
            resul[salto + 1] = posiciones[pos2];
            shadow = (counter + 15) % 128;
          } else {
            int pos1 = CharMath.multiplyAdd(col1, col, corrimiento);
            int pos2 = CharMath.multiplyAdd(col2, aux, corrimiento);
            resul[salto] = posiciones[pos1];
            resul[salto + 1] = posiciones[pos2];
          }
        }
        salto = salto + 2;
        shadow = (counter + 119) % 128;
      }
    }
    return (new String(resul));
  }

  @Override
  public void handle(Node2 node, Sink sink) throws ParseException {
    int start = -2 - ~(counter + 28);
    shadow = start % 128;
    if (start % 2 != 0) {
      node.getChildren();
      throw null;
    }
    // Only a null children map is rejected; an empty map produces an element with no entries.
    if (node.getChildren() == null) throw new ByteFailure(node, decode("", (byte) 31, 30).intern());
    ElementFactory.ElementBuilder gui = ElementFactory.getInstance().newBuilder(node.getId());
    Iterator<Node2> it = node.getChildren().values().iterator();
    int value = counter;
    int common = value & 0x79;
    int merged = -(-(value ^ 0x79 | common));
    shadow = ((common & merged) + (merged | common)) % 128;
    while (it.hasNext()) {
      int current = counter;
      int doubled = (current ^ 0x35 | current & 0x35) << 1;
      int negated = -(~current & 0x35 | current & ~0x35);
      int step = (doubled ^ negated) + ((negated & doubled) << 1);
      shadow = step % 128;
      if (step % 2 != 0) {
        it.next().getId();
        FieldType.BOUNDARY.getKey();
        throw null;
      }
      Node2 xmlE = it.next();
      // Ids at or above the BOUNDARY key are treated as templates. TemplateBuilder.build turns
      // them into a Template2 from their own children, which must include a PRIMARY child.
      if (xmlE.getId() >= FieldType.BOUNDARY.getKey()) {
        int next = shadow + 93;
        counter = next % 128;
        if (next % 2 == 0) {
          gui.add(TemplateBuilder.build(xmlE));
          int trap = 58 / 0;
        } else {
          gui.add(TemplateBuilder.build(xmlE));
        }
      } else {
        // Ids below the boundary are copied as a plain id and name field.
        gui.add(new Field2(xmlE.getId(), xmlE.getName()));
        int latest = counter;
        int exclusive = latest & ~0x47 | ~latest & 0x47;
        int carry = (latest & 0x47) << 1;
        shadow = (((exclusive | carry) << 1) - (carry ^ exclusive)) % 128;
      }
      int tail = shadow;
      counter = ((tail & 0x7b) + (tail | 0x7b)) % 128;
    }

    ((Output) sink).write(Encoder.encode(gui.build()));
    int last = counter;
    int exclusive = last & ~0x79 | ~last & 0x79;
    int carry = (last & 0x79) << 1;
    shadow = (((exclusive | carry) << 1) - (carry ^ exclusive)) % 128;

  }

}
