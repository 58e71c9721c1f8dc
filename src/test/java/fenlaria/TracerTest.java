/*
 * Runs the solver and tracer on small CNF files against one map and checks the captured standard
 * output: decisions, decoded propagations with their new domain, the found assignment, the SAT and
 * UNSAT endings, a second search after restartSolver, and the TracerException cases.
 */
package fenlaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fenlaria.decoder.Decoder;
import fenlaria.sat4j.Sat4j;

class TracerTest {
	/**
	 * In every CNF below, x is encoded from code 1 and p sits at code 3.
	 */
	private static final String MAP = "int x 1 1..3\nbool p 3\n";

	@TempDir
	Path dir;

	/**
	 * Kept so restoreOut can put back the real stream that start replaces.
	 */
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@AfterEach
	void restoreOut() {
		System.setOut(stdout);
	}

	/** Joins decoder, tracer and solver as Tracer.main does, and starts the search. */
	private SatSolver start(String cnf) throws Exception {
		Files.writeString(dir.resolve("f.cnf"), cnf);
		Files.writeString(dir.resolve("f.map"), MAP);
		SatSolver solver = new Sat4j(dir.resolve("f.cnf").toString());
		solver.setTracer(new Tracer(new Decoder(dir.resolve("f.map").toString())));
		// Redirected only after setup, so out holds just what the search prints; autoflush keeps
		// it current for the assertions.
		System.setOut(new PrintStream(out, true));
		solver.startSolver();
		return solver;
	}

	@Test
	void satRunPrintsDecodedTraceAndAssignment() throws Exception {
		start("p cnf 3 3\n-1 2 0\n-3 -2 0\n3 2 0\n").stopSolver();
		String trace = out.toString();
		assertTrue(trace.startsWith("decide "), trace);
		assertTrue(trace.contains("propagate x>1 x=2..3\n"), trace);
		assertTrue(trace.contains("found\n  int x "), trace);
		assertTrue(trace.contains("\n  bool p "), trace);
		assertTrue(trace.endsWith("\nSAT\n"), trace);
	}

	@Test
	void unsatRunsEndUnsat() throws Exception {
		// Variables 2 and 3 appear in all four sign combinations, so every assignment breaks a
		// clause.
		start("p cnf 3 4\n2 3 0\n2 -3 0\n-2 3 0\n-2 -3 0\n").stopSolver();
		assertTrue(out.toString().contains("conflict "), out.toString());
		assertTrue(out.toString().endsWith("\nUNSAT\n"), out.toString());
		// Cleared so the next run is checked on its own.
		out.reset();
		// Contradictory while loading: no search runs at all.
		start("p cnf 1 2\n1 0\n-1 0\n").stopSolver();
		assertEquals("UNSAT\n", out.toString());
	}

	@Test
	void restartSolverTracesTheSearchAgain() throws Exception {
		SatSolver solver = start("p cnf 3 2\n-1 2 0\n3 0\n");
		solver.stopSolver();
		String first = out.toString();
		out.reset();
		// The same loaded clauses are searched again, so a fresh trace with decisions must follow.
		solver.restartSolver();
		assertTrue(first.endsWith("\nSAT\n"), first);
		assertTrue(out.toString().contains("decide "), out.toString());
		assertTrue(out.toString().endsWith("\nSAT\n"), out.toString());
	}

	@Test
	void unreadableInputThrowsTracerException() throws Exception {
		// The token x breaks the clause line; a missing CNF fails only at startSolver, a missing
		// map already in the Decoder constructor.
		assertThrows(TracerException.class, () -> start("p cnf 1 1\n1 x 0\n"));
		assertThrows(TracerException.class, () -> new Sat4j("missing.cnf").startSolver());
		assertThrows(TracerException.class, () -> new Decoder("missing.map"));
	}
}
