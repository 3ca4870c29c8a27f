/*
 * Runs the DSC class-discovery screens of the login dialog. In DSC_FRAME the user enters a DSC
 * address, and confirming it (or a saved address in mode "62004") starts the singleton DSCThread,
 * which polls that server and posts raw class lines to mainThreadHandler. The handler parses the
 * online classes into DSCServer entries and rebuilds the list view only when the set of class IPs
 * has changed. When a class is tapped, its pin code, IP, port and course name go into the public
 * current fields. DSC_PINCODE_FRAME only shows the pin code entry with its error line, and
 * setStopThread ends polling and discards the singleton.
 */
package com.velnedor.hiLearningProduct.login;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnedor.commonutils.utils.Base64Utils;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.hiLearningProduct.HiLearningMainActivity;
import com.velnedor.hiLearningProduct.HiLearningPreferenceActivity;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;

import java.util.ArrayList;
import java.util.List;

public class DSCFrameHnadler implements CommonInterface {
	// *******************************************
	// UI Component
	private HiLearningMainActivity mainActivity;
	private Dialog dialog;
	private LinearLayout dockingArea;
	private EditText dscAddress;
	private Button confirm;
	private ListView serviceList;
	private LayoutInflater inflater;
	private ArrayAdapter<String> listAdapter;
	// ******************************************
	public static final int MSG_DSC_SERVER_UP = 3000;

	// DSC
	public List<String> resultList = new ArrayList<String>();
	public List<String> uiList = new ArrayList<String>();
	public List<DSCServer> dscServerList = new ArrayList<DSCServer>();
	/**
	 * Starts as a copy of the empty dscServerList; after each poll it holds the previous poll's
	 * servers for change detection.
	 */
	public List<DSCServer> preDSCServerList = new ArrayList<DSCServer>(dscServerList);

	/**
	 * Filled by the list's item click listener; these stay empty until a class is tapped.
	 */
	public String currentPincode = "", currentIP = "", currentPort = "", currentCourseName = "";
	/**
	 * The last tapped row, reapplied as the selection whenever the list is rebuilt.
	 */
	public int prePosition = 0;
	/**
	 * True when the latest poll returned the same number of online servers, with the same IPs in
	 * the same order, as the previous poll.
	 */
	public boolean compareFlag = false;

	public TextView errorMessageText;
	public EditText inputPinCodeEdit;

	public DSCFrameHnadler(Dialog dialog, LinearLayout dockingArea, HiLearningMainActivity mainActivity) {
		this.dialog = dialog;
		this.dockingArea = dockingArea;
		this.mainActivity = mainActivity;
		inflater = mainActivity.getLayoutInflater();
	}

	public void loadFrame(String frameName) {
		dockingArea.removeAllViews();

		// Any frame name other than the two listed leaves the docking area empty.
		if (frameName.equals("DSC_FRAME")) {
			inflater.inflate(R.layout.dsc_setting, dockingArea);
			dscAddress = (EditText) dialog.findViewById(R.id.dsc_address);
			serviceList = (ListView) dialog.findViewById(R.id.dsc_class_list);

			confirm = (Button) dialog.findViewById(R.id.dsc_confirm);
			confirm.setOnClickListener(buttonOnClickListener);

			// With mode "62004" saved in preferences, the saved address is filled in and polling
			// starts at once; otherwise the user must type an address, so the keyboard opens
			// instead.
			if (HiLearningPreferenceActivity.getHiTeachDSCMode(mainActivity).equals("62004")) {
				String tempAddress = HiLearningPreferenceActivity.getHiTeachDSCAddress(mainActivity);
				dscAddress.setText(tempAddress);

				// initializeThread reconfigures the HTTP client even if the thread is already
				// running; the lists are cleared only when a thread is started here.
				DSCThread.getInstance(mainThreadHandler).initializeThread(tempAddress);
				if (!DSCThread.getInstance(mainThreadHandler).isAlive()) {
					DSCThread.getInstance(mainThreadHandler).start();

					dscServerList.clear();
					preDSCServerList.clear();
					uiList.clear();
				}
			} else {
				UIHelper.showInputMethodKeyboard(mainActivity, dscAddress);
			}

		} else if (frameName.equals("DSC_PINCODE_FRAME")) {
			inflater.inflate(R.layout.dsc_pincode_fragment, dockingArea);
			inputPinCodeEdit = (EditText) dialog.findViewById(R.id.inputPinCodeEdit);
			errorMessageText = (TextView) dialog.findViewById(R.id.errorMessageText);
			UIHelper.showInputMethodKeyboard(mainActivity, inputPinCodeEdit);
		}

	}

