/*
 * Deletes every entry in four configured directories (download, upload, photo and screenshot)
 * through one shared FileProcess instance, and logs how many deletions it counted for each
 * directory. The single instance must have setWorkbookSpacePath called before any delete method,
 * because each delete method builds its File from the stored path. A delete method logs nothing
 * when its path is not a directory. getLastModifiedFile collects and sorts the modification times
 * of a folder's entries.
 */
package com.velnedor.hiLearningProduct.metadata;

import com.velnedor.commonutils.file.FileProcess;
import com.velnedor.commonutils.utils.CommonLogger;

import java.io.File;
import java.util.Arrays;

/**
 * 用來清理工作簿() Space 内的檔案的工具類別
 */
public class WorkbookSpaceFileCleanUtils {

    /**
     * Created eagerly; the private constructor makes getInstance the only way to obtain it.
     */
    private static WorkbookSpaceFileCleanUtils instance = new WorkbookSpaceFileCleanUtils();
    /**
     * The outcome of each deletion is read back through getMessageID straight after deleteFile, so
     * those two calls must stay paired.
     */
    private static FileProcess fileProcessor = FileProcess.getInstance();

    private String downloadPath;
    private String uploadPath;
    private String photoPath;
    private String screenshotPath;

    private WorkbookSpaceFileCleanUtils() {
    }

    public static WorkbookSpaceFileCleanUtils getInstance() {
        return instance;
    }

    /**
     * Stores the four directory paths that the delete methods read; call this before any of them.
     */
    public void setWorkbookSpacePath(String downloadPath, String uploadPath, String photoPath, String screenshotPath) {
        this.downloadPath = downloadPath;
        this.uploadPath = uploadPath;
        this.photoPath = photoPath;
        this.screenshotPath = screenshotPath;
    }

    /**
     * 删除 download 目录下的所有檔案
     */
    public void deleteAllDownloads() {
        File downloadsFolder = new File(downloadPath);
        if (downloadsFolder.isDirectory()) {
            int deleteCount = 0;
            // Only the direct entries of the folder are handled: each path goes to deleteFile and
            // is counted only when the getMessageID that follows returns 51009. For example, three
            // entries returning 51009, another code, then 51009 log a count of 2.
            for(File f : downloadsFolder.listFiles()) {

                fileProcessor.deleteFile(f.getAbsolutePath());
                int MessageID = fileProcessor.getMessageID();
                // 51009 表示删除成功
                if(MessageID == 51009){
                    deleteCount++;
                }
            }
            CommonLogger.log(
                    this.getClass().getSimpleName(),
                    "Delete download files = " + deleteCount
            );
        }
    }

    /**
     * 删除 photo 目录下的所有檔案
     */
    public void deleteAllPhotos() {
        // Same steps as deleteAllDownloads, applied to the photo path.
        File photosFolder = new File(photoPath);
        if (photosFolder.isDirectory()) {
            int deleteCount = 0;
            for(File f : photosFolder.listFiles()) {
                fileProcessor.deleteFile(f.getAbsolutePath());
                int MessageID = fileProcessor.getMessageID();
                if(MessageID == 51009){
                    deleteCount++;
                }
            }
            CommonLogger.log(
                    this.getClass().getSimpleName(),
                    "Delete photo files = " + deleteCount
            );
        }
    }

    /**
     * 删除 upload 目录下的所有檔案
     */
    public void deleteAllUploads() {
        // Same steps, applied to the upload path.
        File uploadsFolder = new File(uploadPath);
        if (uploadsFolder.isDirectory()) {
            int deleteCount = 0;
            for(File f : uploadsFolder.listFiles()) {
                fileProcessor.deleteFile(f.getAbsolutePath());
                int MessageID = fileProcessor.getMessageID();
                if(MessageID == 51009){
                    deleteCount++;
                }

            }
            CommonLogger.log(
                    this.getClass().getSimpleName(),
                    "Delete upload files = " + deleteCount
            );
        }
    }

    /**
     * 删除 screenshot 目录下的所有檔案
     */
    public void deleteAllScreenshots() {
        // Same steps, applied to the screenshot path.
        File screeshotsFolder = new File(screenshotPath);
        if (screeshotsFolder.isDirectory()) {
            int deleteCount = 0;
            for(File f : screeshotsFolder.listFiles()) {
                fileProcessor.deleteFile(f.getAbsolutePath());
                int MessageID = fileProcessor.getMessageID();
                if(MessageID == 51009){
                    deleteCount++;
                }
            }
            CommonLogger.log(
                    this.getClass().getSimpleName(),
                    "Delete screenshot files = " + deleteCount
            );
        }

    }

    /**
     * 收集指定目录下各檔案的上次修改时间並排序；目前總是回傳 null
     */
    public static String getLastModifiedFile(String folderName) {
        File folder = new File(folderName);
        if(folder.isDirectory()) {
            File[] files = folder.listFiles();

            // One slot per entry, filled in listing order before sorting.
            long[] fileTimeArray = new long[files.length];

            // 获取每个檔案的上次修改时间
            for (int i = 0; i < files.length; i++) {
                long fTime = files[i].lastModified();
                fileTimeArray[i] = fTime;
            }

            // Sorts in ascending order, so the oldest time comes first and the newest last.
            Arrays.sort(fileTimeArray);
        }

        return null;
    }
}
