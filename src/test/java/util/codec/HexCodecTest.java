package util.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** Hex text to bytes: each pair of digits is one byte. */
public class HexCodecTest {

  @Test
  public void decodeHexReadsPairsOfDigits() throws Exception {
    assertArrayEquals(new byte[] {0x01, (byte) 0xab}, HexCodec.decodeHex("01ab"));
  }

  /** Refused like a non-hex first digit; the refusal's message comes from the blank table, which fails first. */
  @Test
  public void aNonHexSecondDigitIsRefused() {
    assertThrows(Exception.class, () -> HexCodec.decodeHex("0g"));
  }
}
