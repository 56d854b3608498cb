/*
 * Stores the CAP parameters passed to the four SoftCapSettings setters and returns them through
 * getters with different names. Arrays are kept by reference, not copied.
 */
package util.cap;

import com.welrotec.idp.mobile.otp.cap.soft.SoftCapSettings;

/**
 * The CAP parameters (CDOL, IPB, IAD, IAF) a {@link CapDeviceImpl} hands to the native CAP context.
 */
public class CapConfig implements SoftCapSettings {
  private byte[] cdol;
  private byte[] ipb;
  private byte[] iad;
  /**
   * Boxed, so getFlags returns null until setIaf has been called.
   */
  private Byte iaf;
  private byte[] algorithm;
  private byte deviceFlags;

  @Override
  public void setCdol(byte[] cdol) {
    this.cdol = cdol;
  }

  @Override
  public void setIpb(byte[] ipb) {
    this.ipb = ipb;
  }

  @Override
  public void setIad(byte[] iad) {
    this.iad = iad;
  }

  @Override
  public void setIaf(byte iaf) {
    this.iaf = iaf;
  }

  /**
   * getSeed, getKey and getSalt return the arrays given to setCdol, setIpb and setIad.
   */
  public byte[] getSeed() {
    return cdol;
  }

  public byte[] getKey() {
    return ipb;
  }

  public byte[] getSalt() {
    return iad;
  }

  public Byte getFlags() {
    return iaf;
  }

  public byte[] getAlgorithm() {
    return algorithm;
  }

  public byte getDeviceFlags() {
    return deviceFlags;
  }
}
