package util.auth.ops;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.net.DskppTlsConfiguration;
import com.welrotec.idp.mobile.core.util.SecureString;

import util.codec.Checks;
import util.device.StringHolder;
import util.error2.CodedException;
import util.network.HttpClient;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * HttpClient wrapper for HTTP(s) communication with the server, run on its
 * own thread.
 */
class CookieFetcher extends Thread {
   
    private DskppTlsConfiguration tlsConfig = null;

    private String[] lookupKeys = new String[] { decodeString(0, 16, '\uc8a0').intern(), decodeString(16, 12, '\u3d9f').intern(), decodeString(28, 10, '\u0000').intern(), decodeString(38, 6, '\u0000').intern() };

    private SecureString serverUrl = null;

    private List<HttpCookie> cookies = null;

    /**
     * Session parameter passed along with the request.
     */
    private String sessionToken = null;

    /**
     * Contents of response from the HTTP(s) server.
     */
    private String responseBody = "";

    /**
     * Error type of the last run.
     */
    private int errorType = 0;

    /**
     * Error message describing the last failure.
     */
    private String errorMessage = decodeString(44, 2, '\u0000').intern();

    // Response headers, keyed by lower-cased name
    private Hashtable<String, String> headers = null;

    private String headerDump = null;

    public CookieFetcher(boolean verbose, DskppTlsConfiguration tlsConfig) {
        super();
        this.verbose = verbose;
        params = new HashMap<String, SecureString>();
        params.put(decodeString(28, 10, '\u0000').intern(), new StringHolder(decodeString(46, 39, '\u450f').intern()));
        params.put(decodeString(0, 16, '\uc8a0').intern(), new StringHolder(decodeString(85, 5, '\u0000').intern()));
        params.put(decodeString(90, 10, '\u0000').intern(), new StringHolder(decodeString(100, 10, '\ue199').intern()));
        this.tlsConfig = tlsConfig;

        initCookieManager();
    }

    private boolean allParamsPresent() {
        boolean success = false;

        errorType = 1;
        Checks.checkCondition(false, lookupClass(), decodeString(512, 16, '\ube54').intern());

        if (serverUrl == null) {
            errorMessage = decodeString(528, 15, '\ubc7f').intern();
            return false;
        }

        // Check the mandatory keys only (not all are mandatory)
        for (String key : lookupKeys) {

            SecureString value = params.get(key);
            if (value == null || isBlank(value.toString())) {
                errorMessage = decodeString(543, 20, '\u0000').intern() + key;
                return false;
            }
        }

        errorType = 0;
        Checks.checkCondition(false, lookupClass(), decodeString(563, 19, '\u1d7f').intern());
        success = true;
        return success;
    }
    

    private void clearCookies() {
        cookieManager.getCookieStore().removeAll();
    }

    // Rebuilds a method name from the byte table
    private static String decode(short len, short delta, int start) {
        int size = len * 4;
        byte[] table = encodedBytes;
        int index = start + 4;
        int value = delta + 103;
        byte[] result = new byte[size + 8];
        int end = size + 7;
        int pos = -1;
        if (table == null) {
            value = end + -index - 2;
            pos = -1;
        }
        while (true) {
            pos++;
            result[pos] = (byte) value;
            index++;
            if (pos == end) {
                return new String(result, 0);
            }
            value = value + -table[index] - 2;
        }
    }

