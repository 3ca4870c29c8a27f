/*
 * Main screen activity of the learning client. It drives the page image view, the scribble drawing
 * layer, the text views and the bottom control panel, and it switches between workbooks and their
 * pages. Workbook numbers start at 1. setCurrentWorkbook saves the current page and clears the
 * view, then loads the workbook from workbookSpaceSynchronizer. It shows that workbook's last
 * page, or inserts a new page if it has none, and finally enters scribble edit mode. editMode
 * chooses between scribble drawing and selecting images and text, while hiTeachMode and
 * hiTeachCompatibility decide which bottom-panel buttons show and which workbook is reloaded.
 * Through the interfaces it implements, the activity also supplies list adapters, PIN codes, Wi-Fi
 * and UDP objects to other code.
 */
package com.velnedor.hiLearning;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnedor.barCode.interfaceDef.ZxingBarCodeInterface;
import com.velnedor.commonClient.adapter.ServiceListAdapter;
import com.velnedor.commonInterface.CommonDefineInterface;
import com.velnedor.commonUI.framework.ScribbleView;
import com.velnedor.commonUI.scribbleViewV2.ScribbleViewBuilder;
import com.velnedor.file.FileBrowserDialogBuilder;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.hiLearning.login.LoginDialogHandler;
import com.velnedor.hiLearning.messageUI.SendNRecvMessageDialogHandler;
import com.velnedor.hiLearning.metadata.Page;
import com.velnedor.hiLearning.metadata.PageContentSynchronizer;
import com.velnedor.hiLearning.metadata.Workbook;
import com.velnedor.hiLearning.metadata.WorkbookSpaceSynchronizer;
import com.velnedor.hiLearning.metadata.WorkbookSynchronizer;
import com.velnedor.hiLearning.oldLogin.AlterLoginDialogHandler;
import com.velnedor.hiLearning.oldLogin.AlterSettingDialogHandler;
import com.velnedor.hiTeach.interfaceDef.HiTeachInterface;
import com.velnedor.hiTeach.metadata.GroupInfo;
import com.velnedor.hiTeachClient.adapter.ConfigGroupListAdapter;
import com.velnedor.hiTeachClient.adapter.TextMessageListAdapter;
import com.velnedor.hiTeachClient.core.CheckServerStatusThread;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClient;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClientInterface;
import com.velnedor.hiTeachClient.metadata.TextMessage;
import com.velnedor.hiTeachClient.metadata.UserInfoSynchronizer;
import com.velnedor.ixroZa.IxroZaDialogHandler;
import com.velnedor.network.UDPAccess;
import com.velnedor.network.interfaceDef.UDPInterface;
import com.velnedor.network.metadata.HostServiceInfo;
import com.velnedor.network.metadata.HostServiceInfoCollector;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.ResourceUtil;
import com.velnedor.utils.UIHelper;
import java.util.List;

public class HiLearningMainActivity extends Activity implements HiTeachClient, HiTeachClientInterface, HiTeachInterface, GraphicInterface, ZxingBarCodeInterface, CommonDefineInterface, UDPInterface, CommonInterface {
	/* Timeout variables */
	private int httpTimeout;
	
	/* Version variable */
	private String versionName;
	
	/**
	 * Widest a draggable view may be: the display width less the side button and its two paddings,
	 * as set by setInitialDraggableViewMaxWidth.
	 */
	private int draggableViewMaxWidth;
	/**
	 * Ratio returned by getTabletToIWBRatio; starts at 1, meaning no scaling until it is changed.
	 */
	private float tabletToIWBRatio = 1;
	/**
	 * Height taken off the display height when the canvas size is computed; it must be set before
	 * initializeCanvasDimension runs, or the canvas covers the full height.
	 */
	private int bottomPanelHeight = 0;
	
	/* HiTeach variables */
	private int hiTeachMode = 62001;
	/**
	 * Compared against 61002 in changeUIForHiTeachMode; that value hides the understand buttons
	 * and the group name.
	 */
	private int hiTeachCompatibility = 61001;

	/* Variables for PIN code */
	private String pinCode;
	private String defaultPinCode;

	/* Variables for device configuration*/
	private int messageID;
	/**
	 * Both points are filled by initializeCanvasDimension; getDisplayDimension returns
	 * canvasDimension, which is null before that call.
	 */
	private Point deviceDimension;
	private Point canvasDimension;

