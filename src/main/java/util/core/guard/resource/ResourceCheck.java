package util.core.guard.resource;

import util.fault.DecodeException;

/**
 * Checks a resource code before ResourceReader reads it: the code names at least one list kind
 * (Criteria's 65536, 131072, 262144, 524288) and no bit outside the kinds and the low byte.
 */
public final class ResourceCheck {
    static final int KINDS = 65536 | 131072 | 262144 | 524288;

    private ResourceCheck() {}

    public static void verify(int code) throws DecodeException {
        if ((code & KINDS) == 0 || (code & ~(KINDS | 0xFF)) != 0) {
            throw new DecodeException(119, null);
        }
    }
}
