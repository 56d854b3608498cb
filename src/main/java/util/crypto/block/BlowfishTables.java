package util.crypto.block;

/**
 * S-box tables of {@link BlockCipher}; the obfuscator's table data is not in the tree, so the table stays blank.
 */
final class BlowfishTables {
    static final BlowfishTables state = new BlowfishTables();

    final int[][] sBoxes = {};
}
