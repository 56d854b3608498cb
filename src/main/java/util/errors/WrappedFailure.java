/*
 * Defines a RangeFailure built from an Endpoint's major, minor and label, which also keeps the
 * endpoint.
 */
package util.errors;

import util.descriptor.Endpoint;

public class WrappedFailure extends RangeFailure {

    private final Endpoint endpoint;

    public WrappedFailure(Endpoint endpoint) {
        super(endpoint.getMajor(), endpoint.getMinor(), endpoint.getLabel());
        this.endpoint = endpoint;
    }

}
