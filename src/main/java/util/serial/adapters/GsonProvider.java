package util.serial.adapters;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningResponse;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse;

import java.util.Date;

import util.a.y.do_.g;
import util.a.y.do_.j;

/**
 * Prepares the JSON parser.<br>
 * Registers the type adapters used for the Date, SecureString, SecureByteArray and OOB response value classes.
 * 
 */
public final class GsonProvider {
    
  private static g gson;

  /**
   * Prepares the parser builder once and registers all the type adapters on it.
   * 
   * @return A parser built from the shared builder.
   */
  public synchronized static j getGson() {
    if (gson == null) {
      (gson = new g()
          .ˊ())
          .ˏ();
      
      gson.ॱ(Date.class, new DateDeserializer());
      gson.ॱ(Date.class, new DateSerializer());
      
      gson.ॱ(SecureString.class, new SecureStringDeserializer());
      gson.ॱ(SecureString.class, new SecureStringSerializer());
      gson.ॱ(SecureString.class, new EmptyStringCreator());
      gson.ॱ(SecureByteArray.class, new SecureByteArrayDeserializer());
      gson.ॱ(SecureByteArray.class, new SecureByteArraySerializer());
      gson.ॱ(SecureByteArray.class, new EmptyByteArrayCreator());
      
      // enumerations
      gson.ॱ(OobTransactionVerifyResponse.OobTransactionVerifyResponseValue.class, new VerifyResponseSerializer());
      gson.ॱ(OobTransactionSigningResponse.OobTransactionSigningResponseValue.class, new SigningResponseSerializer());
    }
    return gson.ॱ();
  }
}
