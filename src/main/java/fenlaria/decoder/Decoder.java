/*
 * Replays solver events onto a Boolean assignment and stacks: decisions, propagations, undos,
 * backjumps, learnt clauses and the final result. It also turns signed Boolean codes back into
 * readable variable conditions through an EncodingMap. Propagated literals are pushed on the trail
 * and written into the Assignment; undo pops them off again, and backjump trims the decision stack
 * to a level. Each Variable derives its current integer bounds from this shared Assignment.
 * saveState snapshots those bounds so later displays can show what changed, and reset discards all
 * of this state.
 */
package fenlaria.decoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import fenlaria.TracerException;

public class Decoder {
	private EncodingMap encodingMap;
	private Assignment assignment;
	/**
	 * Decision literals in the order made; its size is the current decision level that backjump
	 * compares against.
	 */
	private Stack<Integer> decisions;
	/**
	 * Every propagated literal in order, including ones with no known variable; undo pops from the
	 * top.
	 */
	private Stack<Integer> trail;
	private List<int[]> learnts;
	/**
	 * Null until end is called, then the solver's final answer.
	 */
	private Boolean result;

	public Decoder(EncodingMap encodingMap) {
		this.encodingMap = encodingMap;
		reset();
	}

	/**
	 * The delegated constructor has already run reset over the still-empty variable list before
	 * the map is loaded. An IOException is rethrown as a TracerException carrying only its
	 * message.
	 */
	public Decoder(String path) throws TracerException {

		this(new EncodingMap());
		try {
			encodingMap.load(path);
		} catch (IOException ex) {
			throw new TracerException(ex.getMessage());
		}
	}
	
	
	/**
	 * Empties assignment stack, clears solver result and resets variables.
	 */
	public void reset() {
		assignment = new Assignment();
		decisions = new Stack<Integer>();
		trail = new Stack<Integer>();
		learnts = new ArrayList<int[]>();
		result = null;
		// Clears each variable's saved bounds, so domainStringSaved reports undef until saveState
		// runs again.
		for (Variable var : getVariables()) {
			var.reset();
		}
	}

	public EncodingMap getEncodingMap() {

		return encodingMap;
	}

	public List<Variable> getVariables() {

		return encodingMap.getVariables();
	}

	public Assignment getAssignment() {

		return assignment;
	}

	public Stack<Integer> getDecisions() {

		return decisions;
	}

	public Stack<Integer> getTrail() {

		return trail;
	}

	public List<int[]> getLearnts() {

		return learnts;
	}

	public Boolean getResult() {

		return result;
	}

	/**
	 * @return boolean code as variable assignment, range values as comparison.
	 * @throws TracerException
	 */
	public String decode(int code) throws TracerException {
		boolean sign = code < 0;
		String signString = sign ? "-" : "";
		int index = Math.abs(code);
		Variable var = null;
		if (encodingMap != null) var = encodingMap.findVariable(index);
		// Boolean variables, and codes with no variable, keep the sign as a leading minus before
		// the name or number.
		if (var == null || var.isBool()) {
			String text = var == null ? Integer.toString(index) : var.getName();
			return signString + text;
		}
		else {
			// For an integer variable a positive code c means the variable is at most toValue(c)
			// and a negative one means it is greater. E.g. with x at codes 10..13 over ranges 1..3
			// and 5..6, code 12 gives "x<=3" and -13 gives "x>5".
			String varName = var.getName();
			String comparison = sign ? ">" : "<=";
			int value = var.toValue(index);
			return varName + comparison + value;
		}
	}

	/**
	 * Decode each code in the code list.
	 * 
	 * @return List of decoded variable value ranges.
	 * @throws TracerException
	 */
	public List<String> decode(List<Integer> codes) throws TracerException {
		List<String> decoded = new ArrayList<String>();
		for (Integer code : codes) {
			decoded.add(decode(code));
		}
		return decoded;
	}

	/**
	 * Decode each code in the code array.
	 * 
	 * @return Array of decoded variable value ranges.
	 * @throws TracerException
	 */
	public String[] decode(int[] codes) throws TracerException {
		String[] decoded = new String[codes.length];
		for (int i=0; i < codes.length; i++) {
			decoded[i] = decode(codes[i]);
		}
		return decoded;
	}

	/**
	 * Decodes each clause of the given list clauses (i.e. code arrays).
	 * 
	 * @return List of decoded clauses.
	 * @throws TracerException
	 */
	public List<String[]> decodeClauses(List<int[]> codeClauses) throws TracerException {
		List<String[]> decoded = new ArrayList<String[]>();
		for (int[] codeClause : codeClauses) {
			decoded.add(decode(codeClause));
		}
		return decoded;
	}

	public List<String[]> getAssignmentDecoded(boolean withAux) {
		ArrayList<String[]> array = new ArrayList<String[]>();
		for (Variable var : getVariables()) {
			if (! withAux && var.isAux()) continue;
			array.add(var.toStrings(assignment, true));
		}
		return array;
	}

	public List<String> getDecisionsDecoded() throws TracerException {
		return decode(decisions);
	}

	public List<String> getTrailDecoded() throws TracerException {
		return decode(trail);
	}

	public List<String[]> getLearntsDecoded() throws TracerException {
		return decodeClauses(learnts);
	}

	/**
	 * Stores each variable's current bounds, so isModified and toStrings can later compare against
	 * them.
	 */
	public void saveState() throws TracerException {
		for (Variable var : getVariables()) {
			var.saveDomain(assignment);
		}
	}

	/*
	 * Solving commands.
	 */

	public void decide(int literal) {

		decisions.push(literal);
	}

	/**
	 * Returns the variable whose domain has been restricted by the literal,
	 * otherwise null.
	 */
	public Variable propagate(int literal) {
		// Pushed before the lookup, so literals without a variable are still recorded and later
		// undone.
		trail.push(literal);
		Variable var = encodingMap.findVariable(Math.abs(literal));
		if (var == null) return null;

		// A change is found by comparing the rendered domain before and after setting the literal.
		// E.g. if code 12 is already true (x<=3), propagating 13 (x<=5) leaves ub at 3, so null is
		// returned.
		String oldDomain = var.domainString(assignment);
		assignment.setLit(literal);
		return var.domainString(assignment).equals(oldDomain) ? null : var;

	}

	/**
	 * Pops and unassigns trail literals newest first, up to and including the given literal; if
	 * that literal is not on the trail, the whole trail is emptied.
	 */
	public void undo(int literal) {
		while (trail.size() > 0) {
			int l = trail.pop().intValue();
			assignment.unsetLit(l);
			if (literal == l) break;

		}
	}

	/**
	 * Keeps only the first level decisions; a level at or above the current size leaves the stack
	 * as it is.
	 */
	public void backjump(int level) {
		while (decisions.size() > level) decisions.pop();
	}

	public void learnt(int[] clause) {
		learnts.add(clause);
	}
	
	public void conflict(int[] clause) {
		;
	}
	
	public void restart() {
		;
	}
	
	public void end(boolean result) {
		this.result = Boolean.valueOf(result);
	}
}
