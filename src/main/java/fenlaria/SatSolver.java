/*
 * A SAT solver that reads its CNF from a file and reports its search to a tracer. Subclasses
 * start, stop and restart the search; the tracer has to be set before startSolver runs.
 */
package fenlaria;

public abstract class SatSolver {
	protected String cnfFileName;
	protected Tracer tracer;

	public SatSolver(String fileName) {
		cnfFileName = fileName;
	}

	public void setTracer(Tracer tracer) {
		this.tracer = tracer;
	}

	public abstract void startSolver() throws TracerException;

	public abstract void stopSolver() throws TracerException;

	public abstract void restartSolver() throws TracerException;
}
