package com.velnedor.hiLearningProduct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.velnedor.barcode.interfacedef.ZxingBarCodeInterface;
import com.velnedor.commonclient.adapter.ServiceListAdapter;
import com.velnedor.commonui.framework.ScribbleView;
import com.velnedor.commonui.scribbleviewv2.ScribbleViewBuilder;
import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.commonutils.file.FileBrowserDialogBuilder;
import com.velnedor.commonutils.utils.ResourceUtil;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiLearningProduct.login.LoginDialogHandler;
import com.velnedor.hiLearningProduct.messageUI.SendNRecvMessageDialogHandler;
import com.velnedor.hiLearningProduct.metadata.Page;
import com.velnedor.hiLearningProduct.metadata.PageContentSynchronizer;
import com.velnedor.hiLearningProduct.metadata.Workbook;
import com.velnedor.hiLearningProduct.metadata.WorkbookSpaceSynchronizer;
import com.velnedor.hiLearningProduct.metadata.WorkbookSynchronizer;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.GroupInfo;
import com.velnedor.hiteach.metadata.StudentInfo;
import com.velnedor.hiteachclient.adapter.ConfigGroupListAdapter;
import com.velnedor.hiteachclient.adapter.ConfigStudentListAdapter;
import com.velnedor.hiteachclient.adapter.TextMessageListAdapter;
import com.velnedor.hiteachclient.core.CheckServerStatusThread;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;
import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;
import com.velnedor.hiteachclient.metadata.TextMessage;
import com.velnedor.hiteachclient.metadata.UserInfoSynchronizer;
import com.velnedor.hiteachclient.widget.RosterSettingWidget;
import com.velnedor.network.UDPAccess;
import com.velnedor.network.interfacedef.UDPInterface;
import com.velnedor.network.metadata.HostServiceInfo;
import com.velnedor.network.metadata.HostServiceInfoCollector;
import java.util.List;

import ixroZa.IxroZaDialogHandler;

