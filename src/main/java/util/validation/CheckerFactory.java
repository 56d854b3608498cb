package util.validation;

import util.config2.EmvComponents;

/**
 * Creates the validators; the list validator works on the given configuration.
 */
public class CheckerFactory {
    private final EmvComponents config;

    public CheckerFactory(EmvComponents config) {
        this.config = config;
    }

    public KeyChecker newKeyChecker() {
        return new KeyChecker();
    }

    public RangeChecker newRangeChecker() {
        return new RangeChecker();
    }

    public ListChecker newListChecker() {
        return new ListChecker(config);
    }
}
