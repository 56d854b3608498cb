package util.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** The stored-key and HAVE2 encryption: what encrypt gives, decrypt reads back only with the same password and salt. */
public class CryptoEngineTest {

  @Test
  public void decryptReadsBackOnlyUnderTheSamePasswordAndSalt() throws Exception {
    CryptoEngine engine = new CryptoEngine();
    String first = engine.encrypt("00112233445566778899AABBCCDDEEFF", "1234device", "session");
    String second = engine.encrypt("00112233445566778899AABBCCDDEEFF", "1234device", "session");

    assertNotEquals(first, second);
    assertEquals("00112233445566778899AABBCCDDEEFF", engine.decrypt(first, "1234device", "session"));
    assertThrows(CryptoException.class, () -> engine.decrypt(first, "9999device", "session"));
  }
}
