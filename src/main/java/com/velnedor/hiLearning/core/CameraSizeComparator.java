/*
 * Orders camera sizes by width ascending, and by height ascending when widths are equal, returning
 * -1, 0 or 1; CameraSizeInfoDetector sorts both its picture-size and preview-size lists with it.
 */
package com.velnedor.hiLearning.core;

import android.hardware.Camera.Size;

import java.util.Comparator;

/**
 * 比較Camera.Size大小的Comparator 比較規則 -1：表示lsh在rsh前 0：表示兩物件相等 1：表示lsh在rsh後
 */
public class CameraSizeComparator implements Comparator<Size>
{
    /**
     * Example: 640x480 sorts before 800x480 by width, and 640x360 before 640x480 by height, so a
     * sorted list runs from smallest to largest.
     */
    @Override
    public int compare(Size lhs, Size rhs)
    {
        int result = 0;

        if (lhs.width > rhs.width)
        {
            result = 1;
        } else if (lhs.width == rhs.width)
        {
            if (lhs.height < rhs.height)
            {
                // .height ascendent
                result = -1;
            } else if (lhs.height == rhs.height)
            {
                result = 0;
            } else
            {
                result = 1;
            }
        } else
        {
            result = -1;
        }

        return result;
    }
}
