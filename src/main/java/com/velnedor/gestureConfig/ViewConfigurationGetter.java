package com.velnedor.gestureConfig;

import android.content.Context;
import android.view.ViewConfiguration;

import com.velnedor.utils.CommonLogger;

/**
 * Holds device touch metrics in static fields so any class can read them without a Context.
 */
public class ViewConfigurationGetter
{
    private static ViewConfigurationGetter config = new ViewConfigurationGetter();

    /**
     * Both values stay 0 until initialize() runs, and gesture thresholds built from them before
     * that are 0.
     */
    public static int scaledPagingTouchSlop 		= 0;

    // Minimum velocity to initiate a fling, as measured in pixels per second.
    public static int scaledMinimumFlingVelocity;

    private ViewConfigurationGetter(){
    }

    public static ViewConfigurationGetter getInstance(){
        return config;
    }

    /**
     * Call once with any Context; a later call overwrites the static values.
     */
    public void initialize(Context context){
        ViewConfiguration viewConfig = ViewConfiguration.get(context);

        viewConfig.getScaledPagingTouchSlop();

        // Distance a touch can wander before we think the user is scrolling in pixels
        scaledPagingTouchSlop 		 = viewConfig.getScaledPagingTouchSlop();

        // Minimum velocity to initiate a fling, as measured in pixels per second.
        scaledMinimumFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();

        CommonLogger.log(getClass().getSimpleName(),"Device ScaledPagingTouchSlop = " + ViewConfigurationGetter.scaledPagingTouchSlop);

        CommonLogger.log(getClass().getSimpleName(),"Device ScaledMinimumFlingVelocity = " + ViewConfigurationGetter.scaledMinimumFlingVelocity);
    }
}
