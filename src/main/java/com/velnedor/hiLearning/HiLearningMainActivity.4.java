/*
 * Builds the student-side main screen: it looks up the layout's views, creates the helper handlers
 * behind them and attaches the click listeners. initializeUI must run first, because
 * initializeNetworkDependentUI reads the drag layouts and widths it stores, and setUIListener
 * attaches listeners to the buttons it finds. Before initializeUI runs, versionName must be
 * non-null, and cameraSizeInfoDetector must be set before setBottomPanelListener runs. One
 * pageContentSynchronizer and one textViewStackHandler are shared by the text, drag-panel and
 * message handlers. The single ebookClient created with the activity is shared by every network
 * dialog handler.
 */
package com.velnedor.hiLearning;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnedor.barCode.interfaceDef.ZxingBarCodeInterface;
import com.velnedor.clipboard.ClipboardHandler;
import com.velnedor.commonInterface.CommonDefineInterface;
import com.velnedor.commonUI.dragImage.DragImageView;
import com.velnedor.commonUI.scribbleViewV2.ScribbleViewBuilder;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.core.CameraSizeInfoDetector;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.hiLearning.login.LoginDialogHandler;
import com.velnedor.hiLearning.messageUI.SendNRecvMessageDialogHandler;
import com.velnedor.hiLearning.metadata.PageContentSynchronizer;
import com.velnedor.hiLearning.oldLogin.AlterLoginDialogHandler;
import com.velnedor.hiLearning.oldLogin.AlterSettingDialogHandler;
import com.velnedor.hiTeach.EBookFTPClient;
import com.velnedor.hiTeach.EBookHTTPClient;
import com.velnedor.hiTeach.interfaceDef.HiTeachInterface;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClient;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClientInterface;
import com.velnedor.hiTeachClient.metadata.TextMessageSynchronizer;
import com.velnedor.ixroZa.IxroZaDialogHandler;
import com.velnedor.network.interfaceDef.UDPInterface;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.UIHelper;

/**
 * The activity is handed to nearly every handler built below as its first argument, so one object
 * acts as their context and their common callback target.
 */
