package com.velnedor.hiLearningProduct;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.velnedor.barcode.interfacedef.ZxingBarCodeInterface;
import com.velnedor.clipboard.ClipboardHandler;
import com.velnedor.commonui.dragimage.DragImageView;
import com.velnedor.commonui.scribbleviewv2.ScribbleViewBuilder;
import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiLearningProduct.login.LoginDialogHandler;
import com.velnedor.hiLearningProduct.messageUI.SendNRecvMessageDialogHandler;
import com.velnedor.hiLearningProduct.metadata.PageContentSynchronizer;
import com.velnedor.hiLearningProduct.oldLogin.AlterLoginDialogHandler;
import com.velnedor.hiteach.EBookFTPClient;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;
import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;
import com.velnedor.hiteachclient.metadata.TextMessageSynchronizer;
import com.velnedor.network.interfacedef.UDPInterface;

import ixroZa.IxroZaDialogHandler;

/**
 * Main screen. It finds every view once in initializeUI, builds the network-bound dialogs in
 * initializeNetworkDependentUI, and then attaches listeners in setUIListener. Each step reads
 * fields that the step before it assigns.
 */
public class HiLearningMainActivity extends Activity implements HiTeachClient, HiTeachClientInterface, HiTeachInterface, GraphicInterface, ZxingBarCodeInterface, CommonDefineInterface, UDPInterface, CommonInterface {
    
    private SendNRecvMessageDialogHandler sendNRecvMessageDialogHandler;
    private IRSDialogHandler irsDialogHandler;
    private IxroZaDialogHandler irsNoteDialogHandler;
    private DragTextEditDialogHandler dragTextEditDialogHandler;
    private SideMenuHandler sideMenuHandler;
    private DragPanelBuilder dragPanelBuilder;
    private DemoUploadBtnAnimationCreator animationCreator;
    private LoginDialogHandler loginDialogHandler;
    private AlterLoginDialogHandler alterLoginDialogHandler;
    private ScaleImageLayoutHandler scaleImageLayoutHandler;
    private BottomPanelPressedStateHandler bottomPanelPressedStateHandler;
    private SendUnderstandHandler sendUnderstandHandler;
    private PageContentSynchronizer pageContentSynchronizer;
    private TextMessageSynchronizer textMessageSynchronizer;
    
	private ImageView pageImageView;
	private DragImageView dragImageCompositeView;
	private ImageButton prevBtn;
	private ImageButton nextBtn;
	private ImageButton undoBtn;
    private ImageButton redoBtn;
    private ImageButton cleanCurrentPageBtn;
	private ImageButton sendTextDialogBtn;
    private ImageButton sendIRSDialogBtn;
    private ImageButton sendUnderstandBtn;
    private ImageButton sendNotUnderstandBtn;
    private ImageButton addPageBtn;
    private ImageButton uploadBtn;
    private ImageButton galleryBtn;
    private ImageButton cameraBtn;
    private LinearLayout blackScreenLayout;
    private LinearLayout sendTextDragLayout;
    private LinearLayout irsDialogDragLayout;
    private LinearLayout irsNoteDragLayout;
    
    private LinearLayout understandBtnLayout;
    private TextView sidText;
    private TextView nameText;
    private TextView groupNameText;
    private TextView pageNumText;
    private ProgressBar hintProgressBar;
    private TextView hintMessageBar;
    private TextView workbookImposeName;

private Toast toastMessage;

    private Handler mainThreadHandler;
    
    private ImageButton demoUploadBtn;
    private ImageButton demoUploadAnimationBtn; //Animation
    
    private View.OnClickListener sideBarPanelOnClickListener;
    private View.OnClickListener bottomPanelOnClickListener;
    private View.OnClickListener pageNumTextOnClickListener;
    private View.OnClickListener demoUploadBtnOnClickListener;
    private TextWatcher galleryPathTextOnChangedListener;
    private TextWatcher uploadFilePathTextOnChangedListener;
    
    private ImageButton eraserMenuBtn;
    private ImageButton selectBtn;
    private ImageButton paintStyleMenuBtn;
    private ImageButton textBtn;
    private ImageButton paletteMenuBtn;
    private ImageButton scaleMenuBtn;
    private ImageButton polygonMenuBtn;
    private ImageButton settingMenuBtn;
    
