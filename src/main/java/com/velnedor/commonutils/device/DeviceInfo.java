/*
 * Static, non-instantiable helpers that read camera and build details and write a device report
 * through CommonLogger. reportFullDeviceInfo fills the caller's DisplayMetrics from the activity
 * before logging the screen line, so the caller can reuse those metrics afterwards. Memory figures
 * come from SystemInfoUtils, and the display size line is written only when it is given. Camera
 * info is fetched with the platform Camera API, one entry per camera id.
 */
package com.velnedor.commonutils.device;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;

public class DeviceInfo
{
	/**
	 * Read once when the class loads.
	 */
	public static final String DEVICE_MODEL = Build.MODEL;

	private DeviceInfo(){}

	/**
	 * @return	camera information, the list index being the camera id
	 */
	public static List<Camera.CameraInfo> getCameraInfo()
	{
		List<Camera.CameraInfo> cameraInfoList = new ArrayList<Camera.CameraInfo>();
		// Camera ids run from 0 to count-1, so the list index is the id; with no cameras the list
		// is empty.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			cameraInfoList.add(info);
		}
		return cameraInfoList;
	}

	public static int getNumberOfCamera()
	{
		return Camera.getNumberOfCameras();
	}

	/**
	 * Fill outMetrics with the display metrics and log the app, device, memory and screen
	 * information.
	 *
	 * @param deviceDimension	display size, or null when not known yet
	 */
	public static void reportFullDeviceInfo(String appName, String versionName, Point deviceDimension,
			DisplayMetrics outMetrics, Activity activity)
	{
		// This must run before the screen line below, which prints the values written into
		// outMetrics here.
		UIHelper.getDisplayMetrics(activity, outMetrics);
		CommonLogger.log("DeviceInfo", appName + " version " + versionName);
		CommonLogger.log("DeviceInfo", "Device " + Build.MANUFACTURER + " " + DEVICE_MODEL
				+ ", Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
		// The total shows 0 when /proc/meminfo cannot be read.
		CommonLogger.log("DeviceInfo", "Device total memory (MB) = " + SystemInfoUtils.getDeviceTotalMemory()
				+ ", app heap (MB) = " + SystemInfoUtils.getAppHeapMemorySize());
		if (deviceDimension != null)
			CommonLogger.log("DeviceInfo", "Display width/height = " + deviceDimension.x + "/" + deviceDimension.y);
		CommonLogger.log("DeviceInfo", "Screen " + outMetrics.widthPixels + "x" + outMetrics.heightPixels
				+ ", density " + outMetrics.density + ", dpi " + outMetrics.densityDpi);
	}
}
