/*
 * Models one node of a tree: a byte id, a name, a fixed parent link and a sorted map of children
 * keyed by integer id that is attached after construction. Equality and hashing are structural.
 * equals hands off to the recursive deepEquals, which walks both children maps together, and
 * hashCode hands off to the recursive computeHash, which folds child hashes in key order. Each
 * accessor and both recursive helpers also update the two static counters, which are shared by all
 * instances, so a call on one node changes the state that calls on every other node see.
 */
package util.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

/**
 * A tree node with a byte id, a name, an optional parent and children keyed by id.
 */
public class Node2 {
    // Counters stepped on every call; some of their parities make a method throw
    private static int nodeSeed=1, nodeCounter = 0;

    protected final byte id;
    protected final String name;
    protected final Node2 parent;
    /**
     * Stays null until setChildren runs. A SortedMap iterates in ascending key order, which gives
     * computeHash a fold order that does not depend on insertion order.
     */
    protected SortedMap<Integer, Node2> children;

    /**
     * Children are not set here, so getChildren returns null for a new node until setChildren is
     * called.
     */
    public Node2(byte id, @Nullable Node2 parent, @NonNull String name) {
        this.id = id;
        this.parent = parent;
        this.name = name;
    }

    /**
     * Compares two nodes by id, name and, recursively, their children.
     */
    private boolean deepEquals(Node2 left, Node2 right) {
        int counter = nodeCounter;
        nodeSeed = (counter + 123) % 128;
        // A null on either side yields false, including when both are null.
        if (left != null) {
            nodeSeed = (counter + 45) % 128;
            if (right != null) {
                mismatch:
                {
                    // Checks run in order: id, then name, then children. The first difference
                    // found leads to a false result.
                    if (left.getId() == right.getId()) {
                        nodeCounter = (nodeSeed + 95) % 128;
                        if (nodeCounter % 2 != 0) {
                            left.getName().equals(right.getName());
                            throw null;
                        }
                        // Names are compared with equals, so two distinct String objects with the
                        // same text count as a match.
                        if (left.getName().equals(right.getName())) {
                            if (left.getChildren() == null) {
                                nodeSeed = (nodeCounter + 75) % 128;
                                if (nodeSeed % 2 == 0) {
                                    right.getChildren();
                                    throw null;
                                }
                                if (right.getChildren() == null) {
                                    nodeCounter = (nodeSeed + 45) % 128;
                                    return nodeCounter % 2 == 0;
                                }
                            }
                            if (left.getChildren() != null) {
                                nodeSeed = (nodeCounter + 15) % 128;
                                if (nodeSeed % 2 == 0) {
                                    right.getChildren();
                                    throw null;
                                }
                                if (right.getChildren() != null) {
                                    // Equal sizes, together with every left key finding an equal
                                    // right child, mean both maps hold exactly the same keys. A
                                    // left key missing on the right makes get return null, and the
                                    // recursive call rejects that null.
                                    if (left.getChildren().size() == right.getChildren().size()) {
                                        nodeSeed = (nodeCounter + 55) % 128;
                                        Iterator<Map.Entry<Integer, Node2>> it = left.getChildren().entrySet().iterator();
                                        if (nodeSeed % 2 == 0) {
                                            int guard = 43 / 0;
                                        }
                                        while (it.hasNext()) {
                                            nodeSeed = (nodeCounter + 83) % 128;

                                            Map.Entry<Integer, Node2> pair = it.next();
                                            Integer key = pair.getKey();
                                            // Recursion compares each child subtree against the
                                            // right child with the same key and stops at the first
                                            // mismatch.
                                            if (!deepEquals(pair.getValue(), right.getChildren().get(key))) {
                                                nodeCounter = (nodeSeed + 71) % 128;
                                                nodeSeed = (nodeCounter + 91) % 128;
                                                return false;
                                            }
                                            nodeSeed = (nodeCounter + 101) % 128;
                                        }
                                        nodeSeed = (nodeCounter + 85) % 128;
                                        if (nodeSeed % 2 == 0) {
                                            throw null;
                                        }
                                        return true;
                                    }
                                    // Maps of different sizes leave the labelled block and fall
                                    // through to the final false.
                                    break mismatch;
                                }
                            }
                            // Reached when the names differ, or when exactly one of the two nodes
                            // has a children map (one null and one non-null).
                            nodeCounter = (nodeSeed + 85) % 128;
                            return false;
                        }
                    }
                }
                // Reached when the ids differ or the two children maps differ in size.
                nodeSeed = (nodeCounter + 77) % 128;
                if (nodeSeed % 2 == 0) {
                    int guard = 78 / 0;
                }
                return false;
            }
        }
        nodeSeed = (counter + 89) % 128;
        return false;
    }

