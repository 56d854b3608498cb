package util.keywrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The MOTP rules the old generation's activation, PIN change and OTP requests rest on. */
public class OtpCryptoTest {
  private static final byte[] WRAPPED = {
      0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF,
      0x10, 0x32, 0x54, 0x76, (byte) 0x98, (byte) 0xBA, (byte) 0xDC, (byte) 0xFE};

  @Test
  public void sameInputsGiveTheSameMotpAndTheNextAtcAnother() throws Exception {
    OtpCrypto.OtpResult first = OtpCrypto.wrapSecret(WRAPPED, "1234device", null, "G1", new OtpCrypto.AtcCounter(4));
    OtpCrypto.OtpResult again = OtpCrypto.wrapSecret(WRAPPED, "1234device", null, "G1", new OtpCrypto.AtcCounter(4));
    OtpCrypto.AtcCounter atc = new OtpCrypto.AtcCounter(6);
    OtpCrypto.OtpResult later = OtpCrypto.wrapSecret(WRAPPED, "1234device", null, "G1", atc);

    assertEquals(first.token, again.token);
    assertTrue(first.token.matches("G1[0-9]{8}"));
    assertNotEquals(first.token, later.token);
    assertEquals(7, atc.getCounter());
    assertNotEquals(first.token, OtpCrypto.wrapSecret(WRAPPED, "9999device", null, "G1", new OtpCrypto.AtcCounter(4)).token);
  }

  @Test
  public void rotatedKeyGivesUnderTheNewSecretTheMotpOfTheOldOne() throws Exception {
    OtpCrypto.OtpResult rotated = OtpCrypto.rotateSecret(WRAPPED, "code", "1234device", "", new OtpCrypto.AtcCounter(0));
    OtpCrypto.OtpResult underOld = OtpCrypto.wrapSecret(WRAPPED, "code", null, "", new OtpCrypto.AtcCounter(0));

    assertEquals(underOld.token, rotated.token);
    assertEquals(underOld.token,
        OtpCrypto.wrapSecret(rotated.wrappedKey, "1234device", null, "", new OtpCrypto.AtcCounter(0)).token);
  }

  @Test
  public void counterPastItsMaximumIsRefused() {
    assertThrows(OtpCrypto.OtpException.class,
        () -> OtpCrypto.wrapSecret(WRAPPED, "1234", null, "", new OtpCrypto.AtcCounter(OtpCrypto.AtcCounter.maxCounter)));
  }
}
