/*
 * Keeps a caller-supplied list of workbooks in step with storage. It reads and writes a meta file
 * listing each workbook's page file names, deletes page images together with their shrunk copies
 * and content folders, deletes photos, and loads or saves thumbnails. All state is injected
 * through setters, so setWorkbookList, setWorkbookPath, setCurrentWorkbookNo and, for saving
 * thumbnails, setProcessor must be called before the methods that read those fields. The meta file
 * has one line per workbook in list order, written by savePageMetaToFile and parsed back by
 * loadPageMetaFromFile, and spaceType picks whether it lives in app-private storage or under
 * metaFilePath.
 */
package com.velnedor.hiLearning.metadata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velnedor.commonUI.ViewGraphicProcess;
import com.velnedor.file.FileProcess;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.HiLearningMainActivity;
import com.velnedor.hiLearning.R;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.utils.CommonLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.List;

public class WorkbookSynchronizer implements CommonInterface, GraphicInterface{
	private int spaceType = 56561;		// 56561: internal meta file (default), 56562: meta file under metaFilePath
	private List<Workbook> workbookList;	// workbook page meta 
	private String metaFilePath;
	private String workbookPath;
	private String shrinkedWorkbookPath; 
	private ViewGraphicProcess gProcess;		
	private String photoPath;
	/**
	 * One-based: the workbook it names sits at index currentWorkbookNo - 1 in workbookList.
	 */
	private int currentWorkbookNo;
	/**
	 * Used for app-private file access, and cast to HiLearningMainActivity to show a hint when
	 * message ID 41005 is seen.
	 */
	private Context context;	
	/**
	 * Only gates the path logging in setWorkbookPath.
	 */
	private boolean isDebugMode = false;
	