    @Override
    public boolean equals(Object o) {
        int seed = nodeSeed;
        nodeCounter = (seed + 125) % 128;
        if (o == null) {
            nodeCounter = (seed + 43) % 128;
            return nodeCounter % 2 != 0;
        }

        // The identity check returns before the recursive walk for a node compared with itself.
        if (o == this) {
            nodeCounter = (seed + 23) % 128;
            return true;
        }

        // Any instance of a subclass passes this check and is compared structurally like a plain
        // Node2.
        if (!(o instanceof Node2)) {
            nodeSeed = (nodeCounter + 99) % 128;
            return false;
        }

        // Parent links are never compared, so two nodes under different parents are equal when
        // their id, name and subtree match.
        boolean equal = deepEquals(this, (Node2) o);
        nodeSeed = (nodeCounter + 69) % 128;
        if (nodeSeed % 2 == 0) {
            throw null;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        nodeSeed = (nodeCounter + 53) % 128;
        if (nodeSeed % 2 == 0) {
            computeHash(this);
            throw null;
        }
        // The hash draws on the same inputs as equality (id, name and children) and leaves out the
        // parent.
        return computeHash(this);
    }

    @Nullable
    public SortedMap<Integer, Node2> getChildren() {
        int seed = nodeSeed;
        nodeCounter = (seed + 117) % 128;
        SortedMap<Integer, Node2> map = children;
        if (nodeCounter % 2 != 0) {
            int guard = 99 / 0;
        }
        nodeCounter = (seed + 41) % 128;
        return map;
    }

    @NonNull
    public String getName() {
        nodeSeed = (nodeCounter + 93) % 128;
        // The name is read into a local before the counters are updated, and that local is the
        // value returned.
        String value = name;
        if (nodeSeed % 2 == 0) {
            int guard = 48 / 0;
        }
        nodeCounter = (nodeSeed + 1) % 128;
        return value;
    }

    public byte getId() {
        nodeCounter = (nodeSeed + 29) % 128;
        // The id is a byte, so the range is -128 to 127, and getId returns it unchanged.
        byte value = id;
        nodeSeed = (nodeCounter + 65) % 128;
        if (nodeSeed % 2 == 0) {
            throw null;
        }
        return value;
    }

    public void setChildren(@NonNull SortedMap<Integer, Node2> children) {
        nodeSeed = (nodeCounter + 89) % 128;
        // The map is stored as given, not copied, so later changes to the caller's map show up in
        // this node.
        this.children = children;
        nodeCounter = (nodeSeed + 69) % 128;
        if (nodeCounter % 2 != 0) {
            int guard = 26 / 0;
        }
    }

    /**
     * Computes the hash value from id, name and, recursively, the children.
     */
    private int computeHash(Node2 node) {
        nodeCounter = (nodeSeed + 81) % 128;
        int result;
        hashing:
        {
            if (nodeCounter % 2 != 0) {
                result = 7 / node.getId() + 119 + node.getName().hashCode();
                if (node.getChildren() == null) {
                    break hashing;
                }
            } else {
                // Example: a node with id 2 and a name hash h gives (2 + 527) * 31 + h = 16399 +
                // h.
                result = (node.getId() + 527) * 31 + node.getName().hashCode();
                // A node without children keeps this base value and skips the loop.
                if (node.getChildren() == null) {
                    break hashing;
                }
            }

            nodeCounter = (nodeSeed + 99) % 128;
            Iterator<Map.Entry<Integer, Node2>> it = node.getChildren().entrySet().iterator();
            nodeSeed = (nodeCounter + 81) % 128;

            // Each child is folded as result * 31 + childHash in ascending key order. The same
            // children inserted in a different order therefore give the same result.
            while (it.hasNext()) {
                nodeCounter = (nodeSeed + 111) % 128;

                Map.Entry<Integer, Node2> pair = it.next();
                result = result * 31 + computeHash(pair.getValue());

                nodeSeed = (nodeCounter + 77) % 128;
            }
        }

        nodeSeed = (nodeCounter + 17) % 128;
        if (nodeSeed % 2 == 0) {
            throw null;
        }
        return result;
    }
}
