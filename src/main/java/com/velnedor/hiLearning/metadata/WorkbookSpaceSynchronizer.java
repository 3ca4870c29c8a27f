/*
 * Lays out two workbook storage spaces, one shared (universal) and one per user, creates their
 * folders, and points the main activity at whichever space is active. It also saves and loads
 * small metadata lists (downloaded file keys, broken image names and workbook names) for the
 * active space. The constructor only reads path strings from app resources; the folder methods
 * build the layout; setWorkbookSpaceTypeAndPath then fixes metaFilePath, which every list file is
 * read from and written to. The key set and the broken image list come from the caller through
 * setters and must be supplied before they are loaded, added to or saved. In the universal space,
 * workbook names go to the app's private file storage rather than to metaFilePath.
 */
package com.velnedor.hiLearning.metadata;

import android.content.Context;

import com.velnedor.file.FileUtils;
import com.velnedor.hiLearning.HiLearningMainActivity;
import com.velnedor.hiLearning.R;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.utils.CommonLogger;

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
import java.util.List;

/**
 * Holds the path layout, the active space type and the in-memory workbook list shared by every
 * load and save method below.
 */
public class WorkbookSpaceSynchronizer implements CommonInterface {


    private HashSet<String> downloadFileKeySet; //所有已對應下載處理的檔案key
    /**
     * Supplied by setBrokenImageFileList and only ever appended to here; it stays null until that
     * setter runs.
     */
    private List<String> brokenImageFileList;

    /**
     * Read only by the load log message, which names the user when the user space is active.
     */
    private String userID = "";

    /**
     * These user paths stay null until initializeUserWorkbookSpaceDirectory runs, so choosing the
     * user space before that hands null paths to the activity.
     */
    private String userMetaPath;
    private String userWorkbookPath;
    private String userShrinkedWorkbookPath;
    private String userDownloadPath;
    private String userUploadPath;
    private String userPhotoPath;
    /**
     * File names are appended to this path directly, so the meta path strings must end with a
     * separator for the list files to land inside the folder.
     */
    private String metaFilePath = "";   //(user / universal space)

    /**
     * Set to null by cleanResources, after which every workbook method here fails with a
     * NullPointerException.
     */
    private List<Workbook> workbookList;

    // 56561 = universal space, 56562 = user space
    private int spaceType = 56561;

    //--------------------------------------------
    //android app resources string values
    private String logPath;
    /**
     * Each resource path below is a full folder path and serves the universal space, or the parent
     * of all user folders in the case of userPath.
     */
    private String screenshotPath;
    private String userPath;
    private String metaPath;
    private String workbookPath;
    private String shrinkedWorkbookPath;
    private String downloadPath;
    private String uploadPath;
    private String photoPath;

    /**
     * Each suffix is appended after userPath plus the user ID and a slash to form one folder
     * inside a user's space.
     */
    private String userMetaSuffix;
    private String userWorkbookSuffix;
    private String userShrinkedWorkbookSuffix;
    private String userDownloadSuffix;
    private String userUploadSuffix;
    private String userPhotoSuffix;
    //-----------------------------------------
    private HiLearningMainActivity mainActivity;

    /**
     * Only controls extra log lines; it has no effect on file handling.
     */
    private boolean isDebugMode = false;

    /**
     * Creates no folders; the create and initialize methods must be called afterwards.
     */
    public WorkbookSpaceSynchronizer(HiLearningMainActivity activity) {
        mainActivity = activity;
        workbookList = new ArrayList<Workbook>();

        //get android strings
        logPath = activity.getString(R.string.default_log_path);
        screenshotPath = activity.getString(R.string.default_screenshot_path);
        userPath = activity.getString(R.string.default_user_path);
        metaPath = activity.getString(R.string.default_meta_path);
        workbookPath = activity.getString(R.string.default_workbook_path);
        shrinkedWorkbookPath = activity.getString(R.string.default_shrink_workbook_path);
        downloadPath = activity.getString(R.string.default_download_path);
        uploadPath = activity.getString(R.string.default_upload_path);
        photoPath = activity.getString(R.string.default_photo_path);

        userMetaSuffix = activity.getString(R.string.user_meta_suffix);
        userWorkbookSuffix = activity.getString(R.string.user_workbook_suffix);
        userShrinkedWorkbookSuffix = activity.getString(R.string.user_shrink_workbook_suffix);
        userDownloadSuffix = activity.getString(R.string.user_download_suffix);
        userUploadSuffix = activity.getString(R.string.user_upload_suffix);
        userPhotoSuffix = activity.getString(R.string.user_photo_suffix);


    }


