/*
 * Fills the host information area of the login dialog with the class, host and user names and a
 * service status line. The four text views are looked up once in the constructor, so the dialog
 * must already have its content view set when this handler is created.
 */
package com.velnedor.hiLearning.login;

import android.app.Dialog;
import android.widget.TextView;

import com.velnedor.hiLearning.R;
import com.velnedor.network.metadata.HostServiceInfo;

public class HostServiceInfoAreaHandler {
	private Dialog dialog;
	
	private TextView classNameText;
	private TextView hostNameText;
	private TextView userNameText;
	private TextView serviceStatusText;
	
	public HostServiceInfoAreaHandler(Dialog dialog) {
		this.dialog = dialog;
		initializeUI();
	}

	public void displayInfo(HostServiceInfo hostInfo) {
		// A null info object is ignored, so the text shown before stays in place.
		if (hostInfo != null) {
			displayInfo(hostInfo.getClassName(), hostInfo.getHostName(), hostInfo.getLoginUser());
		}
	}

	public void displayInfo(String className, String hostName, String userName) {
		classNameText.setText(className);
		hostNameText.setText(hostName);
		userNameText.setText(userName);
	}
	
	public void displayServiceStatus(String statusMessage) {
		serviceStatusText.setText(statusMessage);
	}
	
	private void initializeUI() {
		classNameText = (TextView) dialog.findViewById(R.id.serviceClassNameText);
		hostNameText = (TextView) dialog.findViewById(R.id.serviceHostNameText);
		userNameText = (TextView) dialog.findViewById(R.id.serviceUserNameText);
		serviceStatusText = (TextView) dialog.findViewById(R.id.serviceStatusText);
	}
}
