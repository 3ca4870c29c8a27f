/*
 * Keeps a shared list of workbooks in step with storage: a meta file records each workbook's page
 * file names, and the page images and their shrunk thumbnails live under the configured folders.
 * The setters must run first, because every load, save and delete method reads the list, the
 * paths, the space type and the current workbook number they store. Loading the meta fills each
 * workbook's page list, and saving writes those lists back in list order. The delete methods
 * remove page files and photos and then empty the lists. The thumbnail methods read and write
 * shrunk bitmaps for the current workbook and the others.
 */
package com.velnedor.hiLearningProduct.metadata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velnedor.commonui.ViewGraphicProcess;
import com.velnedor.commonutils.file.FileProcess;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.HiLearningMainActivity;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public class WorkbookSynchronizer implements CommonInterface,GraphicInterface{

	/**
	 * Picks where the meta file lives: 56561 means the app's private file, 56562 means a file
	 * under metaFilePath. Any other value leaves no reader or writer.
	 */
	private int spaceType;
	/**
	 * One-based: each use subtracts 1 before indexing workbookList, so 1 selects the first
	 * workbook.
	 */
	private int currentWorkbookNo;	
	/**
	 * Shared with the caller and changed in place: pages are added on load, and lists are cleared
	 * on delete.
	 */
	private List<Workbook> workbookList;
	private String metaFilePath;
	private String workbookPath;
	private String shrinkedWorkbookPath;
	private String photoPath;
	private ViewGraphicProcess graphicProcessor;
	private Context context;

	private boolean isDebugMode = false;
	
	/**
	 * Starts in space type 56561, so the private meta file is used until setWorkbookSpaceType
	 * changes it.
	 */
	public WorkbookSynchronizer(Context context) {
		super();
		this.spaceType = 56561;
		this.context = context;
	}
	
	public void setDebugMode(boolean set) {
		isDebugMode = set;
	}
	
	public void setWorkbookList(List<Workbook> workbookList) {
		this.workbookList = workbookList;
	}
	
	public void setWorkbookSpaceType(int sType) {
		this.spaceType = sType;
	}
	
	/**
	 * metaPath, wbPath and shrinkWbPath are joined directly to file names, so they must end with a
	 * separator.
	 */
	public void setWorkbookPath(String metaPath, 
								String wbPath,
								String shrinkWbPath,
								String photoPath) {
		this.metaFilePath = metaPath;
		this.workbookPath = wbPath;
		this.shrinkedWorkbookPath = shrinkWbPath;
		this.photoPath = photoPath;
		if (isDebugMode == true) {
			CommonLogger.log(getClass().getSimpleName(), "Set metaPath = " + metaFilePath);
			CommonLogger.log(getClass().getSimpleName(), "Set workbookPath = " + workbookPath);
			CommonLogger.log(getClass().getSimpleName(), "Set shrinkWorkbookPath = " + shrinkedWorkbookPath);
			CommonLogger.log(getClass().getSimpleName(), "Set photoPath = " + photoPath);	
		}
	}

	public void setCurrentWorkbookNo(int wbNo) {
		this.currentWorkbookNo = wbNo;
	}
	
	public void setProcessor(ViewGraphicProcess processor) {
		this.graphicProcessor = processor;
	}
	
	/**
	 * Reads one line per workbook, in list order, and adds its pages to whatever that workbook's
	 * page list already holds.
	 */
	public void loadPageMetaFromFile() {
		BufferedReader br = null;
		try {
			// For any space type other than the two handled here, br stays null and the first
			// readLine throws a NullPointerException. The generic catch only logs it.
			if (this.spaceType == 56561) {
				InputStream is = context.openFileInput("HiLearning.meta");
		    	br = new BufferedReader(new InputStreamReader(is));
			}
			else if(this.spaceType == 56562) {
				br = new BufferedReader(new FileReader(metaFilePath+"userSpacePage.meta"));
			}
			
			String line;
			Workbook wb = null;
			Page page;
			int i = 0;
			while (((line = br.readLine()) != null)) {
				// A line with no workbook at its index makes get throw. The catch logs it, and
				// reading stops with the earlier workbooks already filled.
				wb = workbookList.get(i++);
				// Everything after the first '=' is the page list, so "0=a.png,b.png" gives the
				// pages a.png and b.png.
				int startIndex = line.indexOf("=");
				String line2 = line.substring(startIndex+1);
				String[] pageNameList = line2.split(",");
				// A bare "0=" splits into a single empty string, so the workbook gets no pages.
				if (pageNameList.length == 1 && pageNameList[0].equals("")) {
				}
				else {
					for (String fileName : pageNameList) {
						String name = fileName;
						// A name over 65 characters is cut to end at its first ".png". For
						// example, "x.pngjunk…" becomes "x.png". Without ".png" the name is kept
						// as is.
						if (name.length() > 65) {
							int endIndex = name.indexOf(".png");
							if (endIndex != -1) {
								CommonLogger.log(getClass().getSimpleName(), "Fix parsing error file name = " + fileName);
								name = name.substring(0, endIndex) + ".png";
							}
						}
						page = new Page(name);
						wb.getPageList().add(page);
					}
				}
				CommonLogger.log(getClass().getSimpleName(), "Load workbook" + i + 
						" page meta " + wb.getPageList().size() + " pages");

			}
		} catch (FileNotFoundException e) {

			CommonLogger.log(getClass().getSimpleName(), "loadMetaFile : workbook meta file not existed!");
		} catch (Exception e) {
			CommonLogger.log(getClass().getSimpleName(), "loadMetaFile : " + e.getMessage());
			e.printStackTrace();
		}
		finally {
			if (br != null) {
		        try {
		            br.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		}
	}	
	
	/**
	 * Writes lines in the format that loadPageMetaFromFile parses: a zero-based index, '=', and
	 * the page names joined by commas. An empty workbook is written as "n=".
	 */
	public void savePageMetaToFile() {
		PrintWriter pw = null;
		try {
			// Mode 0 opens the private file with overwrite, and the FileWriter uses append=false,
			// so each save replaces the whole file.
			if (this.spaceType == 56561) {
				pw = new PrintWriter(context.openFileOutput("HiLearning.meta",0));
			}
			else if(this.spaceType == 56562) {
				pw = new PrintWriter(new FileWriter(metaFilePath+"userSpacePage.meta", false));
			}

			int wbIndex = 0;
			int listSize = 0;
			Page page;
			List<Page> pageList;
			Iterator<Workbook> it = workbookList.iterator();
			while(it.hasNext()) {
				Workbook workbook = it.next();
				StringBuffer buffer = new StringBuffer(Integer.toString(wbIndex++));
				buffer.append("=");
				pageList = workbook.getPageList();
				listSize = pageList.size();
				for (int i = 0; i < listSize; i++) {
					page = pageList.get(i);
					buffer.append(page.getFilename());
					if (i < listSize-1)
						buffer.append(",");
					else {
						// wbIndex has already been incremented here, so the log numbers workbooks
						// from 1.
						CommonLogger.log(getClass().getSimpleName(), "Save workbook" + 
								wbIndex + " page meta " + (i+1) + " records for " + listSize + " pages");
					}
				}
				pw.println(buffer);
				// Flushing after each line keeps earlier workbooks on disk even if a later one
				// throws.
				pw.flush();
			}
		} catch (FileNotFoundException e) {
			CommonLogger.log(getClass().getSimpleName(), "saveMetaFile : workbook meta file not existed!");
		} catch (Exception e) {
			CommonLogger.log(getClass().getSimpleName(), "saveMetaFile : " + e.getMessage());
			e.printStackTrace();
		}
		finally {
	        if (pw != null) {
	        	pw.close();
		    }
		}
	}
	
	/**
	 * For each page, deletes the full-size file, the shrunk file and the content folder, then
	 * empties the workbook's page list.
	 */
	public void deleteAllWorkbookPages() {
		FileProcess fp = FileProcess.getInstance();
		int listSize = 0;
		int wbIndex = 0;
		int deletePageNum = 0;
		for (Workbook workbook:workbookList) {
			listSize = workbook.getPageList().size();
			deletePageNum = 0;
			for (Page page:workbook.getPageList()) {
				fp.deleteFile(workbookPath+page.getFilename());
				// Only the result of the full-size delete is counted, so the log's delete count
				// can be lower than the page total.
				if (fp.getMessageID() == 51009)
					deletePageNum++;
				fp.deleteFile(shrinkedWorkbookPath+page.getFilename());
				PageContentSynchronizer.deletePageContentFolder(workbookPath, page.getFilename());
			}
			CommonLogger.log(getClass().getSimpleName(),"Workbook " + (++wbIndex) + " total pages = "+
							listSize + " delete pages = " + deletePageNum);
			workbook.getPageList().clear();
		}
	}
	
	/**
	 * wbNo is zero-based, unlike currentWorkbookNo, so the log adds 1.
	 */
	public void deleteWorkbookPages(int wbNo) {
		FileProcess fp = FileProcess.getInstance();
		Workbook workbook = workbookList.get(wbNo);
		int listSize = workbook.getPageList().size();
		int deletePageNum = 0;
			for (Page page:workbook.getPageList()) {
			fp.deleteFile(workbookPath+page.getFilename());
			if (fp.getMessageID() == 51009)
				deletePageNum++;
			fp.deleteFile(shrinkedWorkbookPath+page.getFilename());
			PageContentSynchronizer.deletePageContentFolder(workbookPath, page.getFilename());
		}
		CommonLogger.log(getClass().getSimpleName(),"Workbook " + (wbNo+1) + " total pages = "+
				listSize + " delete pages = " + deletePageNum);
		workbook.getPageList().clear();
	}
	
	public void deleteAllPhotos() {
		File dir = new File(photoPath);
		FileProcess fp = FileProcess.getInstance();
		// A missing path, or one that is not a directory, deletes nothing and logs nothing.
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			int deletePhotoNum = 0;
			for (File file:files) {
				fp.deleteFile(file.getAbsolutePath());
				if (fp.getMessageID() == 51009)
					deletePhotoNum++;
			}
			CommonLogger.log(getClass().getSimpleName(),"Delete photo files = "+deletePhotoNum);
		}
	}
	
	/**
	 * Decodes the current workbook's thumbnails into an array sized to its page count. It returns
	 * null when the workbook has no pages.
	 */
	public Bitmap[] loadCurrentShrinkFiles() {
		List<Page> pageList = null;
		Bitmap[] bitmapList = null;
		Bitmap bitmap;
		int cNo = currentWorkbookNo-1;
		pageList = workbookList.get(cNo).getPageList();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true; //to avoid out of memory problem
		opt.inInputShareable = true; //to avoid out of memory problem
		if (pageList != null && pageList.size() > 0) {
			bitmapList = new Bitmap[pageList.size()];
			int index = 0;
			for (Page page:pageList) {
				String filePath = shrinkedWorkbookPath+page.getFilename();
				InputStream inputStream = null;
				try {
					inputStream = new FileInputStream(filePath);
					bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
				}
				catch (OutOfMemoryError e) {
					CommonLogger.log(getClass().getSimpleName(), "loadCurrentShrinkFiles : OutOfMemoryError");
					bitmap = null;
				}
				catch (Exception e) {
					CommonLogger.log(getClass().getSimpleName(), "loadCurrentShrinkFiles : " + e.getMessage());
					bitmap = null;
				}
				finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (bitmap != null) {
					// index only advances on success, so failed pages leave nulls at the end. For
					// example, with three pages where the second fails, the result is [first,
					// third, null].
					bitmapList[index++] = bitmap;
				}
				else {
					CommonLogger.log(getClass().getSimpleName(), 
									"Failure on load shrink file "+filePath);
				}
			}
		}
		return bitmapList;
	}
	
	/**
	 * Saves thumbnails for every other workbook first, then for the current one. Each page's image
	 * is shrunk and then written to shrinkedWorkbookPath.
	 */
	public void saveShrinkFiles() {
		int wbIndex=0;
		List<Page> pageList = null;
		Bitmap bitmap;
		Bitmap shrinkBitmap;
		for (Workbook workbook:workbookList) {
			if (wbIndex++ != currentWorkbookNo-1) {
				if (workbook.getPageList().size() > 0) {
					for (Page page:workbook.getPageList()) {
						String filePath = shrinkedWorkbookPath+page.getFilename();
						bitmap = page.getImage();
						shrinkBitmap = ViewGraphicProcess.shrinkThumbnailBitmap(bitmap);
						graphicProcessor.saveBitmapIntoFile(shrinkBitmap, filePath, 2);
						// Message ID 41005 shows a storage hint and returns. This skips the
						// remaining pages and the whole current workbook. The cast requires
						// context to be a HiLearningMainActivity.
						if (graphicProcessor.getMessageID() == 41005) {
							CommonLogger.log(getClass().getSimpleName(), "Failure on save shrink file " + 
									graphicProcessor.getExceptionMessage());
							((HiLearningMainActivity)context).displayHintMessage(R.string.no_storage_space);
							return;
						}
						else if (graphicProcessor.getMessageID() != 51001) {
							CommonLogger.log(getClass().getSimpleName(), "Failure on save shrink file " + filePath);
						}
					}
				}
			}
		}	
		
		// The current workbook is saved last
		int cNo = currentWorkbookNo-1;
		pageList = workbookList.get(cNo).getPageList();
		for (Page page:pageList) {
			String filePath = shrinkedWorkbookPath+page.getFilename();
			bitmap = page.getImage();
			shrinkBitmap = ViewGraphicProcess.shrinkThumbnailBitmap(bitmap);
			graphicProcessor.saveBitmapIntoFile(shrinkBitmap, filePath, 2);
			if (graphicProcessor.getMessageID() == 41005) {
				CommonLogger.log(getClass().getSimpleName(), "Failure on save shrink file " + 
						graphicProcessor.getExceptionMessage());
				((HiLearningMainActivity)context).displayHintMessage(R.string.no_storage_space);
				// Unlike the loop above, break stops only the current workbook's remaining pages.
				break;
			}
			else if (graphicProcessor.getMessageID() != 51001) {
				CommonLogger.log(getClass().getSimpleName(), "Failure on save shrink file " + filePath);
			}
		}
	}
	
}
