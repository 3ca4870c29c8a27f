/*
 * Holds the shutdown reason code passed when the user cancels a running job.
 */
package com.velnedor.commonutils.commoninterface;

/**
 * Reasons passed to BaseThread.shutdown(int).
 */
public interface BaseThreadInterface
{
	public final static int SHUTDOWN_BY_USER_CANCEL	= 82101;	//User pressed the cancel button of the progress dialog
}
