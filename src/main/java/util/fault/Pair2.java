/*
 * An immutable pair of key and value strings, used as the element type of the Criteria slot lists.
 */
package util.fault;

public class Pair2 {

    public final String key, value;

    public Pair2(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
