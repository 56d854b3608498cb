package util.serial.adapters;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningResponse;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse;

import java.util.Date;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

/**
 * Prepares the JSON parser.<br>
 * Registers the type adapters used for the Date, SecureString, SecureByteArray and OOB response value classes.
 * 
 */
public final class GsonProvider {
    
  private static GsonBuilder gson;

  /**
   * Prepares the parser builder once and registers all the type adapters on it.
   * 
   * @return A parser built from the shared builder.
   */
  public synchronized static Gson getGson() {
    if (gson == null) {
      (gson = new GsonBuilder()
          .serializeNulls())
          .disableHtmlEscaping();
      
      gson.registerTypeAdapter(Date.class, new DateDeserializer());
      gson.registerTypeAdapter(Date.class, new DateSerializer());
      
      gson.registerTypeAdapter(SecureString.class, new SecureStringDeserializer());
      gson.registerTypeAdapter(SecureString.class, new SecureStringSerializer());
      gson.registerTypeAdapter(SecureString.class, new EmptyStringCreator());
      gson.registerTypeAdapter(SecureByteArray.class, new SecureByteArrayDeserializer());
      gson.registerTypeAdapter(SecureByteArray.class, new SecureByteArraySerializer());
      gson.registerTypeAdapter(SecureByteArray.class, new EmptyByteArrayCreator());
      
      // enumerations
      gson.registerTypeAdapter(OobTransactionVerifyResponse.OobTransactionVerifyResponseValue.class, new VerifyResponseSerializer());
      gson.registerTypeAdapter(OobTransactionSigningResponse.OobTransactionSigningResponseValue.class, new SigningResponseSerializer());
    }
    return gson.create();
  }
}
