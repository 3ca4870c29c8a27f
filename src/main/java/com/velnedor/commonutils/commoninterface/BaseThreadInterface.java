package com.velnedor.commonutils.commoninterface;

/**
 * Reasons passed to BaseThread.shutdown(int).
 */
public interface BaseThreadInterface
{
	public final static int SHUTDOWN_BY_USER_CANCEL	= 82101;	//User pressed the cancel button of the progress dialog
	public final static int SHUTDOWN_BY_TIMEOUT		= 82102;	//Timer expired before the job finished
}
