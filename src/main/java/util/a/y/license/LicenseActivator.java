package util.a.y.license;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Loads the SDK licence handed to the core and answers which features it turns on.
 * <p>
 * A licence is its feature names, comma separated, then a zero byte and the issuer's SHA256withRSA
 * signature over the names. Only a signature that verifies against the issuer's licence key grants
 * the features; this build holds no such key, so every licence is refused and no feature is on.
 */
public class LicenseActivator {
  /** The issuer's licence key; none ships with this build. */
  private static final PublicKey LICENCE_KEY = null;

  private final Set<ActivationFeature> features = EnumSet.noneOf(ActivationFeature.class);

  /** Replaces the loaded features by those of {@code licence}, when its signature verifies. */
  public synchronized void load(byte[] licence) {
    features.clear();
    if (licence == null) {
      return;
    }
    int end = 0;
    while (end < licence.length && licence[end] != 0) {
      end++;
    }
    if (end >= licence.length - 1 || !verify(Arrays.copyOf(licence, end),
        Arrays.copyOfRange(licence, end + 1, licence.length))) {
      return;
    }
    for (String name : new String(licence, 0, end, StandardCharsets.US_ASCII).split(",")) {
      for (ActivationFeature feature : ActivationFeature.values()) {
        if (feature.name().equals(name.trim())) {
          features.add(feature);
        }
      }
    }
  }

  public synchronized boolean hasFeature(ActivationFeature feature) {
    return features.contains(feature);
  }

  private static boolean verify(byte[] names, byte[] signature) {
    if (LICENCE_KEY == null) {
      return false;
    }
    try {
      Signature verifier = Signature.getInstance("SHA256withRSA");
      verifier.initVerify(LICENCE_KEY);
      verifier.update(names);
      return verifier.verify(signature);
    } catch (GeneralSecurityException e) {
      return false;
    }
  }
}