    public void setDebugMode(boolean flag) {
        isDebugMode = flag;
    }


    /**
     * 處理共用路徑
     */

    public void createCommonDirectory() {
        FileUtils.createFolder(logPath);
        FileUtils.createFolder(screenshotPath);
        FileUtils.createFolder(userPath);

        // Only the log and screenshot folders are passed on here; workbook folders reach the
        // activity through setWorkbookSpaceTypeAndPath.
        mainActivity.setCommonDirectory(logPath, screenshotPath);

    }


    /**
     * Creates the folders but does not select them; setWorkbookSpaceTypeAndPath(56561) is what
     * points the activity and metaFilePath at them.
     */
    public void createUniversalWorkbookSpaceDirectory() {

        FileUtils.createFolder(metaPath);
        FileUtils.createFolder(workbookPath);
        FileUtils.createFolder(shrinkedWorkbookPath);
        FileUtils.createFolder(downloadPath);
        FileUtils.createFolder(uploadPath);
        FileUtils.createFolder(photoPath);

    }


    /**
     * Example: with a userPath of "users/" and an ID of "s01", the meta folder becomes
     * "users/s01/" followed by userMetaSuffix. An empty ID places the suffix folders directly
     * under userPath.
     */
    public void initializeUserWorkbookSpaceDirectory(String studentNameOrId) {
        userID = studentNameOrId;

        String validUserID = studentNameOrId;

        // The slash is added only for a non-empty ID, so an empty ID does not produce a doubled
        // separator.
        if (!(validUserID.equals(""))) {
            validUserID = validUserID + "/";
        }
        userMetaPath = userPath + validUserID + userMetaSuffix;
        userWorkbookPath = userPath + validUserID + userWorkbookSuffix;
        userShrinkedWorkbookPath = userPath + validUserID + userShrinkedWorkbookSuffix;
        userDownloadPath = userPath + validUserID + userDownloadSuffix;
        userUploadPath = userPath + validUserID + userUploadSuffix;
        userPhotoPath = userPath + validUserID + userPhotoSuffix;

        // The parent folder is created first, and its result code is checked through the static
        // message ID left behind by this most recent FileUtils call.
        FileUtils.createFolder(userPath + validUserID);  //user directory
        // 51014: no writable space available
        if (FileUtils.getStaticMessageID() != 51014) {

            FileUtils.createFolder(userMetaPath);
            FileUtils.createFolder(userWorkbookPath);
            FileUtils.createFolder(userShrinkedWorkbookPath);
            FileUtils.createFolder(userDownloadPath);
            FileUtils.createFolder(userUploadPath);
            FileUtils.createFolder(userPhotoPath);

        }

    }


    /**
     * Any other type value still overwrites spaceType but matches neither branch, so metaFilePath
     * and the activity's paths keep their previous values.
     */
    public void setWorkbookSpaceTypeAndPath(int type) {
        spaceType = type;

        if (type == 56562) {
            mainActivity.setWorkbookSpacePath(userMetaPath,
                    userWorkbookPath,
                    userShrinkedWorkbookPath,
                    userDownloadPath,
                    userUploadPath,
                    userPhotoPath);
            metaFilePath = userMetaPath;

        } else if (type == 56561) {
            mainActivity.setWorkbookSpacePath(metaPath,
                    workbookPath,
                    shrinkedWorkbookPath,
                    downloadPath,
                    uploadPath,
                    photoPath);
            metaFilePath = metaPath;
        }

        if (isDebugMode) {
            CommonLogger.log(getClass().getSimpleName(), "Set spaceType metaFilePath = " +
                    ((type == 56562) ? "User" : "Universal") + " " + metaFilePath);
        }

    }


    /**
     * The set is stored by reference, so keys added or loaded here are also seen by the caller.
     */
    public void setDownloadFileKeySet(HashSet<String> keyFileSet) {
        downloadFileKeySet = keyFileSet;
    }


