package com.velnedor.commonutils.commoninterface;

/**
 * A worker thread that can be stopped from another thread with a reason
 * (see BaseThreadInterface).
 */
public interface BaseThread extends BaseThreadInterface
{
	/**
	 * Stop the running job at once.
	 *
	 * @param reason	shutdown reason, e.g. 82101 user cancel, 82102 timeout
	 */
	public void shutdown(int reason);
}
