/*
 * Wraps the Sat4j default solver as a SatSolver that reports its search to a tracer. startSolver
 * builds a fresh solver, registers this object as its search listener, then parses the CNF file in
 * DIMACS form and searches for a model. During that search the solver calls back into the listener
 * methods, which pass decisions, propagations, undone assignments, backjumps, conflicts, learned
 * clauses, restarts and the final result on to tracer. stopSolver detaches and resets the solver,
 * so it needs a prior startSolver.
 */
package fenlaria.sat4j;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.sat4j.core.LiteralsUtils;
import org.sat4j.minisat.SolverFactory;
import org.sat4j.reader.DimacsReader;
import org.sat4j.reader.ParseFormatException;
import org.sat4j.reader.Reader;
import org.sat4j.specs.ContradictionException;
import org.sat4j.specs.IConstr;
import org.sat4j.specs.ISolver;
import org.sat4j.specs.ISolverService;
import org.sat4j.specs.Lbool;
import org.sat4j.specs.RandomAccessModel;
import org.sat4j.specs.SearchListener;
import org.sat4j.specs.TimeoutException;

import fenlaria.SatSolver;
import fenlaria.TracerException;

public class Sat4j
	extends SatSolver
	implements SearchListener<ISolverService>
{
	private static final long
		serialVersionUID = 5428504901632558767L;

	private ISolver solver;

	/*
	 * constructors
	 */
	public Sat4j(String fileName)
	{
		super(fileName);
	}

	/*
	 * abstract methods
	 */
	@Override
	public void startSolver()
		throws TracerException
	{
		// Each start creates a new solver, so a restart drops all learned clauses.
		solver = SolverFactory.newDefault();
		solver.setSearchListener(this);

		Reader r = new DimacsReader(solver);

		try
		{
			// findModel blocks until the search ends, and the listener callbacks fire while it
			// runs.
			r.parseInstance(cnfFileName).findModel();
		}

		catch (ContradictionException e)
		{
			// A contradiction raised while loading clauses means the formula is unsatisfiable
			// before any search runs, so the tracer is ended here.
			tracer.end(false);
		}

		catch (FileNotFoundException e)
		{
			// I/O, parse and timeout failures are all rethrown carrying only their message.
			throw new TracerException(e.getMessage());
		}

		catch (ParseFormatException e)
		{
			throw new TracerException(e.getMessage());
		}

		catch (IOException e)
		{
			throw new TracerException(e.getMessage());
		}

		catch (TimeoutException e)
		{
			throw new TracerException(e.getMessage());
		}
	}

	@Override
	public void stopSolver()
		throws TracerException
	{
		solver.setSearchListener(null);
		// This dereferences solver, which is only set by startSolver.
		solver.reset();
	}

	@Override
	public void restartSolver()
		throws TracerException
	{
		stopSolver();
		startSolver();
	}

	/*
	 * searchlistener callbacks
	 */
	@Override
	public void adding(
		int p)
	{
		/* unsupported */
	}

	@Override
	public void assuming(
		int p)
	{
		tracer.decide(p);
	}

	@Override
	public void propagating(
		int p,
		IConstr reason)
	{
		tracer.propagate(p);
	}

	@Override
	public void backtracking(
		int p)
	{
		tracer.undo(p);
	}

  @Override
  public void backjump(
  	int backjumpLevel)
  {
  	tracer.backjump(backjumpLevel);
  }

	@Override
	public void conflictFound(
		IConstr confl,
		int dlevel,
		int trailLevel)
	{
		int[] c = new int[confl.size()];

		// toDimacs turns each internal Sat4j literal into signed DIMACS form, so the negation of
		// variable 3 becomes -3.
		for (int i = 0; i < confl.size(); ++i)
			c[i] = LiteralsUtils.toDimacs(confl.get(i));

		tracer.conflict(c);
	}

	@Override
	public void conflictFound(
		int p)
	{
		// A conflict on a single literal is reported as a one-element clause.
		tracer.conflict(new int[]{p});
	}

	@Override
	public void learn(
		IConstr c)
	{
		int[] cl = new int[c.size()];

		for (int i = 0; i < c.size(); ++i)
			cl[i] = LiteralsUtils.toDimacs(c.get(i));

		tracer.learnt(cl);
	}

  @Override
  public void solutionFound(
  	int[] model,
  	RandomAccessModel lazyModel)
  {
  	tracer.found();
  }

	@Override
	public void end(
		Lbool result)
	{
    // An undefined result, as after an interrupted search, sends nothing to the tracer.
    if (result.equals(Lbool.TRUE))
    	tracer.end(true);

    else if (result.equals(Lbool.FALSE))
    	tracer.end(false);
	}

	/*
	 * other callbacks
	 */
	@Override
	public void delete(
		int[] clause)
	{ /* unimplemented */ }

	@Override
	public void init(
		ISolverService solverService)
	{ /* unimplemented */ }

  @Override
  public void restarting()
  {
  	tracer.restart();
  }

  @Override
  public void cleaning()
  { /* unimplemented */ }

  @Override
  public void beginLoop()
  { /* unimplemented */ }

  @Override
  public void start()
  { /* unimplemented */ }
}
