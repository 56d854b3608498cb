/*
 * Turns a sorted map of integer ids to string values into a sorted map of Node2 trees. It uses a
 * descriptor list from DescriptorRegistry to check each id and to decide whether that id's value
 * holds nested entries. build starts at the top level with no parent. buildNode creates one node
 * per entry and, for local descriptors, parses the value with the reader's ParseBuffer, then
 * recurses on the parsed pages using the descriptor's child list. An id with no descriptor stops
 * the whole build with UndefinedNodeException.
 */
package util.model;

import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import util.data.record.error.UndefinedNodeException;
import util.data.record.parser.ParseBuffer;
import util.checks.ParseException;
import util.data.record.schema.Descriptor;
import util.data.record.schema.DescriptorRegistry;
import util.data.record.source.DataReader;

/**
 * Builds trees of nodes from maps of ids to values.
 */
public class TreeBuilder {
    // Counters stepped on every call; some of their parities make a method throw
    private static int buildCounter,buildSeed = 1;

    private final DataReader reader;

    public TreeBuilder(DataReader reader) {
        this.reader = reader;
    }

    /**
     * Builds the tree for the given top-level values.
     */
    public SortedMap<Integer, Node2> build(SortedMap<Integer, String> node) throws ParseException {
        buildSeed = (((buildCounter | 67) << 1) - (buildCounter ^ 67) )% 128;
        // Top-level nodes get a null parent and the registry's descriptors for this reader.
        SortedMap<Integer, Node2> map = buildNode(node, null, DescriptorRegistry.getDescriptors(reader));

        buildSeed = (buildCounter + 37) % 128;
        if (buildSeed % 2 == 0) {
            throw null;
        }
        return map;
    }

    /**
     * Builds one level of nodes, parsing nested values recursively.
     */
    private SortedMap<Integer, Node2> buildNode(SortedMap<Integer, String> map, Node2 parent, List<Descriptor> descriptors) throws ParseException {
        SortedMap<Integer, Node2> root = new TreeMap<>();

        // One buffer is fetched per level and cleared before each entry, so nothing parsed for the
        // previous value carries over.
        ParseBuffer buffer = reader.getBufferPool();
        Iterator<Integer> it = map.keySet().iterator();
        buildCounter = (buildSeed + 89) % 128;
        while (it.hasNext()) {
            Integer id = it.next();
            buffer.clear();

            // Narrowing to byte wraps ids above 127, for example 200 becomes -56. The map key
            // keeps the full Integer.
            Node2 node = new Node2((byte)(int) id, parent, map.get(id));
            // The id is used as a list index, so it must lie between 0 and size - 1, or List.get
            // throws IndexOutOfBoundsException.
            Descriptor descriptor = descriptors.get(id);

            if (descriptor == null) {
                buildCounter = (buildSeed + 117) % 128;
                if (buildCounter % 2 != 0) {
                    int guard = 43 / 0;
                }
                // A top-level id is reported alone. A nested id is reported with its parent's id.
                if (parent == null) {
                    throw new UndefinedNodeException(id);
                }
                throw new UndefinedNodeException(id, parent.getId());
            } else {

                // Only local descriptors have their value parsed for nested entries. Other nodes
                // are stored as leaves whose children stay null.
                if (descriptor.isLocal()) {

                    buildCounter = (buildSeed + 119) % 128;
                    if (buildCounter % 2 != 0) {
                        buffer.parse(map.get(id)).booleanValue();
                        throw null;
                    }
                    // When parsing succeeds, the parsed pages become the next level's input, with
                    // this node as parent and the descriptor's child list.
                    if (buffer.parse(map.get(id))) {
                        buildSeed = (buildCounter + 83) % 128;
                        if (buildSeed % 2 == 0) {
                            node.setChildren(buildNode(buffer.getPages(), node, descriptor.getChildren()));
                            int guard = 71 / 0;
                        } else {
                            node.setChildren(buildNode(buffer.getPages(), node, descriptor.getChildren()));
                        }
                        buildSeed = (buildCounter + 39) % 128;
                    }
                }
            }

            // Nodes are keyed by the original Integer id, so the result keeps the input's order.
            root.put(id, node);
            buildCounter = (buildSeed + 55) % 128;
        }

        buildCounter = (buildSeed + 59) % 128;
        return root;
    }
}
