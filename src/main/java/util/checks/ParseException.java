package util.checks;

public class ParseException extends Exception {
    private static int scratch;
    private static int counter = 1;

    private final int code;

    public int getCode() {
        int next = scratch + 13;
        counter = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return code;
    }

    public ParseException(final int code, final String string) {
        super(string);
        this.code = code;
    }

    public ParseException(final int code, final String message, final ParseException cause) {
        super(message, cause);
        this.code = code;
    }

}