	// Variables for internet access functions
	private UDPAccess UDPListener;
	/**
	 * setCurrentWorkbook turns its command processing on once a workbook has been loaded.
	 */
	private CheckServerStatusThread checkServerStatusThread;
	private WifiManager wifiManager;
	private boolean isDebugMode = false;
	private boolean isAsyncDraw = false;
	/**
	 * Set only through lockInternetAccess.
	 */
	private boolean isLockDevice = false;
	/**
	 * Kept in step with the black screen layout's visibility by enableBlackScreen.
	 */
	private boolean isBlackScreen = false;
	private HostServiceInfoCollector serviceInfoCollector;
	private List<HostServiceInfo> serviceInfoList;
	private ServiceListAdapter serviceListAdapter;
	/**
	 * Together with hiTeachMode, decides whether loadUniversalWorkbook actually loads anything.
	 */
	private boolean isLogin = false;
	
	// Variables for sub-builder  
	private LoginDialogHandler loginDialogHandler;
	private DragTextEditDialogHandler dragTextEditDialogHandler;
	private SendNRecvMessageDialogHandler sendNRecvMessageDialogHandler;
	private IxroZaDialogHandler irsNoteDialogHandler;
	
	// Variables for handlers
	private SideMenuHandler sideMenuHandler;
	private TextViewStackHandler textViewStackHandler;
	private DragPanelBuilder dragPanelBuilder;
	
	// Variables for workbook
	private boolean universalWorkbookLoaded = false;
	
	// Variables for settings and test dialog
	private CommonDialogHandler commonDialogHandler;
	private AlterSettingDialogHandler settingDialogHandler;
	private AlterLoginDialogHandler alterLoginDialogHandler;
	private FileBrowserDialogBuilder fileBrowserDialogBuilder;
	private ConfigDialogHandler configDialogHandler;
	private CommonDialogHandler workbookDialogHandler;
	private LinearLayout blackScreenLayout;
	
	// Variables for other components 
	private ScribbleViewBuilder scribbleViewBuilder;
	private WorkbookSpaceSynchronizer workbookSpaceSynchronizer;
	private PageContentSynchronizer pageContentSynchronizer;
	private WorkbookSynchronizer workbookSynchronizer;
	private UserInfoSynchronizer userInfoSynchronizer;
	private IRSDialogHandler irsDialogHandler;
	private String workbookPath;
	private Workbook currentWorkbook;
	private int currentWorkbookNo;
	/**
	 * 71001 is scribble edit mode and 71002 is image edit mode; the scribble start and stop calls
	 * act only in 71001.
	 */
	private int editMode = 71001;
	private int currentPageIndex = 0;
	/**
	 * Scratch fields reused by getCurrentPageBitmap, so each call overwrites the previous result.
	 */
	private Bitmap tempImage = null;
	private Page tempPage = null;
	
	/* Variables for control buttons */
	private ImageButton uploadBtn;
	private ImageButton sendTextDialogBtn;
	private ImageButton sendIRSDialogBtn;
	private ImageButton sendUnderstandBtn;
	private ImageButton sendNotUnderstandBtn;
	private LinearLayout understandBtnLayout;
	private ImageButton prevBtn;
	private ImageButton nextBtn;
	
	/* Variables for camera buttons */
	private ImageButton cameraBtn;
	private ImageButton galleryBtn;
	
	// Variables for Undo & Redo buttons 
	private ImageButton undoBtn;
	private ImageButton redoBtn;
			
	/* Variables for hint message and progress bar */
	private TextView hintMessageBar;
	private ProgressBar hintProgressBar;

	/* Variables for upload path, workbook name and page image */
	private TextView uploadFilePathText;
	private TextView workbookImposeName;
	private ImageView pageImageView;
	