    /**
     * Reads one key per line and adds it to the existing set, so keys already present stay and
     * duplicates collapse. A missing file is only logged and the set is left unchanged.
     */
    public void loadDownloadFileKeySetFromFile() {
        BufferedReader metaReader = null;
        try {
            metaReader = new BufferedReader(new FileReader(metaFilePath + "downloadFileKey.list"));
            String fileKey;
            while ((fileKey = metaReader.readLine()) != null) {
                downloadFileKeySet.add(fileKey);
            }
        } catch (FileNotFoundException fnfe) {
            CommonLogger.log(getClass().getSimpleName(), "Downloaded file key set file not existed!");
        } catch (IOException ioe) {
            CommonLogger.log(getClass().getSimpleName(), "loadDownloadFileKeySetFromFile : " + ioe.getMessage());
            ioe.printStackTrace();
        } catch (Exception e) {
            CommonLogger.log(getClass().getSimpleName(), "loadDownloadFileKeySetFromFile : " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (metaReader != null) {
                    metaReader.close();
                }

            } catch (IOException ioe) {
                ioe.printStackTrace();

            }
        }
    }


    /**
     * Rewrites the whole file with one key per line. Because the source is a HashSet, the line
     * order is not fixed between saves.
     */
    public void saveDownloadFileKeySetToFile() {
        PrintWriter metaWriter = null;

        try {
            // Passing false to FileWriter truncates any previous file rather than appending to it.
            metaWriter = new PrintWriter(new FileWriter(metaFilePath + "downloadFileKey.list", false));


            // PrintWriter reports write errors only through checkError, so failures during println
            // raise nothing here; only opening the file can throw.
            for (String fileKey : downloadFileKeySet) {
                metaWriter.println(fileKey);
            }


        } catch (FileNotFoundException fnfe) {
            // FileWriter throws this when the file cannot be created, for example when the meta
            // folder does not exist.
            CommonLogger.log(getClass().getSimpleName(), "Downloaded file key set file not existed!");
        } catch (IOException ioe) {
            CommonLogger.log(getClass().getSimpleName(), "saveDownloadFileKeySetToFile : " + ioe.getMessage());
            ioe.printStackTrace();
        } catch (Exception e) {
            CommonLogger.log(getClass().getSimpleName(), "saveDownloadFileKeySetToFile : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (metaWriter != null) {
                // Closing also flushes the buffered lines to disk, so skipping this step could
                // leave the file empty.
                metaWriter.close();
            }
        }

    }


    public void addDownloadFileKey(String fileKey) {
        downloadFileKeySet.add(fileKey);
    }


    public void setBrokenImageFileList(List<String> fileList) {
        brokenImageFileList = fileList;
    }

    /**
     * Appends each line to the supplied list without clearing it first, so calling this twice
     * duplicates every entry.
     */
    public void loadBrokenImageListFromFile() {
        BufferedReader metaReader = null;
        int fileCount = 0;
        try {
            metaReader = new BufferedReader(new FileReader(metaFilePath + "brokenImage.list"));
            String fileName;
            while ((fileName = metaReader.readLine()) != null) {
                brokenImageFileList.add(fileName);
                fileCount++;
            }
            if (fileCount > 0) {
                CommonLogger.log(getClass().getSimpleName(), "Load Broken image file count = " + fileCount);
            }
        } catch (FileNotFoundException fnfe) {
            CommonLogger.log(getClass().getSimpleName(), "broken image list file not existed!");
        } catch (IOException ioe) {
            CommonLogger.log(getClass().getSimpleName(), "loadBrokenImageListFromFile : " + ioe.getMessage());
            ioe.printStackTrace();
        } catch (Exception e) {
            CommonLogger.log(getClass().getSimpleName(), "loadBrokenImageListFromFile : " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (metaReader != null) {
                    metaReader.close();
                }

            } catch (IOException ioe) {
                ioe.printStackTrace();

            }
        }
    }

