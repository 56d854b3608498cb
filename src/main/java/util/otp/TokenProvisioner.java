/*
 * Tracks provisioned one-time-password tokens on a device: the provisioner holds a result provider
 * and a device token handle, and deleteToken binds a fresh result to the handle before removing a
 * named item. ProvisioningOutcome carries an exception, a token and a parameter map. Every method
 * also advances static counter and state values whose parity picks branches.
 */
package util.otp;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;

import java.util.HashMap;
import java.util.Map;

import util.device.SecureCodec;
import util.device.token.DeviceTokenHandle;
import util.provisioning2.ProvisioningResult;
import util.provisioning2.ProvisioningResultProvider;
import util.errors2.NativeCallException;

public class TokenProvisioner
{
  // The state/counter arithmetic below is control-flow obfuscation; its odd/even checks decide opaque branches.
  public static byte[] toByteArray(int value)
  {
    // The mix equals seed + 43, so from counter 1 mixed is 44 and the even branch is taken.
    int seed = counter;
    int mixed = ((seed | 0x2B) << 1) - (seed ^ 0x2B);
    int next = mixed % 128;
    state = next;
    byte[] bytes;
    if (mixed % 2 != 0)
    {
      bytes = new byte[0];
      bytes[1] = (byte)value;
    }
    else
    {
      // Keeps only the low eight bits, so value 300 becomes byte 44.
      bytes = new byte[] { (byte)value };
    }

    // This equals next + 15, so state 44 moves counter to 59.
    int mixedAgain = (next ^ 0xF) + ((next & 0xF) << 1);
    counter = mixedAgain % 128;
    if (mixedAgain % 2 == 0)
    {
      int trap = 29 / 0;
    }
    return bytes;
  }

  /**
   * Shared by every instance and rewritten on each call.
   */
  private static int state;
  private static int counter = 1;
  /**
   * Supplies the result that deleteToken binds to callback before removing from it.
   */
  public ProvisioningResultProvider store;
  public DeviceTokenHandle callback;

  protected ProvisioningResult cache;

  public TokenProvisioner(ProvisioningResultProvider provider, DeviceTokenHandle handle)
  {
    // Both arguments must be non-null before anything is stored.
    SecureCodec.requireAllNotNull(new Object[] { provider, handle });
    store = provider;
    callback = handle;
  }

  public void deleteToken(String name, int value) throws IdpNetworkException, IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpProvisioningException, NativeCallException
  {
    int seed = counter;
    // Equals counter + 17, so counter 1 gives state 18.
    state = ((seed ^ 0x11) + ((seed & 0x11) << 1)) % 128;
    SecureCodec.requireAllNotNull(new Object[] { name });
    SecureCodec.requireAllNotNull(new Object[] { Integer.valueOf(value) });
    // Binding comes before removal, so the item is removed after the fresh result is bound.
    cache = null;
    store.getResult().bind(callback);
    callback.removeItem(name);
    int current = state;
    int left = (current ^ 9 | current & 9) << 1;
    int right = -(~current & 9 | current & ~9);
    // These steps yield state + 9; state 18 gives counter 27, which is odd, so the method returns
    // normally.
    int mixed = ((left | right) << 1) - (right ^ left);
    counter = mixed % 128;
    if (mixed % 2 == 0)
    {
      throw null;
    }
  }

  /**
   * Non-static, so it needs an enclosing provisioner instance.
   */
  public class ProvisioningOutcome
  {
    private static int resultCounter = 1;
    private static int resultState;
    private Map<String, String> parameters;
    private IdpException exception;
    private Token token;

    public ProvisioningOutcome(IdpException exception, Token token, Map<String, String> parameters)
    {
      new HashMap<>();
      this.exception = exception;
      this.token = token;
      // The caller's map is kept by reference, so later changes to it show through getParameters.
      this.parameters = parameters;
    }

    public Map<String, String> getParameters()
    {
      int current = resultState;
      int next = (((current | 9) << 1) - (~current & 9 | current & ~9)) % 128;
      resultCounter = next;
      Map<String, String> result = parameters;
      int left = (next | 0x2D) << 1;
      int right = -(~next & 0x2D | next & ~0x2D);
      resultState = ((left ^ right) + ((right & left) << 1)) % 128;
      return result;
    }

    public Token getToken()
    {
      int current = resultCounter;
      // Equals counter + 11; from 1 this is 12, even, so the token is returned.
      int mixed = ((current ^ 0xB | current & 0xB) << 1) - (~current & 0xB | current & ~0xB);
      resultState = mixed % 128;
      if (mixed % 2 != 0)
      {
        throw null;
      }
      return token;
    }

    public IdpException getException()
    {
      int current = resultCounter;
      int next = ((current & ~0x23 | ~current & 0x23) + ((current & 0x23) << 1)) % 128;
      resultState = next;
      IdpException result = exception;
      resultCounter = (((next | 0x17) << 1) - (next ^ 0x17)) % 128;
      return result;
    }
  }
}