	public WorkbookSynchronizer(Context context) {
		this.context = context;
	}

	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}

	public void setWorkbookList(List<Workbook> wList) {
		// The list is kept by reference; loading and deleting change its workbooks' page lists in
		// place.
		this.workbookList = wList;	
	}
	public void setWorkbookSpaceType(int wspaceType) {
		this.spaceType = wspaceType;
	}
	
	public void setWorkbookPath(String metaPath, String workbookPath,String shrinkedWorkbookPath, String photoPath)
	{
		// Paths are joined to file names by plain concatenation, so a directory meant to contain
		// those files needs its trailing separator.
		this.metaFilePath = metaPath;
		this.workbookPath = workbookPath;
		this.shrinkedWorkbookPath = shrinkedWorkbookPath; 
		this.photoPath = photoPath;
		
		if (this.isDebugMode) {
			CommonLogger.log(this.getClass().getSimpleName(), "Set metaPath = " + metaPath);
			CommonLogger.log(this.getClass().getSimpleName(), "Set workbookPath = " + workbookPath);
			CommonLogger.log(this.getClass().getSimpleName(), "Set shrinkWorkbookPath = " + shrinkedWorkbookPath);
			CommonLogger.log(this.getClass().getSimpleName(), "Set photoPath = " + photoPath);
		}
	}
	
	public void setCurrentWorkbookNo(int currentWorkbookNo)
	{
		this.currentWorkbookNo = currentWorkbookNo;
	}
	
	public void setProcessor(ViewGraphicProcess gProcess)
	{
		this.gProcess = gProcess;
	}
	
    /** 從指定檔案中讀取工作本的meta，將結果存入 WorkbookList
     * 如果 spaceType 為 56561 讀取應用程式內部的 meta 檔, 為 56562 則讀取 metaFilePath 下的 meta 檔。
     */
	public void loadPageMetaFromFile() {
						
		BufferedReader br = null;
		int pageIndex = 0;

		try {							
			if (this.spaceType == 56561)
				br = new BufferedReader(new InputStreamReader(context.openFileInput("HiLearning.meta")));
			else if (this.spaceType == 56562)
				br = new BufferedReader(new FileReader(this.metaFilePath + "userSpacePage.meta"));
	    
            // 利用迴圈讀取每一行的資料存入 tempStr
	    	for(String tempStr = br.readLine(); tempStr != null; tempStr = br.readLine())
	    	{
	    		// Lines map to workbooks by order, not by the number before "=". The list must
	    		// already hold at least as many workbooks as the file has lines; otherwise get
	    		// throws and the generic catch logs it.
	    		Workbook workbook = workbookList.get(pageIndex++);
	    		
                // 用 "," 分割檔案
	    		String[] fileNames = tempStr.substring(tempStr.indexOf("=") + 1).split(",");
                // 如果分割出來的檔案只有一個且名稱為空白則不做事
	    		if (fileNames.length != 1 || !fileNames[0].equals(""))
                {
                    // 將分割出來的每個檔案名稱放到目前的工作本中
		    		for (String pageFile : fileNames)
		    		{
		    			// A name longer than 65 characters that contains ".png" is cut just after
		    			// its first ".png", dropping anything glued on behind it.
		    			if (pageFile.length() > 65)
		    			{	
		    				int checkLen = pageFile.indexOf(".png");
                            
		    				if (checkLen != -1)
		    				{
		    					CommonLogger.log(this.getClass().getSimpleName(), "Fix parsing error file name = " + pageFile);
		    					pageFile = pageFile.substring(0, checkLen) + ".png";
		        			}
		    			}
		    			
		    			Page page = new Page(pageFile);
		    			// Pages are appended to whatever the workbook already holds, through its
		    			// live list.
		    			workbook.getPageList().add(page);
		    		}		    		
	    		}
	    		
	    		// pageIndex has already been incremented, so the logged workbook number is
	    		// one-based.
	    		CommonLogger.log(this.getClass().getSimpleName(), "Load workbook" + pageIndex + 
	    				" page meta " + workbook.getPageList().size() + " pages");
	    		
	    	}
	    } catch(FileNotFoundException e) {
        	// This is raised only when opening the file, so a missing meta file leaves every
        	// workbook's pages unchanged.
        	CommonLogger.log(this.getClass().getSimpleName(), "loadMetaFile : workbook meta file not existed!");
    	} catch(Exception e) {
	        CommonLogger.log(this.getClass().getSimpleName(), "loadMetaFile : " + e.getMessage());
    		e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	    
	}
	
    /**
     * 將工作本的 meta 儲存至指定檔案中
     */
	public void savePageMetaToFile()
	{
	    PrintWriter pw = null;	    
	    int pageIndex = 0;
			
		try {
			
			// Both targets are overwritten rather than appended: MODE_PRIVATE and FileWriter with
			// false replace the previous content.
			if (this.spaceType == 56561)
				pw = new PrintWriter(context.openFileOutput("HiLearning.meta", Context.MODE_PRIVATE));
			else if (this.spaceType == 56562)
				pw = new PrintWriter(new FileWriter(this.metaFilePath + "userSpacePage.meta", false));
			

		    for (Workbook workbook: workbookList) {
			    // Each line starts with its zero-based workbook index, e.g. "1=p1.png,p2.png". A
			    // workbook with no pages becomes "1=", which loading treats as empty.
			    StringBuffer sb = new StringBuffer(Integer.toString(pageIndex++));
			    	
	    		sb.append("=");
		    	List<Page> pageList = workbook.getPageList();
			    
		    	int totalPageNo = pageList.size();
		    	for (int i = 0; i < totalPageNo; i++) {
		    		Page page = pageList.get(i);
		    		sb.append(page.getFilename());
		    		if (i < (totalPageNo - 1)) {
		    			sb.append(",");
		    		}
		    		else {
			    		// Logged only at the last page, so empty workbooks log nothing; pageIndex
			    		// is already incremented here, making the number one-based.
			    		CommonLogger.log(this.getClass().getSimpleName(), "Save workbook" + pageIndex + 
			    				" page meta " + (i+1) + " records for " + totalPageNo + " pages");
		    		}
		    	}

			    pw.println(sb);
				pw.flush();
			}
		} catch(FileNotFoundException e) {
        	CommonLogger.log(this.getClass().getSimpleName(), "saveMetaFile : workbook meta file not existed!");
    	} catch(Exception e) {
	        CommonLogger.log(this.getClass().getSimpleName(), "saveMetaFile : " + e.getMessage());
    		e.printStackTrace();
		} finally {
			if (pw != null)
				pw.close();
		}
	}
	
	
	/**
	 * For every workbook, deletes each page's full image, its shrunk copy and its content folder,
	 * then empties the page list while keeping the workbook objects.
	 */
	public void deleteAllWorkbookPages()
	{
		FileProcess fgProcess = FileProcess.getInstance();
		int pageIndex = 0;
		
		for (Workbook workbook : workbookList)
		{
			int totalPages = workbook.getPageList().size();
			int deletePages = 0;
	
			for (Page page : workbook.getPageList())
			{
				String pageFileName = workbookPath + page.getFilename();
				fgProcess.deleteFile(pageFileName);
				// Only full-image deletions count toward deletePages; the results for the shrunk
				// copy and the content folder are not checked.
				if (fgProcess.getMessageID() == 51009)
				{
					deletePages++;				
				}

                String shrinkPageFile = shrinkedWorkbookPath + page.getFilename();
				fgProcess.deleteFile(shrinkPageFile);				
				
				PageContentSynchronizer.deletePageContentFolder(workbookPath, page.getFilename());
			}
			
			CommonLogger.log(this.getClass().getSimpleName(), "Workbook " + (++pageIndex) + 
				" total pages = " + totalPages +  " delete pages = " + deletePages);
			
			// Cleared only after the inner loop finishes, because clearing while iterating the
			// same list would throw ConcurrentModificationException.
			workbook.getPageList().clear();
		}
	}
	
    /**
     * 刪除指定的工作本
     * @param selectWBIndex 指定的工作本索引
     */
	public void deleteWorkbookPages(int selectWBIndex)
	{
		FileProcess fgProcess = FileProcess.getInstance();

		// selectWBIndex is zero-based, unlike currentWorkbookNo; the log below adds 1 when
		// printing it.
		Workbook workbook = workbookList.get(selectWBIndex);
		
		int totalPages = workbook.getPageList().size();
		int deletePages = 0;

		for (Page page : workbook.getPageList())
		{
			String pageFileName = workbookPath + page.getFilename();
			fgProcess.deleteFile(pageFileName);
			
			if (fgProcess.getMessageID() == 51009)
			{
				deletePages++;
			}
  
            String shrinkPageFile = shrinkedWorkbookPath + page.getFilename();
			fgProcess.deleteFile(shrinkPageFile);			
			
            PageContentSynchronizer.deletePageContentFolder(workbookPath, page.getFilename());
		}
		
		CommonLogger.log(this.getClass().getSimpleName(), "Workbook " + (selectWBIndex + 1) + 
				" total pages = " + totalPages +  " delete pages = " + deletePages);
		
		workbook.getPageList().clear();
	}
	
    /**
     * 刪除所有的照片
     */
	public void deleteAllPhotos()
	{
		// Direct entries of photoPath are deleted, and those leaving message ID 51009 are counted;
		// a missing folder is skipped without logging.
		File photoRootDir = new File(photoPath);
		int count = 0;
		FileProcess fileProcessor = FileProcess.getInstance();
		
		if (photoRootDir.isDirectory()) {
			for (File f : photoRootDir.listFiles()) {
				fileProcessor.deleteFile(f.getAbsolutePath());
				if (fileProcessor.getMessageID() == 51009)
					count++;
			}
			
			CommonLogger.log(this.getClass().getSimpleName(), "Delete photo files = " + count);
		}
	}
	
    /**
     * 載入目前的縮圖檔案
     * @return 成功則縮圖檔案，否則 null
     */
	public Bitmap[] loadCurrentShrinkFiles() {
		// currentWorkbookNo must be between 1 and the list size, or get throws.
		Workbook workbook = workbookList.get(currentWorkbookNo - 1);
		List<Page> pageList = workbook.getPageList();
		int pageNo = 0;
		
		Bitmap[] imageArray = null;		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// These options let older Android versions reclaim the decoded pixel memory.
		options.inPurgeable = true;
		options.inInputShareable = true;
		
		// An empty or null page list makes the method return null instead of an empty array.
		if (pageList != null && pageList.size() > 0) {
			imageArray = new Bitmap[pageList.size()];
			for (Page page: pageList) {
				String fileName = shrinkedWorkbookPath + page.getFilename();
				FileInputStream fis = null;
				Bitmap image = null;
				try {
					fis = new FileInputStream(fileName);
					image = BitmapFactory.decodeStream(fis, null, options);
					fis.close();
					fis = null;
						
				} catch (OutOfMemoryError oor) {
					// OutOfMemoryError needs its own catch because it is an Error, not an
					// Exception; the page is then treated as a failed load.
					image = null;
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						fis = null;
					}
					CommonLogger.log(this.getClass().getSimpleName(), "loadCurrentShrinkFiles : " + "OutOfMemoryError");
				} catch(Exception e) {
					image = null;
					CommonLogger.log(this.getClass().getSimpleName(), "loadCurrentShrinkFiles : " + e.getMessage());
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						fis = null;
					}
				} finally {
					// Closes the stream if a path above left it open; after a successful read fis
					// is already null.
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						fis = null;
					}
				}
				
				if (image != null) {
					// Loaded images are packed toward the front; for example, with pages A, B and
					// C where B fails, the array holds A, C, null.
					imageArray[pageNo++] = image;
				}
				else {
					CommonLogger.log(this.getClass().getSimpleName(), "Failure on load shrink file " + fileName);					
				}				
			}
		}
		
		return imageArray;
	}
	
    /**
     * 儲存縮圖
     */
	public void saveShrinkFiles() {
        // 先儲存目前工作本以外且有頁面的工作本縮圖
		int index = 0;
		for (Workbook workbook : workbookList) {
			// index counts every workbook, so the one at currentWorkbookNo - 1 is skipped here and
			// saved last; empty workbooks are skipped too.
			if (index++ != currentWorkbookNo - 1 && workbook.getPageList().size() > 0) {
				for (Page page: workbook.getPageList()) {
					String shrinkFileName = shrinkedWorkbookPath + page.getFilename();
					
					// 取得目前的頁面資訊
	    			Bitmap bitmap = page.getImage();
					
	    			// 儲存縮圖
                    Bitmap shrinkedBitmap = ViewGraphicProcess.shrinkThumbnailBitmap(bitmap);
	    			// The shrunk bitmap is written through gProcess, whose message ID is read
	    			// afterwards to judge the result.
	    			gProcess.saveBitmapIntoFile(shrinkedBitmap,
	    					shrinkFileName, 2);
	    			
					if (gProcess.getMessageID() == 41005) {
						CommonLogger.log(this.getClass().getSimpleName(), "Failure on save shrink file " 
								+ gProcess.getExceptionMessage());							
						// 顯示儲存空間不足的提示
						((HiLearningMainActivity)context).displayHintMessage(R.string.no_storage_space);
						// On message ID 41005 the method shows the no_storage_space hint and
						// returns, so the current workbook's thumbnails are not saved either.
						return;
					}	    			
	    		
	    			// Any result other than 51001 is only logged, and the loop goes on to the next
	    			// page.
	    			if (gProcess.getMessageID() != 51001) {
	    				CommonLogger.log(this.getClass().getSimpleName(), "Failure on save shrink file " + shrinkFileName);
	    			}
				}
			}
		}

		// The current workbook is saved last; currentWorkbookNo must be one-based and in range.
		for (Page page: workbookList.get(this.currentWorkbookNo -1).getPageList()) {
			String shrinkFileName = shrinkedWorkbookPath + page.getFilename();
			
			// 取得目前的頁面資訊
			Bitmap bitmap = page.getImage();
			
	        // 儲存縮圖
			gProcess.saveBitmapIntoFile(ViewGraphicProcess.shrinkThumbnailBitmap(
					bitmap), shrinkFileName, 2);
			
			if (gProcess.getMessageID() == 41005) {
				CommonLogger.log(this.getClass().getSimpleName(), "Failure on save shrink file " 
						+ gProcess.getExceptionMessage());							
				// 顯示儲存空間不足的提示
				((HiLearningMainActivity)context).displayHintMessage(R.string.no_storage_space);
				// break ends the only remaining loop, so here it has the same effect as returning.
				break;
			}	    			
		
			if (gProcess.getMessageID() != 51001) {
				CommonLogger.log(this.getClass().getSimpleName(), "Failure on save shrink file " + shrinkFileName);
			}
		}		
	}
}
