/*
 * A draggable dialog with a digit keypad that answers with one digit at a time. When the note
 * panel is closed, each digit is sent through the HTTP client on a worker thread, unless the
 * client is unset or offline mode is on. When the note panel is open, each digit is stored in a
 * shared note and handed to the note dialog handler instead. Toggling the note panel unloads and
 * reloads the dialog with a different width and drag boundary. Loading stops the activity's
 * scribble drawing and unloading restarts it, so the context must be a HiLearningMainActivity.
 */
package com.velnedor.hiLearningProduct;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.commonui.DraggableDialog;
import com.velnedor.commonutils.device.VersionInfo;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.ResourceUtil;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.metadata.IRSNote;

import ixroZa.IxroZaDialogHandler;

public class IRSDialogHandler extends DraggableDialog implements View.OnClickListener {
	/**
	 * When true, digit presses are only logged and never sent.
	 */
	private boolean isOfflineMode;
	
	/**
	 * Drag layout width applied while the note panel is open.
	 */
	private int irsDialogDragLayoutWidth;
	
	private EBookHTTPClient ebookClient;
	
	private IxroZaDialogHandler irsNoteDialogHandler;
	
	private TextView digitText;
	
	private TextView irsSidText;
	
	/**
	 * One note object reused across presses, holding roster details and the last digit.
	 */
	private IRSNote irsNote;
	
	/**
	 * Chooses the path in sendIRS, loadDialog and unloadDialog.
	 */
	private boolean irsNoteOpened;

	public IRSDialogHandler(Context context, LinearLayout dialogDisplayLayout) {
		super(context, dialogDisplayLayout);
		
		isOfflineMode = false;
		irsNote = new IRSNote();
		irsNoteOpened = false;
	}
	
	public IRSDialogHandler(Context context, LinearLayout dialogDisplayLayout, int uiDragLayoutWidth, int uiDragLayoutHeight) {
		super(context, dialogDisplayLayout, uiDragLayoutWidth, uiDragLayoutHeight);
		
		isOfflineMode = false;
		irsNote = new IRSNote();
		irsNoteOpened = false;
	}
	
	public void setEBookHTTPClient(EBookHTTPClient eBookClient) {
		this.ebookClient = eBookClient;
	}
	
	public void setIRSNoteDialogHandler(IxroZaDialogHandler irsNoteDialogHandler, int irsDialogDragLayoutWidth) {
		this.irsNoteDialogHandler = irsNoteDialogHandler;
		this.irsDialogDragLayoutWidth = irsDialogDragLayoutWidth;
	}
	
	public void setOfflineMode(boolean isOffline) {
		this.isOfflineMode = isOffline;
	}

