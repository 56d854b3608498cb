package util.validation;

import java.util.SortedMap;
import util.checks.PageRangeParser;
import util.checks.ParseException;
import util.descriptor.FieldType;
import util.model.Node2;

public class KeyChecker implements Validator {
    private static long key = 7873914828473521288L;

    private static String decode(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char seed = chars[0];
        char[] result = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            result[i - 1] = (char) (int) (chars[i] ^ i * seed ^ key);
        }
        return new String(result);
    }

    /**
     * Depending on the key field's value, one of the two list fields must be present
     * and the other absent; without a known value both must be absent.
     */
    @Override
    public void validate(SortedMap<Integer, Node2> knownFields) throws ParseException {
        Node2 keyField = knownFields.get(FieldType.KEY.getKey());
        if (keyField != null) {
            String value = keyField.getName();
            int option = -1;
            // Hash codes are compared first, then the decoded values.
            int hashCode = value.hashCode();
            if (hashCode != 1538) {
                if (hashCode == 1539 && value.equals(decode("").intern())) {
                    option = 1;
                }
            } else if (value.equals(decode("").intern())) {
                option = 0;
            }
            if (option == 0) {
                PageRangeParser.requirePresent(knownFields, FieldType.LIST_ONE);
                PageRangeParser.requireAbsent(knownFields, FieldType.LIST_TWO);
                return;
            }
            if (option == 1) {
                PageRangeParser.requirePresent(knownFields, FieldType.LIST_TWO);
                PageRangeParser.requireAbsent(knownFields, FieldType.LIST_ONE);
                return;
            }
        }
        PageRangeParser.requireAbsent(knownFields, FieldType.LIST_ONE);
        PageRangeParser.requireAbsent(knownFields, FieldType.LIST_TWO);
    }
}