	private android.view.View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dsc_confirm) {
				// Clearing all three lists and binding a fresh adapter to the empty uiList blanks
				// the view before results for the new address arrive.
				uiList.clear();
				preDSCServerList.clear();
				dscServerList.clear();

				listAdapter = new ArrayAdapter<String>(mainActivity, R.layout.dsc_class_list, R.id.textview1, uiList);
				serviceList.setAdapter(listAdapter);
				// Saves the typed address so a later load in mode "62004" can reuse it.
				HiLearningPreferenceActivity.setHiTeachDSCAddress(mainActivity, dscAddress.getText().toString());
				// setStopThread ends the running poller and nulls the singleton, so the next
				// getInstance builds a new DSCThread; this matters because a Java Thread object
				// can only be started once.
				setStopThread();
				DSCThread.getInstance(mainThreadHandler).initializeThread(dscAddress.getText().toString());
				DSCThread.getInstance(mainThreadHandler).start();
				hideInputKeyboard("DSC_FRAME");
			}
		}
	};

	public void hideInputKeyboard(String mode) {
		// Any mode other than "DSC_FRAME" hides the keyboard for the pin code field instead.
		if (mode.equals("DSC_FRAME")) {
			UIHelper.hideInputMethodKeyboard(mainActivity, dscAddress);
		} else {
			UIHelper.hideInputMethodKeyboard(mainActivity, inputPinCodeEdit);
		}

	}

	private Handler mainThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_DSC_SERVER_UP) {
				resultList = (ArrayList<String>) msg.obj;
				// The old list is copied before dscServerList is cleared and refilled, so the
				// comparison below sees the old list against the new one.
				preDSCServerList = new ArrayList<DSCServer>(dscServerList);
				dscServerList.clear();

				for (String obj : resultList) {
					String tokens_s[] = obj.split(",");
					DSCServer server = new DSCServer();
					// Only lines with more than six comma fields whose third field is "online"
					// become servers. For example, "r,7,online,N,P,H,Q" gives class number 7, a
					// course name and pin code decoded from N and P, IP H and port Q; a six-field
					// line or an offline line is dropped.
					if (tokens_s.length > 6 && tokens_s[2].equals("online")) {
						server.setClassNO(tokens_s[1]);
						server.setClassState(true);
						server.setCourseName(Base64Utils.decode(tokens_s[3]));
						server.setClassPinCode(Base64Utils.decode(tokens_s[4]));
						server.setClassIP(tokens_s[5]);
						server.setClassPort(tokens_s[6]);
						dscServerList.add(server);
					}
				}

				// Only count, order and IP are compared, so a changed course name, port or pin
				// code at the same IP does not count as a change.
				if (preDSCServerList.size() == dscServerList.size()) {
					compareFlag = true;
					for (int i = 0; i < preDSCServerList.size(); i++) {
						if (!preDSCServerList.get(i).getClassIP().equals(dscServerList.get(i).getClassIP())) {
							compareFlag = false;
							break;
						}
					}

				} else {
					compareFlag = false;
				}

				// An unchanged list keeps its current adapter so the view is not reset; an empty
				// result is always redrawn so stale rows disappear.
				if (!compareFlag || dscServerList.size() == 0) {
					uiList.clear();
					for (DSCServer obj : dscServerList) {
						uiList.add(obj.getClassNO() + " / " + obj.getCourseName());
					}
					listAdapter = new ArrayAdapter<String>(mainActivity, R.layout.dsc_class_list, R.id.textview1,uiList);
					serviceList.setAdapter(listAdapter);
					serviceList.setSelection(prePosition);
				}

				// The click listener is replaced on every poll and reads dscServerList at click
				// time, so a tap maps to the latest parsed list; the pin code is also saved to
				// preferences.
				serviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						prePosition = position;
						currentPincode = dscServerList.get(position).getClassPinCode();
						currentIP = dscServerList.get(position).getClassIP();
						currentPort = dscServerList.get(position).getClassPort();
						currentCourseName = dscServerList.get(position).getCourseName();
						HiLearningPreferenceActivity.setHiTeachDSCPincode(mainActivity, currentPincode);
					}
				});
			}
		}
	};

	/**
	 * Holds one parsed online class; classState is always set to true, because offline lines never
	 * become objects.
	 */
	public class DSCServer {
		public String classNO, courseName, classIP, classPort, classPinCode;
		public boolean classState;
		public String getClassIP() {
			return classIP;
		}
		public void setClassIP(String classIP) {
			this.classIP = classIP;
		}
		public String getClassNO() {
			return classNO;
		}
		public void setClassNO(String classNO) {
			this.classNO = classNO;
		}
		public String getClassPinCode() {
			return classPinCode;
		}
		public void setClassPinCode(String classPinCode) {
			this.classPinCode = classPinCode;
		}
		public String getClassPort() {
			return classPort;
		}
		public void setClassPort(String classPort) {
			this.classPort = classPort;
		}
		public boolean isClassState() {
			return classState;
		}
		public void setClassState(boolean classState) {
			this.classState = classState;
		}
		public String getCourseName() {
			return courseName;
		}
		public void setCourseName(String courseName) {
			this.courseName = courseName;
		}

	}

	public void setStopThread(){
		// Stops the poll loop and discards the singleton; the next getInstance call creates a
		// fresh thread.
		DSCThread.getInstance(mainThreadHandler).setThreadRun(false);
	}
	
}
