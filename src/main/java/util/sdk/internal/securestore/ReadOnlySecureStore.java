/*
 * Subtype of SecureStore that declares no members of its own.
 */
package util.sdk.internal.securestore;

public interface ReadOnlySecureStore extends SecureStore {

}
