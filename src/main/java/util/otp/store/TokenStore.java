package util.otp.store;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.Hashtable;

import util.error2.CodedException;

/**
 * Token store access.
 */
public interface TokenStore {

    /**
     * Removes the entry with the given name.
     *
	 * @param filename the name of the token.
	 * @throws CodedException
     */
	void remove(String filename) throws CodedException;

    /**
     * Reads the entry with the given name as a String.
     *
	 * @param filename the name of the token.
	 * @throws CodedException
     */
	String read(String filename) throws CodedException;

	/**
	 * Returns the root path.
	 * @throws CodedException
	 */
	String getRoot() throws CodedException;

    /**
     * Reads the secrets for the given path and filename.
     *
     * @param path Path for OTP token.
     * @param filename - filename of OTP token.
     * @throws CodedException
     */
    SecureString[] getSecretsFor(String path, String filename) throws CodedException;

	/**
	 * Reads the value of the given key under the given path.
	 * @throws CodedException
	 */
	String getValue(String path, String key) throws CodedException;

	/**
	 * Puts the value of the given key under the given path.
	 */
	String putValue(String path, String key, SecureString value);

    /**
	 * Reads the secrets of the given filename.
	 * @throws CodedException
     */
	SecureString[] getSecrets(String filename) throws CodedException;

	/**
	 * Reads the properties stored under the given path.
	 * @throws CodedException
	 */
	Hashtable<String, String> getProperties(String path) throws CodedException;
}
