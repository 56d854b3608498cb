package util.formatting;
import com.welrotec.idp.mobile.otp.dsformatting.Template;
import java.nio.ByteBuffer;
import java.util.Map;

public class TemplateLoader {
    private static char[] key;
    private static long key2;

    private Map<Integer, Template> templates;

    /*
     * Unpacks the ISO-8859-1 encoded byte data into the static character table.
     */
    public static void init() {
            try {
                TemplateLoader.key2 = -671406472312162739L;
                final char[] chars = new char[9858];
                ByteBuffer.wrap(""
                        .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 9858);
                key = chars;
            }
            catch (final Throwable ex) {
                throw sneakyThrow(ex);
            }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T) t;
    }

    public static class StoreException extends RuntimeException {
        public StoreException(final String str) {
            super(str);
        }
    }
}
