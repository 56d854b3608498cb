package com.welrotec.idp.mobile.otp;

import com.welrotec.idp.mobile.core.IdpConfiguration;

/**
 * The OTP module's configuration: what happens to the tokens when the device is found rooted.
 */
public class OtpConfiguration implements IdpConfiguration {
  /** What a token operation does to the stored tokens on a rooted device. */
  public enum TokenRootPolicy {
    IGNORE,
    REMOVE_TOKEN,
    REMOVE_ALL_TOKENS
  }

  private final TokenRootPolicy rootPolicy;

  private OtpConfiguration(TokenRootPolicy rootPolicy) {
    this.rootPolicy = rootPolicy;
  }

  @Override
  public String getConfigurationName() {
    return OtpConfiguration.class.getName();
  }

  public TokenRootPolicy getPolicy() {
    return rootPolicy;
  }

  /** Builds an {@link OtpConfiguration}; the root policy defaults to {@link TokenRootPolicy#IGNORE}. */
  public static class Builder {
    private TokenRootPolicy rootPolicy = TokenRootPolicy.IGNORE;

    public Builder setRootPolicy(TokenRootPolicy rootPolicy) {
      this.rootPolicy = rootPolicy;
      return this;
    }

    public OtpConfiguration build() {
      return new OtpConfiguration(rootPolicy);
    }
  }
}
