/*
 * Receives the search events of a SatSolver, hands each to a Decoder and prints one line per event
 * with its literals decoded into conditions on the CSP variables. A propagation that changes a
 * variable also shows that variable's new domain, and a found model prints the decoded assignment,
 * one variable a line. The events come from solver callbacks, so they throw no checked exception:
 * a code that the map cannot decode is an internal error. main is the program's start.
 */
package fenlaria;

import fenlaria.decoder.Decoder;
import fenlaria.decoder.Variable;
import fenlaria.sat4j.Sat4j;

public class Tracer {
	private Decoder decoder;

	public Tracer(Decoder decoder) {
		this.decoder = decoder;
	}

	/**
	 * Usage: Tracer file.cnf file.map
	 */
	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("usage: fenlaria.Tracer <file.cnf> <file.map>");
			System.exit(2);
		}
		try {
			Decoder decoder = new Decoder(args[1]);
			SatSolver solver = new Sat4j(args[0]);
			solver.setTracer(new Tracer(decoder));
			solver.startSolver();
			solver.stopSolver();
		} catch (TracerException ex) {
			System.err.println(ex.getMessage());
			System.exit(1);
		}
	}

	public void decide(int literal) {
		// The saved domains let the assignment show what the last decision changed.
		try {
			decoder.saveState();
		} catch (TracerException ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
		decoder.decide(literal);
		System.out.println("decide " + decode(literal));
	}

	public void propagate(int literal) {
		Variable var = decoder.propagate(literal);
		String domain = var == null ? ""
				: " " + var.getName() + "=" + var.domainString(decoder.getAssignment());
		System.out.println("propagate " + decode(literal) + domain);
	}

	public void undo(int literal) {
		decoder.undo(literal);
		System.out.println("undo " + decode(literal));
	}

	public void backjump(int level) {
		decoder.backjump(level);
		System.out.println("backjump " + level);
	}

	public void conflict(int[] clause) {
		decoder.conflict(clause);
		System.out.println("conflict " + decode(clause));
	}

	public void learnt(int[] clause) {
		decoder.learnt(clause);
		System.out.println("learnt " + decode(clause));
	}

	public void restart() {
		decoder.restart();
		System.out.println("restart");
	}

	public void found() {
		System.out.println("found");
		for (String[] row : decoder.getAssignmentDecoded(false)) {
			System.out.println("  " + String.join(" ", row));
		}
	}

	public void end(boolean result) {
		decoder.end(result);
		System.out.println(result ? "SAT" : "UNSAT");
	}

	private String decode(int... literals) {
		try {
			return String.join(" ", decoder.decode(literals));
		} catch (TracerException ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}
}
