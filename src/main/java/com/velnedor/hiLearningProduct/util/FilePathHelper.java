/*
 * Turns an Android content, file or document Uri into a file system path string, or null when none
 * is found. On KitKat and later it first reads the content resolver's DATA column. For Google
 * Photos Uris it then tries an inner content Uri embedded in the path, and failing that it decodes
 * the image and inserts it into MediaStore to get a fresh Uri. File Uris give their path, and
 * media, downloads and external storage documents are mapped to a query or to a primary storage
 * path. Before KitKat it only queries the DATA column.
 */
package com.velnedor.hiLearningProduct.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FilePathHelper {
    private static FilePathHelper instance;

    /**
     * Creates the shared instance on the first call; the class keeps no per-call state, so all
     * callers can share it.
     */
    public static FilePathHelper getInstance(){
        if(instance == null)
            instance = new FilePathHelper();

        return instance;
    }

    /**
     * Both branches can return null, so callers must check the result before using it as a path.
     */
    public String convertUriToFilePath(Context context, Uri uri){
        if(isAboveKitKat()){
            return getUriRealPathAboveKitkat(context, uri);

        } else {
            return getImageRealPath(context.getContentResolver(), uri, null, null);
        }
    }

    /**
     * The content Uri is tried first, and only when that gives no usable path does control fall
     * through to the file and document checks below, using the possibly replaced uri.
     */
    private String getUriRealPathAboveKitkat(Context context, Uri uri) {
        String filePath = null;
        if (context != null && uri != null) {
            if (isContentUri(uri) || isFileUri(uri) || isDocumentUri(context, uri)) {
                if(isContentUri(uri)){
                    filePath = getImageRealPath(context.getContentResolver(), uri, null, null);
                    // A path counts only if it is non-empty and names an existing file, so a DATA
                    // value pointing at a removed file is rejected.
                    if(filePath != null && !filePath.isEmpty() && new File(filePath).exists()){
                        return filePath;
                    } else if(isGooglePhotoDoc(uri.getAuthority())){
                        filePath = getGooglePhotoFilePath(context, uri);
                        if(filePath != null){
                            return filePath;
                        } else {
                            // Reassigns uri, so the checks below see the newly inserted MediaStore
                            // Uri; if it is null, both the file and document checks fail and null
                            // is returned.
                            uri = getGooglePhotoImageUrlAfterDownload(context, uri);
                            filePath = uri == null ? null : getImageRealPath(context.getContentResolver(), uri, null, null);
                            if(filePath != null && !filePath.isEmpty() && new File(filePath).exists()){
                                return filePath;
                            }
                        }
                    }
                    // no usable path from the content resolver
                    filePath = null;
                }

                // A content Uri that failed above can still reach the document branch, since
                // document Uris use the content scheme.
                if(isFileUri(uri)){
                    filePath = uri.getPath();
                } else if (isDocumentUri(context, uri)) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    String uriAuthority = uri.getAuthority();
                    if (isMediaDoc(uriAuthority)) {//MediaProvider
                        // Media document ids have the form type:id; for example video:42 splits
                        // into video and 42 and queries the video table for _ID 42. Any other
                        // number of colon parts leaves the path null.
                        String[] idArr = docId.split(":");//視頻同傳回的type是video:XXI
                        if (idArr.length == 2) {
                            String type = idArr[0];
                            String realDocId = idArr[1];
                            // Images are the default, so any type other than video or audio is
                            // looked up in the image table.
                            Uri mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;//android提供的共享資源URI
                            if ("video".equals(type)) {
                                mediaContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;//獲取視頻的URI
                            } else if ("audio".equals(type)) {
                                mediaContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;//獲取音頻的URI
                            }
                            // The _ID column name is the same in all three media tables, so the
                            // images constant serves each of them.
                            String selection = MediaStore.Images.Media._ID + " = ?";
                            filePath = getImageRealPath(context.getContentResolver(), mediaContentUri, selection,
                                    new String[]{realDocId});
                        }
                    } else if (isDownloadDoc(uriAuthority)) {//DownLoad
                        // Long.valueOf throws NumberFormatException when the document id is not
                        // numeric; the path then stays null.
                        try {
                            // The numeric document id is appended as the last path segment of the
                            // public downloads Uri; for example id 15 queries row 15.
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads")
                                    , Long.valueOf(docId));//獲取downlaod uri需要重新定義，而不使用Downloads.Media.EXTERNAL_CONTENT_URI
                            filePath = getImageRealPath(context.getContentResolver(), contentUri, null, null);
                        } catch (NumberFormatException e) {
                            filePath = null;
                        }

                    } else if (isExternalStoreDoc(uriAuthority)) {//內置/外置SDCard
                        String[] idArr = docId.split(":");
                        if (idArr.length == 2) {
                            String type = idArr[0];
                            String realDocId = idArr[1];

                            // Only the primary volume is mapped. For example, primary:DCIM/a.jpg
                            // becomes the external storage directory plus /DCIM/a.jpg; ids for
                            // other volumes leave the path null.
                            if ("primary".equalsIgnoreCase(type)) {
                                filePath = Environment.getExternalStorageDirectory() + "/" + realDocId;
                            }
                        }
                    }
                }

            }
        }
        return filePath;
    }

    /**
     * KitKat is the API level that added DocumentsContract, which the newer branch relies on.
     */
    private boolean isAboveKitKat(){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    private boolean isContentUri(Uri uri){
        return (uri == null) ? false : "content".equalsIgnoreCase(uri.getScheme());
    }

    private boolean isFileUri(Uri uri){
        return (uri == null) ? false : "file".equalsIgnoreCase(uri.getScheme());
    }

    private boolean isDocumentUri(Context context, Uri uri){
        return (context == null || uri == null) ? false : DocumentsContract.isDocumentUri(context, uri);
    }

    private boolean isMediaDoc(String uriAuthority){
        return "com.android.providers.media.documents".equals(uriAuthority);
    }

    private boolean isDownloadDoc(String uriAuthority){
        return "com.android.providers.downloads.documents".equals(uriAuthority);
    }

    private boolean isExternalStoreDoc(String uriAuthority){
        return "com.android.externalstorage.documents".equals(uriAuthority);
    }

    private boolean isGooglePhotoDoc(String uriAuthority){
        return ("com.google.android.apps.photos.content".equals(uriAuthority))
                || "com.google.android.apps.photos.contentprovider".equals(uriAuthority);
    }

    /**
     * Returns the DATA column of the first matching row, or null when the query gives no cursor,
     * no rows or no such column; the cursor is closed in every case once it exists.
     */
    private String getImageRealPath(ContentResolver contentResolver, Uri uri, String whereClause, String[] whereArgs) {
        String realPath = null;
        // 更據指定的條件獲取圖片實際路徑
        Cursor cursor = contentResolver.query(uri, null, whereClause, whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    if(uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI || uri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                || uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI){
                    }

                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // 未在指定條件所篩選出來的列總獲取圖片數據
                    if (idx >= 0) {
                        realPath = cursor.getString(idx);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return realPath;
    }

    /**
     * Returns the DATA path of the embedded Uri only if it is non-empty and names an existing
     * file; otherwise null.
     */
    private String getGooglePhotoFilePath(Context context, Uri uri){
        String filePath = null;
        String uriStr = uri.getPath();
        if(uriStr != null){
            // The inner content Uri is taken from between "content" and the last "/ACTUAL". If
            // either marker is missing, no path is found.
            int indexOfContent = uriStr.indexOf("content");
            int lastIndexOfActual = uriStr.lastIndexOf("/ACTUAL");
            if (indexOfContent < 0 || lastIndexOfActual <= indexOfContent) return null;
            uriStr = uriStr.substring(indexOfContent, lastIndexOfActual);

            String[] filePathColumn = {MediaStore.MediaColumns.DATA};
            try(Cursor cursor = context.getContentResolver().query(Uri.parse(uriStr), filePathColumn, null, null, null)){
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Throws IllegalArgumentException if the provider has no DATA column,
                        // unlike getImageRealPath, which checks for a negative index.
                        int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                        filePath = cursor.getString(columnIndex);
                    }
                }
            }
        }

        if(filePath != null && !filePath.isEmpty() && new File(filePath).exists() ) {
            return filePath;
        }
        return null;
    }

    /**
     * Copies the picture into MediaStore: decodes the stream into a Bitmap, inserts it with the
     * title Title and returns the Uri of the new entry. Returns null if the stream cannot be
     * opened, the data does not decode or the insert returns no path.
     */
    private Uri getGooglePhotoImageUrlAfterDownload(Context context, Uri uri){
        Uri afterUri = null;
        InputStream inputStream = null;
        if(uri.getAuthority() != null){
            try{
                inputStream = context.getContentResolver().openInputStream(uri);
                Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Returning here still runs the finally block, so the input stream is closed.
                if (bmp == null) return null;
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                String path = android.provider.MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "Title", null);
                afterUri = path == null ? null : Uri.parse(path);
            } catch (FileNotFoundException e){
                e.printStackTrace();
            } finally {
                if(inputStream != null){
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return afterUri;
    }

    //private构造函数
    private FilePathHelper(){}
}
