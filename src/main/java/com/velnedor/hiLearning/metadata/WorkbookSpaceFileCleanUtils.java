/*
 * Deletes every entry directly inside one of four workbook folders (download, upload, photo,
 * screenshot) through the shared FileProcess, and logs how many deletions left message ID 51009.
 * The paths live in the single eager instance and are set together by setWorkbookSpacePath. That
 * call must come before any delete method, since a null path makes new File throw
 * NullPointerException. A folder that does not exist is skipped without logging.
 */
package com.velnedor.hiLearning.metadata;

import com.velnedor.file.FileProcess;
import com.velnedor.utils.CommonLogger;

import java.io.File;
import java.util.Arrays;

/**
 * 工作本資源刪除類別
 */
public class WorkbookSpaceFileCleanUtils {
	/** 本類別一體型 */
    private static WorkbookSpaceFileCleanUtils instance = new WorkbookSpaceFileCleanUtils();
	/** FileProcess型態物件 */
	private static FileProcess fileProcessor = FileProcess.getInstance();
	/** 工作本下載路徑 */
	private String downloadPath;
	/** 工作本上傳路徑 */
	private String uploadPath;
	/** 工作本照片路徑 */
	private String photoPath;
	/** 工作本螢幕截圖路徑 */
	private String screenshotPath;

    /**
     * 建構子
     */
	private WorkbookSpaceFileCleanUtils() {
		
	}

    /**
     * 取得WorkbookSpaceFileCleanUtils型態物件
     * @return 此物件
     */
	public static WorkbookSpaceFileCleanUtils getInstance() {
		// This is always the same eagerly built object, so paths set by one caller are seen by
		// every other caller.
		return instance;
	}

    /**
     * 設定工作本資料夾路徑
     * @param downloadPath 下載路徑
     * @param uploadPath 上傳路徑
     * @param photoPath 照片路徑
     * @param screenshotPath 螢幕截圖路徑
     */
	public void setWorkbookSpacePath(String downloadPath, String uploadPath, String photoPath, String screenshotPath)
	{
		// Paths are stored as given, with no check that they exist; each delete method checks its
		// own folder when it runs.
		this.downloadPath = downloadPath;
		this.uploadPath = uploadPath;
		this.photoPath = photoPath;
		this.screenshotPath = screenshotPath;
	}
	
    /**
     * 刪除下載資料夾中的所有檔案
     */
	public void deleteAllDownloads()
	{
		File photoRootDir = new File(downloadPath);
		int count = 0;
		
        // 看路徑是否存在
		if (photoRootDir.isDirectory()) {
            // 遍歷每個檔案
			for (File f : photoRootDir.listFiles()) {
                // 刪除該檔案
				fileProcessor.deleteFile(f.getAbsolutePath());
				// The processor is shared, so its message ID is read right after each deleteFile
				// call to reflect that one file; for example, three entries with two reporting
				// 51009 log a count of 2.
				if (fileProcessor.getMessageID() == 51009) {
					count++;
				}
			}
			
			CommonLogger.log(this.getClass().getSimpleName(), "Delete download files = " + count);
		}
	}
	
    /**
     * 刪除照片資料夾中的所有檔案
     */
	public void deleteAllPhotos()
	{
		File photoRootDir = new File(photoPath);
		int count = 0;
		
        // 看路徑是否存在
		if (photoRootDir.isDirectory()) {
            // 遍歷每個檔案
			for (File f : photoRootDir.listFiles()) {
                // 刪除該檔案
				fileProcessor.deleteFile(f.getAbsolutePath());
				// Same counting rule as for downloads: only entries whose deletion leaves message
				// ID 51009 add to the count.
				if (fileProcessor.getMessageID() == 51009) {
					count++;
				}
			}
			
			CommonLogger.log(this.getClass().getSimpleName(), "Delete photo files = " + count);
		}
	}
	
    /**
     * 刪除上傳資料夾中的所有檔案
     */
	public void deleteAllUploads()
	{
		File photoRootDir = new File(uploadPath);
		int count = 0;
		
        // 看路徑是否存在
		if (photoRootDir.isDirectory()) {
            // 遍歷每個檔案
			for (File f : photoRootDir.listFiles()) {
                // 刪除該檔案
				fileProcessor.deleteFile(f.getAbsolutePath());
				// Only direct children are handed to deleteFile; this loop does not descend into
				// subfolders itself.
				if (fileProcessor.getMessageID() == 51009) {
					count++;
				}
			}
			
			CommonLogger.log(this.getClass().getSimpleName(), "Delete upload files = " + count);
		}
	}
	
    /**
     * 刪除螢幕截圖資料夾中的所有檔案
     */
	public void deleteAllScreenshots()
	{
		File photoRootDir = new File(screenshotPath);
		int count = 0;
		
        // 看路徑是否存在
		if (photoRootDir.isDirectory()) {
            // 遍歷每個檔案
			for (File f : photoRootDir.listFiles()) {
                // 刪除該檔案
				fileProcessor.deleteFile(f.getAbsolutePath());
				if (fileProcessor.getMessageID() == 51009) {
					count++;
				}
			}
			
			// Logged once per call with the total for this folder, even when the count is zero.
			CommonLogger.log(this.getClass().getSimpleName(), "Delete screenshot files = " + count);
		}
	}
        
	/**
     * 排序路徑中檔案的最後修改時間
     * @param dirPath 路徑
     * @return 目前固定為 null
     */
	public static String getLastModifiedFile(String dirPath)
	{
		String resultFilePath = null;
		File rootDir = new File(dirPath);
		
        // 檢查檔案路徑是否存在
		if (rootDir.isDirectory()) {
			long[] fileModifiedTimes;  //記錄檔案最後修改的時間
            
            // 從路徑中取得檔案個數
			File[] fileObjects = rootDir.listFiles();
            
            // 初始化 fileModifiedTimes 陣列的大小與 fileObjects 一致
			fileModifiedTimes = new long[fileObjects.length];
            
			// 記錄所有檔案最後修改的時間
			for (int i = 0; i < fileObjects.length; i++) {
				fileModifiedTimes[i] = fileObjects[i].lastModified();
			}
            
            // 依照最後修改時間排序
			Arrays.sort(fileModifiedTimes);
		}
		
		return resultFilePath;
	}
	
}
