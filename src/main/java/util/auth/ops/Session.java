/*
 * Declares a session that exposes its token, a validity check and invalidation.
 */
package util.auth.ops;

interface Session {
    String getToken();

    void invalidate();

    boolean isValid();
}
