/*
 * Checks that LicenseActivator grants no feature when it gets no licence, or when it gets one
 * whose feature names are followed only by zero bytes.
 */
package util.a.y.license;

import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** No licence key ships, so no licence turns a feature on. */
public class LicenseActivatorTest {

  @Test
  public void featuresStayOffWithoutALicenceAndWithAnUnverifiableOne() {
    LicenseActivator activator = new LicenseActivator();
    activator.load(null);
    assertFalse(activator.hasFeature(ActivationFeature.OATH));

    byte[] names = "OATH,PINPAD".getBytes(StandardCharsets.US_ASCII);
    // The licence is the ASCII names followed by 257 zero bytes, one after the names plus 256
    // more.
    byte[] licence = new byte[names.length + 1 + 256];
    System.arraycopy(names, 0, licence, 0, names.length);
    activator.load(licence);
    assertFalse(activator.hasFeature(ActivationFeature.OATH));
    assertFalse(activator.hasFeature(ActivationFeature.PINPAD));
  }
}
