package com.velnedor.hiLearning;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.commonUI.DraggableDialog;
import com.velnedor.device.VersionInfo;
import com.velnedor.hiTeach.EBookHTTPClient;
import com.velnedor.hiTeach.metadata.IRSNote;
import com.velnedor.ixroZa.IxroZaDialogHandler;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.ResourceUtil;

/**
 * Draggable keypad dialog. Digits 0 to 9 are sent to the eBook server, or recorded into the IRS
 * note instead while the note panel is open.
 */
public class IRSDialogHandler extends DraggableDialog implements View.OnClickListener {
    /**
     * Client for communicating with eBook server
     */
    private EBookHTTPClient ebookClient;
    
    /**
     * Whether the app is in offline mode
     * IRS button will not send anything in this mode
     */
    private boolean isOfflineMode = false;
    private TextView digitText;
    /**
     * This width is applied to the drag layout while the note panel is open. It is set together
     * with the note handler.
     */
    private int irsDialogDragLayoutWidth;
    
    private IxroZaDialogHandler irsNoteDialogHandler;
    private IRSNote irsNote = new IRSNote();
    /**
     * Only the note button flips this. While it is true, digits go to the note rather than the
     * server, and loadDialog also loads the note dialog.
     */
    private boolean irsNoteOpened = false;
    private TextView irsSidText;
    
    /**
     * @param context
     * @param uiDragLayout
     */
    public IRSDialogHandler(Context context, LinearLayout uiDragLayout) {
    	super(context, uiDragLayout);
    }
    
    /**
     * @param context
     * @param uiDragLayout
     * @param uiDragLayoutWidth
     * @param uiDragLayoutHeight
     */
    public IRSDialogHandler(Context context, LinearLayout uiDragLayout, int uiDragLayoutWidth, int uiDragLayoutHeight) {
    	super(context, uiDragLayout, uiDragLayoutWidth, uiDragLayoutHeight);
    }
    
    public void setEBookHTTPClient(EBookHTTPClient ebookClient) {
        this.ebookClient = ebookClient;
    }
    
    /**
     * Call this before the note button is used, because toggling the note panel dereferences the
     * handler and applies this width.
     */
    public void setIRSNoteDialogHandler(IxroZaDialogHandler irsNoteDialogHandler, int irsDialogDragLayoutWidth) {
    	this.irsNoteDialogHandler = irsNoteDialogHandler;
    	this.irsDialogDragLayoutWidth = irsDialogDragLayoutWidth;
    }
    
    /**
     * Method for setting whether the app is in offline mode
     * If the app is in offline mode, the IRS button will not send anything
     * @param offlineMode app is in offline mode or not
     */
    public void setOfflineMode(boolean offlineMode) {
        this.isOfflineMode = offlineMode;
    }
    