    private Animation demoUploadFlyIn;
    private Animation demoUploadFlyOut;
    private Animation demoUploadFadeIn;
    private Animation demoUploadFadeOut;
    
    private ScribbleViewBuilder scribbleViewBuilder;
    
    private EBookFTPClient uploadFTPClient;
    /**
     * One client instance is shared by the note, IRS, message and understand handlers built in
     * initializeNetworkDependentUI.
     */
    private EBookHTTPClient ebookClient = new EBookHTTPClient();
    
    private TextView uploadFilePathText;
    private TextViewStackHandler textViewStackHandler;
    
    private int draggableViewMaxWidth;
    private int irsDialogDragLayoutWidth;
    private int irsNoteDragLayoutWidth;
    private String versionName;
    
    /**
     * These flags are read and passed by value while the handlers are built, so they must be set
     * before initializeUI runs. Changing them afterwards does not reach handlers that were already
     * built.
     */
    private boolean isDebugMode = false;
    private boolean isAsyncDraw = false;
    private boolean isAlterScribbleDrawMode = false;
    
 
	//=============================================================================
	// Private Method - Initialize
	//=============================================================================
 
	private void initializeUI() {
	    
		// pageContentSynchronizer, draggableViewMaxWidth and isDebugMode are handed to the
		// handlers below as they stand now, so they must already hold their final values.
		this.pageImageView = (ImageView)this.findViewById(R.id.pageImageView);

        this.dragImageCompositeView = (DragImageView)this.findViewById(R.id.imageCompositeView);
        this.textViewStackHandler = new TextViewStackHandler(
                this,
                R.id.textImageStackLayout,
                R.layout.stack_text_view,
                R.id.stackTextView,
                R.id.stackTextViewLayout,
                this.pageContentSynchronizer
                );
        this.textViewStackHandler.setViewMaxWidth(this.draggableViewMaxWidth);
        this.textViewStackHandler.setDebugMode(this.isDebugMode);
        
        this.scribbleViewBuilder = new ScribbleViewBuilder(
                this,
                this.isAsyncDraw,
                R.id.scribbleViewDockLayout,
                R.layout.scribble_view,
                R.layout.async_scribble_view,
                R.id.scribbleView,
                R.id.scribblePreviewDockLayout,
                R.layout.async_scribble_preview,
                R.id.scribblePreview
                );
        
        this.scribbleViewBuilder.startDraw();

		this.blackScreenLayout = (LinearLayout)this.findViewById(R.id.blackScreenLayout);
		// the black screen swallows every touch
    	blackScreenLayout.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			return true;
    		}		
    	});
	    
	    this.sendTextDragLayout = (LinearLayout)this.findViewById(R.id.sendTextDragLayout);

	    LinearLayout textBoxEditorDragLayout =
			    (LinearLayout)this.findViewById(R.id.textBoxEditorDragLayout);

	    this.irsDialogDragLayout = (LinearLayout)this.findViewById(R.id.irsDialogDragLayout);
	    
	    // LayoutParams.width is a pixel count only when the layout gives a fixed size.
	    // MATCH_PARENT and WRAP_CONTENT come back as negative constants. The value is read once
	    // here and is not refreshed if the params change later.
	    this.irsDialogDragLayoutWidth = this.irsDialogDragLayout.getLayoutParams().width;

	    this.irsNoteDragLayout = (LinearLayout)this.findViewById(R.id.irsNoteDragLayout);
	    
	    this.irsNoteDragLayoutWidth = this.irsNoteDragLayout.getLayoutParams().width;
	    
		//------- Bottom status bar above bottom panel
		this.sidText = (TextView)this.findViewById(R.id.sidText);
		this.nameText = (TextView)this.findViewById(R.id.nameText);        
		this.groupNameText = (TextView)this.findViewById(R.id.groupNameText);
		this.pageNumText = (TextView)this.findViewById(R.id.pageNumText);
		this.hintProgressBar = (ProgressBar)this.findViewById(R.id.workProgressBar);
		this.hintMessageBar = (TextView)this.findViewById(R.id.hintMessageBar);
		this.workbookImposeName = (TextView)this.findViewById(R.id.workbookImposeName);
        
		TextView galleryPathText = (TextView)this.findViewById(R.id.galleryPathText);
		galleryPathText.setVisibility(View.GONE);
		// The listener registered is whatever this field holds right now. Assigning the field
		// after initializeUI has no effect on this view.
		galleryPathText.addTextChangedListener(galleryPathTextOnChangedListener);
		
		this.uploadFilePathText = (TextView)this.findViewById(R.id.uploadFilePathText);
		this.uploadFilePathText.setVisibility(View.GONE);
		// As with galleryPathText, the listener field must be assigned before this method runs.
		this.uploadFilePathText.addTextChangedListener(
				uploadFilePathTextOnChangedListener);
		
		//------- Bottom Panel
		this.prevBtn = (ImageButton)this.findViewById(R.id.prevBtn);
		this.uploadBtn = (ImageButton)this.findViewById(R.id.uploadBtn);
		this.sendTextDialogBtn = (ImageButton)this.findViewById(R.id.sendTextDialogBtn);
		this.sendIRSDialogBtn = (ImageButton)this.findViewById(R.id.sendIRSDialogBtn);
        this.sendUnderstandBtn = (ImageButton)this.findViewById(R.id.understandBtn);
        this.sendNotUnderstandBtn = (ImageButton)this.findViewById(R.id.notUnderstandBtn);
        this.understandBtnLayout = (LinearLayout)this.findViewById(R.id.understandLayout);

			this.cameraBtn = (ImageButton)this.findViewById(R.id.cameraBtn);
			this.galleryBtn = (ImageButton)this.findViewById(R.id.galleryBtn);
            this.undoBtn = (ImageButton)this.findViewById(R.id.undoBtn);
            this.redoBtn = (ImageButton)this.findViewById(R.id.redoBtn);
            this.cleanCurrentPageBtn = 
            		(ImageButton)this.findViewById(R.id.cleanCurrentPageBtn);
			this.nextBtn = (ImageButton)this.findViewById(R.id.nextBtn);
            
        // This runs only after every bottom-panel button field above has been assigned.
        this.changeBottomPanelUIForOfflineMode(true);
        // The pressed-state group is created after the bottom-panel buttons are found.
        this.bottomPanelPressedStateHandler = new BottomPanelPressedStateHandler(this);
        this.bottomPanelPressedStateHandler.createButtonPressedStateGroup();

			//------- Side Menu
            this.settingMenuBtn = (ImageButton)this.findViewById(R.id.settingMenuBtn);
    		this.selectBtn = (ImageButton)this.findViewById(R.id.selectBtn);
            this.paintStyleMenuBtn = (ImageButton)this.findViewById(R.id.paintStyleMenuBtn);
            this.eraserMenuBtn = (ImageButton)this.findViewById(R.id.eraserMenuBtn);
            this.textBtn = (ImageButton)this.findViewById(R.id.textBtn);
            this.paletteMenuBtn = (ImageButton)this.findViewById(R.id.paletteMenuBtn);
            this.addPageBtn = (ImageButton)this.findViewById(R.id.addPageBtn);
            this.scaleMenuBtn = (ImageButton)this.findViewById(R.id.scaleMenuBtn);
            this.polygonMenuBtn = (ImageButton)this.findViewById(R.id.polygonMenuBtn);

		this.sideMenuHandler = new SideMenuHandler(this);
        this.sideMenuHandler.enableClickCanvasHideSideMenu(R.id.menuArea);
        this.sideMenuHandler.createMenuButtonPressedStateMap();
        // The side menu starts with the paint style button shown as pressed.
        this.sideMenuHandler.changeMenuButtonPressedState(R.id.paintStyleMenuBtn);
		
		//------- Demo Upload
        this.demoUploadBtn = 
                (ImageButton)this.findViewById(
                        this.versionName.endsWith("TR") ? 
                                R.id.demoUploadBtn : R.id.demoUploadCircleBtn);
        // setOnClickListener in setUIListener makes a view clickable again, so this only holds
        // until that method runs.
        this.demoUploadBtn.setClickable(false);

        this.prepareFileBrowserDialog();
		
		this.dragPanelBuilder = new DragPanelBuilder(this);
		this.dragPanelBuilder.setDebugMode(this.isDebugMode);
        this.dragPanelBuilder.prepareImageCompositeViewHandler(
                this.dragImageCompositeView, null);
        this.dragPanelBuilder.setPageContentSynchronizer(this.pageContentSynchronizer);

		ClipboardHandler clipboardHandler = new ClipboardHandler(this);
		clipboardHandler.cleanClipText();
		
		this.dragTextEditDialogHandler = 
				new DragTextEditDialogHandler(
						this, 
						textBoxEditorDragLayout, 
						this.textViewStackHandler,
						this.pageContentSynchronizer
						);
		this.dragTextEditDialogHandler.setClipboardHandler(clipboardHandler);
		this.dragTextEditDialogHandler.setDebugMode(true);
		
		//-------
		this.scaleImageLayoutHandler = new ScaleImageLayoutHandler(this);
		
		this.demoUploadAnimationBtn = 
		        (ImageButton)this.findViewById(R.id.demoUploadAnimation);
		float demoUploadAnimationBtnOffsetLeft = 
		        this.getResources().getDimension(R.dimen.demoUploadBtnLeft);
		float demoUploadAnimationBtnOffsetTop = 
                this.getResources().getDimension(R.dimen.demoUploadBtnTop);
		
		this.animationCreator = 
                new DemoUploadBtnAnimationCreator(
                        demoUploadAnimationBtnOffsetLeft,
                        demoUploadAnimationBtnOffsetTop
                );
		
		// The fly-in and fly-out animations exist only for "TR" versions. Elsewhere they stay
		// null, so any code using them must test the same suffix.
		if(this.versionName.endsWith("TR")) {
    		this.demoUploadFlyIn = 
    		        this.animationCreator.createFlyInAnimation();
    		this.demoUploadFlyOut = 
    		        this.animationCreator.createFlyOutAnimation();
		}
		this.demoUploadFadeIn = 
                this.animationCreator.createFadeInAnimation();
		this.demoUploadFadeOut = 
                this.animationCreator.createFadeOutAnimation();
		
		//------- 
        this.sidText.setText("\u3000");
        this.nameText.setText("\u3000\u3000\u3000");        
        this.groupNameText.setText("");
        this.pageNumText.setText("\u3000\u3000\u3000");
        this.workbookImposeName.setText("\u3000\u3000\u3000");
		
        //------- make UI float toast message
        this.toastMessage = 
                Toast.makeText(this, null, Toast.LENGTH_SHORT);    // set text later
        // Zero x and y offsets keep the toast flush with the bottom centre.
        this.toastMessage.setGravity(
                Gravity.BOTTOM, 
                0,
                0
        );
        
        Resources resourceHelper = this.getResources();
        // getDimension returns pixels. Dividing by density and truncating to int gives a whole
        // number, e.g. 25px / 1.5 = 16.67, which becomes 16.
        float textSize = 
                resourceHelper.getDimension(R.dimen.toastTextSize);
        float scaledDensitySize = 
                textSize / resourceHelper.getDisplayMetrics().density;
        float toastTextSize = 
                (int)scaledDensitySize;
        UIHelper.adjustToastTextSize(this.toastMessage, toastTextSize);
	}
	
	/**
	 * Must run after initializeUI. It uses irsNoteDragLayout, irsNoteDragLayoutWidth,
	 * irsDialogDragLayout, sendTextDragLayout and textViewStackHandler, which are all assigned
	 * there.
	 */
	private void initializeNetworkDependentUI() {
	    
	    this.loginDialogHandler = new LoginDialogHandler(this);
	    this.loginDialogHandler.setDebugMode(this.isDebugMode);
	    
        this.alterLoginDialogHandler = 
                new AlterLoginDialogHandler(this);
        this.alterLoginDialogHandler.setDebugMode(this.isDebugMode);
        
        this.irsNoteDialogHandler = 
                new IxroZaDialogHandler(
                        this, 
                        this.irsNoteDragLayout, 
                        this.irsNoteDragLayoutWidth,
                        -1, 
                        true
                        );
        // The FTP client, main thread handler and draw mode are passed as they are now. A field
        // that is still null here stays null inside the note handler.
        this.irsNoteDialogHandler.setEbookClient(this.ebookClient);
        this.irsNoteDialogHandler.setUploadFTPClient(this.uploadFTPClient);
        this.irsNoteDialogHandler.setMainThreadHandler(this.mainThreadHandler);
        this.irsNoteDialogHandler.setAlterScribbleDrawMode(this.isAlterScribbleDrawMode);
        
        // This is called before IRSDialogHandler takes the layout. The width passed at the next
        // step is the value read in initializeUI, not one re-read after this call.
        this.changeIRSDialogDragLayoutDimension(true);
        
        this.irsDialogHandler = 
                new IRSDialogHandler(this, this.irsDialogDragLayout);
        this.irsDialogHandler.setEBookHTTPClient(this.ebookClient);
        this.irsDialogHandler.setIRSNoteDialogHandler(this.irsNoteDialogHandler, this.irsDialogDragLayoutWidth);
		
		this.sendNRecvMessageDialogHandler =
				new SendNRecvMessageDialogHandler(
						this, 
						this.sendTextDragLayout,
						this.ebookClient,
						this.textMessageSynchronizer,
						this.textViewStackHandler,
						this.pageContentSynchronizer);
        this.sendNRecvMessageDialogHandler.setViewMaxWidth(this.draggableViewMaxWidth);
		
		this.sendNRecvMessageDialogHandler.setDebugMode(this.isDebugMode);
		
	    // Shares the same ebookClient as the dialogs above.
	    this.sendUnderstandHandler = new SendUnderstandHandler(this.ebookClient);
	}
	
	/**
	 * Must run after initializeUI, because every button and text field used here is assigned
	 * there. Each listener field also needs to be set beforehand.
	 */
	private void setUIListener() {
    
		//========== Bottom Panel ================        
	    this.setBottomPanelListener();
        
        //========== Side Menu Panel ================
	    this.setSideBarPanelListener();
        
        //========== Bottom status bar above bottom panel ================
        this.pageNumText.setOnClickListener(this.pageNumTextOnClickListener);
        // Tapping the workbook name opens the workbook dialog.
        this.workbookImposeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayWorkbookDialog();
            }
        });
        //========== Demo Upload ================
        this.demoUploadBtn.setOnClickListener(this.demoUploadBtnOnClickListener);
	}
	
    //=============================================================================
	// Private Method - Others
	//=============================================================================

    private void setBottomPanelListener() {
        //------- Bottom Panel		        
        this.prevBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.uploadBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.sendTextDialogBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.sendIRSDialogBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.sendUnderstandBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.sendNotUnderstandBtn.setOnClickListener(this.bottomPanelOnClickListener);
		this.cameraBtn.setOnClickListener(this.bottomPanelOnClickListener);
		this.galleryBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.undoBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.redoBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.cleanCurrentPageBtn.setOnClickListener(this.bottomPanelOnClickListener);
        this.nextBtn.setOnClickListener(this.bottomPanelOnClickListener);
        
        // Undo and redo are hidden in async draw mode, but their click listeners are still
        // attached above.
        if(this.isAsyncDraw) {
            this.undoBtn.setVisibility(View.GONE);
        }

        if(this.isAsyncDraw) {
            this.redoBtn.setVisibility(View.GONE);
        }
    }
    
    private void setSideBarPanelListener() {
        
        this.settingMenuBtn.setOnClickListener(this.sideBarPanelOnClickListener);
        // Returning true consumes the long press, so the click listener on this button does not
        // also fire.
        this.settingMenuBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                displayVersionDialog();
                return true;
            }
        });
        this.selectBtn.setOnClickListener(this.sideBarPanelOnClickListener);
        this.paintStyleMenuBtn.setOnClickListener(this.sideBarPanelOnClickListener);
        this.eraserMenuBtn.setOnClickListener(this.sideBarPanelOnClickListener);
        this.textBtn.setOnClickListener(this.sideBarPanelOnClickListener);
        this.paletteMenuBtn.setOnClickListener(this.sideBarPanelOnClickListener);
		this.addPageBtn.setOnClickListener(this.sideBarPanelOnClickListener);
		this.scaleMenuBtn.setOnClickListener(this.sideBarPanelOnClickListener);
        // The polygon button is hidden and gets no listener.
        this.polygonMenuBtn.setVisibility(View.GONE);
    }
    

}
