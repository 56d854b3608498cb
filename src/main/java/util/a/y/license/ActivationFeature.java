package util.a.y.license;

/**
 * The SDK features that a licence turns on.
 */
public enum ActivationFeature {
  OATH,
  PINPAD
}
