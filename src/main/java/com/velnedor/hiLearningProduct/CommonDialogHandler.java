/*
 * Builds, shows and handles the app's modal dialogs: confirm prompts, a workbook picker, a
 * page-upload chooser, a file-upload preview and a page list. createDialog picks a layout from a
 * type code, wires button, list and grid listeners, and shows the dialog. The listeners pass the
 * user's choices back to HiLearningMainActivity and close the dialog. The dialog type, the
 * selected workbook, work zone and pages are kept in fields shared by createDialog and the
 * listeners, so one handler serves one dialog at a time. The static flags isDialogCreated and
 * isClosed are shared by every instance, and the cancel listener resets them and frees page
 * thumbnails.
 */
package com.velnedor.hiLearningProduct;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.velnedor.commonclient.interfacedef.CommonClientInterface;
import com.velnedor.commonui.CustomSlidingDrawer;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.adapter.PageGridAdapter;
import com.velnedor.hiLearningProduct.adapter.WorkbookGridAdapter;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiLearningProduct.util.UploadFileExtMatcher;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/* 
 * This is a common dialog handler class, it responsible to deal in common 
 * user interface, like show hint message and do confirm action
 */
public class CommonDialogHandler
	implements GraphicInterface
			 , CommonInterface,
			   HiTeachInterface,
			   CommonClientInterface{
	
	/**
	 * Confirm codes 101 to 108 all load the confirm_dialog layout; HINT_AND_CONFIRM differs only
	 * in showing the yes button alone.
	 */
	public static final int CONFIRM_CLEAN_PAGE    = 101;
	public static final int CONFIRM_DELETE_PAGE   = 102;
	public static final int CONFIRM_DELETE_WORKBOOK_PAGE     = 103;
	public static final int CONFIRM_DELETE_ALL_WORKBOOK_PAGE = 104;
	public static final int CONFIRM_EXIT          = 105;
	public static final int CONFIRM_LOGOUT        = 106;
	public static final int LOGOUT_AND_EXIT       = 107;
	public static final int HINT_AND_CONFIRM      = 108;
	
	/**
	 * Codes for the other dialogs; each one loads its own layout in createDialog and has its own
	 * button listener.
	 */
	public static final int WORKBOOK              = 201;
	public static final int UPLOAD                = 202;
	public static final int FILE_UPLOAD           = 203;
	public static final int PAGE_LIST             = 204;
	
	/**
	 * Starting value of lastSelectedWorkbookIndex, and the index passed to hideProgressDialogHint
	 * after every workbook's pages are deleted.
	 */
	public static final int NO_SELECTION          = -1;
	
	/**
	 * Upper bound on pages picked in the upload grid; the current page is preselected, so the
	 * count starts at 1.
	 */
	public static final int PAGE_SELECTION_LIMIT  = 6;
	/**
	 * Static, so the guard in createDialog covers all instances: set when an UPLOAD or PAGE_LIST
	 * dialog is built, cleared only by the cancel listener. A second request for those types while
	 * one is open is ignored.
	 */
	private static boolean isDialogCreated        = false;
	/**
	 * Set true by closeDialog and the cancel listener, set false just before show; read through
	 * isClosed().
	 */
	private static boolean isClosed               = false;
	
	private HiLearningMainActivity mainActivity;
	private Dialog dialog;
	private GridView selectionGrid = null;
	private ListView workZoneList = null;
	private ListView groupZoneList = null;
	private ListView fileZoneList = null;
	private TextView groupZoneSepLine;
	private TextView groupZoneTitle;
	private TextView titleText;
	/**
	 * Replaced on each createDialog call; the listeners read it when clicked, so they act for the
	 * most recently built dialog.
	 */
	private int dialogType;
	/**
	 * Kept in step by the sliding drawer listeners; the upload button uses it to choose between
	 * the picked pages and the current page.
	 */
	private boolean drawerOpened = false;
	/**
	 * True after a tap on the group zone list, false after a tap on a work zone; when true the
	 * upload is sent with zone ID -1.
	 */
	private boolean groupZoneSelected = false;
	/**
	 * One-based zone ID (list index + 1); set to 1 when the upload dialog is built, so the first
	 * zone is the default.
	 */
	private int selectedWorkZoneID = -1;
	
	/**
	 * Mirrors the size of selectedIndexes while the upload grid is used; drives the hint tiers in
	 * pageSelectionListener.
	 */
	private int pageSelectionCount = 0;
	/**
	 * Zero-based, while workbook numbers from the activity are one-based, so loadWorkbook receives
	 * this value plus one.
	 */
	private int selectedWorkbookIndex;
	private int lastSelectedWorkbookIndex;
	/**
	 * Row indexes in workZoneList; pageSelectionListener uses both to restore the row highlight.
	 */
	public int selectedWorkZoneIndex = 0;
	public int lastSelectedWorkZoneIndex = 0;
	/**
	 * Status code read from GraphicUtils right after a preview load; it only chooses the hint text
	 * when the load returns null.
	 */
	private int messageID;
	
	private TextView cellSelectStroke, selectionMessageText, selectedFileNameText;
	
	private String[] workZoneNames;
	private String[] fileZoneNames;
	private String[] groupZoneNames;
	
	private WorkbookGridAdapter workbookGridAdapter = null;
	private PageGridAdapter pageGridAdapter = null;
	
	/**
	 * Zero-based page indexes to upload; a new list is made for each UPLOAD dialog, sorted before
	 * upload and set to null on cancel.
	 */
	private List<Integer> selectedIndexes;
	
	private ImageView uploadImageView;
	
	/**
	 * Only stores the activity; dialog stays null until createDialog, so closeDialog and
	 * hideDialog do nothing before then.
	 */
	public CommonDialogHandler(HiLearningMainActivity mainActivity) {
		
		this.mainActivity = mainActivity;
	}
	
	/*
    * Build and display the dialog of the given type
    */
    
	public void createDialog(
			Context context, 
			int      dialogType,
			String   title ) {
		
		// Stored before the guard, so the field changes even when the call returns early.
		this.dialogType = dialogType;
		
		// UPLOAD and PAGE_LIST are single-instance: a repeat call returns without building a
		// second dialog until the cancel listener clears the flag.
		if( this.dialogType == UPLOAD 
		 || this.dialogType == PAGE_LIST) {
			if( isDialogCreated == true ) {
				return;
			}
			isDialogCreated = true;
		}
		
		// A new Dialog replaces the field each time, so closeDialog and hideDialog then act on
		// this newest one.
		dialog = new Dialog( context );
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		// A transparent window background leaves only the layout's own shapes visible around the
		// content.
		dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		// Cancel covers both the back key and closeDialog, which calls cancel(), so the reset
		// logic runs on every close path.
		dialog.setOnCancelListener(dialogCancelListener);
		
		if( this.dialogType == CONFIRM_CLEAN_PAGE || this.dialogType == CONFIRM_DELETE_PAGE || 
			this.dialogType == CONFIRM_DELETE_WORKBOOK_PAGE  || this.dialogType == CONFIRM_DELETE_ALL_WORKBOOK_PAGE || 
			this.dialogType == CONFIRM_EXIT || this.dialogType == CONFIRM_LOGOUT  || 
			this.dialogType == LOGOUT_AND_EXIT || this.dialogType == HINT_AND_CONFIRM) {
			dialog.setContentView( R.layout.confirm_dialog );
		}
		
		if( this.dialogType == WORKBOOK ) {
			dialog.setContentView( R.layout.workbook_dialog );
		}
		if( this.dialogType == UPLOAD ) {
			dialog.setContentView( R.layout.upload_alter_dialog );
		}
		if( this.dialogType == FILE_UPLOAD ) {
			dialog.setContentView( R.layout.file_upload_dialog );
		}
		if( this.dialogType == PAGE_LIST) {
			dialog.setContentView( R.layout.page_list_dialog );
		}
		
		// Every layout used here must hold a titleText view, because setText is called for all
		// types.
		titleText = (TextView) dialog.findViewById( R.id.titleText );
		titleText.setText( title );
				
		/*
		 * Build confirm dialog
		 */
		if(this.dialogType == CONFIRM_CLEAN_PAGE  || this.dialogType == CONFIRM_DELETE_PAGE || 
		   this.dialogType == CONFIRM_DELETE_WORKBOOK_PAGE  || this.dialogType == CONFIRM_DELETE_ALL_WORKBOOK_PAGE || 
		   this.dialogType == CONFIRM_EXIT || this.dialogType == CONFIRM_LOGOUT || this.dialogType == LOGOUT_AND_EXIT) {
			
			// Both buttons share one listener, which tells them apart by view ID and the action by
			// dialogType.
			Button yesButton = (Button) dialog.findViewById( R.id.yesBtn );
			Button noButton  = (Button) dialog.findViewById( R.id.noBtn );
			yesButton.setOnClickListener(confirmDialogBtnListener);
			noButton.setOnClickListener(confirmDialogBtnListener);
		}
		
		
		 /* Only Show one button when hint and confirm mode is enabled */
		else if( this.dialogType == HINT_AND_CONFIRM ) {
												
			// Only the yes button is wired; hiding the no button and the middle padding leaves a
			// single centred choice.
			Button yesButton = (Button) dialog.findViewById( R.id.yesBtn );
			Button noButton  = (Button) dialog.findViewById( R.id.noBtn );
			TextView middlePadding = (TextView)dialog.findViewById( R.id.middlePadding );
												
			yesButton.setOnClickListener(confirmDialogBtnListener);
			noButton.setVisibility(View.GONE);
			middlePadding.setVisibility(View.GONE);
		}
		
		
		/* Build Workbook dialog */
		else if( this.dialogType == WORKBOOK ) {
			
			// Order matters: the grid and adapter must exist and the content view must be set
			// before the current workbook is marked as selected.
			setupSelectionGrid();
			initializeWorkbookSelection();
			
			Button renameWorkbookBtn = (Button) dialog.findViewById( R.id.renameWorkbookBtn );
			Button deleteWorkbookBtn = (Button) dialog.findViewById( R.id.deleteWorkbookPageBtn );
			Button okBtn = (Button) dialog.findViewById( R.id.okBtn );
			Button cancelBtn = (Button) dialog.findViewById( R.id.cancelBtn );
			
			renameWorkbookBtn.setOnClickListener(workbookDialogBtnListener);
			deleteWorkbookBtn.setOnClickListener(workbookDialogBtnListener);
			okBtn.setOnClickListener(workbookDialogBtnListener);
			cancelBtn.setOnClickListener(workbookDialogBtnListener);
			
			/* Set up for Delete All Pages function */
			titleText.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {

					// A long press on the title asks to confirm deleting every workbook's pages;
					// returning true consumes the press so no normal click follows.
					mainActivity.confirmToDeleteAllWorkbookPages();
					return true;
				}
				
			});
			
			/* Rename button is hidden */
		    renameWorkbookBtn.setVisibility(View.INVISIBLE);
		} 
		
		/*
		 * Build Upload dialog
		 */
		else if( this.dialogType == UPLOAD) {
			
			// Work zone taps set the target zone; a file zone tap leaves this dialog for the file
			// browser.
			workZoneList = (ListView) dialog.findViewById( R.id.workZoneList );
			fileZoneList = (ListView) dialog.findViewById( R.id.fileZoneList );
			workZoneList.setOnItemClickListener( workZoneSelectionListener );
			fileZoneList.setOnItemClickListener( fileZoneSelectionListener );
			// Asks the parent not to intercept touches so the list can scroll inside a scrolling
			// parent; returning false still lets the list handle the event.
			workZoneList.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Disallow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(true); 
					
				    return false;
				}	
			});
			
			// The zone names come from string array resources, and list positions map to zone IDs
			// as position + 1.
			workZoneNames = this.mainActivity.getResources().getStringArray(R.array.workZoneNameArray);
			fileZoneNames = this.mainActivity.getResources().getStringArray(R.array.fileZoneNameArray);
			workZoneList.setAdapter(new ArrayAdapter<String>(this.mainActivity, R.layout.upload_dialog_list_item, workZoneNames));
			fileZoneList.setAdapter(new ArrayAdapter<String>(this.mainActivity, R.layout.upload_dialog_list_item, fileZoneNames));
			// Matches the first row, which the delayed runnable below selects.
			selectedWorkZoneID = 1;
			
			groupZoneSepLine = (TextView) dialog.findViewById( R.id.groupZoneSepLine );
			groupZoneTitle = (TextView) dialog.findViewById( R.id.groupZoneText );
			groupZoneList = (ListView) dialog.findViewById( R.id.groupZoneList );
			groupZoneNames = this.mainActivity.getResources().getStringArray(R.array.groupZoneNameArray);
			groupZoneList.setAdapter(new ArrayAdapter<String>(this.mainActivity, R.layout.upload_dialog_list_item, groupZoneNames));
			groupZoneList.setOnItemClickListener( groupZoneSelectionListener );
			
			// The group zone shows only for a new server and a HiTeach mode other than 62002;
			// workZoneSelectionListener tests the same condition before resetting group state.
			if(!this.mainActivity.isOldEbookServer() && this.mainActivity.getHiTeachMode() != 62002) {
				
				groupZoneSepLine.setVisibility(View.VISIBLE);
				groupZoneTitle.setVisibility(View.VISIBLE);
				groupZoneList.setVisibility(View.VISIBLE);
			} else {

				CommonLogger.log(this.getClass().getSimpleName(), "HiTeach mode = " + this.mainActivity.getHiTeachMode());
				
				groupZoneSepLine.setVisibility(View.GONE);
				groupZoneTitle.setVisibility(View.GONE);
				groupZoneList.setVisibility(View.GONE);
			}
			
			// The grid must be built before the drawer so its adapter and listener are ready when
			// the drawer opens.
			setupSelectionGrid();
			setupSlidingDrawer();
			
			/* Default select current page */
			pageSelectionCount    = 1;
			// Preselects the current page so the list and the count of 1 agree before any grid
			// tap.
			selectedIndexes = new ArrayList<Integer>();
			selectedIndexes.add(this.mainActivity.getCurrentPageIndex());	
			// False shows the current-page hint, matching the closed drawer.
			setSelectionHintMessage(false);

			Button uploadBtn = (Button)dialog.findViewById( R.id.uploadBtn );
			Button cancelBtn = (Button)dialog.findViewById( R.id.cancelBtn );
			
			uploadBtn.setOnClickListener( uploadDialogBtnListener );
			cancelBtn.setOnClickListener( uploadDialogBtnListener );
			
			// Delayed by 500 ms so the focus and first-row selection are applied after show()
			// below has run and the list is laid out.
			workZoneList.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	workZoneList.requestFocusFromTouch();    
		        	workZoneList.setSelection(0);
		        }
		    }, 500);
		}
		/*
		 * Build File Upload dialog
		 */
		else if( this.dialogType == FILE_UPLOAD) {
			
			ImageButton uploadBtn = (ImageButton)dialog.findViewById( R.id.uploadBtn );
			ImageButton cancelBtn = (ImageButton)dialog.findViewById( R.id.cancelBtn );
			
			uploadBtn.setOnClickListener( fileUploadDialogBtnListener );
			cancelBtn.setOnClickListener( fileUploadDialogBtnListener );
			
			// May be null; then the name view keeps its layout text and the preview falls through
			// to the type icons.
			String uploadFileName = mainActivity.getUploadFilePath();
			
			selectedFileNameText = (TextView) dialog.findViewById(R.id.selectedFileNameText);
			if(uploadFileName != null) {
				
				selectedFileNameText.setText(uploadFileName);
			}

	    	uploadImageView = (ImageView) dialog.findViewById(R.id.uploadImageView);
	    	
	    	// The extension picks the preview: a decoded image for image files, otherwise a fixed
	    	// icon for audio, video or any other type.
	    	if(UploadFileExtMatcher.isValidImageFileExtension(uploadFileName)) {
	    		
	    		Bitmap imageBmp = GraphicUtils.loadFileToBitmap(uploadFileName);
	    		// Read straight after the load, since it reports on that load; it is used only
	    		// when the bitmap is null.
	    		messageID = GraphicUtils.getStaticMessageID();
	    		
	    		if( imageBmp != null ) {
	    			
	    			uploadImageView.setImageBitmap(imageBmp);
	    		} else {
	    			
	    			// Code 54005 gets the memory hint; any other failure gets the generic
	    			// load-failure hint. The image view stays empty either way.
	    			if( messageID == 54005) {
		    			
	    				mainActivity.displayHintMessage(R.string.memory_error_suggestion);
	    			} else {
	    				
	    				mainActivity.displayHintMessage(R.string.load_file_failure);
	    			}
	    		}
	    	} else if(UploadFileExtMatcher.isValidAudioFileExtension(uploadFileName)) {

	    		uploadImageView.setImageResource(R.drawable.type_sound);
	    	} else if(UploadFileExtMatcher.isValidVideoFileExtension(uploadFileName)) {

	    		// Video files are shown with the type_image drawable.
	    		uploadImageView.setImageResource(R.drawable.type_image);
	    	} else {

	    		uploadImageView.setImageResource(R.drawable.type_txt);
	    	}
	    	
		}
      else if( this.dialogType == PAGE_LIST ) {
			
			setupSelectionGrid();

			Button deletePageBtn = (Button) dialog.findViewById( R.id.deletePageBtn );
			Button cancelBtn = (Button) dialog.findViewById( R.id.cancelBtn );
			
			deletePageBtn.setOnClickListener(pageListButtonsListener);
			cancelBtn.setOnClickListener(pageListButtonsListener);
		}
		// Cleared just before show so isClosed() reports an open dialog from here on.
		isClosed = false;
		dialog.show();
	}
	
	/**
	 * Sets isClosed first, then cancel() fires dialogCancelListener, which resets the creation
	 * flag and frees resources.
	 */
	public void closeDialog() {
		
		if(dialog != null) {
			isClosed = true;
			dialog.cancel();
		}
	}
	
	/**
	 * Hiding keeps the dialog and its state for a later show(); unlike closeDialog it does not
	 * change isClosed and does not fire the cancel listener.
	 */
	public void hideDialog(boolean hide) {
		if(dialog != null) {
			if (hide == true)
				dialog.hide();
			else
				dialog.show();
		}
	}
	
	public boolean isClosed() {
		return isClosed;
	}
	
	/**
	 * Only acts for WORKBOOK: reloads names and page counts into the adapter, redraws, and moves
	 * the selection back to the current workbook.
	 */
	public void updateWorkbookGrid() {
		
		if(dialogType == WORKBOOK) {
			workbookGridAdapter.setWorkbookNames(mainActivity.getWorkbookNames());
			workbookGridAdapter.setWorkbookPageCount(mainActivity.getWorkbookPageCount());
			workbookGridAdapter.notifyDataSetChanged();
			initializeWorkbookSelection();
		}
	}
		
	public void deleteworkbookPages() {
		
		// Workbook numbers are one-based and the index zero-based, so workbook 3 matches index 2;
		// the drag image is unloaded only when the open workbook is the one being cleared.
		if((mainActivity.getCurrentWorkbookNo() - 1) == selectedWorkbookIndex) {
			
			mainActivity.unloadDragImage();
		}
		
		// Shown on the UI thread before the worker starts; the worker hides it through
		// hideProgressDialogHint when it is done.
		mainActivity.displayProgressDialogHint(R.string.wait_for_delete_page);
		/*
		 *  Start a new thread here to prevent the UI thread is blocked.
		 */
		Thread thread = new Thread() {
			
			public void run() {
				
				CommonLogger.startTimeLog();
				// selectedWorkbookIndex is read when the thread runs. Metadata is saved after the
				// deletion so the saved file matches the deleted pages.
				mainActivity.getWorkbookSynchronizer().deleteWorkbookPages(selectedWorkbookIndex);
				mainActivity.getWorkbookSynchronizer().savePageMetaToFile();
				mainActivity.hideProgressDialogHint(62006, selectedWorkbookIndex);
				CommonLogger.endTimeLog("CommonDialogHandler", "Delete workbook pages");
			}
		};
		thread.start();
	}
	
	/**
	 * Unloads the drag image every time, since the open workbook is always among those cleared;
	 * the worker then deletes, saves metadata and hides progress with NO_SELECTION.
	 */
	public void deleteAllWorkbookPages() {
		
		mainActivity.unloadDragImage();		
		mainActivity.displayProgressDialogHint(R.string.wait_for_delete_page);
		/*
		 *  Start a new thread here to prevent the UI thread is blocked.
		 */
		Thread thread = new Thread() {
			
			public void run() {
				
				CommonLogger.startTimeLog();
				mainActivity.getWorkbookSynchronizer().deleteAllWorkbookPages();
				mainActivity.getWorkbookSynchronizer().savePageMetaToFile();
				mainActivity.hideProgressDialogHint(62006, NO_SELECTION);
				CommonLogger.endTimeLog("CommonDialogHandler", "Delete all workbook pages");
			}
		};
		thread.start();
	}

	/**
	 * Keeps the previous row index so pageSelectionListener can remove its highlight, and turns
	 * the zero-based row into the one-based zone ID (row 0 gives ID 1).
	 */
	private AdapterView.OnItemClickListener workZoneSelectionListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent,
								View view, 
								int selectedIndex,
								long id) {
			
			lastSelectedWorkZoneIndex = selectedWorkZoneIndex;
			selectedWorkZoneIndex = selectedIndex;
			selectedWorkZoneID = selectedIndex + 1;
			view.setSelected( true );
			
			/* Group zone selection is reset only when the group zone is available */
			if(mainActivity.isOldEbookServer() || mainActivity.getHiTeachMode() == 62002) {

			} else {

				// Reached only when the group zone list is shown: choosing a work zone restores
				// the normal title and drops any group selection.
				titleText.setText(R.string.upload_page_title);
				groupZoneSelected = false;
				groupZoneList.clearChoices();
				groupZoneList.requestLayout();	
			}
		}
	};
	
	private AdapterView.OnItemClickListener groupZoneSelectionListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Each tap sets the flag, so it stays true while the title shows the group upload
			// text.
			groupZoneSelected = true;
			titleText.setText(R.string.upload_group_page_title);	
			view.setSelected( true );
			// Clears the work zone highlight so only the group choice looks active;
			// selectedWorkZoneID is kept but the upload sends -1 while groupZoneSelected is true.
			workZoneList.clearChoices();
			workZoneList.requestLayout();
		}
	};	
	
	/**
	 * Any file zone row closes this dialog and opens the file browser; the row index is not used.
	 */
	private AdapterView.OnItemClickListener fileZoneSelectionListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent,
								View view, 
								int selectedIndex,
								long id) {
			
			closeDialog();
			mainActivity.displayFileUploadBrowserDialog();
		}
	};	
	
	
	/**
	 * Each grid cell holds its state in a selectFlag text of "0" or "1". Example: with 3 pages
	 * picked, tapping an unpicked cell makes 4 and adds the advice text. At 6, taps on unpicked
	 * cells change nothing.
	 */
	private AdapterView.OnItemClickListener pageSelectionListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?>  parent, 
								              View    view, 
								              int     selectedIndex,
								              long    id ) {
			
			TextView selectFlag = (TextView) view.findViewById( R.id.selectFlag );
			TextView cellSelectStroke = (TextView) view.findViewById( R.id.cellSelectStroke );
			
			String selectionHintFormat   = mainActivity.getResources().getText( R.string.page_selection_hint ).toString();
			String selectionAdviceFormat = mainActivity.getResources().getText( R.string.page_selection_advice ).toString();
			
			/* Case selected */
			if( selectFlag.getText().toString().equals( "0" ) ) {
				
				if( pageSelectionCount < PAGE_SELECTION_LIMIT ) {
					
					cellSelectStroke.setVisibility( View.VISIBLE );
					// Boxed to an Integer so the index is stored as a value.
					selectedIndexes.add(new Integer(selectedIndex));
					pageSelectionCount++;
					selectFlag.setText( "1" );
				}
			}
			/* Case unselected */
			else if( selectFlag.getText().toString().equals( "1" ) ) {

				cellSelectStroke.setVisibility( View.INVISIBLE );
				// Passing an Integer calls List.remove(Object), which removes the matching page
				// index; an int would call remove(int) and remove by position.
				selectedIndexes.remove(new Integer(selectedIndex));
				pageSelectionCount--;
				selectFlag.setText( "0" );
			}
			
			// Hint tiers by count: 0 hides the message, 1 to 3 show the count, 4 to 6 add the
			// advice; "@" in the format is replaced with the count.
			if( pageSelectionCount == 0 ) {
			
				selectionMessageText.setVisibility( View.INVISIBLE );
			}
			/* Normal page selection */
			else if( pageSelectionCount > 0 && pageSelectionCount < 4 ) {
				
				selectionMessageText.setVisibility( View.VISIBLE );
				selectionMessageText.setText(selectionHintFormat.replace( "@", Integer.toString(pageSelectionCount) ));
			}
			/* Cautious page selection */
			else if( pageSelectionCount >= 4 && pageSelectionCount <= PAGE_SELECTION_LIMIT  ) {
				
				selectionMessageText.setVisibility( View.VISIBLE );
				selectionMessageText.setText(selectionHintFormat.replace( "@", Integer.toString(pageSelectionCount) ) 
						   				   + selectionAdviceFormat);
			}
			
			
			// Restyles the work zone rows after a grid tap: the previous row gets the unselected
			// shape and the current one the selected shape. Rows off screen give null from
			// getChildAt and are skipped.
			View lastRow = workZoneList.getChildAt(lastSelectedWorkZoneIndex - workZoneList.getFirstVisiblePosition());
			if(lastRow != null) lastRow.setBackgroundResource(R.drawable.list_item_unselected_shape);
			View currentRow = workZoneList.getChildAt(selectedWorkZoneIndex - workZoneList.getFirstVisiblePosition());
			if(currentRow != null) currentRow.setBackgroundResource(R.drawable.list_item_selector_shape);
		}
	};
	
	/**
	 * A tap jumps to that page: the dialog closes first, then the activity goes to the zero-based
	 * grid position.
	 */
	private AdapterView.OnItemClickListener pageNavigationListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?>  parent,
                			  View    view, 
                			  int     selectedIndex,
                			  long    id ) {
			
			closeDialog();
			mainActivity.gotoPage(selectedIndex);
		}
	};
	
	/**
	 * Shows the stroke on the tapped cell and hides it on the previous one if it differs and is on
	 * screen. A previous index of NO_SELECTION gives a negative child index, and getChildAt
	 * returns null for it.
	 */
	private AdapterView.OnItemClickListener workbookNavigationListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?>  parent, 
								              View    view, 
								              int     selectedIndex,
								              long    id ) {
			
			cellSelectStroke = (TextView) view.findViewById( R.id.cellSelectStroke );
			cellSelectStroke.setVisibility( View.VISIBLE );			
			lastSelectedWorkbookIndex = selectedWorkbookIndex;
			selectedWorkbookIndex = selectedIndex;
			
			View lastView = parent.getChildAt(lastSelectedWorkbookIndex - parent.getFirstVisiblePosition());
			if(lastSelectedWorkbookIndex != selectedWorkbookIndex && lastView != null) {
				cellSelectStroke = (TextView) lastView.findViewById( R.id.cellSelectStroke );
				cellSelectStroke.setVisibility( View.INVISIBLE );
			}
		}
	};
	
	/**
	 * Yes closes the dialog before running the action chosen by dialogType; no only closes, except
	 * for LOGOUT_AND_EXIT, which still goes on to exit.
	 */
	private View.OnClickListener confirmDialogBtnListener = new View.OnClickListener() {
		
		public void onClick( View view ) {

			switch( view.getId() ) {
			case R.id.yesBtn:
				closeDialog();
				if(dialogType == CONFIRM_CLEAN_PAGE) {
					mainActivity.unloadDragImage();		        		
					mainActivity.clearCurrentView();
					mainActivity.cleanCurrentPage();
					mainActivity.changeToClearScribbleEditMode();
				}
				else if(dialogType == CONFIRM_DELETE_PAGE) {
					mainActivity.unloadDragImage();
					mainActivity.clearCurrentView();
					mainActivity.deleteCurrentPage();
					mainActivity.changeToClearScribbleEditMode();
				}
				else if(dialogType == CONFIRM_DELETE_WORKBOOK_PAGE) {
					mainActivity.deleteWorkbookPages();
				}
				else if(dialogType == CONFIRM_DELETE_ALL_WORKBOOK_PAGE) {
					mainActivity.deleteAllWorkbookPages();
				}
				else if(dialogType == CONFIRM_EXIT) {
					// Saves the drag image and the edited current page before the workbook data is
					// saved and the app exits.
					mainActivity.saveDragImage();
					mainActivity.updateAndSaveModifiedCurrentPage();
					mainActivity.saveWorkbookDataAndExit();
				} else if(dialogType == LOGOUT_AND_EXIT) {
					// Logs out only in HiTeach mode 62003; the exit confirmation follows in every
					// mode.
					if(mainActivity.getHiTeachMode() == 62003) {
					
						mainActivity.logout();
					}
					
					mainActivity.confirmToExit();
				}
				else if(dialogType == CONFIRM_LOGOUT) {
					// After logging out, the login dialog is opened with the "SETTING_FRAME"
					// argument.
					mainActivity.logout();
					mainActivity.displayLoginDialog("SETTING_FRAME");
				}
				break;
				
			case R.id.noBtn:
				closeDialog();
				
				if(dialogType == LOGOUT_AND_EXIT) {
					
					mainActivity.confirmToExit();
				}
				break;
				
			default:
				break;
        }
	  }
	};
	
	private View.OnClickListener workbookDialogBtnListener = new View.OnClickListener() {
		
		public void onClick( View view ) {

			switch( view.getId() ) {
        	// The rename button is hidden in createDialog and its case does nothing.
        	case R.id.renameWorkbookBtn:		        		
        		break;
        		
        	case R.id.deleteWorkbookPageBtn:
        		mainActivity.confirmToDeleteWorkbookPages();
        		break;
        		
        	case R.id.okBtn:
        		// Saves the drag image before the selected workbook, converted to its one-based
        		// number, replaces the open one.
        		mainActivity.saveDragImage();
        		mainActivity.loadWorkbook(selectedWorkbookIndex + 1);
        		closeDialog();
        		
        		break;
        		
        	case R.id.cancelBtn:
				// The flag is cleared before closeDialog, so the cancel listener's identical check
				// fails and the current workbook is loaded only once.
				if(mainActivity.isFirstSelectWorkbook()) {
					
					mainActivity.setFirstSelectWorkbook(false);
					mainActivity.loadCurrentWorkbook();
				}
        		closeDialog();
        		break;
        		
        	default:
                break;
        }
	  }
	};
	
	private View.OnClickListener uploadDialogBtnListener = new View.OnClickListener() {
		
		public void onClick( View view ) {
			
			switch(view.getId()) {
			
			case R.id.uploadBtn :

				// Indexes are sorted ascending: preselected page 0 plus taps on 5 and 2 give [0,
				// 2, 5].
				Collections.sort(selectedIndexes);
				closeDialog();
				mainActivity.saveDragImage();
				mainActivity.updateAndSaveModifiedCurrentPage();
				
				/* Upload only the current page when the page grid is closed */
				if(drawerOpened == false) {
					
					selectedIndexes.clear();
					selectedIndexes.add(mainActivity.getCurrentPageIndex());
				}
				
				// A group choice sends zone -1; otherwise the one-based work zone ID is sent.
				if(groupZoneSelected) {
					mainActivity.uploadMultiplePages(-1, selectedIndexes);
				} else {
					
					mainActivity.uploadMultiplePages(selectedWorkZoneID, selectedIndexes);
				}
				
				break;
				
			case R.id.cancelBtn :
				// Drops the selection; the next UPLOAD dialog builds a new list.
				selectedIndexes.clear();
				selectedIndexes = null;
				closeDialog();
				break;
			}
		}
	};
	
	private View.OnClickListener fileUploadDialogBtnListener = new View.OnClickListener() {
		
		public void onClick( View view ) {
			
			switch(view.getId()) {
			
			case R.id.uploadBtn :
				
				closeDialog();
				mainActivity.uploadFile();
				
				break;
				
			case R.id.cancelBtn:
				
				// Recycles the preview's bitmap when the drawable is a BitmapDrawable, then drops
				// the view reference before closing.
				Drawable uploadDrawable = uploadImageView.getDrawable();
				if(uploadDrawable instanceof BitmapDrawable) {
					Bitmap uploadImage = ((BitmapDrawable)uploadDrawable).getBitmap();
					if(uploadImage != null) {
						
						uploadImage.recycle();
					}
				}
				uploadImageView = null;
				closeDialog();
				break;
			}
		}
	};
	
	/**
	 * Delete closes the page list, then asks the activity for a delete confirmation; cancel only
	 * closes.
	 */
	private View.OnClickListener pageListButtonsListener = new View.OnClickListener() {
		
		public void onClick( View view ) {

			switch( view.getId() ) {
				case R.id.deletePageBtn:
					closeDialog();
					mainActivity.confirmToDeletePage();
					
            		break;
            		
            	case R.id.cancelBtn:
            		closeDialog();
            		break;
            }
      }
	};
	
	/**
	 * Runs for the back key and for closeDialog. Clearing isDialogCreated allows the next UPLOAD
	 * or PAGE_LIST dialog to be built.
	 */
	private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {

			/* Reset this feature control variable */
			isDialogCreated = false;
			isClosed        = true;
			
			// The page grid adapter holds the workbook thumbnails; they are released and a garbage
			// collection is requested when an upload or page list dialog closes.
			if( (dialogType == UPLOAD || dialogType == PAGE_LIST)
			    && pageGridAdapter != null ) {

				pageGridAdapter.cleanResources();
				System.gc();
			}        
			else if( dialogType == WORKBOOK ) {
				// Same first-selection handling as the workbook cancel button, so a back-key
				// cancel also loads the current workbook once.
				if(mainActivity.isFirstSelectWorkbook()) {
					
					mainActivity.setFirstSelectWorkbook(false);
					mainActivity.loadCurrentWorkbook();
				}
				closeDialog();
			}
		}
	};
	
	/**
	 * Call only after setContentView and only for WORKBOOK, UPLOAD or PAGE_LIST; each type has its
	 * own grid view ID, click listener and adapter.
	 */
	private void setupSelectionGrid() {
		
		if( dialogType == WORKBOOK ) {
			selectionGrid = (GridView) dialog.findViewById( R.id.workbookSelectionGrid );
			selectionGrid.setOnItemClickListener( workbookNavigationListener );
		}
		if( dialogType == UPLOAD ) {
			selectionGrid = (GridView) dialog.findViewById( R.id.pageSelectionGrid );
			selectionGrid.setOnItemClickListener( pageSelectionListener );
		}
		if( dialogType == PAGE_LIST ) {
			selectionGrid = (GridView) dialog.findViewById( R.id.pageListGrid );
			selectionGrid.setOnItemClickListener( pageNavigationListener );
		}
		
		if( dialogType == WORKBOOK ) {
			workbookGridAdapter = new WorkbookGridAdapter( mainActivity );
			workbookGridAdapter.setWorkbookNames(mainActivity.getWorkbookNames());
			workbookGridAdapter.setWorkbookPageCount(mainActivity.getWorkbookPageCount());
			selectionGrid.setAdapter( workbookGridAdapter );
		} else if( dialogType == UPLOAD || dialogType == PAGE_LIST ) {
			pageGridAdapter = new PageGridAdapter( mainActivity );
			// The page grids show the current workbook's reduced page images, one cell per page.
			pageGridAdapter.setImageBitmaps( mainActivity.getCurrentWorkbookShrinkImage() );
			selectionGrid.setAdapter( pageGridAdapter );
		}
		
		// A transparent selector hides the default highlight; selection is shown by each cell's
		// cellSelectStroke view.
		selectionGrid.setSelector( R.color.transparentBkColor );
	}
	
	
	private void initializeWorkbookSelection() {

		lastSelectedWorkbookIndex = NO_SELECTION;
		// Workbook number 1 gives index 0; no previous selection is recorded yet.
		selectedWorkbookIndex = mainActivity.getCurrentWorkbookNo() - 1;
	}
	
	/**
	 * False shows the one-based current page (index 4 is shown as 5); true shows how many pages
	 * are picked.
	 */
	private void setSelectionHintMessage(boolean selectionMode) {
		
		selectionMessageText    = (TextView) dialog.findViewById( R.id.selectionMessageText );
		
		if( selectionMode == false ) {
			
			String currentPageFormat = mainActivity.getResources().getText( R.string.current_page_hint ).toString();
			selectionMessageText.setText(currentPageFormat.replace( "@", Integer.toString(mainActivity.getCurrentPageIndex() + 1) ));

		} else {
			String selectionHintFormat   = mainActivity.getResources().getText( R.string.page_selection_hint ).toString();
			selectionMessageText.setText(selectionHintFormat.replace( "@", Integer.toString(pageSelectionCount) ));
		}
	}
	
	private void setupSlidingDrawer() {
		
		// Opening the drawer switches to multi-page mode: button text, hint and drawerOpened
		// change together. Closing switches back, so the upload sends only the current page.
		CustomSlidingDrawer pageGridDrawer = (CustomSlidingDrawer) dialog.findViewById( R.id.pageGridDrawer );
		pageGridDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			public void onDrawerOpened() {
				
				Button showPageGridBtn = (Button) dialog.findViewById( R.id.showPageGridBtn );
				showPageGridBtn.setText( R.string.choose_current_page );
				drawerOpened = true;
				setSelectionHintMessage( true );
				showPageGridBtn.setBackgroundResource(R.drawable.page_grid_drawer_btn_when_open_shape);
			}
		});
		
		pageGridDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			
			public void onDrawerClosed() {
				
				Button showPageGridBtn = (Button) dialog.findViewById( R.id.showPageGridBtn );
				showPageGridBtn.setText( R.string.choose_more_pages );
				drawerOpened = false;
				setSelectionHintMessage( false );
				showPageGridBtn.setBackgroundResource(R.drawable.page_grid_drawer_btn_when_close_shape);
			}
		});
	}
}
