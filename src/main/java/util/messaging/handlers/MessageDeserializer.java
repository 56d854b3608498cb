/*
 * Parses an incoming message payload: the bytes are decoded to text with a charset name built by
 * decrypt, parsed by the shared parser into an IncomingMessage, then passed to FieldValidator as a
 * whole and for its locale, subject, content type and content, each call given strings decrypted
 * at run time. Parse and charset failures become a WrappedException or an OobException carrying
 * the exception text, which is read reflectively through a method name that decodeName builds from
 * byteData. The static block sets the state both helpers read, and deserialize and decrypt both
 * advance stateA and stateB.
 */
package util.messaging.handlers;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.messagehandler.OobIncomingMessageHandler;

import java.io.UnsupportedEncodingException;

import util.crypto.block.CharMixer;
import util.keystore2.WrappedException;
import util.json.MessageParseException;
import util.json.MessageParser;
import util.oob.impl.IncomingMessage;
import util.serial.adapters.GsonProvider;
import util.validation.FieldValidator;

public class MessageDeserializer implements OobIncomingMessageHandler {

  @Override
  public OobIncomingMessage deserialize(String messageId, byte[] msg) throws OobException {
    try {
      // decoded is computed once and passed to every validation call below.
      String decoded = decrypt("", '\u4d8b', "", -40671428, "").intern();
      IncomingMessage m;

      try {
        MessageParser dejSON = GsonProvider.getGson();
        String charset = decrypt("", '\uf86a', "", -1437364278, "").intern();
        // The payload is decoded with the decrypted charset before parsing, so a bad charset name
        // surfaces as UnsupportedEncodingException.
        m = dejSON.parse(
            new String(msg, charset),
            IncomingMessage.class);
      } catch (MessageParseException e) {
        String message;
        // The exception text is read through a method looked up by its encoded name
        try {
          Class type = MessageParseException.class;
          byte zero = (byte) 0;
          byte zeroCopy = zero;
          // A no-argument method named by decodeName(0, 0, 0) is invoked on the exception to
          // obtain its text.
          message = (String) type.getMethod(decodeName(zero, zeroCopy, zeroCopy), null).invoke(e, null);
        } catch (Throwable reflectError) {
          // Failures of the invoked method arrive wrapped, so the cause is rethrown when present.
          Throwable cause = reflectError.getCause();
          if (cause != null) {
            throw cause;
          }
          throw reflectError;
        }
        // Parse failures are wrapped in WrappedException; the charset failure below becomes an
        // OobException instead.
        throw new WrappedException(e, message);
      } catch (UnsupportedEncodingException e) {
        String message;
        try {
          Class type = UnsupportedEncodingException.class;
          byte zero = (byte) 0;
          byte zeroCopy = zero;
          message = (String) type.getMethod(decodeName(zero, zeroCopy, zeroCopy), null).invoke(e, null);
        } catch (Throwable reflectError) {
          Throwable cause = reflectError.getCause();
          if (cause != null) {
            throw cause;
          }
          throw reflectError;
        }
        throw new OobException(e, message);
      }

      int counter = stateB;
      int masked = counter & 0x1d;
      int mixed = -(-(counter ^ 0x1d | masked));
      // Reduces to (stateB + 29) % 128.
      stateA = (((masked | mixed) << 1) - (mixed ^ masked)) % 128;

      FieldValidator.validate(m, decoded);
      FieldValidator.validateField(m.getLocale(), decoded, decrypt("", '\u2f61', "", 0, "").intern());
      FieldValidator.validateField(m.getSubject(), decoded, decrypt("", '\0', "", -1209527057, "").intern());
      FieldValidator.validateField(m.getContentType(), decoded, decrypt("", '\0', "", 54948054, "").intern());
      FieldValidator.validateField(m.getContent(), decoded, decrypt("", '\0', "", 1101072549, "").intern());

      int current = stateB;
      // Equals stateB + 105, since (x & k) + (x | k) is x + k.
      int sum = (current & 0x6a) + (current | 0x6a) - 1;
      stateA = sum % 128;
      if (sum % 2 != 0) {
        throw null;
      }
      return m;
    } catch (Throwable undeclared$) {
      // Every throwable, checked or not, is rethrown unchanged.
      throw rethrow$(undeclared$);
    }
  } 

  private static byte[] byteData = null;
  private static long longState;
  private static int seed;
  private static int stateA;
  private static int stateB;
  private static char charState;
  private static int offsetState;
  static {
    // initData fills byteData before decodeName can read it.
    initData();
    stateA = 0;
    stateB = 1;
    charState = 0x0;
    offsetState = 0x0;
    longState = -2948629729318915011L;
  }

  // Decodes a short name from the byte table
  private static String decodeName(int start, int length, byte offset) {
    int doubled = length * 2;
    int pos = offset * 4 + 4;
    byte[] bytes = byteData;
    // With all arguments zero, pos is 4, ten bytes are built and the first is 103; later bytes
    // subtract each table byte plus 7, unlike the adding variant in BytesOutgoingHandler.
    int value = 103 - start * 3;
    byte[] out = new byte[10 - doubled];
    int last = 9 - doubled;
    int i = -1;
    if (bytes == null) {
      value = last + -value - 7;
      pos++;
      i = -1;
    }
    while (true) {
      i++;
      out[i] = (byte) value;
      if (i == last) {
        // The zero hibyte maps each byte to a char from 0 to 255.
        return new String(out, 0);
      }
      value = value + -bytes[pos] - 7;
      pos++;
    }
  }

  // Decodes an encrypted string constant
  private static String decrypt(String s, char key, String seed, int extraKey, String charSeed) {
    Object source = s;
    char[] seedChars = (char[]) (charSeed != null ? charSeed.toCharArray() : charSeed);
    char[] keyChars = (char[]) (seed != null ? seed.toCharArray() : seed);
    if (s != null) {
      stateB = (stateA + 117) % 128;
      source = s.toCharArray();
    }
    char[] input = (char[]) source;
    // Working copies keep the char arrays built from seed and charSeed untouched while their
    // entries are altered below.
    char[] seedCopy = seedChars.clone();
    char[] keyCopy = keyChars.clone();
    int i = 0;
    // The key and extraKey arguments are folded into the first seed char and the third key char.
    seedCopy[0x0] = (char) (seedCopy[0x0] ^ key);
    keyCopy[0x2] = (char) (keyCopy[0x2] + extraKey);
    int n = input.length;
    char[] res = new char[n];
    while (i < n) {
      // The parity of stateB + 89 selects which of the two formulas produces the next character.
      int branch = stateB + 89;
      stateA = branch % 128;
      if (branch % 2 != 0) {
        // CharMixer.mix receives both copies and the current index before each character is
        // produced.
        CharMixer.mix(seedCopy, keyCopy, i);
        res[i] = (char) (((input[i] ^ seedCopy[i * 0x4 + 0x4]) - longState | offsetState) - charState);
        i += 40;
        continue;
      }
      CharMixer.mix(seedCopy, keyCopy, i);
      // The input char is xored with seedCopy[(i + 3) % 4] and the low 16 bits of longState,
      // offsetState and charState; at i = 0 the seed index is 3.
      res[i] = (char) (input[i] ^ seedCopy[(i + 0x3) % 0x4] ^ longState ^ offsetState ^ charState);
      i++;
    }
    return new String(res);
  }
  /**
   * Fills the table decodeName reads and sets seed.
   */
  private static void initData() {
    byteData = new byte[]{
    };
    seed = 98;
  }

  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
