/*
 * Adapts a session-based client to the OOB registration manager interface, offering a blocking
 * form that returns a response and a callback form. Both paths refuse to run while a debugger is
 * attached, check the request and turn each notification profile into a string. They then open a
 * session for the request's client alias and send the user id bytes, the registration parameter
 * bytes and the profile strings, adding headers only when parameters are given. Session-layer
 * failures are wrapped as OobException inside a RegistrationResult rather than thrown, so callers
 * read errors from the response. Only the registration-code method is accepted.
 */
package util.oob.client;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobRequestParameter;
import com.welrotec.idp.mobile.oob.notification.OobNotificationProfile;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationCallback;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationManager;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationRequest;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.callback.ProgressCallback;
import util.sdk.core.cipher.CharCipher;
import util.device.SecureCodec;
import util.errors2.Environment;
import util.errors3.FormattedRuntimeException;
import util.keystore2.OobManagerImpl;
import util.net.request.Headers;
import util.net.request.Detailed;
import util.network.session.ServiceException;
import util.network.session.SessionManager;
import util.sdk.core.ssl.protocol.ProtocolSpec;
import util.sdk.core.validation.FieldValidator;

public class OobRegistrationService implements OobRegistrationManager {

	
	/**
	 * The client that supplies sessions; it is set once in the constructor, which rejects null.
	 */
	private OobManagerImpl client;

	public OobRegistrationService(OobManagerImpl client) {
		SecureCodec.requireNotNull(client, decodeString("").intern());
		this.client = client;
	}
	
	@Override
	public OobRegistrationResponse register(OobRegistrationRequest request) {
		// Null parameters make executeRegistration use the header-less registerBasic call.
		return executeRegistration(request, null);
	}

	@Override 
	public OobRegistrationResponse register(OobRegistrationRequest request,
                                            OobRequestParameter parameters) {
		return executeRegistration(request, parameters);
	}

	@Override
	public void register(OobRegistrationRequest request, OobRegistrationCallback callback) {
		performRegistration(request, callback, null);
	}

	@Override
	public void register(OobRegistrationRequest request, OobRegistrationCallback callback, OobRequestParameter parameters) {
		performRegistration(request, callback, parameters);
	}
	
	/**
	 * Results from the session's progress callback are posted to the main looper, but exceptions
	 * caught while starting the request reach the callback directly on the calling thread.
	 */
	private void performRegistration(@NonNull final OobRegistrationRequest request, @NonNull final OobRegistrationCallback callback, @Nullable final OobRequestParameter parameters) {
		if (Environment.getChainProvider().isDebuggerAttached()) {
			throw new FormattedRuntimeException(decodeString("").intern(), new Object[0]);
		}

		SecureCodec.requireAllNotNull(request, callback);

		// Unlike executeRegistration, this path calls validate without checkFields.
		FieldValidator.validate();

		// This is resolved before the try, so an unsupported method surfaces to the caller as
		// IllegalArgumentException instead of arriving through the callback.
		final ProtocolSpec protocolSpec = resolveMethod(request);
		final List<String> notificationStrings = new ArrayList<String>();
		
		ProgressCallback progressCallback = new ProgressCallback() {

			@Override
			public void onUpdate(Detailed response) {
				postResponse(callback, new RegistrationResult(response));
				
			}

			// Despite its name, onStart carries the failure case: the ServiceException's reason
			// and error domain become an OobException result.
			@Override
			public void onStart(ServiceException se) {
				OobException oobEx;
				oobEx = new OobException((Throwable) se.getReason(),
						se.getErrorDomain());
				postResponse(callback, new RegistrationResult(oobEx));
			}
		};
		// Profile strings keep the order the request's iterator yields; an empty profile
		// collection sends an empty list.
		for (Iterator<OobNotificationProfile> iterator = request
				.getNotificationProfiles().iterator(); iterator.hasNext();) {
			notificationStrings.add(FieldValidator.toProfileString(iterator
					.next()));
		}
		
		try {
			SessionManager session = client.openSession(request.getUserAliasForClient());
			if (parameters != null) {
				// Headers are attached only when parameters are given; they pass through
				// FieldValidator.copyHeaders and the builder before reaching register.
				Map<String, String> headers  = FieldValidator.copyHeaders(parameters.getHeaders());
				Headers map = new Headers.HeadersBuilder(headers).build();
				// getBytes encodes the user id with the platform default charset.
				session.getQuery().register(protocolSpec, request.getUserId().getBytes(),
						request.getRegistrationParameter().toByteArray(), notificationStrings, progressCallback,
						map);
			} else {
				session.getQuery().register(protocolSpec, request.getUserId().getBytes(),
						request.getRegistrationParameter().toByteArray(), notificationStrings, progressCallback);
			}
            
        } catch (ServiceException e){
        	OobException oobEx;
            oobEx = new OobException((Throwable) e.getReason(), e.getErrorDomain());
            callback.onOobRegistrationResponse(new RegistrationResult(oobEx));
        }catch (OobException e) {
			callback.onOobRegistrationResponse(new RegistrationResult(e));
		}
		
	}

