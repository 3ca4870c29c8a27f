/*
 * Requests a user-cancel shutdown of the given thread on the timer thread right away, so the
 * constructing thread returns at once.
 */
package com.velnedor.commonutils.timer;

import com.velnedor.commonutils.commoninterface.BaseThread;
import com.velnedor.commonutils.commoninterface.BaseThreadInterface;

/**
 * A timer that expires at once: it shuts the given thread down for user cancel (82101) on the
 * timer thread, so the caller (e.g. the UI thread) never waits for the shutdown.
 */
public class FakeTimerExecutor extends BaseTimerHandler
							   implements BaseThreadInterface
{
	private BaseThread thread;

	public FakeTimerExecutor(BaseThread thread)
	{
		super();
		this.thread = thread;
		// thread is assigned before scheduling, so timerJob never sees it unset; a delay of 0 runs
		// the job as soon as the timer thread starts.
		setTimer(0);
	}

	@Override
	protected void timerJob()
	{
		thread.shutdown(SHUTDOWN_BY_USER_CANCEL);
	}
}