    @Override
	public void setDragBoundary(boolean fullScreenDraggable) {
    	// A new Point is built on every call from dragLayoutSize, so the layout dimension must be
    	// set before this runs.
    	dragBoundary = new Point();
    	
    	if (fullScreenDraggable) {
			// Example: a layout 1280 wide with a 60 wide button and paddings of 10 and 10 gives
			// dragBoundary.x = 1280 - 80 = 1200.
			int sideBarButtonWidth = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonWidth);
			int sideBarButtonLeftPadding = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonLeftPadding);
			int sideBarButtonRightPadding = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonRightPadding);
			int bottomPanelButtonHeight = ResourceUtil.getResourceInteger(context, R.dimen.bottomPanelButtonHeight);
			
			//for full screen mode, dragBoundary.x leaves room for the side bar button and its paddings
			dragBoundary.x = dragLayoutSize.x - (sideBarButtonWidth + sideBarButtonLeftPadding + sideBarButtonRightPadding);
			//for full screen mode, dragBoundary.y leaves room for the bottom panel button
			dragBoundary.y = dragLayoutSize.y - bottomPanelButtonHeight;
		} else {
			//for non full screen mode, dragBoundary.x should be the same as dragLayoutSize.x
			dragBoundary.x = dragLayoutSize.x;
			//for non full screen mode, dragBoundary.y should be the same as dragLayoutSize.y
			dragBoundary.y = dragLayoutSize.y;
		}
	}
    
	@Override
	public void initializeUI() {
		// The SID view is bound before updateDisplaySID, which writes into it.
		irsSidText = (TextView) uiDragLayout.findViewById(R.id.irsSidText);
		updateDisplaySID();
	}
    
    public void updateDisplaySID() {
    	// Nothing happens while the dialog is not created, so this can be called at any time. The
    	// context must be a HiLearningMainActivity.
    	if (isDialogCreated) {
    		String sidTitle = context.getText(R.string.irs_sid_title).toString();
    		irsSidText.setText(sidTitle + " " + ((HiLearningMainActivity) context).getRosterID());
    	}
	}
    
    @Override
    public void setUIListener() {
    	digitText = (TextView) uiDragLayout.findViewById(R.id.digitText);
        
        Button digit0_btn = (Button) uiDragLayout.findViewById(R.id.digit0_btn);
        Button digit1_btn = (Button) uiDragLayout.findViewById(R.id.digit1_btn);
        Button digit2_btn = (Button) uiDragLayout.findViewById(R.id.digit2_btn);
        Button digit3_btn = (Button) uiDragLayout.findViewById(R.id.digit3_btn);
        Button digit4_btn = (Button) uiDragLayout.findViewById(R.id.digit4_btn);
        Button digit5_btn = (Button) uiDragLayout.findViewById(R.id.digit5_btn);
        Button digit6_btn = (Button) uiDragLayout.findViewById(R.id.digit6_btn);
        Button digit7_btn = (Button) uiDragLayout.findViewById(R.id.digit7_btn);
        Button digit8_btn = (Button) uiDragLayout.findViewById(R.id.digit8_btn);
        Button digit9_btn = (Button) uiDragLayout.findViewById(R.id.digit9_btn);
        Button up_btn = (Button) uiDragLayout.findViewById(R.id.up_btn);
        Button down_btn = (Button) uiDragLayout.findViewById(R.id.down_btn);
        Button closeIRSBtn = (Button) uiDragLayout.findViewById(R.id.closeIRSBtn);
        Button showIRSNoteBtn = (Button) uiDragLayout.findViewById(R.id.showIRSNoteBtn);
        //Versions whose name ends with "TR" hide the IRS note button
        if (VersionInfo.getVersionName(context).endsWith("TR")) {
        	showIRSNoteBtn.setVisibility(View.INVISIBLE);
        }
        
        digit0_btn.setOnClickListener(this);
        digit1_btn.setOnClickListener(this);
        digit2_btn.setOnClickListener(this);
        digit3_btn.setOnClickListener(this);
        digit4_btn.setOnClickListener(this);
        digit5_btn.setOnClickListener(this);
        digit6_btn.setOnClickListener(this);
        digit7_btn.setOnClickListener(this);
        digit8_btn.setOnClickListener(this);
        digit9_btn.setOnClickListener(this);
        up_btn.setOnClickListener(this);
        down_btn.setOnClickListener(this);
        closeIRSBtn.setOnClickListener(this);
        showIRSNoteBtn.setOnClickListener(this);
    }
    
    @Override
    public void changeButtonPressedState(boolean state) {
        ((HiLearningMainActivity) context).changeBottomPanelPressedState(state);
    }
    
    /**
     * Override load dialog method
     * 1.Need to disable dragging and load the note dialog if the note dialog is opened
     * 2.Stop drawing DrawScribbleView
     * @param layoutResID
     * @param rootNodeID
     */
    @Override
    public void loadDialog(int layoutResID, int rootNodeID) {
    	// The base dialog is loaded first, so it exists before dragging is disabled and the note
    	// dialog is added.
    	super.loadDialog(layoutResID, rootNodeID);
    	
    	if (irsNoteOpened) {
    		super.enableDragging(false);
    		irsNoteDialogHandler.loadDialog(R.layout.irs_note, R.id.noteLayout);
    	}
    	((HiLearningMainActivity) context).stopDrawScribbleView();
    }
    
    /**
     * Override unload dialog method
     * 1.Start drawing DrawScribbleView as it would be stopped when loading dialog
     * 2.IRS note dialog needs to be unloaded if it's opened, and the IRS data is cleared.
     */
    @Override
    public void unloadDialog() {
    	// The note dialog is unloaded before the base dialog, and its pending digit is cleared.
    	// irsNoteOpened is left as it is, so the next load reopens the note panel.
    	if (irsNoteOpened) {
    		irsNoteDialogHandler.unloadDialog();
    		if (irsNote != null) {
    			irsNote.setIrsData("");
    		}
    	}
    	super.unloadDialog();
    	((HiLearningMainActivity) context).startDrawScribbleView();
    }
    
    /**
     * Toggles the dialog on its created state. The scribble preview is shown exactly while the
     * dialog is loaded.
     */
    public void handleButtonClick() {
        if (isDialogCreated) {
        	((HiLearningMainActivity) context).showDrawScribblrPreview(false);
            unloadDialog();
        } else {
        	((HiLearningMainActivity) context).showDrawScribblrPreview(true);
            loadDialog(R.layout.irs_dialog, R.id.irsDialogLayout);
        }
    }
    
    /**
     * Click listener for various UI elements
     * 1. Show current digit on top separator
     * 2. Send IRS to server using a dedicated thread
     * 3. Nothing is sent if the app is in offline mode
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.digit0_btn) {
            digitText.setText("0");
            sendIRS(0);
        } else if (viewId == R.id.digit1_btn) {
            digitText.setText("1");
            sendIRS(1);
        } else if (viewId == R.id.digit2_btn) {
            digitText.setText("2");
            sendIRS(2);
        } else if (viewId == R.id.digit3_btn) {
            digitText.setText("3");
            sendIRS(3);
        } else if (viewId == R.id.digit4_btn) {
            digitText.setText("4");
            sendIRS(4);
        } else if (viewId == R.id.digit5_btn) {
            digitText.setText("5");
            sendIRS(5);
        } else if (viewId == R.id.digit6_btn) {
            digitText.setText("6");
            sendIRS(6);
        } else if (viewId == R.id.digit7_btn) {
            digitText.setText("7");
            sendIRS(7);
        } else if (viewId == R.id.digit8_btn) {
            digitText.setText("8");
            sendIRS(8);
        } else if (viewId == R.id.digit9_btn) {
            digitText.setText("9");
            sendIRS(9);
        } else if (viewId == R.id.up_btn) {
            // Up and down only clear the shown digit; nothing is sent.
            digitText.setText("");
        } else if (viewId == R.id.down_btn) {
            digitText.setText("");
        } else if (viewId == R.id.closeIRSBtn) {
            unloadDialog();
        } else if (viewId == R.id.showIRSNoteBtn) {
        	handleShowIRSNoteDialog();
        }
    }
    
    /**
     * Update IRS Note's roster information
     * @param rosterID Current roster ID
     * @param rosterName Current roster display name
     */
    public void updateIRSNoteRosterInfo(int rosterID, String rosterName) {
    	// ebookClient must already be set, or this throws. The device OID is stored as a string.
    	irsNote.setDeviceOID(Integer.toString(ebookClient.getDeviceOID()));
    	irsNote.setRosterID(rosterID);
    	irsNote.setRosterName(rosterName);
    }

    /**
     * Send IRS button to eBook server via ebookClient
     * @param buttonID
     */
    private void sendIRS(final int buttonID) {
    	// An open note panel takes precedence over the offline and null-client checks: the digit
    	// is stored in the note and nothing is sent.
    	if (irsNoteOpened) {
    		irsNote.setIrsData(Integer.toString(buttonID));
    		irsNoteDialogHandler.setIRSNote(irsNote);
    	} else if (ebookClient == null || isOfflineMode) {
    		CommonLogger.log(getClass().getSimpleName(), "Ebook server object is null or in demo mode, no IRS sending!");
    	} else {
    		displayProgressDialogHint(R.string.sending);
    		// The request runs off the UI thread. The hint is shown before the thread starts and
    		// hidden when it ends, whatever the result.
    		new Thread() {
    	        @Override
    	        public void run() {
    	        	ebookClient.sendIRS(buttonID);
    	        	
    	        	// Any message ID other than 52000 is only logged with the client's exception
    	        	// message. There is no retry and no notice to the user.
    	        	if (ebookClient.getMessageID() != 52000) {
    	        		CommonLogger.log(IRSDialogHandler.this.getClass().getSimpleName(), "Send irs error = " + ebookClient.getExceptionMessage());
    	        	}
    	        	hideProgressDialogHint();
    	        }
    	    }.start();
    	}
    }
    
    private void handleShowIRSNoteDialog() {
    	// Every toggle rebuilds the dialog in the same order: unload, resize, recompute the
    	// boundary, reload. Open uses the fixed note width with a boundary equal to the layout
    	// size. Closed uses the full display width with the full-screen boundary.
    	unloadDialog();
    	irsNoteOpened = !irsNoteOpened;
    	if (irsNoteOpened) {
    		((HiLearningMainActivity) context).changeIRSDialogDragLayoutDimension(false);
    		// The layout dimension is set before setDragBoundary, because the boundary is computed
    		// from dragLayoutSize.
    		setDragLayoutDimension(irsDialogDragLayoutWidth, LayoutParams.MATCH_PARENT);
    		setDragBoundary(false);
    		loadDialog(R.layout.irs_dialog, R.id.irsDialogLayout);
    	} else {
    		((HiLearningMainActivity) context).changeIRSDialogDragLayoutDimension(true);
    		Point displayDimension = ((HiLearningMainActivity) context).getDisplayDimension();
    		setDragLayoutDimension(displayDimension.x, LayoutParams.MATCH_PARENT);
    		setDragBoundary(true);
    		loadDialog(R.layout.irs_dialog, R.id.irsDialogLayout);
    	}
    }
}
