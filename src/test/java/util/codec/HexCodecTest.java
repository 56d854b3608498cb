package util.codec;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Hex text to bytes: each pair of digits is one byte. */
public class HexCodecTest {

  @Test
  public void decodeHexReadsPairsOfDigits() throws Exception {
    assertArrayEquals(new byte[] {0x01, (byte) 0xab}, HexCodec.decodeHex("01ab"));
  }
}
