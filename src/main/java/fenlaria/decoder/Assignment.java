/*
 * Tracks a partial assignment of Boolean variables indexed by non-negative integers. One bit set
 * marks which indices are assigned and another holds their truth values. Literals are signed
 * indices: a positive literal means the variable is true and a negative one means it is false. The
 * literal methods therefore work on the absolute value and flip the stored value for negative
 * literals.
 */
package fenlaria.decoder;

import java.util.BitSet;

public class Assignment {
	private BitSet defined;
	/**
	 * Read only where the matching bit in defined is set, so get ignores whatever unset leaves
	 * here.
	 */
	private BitSet value;

	public Assignment() {
		defined = new BitSet();
		value = new BitSet();
	}

	/**
	 * Checks, if the Boolean variable with index x is defined in the
	 * assignment.
	 * 
	 * @param x
	 *            Index of Boolean variable
	 * @return True, if assigned.
	 */
	public boolean isDefined(int x) {
		return defined.get(x);
	}

	/**
	 * @param x
	 *            Index of Boolean variable.
	 * @return If x is defined, the truth value is returned as Boolean object, otherwise null.
	 */
	public Boolean get(int x) {
		if (! defined.get(x)) return null;

		return value.get(x) ? Boolean.TRUE : Boolean.FALSE;

	}

	/**
	 * Sets x to newValue.
	 * 
	 * @param x
	 *            Index of Boolean variable.
	 * @param newValue
	 *            New truth value for x.
	 */
	public void set(int x, boolean newValue) {
		defined.set(x);
		value.set(x, newValue);
	}

	/**
	 * Unassign x.
	 * 
	 * @param x
	 *            Index of Boolean variable.
	 */
	public void unset(int x) {
		defined.clear(x);
	}

	/**
	 * Checks, if the literal with index |lit| is defined in the
	 * assignment.
	 * 
	 * @param lit
	 *            Index of literal.
	 * @return True, if assigned.
	 */
	public boolean isDefinedLit(int lit) {
		return defined.get(Math.abs(lit));
	}

	/**
	 * @param lit
	 *            Index of literal
	 * @return If lit is defined, the truth value is returned as Boolean object, otherwise null.
	 */
	public Boolean getLit(int lit) {
		Boolean b = get(Math.abs(lit));
		if (b == null) return null;

		// A negative literal reports the opposite of the stored value; e.g. lit = -5 with variable
		// 5 true gives false.
		return lit > 0 ? b.booleanValue() : ! b.booleanValue();

	}

	/**
	 * Sets literal to true.
	 * 
	 * @param lit
	 *            Index of literal.
	 */
	public void setLit(int lit) {
		set(Math.abs(lit), lit > 0);
	}

	/**
	 * Unassign literal.
	 * 
	 * @param lit
	 *            Index of literal.
	 */
	public void unsetLit(int lit) {
		unset(Math.abs(lit));
	}
}