public class HiLearningMainActivity extends Activity
		implements
			HiTeachClient,
			HiTeachClientInterface,
			HiTeachInterface,
			GraphicInterface,
			ZxingBarCodeInterface,
			CommonDefineInterface,
			UDPInterface,
            CommonInterface{
	// env info
	private String versionName;
	private WifiManager wifiManager;
	
	// display info
	private Point deviceDimension;
	private Point canvasDimension;
	private int draggableViewMaxWidth;
	private float tabletToIWBRatio = 1.0f;	
	// dialog handlers for modes
	private CommonDialogHandler commonDialogHandler;
	private ConfigDialogHandler configDialogHandler;
	private IRSDialogHandler irsDialogHandler;
	private IxroZaDialogHandler irsNoteDialogHandler;
	private SendNRecvMessageDialogHandler sendNRecvMessageDialogHandler;
	
	private boolean isDebugMode = false;
	private boolean isAsyncDraw = false;
	private boolean isLockDevice = false;
	private boolean isBlackScreen = false;
	private boolean isLogin = false;
	private boolean universalWorkbookLoaded = false;

    private int editMode = 71001;

	// current workbook info
	private Workbook currentWorkbook;
	private int currentWorkbookNo;
	private String workbookPath;

	// current page info
	private int currentPageIndex = 0;

	// metadata info
	private String defaultPinCode;
	private String pinCode;
	private int httpTimeout;
	private int messageID;

	// main UI elements
	private ImageView pageImageView;
	private TextView workbookImposeName;
	private TextView hintMessageBar;
	private ProgressBar hintProgressBar;
	private LinearLayout blackScreenLayout;
	private TextView uploadFilePathText;

	// buttons
	private ImageButton nextBtn;
	private ImageButton prevBtn;
	private ImageButton cameraBtn;
	private ImageButton galleryBtn;
	private ImageButton undoBtn;
	private ImageButton redoBtn;
	private ImageButton sendIRSDialogBtn;
	private ImageButton sendUnderstandBtn;
	private ImageButton sendNotUnderstandBtn;
	private LinearLayout understandBtnLayout;

    // help UI element
    private DragTextEditDialogHandler dragTextEditDialogHandler;

	// draw UI elements
	private DragPanelBuilder dragPanelBuilder;
	private ScribbleViewBuilder scribbleViewBuilder;

	// dialog handlers
	private FileBrowserDialogBuilder fileBrowserDialogBuilder;
	private CommonDialogHandler workbookDialogHandler;
	private LoginDialogHandler loginDialogHandler;
	
	// support objects
	private Bitmap tempImage = null;
	private Page tempPage = null;
	private UserInfoSynchronizer userInfoSynchronizer;
	private WorkbookSpaceSynchronizer workbookSpaceSynchronizer;
	private WorkbookSynchronizer workbookSynchronizer;
	private PageContentSynchronizer pageContentSynchronizer;

	// services
	private CheckServerStatusThread checkServerStatusThread;
	private ServiceListAdapter serviceListAdapter;
	private HostServiceInfoCollector serviceInfoCollector;
	private UDPAccess UDPListener;

	// Hi Teach Info
	private int hiTeachMode = 0;
	private int hiTeachCompatibility = 61001;

	// helper element
	private SideMenuHandler sideMenuHandler;
    private TextViewStackHandler textViewStackHandler;

	/**
	 * Modes other than 62001, 62002 and 62003 leave the buttons as they are. The group name is
	 * cleared in mode 62002 or with compatibility 61002, whatever the buttons became.
	 */
	private void changeUIForHiTeachMode(){
		if(hiTeachMode == 62002){
			sendIRSDialogBtn.setVisibility(View.GONE);
			sendUnderstandBtn.setVisibility(View.GONE);
			sendNotUnderstandBtn.setVisibility(View.GONE);
			understandBtnLayout.setVisibility(View.GONE);
		}else if(hiTeachMode == 62001 ||
				hiTeachMode == 62003){
			sendIRSDialogBtn.setVisibility(View.VISIBLE);
			if(hiTeachCompatibility == 61002){
				sendUnderstandBtn.setVisibility(View.GONE);
				sendNotUnderstandBtn.setVisibility(View.GONE);
				understandBtnLayout.setVisibility(View.GONE);
			}else{
				sendUnderstandBtn.setVisibility(View.VISIBLE);
				sendNotUnderstandBtn.setVisibility(View.VISIBLE);
				understandBtnLayout.setVisibility(View.VISIBLE);			
			}			
		}
		if(hiTeachMode == 62002 ||
				hiTeachCompatibility == 61002){
			updateDisplayGroupName("");
		}
	}
	
	private void closePendingDialog() {
		displayAnimatedDemoUploadButton(false);
		irsDialogHandler.unloadDialog();
		sendNRecvMessageDialogHandler.unloadDialog();
	}
	
	private void hideUndoUI(boolean hide) {
		undoBtn.setVisibility(hide ? View.GONE : View.VISIBLE);
		redoBtn.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	private void hideProgressHintAndEnableButtons(){
		hintMessageBar.setText("");
		hintMessageBar.setVisibility(View.INVISIBLE);
		hintProgressBar.setVisibility(View.INVISIBLE);
		nextBtn.setEnabled(true);
		prevBtn.setEnabled(true);
		cameraBtn.setEnabled(true);
		galleryBtn.setEnabled(true);		
		// ImageView alpha runs from 0 to 255, so 255 makes the buttons fully opaque again.
		nextBtn.setAlpha(255);
		prevBtn.setAlpha(255);
		cameraBtn.setAlpha(255);
		galleryBtn.setAlpha(255);
		changeBottomPanelUIForOfflineMode(false);
	}
	
	private void displayVersionDialog() {
		String appInfo = "           Version " + versionName;
		appInfo += "\n\n     Copyright(C) 2013-2016, EXAMPLECO   \n"
				+ "            www.exampleco.example         \n                        ";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("          HiLearning Android");
		builder.setMessage(appInfo);
		builder.setPositiveButton(R.string.version_confirm_btn_text,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	
	private void lockInternetAccess(boolean lockDevice) {
		// Only the flag is recorded; this method itself blocks no network access.
		isLockDevice = lockDevice;
	}
	
	/**
	 * lightValue is a resource ID used as the overlay background, not a brightness number.
	 */
	private void enableBlackScreen(boolean enable, int lightValue) {
		blackScreenLayout.setBackgroundResource(lightValue);
		blackScreenLayout.invalidate();
		this.enableBlackScreen(enable);
	}

	/**
	 * Each handler is null-checked because it may not have been created yet. Only dialogs that are
	 * not closed are hidden or re-shown. The soft keyboards are hidden when the screen goes black
	 * but are not brought back when it is turned off.
	 */
	private void enableBlackScreen(boolean enable){
		if (enable) {			
			if (commonDialogHandler != null) {
				if (!commonDialogHandler.isClosed()) {
					commonDialogHandler.hideDialog(true);
				}
			}
			if (configDialogHandler != null) {
				if (!configDialogHandler.isClosed()) {
					configDialogHandler.hideDialog(true);
				}
			}
			if (fileBrowserDialogBuilder != null) {
				if (!fileBrowserDialogBuilder.isClosed()) {
					fileBrowserDialogBuilder.hideDialog(true);
				}
			}
			if(irsNoteDialogHandler != null){
				irsNoteDialogHandler.hideInputKeyboard();
			}
			if(dragTextEditDialogHandler != null){
				dragTextEditDialogHandler.hideInputKeyboard();
			}
		} else {
			if (commonDialogHandler != null) {
				if (!commonDialogHandler.isClosed()) {
					commonDialogHandler.hideDialog(false);
				}
			}
			if (configDialogHandler != null) {
				if (!configDialogHandler.isClosed()) {
					configDialogHandler.hideDialog(false);
				}
			}
			if (fileBrowserDialogBuilder != null) {
				if (!fileBrowserDialogBuilder.isClosed()) {
					fileBrowserDialogBuilder.hideDialog(false);
				}
			}
		}
		blackScreenLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
		isBlackScreen = enable;
	}
	
	/**
	 * The canvas gets its own Point, so later changes to canvasDimension leave deviceDimension as
	 * it was.
	 */
	private void initializeCanvasDimension() {
		deviceDimension = UIHelper.getCurrentDisplayDimension(this);
		canvasDimension = new Point();
		canvasDimension.x = deviceDimension.x;
		canvasDimension.y = deviceDimension.y;
	}

	/**
	 * The drag view may span the screen width minus one side bar button and its paddings. For
	 * example, 1280 - 96 - 8 - 8 = 1168.
	 */
	private void setInitialDraggableViewMaxWidth() {
		Point screenDim = UIHelper.getCurrentDisplayDimension(this);
		int cellWidth = ResourceUtil.getResourceInteger(this,
				R.dimen.sideBarButtonWidth);
		int cellPaddingLeft = ResourceUtil.getResourceInteger(this,
				R.dimen.sideBarButtonLeftPadding);
		int cellPaddingRight = ResourceUtil.getResourceInteger(this,
				R.dimen.sideBarButtonRightPadding);
		draggableViewMaxWidth = screenDim.x - cellWidth - cellPaddingLeft
				- cellPaddingRight;
	}

	/**
	 * Drawing starts or stops only in edit mode 71001. In mode 71002, set by
	 * changeToImageEditMode, these calls do nothing.
	 */
	public void startDrawScribbleView() {
		if (editMode == 71001)
			scribbleViewBuilder.startDraw();
	}

	public void stopDrawScribbleView() {
		if (editMode == 71001)
			scribbleViewBuilder.stopDraw();
	}

    public void showDrawScribblrPreview(boolean showBtn) {
        if (isAsyncDraw)
            scribbleViewBuilder.showPreview(showBtn);
    }

	public void hideDrawScribbleView(boolean showBtn) {
		if (isAsyncDraw)
			scribbleViewBuilder.hide(showBtn);
	}

    public void changeToClearScribbleEditMode(){
        changeToScribbleEditMode();
        scribbleViewBuilder.clearDraw();
    }

	/**
	 * With async drawing, undo and redo are hidden while scribbling and shown again in image edit
	 * mode.
	 */
	public void changeToScribbleEditMode(){
		editMode = 71001;
		sideMenuHandler.changeMenuButtonPressedState(R.id.paintStyleMenuBtn);
        scribbleViewBuilder.startDraw();
        textViewStackHandler.hideSelectedTextViewBorder(true);

        if(isAsyncDraw)
        	hideUndoUI(true);        
	}
    
	public void changeToImageEditMode(){
		editMode = 71002;
		sideMenuHandler.changeMenuButtonPressedState(R.id.selectBtn);
        scribbleViewBuilder.stopDraw();
        textViewStackHandler.hideSelectedTextViewBorder(false);
        
        if(isAsyncDraw)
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
	 * Returns null for an empty workbook. Otherwise it returns a mutable ARGB_8888 copy, so
	 * callers can draw on it without touching the bitmap shown in pageImageView.
	 */
	public Bitmap getCurrentPageBitmap() {
		// Cleared first so a bitmap from an earlier call is never returned.
		tempImage = null;
		
		if (currentWorkbook.getPageList().size() > 0) {
			try {
				tempImage = ((BitmapDrawable) (pageImageView.getDrawable()))
						.getBitmap();
				tempImage = tempImage.copy(Bitmap.Config.ARGB_8888, true);
			} catch (Exception ex) {
				tempPage = (Page) currentWorkbook.getPageList().get(
						currentPageIndex);
				tempImage = GraphicUtils.loadFileToBitmap(workbookPath
						+ tempPage.getFilename());
				messageID = GraphicUtils.getStaticMessageID();
			}
		}

		return tempImage;
	}

	public void saveDragImage() {
		dragPanelBuilder.hideDragPanel(true);
		dragPanelBuilder.saveDragImage();
	}

	public void unloadDragImage() {
		dragPanelBuilder.unloadDragPanel();
	}

	public void displayConfigPasswdDialog() {
		sideMenuHandler.hideSideMenu();
		
		String title = this.getText(R.string.login_pincode_title).toString();
		// A new handler replaces any previous one on every call. enableBlackScreen only acts on
		// the latest one.
		configDialogHandler = new ConfigDialogHandler(this, this.httpTimeout);
		configDialogHandler.setDebugMode(isDebugMode);
		configDialogHandler.createDialog(this, 201, title,
				this.hiTeachMode);
	}

	@Override
	public void displayLoginDialog(String inputID) {		
		// Does nothing until loginDialogHandler exists. A closed dialog is rebuilt, while an open
		// one just shows the new ID.
		if(loginDialogHandler != null){
			if(loginDialogHandler.isClosed()){
				loginDialogHandler.createDialog(inputID);
			}else{
				loginDialogHandler.showFrame(inputID);
			}
		}
	}

	@Override
	public void closeLoginDialog() {
		loginDialogHandler.closeDialog();
	}
	
	public void displayWorkbookDialog() {
		String title = this.getText(R.string.workbook_selection_title)
				.toString();
		sideMenuHandler.hideSideMenu();

		// Also replaced on every call, like the config dialog handler.
		workbookDialogHandler = new CommonDialogHandler(this);
		workbookDialogHandler.createDialog(this, 201,
				title);
	}

	public void displayFileUploadBrowserDialog() {
		displayFileBrowserDialog(3103, "/sdcard",
				uploadFilePathText);
	}

	public void loadUniversalWorkbook() {
		// Runs at most once per activity. It loads only in mode 62000 or when not logged in; later
		// calls do nothing even if those conditions change.
		if(!universalWorkbookLoaded){
			universalWorkbookLoaded = true;
			if(hiTeachMode == 62000 || !isLogin)
				loadWorkbook(currentWorkbookNo);
		}
	}
	
	public void loadCurrentWorkbook() {
		// In mode 62003 the workbook comes from the user's last saved choice rather than
		// currentWorkbookNo. setCurrentWorkbook stores that choice in the same mode.
		if(hiTeachMode == 62003){	
			loadWorkbook(userInfoSynchronizer.getLastWorkbookNo());
		}else{
			loadWorkbook(currentWorkbookNo);
		}			
	}
	
	public void loadWorkbook(int workbookNo) {
        printLog("HiLearningMainActivity - loadWorkbook:" + workbookNo);
		setCurrentWorkbook(workbookNo);
		updateWorkbookImposeName();
		closeLoadingDialog();
		closeLoginProgressDialog();		
	}
	public void setCurrentWorkbook(int workbookPosition){
		
		int workbookNo = workbookPosition;
		this.printLog("HiLearningMainActivity - setCurrentWorkbook:"+workbookNo);
		// Runs before clearCurrentView and before currentWorkbookNo changes, so the page being
		// saved is still the one from the previous workbook.
		updateAndSaveModifiedCurrentPage();		
		clearCurrentView();

		currentWorkbookNo = workbookNo;
		if (hiTeachMode == 62003) {
			userInfoSynchronizer.updateUserLastWorkbook(workbookNo);
		}

		// Workbook numbers are 1-based and the workbook space is 0-based, so workbook 1 reads
		// entry 0. If that entry is null, the view starts over with one new page at index 0.
		if (workbookSpaceSynchronizer.getWorkbook(workbookNo - 1) != null) {
			currentWorkbook = workbookSpaceSynchronizer.getWorkbook(workbookNo - 1);
			workbookSynchronizer.setCurrentWorkbookNo(workbookNo);			

            if (currentWorkbook.getPageList().size() > 0) {
            	// A workbook opens on its last page, not its first. With 5 pages the index is 4
            	// and the display reads page 5 of 5.
            	currentPageIndex = currentWorkbook.getPageList().size()-1;
                Page cuurentPage = (Page) currentWorkbook.getPageList().get(currentPageIndex);
                Bitmap currentBitmap = GraphicUtils.loadFileToBitmap(workbookPath+ cuurentPage.getFilename());

                // The bitmap already in the view is recycled before the new one is set. This keeps
                // two full page bitmaps from being held at once.
                BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
                pageImageView.setImageBitmap(currentBitmap);
                updateDisplayPageNum(currentPageIndex + 1, currentWorkbook.getPageList().size());

                // Text boxes are saved before the content folder path switches to the new page's
                // file. They are only reloaded when the page image loaded, so a failed load leaves
                // no text views from the new page.
                pageContentSynchronizer.saveTextBoxList();
                if (currentBitmap != null) {
                    pageContentSynchronizer.setPageContentFolderPath(
                            cuurentPage.getFilename());
                    pageContentSynchronizer.loadTextBoxList();
                    textViewStackHandler.loadAllTextViews();
                } else {
                    // A null bitmap leaves its reason in GraphicUtils' static message ID. That ID
                    // picks which hint is shown.
                    messageID = GraphicUtils.getStaticMessageID();
                    if(messageID == 54005)
                        displayHintMessage(R.string.memory_error_suggestion);
                    else
                        displayHintMessage(R.string.load_page_failure);
                }
            } else {
                // empty workbook: start with a new page
            	currentPageIndex = 0;
            	insertNewPage();
            }
        }else{
           this.currentPageIndex = 0;
           insertNewPage();
        }
		
		// Every workbook switch ends in scribble mode with the drawing cleared. Server command
		// processing is enabled only once the new workbook is in place.
		changeToClearScribbleEditMode();
		checkServerStatusThread.setEnableProcessCommand(true);
	}
	
	public void updateWorkbookImposeName(){		
		String[] workbookNames = getResources().getStringArray(R.array.workbookNameArray);		
		// Uses the same 1-based rule as the workbook space: currentWorkbookNo 3 shows
		// workbookNames[2]. A number of 0, or one beyond the array length, throws
		// ArrayIndexOutOfBoundsException.
		workbookImposeName.setText(workbookNames[currentWorkbookNo-1]);
	}

	public int getCurrentWorkbookNo() {
		return currentWorkbookNo;
	}

	public Bitmap[] getCurrentWorkbookShrinkImage() {
		return workbookSynchronizer.loadCurrentShrinkFiles();
	}

	public String[] getWorkbookNames() {
		String[] workbookNames;

		try {
			workbookNames = getResources().getStringArray(R.array.workbookNameArray);
		} catch (Resources.NotFoundException ex) {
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

	// NETWORK
	@Override
	public WifiManager getWifiManager() {
		return wifiManager;
	}

	@Override
	public UDPAccess getUDPListener() {
		return this.UDPListener;
	}

	@Override
	public ServiceListAdapter getServiceListAdapter() {
		// The service info list is re-initialized and a new adapter is built on every call.
		// updateServiceList only notifies the most recent adapter, and does nothing before the
		// first call.
		serviceInfoCollector.initializeServiceInfoList();
		List<HostServiceInfo> hostServiceInfoList = serviceInfoCollector.getServiceInfoList();
		this.serviceListAdapter = new ServiceListAdapter(this,
				R.layout.service_list_item, hostServiceInfoList);

		this.serviceListAdapter.setListItemFieldResourceID(R.id.className, R.id.hostName,
				R.id.userName);
		this.serviceListAdapter.setListItemHiddenFieldResourceID(
				R.id.hiddenHostIP, R.id.hiddenServicePort);

		return this.serviceListAdapter;
	}

	@Override
	public void updateServiceList() {
		if (serviceListAdapter != null) {
			serviceListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public TextMessageListAdapter getTextMessageListAdapter(List<TextMessage> categoryList) {
		TextMessageListAdapter listAdapter = new TextMessageListAdapter(this, R.layout.message_list_item,
				categoryList);
		listAdapter.setListItemFieldResourceID(R.id.messageTitleText,
				R.id.messageText, R.id.messageReuseBtn);
		listAdapter.setListItemAreaResourceID(R.id.messageListItemLayout, R.id.messageTitleTextArea,
				R.id.messageTitleBtnArea, R.id.messageListItemArea);
		listAdapter.setListItemTriangleViewResourceID(R.id.inboundTriangleView, R.id.outBoundTriangleView);
		listAdapter.setListItemShapeResoureceID(R.drawable.messagelist_item_selector_shape,
				R.drawable.in_message_item_backgnd_shape, R.drawable.out_message_item_backgnd_shape);
		listAdapter.setListItemTriangleShapeResourceID(R.drawable.message_item_triangle_selector_shape,
				R.drawable.in_message_item_triangle_shape, R.drawable.out_message_item_triangle_shape);
		return listAdapter;
	}

	@Override
	public ConfigGroupListAdapter getGroupListAdapter(List<GroupInfo> groupList) {
		ConfigGroupListAdapter listAdapter = new ConfigGroupListAdapter(this,
				R.layout.config_group_list_item, groupList);
		listAdapter.setListItemFieldResourceID(R.id.configGID, R.id.configGroupName);

		return listAdapter;
	}

	@Override
	public ConfigStudentListAdapter getStudentListAdapter(List<StudentInfo> studentList) {
		ConfigStudentListAdapter listAdapter = new ConfigStudentListAdapter(this,
				R.layout.config_student_list_item, studentList);
		listAdapter.setListItemFieldResourceID(R.id.configSID, R.id.configGender,
				R.id.configStudentName);
		listAdapter.setResourceID(R.drawable.man_symbol, R.drawable.woman_symbol);

		return listAdapter;
	}

    @Override
    public RosterSettingWidget getRosterSettingWidget(TextView sidField,
            Spinner genderSpinner, EditText nameField) {
        RosterSettingWidget rosterWidget = new RosterSettingWidget(this,
                sidField, genderSpinner, nameField, 999104, isDebugMode);
        rosterWidget.setRosterListTitleResID(R.string.sid_list_title,
                R.string.gid_list_title);
        rosterWidget.setRosterListItemFieldResID(R.id.configSID, R.id.configGID);
        
        return rosterWidget;
    }
}
