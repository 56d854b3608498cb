/*
 * Routes a data element to the handler configured for its id. The tag list from the components is
 * indexed by the node id, and that endpoint's filter handles the same node and sink. An id with no
 * entry raises CountFailure, and an entry with no filter raises CodeException.
 */
package util.emv.qr.handlers;

import java.util.List;

import util.checks.ParseException;
import util.text.errors.CodeException;
import util.config2.EmvComponents;
import util.descriptor.Endpoint;
import util.errors.CountFailure;
import util.model.Node2;
import util.qr.emv.parser.DataElementHandler;
import util.qr.emv.parser.Sink;

public class HandlerDispatcher implements DataElementHandler {

    private static int cursor = 1;

    private static int lastTp = 0;

    /**
     * Position in this list is the element id, since lookups pass the node id straight to
     * List.get.
     */
    private final List<Endpoint> handlers;

    public HandlerDispatcher(EmvComponents components) {
        this.handlers = components.getTags();
    }

    @Override
    public void handle(Node2 node, Sink sink) throws ParseException, CodeException {
        int step = lastTp + 123;
        cursor = step % 128;
        if (step % 2 == 0) {
            handlers.get(node.getId());
            throw null;
        }
        // List.get gives null only for a null entry. An id outside the list throws
        // IndexOutOfBoundsException instead of reaching the CountFailure below.
        Endpoint tag = handlers.get(node.getId());
        if (tag == null) {
            throw new CountFailure(node.getId());
        }

        // A tag that exists without a filter raises CodeException with the same id, so the two
        // failures differ by type.
        DataElementHandler handler = tag.getFilter();
        if (handler == null) {
            throw new CodeException(node.getId());
        }
        // The delegate writes into the same sink, and its exceptions propagate unchanged.
        handler.handle(node, sink);
        lastTp = (cursor + 47) % 128;
    }
}
