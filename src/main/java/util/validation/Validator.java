package util.validation;

import java.util.SortedMap;
import util.checks.ParseException;
import util.model.Node2;

/**
 * Validates fields keyed by their index.
 */
public interface Validator {
    void validate(SortedMap<Integer, Node2> fields) throws ParseException;
}
