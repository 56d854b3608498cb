package util.validation;

import java.util.List;
import java.util.SortedMap;
import util.checks.ParseException;
import util.config2.EmvComponents;
import util.descriptor.Endpoint;
import util.errors.WrappedFailure;
import util.model.Node2;

public class ListChecker implements Validator {
    private final EmvComponents config;

    public ListChecker(EmvComponents config) {
        this.config = config;
    }

    /**
     * Checks that every flagged entry has a field at its index, descending into nested fields.
     */
    private void checkEntries(SortedMap<Integer, Node2> fields, List<Endpoint> endpoints) throws ParseException {
        for (int i = 0; i < endpoints.size(); i++) {
            Endpoint endpoint = endpoints.get(i);
            if (endpoint.isSecure()) {
                Node2 child = fields.get(i);
                if (child == null) {
                    throw new WrappedFailure(endpoint);
                }
                if (child.getChildren() != null) {
                    checkEntries(child.getChildren(), endpoint.getChildren());
                }
            }
        }
    }

    @Override
    public void validate(SortedMap<Integer, Node2> fields) throws ParseException {
        checkEntries(fields, config.getTags());
    }
}