	/**
	 * Blocks the calling thread until the session returns a Detailed result; on a normal return
	 * the response is never null, because each caught failure also assigns it.
	 */
	private OobRegistrationResponse executeRegistration(@NonNull OobRegistrationRequest request, @Nullable OobRequestParameter parameters) {

		if (Environment.getChainProvider().isDebuggerAttached()) {
			throw new FormattedRuntimeException(decodeString("").intern(), new Object[0]);
		}
		
		SecureCodec.requireAllNotNull(request);

		FieldValidator.checkFields();
		FieldValidator.validate();
		OobRegistrationResponse response = null;
		final List<String> notificationStrings = new ArrayList<String>();	
		for (Iterator<OobNotificationProfile> iterator = request.getNotificationProfiles().iterator(); iterator.hasNext();) {
			notificationStrings.add(FieldValidator.toProfileString(iterator.next()));
		}
		
		try {
			// Here resolveMethod runs inside the try, but its IllegalArgumentException is not
			// caught and still propagates to the caller.
			ProtocolSpec protocolSpec = resolveMethod(request);
			SessionManager session = client.openSession(request.getUserAliasForClient());
			Detailed detailed=null;
			if (parameters != null)
			{
				Map<String, String> headers  = FieldValidator.copyHeaders(parameters.getHeaders());
				Headers map = new Headers.HeadersBuilder(headers).build();
				detailed = session.getQuery().registerDetailed(protocolSpec, request.getUserId().getBytes(), 
						request.getRegistrationParameter().toByteArray(), notificationStrings, map);
			}
			else{
				detailed = session.getQuery().registerBasic(protocolSpec, 
				request.getUserId().getBytes(), request.getRegistrationParameter().toByteArray(), notificationStrings);
			}
			
			response = new RegistrationResult(detailed);
		}
        catch (ServiceException e){
        	OobException oobEx;
            oobEx = new OobException((Throwable) e.getReason(), e.getErrorDomain());
            response = new RegistrationResult(oobEx);
        }
    	catch (OobException e) {
				response = new RegistrationResult(e);
    	}
    	return response;
	}

	private ProtocolSpec resolveMethod(OobRegistrationRequest request) {
		// Every method except REGISTRATION_CODE is rejected; that one maps to
		// ProtocolSpec.DEFAULT.
		switch (request.getRegistrationMethod()) {
			case REGISTRATION_CODE:
				return ProtocolSpec.DEFAULT;
			default:
				throw new IllegalArgumentException(decodeString("").intern());
		}
	}
	
	/**
	 * Each call makes a new Handler on the main looper, so callback code runs on the UI thread
	 * whichever thread the session reports from.
	 */
	private void postResponse(@NonNull final OobRegistrationCallback callback, @NonNull final RegistrationResult result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onOobRegistrationResponse(result);
			}
		});
	}

	/**
	 * Key given to CharCipher.transform and multiplied by the position offset in decodeString's
	 * mixing step.
	 */
	private static long seedValue = 3961518859850045139L;
	
	// Decodes an encoded string literal with the seed key; the first four chars act as the rolling key.
	private static String decodeString(String src) {
        int length;
        int prev;
        char[] charArray = (src == null) ? null : src.toCharArray();
        char[] tmp = CharCipher.transform(seedValue, charArray);
        // For example, at index 6 the char is XORed with tmp[2] and with 2*seedValue, narrowed by
        // the char cast to its low 16 bits; indices 0 to 3 are only read, then dropped by the
        // String built at 196.
        for (length = tmp.length, prev = 4; prev < length; ++prev)
            tmp[prev] = (char) (tmp[prev] ^ tmp[prev % 4] ^ (prev - 4) * seedValue);
        String result = new String(tmp, 4, tmp.length - 4);
        return result;
	}

}