	/**
	 * A true argument puts the panel into offline mode: the five network buttons are dimmed and
	 * disabled. A false argument restores full alpha and enables them again.
	 */
	private void changeBottomPanelUIForOfflineMode(boolean enable) {
		uploadBtn.setAlpha(enable ? 100 : 255);
		sendTextDialogBtn.setAlpha(enable ? 100 : 255);
		sendIRSDialogBtn.setAlpha(enable ? 100 : 255);
		sendUnderstandBtn.setAlpha(enable ? 100 : 255);
		sendNotUnderstandBtn.setAlpha(enable ? 100 : 255);
		// Sets the alpha on the layout that holds the understand buttons, alongside the buttons
		// themselves.
		understandBtnLayout.setAlpha(enable ? 100f : 255f);	
		
		uploadBtn.setEnabled(!enable);
		sendTextDialogBtn.setEnabled(!enable);
		sendIRSDialogBtn.setEnabled(!enable);
		sendUnderstandBtn.setEnabled(!enable);
		sendNotUnderstandBtn.setEnabled(!enable);
	}
	
	private void changeActivityStatus(int status) {
	}
	
	/**
	 * Mode 62002 hides the IRS and understand controls. Modes 62001 and 62003 show the IRS button
	 * and show the understand controls unless compatibility is 61002. Any other mode, such as
	 * 62000, leaves visibility as it was.
	 */
	private void changeUIForHiTeachMode() {
		if ( hiTeachMode == 62002 ) {
			sendIRSDialogBtn.setVisibility(View.GONE);
			sendUnderstandBtn.setVisibility(View.GONE);
			sendNotUnderstandBtn.setVisibility(View.GONE);
			understandBtnLayout.setVisibility(View.GONE);
		} else if ( hiTeachMode == 62001 || hiTeachMode == 62003 ) {
			sendIRSDialogBtn.setVisibility(View.VISIBLE);
			if ( hiTeachCompatibility == 61002 ) {
				sendUnderstandBtn.setVisibility(View.GONE);
				sendNotUnderstandBtn.setVisibility(View.GONE);
				understandBtnLayout.setVisibility(View.GONE);
			} else {
				sendUnderstandBtn.setVisibility(View.VISIBLE);
				sendNotUnderstandBtn.setVisibility(View.VISIBLE);
				understandBtnLayout.setVisibility(View.VISIBLE);
			}
		}	
		
		// Or, hide it directly
		if ( hiTeachMode == 62002 || hiTeachCompatibility == 61002 ) {
			updateDisplayGroupName("");
		}
	}
	
	/**
	 * Stops the animated upload button and unloads the IRS and message dialogs, so none of them
	 * stays over the next screen.
	 */
	private void closePendingDialog() {	
		displayAnimatedDemoUploadButton(false);
		irsDialogHandler.unloadDialog();
		sendNRecvMessageDialogHandler.unloadDialog();
	}
	
	/**
	 * A true argument removes both undo and redo with GONE, so they take no layout space.
	 */
	private void hideUndoUI(boolean enable) {
		undoBtn.setVisibility(enable ? View.GONE : View.VISIBLE);
		redoBtn.setVisibility(enable ? View.GONE : View.VISIBLE);
	}	
	
	/**
	 * Clears the hint text, hides the hint and progress bar, and re-enables the page and camera
	 * buttons. The final call returns the bottom panel from offline mode to its normal enabled
	 * state.
	 */
	private void hideProgressHintAndEnableButtons() {
		hintMessageBar.setText("");
		hintMessageBar.setVisibility(View.INVISIBLE);
		hintProgressBar.setVisibility(View.INVISIBLE);
		nextBtn.setEnabled(true);
		prevBtn.setEnabled(true);
		cameraBtn.setEnabled(true);
		galleryBtn.setEnabled(true);
		nextBtn.setAlpha(255);
		prevBtn.setAlpha(255);
		cameraBtn.setAlpha(255);
		galleryBtn.setAlpha(255);
		changeBottomPanelUIForOfflineMode(false);
	}
	
