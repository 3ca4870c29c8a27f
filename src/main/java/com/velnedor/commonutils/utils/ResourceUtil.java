/*
 * Converts a dimension resource to whole pixels for the context's current display density; the
 * class only holds static methods.
 */
package com.velnedor.commonutils.utils;

import android.content.Context;

public class ResourceUtil
{
	private ResourceUtil(){}

	/**
	 * @param resId		a dimension resource
	 * @return			its size in pixels
	 */
	public static int getResourceInteger(Context context, int resId)
	{
		return context.getResources().getDimensionPixelSize(resId);
	}
}
