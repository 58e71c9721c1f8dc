/*
 * The checked exception of the tracer: a file that cannot be read, a CNF that cannot be parsed, or
 * a code that lies outside its variable. It carries only a message, which the start prints.
 */
package fenlaria;

public class TracerException extends Exception {
	private static final long serialVersionUID = 1L;

	public TracerException(String message) {
		super(message);
	}
}
