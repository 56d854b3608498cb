package com.welrotec.idp.mobile.otp.cap.soft;

/**
 * The CAP parameters a {@link SoftCapDevice} computes with: CDOL, IPB, IAD and IAF.
 */
public interface SoftCapSettings {
  void setCdol(byte[] cdol);

  void setIpb(byte[] ipb);

  void setIad(byte[] iad);

  void setIaf(byte iaf);
}