    /**
     * Replaces the file with the current list in list order. An empty list still truncates the
     * file but logs nothing.
     */
    public void saveBrokenImageListToFile() {

        PrintWriter metaWriter = null;
        int fileCount = 0;
        try {
            metaWriter = new PrintWriter(new FileWriter(metaFilePath + "brokenImage.list", false));

            for (String fileName : brokenImageFileList) {
                metaWriter.println(fileName);
                fileCount++;
            }
            if (fileCount > 0) {
                CommonLogger.log(getClass().getSimpleName(), "Save Broken image file count = " + fileCount);
            }


        } catch (FileNotFoundException fnfe) {
            CommonLogger.log(getClass().getSimpleName(), "broken image list file not existed!");
        } catch (IOException ioe) {
            CommonLogger.log(getClass().getSimpleName(), "saveBrokenImageListToFile : " + ioe.getMessage());
            ioe.printStackTrace();
        } catch (Exception e) {
            CommonLogger.log(getClass().getSimpleName(), "saveBrokenImageListToFile : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (metaWriter != null) {
                metaWriter.close();
            }
        }

    }


    /**
     * Changes only the in-memory list; the entry reaches disk only on the next
     * saveBrokenImageListToFile.
     */
    public void addBrokenImageFileToList(String fileName) {
        brokenImageFileList.add(fileName);
        CommonLogger.log(getClass().getSimpleName(), "Append Broken image file = " + fileName);

    }

    public void deleteBrokenImageListFile() {
        // The boolean result of delete is ignored, so a file that is missing or cannot be deleted
        // goes unreported.
        new File(metaFilePath + "brokenImage.list").delete();

    }


    /**
     * 載入工作簿資訊
     * 資料檔案格式：index,workbookName
     */

    private void loadWorkbookSetFromStringArray(String[] workbookNames) {
        // Each old workbook releases its resources before the list is cleared, so replacing the
        // set does not leave them held.
        if (workbookList != null) {
            for (Workbook workbook : workbookList) {
                workbook.cleanResources();
            }

            workbookList.clear();
        }


        // Array order becomes list order, and that order is the index used by getWorkbook and
        // updateWorkbookName.
        for (String workbookName : workbookNames) {
            Workbook workbook = new Workbook(workbookName);
            workbookList.add(workbook);
        }
        CommonLogger.log(getClass().getSimpleName(), "Load " + workbookList.size() + " workbooks for " +
                ((spaceType == 56562) ? userID : "universal space"));

    }

    /**
     * Returns true only when ten names were collected; in that case it replaces the current list
     * with them. Otherwise the list is left untouched.
     */
    private boolean loadWorkbookSetFromFile() {
        BufferedReader metaReader = null;
        // The fixed capacity of ten matches the break below, so the array index can never pass its
        // end.
        String[] workbookNames = new String[10];
        boolean isRead = false;

        try {
            int wbCount = 0;

            // The universal space keeps this file in the app's private storage through
            // openFileInput, while the user space reads it from the meta folder.
            if (spaceType == 56561) {
                metaReader = new BufferedReader(new InputStreamReader(mainActivity.openFileInput("workbook.meta")));

            } else if (spaceType == 56562) {
                metaReader = new BufferedReader(new FileReader(metaFilePath + "workbook.meta"));
            }

            String strNameIn;
            while ((strNameIn = metaReader.readLine()) != null) {
                // Example: the line "3,Math" splits into ["3","Math"] and yields "Math"; a line
                // with no comma gives one column and is skipped, and any columns after the second
                // are ignored.
                String[] strCols = strNameIn.split(",");  //use regular expression
                if (strCols.length > 1) {
                    workbookNames[wbCount++] = strCols[1];
                }
                if (isDebugMode)
                    CommonLogger.log(getClass().getSimpleName(), "loadWorkbookSetFromFile : workbook name = " + workbookNames[wbCount - 1]);
                // Reading stops at ten names, and any later lines in the file are never read.
                if (wbCount == 10) {
                    break;
                }

            }
            // Fewer than ten valid lines, for example eight, leave isRead false, so the caller
            // falls back to the default names.
            if (wbCount == 10) {
                isRead = true;
            }

            CommonLogger.log(getClass().getSimpleName(), "loadWorkbookSetFromFile : Load " + workbookNames.length + " workbook names");

        } catch (FileNotFoundException fnfe) {
            isRead = false;
            CommonLogger.log(getClass().getSimpleName(), "loadWorkbookSetFromFile : workbook info meta file not existed!");
        } catch (Exception e) {
            isRead = false;
            CommonLogger.log(getClass().getSimpleName(), "loadWorkbookSetFromFile : " + e.getMessage());
            e.printStackTrace();

        } finally {

            try {
                if (metaReader != null) {
                    metaReader.close();

                }

            } catch (IOException ioe) {
                ioe.printStackTrace();

            }
        }

        // The list is replaced only after the reader is closed, and only on a complete read.
        if (isRead) {
            loadWorkbookSetFromStringArray(workbookNames);
        }
        return isRead;

    }