	private void displayVersionDialog() {	
		StringBuffer message = new StringBuffer();
		message.append("           Version ");
		message.append(versionName);
		message.append("\n");
		message.append("\n     Copyright(C) 2013-2016, Example Corp   ");
		message.append("\n            www.vendor.example         ");
		message.append("\n                        ");
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("          HiLearning Android");
		dialog.setMessage(message.toString());
		dialog.setPositiveButton(R.string.version_confirm_btn_text, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
		});
		dialog.show();
	}

	private void lockInternetAccess(boolean isLock) {
		isLockDevice = isLock;
	}
	
	/**
	 * Sets the cover's background drawable before it is shown, then hands visibility and dialog
	 * handling to the one-argument overload.
	 */
	private void enableBlackScreen(boolean enable, int id) {
		blackScreenLayout.setBackgroundResource(id);
		blackScreenLayout.invalidate();
		enableBlackScreen(enable);
	}
	
	/**
	 * Enabling the cover hides any dialog that is still open and drops the soft keyboard of the
	 * note and text-edit dialogs. Disabling it shows those dialogs again, but it does not reopen
	 * the keyboards. Dialogs that were closed, or whose handlers are null, are skipped both ways.
	 */
	private void enableBlackScreen(boolean enable) {
		if ( enable ) {
			if ( commonDialogHandler != null && !commonDialogHandler.isClosed() ) {
				commonDialogHandler.hideDialog(true);
			}
			if ( configDialogHandler != null && !configDialogHandler.isClosed() ) {
				configDialogHandler.hideDialog(true);
			}
			if ( fileBrowserDialogBuilder != null && !fileBrowserDialogBuilder.isClosed() ) {
				fileBrowserDialogBuilder.hideDialog(true);
			}
			if ( irsNoteDialogHandler != null ) {
				irsNoteDialogHandler.hideInputKeyboard();
			}
			if ( dragTextEditDialogHandler != null ) {
				dragTextEditDialogHandler.hideInputKeyboard();
			}
		} else {		
			if ( commonDialogHandler != null && !commonDialogHandler.isClosed() ) {
				commonDialogHandler.hideDialog(false);
			}
			if ( configDialogHandler != null && !configDialogHandler.isClosed() ) {
				configDialogHandler.hideDialog(false);
			}
			if ( fileBrowserDialogBuilder != null && !fileBrowserDialogBuilder.isClosed() ) {
				fileBrowserDialogBuilder.hideDialog(false);
			}
		}
		blackScreenLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
		isBlackScreen = enable;
	}
	
	/**
	 * The canvas is the full display minus the bottom panel; for example, a 1280x800 display with
	 * bottomPanelHeight 96 gives a canvas of 1280x704.
	 */
	private Point initializeCanvasDimension() {
		deviceDimension = UIHelper.getCurrentDisplayDimension(this);
		
		canvasDimension = new Point();
		canvasDimension.x = deviceDimension.x;
		canvasDimension.y = deviceDimension.y - bottomPanelHeight;
		
		CommonLogger.log("Initialize CanvasDimension = " + canvasDimension.x + "/" + canvasDimension.y);
		
		return canvasDimension;
	}
	
	/**
	 * Example: a display width of 1280, a side button of 80 and paddings of 10 and 10 give a
	 * maximum width of 1180.
	 */
	private void setInitialDraggableViewMaxWidth() {
		Point currentDevice = UIHelper.getCurrentDisplayDimension(this);
		int sideButtonWidth = ResourceUtil.getResourceInteger(this, R.dimen.sideBarButtonWidth);
		int paddingLeft = ResourceUtil.getResourceInteger(this, R.dimen.sideBarButtonLeftPadding);
		int paddingRight = ResourceUtil.getResourceInteger(this, R.dimen.sideBarButtonRightPadding);
		
		draggableViewMaxWidth = currentDevice.x - sideButtonWidth - paddingLeft - paddingRight;
	}
	
	/**
	 * Drawing is started only in scribble edit mode, so calls made in image edit mode do nothing.
	 */
	public void startDrawScribbleView() {
		if ( editMode == 71001 ) {
			scribbleViewBuilder.startDraw();
		}
	}
	
	public void stopDrawScribbleView() {
		if ( editMode == 71001 ) {
			scribbleViewBuilder.stopDraw();
		}
	}

	/**
	 * Both the preview and the hide calls take effect only while async drawing is on; otherwise
	 * they are ignored.
	 */
	public void showDrawScribblrPreview(boolean enable) {
		if ( isAsyncDraw )
			scribbleViewBuilder.showPreview(enable);
	}
	
	public void hideDrawScribbleView(boolean enable) {
		if ( isAsyncDraw )
			scribbleViewBuilder.hide(enable);
	}

	/**
	 * Enters scribble mode first, then clears the drawing, so the canvas starts empty.
	 * setCurrentWorkbook relies on this after loading a page.
	 */
	public void changeToClearScribbleEditMode() {
		changeToScribbleEditMode();
		scribbleViewBuilder.clearDraw();
	}	
	
	/**
	 * Switches to scribble mode: the paint menu button is pressed, drawing starts and the selected
	 * text border is hidden. With async drawing, undo and redo are also removed.
	 */
	public void changeToScribbleEditMode() {
		editMode = 71001;
		sideMenuHandler.changeMenuButtonPressedState(R.id.paintStyleMenuBtn);
		scribbleViewBuilder.startDraw();
		textViewStackHandler.hideSelectedTextViewBorder(true);
		if ( isAsyncDraw )
			hideUndoUI(true);
	}
	
	/**
	 * The reverse of scribble mode: drawing stops, the select button is pressed and the text
	 * border shows. With async drawing, undo and redo come back, and text selection mode is reset.
	 */
	public void changeToImageEditMode() {
		editMode = 71002;
		sideMenuHandler.changeMenuButtonPressedState(R.id.selectBtn);
		scribbleViewBuilder.stopDraw();
		textViewStackHandler.hideSelectedTextViewBorder(false);
		if ( isAsyncDraw )
			hideUndoUI(false);
		
		textViewStackHandler.isTextSelectMode = false;
	}
	
	public Point getDisplayDimension() {
		return canvasDimension;
	}
	
	public float getTabletToIWBRatio() {
		return tabletToIWBRatio;
	}
	
	public ScribbleView getDrawingView() {
		return scribbleViewBuilder;
	}
	
	/**
	 * Returns null when the workbook has no pages. Otherwise the bitmap shown in pageImageView is
	 * copied into a new mutable ARGB_8888 bitmap. If reading or copying that drawable throws, for
	 * example because it is null or not a BitmapDrawable, the current page file is loaded from
	 * disk instead and messageID records GraphicUtils' last message.
	 */
	public Bitmap getCurrentPageBitmap() {
		tempImage = null;
		if ( currentWorkbook.getPageList().size() > 0 ) {
			// force to get background image bitmap from pageImageView,
			// fall back to loading the page file
			try {
				tempImage = ((BitmapDrawable)pageImageView.getDrawable()).getBitmap();
				tempImage = tempImage.copy(Bitmap.Config.ARGB_8888, true);
			} catch (Exception e) {
				CommonLogger.log(this.getClass().getSimpleName(), "getCurrentPageBitmap : get page bitmap from pageImageView fail!");
				tempPage = (Page) currentWorkbook.getPageList().get(currentPageIndex);
				tempImage = GraphicUtils.loadFileToBitmap(workbookPath + tempPage.getFilename());
				messageID = GraphicUtils.getStaticMessageID();
			}
		}
		
		return tempImage;
	}
	
	/**
	 * The drag panel is hidden before its image is saved.
	 */
	public void saveDragImage() {
		dragPanelBuilder.hideDragPanel(true);
		dragPanelBuilder.saveDragImage();
	}
	
	public void unloadDragImage() {
		dragPanelBuilder.unloadDragPanel();
	}
	
	/**
	 * A new handler replaces configDialogHandler on each call; enableBlackScreen then acts on that
	 * latest instance. The side menu is closed first so it does not overlap the dialog.
	 */
	public void displayConfigPasswdDialog() {	
		sideMenuHandler.hideSideMenu();
		
		String title = getText(R.string.login_pincode_title).toString();
		
		configDialogHandler = new ConfigDialogHandler(this, httpTimeout);
		configDialogHandler.setDebugMode(isDebugMode);
		configDialogHandler.createDialog(this, 201, title, hiTeachMode);
	}
	
	public void displayAlterSettingDialog() {
		if ( settingDialogHandler != null )
			settingDialogHandler.createDialog(getString(R.string.config_title));
	}
	
	public void displayAlterLoginDialog() {
		if ( alterLoginDialogHandler != null )
			alterLoginDialogHandler.createDialog(getString(R.string.login_dialog_title));
	}
	
	@Override
	public void displayLoginDialog(String targetFrame) {	
		// A null handler leaves this doing nothing. A closed dialog is created fresh showing
		// targetFrame; an open one just switches to that frame.
		if ( loginDialogHandler != null ) {
			if ( loginDialogHandler.isClosed() ) {
				loginDialogHandler.createDialog(targetFrame);
			} else {
				loginDialogHandler.showFrame(targetFrame);
			}
		}
	}

	@Override
	public void closeLoginDialog() {
		loginDialogHandler.closeDialog();
	}

	/**
	 * As with the config dialog, a new handler is built on every call; the side menu is hidden
	 * first.
	 */
	public void displayWorkbookDialog() {
		String title = getText(R.string.workbook_selection_title).toString();
		
		sideMenuHandler.hideSideMenu();
	
		workbookDialogHandler = new CommonDialogHandler(this);	
		workbookDialogHandler.createDialog(this, 201, title);
	}
	
	public void displayFileUploadBrowserDialog() {
		// Opens the file browser at /sdcard with request code 3103, passing uploadFilePathText as
		// the target view.
		displayFileBrowserDialog(3103, "/sdcard", uploadFilePathText);
	}
	
	// Loads the current workbook only once
	public void loadUniversalWorkbook() {
		// The flag is set before the check on mode and login. A logged-in session outside mode
		// 62000 therefore uses up the one chance without loading anything.
		if ( !universalWorkbookLoaded ) {
			universalWorkbookLoaded = true;
			
			if ( hiTeachMode == 62000 || !isLogin ) {
				CommonLogger.log("Load universal workbook with " + currentWorkbookNo);
				loadWorkbook(currentWorkbookNo);
			}
		}
	}
	
	/**
	 * In mode 62003 the workbook reloaded is the last one recorded by userInfoSynchronizer; in
	 * other modes it is currentWorkbookNo.
	 */
	public void loadCurrentWorkbook() {	
		if ( hiTeachMode == 62003 )
			 loadWorkbook(userInfoSynchronizer.getLastWorkbookNo());
		else
			loadWorkbook(currentWorkbookNo);
	}
	
	/**
	 * Order matters: the workbook is switched before its name label is updated, because that label
	 * reads currentWorkbookNo. The login progress dialog closes last.
	 */
	public void loadWorkbook(int workbookNo) {	
		setCurrentWorkbook(workbookNo);
		updateWorkbookImposeName();
		closeLoginProgressDialog();
	}
	
	public void setCurrentWorkbook(int workbookNo) {	
		// Runs before currentWorkbookNo changes, so it still acts while the previous workbook is
		// current, and before the view is cleared.
		updateAndSaveModifiedCurrentPage();
		clearCurrentView();

		currentWorkbookNo = workbookNo;
		if ( hiTeachMode == 62003 ) {
			userInfoSynchronizer.updateUserLastWorkbook(workbookNo);
		}
		
		// Load Workbook from workbookSpace and tell workbook manager it current book ID
		currentWorkbook = workbookSpaceSynchronizer.getWorkbook(workbookNo - 1);
		workbookSynchronizer.setCurrentWorkbookNo(workbookNo);

		// If pageList is not empty, load the last page of this workbook
		if ( currentWorkbook.getPageList().size() > 0 ) {
			// The last page is the one opened. For example, a workbook with 5 pages gets index 4,
			// and the display shows 5 of 5.
			currentPageIndex = currentWorkbook.getPageList().size() - 1;
			
			Page page = (Page) currentWorkbook.getPageList().get(currentPageIndex);
			// Read page's bitmap
			Bitmap image = GraphicUtils.loadFileToBitmap(workbookPath + page.getFilename());
			
			// Display page bitmap
			BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
			pageImageView.setImageBitmap(image);
			updateDisplayPageNum(currentPageIndex + 1, currentWorkbook.getPageList().size());
			
			// Text boxes are saved before the content folder is switched to the new page's path.
			pageContentSynchronizer.saveTextBoxList();
						
			// Text views are loaded only when the page bitmap loaded. If it did not, message ID
			// 54005 shows the memory suggestion and any other value shows the general load
			// failure.
			if ( image != null ) {
				// Try to Load and Display text views
				pageContentSynchronizer.setPageContentFolderPath(page.getFilename());
				pageContentSynchronizer.loadTextBoxList();
				textViewStackHandler.loadAllTextViews();
			} else {
				messageID = GraphicUtils.getStaticMessageID();
				if ( messageID == 54005 ) {
					displayHintMessage(R.string.memory_error_suggestion);
				} else {
					displayHintMessage(R.string.load_page_failure);
				}
			}
		} else {
			// Initial workbook content (without any page)
			currentPageIndex = 0;
			insertNewPage();
		}
		
		// Directly change to scribble mode 
		changeToClearScribbleEditMode();
		checkServerStatusThread.setEnableProcessCommand(true);
	}
	
	/**
	 * Takes the name at index currentWorkbookNo - 1 of workbookNameArray, so workbook 1 shows the
	 * first name; the number must lie within the array.
	 */
	public void updateWorkbookImposeName() {
		String[] workbookList = getResources().getStringArray(R.array.workbookNameArray);
		workbookImposeName.setText(workbookList[currentWorkbookNo - 1]);
	}
	
	public int getCurrentWorkbookNo() {
		return currentWorkbookNo;
	}
	
	public Bitmap[] getCurrentWorkbookShrinkImage() {
		return workbookSynchronizer.loadCurrentShrinkFiles();
	}
	
	/**
	 * If the resource is missing, the error is logged and an empty array is returned, so callers
	 * see zero names rather than an exception.
	 */
	public String[] getWorkbookNames() {
		String[] workbookNames;
		try {
			workbookNames = getResources().getStringArray(R.array.workbookNameArray);
		} catch(Resources.NotFoundException e) {
			CommonLogger.log(this.getClass().getSimpleName(), e.getMessage());
			workbookNames = new String[0];
		}		
		
		return workbookNames;
	}
	
	public int[] getWorkbookPageCount() {
		return workbookSpaceSynchronizer.getWorkbookPageCounts();
	}
	
	public int getCurrentPageIndex() {
		return currentPageIndex;
	}
	
	@Override
	public String getDefaultPinCode() {
		return defaultPinCode;
	}
	
	@Override
	public String getPinCode() {
		return pinCode;
	}
	
	@Override
	public WifiManager getWifiManager() {
		return wifiManager;
	}
	
	@Override
	public UDPAccess getUDPListener() {
		return UDPListener;
	}
	
	/**
	 * Each call rebuilds the service list and a new adapter, which it stores. updateServiceList
	 * then refreshes only the most recent adapter, and does nothing before the first call.
	 */
	@Override
	public ServiceListAdapter getServiceListAdapter() {	
		serviceInfoCollector.initializeServiceInfoList();
		serviceInfoList = serviceInfoCollector.getServiceInfoList();
		serviceListAdapter = new ServiceListAdapter(this, R.layout.service_list_item, serviceInfoList);
		serviceListAdapter.setListItemFieldResourceID(R.id.className, R.id.hostName, R.id.userName);
		serviceListAdapter.setListItemHiddenFieldResourceID(R.id.hiddenHostIP, R.id.hiddenServicePort);
		
		return serviceListAdapter;
	}

	@Override
	public void updateServiceList() {
		if ( serviceListAdapter != null ) {
			serviceListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public TextMessageListAdapter getTextMessageListAdapter(List<TextMessage> textMessageList) {	
		// A new adapter is built for each call and is not stored, so the caller owns it and
		// refreshes it itself.
		TextMessageListAdapter textMessageListAdapter = new TextMessageListAdapter(this, R.layout.message_list_item, textMessageList);
		textMessageListAdapter.setListItemFieldResourceID(R.id.messageTitleText, R.id.messageText, R.id.messageReuseBtn);
		textMessageListAdapter.setListItemAreaResourceID(R.id.messageListItemLayout, R.id.messageTitleTextArea, R.id.messageTitleBtnArea, R.id.messageListItemArea);
		textMessageListAdapter.setListItemTriangleViewResourceID(R.id.inboundTriangleView, R.id.outBoundTriangleView);
		textMessageListAdapter.setListItemShapeResoureceID(R.drawable.messagelist_item_selector_shape, R.drawable.in_message_item_backgnd_shape, R.drawable.out_message_item_backgnd_shape);
		textMessageListAdapter.setListItemTriangleShapeResourceID(R.drawable.message_item_triangle_selector_shape, R.drawable.in_message_item_triangle_shape, R.drawable.out_message_item_triangle_shape);
		
		return textMessageListAdapter;
	}
	
	@Override
	public ConfigGroupListAdapter getGroupListAdapter(List<GroupInfo> groupList) {	
		ConfigGroupListAdapter configGroupListAdapter = new ConfigGroupListAdapter(this, R.layout.config_group_list_item, groupList);
		configGroupListAdapter.setListItemFieldResourceID(R.id.configGID, R.id.configGroupName);
		
		return configGroupListAdapter;
	}
}