public class HiLearningMainActivity extends Activity implements HiTeachClient, HiTeachClientInterface,
																												HiTeachInterface, GraphicInterface, ZxingBarCodeInterface,
																												CommonDefineInterface, UDPInterface, CommonInterface {
	private boolean isDebugMode = false;
	/**
	 * Passed to ScribbleViewBuilder, which gets both the normal and the async scribble layouts;
	 * when true, setBottomPanelListener also hides the undo and redo buttons.
	 */
	private boolean isAsyncDraw = false;
	private boolean isAlterScribbleDrawMode = false;
	/**
	 * Width limit passed to both textViewStackHandler and sendNRecvMessageDialogHandler, so
	 * stacked text views and message views share the same maximum width.
	 */
	private int draggableViewMaxWidth;
	private String versionName;
	private CameraSizeInfoDetector cameraSizeInfoDetector;
		
	// Internal Class
	private LoginDialogHandler loginDialogHandler;
	private AlterSettingDialogHandler settingDialogHandler;
	private AlterLoginDialogHandler alterLoginDialogHandler;
	private IRSDialogHandler irsDialogHandler;
	private IxroZaDialogHandler irsNoteDialogHandler;
	private SendNRecvMessageDialogHandler sendNRecvMessageDialogHandler;
	/**
	 * Built when the activity is constructed, before any initialize method, so the IRS, IRS note,
	 * message and understand handlers all receive this same instance.
	 */
	private EBookHTTPClient ebookClient = new EBookHTTPClient();
	private EBookFTPClient uploadFTPClient;
	private PageContentSynchronizer pageContentSynchronizer;
	private TextMessageSynchronizer textMessageSynchronizer;
	private TextViewStackHandler textViewStackHandler;
	private ScribbleViewBuilder scribbleViewBuilder;
	private BottomPanelPressedStateHandler bottomPanelPressedStateHandler;
	private SideMenuHandler sideMenuHandler;
	private ScaleImageLayoutHandler scaleImageLayoutHandler;
	
	private DragPanelBuilder dragPanelBuilder;
	
	private DragTextEditDialogHandler dragTextEditDialogHandler;
	
	private ClipboardHandler clipboardHandler;
	
	private SendUnderstandHandler sendUnderstandHandler;

	// Basic UI
	private ImageView pageImageView;
	private DragImageView dragImageCompositeView;
	private LinearLayout blackScreenLayout;
	private LinearLayout sendTextDragLayout;
	private LinearLayout textBoxEditorDragLayout;
	private LinearLayout irsDialogDragLayout;
	/**
	 * Copied from the XML layout params, so it is a pixel size or a negative constant such as
	 * MATCH_PARENT or WRAP_CONTENT; it is later handed to irsDialogHandler along with the note
	 * handler.
	 */
	private int irsDialogDragLayoutWidth;
	private LinearLayout irsNoteDragLayout;
	/**
	 * Captured the same way from irsNoteDragLayout and passed to the IxroZaDialogHandler
	 * constructor.
	 */
	private int irsNoteDragLayoutWidth;
	private TextView hintMessageBar;
	private TextView sidText;
	private TextView nameText;
	private TextView groupNameText;
	private TextView pageNumText;
	private ProgressBar hintProgressBar;
	private TextView workbookImposeName;
	private TextView galleryPathText;
	private TextView uploadFilePathText;
	
	// Toast Message
	private Toast toastMessage;
	
	// Bottom UI Panel
	private ImageButton prevBtn;
	private ImageButton uploadBtn;
	private ImageButton sendTextDialogBtn;
	private ImageButton sendIRSDialogBtn;
	private ImageButton sendUnderstandBtn;
	private ImageButton sendNotUnderstandBtn;
	private ImageButton cameraBtn;
	private ImageButton galleryBtn;
	private ImageButton undoBtn;
	private ImageButton redoBtn;
	private ImageButton cleanCurrentPageBtn;
	private ImageButton nextBtn;
	
	private LinearLayout understandBtnLayout;
		
	// Side Menu Panel
	private ImageButton settingMenuBtn;
	private ImageButton selectBtn;
	private ImageButton paintStyleMenuBtn;
	private ImageButton eraserMenuBtn;
	private ImageButton textBtn;
	private ImageButton paletteMenuBtn;
	private ImageButton addPageBtn;
	private ImageButton scaleMenuBtn;
	private ImageButton polygonMenuBtn;
	
	// Demo upload UI 
	private ImageButton demoUploadBtn;
	private ImageButton demoUploadAnimationBtn;
	private DemoUploadBtnAnimationCreator animationCreator;
	/**
	 * Only the fly-in and fly-out animations depend on the version: they stay null unless
	 * versionName ends with "TR", while both fade animations are always created.
	 */
	private Animation demoUploadFlyIn;
	private Animation demoUploadFlyOut;
	private Animation demoUploadFadeIn;
	private Animation demoUploadFadeOut;
	
	/**
	 * Runs only after pageContentSynchronizer, draggableViewMaxWidth, isDebugMode and isAsyncDraw
	 * hold their final values, because they are copied into the handlers here; changing them
	 * afterwards does not reach those handlers.
	 */
	private void initializeUI() {		
		// Initialize Widgets
		pageImageView = (ImageView) findViewById(R.id.pageImageView);
		dragImageCompositeView = (DragImageView) findViewById(R.id.imageCompositeView);
		
		textViewStackHandler = new TextViewStackHandler(HiLearningMainActivity.this, 
																										R.id.textImageStackLayout, 
																										R.layout.stack_text_view, 
																										R.id.stackTextView, 
																										R.id.stackTextViewLayout,
																										pageContentSynchronizer);
		textViewStackHandler.setViewMaxWidth(draggableViewMaxWidth);
		textViewStackHandler.setDebugMode(this.isDebugMode);
		
		scribbleViewBuilder = new ScribbleViewBuilder(HiLearningMainActivity.this, 
																									isAsyncDraw, 
																									R.id.scribbleViewDockLayout, 
																									R.layout.scribble_view,
																									R.layout.async_scribble_view,
																									R.id.scribbleView, 
																									R.id.scribblePreviewDockLayout,
																									R.layout.async_scribble_preview,
																									R.id.scribblePreview);
		// Drawing starts as soon as the scribble view is built, before any listeners are attached.
		scribbleViewBuilder.startDraw();
		
		// Initialize UI objects.
		blackScreenLayout = (LinearLayout) findViewById(R.id.blackScreenLayout);
		// Returning true consumes every touch, so while this layout is visible nothing underneath
		// it receives touches.
		blackScreenLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		sendTextDragLayout = (LinearLayout) findViewById(R.id.sendTextDragLayout);
		textBoxEditorDragLayout = (LinearLayout) findViewById(R.id.textBoxEditorDragLayout);
		
		irsDialogDragLayout = (LinearLayout) findViewById(R.id.irsDialogDragLayout);
		// The widths are read from layout params, not from measured sizes, because no layout pass
		// has happened yet during initialization.
		ViewGroup.LayoutParams dragLayoutParams = irsDialogDragLayout.getLayoutParams();
		irsDialogDragLayoutWidth = dragLayoutParams.width;
		
		irsNoteDragLayout = (LinearLayout) findViewById(R.id.irsNoteDragLayout);
		irsNoteDragLayoutWidth = irsNoteDragLayout.getLayoutParams().width;
		
		sidText = (TextView) findViewById(R.id.sidText);
		nameText = (TextView) findViewById(R.id.nameText);
		groupNameText = (TextView) findViewById(R.id.groupNameText);
		
		pageNumText = (TextView) findViewById(R.id.pageNumText);
		hintProgressBar = (ProgressBar) findViewById(R.id.workProgressBar);
		hintMessageBar = (TextView) findViewById(R.id.hintMessageBar);
		workbookImposeName = (TextView) findViewById(R.id.workbookImposeName);
		
		galleryPathText = (TextView) findViewById(R.id.galleryPathText);
		// These path views stay hidden; their text-change listeners react whenever other code sets
		// a new path.
		galleryPathText.setVisibility(View.GONE);
		galleryPathText.addTextChangedListener(galleryPathTextOnChangedListener);
		
		uploadFilePathText = (TextView) findViewById(R.id.uploadFilePathText);
		uploadFilePathText.setVisibility(View.GONE);
		uploadFilePathText.addTextChangedListener(uploadFilePathTextOnChangedListener);
		
		// Initialize Bottom UI Button
		prevBtn = (ImageButton) findViewById(R.id.prevBtn);
		uploadBtn = (ImageButton) findViewById(R.id.uploadBtn);
		sendTextDialogBtn = (ImageButton) findViewById(R.id.sendTextDialogBtn);
		sendIRSDialogBtn = (ImageButton) findViewById(R.id.sendIRSDialogBtn);
		sendUnderstandBtn = (ImageButton) findViewById(R.id.understandBtn);
		sendNotUnderstandBtn = (ImageButton) findViewById(R.id.notUnderstandBtn);
		understandBtnLayout = (LinearLayout) findViewById(R.id.understandLayout);
		cameraBtn = (ImageButton) findViewById(R.id.cameraBtn);
		galleryBtn = (ImageButton) findViewById(R.id.galleryBtn);
		undoBtn = (ImageButton) findViewById(R.id.undoBtn);
		redoBtn = (ImageButton) findViewById(R.id.redoBtn);
		cleanCurrentPageBtn = (ImageButton) findViewById(R.id.cleanCurrentPageBtn);
		nextBtn = (ImageButton) findViewById(R.id.nextBtn);
		
		// Initialize Bottom Pressed State
		bottomPanelPressedStateHandler = new BottomPanelPressedStateHandler(this);
		// The pressed-state group is created after all twelve bottom buttons have been looked up.
		bottomPanelPressedStateHandler.createButtonPressedStateGroup();
		
		// Initialize Side Menu UI Button	
		settingMenuBtn = (ImageButton) findViewById(R.id.settingMenuBtn);
		selectBtn = (ImageButton) findViewById(R.id.selectBtn);
		paintStyleMenuBtn = (ImageButton) findViewById(R.id.paintStyleMenuBtn);
		eraserMenuBtn = (ImageButton) findViewById(R.id.eraserMenuBtn);
		textBtn = (ImageButton) findViewById(R.id.textBtn);
		paletteMenuBtn = (ImageButton) findViewById(R.id.paletteMenuBtn);
		addPageBtn = (ImageButton) findViewById(R.id.addPageBtn);
		scaleMenuBtn = (ImageButton) findViewById(R.id.scaleMenuBtn);
		polygonMenuBtn = (ImageButton) findViewById(R.id.polygonMenuBtn);
		
		// Initialize Side Menu Handler
		sideMenuHandler = new SideMenuHandler(this);
		sideMenuHandler.enableClickCanvasHideSideMenu(R.id.menuArea);
		sideMenuHandler.createMenuButtonPressedStateMap();
		// The paint-style button starts in the pressed state, so the side menu opens with drawing
		// selected.
		sideMenuHandler.changeMenuButtonPressedState(R.id.paintStyleMenuBtn);
		
		// Initialize Demo Upload UI
		demoUploadBtn = (ImageButton) (versionName.endsWith("TR") ?
																								findViewById(R.id.demoUploadBtn) : 
																								findViewById(R.id.demoUploadCircleBtn));
		demoUploadBtn.setClickable(false);
		
		prepareFileBrowserDialog();
		
		// Create Drag Panel Builder
		dragPanelBuilder = new DragPanelBuilder(this);
		dragPanelBuilder.setDebugMode(this.isDebugMode);
		// The second argument is passed as null.
		dragPanelBuilder.prepareImageCompositeViewHandler(dragImageCompositeView, null);
		dragPanelBuilder.setPageContentSynchronizer(pageContentSynchronizer);
		
		// Create Text Edit Dialog Handler
		clipboardHandler = new ClipboardHandler(this);
		dragTextEditDialogHandler = new DragTextEditDialogHandler(this, 
																																		textBoxEditorDragLayout, 
																																		textViewStackHandler,
																																		pageContentSynchronizer);
		// The clipboard handler is created just above so the text editor has it before any text
		// box is edited.
		dragTextEditDialogHandler.setClipboardHandler(clipboardHandler);
		dragTextEditDialogHandler.setDebugMode(true);
		
		// Create Scale Image Layout Handler
		scaleImageLayoutHandler = new ScaleImageLayoutHandler(this);
		
		// Create Demo Upload Animation Handler
		demoUploadAnimationBtn = (ImageButton) findViewById(R.id.demoUploadAnimation);
		// getDimension returns pixels for the current screen density, so the animation start point
		// follows the dimens resource.
		float demoUploadBtnLeft = getResources().getDimension(R.dimen.demoUploadBtnLeft);
		float demoUploadBtnTop = getResources().getDimension(R.dimen.demoUploadBtnTop);
		animationCreator = new DemoUploadBtnAnimationCreator(demoUploadBtnLeft, demoUploadBtnTop);
		
		// Get all of the animation
		if (versionName.endsWith("TR")) {
			demoUploadFlyIn = animationCreator.createFlyInAnimation();
			demoUploadFlyOut = animationCreator.createFlyOutAnimation();
		}
		demoUploadFadeIn = animationCreator.createFadeInAnimation();
		demoUploadFadeOut = animationCreator.createFadeOutAnimation();
		
		// Clean All UI element
		sidText.setText("　");
		nameText.setText("　　　");
		groupNameText.setText("");
		pageNumText.setText("　　　");
		workbookImposeName.setText("　　　");
		
		// Create Toast Message
		toastMessage = Toast.makeText(this, null, Toast.LENGTH_SHORT);
		toastMessage.setGravity(Gravity.BOTTOM, 0, 0);
		// The dimension is read as a string such as "18.0sp" and its first two characters give 18.
		// The value must therefore begin with two digits, or parseInt throws
		// NumberFormatException.
		float toastTextSize = Integer.parseInt(getString(R.dimen.toastTextSize).substring(0, 2));
		UIHelper.adjustToastTextSize(toastMessage, toastTextSize);
	}
	
	/**
	 * Depends on initializeUI having set irsNoteDragLayout, irsNoteDragLayoutWidth,
	 * irsDialogDragLayout, irsDialogDragLayoutWidth, sendTextDragLayout and textViewStackHandler,
	 * and reads whatever uploadFTPClient and textMessageSynchronizer hold when it is called.
	 */
	private void initializeNetworkDependentUI() {		
		// Initialize Login Dialog
		loginDialogHandler = new LoginDialogHandler(this);
		loginDialogHandler.setDebugMode(this.isDebugMode);
		
		// Initialize Setting Dialog Handler
		settingDialogHandler = new AlterSettingDialogHandler(this);
		
		// Initialize Alternate Login dialog handler
		alterLoginDialogHandler = new AlterLoginDialogHandler(this);
		alterLoginDialogHandler.setDebugMode(this.isDebugMode);
		
		// Initialize IRS Note Dialog handler
		int irsNoteRight = -1;
		// The note handler is built before the IRS handler because irsDialogHandler receives it
		// through setIRSNoteDialogHandler.
		irsNoteDialogHandler = new IxroZaDialogHandler(this,
																										 irsNoteDragLayout,
																										 irsNoteDragLayoutWidth,
																										 irsNoteRight,
																										 true);
		irsNoteDialogHandler.setEbookClient(ebookClient);
		irsNoteDialogHandler.setUploadFTPClient(uploadFTPClient);
		// The note handler gets mainThreadHandler, so its work can be posted back to the UI
		// thread.
		irsNoteDialogHandler.setMainThreadHandler(mainThreadHandler);
		irsNoteDialogHandler.setAlterScribbleDrawMode(isAlterScribbleDrawMode);
		changeIRSDialogDragLayoutDimension(true);
		
		// Initialize IRS Dialog handler.
		irsDialogHandler = new IRSDialogHandler(this, irsDialogDragLayout);
		irsDialogHandler.setEBookHTTPClient(ebookClient);
		// The IRS handler receives the note handler together with the IRS layout width captured
		// earlier.
		irsDialogHandler.setIRSNoteDialogHandler(irsNoteDialogHandler, irsDialogDragLayoutWidth);
		
		// Initialize Send and Receive Message Dialog handler.
		sendNRecvMessageDialogHandler = new SendNRecvMessageDialogHandler(this,
																																sendTextDragLayout,
																																ebookClient,
																																textMessageSynchronizer,
																																textViewStackHandler,
																																pageContentSynchronizer);
		sendNRecvMessageDialogHandler.setViewMaxWidth(draggableViewMaxWidth);
		sendNRecvMessageDialogHandler.setDebugMode(this.isDebugMode);
		
		// Initialize Send Understand Handler
		sendUnderstandHandler = new SendUnderstandHandler(ebookClient);
	}
	
	/**
	 * Must run after initializeUI, since it attaches listeners to views that initializeUI looks
	 * up; run earlier, those fields would be null.
	 */
	private void setUIListener() {
		setBottomPanelListener();
		setSideBarPanelListener();
		pageNumText.setOnClickListener(pageNumTextOnClickListener);
		workbookImposeName.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				HiLearningMainActivity.this.displayWorkbookDialog();
			}
		});
		
		demoUploadBtn.setOnClickListener(demoUploadBtnOnClickListener);
	}
	
	/**
	 * All twelve bottom buttons share one listener, which has to tell them apart by the clicked
	 * view.
	 */
	private void setBottomPanelListener() {
		prevBtn.setOnClickListener(bottomPanelOnClickListener);
		uploadBtn.setOnClickListener(bottomPanelOnClickListener);
		sendTextDialogBtn.setOnClickListener(bottomPanelOnClickListener);
		sendIRSDialogBtn.setOnClickListener(bottomPanelOnClickListener);
		sendUnderstandBtn.setOnClickListener(bottomPanelOnClickListener);
		sendNotUnderstandBtn.setOnClickListener(bottomPanelOnClickListener);
		cameraBtn.setOnClickListener(bottomPanelOnClickListener);
		galleryBtn.setOnClickListener(bottomPanelOnClickListener);
		undoBtn.setOnClickListener(bottomPanelOnClickListener);
		redoBtn.setOnClickListener(bottomPanelOnClickListener);
		cleanCurrentPageBtn.setOnClickListener(bottomPanelOnClickListener);
		nextBtn.setOnClickListener(bottomPanelOnClickListener);
		
		// Hide the camera button when no usable camera is present.
		if (cameraSizeInfoDetector.getNumOfCamera() == 0) {
			cameraBtn.setVisibility(View.GONE);
		}
		
		if (!cameraSizeInfoDetector.isCameraServiceNormal()) {
			cameraBtn.setVisibility(View.GONE);
			CommonLogger.log("Hide camera button due to camera service abnormal!");
		}
		
		// Undo and redo are hidden in async draw mode, but they still keep their listeners.
		if (this.isAsyncDraw)
			undoBtn.setVisibility(View.GONE);
		
		if (this.isAsyncDraw)
			redoBtn.setVisibility(View.GONE);
	}
	
	/**
	 * The side buttons share sideBarPanelOnClickListener, except that the polygon button gets no
	 * listener.
	 */
	private void setSideBarPanelListener() {
		settingMenuBtn.setOnClickListener(sideBarPanelOnClickListener);
		// A long press on the settings button opens the version dialog; returning true consumes
		// the long press so no click follows it.
		settingMenuBtn.setOnLongClickListener(new View.OnLongClickListener() {		
			@Override
			public boolean onLongClick(View v) {
				HiLearningMainActivity.this.displayVersionDialog();
				return true;
			}
		});
		selectBtn.setOnClickListener(sideBarPanelOnClickListener);
		paintStyleMenuBtn.setOnClickListener(sideBarPanelOnClickListener);
		eraserMenuBtn.setOnClickListener(sideBarPanelOnClickListener);
		textBtn.setOnClickListener(sideBarPanelOnClickListener);
		paletteMenuBtn.setOnClickListener(sideBarPanelOnClickListener);
		addPageBtn.setOnClickListener(sideBarPanelOnClickListener);
		scaleMenuBtn.setOnClickListener(sideBarPanelOnClickListener);
		
		// The polygon menu is hidden.
		polygonMenuBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Clicks upload the demo page only while isOffline is false; when offline the click does
	 * nothing.
	 */
	private View.OnClickListener demoUploadBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isOffline) 
				uploadDemoPage();
		}
	};
}
