package com.velnedor.commonutils.xml;

import android.app.Activity;

/**
 * Serializes the input data of an activity to XML.
 */
public interface XMLProcessInterface
{
	/**
	 * @param activity	activity holding the input data
	 * @return			the XML text
	 */
	public String inputDataToXML(Activity activity);

	/**
	 * @param activity	activity holding the input data
	 * @param destPath	file the XML text is written to
	 * @return			true when the file was written
	 */
	public boolean inputDataToXML(Activity activity, String destPath);
}
