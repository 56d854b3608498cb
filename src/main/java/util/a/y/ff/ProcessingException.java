/*
 * A checked exception that carries a message and a cause, or neither.
 */
package util.a.y.ff;

public class ProcessingException extends Exception {

	public ProcessingException() {
	}

	public ProcessingException(String s, Throwable e) {
		super(s, e);
	}
}
