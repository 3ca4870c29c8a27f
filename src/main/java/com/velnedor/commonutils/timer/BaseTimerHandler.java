/*
 * Runs timerJob once after a delay on a java.util.Timer thread. setTimer first cancels any pending
 * timer, so only the latest schedule fires; both methods lock the instance.
 */
package com.velnedor.commonutils.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot timer that runs timerJob() on its own background thread. It needs no Looper, so it
 * can be created on any thread.
 */
public abstract class BaseTimerHandler
{
	private Timer timer;

	public BaseTimerHandler()
	{
	}

	/**
	 * Start (or restart) the timer; timerJob() runs once after the delay unless cancelTimer()
	 * comes first.
	 *
	 * @param delay		delay in milliseconds
	 */
	public synchronized void setTimer(int delay)
	{
		cancelTimer();
		// A daemon thread, so a pending timer does not keep the process alive.
		final Timer jobTimer = new Timer(true);
		jobTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				timerJob();
				// Cancelling after the job ends that Timer's thread.
				jobTimer.cancel();
			}
		}, delay);
		// The Timer is kept so that cancelTimer or the next setTimer can stop it.
		timer = jobTimer;
	}

	public synchronized void cancelTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Runs on the timer thread when the delay has passed.
	 */
	protected abstract void timerJob();
}