	@Override
	public void setDragBoundary(boolean autoHide) {
		dragBoundary = new Point();
		
		if (autoHide) {
			int sidebarBarButtonWidth = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonWidth);
			int sidebarBarButtonLeftPadding = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonLeftPadding);
			int sidebarButtonRightPadding = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonRightPadding);
			int bottomPanelButtonHeight = ResourceUtil.getResourceInteger(context, R.dimen.bottomPanelButtonHeight);
			
			// Example: layout width 1280 with button width 60 and paddings 10 and 10 gives a
			// boundary of 1280 - 80 = 1200, which keeps the dialog clear of the sidebar buttons.
			dragBoundary.x = dragLayoutSize.x - (sidebarBarButtonWidth + sidebarBarButtonLeftPadding + sidebarButtonRightPadding);
			// Example: layout height 800 minus a 80 bottom panel button gives 720.
			dragBoundary.y = dragLayoutSize.y - bottomPanelButtonHeight;
		}
		else {
			dragBoundary.x = dragLayoutSize.x;
			dragBoundary.y = dragLayoutSize.y;
		}
	}
	
	@Override
	public void initializeUI() {
		// The view must be looked up before updateDisplaySID, which writes to it.
		irsSidText = (TextView) uiDragLayout.findViewById(R.id.irsSidText);
		updateDisplaySID();
	}
	
	public void updateDisplaySID() {
		// The guard lets outside callers refresh the ID while the dialog is unloaded, when
		// irsSidText is unset.
		if (isDialogCreated) {
			String sidStr = context.getText(R.string.irs_sid_title).toString();
			int rosterID = ((HiLearningMainActivity)context).getRosterID();
			
			irsSidText.setText(sidStr + " " + rosterID);
		}
	}
	
	@Override
	public void setUIListener() {
		// onClick writes to this view, so this lookup must run before any key press.
		digitText = (TextView) uiDragLayout.findViewById(R.id.digitText);
		
		Button digit0Btn = (Button) uiDragLayout.findViewById(R.id.digit0_btn);
		Button digit1Btn = (Button) uiDragLayout.findViewById(R.id.digit1_btn);
		Button digit2Btn = (Button) uiDragLayout.findViewById(R.id.digit2_btn);
		Button digit3Btn = (Button) uiDragLayout.findViewById(R.id.digit3_btn);
		Button digit4Btn = (Button) uiDragLayout.findViewById(R.id.digit4_btn);
		Button digit5Btn = (Button) uiDragLayout.findViewById(R.id.digit5_btn);
		Button digit6Btn = (Button) uiDragLayout.findViewById(R.id.digit6_btn);
		Button digit7Btn = (Button) uiDragLayout.findViewById(R.id.digit7_btn);
		Button digit8Btn = (Button) uiDragLayout.findViewById(R.id.digit8_btn);
		Button digit9Btn = (Button) uiDragLayout.findViewById(R.id.digit9_btn);
		
		Button upBtn = (Button) uiDragLayout.findViewById(R.id.up_btn);
		Button downBtn = (Button) uiDragLayout.findViewById(R.id.down_btn);
		
		Button closeIRSBtn = (Button) uiDragLayout.findViewById(R.id.closeIRSBtn);
		Button showIRSNoteBtn = (Button) uiDragLayout.findViewById(R.id.showIRSNoteBtn);
		
		String versionName = VersionInfo.getVersionName(context);
		// INVISIBLE keeps the button's layout space, and its click listener below is still set.
		if (versionName.endsWith("TR"))
			showIRSNoteBtn.setVisibility(View.INVISIBLE);
		
		digit0Btn.setOnClickListener(this);
		digit1Btn.setOnClickListener(this);
		digit2Btn.setOnClickListener(this);
		digit3Btn.setOnClickListener(this);
		digit4Btn.setOnClickListener(this);
		digit5Btn.setOnClickListener(this);
		digit6Btn.setOnClickListener(this);
		digit7Btn.setOnClickListener(this);
		digit8Btn.setOnClickListener(this);
		digit9Btn.setOnClickListener(this);
		
		upBtn.setOnClickListener(this);
		downBtn.setOnClickListener(this);
		
		closeIRSBtn.setOnClickListener(this);
		showIRSNoteBtn.setOnClickListener(this);
	}

	@Override
	public void changeButtonPressedState(boolean needPressed) {
		((HiLearningMainActivity)context).changeBottomPanelPressedState(needPressed);
	}

	@Override
	public void loadDialog(int layoutID, int dragLayoutID) {
		// The base load runs first so the layout exists before the note dialog is placed into its
		// noteLayout.
		super.loadDialog(layoutID, dragLayoutID);
		
		if (irsNoteOpened) {
			// While the note is shown, the dialog is fixed in place.
			super.enableDragging(false);
			irsNoteDialogHandler.loadDialog(R.layout.irs_note, R.id.noteLayout);
		}
		
		((HiLearningMainActivity)context).stopDrawScribbleView();
	}
	
	@Override
	public void unloadDialog() {
		if (irsNoteOpened) {
			// The note dialog comes down before the base unload and its stored digit is cleared,
			// so a reopened note starts empty.
			irsNoteDialogHandler.unloadDialog();
			if (irsNote != null)
				irsNote.setIrsData("");
		}
		
		super.unloadDialog();
		
		((HiLearningMainActivity)context).startDrawScribbleView();
	}

	/**
	 * Toggles on isDialogCreated, so repeated calls alternate between showing and hiding the
	 * dialog.
	 */
	public void handleButtonClick() {
		if (isDialogCreated) {
			((HiLearningMainActivity)context).showDrawScribblrPreview(false);
			unloadDialog();	
		}
		else {
			((HiLearningMainActivity)context).showDrawScribblrPreview(true);
			loadDialog(R.layout.irs_dialog, R.id.irsDialogLayout);
		}
	}
	
	@Override
	public void onClick(View btnView) {
		int id = btnView.getId();
		
		if (id == R.id.digit0_btn) {
			digitText.setText("0");
			sendIRS(0);
		}
		else if (id == R.id.digit1_btn) {
			digitText.setText("1");
			sendIRS(1);
		}
		else if (id == R.id.digit2_btn) {
			digitText.setText("2");
			sendIRS(2);
		}
		else if (id == R.id.digit3_btn) {
			digitText.setText("3");
			sendIRS(3);
		}
		else if (id == R.id.digit4_btn) {
			digitText.setText("4");
			sendIRS(4);
		}
		else if (id == R.id.digit5_btn) {
			digitText.setText("5");
			sendIRS(5);
		}
		else if (id == R.id.digit6_btn) {
			digitText.setText("6");
			sendIRS(6);
		}
		else if (id == R.id.digit7_btn) {
			digitText.setText("7");
			sendIRS(7);
		}
		else if (id == R.id.digit8_btn) {
			digitText.setText("8");
			sendIRS(8);
		}
		else if (id == R.id.digit9_btn) {
			digitText.setText("9");
			sendIRS(9);
		}
		else if (id == R.id.up_btn) {
			// The up and down keys only clear the shown digit and send nothing.
			digitText.setText("");
		}
		else if (id == R.id.down_btn) {
			digitText.setText("");
		}
		else if (id == R.id.closeIRSBtn) {
			unloadDialog();
		}
		else if (id == R.id.showIRSNoteBtn) {
			handleShowIRSNoteDialog();
		}
	}
	
	public void updateIRSNoteRosterInfo(int rosterID, String rosterName) {
		// Needs setEBookHTTPClient called first, because the device OID is read from the client.
		irsNote.setDeviceOID(Integer.toString(ebookClient.getDeviceOID()));
		irsNote.setRosterID(rosterID);
		irsNote.setRosterName(rosterName);
	}
	
	/**
	 * The parameter is final because the worker thread's anonymous class reads it.
	 */
	private void sendIRS(final int buttonID) {
		if (irsNoteOpened) {
			irsNote.setIrsData(Integer.toString(buttonID));
			// The same note instance is passed on each press, now carrying the new digit.
			irsNoteDialogHandler.setIRSNote(irsNote);
		}
		else {
			if (ebookClient != null && !isOfflineMode) {
				// The hint is shown on the calling thread and hidden by the worker once the
				// request returns, whether it succeeded or not.
				super.displayProgressDialogHint(R.string.sending);
				
				new Thread() {
					@Override
					public void run() {
						ebookClient.sendIRS(buttonID);
						
						// 52000 is the success message ID
						if (ebookClient.getMessageID() != 52000)
							CommonLogger.log(IRSDialogHandler.this.getClass().getSimpleName(), "Send irs error = " + ebookClient.getExceptionMessage());
						
						hideProgressDialogHint();			
					}
				}.start();
			}
			else
				CommonLogger.log(getClass().getSimpleName(), "Ebook server object is null or in demo mode, no IRS sending!");
		}
	}
	
	/**
	 * Unloads the dialog, with the note while it is open, flips the note state, then reloads the
	 * same layout. An open note uses the configured note width and a fixed boundary. A closed note
	 * uses the full display width and the auto-hide boundary.
	 */
	private void handleShowIRSNoteDialog() {
		// The unload runs before the flag flips, so unloadDialog still sees the old state and
		// removes a note that was open.
		unloadDialog();
		irsNoteOpened = !irsNoteOpened;
		
		if (irsNoteOpened) {
			((HiLearningMainActivity)context).changeIRSDialogDragLayoutDimension(false);
			setDragLayoutDimension(irsDialogDragLayoutWidth, -1);
			setDragBoundary(false);
			loadDialog(R.layout.irs_dialog, R.id.irsDialogLayout);
		}
		else {
			((HiLearningMainActivity)context).changeIRSDialogDragLayoutDimension(true);
			setDragLayoutDimension(((HiLearningMainActivity) context).getDisplayDimension().x, -1);
			setDragBoundary(true);
			loadDialog(R.layout.irs_dialog, R.id.irsDialogLayout);
		}
	}
}
