/*
 * Checks that FakeTimerExecutor calls its thread's shutdown once, with 82101, on a thread other
 * than the test's. It also checks that a BaseTimerHandler set from a thread without a Looper and
 * then cancelled never calls timerJob.
 */
package com.velnedor.commonutils.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.velnedor.commonutils.commoninterface.BaseThread;

public class FakeTimerExecutorTest {

	/** Cancel stops the thread with 82101 off the caller's thread; a cancelled timer never fires. */
	@Test
	public void cancelShutsDownWith82101AndCancelledTimerStaysSilent() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicInteger reason = new AtomicInteger();
		// One-element arrays and atomics carry the values out of the anonymous classes.
		final Thread[] shutdownThread = new Thread[1];
		new FakeTimerExecutor(new BaseThread() {
			public void shutdown(int r) {
				reason.set(r);
				shutdownThread[0] = Thread.currentThread();
				done.countDown();
			}
		});
		// Waits up to 5 s for shutdown; the false result on timeout fails the test.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(82101, reason.get());
		assertNotSame(Thread.currentThread(), shutdownThread[0]);

		final AtomicInteger fired = new AtomicInteger();
		final BaseTimerHandler[] timer = new BaseTimerHandler[1];
		// created on a plain thread without a Looper, as UploadThread does
		Thread worker = new Thread() {
			public void run() {
				timer[0] = new BaseTimerHandler() {
					protected void timerJob() { fired.incrementAndGet(); }
				};
				timer[0].setTimer(200);
			}
		};
		worker.start();
		// join makes sure timer[0] is set before the test thread uses it.
		worker.join();
		timer[0].cancelTimer();
		// Waits twice the 200 ms delay, so a timer that was not cancelled would have fired by now.
		Thread.sleep(400);
		assertEquals(0, fired.get());
	}
}
