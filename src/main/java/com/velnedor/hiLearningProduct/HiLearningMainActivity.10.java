package com.velnedor.hiLearningProduct;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import com.velnedor.barcode.interfacedef.ZxingBarCodeInterface;
import com.velnedor.commonui.scribbleviewv2.ScribbleViewBuilder;
import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.commonutils.utils.Base64Utils;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.core.SendScreenShotThread;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiLearningProduct.login.LoginDialogHandler;
import com.velnedor.hiLearningProduct.messageUI.SendNRecvMessageDialogHandler;
import com.velnedor.hiLearningProduct.oldLogin.AlterLoginDialogHandler;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.HiTeachServerInfo;
import com.velnedor.hiteachclient.core.CheckServerStatusThread;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;
import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;
import com.velnedor.hiteachclient.metadata.TextMessageSynchronizer;
import com.velnedor.hiteachclient.metadata.UserInfoSynchronizer;
import com.velnedor.network.interfacedef.UDPInterface;
import com.velnedor.network.metadata.HostServiceInfoCollector;

import ixroZa.IxroZaDialogHandler;

public class HiLearningMainActivity extends Activity
	implements HiTeachInterface, HiTeachClientInterface, HiTeachClient,
			GraphicInterface, CommonInterface, CommonDefineInterface,
			UDPInterface, ZxingBarCodeInterface {
	public static final int SDK_LEVEL = Build.VERSION.SDK_INT;
	private ImageView		 pageImageView			= null;
	private HostServiceInfoCollector serviceInfoCollector;
	private CheckServerStatusThread checkServerStatusThread = null;
	private LoginDialogHandler loginDialogHandler	=  null;
	private AlterLoginDialogHandler alterLoginDialogHandler = null;
	private UserInfoSynchronizer	userInfoSynchronizer	= null;
	private TextMessageSynchronizer textMessageSynchronizer	= null;
	private ImageButton 	demoUploadBtn			= null;
	//status
	private boolean isFirstCreate			  	= true;
	private boolean isLockDevice 			  	= false;
	private boolean isBlackScreen 				= false; 		// whether the black screen is shown
	private boolean validProductUsage			= false;        // check whether app is valid for usage
	private boolean isLogin 					= false;
	private boolean autoLoadWorkbook			= false; 		// control whether to auto load workbook
	private boolean fixedModeAutoLogin 			= false; 		// control whether to fixed mode auto login for only once
	private boolean isDebugMode 		  		= false; 		// control whether to output debug message
	private boolean isQRScanedPinCodeCorrect 	= false; 		// control whether qr code matches pin code
	private boolean loadPageFromFileResult	  	= true;			// whether the page was loaded from file successfully
	private boolean rememberPWD					= true;
	private Bitmap  tempImage					= null;
	//Toast
	private Toast   toastMessage				= null;
	//variable
	private int deviceOID 						= 0;
	private int httpTimeout						= 0;
	private int currentWorkbookNo;
	private int fixedModeGID					= 0;
	private int preHiTeachMode					= 62000;
	private int hiTeachMode						= 0;
	private int hiTeachCompatibility 			= 61001;
	private String serverIP;
	private String serverPort;
	private String pinCode;
	private String groupPagePushHintMessage;
	private String senderString;
	private String deviceOwnerUserID			= "";
	private String classModePassword			= "";

	private HiTeachServerInfo hiTeachServerInfo = new HiTeachServerInfo();
	private EBookHTTPClient ebookClient 		= new EBookHTTPClient();
	private IxroZaDialogHandler irsNoteDialogHandler = null;

	private int messageID				= 0;
	private ProgressDialog progressDialog		= null;
	private CommonProgressDialogHandler uploadProgressDialogHandler 	= null;
	private CommonProgressDialogHandler loginProgressDialogHandler = null;
	private ScaleImageLayoutHandler scaleImageLayoutHandler 	= null;
	private ScribbleViewBuilder 	scribbleViewBuilder 		= null;
	private ConfigDialogHandler 	configDialogHandler 		= null;
	private SendNRecvMessageDialogHandler sendNRecvMessageDialogHandler = null;
	private IRSDialogHandler		irsDialogHandler			= null;
	private DragTextEditDialogHandler dragTextEditDialogHandler			= null;
	private CommonDialogHandler	 workbookDialogHandler		= null;
	private SendScreenShotThread sendScreenShotThread		= null;

	class MainThreadHandler extends Handler {
		private void printHandlerLog(String message) {
			printLog("    - mainThreadHandler handleMessage " + message);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 62001) {
				printHandlerLog("MSG_WIFI_CONNECTED");
			} else if (msg.what == 82201) {
				printHandlerLog("MSG_RECEIVE_UDP_DATA");
				String message = "";
				if (( msg.obj != null )) {
					message = msg.obj.toString();
				}
				serviceInfoCollector.addServiceInfo(message);
				updateServiceList();
			} else if (msg.what == 89101) {
				printHandlerLog("MSG_UDP_DATA_INVALID");
				serviceInfoCollector.removeExpiredServiceInfo();
				updateServiceList();
			} else if (msg.what == 82202) {
				printHandlerLog("MSG_RECEIVE_DATA_FAIL");
				serviceInfoCollector.initializeServiceInfoList();
				updateServiceList();
			} else if (msg.what == 53504) {
				messageID = msg.arg1;
				if (messageID == 51801) {
					printHandlerLog("MSG_REPORT_CLIENT_INFO_FINISH - VALID_PRODUCT_USAGE");
					validProductUsage = true;
				} else if (messageID == 700) {
					printHandlerLog("MSG_REPORT_CLIENT_INFO_FINISH - ERROR_INVALID_PRODUCT_USAGE");
					validProductUsage = false;
				} else if (messageID == 2000) {
					printHandlerLog("MSG_REPORT_CLIENT_INFO_FINISH - ERROR_GENERAL_FAIL");
					validProductUsage = true;
				} else {
					printHandlerLog("MSG_REPORT_CLIENT_INFO_FINISH - other");
					validProductUsage = true;
				}
			} else if (msg.what == 52501) {
				printHandlerLog("MSG_GET_HITEACH_INIT_DATA_FINISH");
				hiTeachMode = msg.arg1;
				messageID = msg.arg2;
				hiTeachCompatibility = (checkServerStatusThread != null) ? checkServerStatusThread.getHiTeachCompatibility() : 61001;

				if (isDebugMode == true) {
					logReceivedHiTeachMode();
				}

				setHiTeachMode(hiTeachMode);
				closeLoginProgressDialog();
				changeUIForHiTeachMode();
				//check DSC mode
				if (HiLearningPreferenceActivity.getHiTeachDSCMode(HiLearningMainActivity.this).equals("62004")
						&& hiTeachMode != 62000) {
					HiLearningPreferenceActivity.setHiTeachDSCMode(HiLearningMainActivity.this, 0);
					if (HiLearningPreferenceActivity.getHiTeachDSCPincode(HiLearningMainActivity.this).equals("")) {
						loginDialogHandler.showFrame("DSC_PINCODE_FRAME");
					} else {
						loginDialogHandler.showDSCpincode();
					}
					return;
				}

				if (hiTeachMode != 62000) {
					loginDialogHandler.updateHostServiceInfo(hiTeachServerInfo);
				}

				if (isWiFiEnable() == false) {
					displayUnConnectableDialog();

					startInitWorkbookSpaceThread(989201);
				} else {
					if (hiTeachMode == 62000) {
						displayUnConnectableDialog();
					} else if (hiTeachMode == 62003) {
						if ((rememberPWD == true) &&
							(userInfoSynchronizer.setCurrentUserInfo(serverIP, deviceOID) == true) &&
							(userInfoSynchronizer.getUserPasswd().equals("") == false)) {
							displayLoginProgressDialog();
							loginDialogHandler.performAutoLogin();
							autoLoadWorkbook = true;
						} else {
							startInitWorkbookSpaceThread(989202);
							displayLoginDialog("AUTHENTICATION_FRAME");
						}
					} else if ((hiTeachMode == 62001) || (hiTeachMode == 62002)) {
						ebookClient.setRequireAuth(false);

						if (messageID == 51402) {
							startInitWorkbookSpaceThread(989202);
							displayLoginDialog("AUTHENTICATION_FRAME");
						} else if (fixedModeAutoLogin == true) {
							fixedModeAutoLogin = false;
							if (loginDialogHandler.isClosed() == false) {
								loginDialogHandler.closeDialog();
							}
							startInitWorkbookSpaceThread(989201);
						} else if ((messageID == 51404) || (messageID == 51403)) {
							startInitWorkbookSpaceThread(989202);
						} else if (loginDialogHandler.isFixedModeLoginFlowDone() == true) {
							startInitWorkbookSpaceThread(989201);
						} else {
							if (isQRScanedPinCodeCorrect == true) {
								displayLoginDialog("AUTHENTICATION_FRAME");
							} else {
								displayLoginDialog("PINCODE_FRAME");
							}
						}
					}
				}
			} else if (msg.what == 52502) {
				printHandlerLog("MSG_GET_ROSTER_TOKEN_FINISH");
				closeLoadingDialog();

				String message = msg.obj.toString();

				String[] infoArray = null;
				infoArray = message.split(",");

				try {
					if (infoArray.length > 0) {
						messageID = Integer.parseInt(infoArray[0]);
					}
				} catch (NumberFormatException e) {
					messageID = 2000;
				}
				String userToken = "";
				if (infoArray.length > 1) {
					userToken = infoArray[1];
				}

				if (infoArray.length > 2) {
					deviceOwnerUserID = infoArray[2];
				}

				if (infoArray.length > 3) {
					classModePassword = infoArray[3];
				}

				if (messageID == 51501) {
					isLogin = true;
					if (loginDialogHandler.isClosed() == false) {
						loginDialogHandler.closeDialog();
					}
					updateConfiguration(serverIP, serverPort, msg.arg1, msg.arg2);
					checkServerStatusThread.setRequireAuth(true, userToken);
					ebookClient.setRequireAuth(true);
					ebookClient.setDeviceOwnerToken(userToken);
					checkServerStatusThread.authPassed();

					if (userInfoSynchronizer.setCurrentUserInfo(serverIP, deviceOID) == true) {
						userInfoSynchronizer.updateUserInfo(deviceOwnerUserID, (rememberPWD == true ? classModePassword : ""));
					} else {
						userInfoSynchronizer.addUserInfo(deviceOwnerUserID, (rememberPWD == true ? classModePassword : ""), serverIP, deviceOID);
					}

					userInfoSynchronizer.saveAllUserInfo();
				} else {
					if (loginDialogHandler.isClosed() == true) {
						loginDialogHandler.createDialog("AUTHENTICATION_FRAME");
					}

					loginDialogHandler.displayErrorMessage(getEbookServerStatusMessage(messageID, ""));
				}
			} else if (msg.what == 2000) {
				printHandlerLog("MSG_EBOOK_SERVER_UP");
				scaleImageLayoutHandler.unloadScaleImageLayout();
				updateAndChangeUIToOffline(false);
				if (msg.arg1 >= 0) {
					ebookClient.setDeviceOID(msg.arg1);
					if (sendScreenShotThread != null) {
						sendScreenShotThread.setEbookHTTPClientDeviceOID(msg.arg1);
					}
				}

				updateDisplayRosterInfo(msg.arg2, msg.obj.toString());
				if (irsDialogHandler != null) {
					irsDialogHandler.updateIRSNoteRosterInfo(msg.arg2, msg.obj.toString());
				}

				if (checkServerStatusThread != null) {
					checkServerStatusThread.initializeServerStatus();
				}

				textMessageSynchronizer.initialize();

				if (hiTeachMode == 62003) {
					startInitWorkbookSpaceThread(989201);
				}
			} else if (msg.what == 2001) {
				printHandlerLog("MSG_EBOOK_SERVER_DOWN");
				updateAndChangeUIToOffline(true);
				closePendingDialog();
				hideProgressHintAndEnableButtons();
				changeBottomPanelUIForOfflineMode(true);
				if (isLockDevice == true) {
					lockInternetAccess(false);
				}

				if (isBlackScreen == true) {
					enableBlackScreen(false);
				}

				messageID = msg.arg2;
				if (messageID == 4000) {
					displayEbookServerStatus(messageID, "");
				}
			} else if (msg.what == 2101) {
				printHandlerLog("MSG_HITEACH_MODE_CHANGE");
				preHiTeachMode = hiTeachMode;
				hiTeachMode = msg.arg1;
				hiTeachCompatibility = msg.arg2;

				logReceivedHiTeachMode();

				updateAndChangeUIToOffline(true);
				closePendingDialog();
				if (((preHiTeachMode == 62003) && (hiTeachMode == 62001)) ||
					((preHiTeachMode == 62001) && (hiTeachMode == 62003))) {
					displayHintMessage(R.string.relogin_for_mode_changed);
				}
			} else if (msg.what == 2102) {
				printHandlerLog("MSG_HITEACH_CLASSINFO_CHANGE Classname:" + msg.obj.toString());
			} else if (msg.what == 2103) {
				printHandlerLog("MSG_HITEACH_GROUPINFO_CHANGE");
				if ((hiTeachMode == 62001) || (hiTeachMode == 62003)) {
					fixedModeGID = msg.arg1;
					String groupName = msg.obj.toString();
					updateDisplayGroupName(groupName);
				}
			} else if (msg.what == 2104) {
				printHandlerLog("MSG_HITEACH_NAMECOUNT_CHANGE nameCount:" + msg.obj.toString());
			} else if (msg.what == 1001) {
				printHandlerLog("MSG_BEAM_PAGE_OPEN");
				scaleImageLayoutHandler.unloadScaleImageLayout();
				displayAnimatedDemoUploadButton(true);
			} else if (msg.what == 1002) {
				printHandlerLog("MSG_BEAM_PAGE_EXIT");
				displayAnimatedDemoUploadButton(false);
			} else if (msg.what == 1003) {
				printHandlerLog("MSG_IRS_BEGIN");
				scaleImageLayoutHandler.unloadScaleImageLayout();
				sendNRecvMessageDialogHandler.unloadDialog();
				dragTextEditDialogHandler.unloadDialog();
				if (irsDialogHandler.isDialogCreated() == false) {
					irsDialogHandler.handleButtonClick();
				}
			} else if (msg.what == 1004) {
				printHandlerLog("MSG_IRS_EXIT");
				irsDialogHandler.unloadDialog();
			} else if (msg.what == 1005) {
				printHandlerLog("MSG_INTERNET_LOCK");
				lockInternetAccess(true);
			} else if (msg.what == 1006) {
				printHandlerLog("MSG_INTERNET_FREE");
				lockInternetAccess(false);
			} else if (msg.what == 1007) {
				printHandlerLog("MSG_SCREEN_BLACK");
				enableBlackScreen(true, R.color.blackScreenColor);
			} else if (msg.what == 1105) {
				printHandlerLog("MSG_SCREEN_FREEZE");
				enableBlackScreen(true, R.color.freezeScreenColor);
			} else if (msg.what == 1008) {
				printHandlerLog("MSG_SCREEN_FREE");
				enableBlackScreen(false);
			} else if (msg.what == 1101) {
				printHandlerLog("MSG_SERVER_PAGE_PUSH");
				int sender = msg.arg2;

				if (sender == 9999) {
					String hintMessage = getText(R.string.server_page_push_hint).toString();

					hintMessage = hintMessage.replace("@", Integer.toString(msg.arg1));
					displayProgressHintAndDisableButtons(hintMessage);
				} else {
					groupPagePushHintMessage = getText(R.string.server_group_page_push_hint).toString();
					groupPagePushHintMessage = groupPagePushHintMessage.replace("@", Integer.toString(msg.arg1));

					senderString = sender + ".";
					configDialogHandler = new ConfigDialogHandler(HiLearningMainActivity.this, httpTimeout);
					configDialogHandler.getStudentName(serverIP, serverPort, sender);
				}
				scaleImageLayoutHandler.unloadScaleImageLayout();
			} else if (msg.what == 1104) {
				printHandlerLog("MSG_SERVER_BROADCAST_RICH_TEXT");
				displayHintMessage(R.string.server_rich_text_broadcast_hint, Gravity.TOP);
				String message = "";
				if (( msg.obj != null )) {
					message = msg.obj.toString();
				}
				message = Base64Utils.decode(message);
				if (message != null) {
					dragTextEditDialogHandler.unloadDialog();
					scribbleViewBuilder.showPreview(true);
					sendNRecvMessageDialogHandler.createDialog();
					message = message.replace("<url>", "");
					message = message.replace("</url>", "");
					textMessageSynchronizer.addTextMessage(message, 9999);
					sendNRecvMessageDialogHandler.updateHisttoryTextMessageList();
				}
				hideProgressHintAndEnableButtons();
			} else if (msg.what == 51001) {
				printHandlerLog("MSG_WAIT_FOR_SAVE_PAGE");
				displayProgressHintAndDisableButtons(R.string.wait_for_save_page);
			} else if (msg.what == 51002) {
				printHandlerLog("MSG_DISPLAY_FIRST_PAGE");
				String imagePath = "";
				if (msg.obj != null) {
					imagePath = msg.obj.toString();
				}
				displayFirstDownloadPage(msg, imagePath);
			} else if (msg.what == 61001) {
				printHandlerLog("MSG_OUT_OF_MEMORY_OCCURS");
				displayOutOfMemoryHintMessage();
			} else if (msg.what == 57901) {
				printHandlerLog("MSG_PUT_SERVER_QUEUE_FAIL");
				displayHintMessage(R.string.put_server_queue_fail_msg);
			} else if (msg.what == 51004) {
				printHandlerLog("MSG_DOWNLOAD_FAIL_STATUS");
				messageID = msg.arg1;
				if (messageID != 41005) {
					displayHintMessage(R.string.download_file_failure);
				}
			} else if (msg.what == 53501) {
				printHandlerLog("MSG_GET_ROSTER_LIST_FINISH");
				messageID = msg.arg1;
				int sender = msg.arg2;

				if (messageID != 51401) {
					displayEbookServerStatus(messageID, "");
				} else {
					if (sender == 999101) {
						configDialogHandler.fillRosterWithList();
					} else if (sender == 999102) {
						alterLoginDialogHandler.fillRosterWithList();
					} else if (sender == 999104) {
						loginDialogHandler.fillRosterWithList();
					}
				}
			} else if (msg.what == 53502) {
				printHandlerLog("MSG_GET_STUDENT_NAME_FINISH");
				String studentName = "";
				if (msg.obj != null) {
					studentName = msg.obj.toString();
				}

				senderString += studentName;
				groupPagePushHintMessage = groupPagePushHintMessage.replaceAll("#", senderString);
				displayProgressHintAndDisableButtons(groupPagePushHintMessage);
			} else if (msg.what == 53503) {
				printHandlerLog("MSG_GET_PIN_CODE_FINISH");
				messageID = msg.arg1;
				int sender = msg.arg2;

				if ((messageID == 65331) && (msg.obj != null)) {
					pinCode = msg.obj.toString();
				}

				if (sender == 999101) {
					configDialogHandler.checkAndShowPinValidationResult();
				}

				if (sender == 999103) {
					loginDialogHandler.checkPinValidation();
				}

				if (sender == 999104) {
					loginDialogHandler.checkAndShowPinValidationResult();
				}
			} else if (msg.what == 62005) {
				printHandlerLog("MSG_INIT_WORKBOOK_SPACE_FINISH");
				int state = msg.arg1;
				hideProgressHintAndEnableButtons();
				setFirstSelectWorkbook(true);
				if (autoLoadWorkbook == true) {
					autoLoadWorkbook = false;
					loginProgressDialogHandler.changeTitleText(getString(R.string.wait_for_load_workbook));

					loadWorkbook(userInfoSynchronizer.getLastWorkbookNo());
				} else if ((state == 989201) && (isFirstCreate == true)) {
					isFirstCreate = false;
					closeLoadingDialog();
					displayWorkbookDialog();
				} else if (state == 989203) {
					loadPreference();
					checkServerStatusThread.recoverServerStatus(serverIP, serverPort, deviceOID, httpTimeout);
					loadWorkbook(currentWorkbookNo);
				}
			} else if (msg.what == 63001) {
				printHandlerLog("MSG_UPLOAD_FINISH");
				int dataSentMessageID = msg.arg1;
				enableDownloadPageThreadProcess();
				closeUploadProgressDialog();
				demoUploadBtn.setEnabled(true);
				demoUploadBtn.setClickable(true);
				toastMessage.setText(getText(R.string.upload_file_failure));
				if (dataSentMessageID == 52000) {
					toastMessage.setText(getText(R.string.upload_file_success));
				} else if (dataSentMessageID == 41005) {
					toastMessage.setText(getText(R.string.no_storage_space));
				} else if ((dataSentMessageID == 82102) || (dataSentMessageID == 51007)) {
					toastMessage.setText(getText(R.string.upload_timeout));
				} else if (dataSentMessageID == 82101) {
					toastMessage.setText(getText(R.string.upload_interrupted));
				}
				toastMessage.show();
			} else if (msg.what == 63002) {
				printHandlerLog("MSG_UPLOAD_RETRY");
				int retrys = msg.arg1;
				String hintText = getText(R.string.upload_retry).toString();
				hintText = hintText.replace("@", Integer.toString(retrys));
				uploadProgressDialogHandler.changeTitleText(hintText);
			} else if (msg.what == 55001) {
				printHandlerLog("MSG_UPLOAD_STATUS");
				int dataSentMessageID = msg.arg1;
				if (dataSentMessageID == 52000) {
					displayHintMessage(R.string.send_irs_note_success);
					irsDialogHandler.unloadDialog();
					irsNoteDialogHandler.cleanResources(); //clean temporary resources
					System.gc();
				} else if ((dataSentMessageID == 51001) || (dataSentMessageID == 51002)) {
					displayHintMessage(R.string.save_page_failure);
				} else if (dataSentMessageID == 51007) {
					displayHintMessage(R.string.send_irs_failure);
				} else if (dataSentMessageID == 51005) {
					displayHintMessage(R.string.send_irs_note_failure);
				} else if (dataSentMessageID == 41001) {
					displayHintMessage(R.string.no_irs_input);
				} else if (dataSentMessageID == 41002) {

					displayHintMessage(R.string.text_or_stroke_required);
				} else if (dataSentMessageID == 41005) {
					displayHintMessage(R.string.no_storage_space);
				} else {
					displayHintMessage(R.string.send_irs_note_failure);
				}
			} else if (msg.what == 62006) {
				printHandlerLog("MSG_DELETE_WORKBOOK_PAGE");
				progressDialog.dismiss();
				progressDialog = null;
				workbookDialogHandler.updateWorkbookGrid();
				if (((msg.arg1 + 1) == currentWorkbookNo) || (msg.arg1 == -1)) {
					setCurrentWorkbook(currentWorkbookNo);
				}
			} else if (msg.what == 62007) {
				printHandlerLog("MSG_DELETE_ALL_FOLDER_FILE");
				progressDialog.dismiss();
				progressDialog = null;
			} else {
				printHandlerLog("other:" + msg);
			}
		}
	}

	class ReloadCurrentPageUIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = null;

			if (tempImage == null) {
				loadPageFromFileResult = false;
				if (msg.arg1 == 54005) {
					displayHintMessage(R.string.memory_error_suggestion);
				} else {
					displayHintMessage(R.string.load_page_failure);
				}
			} else {
				loadPageFromFileResult = true;
				if (SDK_LEVEL < Build.VERSION_CODES.LOLLIPOP) {
					BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
				}
				pageImageView.setImageBitmap(tempImage);
				pageImageView.invalidate();
				if (SDK_LEVEL < Build.VERSION_CODES.LOLLIPOP) {
					System.gc();
				}
			}
		}
	}

}
