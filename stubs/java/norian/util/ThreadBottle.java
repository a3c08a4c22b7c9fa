/*
 * Small replacement for the outside library norian (norian.util.ThreadBottle): only the members
 * this program calls.
 */
package norian.util;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool of at most nThreads named worker threads (name-1, name-2, ...) over a queue of tasks.
 * Tasks added while the workers are stopped wait for start(). With auto stop the workers stop
 * whenever the queue runs empty, and a later add + start runs them again; without it they stay
 * for later work, so a task added after start() runs at once. A task that throws is logged.
 */
public class ThreadBottle
{
	final ThreadPoolExecutor pool;
	final ArrayList<Runnable> alWaiting = new ArrayList<Runnable>();
	/** Tasks added and not yet finished, waiting ones included. */
	int nOpen;
	boolean bRunning;
	boolean bAutoStop;

	public ThreadBottle(String strName, int nThreads)
	{
		AtomicInteger nThread = new AtomicInteger();
		pool = new ThreadPoolExecutor(nThreads, nThreads, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), r ->
			{
				Thread th = new Thread(r, strName + "-" + nThread.incrementAndGet());
				th.setDaemon(true);
				return th;
			});
	}

	public synchronized void add(Runnable r)
	{
		nOpen++;
		if (bRunning)
		{
			submit(r);
		}
		else
		{
			alWaiting.add(r);
		}
	}

	/**
	 * Makes sure the workers run the queue; may be called at any time, again and again.
	 */
	public synchronized void start()
	{
		bRunning = true;
		for (Runnable r : alWaiting)
		{
			submit(r);
		}
		alWaiting.clear();
		if (bAutoStop && nOpen == 0)
		{
			bRunning = false;
		}
	}

	public synchronized void setAutoStop(boolean b)
	{
		bAutoStop = b;
		pool.allowCoreThreadTimeOut(b);
		if (b && nOpen == 0)
		{
			bRunning = false;
		}
	}

	/**
	 * Blocks until the queue is empty and no task runs; work a task adds is waited for as well.
	 */
	public synchronized void waitAllDone() throws InterruptedException
	{
		while (nOpen > 0)
		{
			wait();
		}
	}

	void submit(Runnable r)
	{
		pool.execute(() ->
		{
			try
			{
				r.run();
			}
			catch (Throwable ex)
			{
				Debug.getInstance().log(ex);
			}
			finally
			{
				done();
			}
		});
	}

	synchronized void done()
	{
		if (--nOpen == 0)
		{
			if (bAutoStop)
			{
				bRunning = false;
			}
			notifyAll();
		}
	}
}