    // Resolves the class of this instance through a reflective lookup
    private Class lookupClass() {
        try {
            try {
                byte seed = (byte) encodedBytes[4];
                return (Class) Object.class.getMethod(decode(seed, seed, (byte) (seed - 1)), (Class<?>[]) null)
                        .invoke(this, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Obtains a textual form of the target through a reflective lookup on the given type
    private static String describe(Class<?> type, Object target) {
        try {
            try {
                byte seed = (byte) encodedBytes[4];
                byte variant = (byte) (seed | 0xd);
                return (String) type.getMethod(decode(seed, variant, variant), (Class<?>[]) null)
                        .invoke(target, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void initCookieManager() {
        if (cookieManager == null) {

            // Accept cookies from the original server only
            cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);

            CookieHandler.setDefault(cookieManager);
             
        }
    }
    
    @Override
    public void run() {
        
        Checks.checkCondition(false, lookupClass(), decodeString(316, 14, '\u0000').intern());
                
        try {
            
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
        }
        
        if (!(allParamsPresent())) {
            Checks.checkCondition(false, lookupClass(), decodeString(330, 24, '\u0000').intern());
            if (callback != null) {
                Checks.checkCondition(false, lookupClass(), decodeString(354, 21, '\ubfe1').intern());
                callback.run();
            }
            return;
        }

        HttpClient comms = new HttpClient(params, tlsConfig);

        Checks.checkCondition(false, lookupClass(), describe(Object.class, params));

        if (sessionToken == null) {

            errorType = 4;
            errorMessage = decodeString(475, 20, '\uc6ea').intern();
            throw new IllegalArgumentException(decodeString(475, 20, '\uc6ea').intern());
        }

        StringHolder resp = null;
        try {

            resp = comms.fetch(new URL(serverUrl.toString()), sessionToken);

            Checks.checkCondition(false, lookupClass(), sessionToken);
            storeHeaders(comms);
            Checks.checkCondition(false, lookupClass(), headers.toString());

            responseBody = new String(resp.toByteArray(), decodeString(375, 8, '\u0000').intern());
            Checks.checkCondition(false, lookupClass(), responseBody);

            checkErrorResponse(responseBody);
        } catch (IdpNetworkException dskppex) {
            Checks.checkCondition(true, lookupClass(), decodeString(383, 29, '\u0000').intern() + dskppex);
            errorType = 2;
            errorMessage = describe(IdpNetworkException.class, dskppex);
        } catch (IOException ex) {
            Checks.checkCondition(true, lookupClass(), decodeString(383, 29, '\u0000').intern() + ex);
            errorType = 2;
            errorMessage = describe(IOException.class, ex);

        } catch (SecurityException sex) {
            Checks.checkCondition(true, lookupClass(), decodeString(412, 33, '\uc8d8').intern() + sex);
            errorType = 3;
            errorMessage = describe(SecurityException.class, sex);
        } catch (Exception exc) {
            Checks.checkCondition(true, lookupClass(), decodeString(445, 30, '\u03bb').intern() + exc);
            errorType = 4;
            errorMessage = describe(Exception.class, exc);
        } finally {
            if (resp != null) {
                resp.wipe();
            }
        }

        if (callback != null) {
            callback.run();
        }

    }

    public void setAuthParam(String authParam) {

        Checks.checkCondition(false, lookupClass(), decodeString(211, 17, '\u0000').intern() + authParam);
        if (authParam != null) {
            if (authParam.length() > 0) {
                params.put(decodeString(228, 13, '\u0000').intern(), new StringHolder(authParam));
            }
            
        }
    }

    public void setServerUrl(SecureString sUrl) {

        Checks.checkCondition(false, lookupClass(), decodeString(167, 8, '\u0000').intern() + sUrl);
        serverUrl = sUrl;
    }

    public void setHeaderParam(String headerParam) {

        Checks.checkCondition(false, lookupClass(), decodeString(191, 11, '\u6ccc').intern() + headerParam);
        if (headerParam != null) {
            if (headerParam.length() > 0) {
                params.put(decodeString(38, 6, '\u0000').intern(), new StringHolder(headerParam));
            }
            
        }
    }

    private boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public void setCookies(java.util.List<HttpCookie> cookies) {
        this.cookies = cookies;
        if (cookies != null && cookies.size() > 0) {
            for (int count = 0; count < this.cookies.size();
                     count++
                 ) {
                HttpCookie cke = cookies.get(count);
                Checks.checkCondition(false, lookupClass(), decodeString(110, 33, '\u0000').intern() + cke.toString() + decodeString(143, 7, '\u61ff').intern() + cke.getPath() + decodeString(150, 10, '\u1e7c').intern());

                StringHolder ccr = new StringHolder((count > 0 ? params.get(decodeString(161, 6, '\u690f').intern()) + "; " : "") + cke.toString() + decodeString(160, 1, '\u804c').intern() + cke.getPath() + decodeString(150, 10, '\u1e7c').intern());

                params.put(decodeString(161, 6, '\u690f').intern(), ccr);
            }
            
        } else {
            clearCookies();
            this.cookies = null;
        }
    }

    public void setSessionParam(String sessionParam) {

        Checks.checkCondition(false, lookupClass(), decodeString(241, 11, '\u0000').intern() + sessionParam);
        if (sessionParam != null) {
            if (sessionParam.length() > 0) {
                params.put(decodeString(252, 6, '\u0000').intern(), new StringHolder(sessionParam));
            }
        }
    }

    public int getErrorType() {

        Checks.checkCondition(false, lookupClass(), decodeString(258, 15, '\u0000').intern() + errorType);
        return errorType;
    }
    

    /**
     * Stores the token parameter among the request parameters.
     *
     * @param sessionToken     token value; ignored when null or empty
     */
    public void setTokenParam(String sessionToken) {

        Checks.checkCondition(false, lookupClass(), decodeString(175, 16, '\u0000').intern() + sessionToken);
        if (sessionToken != null) {
            if (sessionToken.length() > 0) {
                params.put(decodeString(16, 12, '\u3d9f').intern(), new StringHolder(sessionToken));
            }
        }
    }

    public String getHeaderDump() {

        Checks.checkCondition(false, lookupClass(), decodeString(282, 15, '\ud47e').intern());
        return headerDump;
    }

    public String getResponseBody() {

        Checks.checkCondition(false, lookupClass(), decodeString(273, 9, '\u46c6').intern() + responseBody);
        return responseBody;
    }
        
    private void storeHeaders(HttpClient comms) {

        // Store headers and their values
        Map<String, List<String>> headerMap = comms.getHeaders();
        headers = new Hashtable<String, String>();

            for (String key : headerMap.keySet()) {
                List<String> values = headerMap.get(key);

                for (int i = 0; i < values.size(); i++) {
                    String headerVal = values.get(i);

                        if (key != null && headerVal != null) {
                            headers.put(key.toLowerCase(Locale.US), headerVal);
                            headerDump += decodeString(495, 8, '\u0000').intern() + key + decodeString(503, 8, '\uab6d').intern() + headerVal + decodeString(511, 1, '\u0000').intern();
                        }


                
                }
            }
   
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    private void checkErrorResponse(String id_response) {
            
        String temp = id_response.toLowerCase(Locale.US);
        if (temp.contains(decodeString(582, 6, '\u8c5a').intern()) || temp.contains(decodeString(588, 7, '\u0000').intern())) {
            Checks.checkCondition(true, lookupClass(), decodeString(595, 35, '\u0000').intern() + id_response);
            errorType = 3;
            errorMessage = decodeString(630, 25, '\u0000').intern();
        
        }

    }

    /**
     * Set the session parameter sent with the request.
     *
     * @param sessionToken     session parameter value
     */   
    public void setSessionToken(String sessionToken) {
   
        Checks.checkCondition(false, lookupClass(), decodeString(202, 9, '\u0000').intern() + sessionToken);

        this.sessionToken = sessionToken;
   
    }

    public Hashtable<String, String> getHeaders() {

        Checks.checkCondition(false, lookupClass(), decodeString(297, 19, '\u85c6').intern());
        return headers;
    }

    public ArrayList<HttpCookie> getCookies() throws URISyntaxException, CodedException {

        URI uri = new URI(serverUrl.toString());

        List<HttpCookie> localCookies2 = cookieManager.getCookieStore().get(uri);

        ArrayList<HttpCookie> localCookies_injected = new ArrayList<HttpCookie>();
        for (int i = 0; i < localCookies2.size(); i++) {

            localCookies_injected.add(localCookies2.get(i));
        }
        return localCookies_injected;

    }

    /**
     * CookieManager instance to enable cookie management.
     */
    static CookieManager cookieManager = null;

    /**
     * Callback object to run when exiting run().
     */
    private Runnable callback;

    /**
     * Request parameters passed to the HTTP client.
     */
    private Map<String, SecureString> params;

    boolean verbose;
    private static char[] stringTable;
    private static int decodeSeed;
    private static long decodeKey;
    private static byte[] encodedBytes = null;

    static {
        initByteTable();
        initStringTable();
        cookieManager = null;
    }

    private static void initByteTable() {
      
      encodedBytes = new byte[] { };
      decodeSeed = 42;
            
   }

    public static void initStringTable() {
        try {
            decodeKey = 8271567319310270186L;
            char[] dest = new char[655];
            ByteBuffer.wrap(("").getBytes("ISO-8859-1")).asCharBuffer().get(dest, 0, 655);
            stringTable = dest;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static String decodeString(int start, int length, char key) {
        char[] charArray = new char[length];
        for (int i = 0; i < length; i++) {
            charArray[i] = (char) (int) (stringTable[start + i] ^ i * decodeKey ^ key);
        }
        return new String(charArray);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
