/*
 * Builds the variables from a text file and indexes them two ways: by name, and by each variable's
 * lowest Boolean code. The code index is a sorted map, so any code can be traced to the variable
 * whose code range holds it. load reads one declaration per line and hands each to addIntVariable
 * or addBoolVariable, which create the Variable and register it in the list and both maps. The
 * list keeps file order. toString walks the code map instead, so it shows only variables that have
 * codes, in code order.
 */
package fenlaria.decoder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Loads variables from an encoding map file and maps names and boolean
 * codes to variables.
 */
public class EncodingMap {
	/**
	 * Both are taken from an "objective" line, from its second and third tokens.
	 */
	private String objectiveTarget = null;
	private String objectiveVariableName = null;

	private List<Variable> variables = null;
	private Map<String, Variable> nameVariableMap = null;
	/**
	 * Keyed by each variable's codeMin; variables with a single value are left out.
	 */
	private SortedMap<Integer, Variable> codeVariableMap = null;

	public EncodingMap() {
		variables = new ArrayList<Variable>();
		nameVariableMap = new HashMap<String, Variable>();
		codeVariableMap = new TreeMap<Integer, Variable>();
	}

	public int size() {
		return variables.size();
	}

	public List<Variable> getVariables() {

		return variables;
	}

	public Variable findVariable(String name) {

		return nameVariableMap.get(name);
	}

	public Variable findVariable(int code) {
		// The sign is dropped because a negative code refers to the same variable.
		code = Math.abs(code);
		Variable var = codeVariableMap.get(code);

		/*
		 * Obtain the variable where 'code' lies.
		 */
		if (var == null && ! codeVariableMap.headMap(code).isEmpty()) {
			// Falls back to the nearest lower key. E.g. with variables starting at 10 (codes
			// 10..13) and 20, code 12 finds 10, which contains it. Code 15 also finds 10 but fails
			// contains, so null is returned, as it is for code 5, which has no lower key.
			int key = codeVariableMap.headMap(code).lastKey().intValue();
			var = codeVariableMap.get(key);
			if (! var.contains(code)) var = null;
		}

		return var;

	}

	public void addIntVariable(String name, int codeMin, int[][] domain) {
		Variable var = Variable.newIntVariable(name, codeMin, domain);
		variables.add(var);
		nameVariableMap.put(name, var);
		/*
		 * Variables with a single value have no codes.
		 */
		if (domain.length != 1 || domain[0][0] != domain[0][1]) {
			// With one value the computed codeMax is codeMin - 1, so no code could ever map here.
			codeVariableMap.put(Integer.valueOf(codeMin), var);
		}
	}

	public void addBoolVariable(String name, int code) {

		Variable var = Variable.newBoolVariable(name, code);
		variables.add(var);
		nameVariableMap.put(name, var);
		codeVariableMap.put(Integer.valueOf(code), var);
	}

	/**
	 * Reads variables from an encoding map.
	 * 
	 * @param path
	 * @throws IOException
	 */
	public void load(String path) throws IOException {
		// Each line is split on runs of whitespace; a line whose first token is not objective, int
		// or bool is skipped.
		try (BufferedReader br = new BufferedReader(
				new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
			String line;
			while ((line = br.readLine()) != null) {
				String[] elems = line.split("\\s+");
				if (elems[0].equals("objective")) {
					objectiveTarget = elems[1];
					objectiveVariableName = elems[2];
					continue;
				}

				// An int line is "int name codeMin" followed by domain tokens, each either a single
				// value or lb..ub; e.g. "int x 10 1..3 5..6" yields ranges {1,3} and {5,6}.
				if (elems[0].equals("int")) {
					String name = elems[1];
					int codeMin = Integer.parseInt(elems[2]);
					int[][] domain = new int[0][];

					// A single domain token becomes a one-range domain; otherwise every token from the
					// fourth on is collected in order.
					if (elems.length == 4) {
						int posRange = elems[3].indexOf("..");
						int lb = -1;
						int ub = -1;
						if (posRange < 0) {
							ub = lb = Integer.parseInt(elems[3]);
						} else {
							lb = Integer.parseInt(elems[3].substring(0, posRange));
							ub = Integer.parseInt(elems[3].substring(posRange + 2));
						}
						domain = new int[][] {{lb, ub}};
					} else {
						List<int[]> dom = new ArrayList<int[]>();
						for (int i = 3; i < elems.length; ++i) {
							int posRange = elems[i].indexOf("..");
							int lb;
							int ub;
							if (posRange < 0) {
								ub = lb = Integer.parseInt(elems[i]);
							} else {
								lb = Integer.parseInt(elems[i].substring(0, posRange));
								ub = Integer.parseInt(elems[i].substring(posRange + 2));
							}
							dom.add(new int[] {lb, ub});
						}
						// The zero-length array serves only as a type hint; toArray returns a new
						// array sized to the list.
						domain = dom.toArray(domain);
					}
					addIntVariable(name, codeMin, domain);
					continue;
				}

				// A bool line is "bool name code", and the variable owns exactly that one code.
				if (elems[0].equals("bool")) {
					String name = elems[1];
					int codeMin = Integer.parseInt(elems[2]);
					addBoolVariable(name, codeMin);
					continue;
				}
			}
		}
	}

	private String toString(String indent) {
		StringBuilder sb = new StringBuilder();
		for (Variable var : codeVariableMap.values()) {
			sb.append(indent);
			sb.append(var.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	public String toString() {

		return toString("");
	}
}