    /**
     * Default names are used when the meta file is missing, fails to read or holds fewer than ten
     * valid lines.
     */
    public void loadWorkbookSet(String[] defaultWorkbookNames) {
        boolean result = false;
        result = loadWorkbookSetFromFile();
        if (!result) {
            //get default workbook set
            loadWorkbookSetFromStringArray(defaultWorkbookNames);

        }


    }


    public void updateWorkbookName(int index, String newName) {
        // The index is a list position; an invalid one throws from List.get. The new name is
        // written to disk only by saveWorkbookSet.
        workbookList.get(index).setWorkbookName(newName);

    }

    /**
     * Writes one "position,name" record per workbook, the format loadWorkbookSetFromFile parses,
     * and overwrites any earlier file in the active space.
     */
    public void saveWorkbookSet() {
        PrintWriter metaWriter = null;
        int wbCount = 0;
        try {
            if (spaceType == 56561) {
                metaWriter = new PrintWriter(mainActivity.openFileOutput("workbook.meta", Context.MODE_PRIVATE));
            } else if (spaceType == 56562) {
                metaWriter = new PrintWriter(new FileWriter(metaFilePath + "workbook.meta", false));
            }

            for (Workbook item : workbookList) {
                StringBuffer outputRecord = new StringBuffer();
                // The position comes from indexOf, which returns the first element equal to this
                // workbook.
                outputRecord.append(workbookList.indexOf(item));
                outputRecord.append(",");
                outputRecord.append(item.getWorkbookName());
                metaWriter.println(outputRecord);
                // Flushing after each record writes it out straight away instead of waiting for
                // close.
                metaWriter.flush();
                wbCount++;
            }
            CommonLogger.log(getClass().getSimpleName(), "saveWorkbookSet : Save " + wbCount + " workbook names");


        } catch (FileNotFoundException fnfe) {
            CommonLogger.log(getClass().getSimpleName(), "saveWorkbookSet : workbook info meta file not existed!");
        } catch (Exception e) {
            CommonLogger.log(getClass().getSimpleName(), "saveWorkbookSet : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (metaWriter != null) {
                metaWriter.close();
            }
        }

    }

    /**
     * Returns the live list rather than a copy, so callers' changes affect this object.
     */
    public List<Workbook> getWorkbookSet() {

        List<Workbook> retWorkbookList = workbookList;

        return retWorkbookList;
    }

    public Workbook getWorkbook(int index) {
        Workbook workbook = null;
        // An index outside the list logs a message and returns the first workbook instead.
        if (index >= 0 && index < workbookList.size()) {
            workbook = workbookList.get(index);

        } else {
            CommonLogger.log(getClass().getSimpleName(), "getWorkbook : out of range index!");
            workbook = workbookList.get(0); //return default
        }

        return workbook;

    }

    /**
     * Builds an array parallel to the list, where entry i holds the page count of workbook i.
     */
    public int[] getWorkbookPageCounts() {
        int[] pageCounts = new int[workbookList.size()];
        int i = 0;
        for (Workbook book : workbookList) {
            pageCounts[i] = book.getPageList().size();
            i++;
        }

        return pageCounts;
    }


    /**
     * Logs each workbook's position and name; it changes nothing.
     */
    public void traverseWorkbook() {
        int i = 0;
        for (Workbook book : workbookList) {
            CommonLogger.log(getClass().getSimpleName(), "workbook" + (i++) + " : " + book.getWorkbookName());

        }

    }


    public int getSpaceType() {
        return spaceType;
    }


    /**
     * Releases each workbook's resources and then drops the list itself, leaving workbookList
     * null.
     */
    public void cleanResources() {

        if (workbookList != null) {
            for (Workbook workbook : workbookList) {
                workbook.cleanResources();
            }
            workbookList.clear();
        }
        workbookList = null;

    }


}
