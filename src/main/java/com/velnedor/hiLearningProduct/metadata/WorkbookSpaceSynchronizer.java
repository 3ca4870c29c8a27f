/*
 * Builds the universal and per-user workbook directory paths from string resources, creates those
 * folders, and chooses which set is active through spaceType. That choice also sets metaFilePath,
 * which the list load, save and delete methods resolve their file names against. Workbook names
 * come from a "workbook.meta" file when it holds ten parsed names, and from caller-supplied names
 * otherwise; saveWorkbookSet writes them back in the same "index,name" line format. A download
 * file key set and a broken image list, both supplied by the caller, are kept as
 * one-entry-per-line text files. Call initializeUserWorkbookSpaceDirectory before selecting space
 * 56562, because the user paths are null until it runs, and hand in the set and list before
 * loading into or adding to them.
 */
package com.velnedor.hiLearningProduct.metadata;

import android.content.Context;

import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.hiLearningProduct.HiLearningMainActivity;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class WorkbookSpaceSynchronizer implements CommonInterface {
	private HiLearningMainActivity mainActivity;
	private List<Workbook> workbookList;
	private List<String> brokenImageFileList;
	/**
	 * Supplied through setDownloadFileKeySet and shared with the caller; because it is a set, keys
	 * read from the file that repeat are stored once.
	 */
	private HashSet<String> downloadFileKeySet;

	private String logPath;
	private String screenshotPath;
	private String userPath;
	
	private String metaPath;
	private String workbookPath;
	private String shrinkedWorkbookPath;
	private String downloadPath;
	private String uploadPath;
	private String photoPath;

	private String userMetaPath;
	private String userWorkbookPath;
	private String userShrinkedWorkbookPath;
	private String userDownloadPath;
	private String userUploadPath;
	private String userPhotoPath;

	private String userMetaSuffix;
	private String userWorkbookSuffix;
	private String userShrinkedWorkbookSuffix;
	private String userDownloadSuffix;
	private String userUploadSuffix;
	private String userPhotoSuffix;	
	
	// 56561 = universal space, 56562 = user space
	private int spaceType = 56561;
	/**
	 * Holds the id without the trailing slash; it is only read for the log line in
	 * loadWorkbookSetFromStringArray.
	 */
	private String userID = "";
	
	/**
	 * Stays empty until setWorkbookSpaceTypeAndPath receives 56561 or 56562; every list file name
	 * is this prefix plus a fixed name.
	 */
	private String metaFilePath = "";
	
	private boolean isDebugMode = false;

	/**
	 * Only the universal paths and user suffixes are read here; the user paths stay null until
	 * initializeUserWorkbookSpaceDirectory builds them.
	 */
	public WorkbookSpaceSynchronizer(HiLearningMainActivity mainActivity){
		this.mainActivity = mainActivity;
		this.workbookList = new ArrayList<>();

		logPath = mainActivity.getString(R.string.default_log_path);
		screenshotPath = mainActivity.getString(R.string.default_screenshot_path);
		userPath = mainActivity.getString(R.string.default_user_path);

		metaPath = mainActivity.getString(R.string.default_meta_path);
		workbookPath = mainActivity.getString(R.string.default_workbook_path);
		shrinkedWorkbookPath = mainActivity.getString(R.string.default_shrink_workbook_path);
		downloadPath = mainActivity.getString(R.string.default_download_path);
		uploadPath = mainActivity.getString(R.string.default_upload_path);
		photoPath = mainActivity.getString(R.string.default_photo_path);

		userMetaSuffix = mainActivity.getString(R.string.user_meta_suffix);
		userWorkbookSuffix = mainActivity.getString(R.string.user_workbook_suffix);
		userShrinkedWorkbookSuffix = mainActivity.getString(R.string.user_shrink_workbook_suffix);
		userDownloadSuffix = mainActivity.getString(R.string.user_download_suffix);
		userUploadSuffix = mainActivity.getString(R.string.user_upload_suffix);
		userPhotoSuffix = mainActivity.getString(R.string.user_photo_suffix);
	}
	
	public void setDebugMode(boolean debugMode){
		isDebugMode = debugMode;
	}

	public void createCommonDirectory(){
		FileUtils.createFolder(logPath);
		FileUtils.createFolder(screenshotPath);
		FileUtils.createFolder(userPath);

		// Passes the log and screenshot folders on to the activity once they exist.
		mainActivity.setCommonDirectory(logPath, screenshotPath);
	}

	public void createUniversalWorkbookSpaceDirectory(){
		FileUtils.createFolder(metaPath);
		FileUtils.createFolder(workbookPath);
		FileUtils.createFolder(shrinkedWorkbookPath);
		FileUtils.createFolder(downloadPath);
		FileUtils.createFolder(uploadPath);
		FileUtils.createFolder(photoPath);
	}
	
	public void initializeUserWorkbookSpaceDirectory(String userID){
		// The field is set before the parameter gets its slash, so it keeps the bare id.
		this.userID = userID;

		// The slash is added only for a non-empty id, so an empty id puts every suffix straight
		// under userPath; with id abc each path becomes userPath + "abc/" + suffix.
		if(!userID.equals("")){
			userID = userID + "/";
		}
		
		userMetaPath = 
				userPath + userID + userMetaSuffix;
		userWorkbookPath = 
				userPath + userID + userWorkbookSuffix;
		userShrinkedWorkbookPath =
				userPath + userID + userShrinkedWorkbookSuffix;
		userDownloadPath =
				userPath + userID + userDownloadSuffix;
		userUploadPath = 
				userPath + userID + userUploadSuffix;
		userPhotoPath = 
				userPath + userID + userPhotoSuffix;
		
		// This parent folder is created first; its message id then decides whether the sub folders
		// are created.
		FileUtils.createFolder(userPath + userID);
		
		//Sub folders are skipped when creating the user folder reported message 51014
		if(FileUtils.getStaticMessageID() != 51014){
			FileUtils.createFolder(userMetaPath);
			FileUtils.createFolder(userWorkbookPath);
			FileUtils.createFolder(userShrinkedWorkbookPath);
			FileUtils.createFolder(userDownloadPath);
			FileUtils.createFolder(userUploadPath);
			FileUtils.createFolder(userPhotoPath);
		}
	}
	
	/**
	 * Any value other than the two codes changes spaceType only, leaving the activity paths and
	 * metaFilePath as they were; the debug log then names it Universal.
	 */
	public void setWorkbookSpaceTypeAndPath(int spaceType){
		this.spaceType = spaceType;
		
		//Universal Space
		if(spaceType == 56561){
			mainActivity.setWorkbookSpacePath(metaPath, workbookPath, shrinkedWorkbookPath, downloadPath, uploadPath, photoPath);
			metaFilePath = metaPath;
		}else if(spaceType == 56562){
			//User Space
			mainActivity.setWorkbookSpacePath(userMetaPath, userWorkbookPath, userShrinkedWorkbookPath, userDownloadPath, userUploadPath, userPhotoPath);
			metaFilePath = userMetaPath;
		}
		
		if(isDebugMode){
			String tempSpaceString = spaceType == 56562 ? "User" : "Universal";
			CommonLogger.log(getClass().getSimpleName(), 
					"Set spaceType metaFilePath = " + tempSpaceString + " " + metaFilePath);
		}
	}
	
	public void setDownloadFileKeySet(HashSet<String> downloadFileKeySet){
		this.downloadFileKeySet = downloadFileKeySet;
	}
	
	/**
	 * Adds to whatever the set already holds without clearing it. A missing file is only logged,
	 * and the set is left unchanged.
	 */
	public void loadDownloadFileKeySetFromFile(){
    	BufferedReader br = null;
    	
    	try{
    		br = new BufferedReader(new FileReader(metaFilePath + "downloadFileKey.list"));
    		
    		String fileKey = "";
    		while((fileKey = br.readLine()) != null){
    			downloadFileKeySet.add(fileKey);
    		}
    	}catch(FileNotFoundException e){
    		CommonLogger.log(getClass().getSimpleName(), "Downloaded file key set file not existed!");
    	}catch(IOException e){
    		CommonLogger.log(getClass().getSimpleName(), "loadDownloadFileKeySetFromFile : " + e.getMessage());
    		e.printStackTrace();
    	}catch(Exception e){
    		CommonLogger.log(getClass().getSimpleName(), "loadDownloadFileKeySetFromFile : " + e.getMessage());
    		e.printStackTrace();
    	}finally{
    		try{
    			if(br != null){
    				br.close();
    			}
        	}catch(IOException e){
        		e.printStackTrace();
        	}
    	}
	}
	
	/**
	 * Opens with append false, so the file is replaced by one line per key in the set's iteration
	 * order; an empty set leaves an empty file.
	 */
	public void saveDownloadFileKeySetToFile(){
		PrintWriter pw = null;
		
		try{
			pw = new PrintWriter(
					new FileWriter(metaFilePath + "downloadFileKey.list", false));
			Iterator<String> keyIterator = downloadFileKeySet.iterator();
			while(keyIterator.hasNext()){
				pw.println((String)keyIterator.next());
			}
		}catch(FileNotFoundException e){
			CommonLogger.log(getClass().getSimpleName(), "Downloaded file key set file not existed!");
		}catch(IOException e){
			CommonLogger.log(getClass().getSimpleName(), "saveDownloadFileKeySetToFile : " + e.getMessage());
			e.printStackTrace();
		}catch(Exception e){
			CommonLogger.log(getClass().getSimpleName(), "saveDownloadFileKeySetToFile : " + e.getMessage());
			e.printStackTrace();
		}finally{
			if(pw != null)
				pw.close();
		}
	}
	
	public void addDownloadFileKey(String fileKey){
		downloadFileKeySet.add(fileKey);
	}
	
	public void setBrokenImageFileList(List<String> brokenImageFileList) {
		this.brokenImageFileList = brokenImageFileList;
	}

	/**
	 * Entries are appended without clearing the list first, so loading twice adds every line
	 * twice.
	 */
	public void loadBrokenImageListFromFile(){
    	BufferedReader br = null;
    	
    	try{
    		int brokenImageFileCount = 0;
    		br = new BufferedReader(new FileReader(metaFilePath + "brokenImage.list"));
    		
    		String brokenImageFile = "";
    		while((brokenImageFile = br.readLine()) != null){
    			brokenImageFileList.add(brokenImageFile);
    			
    			brokenImageFileCount++;
    		}
    		
    		// Logs only when at least one line was read, so an existing but empty file stays
    		// silent.
    		if(brokenImageFileCount > 0){
    			CommonLogger.log(getClass().getSimpleName(), "Load Broken image file count = " + brokenImageFileCount);
    		}
    	}catch(FileNotFoundException e){
    		CommonLogger.log(getClass().getSimpleName(), "broken image list file not existed!");
    	}catch(IOException e){
    		CommonLogger.log(getClass().getSimpleName(), "loadBrokenImageListFromFile : " + e.getMessage());
    		e.printStackTrace();
    	}catch(Exception e){
    		CommonLogger.log(getClass().getSimpleName(), "loadBrokenImageListFromFile : " + e.getMessage());
    		e.printStackTrace();
    	}finally{
    		try{
    			if(br != null){
    				br.close();
    			}
        	}catch(IOException e){
        		e.printStackTrace();
        	}
    	}
	}

	/**
	 * Replaces the file with the current list, one entry per line; the count is logged only when
	 * it is above zero.
	 */
	public void saveBrokenImageListToFile(){
		PrintWriter pw = null;
		
		try{
			int brokenImageFileCount = 0;
			pw = new PrintWriter(
					new FileWriter(metaFilePath + "brokenImage.list", false));
			
			Iterator<String> imageIterator = brokenImageFileList.iterator();
			while(imageIterator.hasNext()){
				pw.println((String)imageIterator.next());
				brokenImageFileCount++;
			}
			
			if(brokenImageFileCount > 0){
				CommonLogger.log(getClass().getSimpleName(), "Save Broken image file count = " + brokenImageFileCount);
			}
		}catch(FileNotFoundException e){
			CommonLogger.log(getClass().getSimpleName(), "broken image list file not existed!");
		}catch(IOException e){
			CommonLogger.log(getClass().getSimpleName(), "saveBrokenImageListToFile : " + e.getMessage());
			e.printStackTrace();
		}catch(Exception e){
			CommonLogger.log(getClass().getSimpleName(), "saveBrokenImageListToFile : " + e.getMessage());
			e.printStackTrace();
		}finally{
			if(pw != null)
				pw.close();
		}
	}
	
	public void addBrokenImageFileToList(String brokenImageFile){
		brokenImageFileList.add(brokenImageFile);
		CommonLogger.log(getClass().getSimpleName(), "Append Broken image file = " + brokenImageFile);
	}
	
	/**
	 * The boolean result of delete is ignored, so a missing file causes no error.
	 */
	public void deleteBrokenImageListFile(){
		new File(metaFilePath + "brokenImage.list").delete();
	}
	
	/**
	 * Each old workbook gets cleanResources before the list is cleared, then one new Workbook is
	 * built per name in array order.
	 */
	private void loadWorkbookSetFromStringArray(String[] workbookNames){
		if(workbookList != null){
			for(Workbook workbook : workbookList){
				workbook.cleanResources();
			}
			workbookList.clear();
		}
		
		for(String name : workbookNames){
			Workbook workbook = new Workbook(name);
			workbookList.add(workbook);
		}
		
		CommonLogger.log(getClass().getSimpleName(), 
				"Load " + 
				workbookList.size() + 
				" workbooks for " + 
				(spaceType == 56562 ? userID : "universal space"));
	}
	
	/**
	 * Success requires exactly ten names; when fewer are found the method returns false and
	 * workbookList is left untouched.
	 */
	private boolean loadWorkbookSetFromFile(){
		boolean loadFileSucceed = false;
		BufferedReader br = null;
		String result[] = new String[10];
		
		try{
			// Universal space reads from the app's private file storage through openFileInput,
			// while user space reads from a plain file under metaFilePath.
			if(spaceType == 56561){
				//Universal space
				br = new BufferedReader(
						new InputStreamReader(mainActivity.openFileInput("workbook.meta")));
			}else if(spaceType == 56562){
				//Workbook space for login user
				br = new BufferedReader(new FileReader(metaFilePath + "workbook.meta"));
			}
			String line = "";
			int listIndex = 0;
			while((line = br.readLine()) != null){
				// For a line such as "3,Math", split gives ["3","Math"] and only "Math" is kept.
				// The leading index is ignored, so line order decides the order. A line with no
				// comma is skipped.
				String[] tempDataArray = line.split(",");
				if(tempDataArray.length > 1){
					result[listIndex] = tempDataArray[1];
					listIndex++;
				}
				
				if(isDebugMode){
					CommonLogger.log(getClass().getSimpleName(), 
							"loadWorkbookSetFromFile : workbook name = " + result[listIndex - 1]);
				}
				
				// Reading stops after the tenth name, so later lines are never read.
				if(listIndex == 10){
					break;
				}
			}
			
			if(listIndex == 10){
				loadFileSucceed = true;
			}
			
			CommonLogger.log(getClass().getSimpleName(), 
					"loadWorkbookSetFromFile : Load " + result.length + " workbook names");
		}catch(FileNotFoundException e){
			CommonLogger.log(getClass().getSimpleName(), "loadWorkbookSetFromFile : workbook info meta file not existed!");
		}catch(Exception e){
			CommonLogger.log(getClass().getSimpleName(), 
					"loadWorkbookSetFromFile : " + e.getMessage());
			e.printStackTrace();
		}finally{
			try{
				if(br != null){
					br.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		
		if(loadFileSucceed){
			loadWorkbookSetFromStringArray(result);
		}
		
		return loadFileSucceed;
	}
	
	/**
	 * The meta file takes priority; the given names are used only when the file is missing,
	 * unreadable or holds fewer than ten names.
	 */
	public void loadWorkbookSet(String[] workbookNames){
		if(!loadWorkbookSetFromFile()){
			loadWorkbookSetFromStringArray(workbookNames);
		}
	}
	
	/**
	 * Unlike getWorkbook, there is no bounds check here, so a bad index throws from List.get.
	 */
	public void updateWorkbookName(int workbookIndex, String newWorkbookName){
		workbookList.get(workbookIndex).setWorkbookName(newWorkbookName);
	}
	
	public void saveWorkbookSet(){
		
		PrintWriter pw = null;
		int listIndex = 0;
		
		try{
			// MODE_PRIVATE replaces any existing private file, and the user-space FileWriter also
			// truncates, so both rewrite the whole set.
			if(spaceType == 56561){
				pw = new PrintWriter(
						mainActivity.openFileOutput("workbook.meta", Context.MODE_PRIVATE));
			}else if(spaceType == 56562){
				pw = new PrintWriter(
						new FileWriter(metaFilePath + "workbook.meta", false));
			}
			
			for(Workbook workbook : workbookList){
				// Each line is "index,name", the format loadWorkbookSetFromFile parses back;
				// indexOf gives the position of the first element equal to this workbook.
				pw.println(new StringBuffer()
					.append(workbookList.indexOf(workbook))
					.append(",")
					.append(workbook.getWorkbookName()));
				// Flushing after each line pushes every written name out before the next one is
				// formatted.
				pw.flush();
				
				listIndex++;
			}
			
			CommonLogger.log(getClass().getSimpleName(), 
					"saveWorkbookSet : Save " + listIndex + " workbook names");
		}catch(FileNotFoundException e){
			CommonLogger.log(getClass().getSimpleName(), "saveWorkbookSet : workbook info meta file not existed!");
		}catch(Exception e){
			CommonLogger.log(getClass().getSimpleName(), 
					"saveWorkbookSet : " + e.getMessage());
			e.printStackTrace();
		}finally{
			if(pw != null){
				pw.close();
			}
		}
	}

	/**
	 * Returns the live list, so changes made by the caller show up here; it is null after
	 * cleanResources.
	 */
	public List<Workbook> getWorkbookSet(){
		return workbookList;
	}
	
	/**
	 * Out-of-range indexes are logged and return null instead of throwing.
	 */
	public Workbook getWorkbook(int index){
		if(index >= 0 && index < workbookList.size()){
			return workbookList.get(index);
		}else{
			CommonLogger.log(getClass().getSimpleName(), "getWorkbook : out of range index!");
			return null;
		}
	}
	
	/**
	 * Position i of the result holds the page count of workbook i, so the array lines up with
	 * getWorkbook indexes.
	 */
	public int[] getWorkbookPageCounts(){
		int[] workbookPageCounts = new int[workbookList.size()];
		Iterator<Workbook> iterator = workbookList.iterator();
		int index = 0;
		while(iterator.hasNext()){
			Workbook workbook = (Workbook)iterator.next();
			workbookPageCounts[index] = workbook.getPageList().size();
			index ++;
		}
		
		return workbookPageCounts;
	}
	
	public void traverseWorkbook(){
		int index = 0;
		Iterator<Workbook> iterator = workbookList.iterator();
		while(iterator.hasNext()){
			Workbook workbook = (Workbook)iterator.next();
			CommonLogger.log(getClass().getSimpleName(), "workbook" + index + " : " + workbook.getWorkbookName());
			index++;
		}
	}
	
	public int getSpaceType(){
		return spaceType;
	}
	
	/**
	 * Releases each workbook, then drops the list itself; afterwards workbookList is null.
	 */
	public void cleanResources(){
		if(workbookList != null){
			for(Workbook workbook : workbookList){
				workbook.cleanResources();
			}
			workbookList.clear();
		}
		
		workbookList = null;
	}
}
