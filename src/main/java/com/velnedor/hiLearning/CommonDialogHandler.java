/*
 * Builds and runs the app's modal dialogs, choosing one layout and one set of listeners from an
 * integer type code: yes/no confirmations, a workbook picker, a page-upload dialog with zone lists
 * and a page-grid drawer, a file-upload preview, and a page list. createDialog inflates the
 * layout, wires the listeners and shows the dialog. The button and item listeners then read
 * handler fields such as the selected workbook index, the chosen page indexes and the work zone
 * ID, and call back into the main activity. closeDialog cancels the dialog, which runs the cancel
 * listener; that listener resets the static open/closed flags and frees page-grid resources.
 */
package com.velnedor.hiLearning;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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

import com.velnedor.commonClient.interfaceDef.CommonClientInterface;
import com.velnedor.commonUI.CustomSlidingDrawer;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.adapter.PageGridAdapter;
import com.velnedor.hiLearning.adapter.WorkbookGridAdapter;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.hiLearning.util.UploadFileExtMatcher;
import com.velnedor.hiTeach.interfaceDef.HiTeachInterface;
import com.velnedor.utils.CommonLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommonDialogHandler implements CommonInterface, GraphicInterface,
		CommonClientInterface, HiTeachInterface {

	/**
	 * Codes 101 to 108 all use the shared confirm_dialog layout. Codes 201 to 204 each inflate
	 * their own layout in createDialog.
	 */
	public final static int CONFIRM_CLEAN_PAGE 			= 101;
	public final static int CONFIRM_DELETE_PAGE 		= 102;
	public final static int CONFIRM_DELETE_WORKBOOK_PAGE = 103;
	public final static int CONFIRM_DELETE_ALL_WORKBOOK_PAGE = 104;
	public final static int CONFIRM_EXIT				= 105;
	public final static int CONFIRM_LOGOUT				= 106;
	public final static int LOGOUT_AND_EXIT				= 107;
	public final static int HINT_AND_CONFIRM            = 108;
	public final static int WORKBOOK                    = 201;
	public final static int UPLOAD 						= 202;
	public final static int FILE_UPLOAD 				= 203;
	public final static int PAGE_LIST					= 204;

	/**
	 * Marks an unset selection. The upload button also passes it as the zone ID when the group
	 * zone is chosen.
	 */
	public final static int NO_SELECTION				= -1;
	/**
	 * Upper bound on pages ticked in the upload grid. The current page is counted from the start,
	 * so five more can be added.
	 */
	public final static int PAGE_SELECTION_LIMIT		= 6;

	/**
	 * These flags are static, so they are shared by every handler instance. isDialogCreated blocks
	 * a second UPLOAD or PAGE_LIST dialog until the cancel listener clears it.
	 */
	private static boolean isDialogCreated = false;
	/**
	 * Set true by closeDialog and by the cancel listener, and set false just before createDialog
	 * shows a dialog.
	 */
	private static boolean isClosed = false;
	private int dialogType;
	private Dialog dialog;
	private GridView selectionGrid = null;
	private ListView workZoneList = null;
	private ListView groupZoneList = null;
	private ListView fileZoneList = null;
	
	/**
	 * Tracks the page-grid drawer. When it is closed at upload time, only the current page is
	 * uploaded, whatever was ticked in the grid.
	 */
	private boolean drawerOpened = false;
	
	/**
	 * True after a group-zone row is clicked; a later work-zone click sets it false again.
	 */
	private boolean groupZoneSelected = false;
	
	/**
	 * One-based zone ID (list position + 1) that is passed to uploadMultiplePages.
	 */
	private int selectedWorkZoneID = NO_SELECTION;
	/**
	 * Kept equal to the size of selectedIndexes: it is incremented on each add and decremented on
	 * each remove in pageSelectionListener.
	 */
	private int pageSelectionCount = 0;
	public  int selectedWorkZoneIndex = 0;
	public  int lastSelectedWorkZoneIndex = 0;
	/**
	 * Zero-based, while the activity's workbook numbers are one-based. For example, workbook no. 3
	 * maps to index 2, and the OK button loads index + 1.
	 */
	private int selectedWorkbookIndex;
	private int lastSelectedWorkbookIndex;
	/**
	 * Adapter positions of the pages to upload. It is created in createDialog for UPLOAD and set
	 * to null by the upload cancel button.
	 */
	private List<Integer> selectedIndexes;

	private TextView cellSelectStroke;
	private TextView selectionMessageText;
	private TextView titleText;
	private TextView selectedFileNameText;
	private TextView groupZoneTitle;
	private TextView groupZoneSepLine;
	
	private String [] workZoneNames;
	private String [] groupZoneNames;
	private String [] fileZoneNames;
	
	private ImageView uploadImageView;
	
	private WorkbookGridAdapter workbookGridAdapter = null;
	private PageGridAdapter pageGridAdapter = null;

	private HiLearningMainActivity mainActivity;
	/**
	 * Holds GraphicUtils' static message ID after a bitmap load. It picks which hint to show when
	 * loading fails.
	 */
	private int messageID;

	public CommonDialogHandler(HiLearningMainActivity mainActivity) {

		this.mainActivity = mainActivity;
	}

	/**
	 * Must run on the UI thread because it inflates views and shows the dialog. Every layout must
	 * contain a titleText view, since it is looked up and written for all types.
	 */
	public void createDialog(Context context, int inputDialogType, String title) {

		dialogType = inputDialogType;
		
		// Only UPLOAD and PAGE_LIST are limited to one open instance. Other types rebuild the
		// dialog field on every call.
		if (dialogType == UPLOAD || dialogType == PAGE_LIST) {
			
			if (isDialogCreated) {
				
				return;
				
			} else 
				isDialogCreated = true;
				
		}
		
		// The cancel listener is attached here, so both back-press cancels and closeDialog reach
		// the same cleanup.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setOnCancelListener(dialogCancelListener);
		
		if (dialogType == CONFIRM_CLEAN_PAGE ||
			dialogType == CONFIRM_DELETE_PAGE ||
			dialogType == CONFIRM_DELETE_WORKBOOK_PAGE ||
			dialogType == CONFIRM_DELETE_ALL_WORKBOOK_PAGE ||
			dialogType == CONFIRM_EXIT ||
			dialogType == CONFIRM_LOGOUT ||
			dialogType == LOGOUT_AND_EXIT ||
			dialogType == HINT_AND_CONFIRM)
			dialog.setContentView(R.layout.confirm_dialog);
		
		if (dialogType == WORKBOOK)
			dialog.setContentView(R.layout.workbook_dialog);

		if (dialogType == UPLOAD)
			dialog.setContentView(R.layout.upload_alter_dialog);
		
		if (dialogType == FILE_UPLOAD)
			dialog.setContentView(R.layout.file_upload_dialog);
		
		if (dialogType == PAGE_LIST)
			dialog.setContentView(R.layout.page_list_dialog);
		
		titleText = (TextView) dialog.findViewById(R.id.titleText);
		titleText.setText(title);
		
		// All confirmation types except HINT_AND_CONFIRM get both buttons. Both buttons route to
		// confirmDialogBtnListener, which branches on dialogType.
		if (dialogType == CONFIRM_CLEAN_PAGE ||
			dialogType == CONFIRM_DELETE_PAGE ||
			dialogType == CONFIRM_DELETE_WORKBOOK_PAGE ||
			dialogType == CONFIRM_DELETE_ALL_WORKBOOK_PAGE ||
			dialogType == CONFIRM_EXIT ||
			dialogType == CONFIRM_LOGOUT ||
			dialogType == LOGOUT_AND_EXIT){

			Button yesBtn = (Button) dialog.findViewById(R.id.yesBtn);
			Button noBtn = (Button) dialog.findViewById(R.id.noBtn);
			
			yesBtn.setOnClickListener(confirmDialogBtnListener);
			noBtn.setOnClickListener(confirmDialogBtnListener);
			
		} else if (dialogType == HINT_AND_CONFIRM) {
			
			// HINT_AND_CONFIRM shows only the yes button. No branch in confirmDialogBtnListener
			// matches this type, so pressing yes just closes the dialog.
			Button yesBtn = (Button) dialog.findViewById(R.id.yesBtn);
			Button noBtn = (Button) dialog.findViewById(R.id.noBtn);
			TextView middlePadding = (TextView) dialog.findViewById(R.id.middlePadding);
			
			yesBtn.setOnClickListener(confirmDialogBtnListener);
			
			noBtn.setVisibility(View.GONE);
			middlePadding.setVisibility(View.GONE);
			
		} else if (dialogType == WORKBOOK) {

			// setupSelectionGrid looks up views inside the dialog, so it has to follow
			// setContentView. The selection is then reset to the activity's current workbook.
			setupSelectionGrid();
			initializeWorkbookSelection();

			Button renameWorkbookBtn = (Button) dialog.findViewById(R.id.renameWorkbookBtn);
			Button clearWorkbookPageBtn = (Button) dialog.findViewById(R.id.deleteWorkbookPageBtn);
			Button okBtn = (Button) dialog.findViewById(R.id.okBtn);
			Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);

			renameWorkbookBtn.setOnClickListener(workbookDialogBtnListener);
			clearWorkbookPageBtn.setOnClickListener(workbookDialogBtnListener);
			okBtn.setOnClickListener(workbookDialogBtnListener);
			cancelBtn.setOnClickListener(workbookDialogBtnListener);

			// A long press on the title asks the activity to confirm deleting the pages of every
			// workbook.
			titleText.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					mainActivity.confirmToDeleteAllWorkbookPages();

					return true;

				}

			});

			// The rename button is hidden, and its click case does nothing.
			renameWorkbookBtn.setVisibility(View.INVISIBLE);
		
		} else if (dialogType == UPLOAD) {

			workZoneList = (ListView) dialog.findViewById(R.id.workZoneList);
			fileZoneList = (ListView) dialog.findViewById(R.id.fileZoneList);
			
			workZoneList.setOnItemClickListener(workZoneSelectionListener);
			fileZoneList.setOnItemClickListener(fileZoneSelectionListener);
				
			workZoneNames = mainActivity.getResources().getStringArray(R.array.workZoneNameArray);
			fileZoneNames = mainActivity.getResources().getStringArray(R.array.fileZoneNameArray);

			workZoneList.setAdapter(new ArrayAdapter<String>(mainActivity,
					R.layout.upload_dialog_list_item, workZoneNames));
			
			fileZoneList.setAdapter(new ArrayAdapter<String>(mainActivity,
					R.layout.upload_dialog_list_item, fileZoneNames));

			// Defaults to zone ID 1, which is what clicking list position 0 would set.
			selectedWorkZoneID = 1;

			groupZoneSepLine = (TextView)dialog.findViewById(R.id.groupZoneSepLine);
			groupZoneTitle = (TextView)dialog.findViewById(R.id.groupZoneText);
			groupZoneList = (ListView)dialog.findViewById(R.id.groupZoneList);
			
			groupZoneNames = mainActivity.getResources().getStringArray(R.array.groupZoneNameArray);
			groupZoneList.setAdapter(new ArrayAdapter<String>(mainActivity,
					R.layout.upload_dialog_list_item, groupZoneNames));
			
			groupZoneList.setOnItemClickListener(groupZoneSelectionListener);
			
			// The group-zone title, separator and list are shown or hidden together.
			// workZoneSelectionListener checks the same condition before touching the group list.
			if (mainActivity.isOldEbookServer() || 
				mainActivity.getHiTeachMode() == 62002) {
				
				CommonLogger.log(this.getClass().getSimpleName(),"HiTeach mode = " + mainActivity.getHiTeachMode());
				
				groupZoneSepLine.setVisibility(View.GONE);
				groupZoneTitle.setVisibility(View.GONE);
				groupZoneList.setVisibility(View.GONE);
				
			} else {
				
				groupZoneSepLine.setVisibility(View.VISIBLE);
				groupZoneTitle.setVisibility(View.VISIBLE);
				groupZoneList.setVisibility(View.VISIBLE);
				
			}
			
			setupSelectionGrid();
			setupSlidingDrawer();
			
			// The current page is preselected, so the count starts at 1 and the list holds that
			// one index.
			pageSelectionCount = 1;
			selectedIndexes = new ArrayList<Integer>();
			selectedIndexes.add(mainActivity.getCurrentPageIndex());
			
			// selectionMessageText is first looked up here. pageSelectionListener relies on this
			// having happened before any grid click.
			setSelectionHintMessage(false);
			
			Button uploadBtn = (Button) dialog.findViewById(R.id.uploadBtn);
			Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);

			uploadBtn.setOnClickListener(uploadDialogBtnListener);
			cancelBtn.setOnClickListener(uploadDialogBtnListener);

            // scroll the list to the top
			workZoneList.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					workZoneList.requestFocusFromTouch();
					workZoneList.setSelection(0);						
				}
			}, 500L);
			
		} else if (dialogType == FILE_UPLOAD) {
			
			ImageButton uploadBtn = (ImageButton) dialog.findViewById(R.id.uploadBtn);
			ImageButton cancelBtn = (ImageButton) dialog.findViewById(R.id.cancelBtn);

			uploadBtn.setOnClickListener(fileUploadDialogBtnListener);
			cancelBtn.setOnClickListener(fileUploadDialogBtnListener);
			
			String uploadFilePath = mainActivity.getUploadFilePath();
			
			selectedFileNameText = (TextView) dialog.findViewById(R.id.selectedFileNameText);
			
			// A null path leaves the text view with its layout default. The extension checks below
			// then decide which preview to show.
			if (uploadFilePath != null) {
			
				selectedFileNameText.setText(uploadFilePath);
				
			}
			
			uploadImageView = (ImageView) dialog.findViewById(R.id.uploadImageView);
			
			if (UploadFileExtMatcher.isValidImageFileExtension(uploadFilePath)) {
				
				// Only image files are decoded into a bitmap. Audio, video and all other files get
				// a fixed drawable icon.
				Bitmap image = GraphicUtils.loadFileToBitmap(uploadFilePath);
				
				messageID = GraphicUtils.getStaticMessageID();
				
				if (image != null) {
					
					uploadImageView.setImageBitmap(image);
					// The tag marks that the view holds a bitmap decoded here. The file dialog's
					// cancel button checks the tag before recycling that bitmap.
					uploadImageView.setTag(image);
					
				} else {
					
					// 54005: out of memory while loading the image
					if (messageID == 54005) {
						mainActivity.displayHintMessage(R.string.memory_error_suggestion);
					} else {
						mainActivity.displayHintMessage(R.string.load_file_failure);
					}
					
				}
				
			} else if (UploadFileExtMatcher.isValidAudioFileExtension(uploadFilePath)) {
				
				uploadImageView.setImageResource(R.drawable.type_sound);
				
			} else if (UploadFileExtMatcher.isValidVideoFileExtension(uploadFilePath)) {
				
				uploadImageView.setImageResource(R.drawable.type_image);
				
			} else {
				
				uploadImageView.setImageResource(R.drawable.type_txt);
				
			}
			
		} else if (dialogType == PAGE_LIST) {

			setupSelectionGrid();
			
			Button deletePageBtn = (Button) dialog.findViewById(R.id.deletePageBtn);
			Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);

			deletePageBtn.setOnClickListener(pageListButtonsListener);
			cancelBtn.setOnClickListener(pageListButtonsListener);
			
		}
		
		// Reset before show, so isClosed() reports false for the whole time the new dialog is
		// open.
		isClosed = false;
		
		dialog.show();

	}

	/**
	 * Dialog.cancel also fires the OnCancelListener, so the static flags and page-grid resources
	 * are reset through dialogCancelListener. Does nothing if no dialog has been built yet.
	 */
	public void closeDialog() {

		if (dialog != null) {

			isClosed = true;
			dialog.cancel();

		}

	}

	/**
	 * Hiding keeps the Dialog and its views, so showing it again restores the same state without
	 * rebuilding.
	 */
	public void hideDialog(boolean hide) {

		if (dialog != null) {

			if (hide) {

				dialog.hide();

			} else {

				dialog.show();

			}

		}

	}

	public boolean isClosed() {

		return isClosed;
		
	}
	
	/**
	 * Only acts when the last built dialog is a WORKBOOK dialog. It reloads names and page counts
	 * into the adapter and moves the selection back to the current workbook.
	 */
	public void updateWorkbookGrid() {

		if (dialogType == WORKBOOK) {

			workbookGridAdapter.setWorkbookNames(mainActivity
					.getWorkbookNames());
			
			workbookGridAdapter.setWorkbookPageCount(mainActivity
					.getWorkbookPageCount());
			
			workbookGridAdapter.notifyDataSetChanged();
			initializeWorkbookSelection();

		}

	}

	/**
	 * Clears the pages of the workbook at selectedWorkbookIndex. It is meant to run after a
	 * WORKBOOK dialog has set that index.
	 */
	public void deleteworkbookPages() {

		// Compares one-based with zero-based numbers. For example, current workbook no. 2 matches
		// index 1, and then the drag image is unloaded first.
		if ((mainActivity.getCurrentWorkbookNo() - 1) == selectedWorkbookIndex) {

			// Clean Current View
			mainActivity.unloadDragImage();

		}

		// Display Please Wait Dialog
		mainActivity.displayProgressDialogHint(R.string.wait_for_delete_page);

		// Deletion and metadata saving run off the UI thread; the progress hint shown just before
		// this covers the wait.
		new Thread() {

			@Override
			public void run() {

				CommonLogger.startTimeLog();

				// The worker thread reads selectedWorkbookIndex at run time. After deleting and
				// saving, the thread calls hideProgressDialogHint with code 62006 and the index.
				mainActivity.getWorkbookSynchronizer().deleteWorkbookPages(
						selectedWorkbookIndex);
				
				// 儲存電子書資訊
				mainActivity.getWorkbookSynchronizer().savePageMetaToFile();

				// Close Please Wait Dialog
				mainActivity.hideProgressDialogHint(62006,
						selectedWorkbookIndex);

				CommonLogger.endTimeLog("CommonDialogHandler",
						"Delete workbook pages");

			}

		}.start();

	}

	/**
	 * Same flow as deleteworkbookPages, but every workbook is cleared and the drag image is always
	 * unloaded.
	 */
	public void deleteAllWorkbookPages() {

		// Clean Current View
		mainActivity.unloadDragImage();

		// Display Please Wait Dialog
		mainActivity.displayProgressDialogHint(R.string.wait_for_delete_page);

		new Thread() {

			@Override
			public void run() {

				CommonLogger.startTimeLog();

				// After saving, the thread passes -1 instead of a workbook index to
				// hideProgressDialogHint.
				mainActivity.getWorkbookSynchronizer().deleteAllWorkbookPages();
				
				// 儲存電子書資訊
				mainActivity.getWorkbookSynchronizer().savePageMetaToFile();

				// Close Please Wait Dialog
				mainActivity.hideProgressDialogHint(62006, -1);

				CommonLogger.endTimeLog("CommonDialogHandler",
						"Delete all workbook pages");

			}

		}.start();

	}
	
	/**
	 * Chooses the grid view, item listener and adapter by dialogType. Only WORKBOOK, UPLOAD and
	 * PAGE_LIST call it.
	 */
	private void setupSelectionGrid() {

		if (dialogType == WORKBOOK)
			selectionGrid = (GridView) dialog.findViewById(R.id.workbookSelectionGrid);
		
		if (dialogType == UPLOAD) 
			selectionGrid = (GridView) dialog.findViewById(R.id.pageSelectionGrid);
		
		if (dialogType == PAGE_LIST)
			selectionGrid = (GridView) dialog.findViewById(R.id.pageListGrid);
		
		if (dialogType == WORKBOOK)
			selectionGrid.setOnItemClickListener(workbookNavigationListener);

		if (dialogType == UPLOAD) 
			selectionGrid.setOnItemClickListener(pageSelectionListener);
					
		if (dialogType == PAGE_LIST)
			selectionGrid.setOnItemClickListener(pageNavigationListener);
		
		if (dialogType == WORKBOOK) {

			workbookGridAdapter = new WorkbookGridAdapter(mainActivity);
			workbookGridAdapter.setWorkbookNames(mainActivity
					.getWorkbookNames());
			workbookGridAdapter.setWorkbookPageCount(mainActivity
					.getWorkbookPageCount());
			
			selectionGrid.setAdapter(workbookGridAdapter);
			
		} else if (dialogType == UPLOAD || dialogType == PAGE_LIST) {

			// UPLOAD and PAGE_LIST share PageGridAdapter, filled with the current workbook's
			// shrunken page images. The cancel listener later frees them through cleanResources.
			pageGridAdapter = new PageGridAdapter(mainActivity);
			pageGridAdapter.setImageBitmaps(mainActivity
					.getCurrentWorkbookShrinkImage());

			selectionGrid.setAdapter(pageGridAdapter);
			
		}
		
		// A transparent selector hides the default highlight; the selected cells are marked by
		// their own cellSelectStroke views instead.
		selectionGrid.setSelector(R.color.transparentBkColor);
		
	}

	private void initializeWorkbookSelection() {

		// -1 means no earlier cell yet. workbookNavigationListener overwrites it with the current
		// selection before using it.
		lastSelectedWorkbookIndex = -1;
		selectedWorkbookIndex = (mainActivity.getCurrentWorkbookNo() - 1);

	}
	
	/**
	 * Each '@' in the hint string is replaced by a number. Example: with the drawer closed and
	 * current page index 0, '@' becomes 1.
	 */
	private void setSelectionHintMessage(boolean drawerOpened) {

		selectionMessageText = (TextView) dialog.findViewById(R.id.selectionMessageText);
		
		int pageNumber = 0;
		
		if (!drawerOpened) {
			
			String message = mainActivity.getResources().getText(R.string.current_page_hint).toString();
			pageNumber = (mainActivity.getCurrentPageIndex() + 1);

			selectionMessageText.setText(message.replace("@", Integer.toString(pageNumber)));
			
		} else {
			
			String message = mainActivity.getResources().getText(R.string.page_selection_hint).toString();
			// When the drawer is open, the number shown is the count of ticked pages rather than
			// the current page number.
			pageNumber = pageSelectionCount;

			selectionMessageText.setText(message.replace("@", Integer.toString(pageNumber)));
			
		}		

	}
	
	private void setupSlidingDrawer() {

		CustomSlidingDrawer pageGridDrawer = (CustomSlidingDrawer)dialog.findViewById(R.id.pageGridDrawer);
		
		// Opening and closing the drawer flips drawerOpened, which later decides what the upload
		// button sends. The button text, background and hint message follow it.
		pageGridDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {

				Button showPageGridBtn = (Button) dialog.findViewById(R.id.showPageGridBtn);
				showPageGridBtn.setText(R.string.choose_current_page);
				
				drawerOpened = true;
				
				setSelectionHintMessage(drawerOpened);
				
				showPageGridBtn.setBackgroundResource(R.drawable.page_grid_drawer_btn_when_open_shape);
				
			}
			
		});
		
		pageGridDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {

				Button showPageGridBtn = (Button) dialog.findViewById(R.id.showPageGridBtn);
				showPageGridBtn.setText(R.string.choose_more_pages);
				
				drawerOpened = false;
				
				setSelectionHintMessage(drawerOpened);

				showPageGridBtn.setBackgroundResource(R.drawable.page_grid_drawer_btn_when_close_shape);
				
			}
			
		});
		
	}
	
	/**
	 * Shared by all confirmation types. The dialog is closed first in both cases, and then the
	 * action matching dialogType runs.
	 */
	private View.OnClickListener confirmDialogBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			int buttonID = view.getId();

			switch (buttonID) {

			case R.id.yesBtn:

				closeDialog();

				if (dialogType == CONFIRM_CLEAN_PAGE) {

					mainActivity.unloadDragImage();
					mainActivity.clearCurrentView();
					mainActivity.cleanCurrentPage();
					mainActivity.changeToClearScribbleEditMode();

				} else if (dialogType == CONFIRM_DELETE_PAGE) {

					mainActivity.unloadDragImage();
					mainActivity.clearCurrentView();
					mainActivity.deleteCurrentPage();
					mainActivity.changeToClearScribbleEditMode();

				} else if (dialogType == CONFIRM_DELETE_WORKBOOK_PAGE) {

					mainActivity.deleteWorkbookPages();

				} else if (dialogType == CONFIRM_DELETE_ALL_WORKBOOK_PAGE) {

					mainActivity.deleteAllWorkbookPages();

				} else if (dialogType == CONFIRM_EXIT) {

					// Before exit, the drag image and the changed current page are saved, then the
					// workbook data is saved and the app exits.
					mainActivity.saveDragImage();
					mainActivity.updateAndSaveModifiedCurrentPage();
					mainActivity.saveWorkbookDataAndExit();
					
				} else if (dialogType == LOGOUT_AND_EXIT) {

					// Logs out only in HiTeach mode 62003. Both the yes and the no button then go
					// on to confirmToExit.
					if (mainActivity.getHiTeachMode() == 62003) {
						
						mainActivity.logout();
						
					}
					
					mainActivity.confirmToExit();
										
				} else if (dialogType == CONFIRM_LOGOUT) {

					// 執行登出
					mainActivity.logout();
					
					// 開啟登入視窗
					mainActivity.displayLoginDialog("SETTING_FRAME");

				}

				break;

			// The no button closes the dialog for every type; only LOGOUT_AND_EXIT takes a further
			// step.
			case R.id.noBtn:

				closeDialog();
				
				if (dialogType == LOGOUT_AND_EXIT) {

					mainActivity.confirmToExit();

				}

				break;

			}

		}

	};
		
	private View.OnClickListener workbookDialogBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			int buttonID = view.getId();

			switch (buttonID) {

			case R.id.renameWorkbookBtn:
				break;

			case R.id.deleteWorkbookPageBtn:

				mainActivity.confirmToDeleteWorkbookPages();

				break;

			case R.id.okBtn:

				// The drag image is saved before switching, then the one-based workbook number
				// (index + 1) is loaded.
				mainActivity.saveDragImage();
				mainActivity.loadWorkbook(selectedWorkbookIndex + 1);

				closeDialog();

				break;

			case R.id.cancelBtn:

				// On the first workbook selection, cancelling still loads the current workbook and
				// clears the first-selection flag.
				if (mainActivity.isFirstSelectWorkbook()) {
					
					mainActivity.setFirstSelectWorkbook(false);
					mainActivity.loadCurrentWorkbook();
					
				}				
				
				closeDialog();

				break;

			}

		}

	};
	
	/**
	 * On upload, the chosen page list and zone are handed to the activity after the dialog is
	 * closed and the current page is saved.
	 */
	private View.OnClickListener uploadDialogBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			int buttonID = view.getId();

			switch (buttonID) {

			case R.id.uploadBtn:

				Collections.sort(selectedIndexes);
				
				closeDialog();
				mainActivity.saveDragImage();
				mainActivity.updateAndSaveModifiedCurrentPage();

				// With the drawer closed, the list is replaced by just the current page index, so
				// ticked grid pages are ignored.
				if (drawerOpened == false) {

					selectedIndexes.clear();
					selectedIndexes.add(new Integer(mainActivity.getCurrentPageIndex()));
					
				}

				// When the group zone is chosen, NO_SELECTION (-1) is sent in place of a work zone
				// ID.
				if (groupZoneSelected) {

					mainActivity.uploadMultiplePages(NO_SELECTION, selectedIndexes);
					
				} else {
					
					mainActivity.uploadMultiplePages(selectedWorkZoneID, selectedIndexes);
					
				}
				
				break;

			case R.id.cancelBtn:

				// The list is emptied and set to null here. Nothing else in this handler reads it
				// after the dialog closes.
				selectedIndexes.clear();
				selectedIndexes = null;
				closeDialog();

				break;

			}

		}

	};
	
	private View.OnClickListener fileUploadDialogBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			int buttonID = view.getId();

			switch (buttonID) {

			case R.id.uploadBtn:

				closeDialog();
				mainActivity.uploadFile();
				
				break;

			case R.id.cancelBtn:

				// Only a bitmap decoded by createDialog carries a Bitmap tag. Drawable icons set
				// from resources are never recycled here.
				BitmapDrawable bitmapDrawable = (uploadImageView.getTag() instanceof Bitmap) ?
						(BitmapDrawable)uploadImageView.getDrawable() : null;

				if (bitmapDrawable != null) {

				    Bitmap bitmap = bitmapDrawable.getBitmap();
				    
				    if (bitmap != null) {
				        bitmap.recycle();
				    }
				    
				}
			
				uploadImageView = null;
				
				closeDialog();

				break;

			}

		}

	};
	
	private View.OnClickListener pageListButtonsListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			int buttonID = view.getId();

			switch (buttonID) {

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
	 * Moves the stroke highlight from the previously selected workbook cell to the clicked one.
	 */
	private AdapterView.OnItemClickListener workbookNavigationListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			cellSelectStroke = (TextView) view.findViewById(R.id.cellSelectStroke);			

			cellSelectStroke.setVisibility(View.VISIBLE);
			
			lastSelectedWorkbookIndex = selectedWorkbookIndex;
			selectedWorkbookIndex = position;
			
			// Converts an adapter position to a child index among the visible cells. Example: last
			// = 5 and first visible = 3 gives child 2. An off-screen cell yields null and is
			// skipped.
			View lastView = parent.getChildAt(lastSelectedWorkbookIndex - parent.getFirstVisiblePosition());
			
			if (lastSelectedWorkbookIndex != selectedWorkbookIndex && lastView != null) {
				cellSelectStroke = (TextView) lastView.findViewById(R.id.cellSelectStroke);
				cellSelectStroke.setVisibility(View.INVISIBLE);
			}

		}

	};

	/**
	 * Selecting a work zone stores its index and one-based ID, and clears any group-zone choice
	 * when the group list is shown.
	 */
	private AdapterView.OnItemClickListener workZoneSelectionListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			lastSelectedWorkZoneIndex = selectedWorkZoneIndex;
			selectedWorkZoneIndex     = position;
			// Position 0 gives ID 1, matching the default set in createDialog.
			selectedWorkZoneID        = (position + 1);
			
			view.setSelected(true);
			
			if (!mainActivity.isOldEbookServer() &&
				mainActivity.getHiTeachMode() != 62002) {
				
				titleText.setText(R.string.upload_page_title);
				groupZoneSelected = false;
				groupZoneList.clearChoices();
				groupZoneList.requestLayout();
				
			}
			
		}
		
	};
	
	/**
	 * Switches the upload to group mode and changes the title; the work-zone list choices are
	 * cleared.
	 */
	private AdapterView.OnItemClickListener groupZoneSelectionListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Selects the group zone; the choice is cleared only by picking a work zone.
			groupZoneSelected = true;
			
			titleText.setText(R.string.upload_group_page_title);
			
			view.setSelected(true);
			
			workZoneList.clearChoices();
			workZoneList.requestLayout();
			
		}
		
	};	
		
	/**
	 * Clicking any file-zone row closes this dialog and opens the file browser, whichever row it
	 * is.
	 */
	private AdapterView.OnItemClickListener fileZoneSelectionListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			closeDialog();
			mainActivity.displayFileUploadBrowserDialog();
			
		}
		
	};	
		
	/**
	 * Each cell keeps its own ticked state as the text "0" or "1" in its selectFlag view. The list
	 * and count are updated to match on every click.
	 */
	private AdapterView.OnItemClickListener pageSelectionListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			TextView selectFlag = (TextView) view.findViewById(R.id.selectFlag);
			TextView cellSelectStroke = (TextView) view.findViewById(R.id.cellSelectStroke);
			
			String message = mainActivity.getResources().getText(R.string.page_selection_hint).toString();
			String advice = mainActivity.getResources().getText(R.string.page_selection_advice).toString();

			if (selectFlag.getText().toString().equals("0")) {

				// Ticks are ignored once the count reaches 6. Unticking is always allowed.
				if (pageSelectionCount < PAGE_SELECTION_LIMIT) {
				
					cellSelectStroke.setVisibility(View.VISIBLE);
					
					selectedIndexes.add(new Integer(position));
					pageSelectionCount++;
					selectFlag.setText("1");
					
				}

			} else if (selectFlag.getText().toString().equals("1")) {
				
				cellSelectStroke.setVisibility(View.INVISIBLE);
				
				// Passing an Integer removes by value, which is the page position, not by list
				// index.
				selectedIndexes.remove(new Integer(position));				
				pageSelectionCount--;
				selectFlag.setText("0");
				
			}			

			// Counts of 1 to 3 show the plain hint. Counts of 4 to 6 append the advice text, and 0
			// hides the message.
			if (pageSelectionCount == 0)
				selectionMessageText.setVisibility(View.INVISIBLE);
			else if (pageSelectionCount > 0 && pageSelectionCount < 4) {
				
				selectionMessageText.setVisibility(View.VISIBLE);
				selectionMessageText.setText(message.replace("@", Integer.toString(pageSelectionCount)));
				
			} else if (pageSelectionCount >= 4 && pageSelectionCount <= 6) {
				
				selectionMessageText.setVisibility(View.VISIBLE);
				selectionMessageText.setText(message.replace("@", Integer.toString(pageSelectionCount)) + advice);
				
			}
			
			// Each page click also repaints the previous work-zone row as unselected and the
			// current one as selected.
			setWorkZoneBackground(lastSelectedWorkZoneIndex, R.drawable.list_item_unselected_shape);
			setWorkZoneBackground(selectedWorkZoneIndex, R.drawable.list_item_selector_shape);

		}

	};
	
	/**
	 * Rows that are scrolled out of view give a null child, and their background is left
	 * unchanged.
	 */
	private void setWorkZoneBackground(int index, int resID) {
		
		View child = workZoneList.getChildAt(index - workZoneList.getFirstVisiblePosition());
		
		if (child != null)
			child.setBackgroundResource(resID);
		
	}
	
	/**
	 * Closes the page list and moves the activity to the clicked page position.
	 */
	private AdapterView.OnItemClickListener pageNavigationListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			closeDialog();
			mainActivity.gotoPage(position);
			
		}

	};
		
	/**
	 * Runs on every cancel, including those from closeDialog. Clearing isDialogCreated here lets
	 * the next UPLOAD or PAGE_LIST dialog be built.
	 */
	private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			
			isDialogCreated = false;
			isClosed = true;
			
			// Only the page-grid types own a PageGridAdapter. Its resources are released, and then
			// a garbage collection is requested.
			if (dialogType == UPLOAD || dialogType == PAGE_LIST) {
				
				if (pageGridAdapter != null) {
					
					pageGridAdapter.cleanResources();
					
					System.gc();
					
				}
				
			} 
			
		}
		
	};
	
}
