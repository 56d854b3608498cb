package util.validation;

import java.util.SortedMap;
import util.checks.ParseException;
import util.descriptor.FieldType;
import util.errors.RangeFailure;
import util.model.Node2;

public class RangeChecker implements Validator {
    private static char[] table = {};
    private static int offset = 89;
    private static boolean byteMode = true;
    private static boolean charMode = true;

    /**
     * Requires at least one field between the start and end fields, both included.
     */
    @Override
    public void validate(SortedMap<Integer, Node2> knownFields) throws ParseException {
        Integer first = FieldType.RANGE_START.getKey();
        int last = FieldType.RANGE_END.getIndex();
        if (knownFields.subMap(first, last + 1).isEmpty()) {
            throw new RangeFailure(FieldType.RANGE_START.getKey(),
                    FieldType.RANGE_END.getIndex(),
                    decode(127, null, null, "").intern());
        }
    }

    private static String decode(int shift, int[] codes, String text, String raw) {
        try {
            byte[] bytes = raw != null ? raw.getBytes("ISO-8859-1") : null;
            char[] chars = text != null ? text.toCharArray() : null;
            char[] lookup = table;
            int base = offset;
            if (byteMode) {
                int length = bytes.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = (char) (lookup[bytes[length - 1 - i] + shift] - base);
                }
                return new String(result);
            }
            if (charMode) {
                int length = chars.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = (char) (lookup[chars[length - 1 - i] - shift] - base);
                }
                return new String(result);
            }
            int length = codes.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) (lookup[codes[length - 1 - i] - shift] - base);
            }
            return new String(result);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
