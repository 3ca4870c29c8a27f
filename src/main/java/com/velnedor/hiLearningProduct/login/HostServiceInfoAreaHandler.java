/*
 * Shows the host service details (class name, host name and login user) and a status text in four
 * text views of the login dialog. The views are looked up once in the constructor, so the dialog
 * must already contain them when the handler is created.
 */
package com.velnedor.hiLearningProduct.login;

import android.app.Dialog;
import android.widget.TextView;

import com.velnedor.hiLearningProduct.R;
import com.velnedor.network.metadata.HostServiceInfo;

public class HostServiceInfoAreaHandler {

	//******************************
	// UI Component
	private Dialog dialog;
	private TextView classNameText;
	private TextView hostNameText;
	private TextView userNameText;
	private TextView serviceStatusText;
	//******************************
	
	public HostServiceInfoAreaHandler(Dialog dialog) {
		this.dialog = dialog;
		initializeUI();
	}
	
	public void displayInfo(HostServiceInfo hostServiceInfo) {
		// A null info object leaves the current texts unchanged.
		if (hostServiceInfo != null) {
			displayInfo(hostServiceInfo.getClassName(), hostServiceInfo.getHostName(), hostServiceInfo.getLoginUser());
		}
	}
	
	public void displayInfo(String className, String hostName, String userName) {
		classNameText.setText(className);
		hostNameText.setText(hostName);
		userNameText.setText(userName);
	}
	
	public void displayServiceStatus(String serviceStatus) {
		serviceStatusText.setText(serviceStatus);
	}
	
	private void initializeUI() {
		// findViewById returns null when the dialog has no view with that id, and the display
		// methods would then throw on setText.
		classNameText = (TextView)dialog.findViewById(R.id.serviceClassNameText);
		hostNameText = (TextView)dialog.findViewById(R.id.serviceHostNameText);
		userNameText = (TextView)dialog.findViewById(R.id.serviceUserNameText);
		serviceStatusText = (TextView)dialog.findViewById(R.id.serviceStatusText);
	}
	
}
