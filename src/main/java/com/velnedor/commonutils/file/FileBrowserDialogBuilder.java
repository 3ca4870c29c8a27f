/*
 * Shows a folder-browsing dialog whose rows come from FileItemAdapterBuilder. Callers set icon,
 * layout and widget resource IDs, call createFilePathTraverseList with a start folder, then
 * createDialog, which inflates the layout, loads that folder and shows it. Tapping a row enters a
 * subfolder, steps back through the visitList path stack on an "Up" row, or writes a chosen file's
 * path into the caller's TextView and closes. Cancelling only resets flags, so the same builder
 * can create the dialog again.
 */
package com.velnedor.commonutils.file;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class FileBrowserDialogBuilder {
	public static final String DEFAULT_SD_PATH = "/sdcard";
	public static final String DEFAULT_SD_PATH2 = "/mnt/sdcard";
	
	private Context context;
	private int layoutResID;
	private int filePathResID;
	private int titleResID;
	private int listViewResID;
	private int closeBtnResID;
	private int noItemResID;
	private String titleString;
	
	private TextView selectItemText;
	private Toast message;
	private boolean isCreated = false;
	private boolean isClosed = false;
	
	private ListView fileItemList;
	private TextView filePathText;
	private Dialog dialog;
	
	private FileItemAdapterBuilder dataBuilder;
	private File currentRootPath;
	/**
	 * Stack of absolute paths from the top level down to the shown folder, each entry one level
	 * deeper than the one before; Up navigation pops from its end.
	 */
	private ArrayList<String> visitList;
	
	private ListAdapter listAdapter;
	
	public FileBrowserDialogBuilder(Context context, int[] fileIconResIDs, int[] mimeIconResIDs) {
		titleString = "";
		dataBuilder = FileItemAdapterBuilder.getInstance();
		visitList = new ArrayList<String>();
		
		this.context = context;
		dataBuilder.setBasicIconResources(fileIconResIDs);
		dataBuilder.setMIMEIconResources(mimeIconResIDs);
	}
	
	public void setListViewLayoutResID(int layoutResID, int rowResID) {
		dataBuilder.setListViewLayoutResID(layoutResID, rowResID);
	}
	
	public void setUIResource(int layoutResID, int titleResID, int filePathResID, int listViewResID, int closeBtnResID, int noItemResID) {
		this.layoutResID = layoutResID;
		this.titleResID = titleResID;
		this.filePathResID = filePathResID;
		this.listViewResID = listViewResID;
		this.closeBtnResID = closeBtnResID;
		this.noItemResID = noItemResID;
	}
	
	public void setUIInterface(TextView selectItemText, Toast message) {
		this.selectItemText = selectItemText;
		this.message = message;
	}
	
	public void setTitleString(String title) {
		titleString = title;
	}
	
	/**
	 * Seeds visitList with each ancestor of the start folder plus the folder itself, e.g.
	 * /mnt/sdcard/Music gives /mnt, /mnt/sdcard, /mnt/sdcard/Music; "/" gives an empty list. It
	 * sets currentRootPath, which createDialog reads, so it must run first.
	 */
	public void createFilePathTraverseList(File selectedFile) {
		this.currentRootPath = selectedFile;
		visitList.clear();
		
		String path = this.currentRootPath.getAbsolutePath();
		StringTokenizer st = new StringTokenizer(path, "/");

		StringBuffer currentVisitPath = new StringBuffer("");
		while(st.hasMoreTokens()) {
			currentVisitPath.append("/");
			currentVisitPath.append(st.nextToken());
			visitList.add(currentVisitPath.toString());
		}
	}
	
	/**
	 * Does nothing while this builder's dialog is open; isCreated is cleared only by the cancel
	 * listener.
	 */
	public void createDialog() {
		if(!isCreated) {
			isCreated = true;
			dialog = new Dialog(context);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	        dialog.setOnCancelListener(dialogOnCancelListener);
			// Get browser layout XML
	        dialog.setContentView(layoutResID);
	        // Initialize UI widget
	        initializeUI();
	        
	        // Update browser; 31004 means the folder has no items
	        int result = dataBuilder.loadFileItemList(currentRootPath);
	        if(result == 31004 && message != null){
				message.setText(noItemResID);
				message.show();
			}
			// initializeUI must have run first so that fileItemList is set.
			updateFileItemList();
			isClosed = false;
			dialog.show();
		}
	}
	
	/**
	 * cancel() also fires dialogOnCancelListener, which clears isCreated so createDialog can build
	 * a new dialog; emptying the stack leaves Up without history until createFilePathTraverseList
	 * runs again.
	 */
	public void closeDialog() {
		if(dialog != null) {
			isClosed = true;
			dialog.cancel();
			visitList.clear();
		}
	}
	
	/**
	 * Hides or reshows the existing dialog without cancelling it, so isClosed and isCreated stay
	 * unchanged.
	 */
	public void hideDialog(boolean isHide) {
		if(dialog != null) {
			if(isHide) {
				dialog.hide();
			} else {
				dialog.show();
			}
		}
	}
	
	public boolean isClosed() {
		return isClosed;
	}
	
	private void initializeUI() {
		((TextView) dialog.findViewById(titleResID)).setText(titleString);
		((Button) dialog.findViewById(closeBtnResID)).setOnClickListener(closeBtnOnClickListener);
        filePathText = (TextView) dialog.findViewById(filePathResID);
        updateFilePathText();
        
        fileItemList = (ListView) dialog.findViewById(listViewResID);
        fileItemList.setOnItemClickListener(fileItemOnClickListener);
	}
	
	protected void loadFileItemList(File rootFile) {
		dataBuilder.loadFileItemList(rootFile);
	}
	
	/**
	 * A new adapter is fetched after each load and kept in listAdapter, which
	 * handleFileItemSelected indexes into.
	 */
	protected void updateFileItemList() {
		listAdapter = dataBuilder.getFileItemAdapter(context);
		fileItemList.setAdapter(listAdapter);
		fileItemList.invalidate();
	}
	
	private void updateFilePathText() {
		filePathText.setText(currentRootPath.getAbsolutePath());
	}
	
	/**
	 * Builds the tapped path from the row's text under currentRootPath and picks a case by what
	 * exists on disk; a row named Up is the parent link only when no real entry of that name
	 * exists.
	 */
	private void handleFileItemSelected(int index) {
		FileItemAdapterBuilder.Item selectItem = (FileItemAdapterBuilder.Item)listAdapter.getItem(index);
        File selectedFile = new File(currentRootPath + "/" + selectItem.toString());
        
        // Entering a subfolder advances the path text, adapter and stack by one level.
        if (selectedFile.exists() && selectedFile.isDirectory()) {
        	currentRootPath = selectedFile;
        	
        	updateFilePathText();
        	if(selectItemText != null) selectItemText.setText(selectedFile.getAbsolutePath());
    		int result = dataBuilder.loadFileItemList(currentRootPath);
    		updateFileItemList();
    		visitList.add(currentRootPath.getAbsolutePath());
    		
    		if(result == 31004 && message != null){
				message.setText(noItemResID);
				message.show();
			}
        } else if (selectedFile.getName().equals("Up") && !selectedFile.exists()) {
        	// Go back to the parent folder
        	visitList.remove(visitList.size() - 1);
        	// The first remove drops the current folder, this one takes its parent, which is
        	// pushed back after loading; e.g. /a, /a/b, /a/b/c becomes /a, /a/b, showing /a/b.
        	String fullPath = visitList.remove(visitList.size() - 1);
        	currentRootPath = new File(fullPath);
        	
        	updateFilePathText();
    		dataBuilder.loadFileItemList(currentRootPath);
    		updateFileItemList();
    		visitList.add(currentRootPath.getAbsolutePath());
        } else if (selectedFile.exists() && selectedFile.isFile()) {
        	// Update selected file path
        	if(selectItemText != null) selectItemText.setText(selectedFile.getAbsolutePath());
        	// A regular file ends browsing; its path is already in selectItemText.
        	closeDialog();
        } else {
        	// Any other case, such as an entry removed since the list loaded, is reported in the
        	// selection text.
        	if(selectItemText != null) selectItemText.setText("Error! file not exist "+selectedFile.getAbsolutePath());
        }
	}
	
	public void cleanResources() {
		if(visitList != null) {
			visitList.clear();
			visitList = null;
		}
	}
	
	private View.OnClickListener closeBtnOnClickListener = new View.OnClickListener() {
		public void onClick(View v)
	    {
			closeDialog();
	    }
	};
	
	/**
	 * Runs for the close button too, since closeDialog goes through cancel(); it keeps the dialog
	 * object so hideDialog can still reach it.
	 */
	private DialogInterface.OnCancelListener dialogOnCancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			// Don't clean up here
			isClosed = true;
			isCreated = false;
		}
	};
	
	private AdapterView.OnItemClickListener fileItemOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			handleFileItemSelected(index);
		}
	};
}
