package util.http.client;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP válaszüzenetek menedzselésére és tárolására képes objektum
 *
 */
public final class HttpResponse2 {

    private byte[] body = null;

    private final Map<String, String> headers;

    // a válasz érkezési státuskódja
    private final int statusCode;

    // A válasz forrás URL-je
    private final String url;

    private static int mixState = 1;       // Állapotkezdet

    private static int mixCounter;              // Állapotérték számláló

    /**
     * Létrehozza a választ a fejlécekből, a törzsből, a státuskódból és az URL-ből.
     */
    public HttpResponse2 (Map<String, String> headers, byte[] body, int statusCode, String url) {
        this.headers = new HashMap<String, String>(headers);
        this.statusCode = statusCode;
        this.url = url;
        if (body != null) {
            this.body = new byte[body.length];
            System.arraycopy(body, 0, this.body, 0, body.length);
        }
    }

    /**
     * Visszaadja a válasz jelzéseit.
     * @return a jelzések és értékeik másolata
     */
    public Map<String, String> getHeaders() {
        Map<String, String> copy = new HashMap<String, String>(headers);
        mixCounter = (27 + mixState) % 128;
        return copy;
    }

    /**
     * Visszaadja a válasz jelzésének értékét.
     *
     * @param headerName keresett jelzés címkéje
     * @return jelzés értéke, ha a válasz tartalmazza, egyébként null
     */
    public String getHeader(String headerName) {
        int step = mixState + 103;
        mixCounter = step % 128;
        if (step % 2 != 0) {
            String value = headers.get(headerName);
            throw new NullPointerException();
        }
        return headers.get(headerName);
    }

    /**
     * Visszaadja a válasz törzsének másolatát.
     *
     * @return a törzs másolata, vagy null, ha nincs törzs
     */
    public byte[] getBody() {
        int mixed = (mixCounter & 75) + (mixCounter | 75);
        mixState = mixed % 128;
        if (mixed % 2 == 0) {
            byte[] current = body;
            int trap = 34 / 0;
            if (current == null) {
                mixState = (27 + mixCounter) % 128;
                return null;
            }
        } else if (body == null) {
            mixState = (27 + mixCounter) % 128;
            return null;
        }
        byte[] copy = new byte[body.length];
        System.arraycopy(body, 0, copy, 0, body.length);
        mixState = (73 + mixCounter) % 128;
        {
            mixState = (27 + mixCounter) % 128;
            return copy;
        }
    }

    /**
     * Visszaadja a válasz URL-jét.
     *
     * @return válasz forrás URL-je
     */
    public String getUrl() {
        int mixed = (mixCounter & 107) + (mixCounter | 107);
        mixState = mixed % 128;
        if (mixed % 2 == 0) {
            String current = url;
            int trap = 26 / 0;
        }
        mixCounter = ((mixState & 97) + (mixState | 97)) % 128;
        return url;
    }

    /**
     * Visszaadja a válasz státuskódját.
     *
     * @return státuskód numerikus formában
     */
    public int getStatusCode() {
        int mixed = (mixCounter & 55) + (mixCounter | 55);
        mixState = mixed % 128;
        int current = statusCode;
        if (mixed % 2 == 0) {
            int trap = 76 / 0;
        }
        return current;
    }
}
