package com.welrotec.idp.mobile.core;

/**
 * A module's configuration, handed to {@link IdpCore#configure(IdpConfiguration...)}; one per name.
 */
public interface IdpConfiguration {
  String getConfigurationName();
}
