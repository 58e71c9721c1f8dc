/*
 * Represents one integer or Boolean variable together with the consecutive Boolean codes that
 * encode it. It converts between codes, values and the bounds implied by an Assignment. For an
 * integer variable with n values the codes run from codeMin to codeMin + n - 2, and code c stands
 * for the variable being at most toValue(c). A Boolean variable uses only codeMin. Current bounds
 * are read off the Assignment by scanning these codes, and saveDomain keeps a copy so isModified
 * and toStrings can show what changed.
 */
package fenlaria.decoder;

import fenlaria.TracerException;

public class Variable {
	private String name;
	private int codeMin;
	private int codeMax;
	/**
	 * Pairs of {lb, ub}; lb() takes the first pair's start and ub() the last pair's end. Null
	 * marks a Boolean variable.
	 */
	private int[][] domain;

	/**
	 * Integer.MIN_VALUE and Integer.MAX_VALUE together mean nothing has been saved yet.
	 */
	private int lbSaved;
	private int ubSaved;

	/**
	 * Creates an integer Variable.
	 * 
	 * @param name
	 *            Name of integer variable.
	 * @param codeMin
	 *            Lowest boolean code for encoding the integer variable.
	 * @param domain
	 *            Allowed ranges of integer variable, stored as array of pairs
	 *            of integers.
	 */
	public static Variable newIntVariable(String name, int codeMin,
			int[][] domain) {

		return new Variable(name, codeMin, domain);
	}

	public static Variable newBoolVariable(String name, int code) {

		return new Variable(name, code, null);
	}

	private Variable(String name, int codeMin, int[][] domain) {
		this.name = name;
		this.codeMin = codeMin;
		this.domain = domain;
		// E.g. ranges {1,3} and {5,6} hold five values, so codeMin 10 gives codeMax 13; a Boolean
		// gets codeRange 2, which makes codeMax equal codeMin.
		int codeRange = 0;
		if (domain == null) {
			codeRange = 2;
		} else {
			for (int[] range : domain) {
				codeRange += range[1] - range[0] + 1;
			}
		}
		// For both cases integer/boolean.
		codeMax = this.codeMin + codeRange - 2;
		lbSaved = Integer.MIN_VALUE;
		ubSaved = Integer.MAX_VALUE;
	}

	public void reset() {
		lbSaved = Integer.MIN_VALUE;
		ubSaved = Integer.MAX_VALUE;
	}

	public String getName() {

		return name;
	}

	public boolean isBool() {

		return domain == null;
	}

	public boolean isAux() {
		return name.startsWith("$");
	}

	public boolean contains(int code) {

		return codeMin <= code && code <= codeMax;
	}

	public int getCodeMin() {

		return codeMin;
	}

	public int getCodeMax() {

		return codeMax;
	}

	public int lb() {

		return domain == null ? 0 : domain[0][0];
	}

	public int ub() {

		return domain == null ? 1 : domain[domain.length - 1][1];
	}

	public int toValue(int code) throws TracerException {
		if (isBool() || code < codeMin || codeMax < code) {
			throw new TracerException("Internal error for " + code + " in " + this);
		}
		
		// c is the offset into the values taken in order. E.g. with ranges {1,3},{5,6} and codeMin
		// 10, code 13 gives c = 3, which skips the first range's three values and lands on 5.
		int c = code - codeMin;
		/*
		 * Determine integer value.
		 */
		for (int[] range : domain) {
			if (range[0] + c <= range[1]) return range[0] + c;

			c -= (range[1] - range[0] + 1);
		}
		throw new TracerException("Internal error value(" + code + ") for " + this);

	}

