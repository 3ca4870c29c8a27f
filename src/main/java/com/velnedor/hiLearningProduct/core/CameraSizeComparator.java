/*
 * Orders camera sizes ascending by width, then by height when widths are equal, so a sorted list
 * ends with its largest size.
 */
package com.velnedor.hiLearningProduct.core;

import android.hardware.Camera;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator<Camera.Size>{
	
	@Override
    public int compare(Camera.Size lhs, Camera.Size rhs) {
		if (lhs.width <= rhs.width)
			if (lhs.width == rhs.width && lhs.height >= rhs.height)
				if (lhs.height == rhs.height)
					return 0;
				else
					return 1;
			else
				return -1;
		else
			return 1;
    }
}
