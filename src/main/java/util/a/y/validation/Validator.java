/*
 * Defines a single check on a Node2, where a normal return means the node passed and a thrown
 * exception reports the failure.
 */
package util.a.y.validation;

import util.checks.ParseException;
import util.model.Node2;

public interface Validator {

  public abstract void validate(Node2 model) throws ParseException;
}