	public int toCode(int value) throws TracerException {
		// A value equal to ub() is rejected because the top value has no code of its own.
		if (isBool() || value < lb() || ub() <= value) {
			throw new TracerException("Internal error for " + value + " in " + this);
		}
		
		// Adds the sizes of earlier ranges to the offset inside the matching range; e.g. value 5
		// in {1,3},{5,6} with codeMin 10 gives 13.
		int c = codeMin;
		for (int[] range : domain) {
			if (range[0] <= value && value <= range[1]) return c + value - range[0];

			c += (range[1] - range[0] + 1);
		}
		throw new TracerException("Internal error for " + value + " in " + this);

	}

	public int lb(Assignment assignment) {
		try {
			if (assignment == null) return lb();

			// An unassigned Boolean keeps bounds 0 and 1, just like one set true keeps ub 1.
			if (isBool()) return assignment.get(codeMin) == Boolean.TRUE ? 1 : 0;

			// The largest code set false means the variable exceeds that code's value, so the
			// lower bound is the next value; at codeMax only the top value remains. E.g. code 12
			// false gives toValue(13) = 5.
			for (int code = codeMax; code >= codeMin; --code) {
				if (assignment.get(code) == Boolean.FALSE) return
						code == codeMax ? ub() : toValue(code + 1);

			}
		} catch (TracerException ex) { }
		// Reached when no code is set false, or when toValue throws and the empty catch swallows
		// it.
		return lb();

	}

	public int ub(Assignment assignment) {
		try {
			if (assignment == null) return ub();

			if (isBool()) return assignment.get(codeMin) == Boolean.FALSE ? 0 : 1;

			// The smallest code set true gives the tightest upper bound; e.g. code 12 true gives
			// 3.
			for (int code = codeMin; code <= codeMax; ++code) {
				if (assignment.get(code) == Boolean.TRUE) return toValue(code);

			}
		} catch (TracerException ex) { }
		return ub();
	}
	
	public void saveDomain(Assignment assignment) {
		lbSaved = lb(assignment);
		ubSaved = ub(assignment);
	}

	public boolean isModified(Assignment assignment) {

		return lbSaved != lb(assignment) || ubSaved != ub(assignment);
	}

	/**
	 * For a Boolean, unequal bounds print undef and equal bounds print false or true. For an
	 * integer, each range is clipped to lb..ub: ranges {1,3},{5,6} with bounds 2 and 5 print
	 * "2..3,5", and bounds that cut every range print empty.
	 */
	private String domainString(int lb, int ub) {
		StringBuilder sb = new StringBuilder();
		if (isBool()) {
			sb.append(lb < ub ? "undef" : lb == 0 ? "false" : "true");
		} else {
			String sep = "";
			for (int[] range : domain) {
				int lbr = Math.max(lb, range[0]);
				int ubr = Math.min(ub, range[1]);
				if (lbr <= ubr) {
					sb.append(sep);
					sb.append(lbr);
					if (lbr < ubr) {
						sb.append("..");
						sb.append(ubr);
					}
					sep = ",";
				}
			}
			if (sb.length() == 0) sb.append("empty");

		}

		return sb.toString();
	}

	public String domainString(Assignment assignment) {
		return domainString(lb(assignment), ub(assignment));
	}

	public String domainStringSaved() {

		// The sentinel pair set by reset or the constructor means no domain has been saved.
		return lbSaved == Integer.MIN_VALUE && ubSaved == Integer.MAX_VALUE
				? "undef" : domainString(lbSaved, ubSaved);

	}

	public String[] toStrings(Assignment assignment, boolean oldDomain) {
		String boolInt = isBool() ? "bool" : "int";
		// The saved domain is added as a fourth entry only when it is asked for and the bounds
		// changed since saveDomain.
		return oldDomain && isModified(assignment)
				? new String[] {boolInt, name, domainString(assignment),
					domainStringSaved()}
				: new String[] {boolInt, name, domainString(assignment)};
	}

	/**
	 * Passing null yields the static bounds, so this shows the full declared domain.
	 */
	public String toString() {
		return (isBool() ? "bool" : "int") + " " + name + " "
				+ domainString(null);
	}
}
