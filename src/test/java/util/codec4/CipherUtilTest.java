package util.codec4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/** The 3DES path: what encrypt gives, decryptRaw reads back under the same key. */
public class CipherUtilTest {

  @Test
  public void decryptRawReadsBackWhatEncryptGave() throws Exception {
    byte[] key = new byte[24];
    for (int i = 0; i < key.length; i++) {
      key[i] = (byte) (i * 11 + 3);
    }
    byte[] clear = "sixteen bytes!!!".getBytes();

    byte[] sealed = CipherUtil.encrypt(key, clear);

    assertFalse(Arrays.equals(clear, sealed));
    assertArrayEquals(clear, CipherUtil.decryptRaw(key, sealed));
  }
}
