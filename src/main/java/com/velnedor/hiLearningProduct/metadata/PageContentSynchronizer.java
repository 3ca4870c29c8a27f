/*
 * Keeps the text boxes of one page in a list and stores them in a folder for that page inside the
 * workbook folder. setPageContentFolderPath takes a page name and fixes that folder and a page
 * key. loadTextBoxList then reads a list file with one line per box, and for each box id it also
 * reads a content file holding a style header and the text. Adding, removing or moving boxes sets
 * two modification flags, and saveTextBoxList checks them to decide whether to rewrite the list
 * file, the content files, or nothing. The current text box can also be drawn from its TextView
 * into a PNG in the same folder.
 */
package com.velnedor.hiLearningProduct.metadata;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.velnedor.commonui.framework.TextViewInterface;
import com.velnedor.commonui.metadata.TextBox;
import com.velnedor.commonui.textview.TextViewUtils;
import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfacedef.GraphicInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is for synchronizing page content including text box text size, text style, and position into
 * or from the device file system
 *
 */

public class PageContentSynchronizer implements TextViewInterface, GraphicInterface {

	// Text Box content file name suffix =.tbc
	public static final String TEXTBOX_CONTENT_FILENAME_SUFFIX = ".tbc";
	
	// Text Box list file name suffix = .tbl
	public static final String TEXTBOX_LIST_FILENAME_SUFFIX = ".tbl";
	
	// Text Box digit rectangle seperator = ,[]
	public static final String TEXTBOX_RECTANGLE_DIGIT_SEPERATOR = ",\\[\\]";
	
	// Text Box list file field seperator =
	public static final String TEXTBOX_LIST_FIELD_SEPERATOR = "=";
	
	// Text Box number list item seperator =
	public static final String TEXTBOX_NUMBER_LIST_SEPERATOR = ",";
	
	/**
	 * Scratch path shared by loadTextBoxList, saveTextBoxList, saveTextBoxContent and
	 * removeTextBox; each sets it before use, so after a call it holds the last file touched.
	 */
	private String	filePath;
	
	/**
	 * Page name up to its first dot; while it is null, loadTextBoxList and saveTextBoxList do
	 * nothing.
	 */
	private String pageFileKey = null;
	
	private String	workbookPath;

	/**
	 * Built as workbookPath + key + "/"; createPageContentFolder empties it when the folder cannot
	 * be created with status 51000.
	 */
	private String pageContentFolderPath;
	
	private List<TextBox> textBoxList = null;

	private TextBox currentTextBox = null;
	
	private TextViewUtils textViewUtils = null;

	private Bitmap textImageBitmap = null;

	private String textImageFileName = "";
	
	private String textImageFilePath = "";

	private boolean isDebugMode = false;

	/**
	 * Set by every add, remove and current-box position update; together with onlyPositionModified
	 * it decides what saveTextBoxList writes. Both flags are cleared only when a new page is set.
	 */
	private boolean allContentModified = false;

	/**
	 * Set only by textBoxPositionChanged; when it is the only flag set, saveTextBoxList rewrites
	 * just the list file.
	 */
	private boolean onlyPositionModified = false;
	
	public PageContentSynchronizer() {
		textBoxList = new ArrayList<TextBox>();
	}

	public void setDebugMode(boolean isDebug) {
		isDebugMode = isDebug;
	}

	public void setWorkbookPath(String textBookPath) {
		workbookPath = textBookPath;
	}
	
	/**
	 * Returns the live list, not a copy, so changes made through it do not touch the modification
	 * flags.
	 */
	public List<TextBox> getTextBoxList() {
		return textBoxList;
	}
	
	public TextBox getCurrentTextBox() {
		return currentTextBox;
	}
	
	/**
	 * Example: "page3.jpg" gives the key "page3" and the folder workbookPath + "page3/", so
	 * workbookPath must already be set and end with a separator. A name with no dot makes indexOf
	 * return -1, and substring then throws. The list is cleared so that loadTextBoxList starts
	 * from empty.
	 */
	public void setPageContentFolderPath(String pageName) {
		textBoxList.clear();
		pageFileKey = pageName.substring(0, pageName.indexOf('.'));
		pageContentFolderPath = workbookPath + pageFileKey + "/";
		allContentModified = false;
		onlyPositionModified = false;
	}

	public String getPageContentFolderPath() {
		return pageContentFolderPath;
	}

	/**
	 * Returns the folder path. If the folder did not exist and FileUtils does not report 51000
	 * after creating it, the field is set to an empty string, and later file paths are then built
	 * without any folder prefix.
	 */
	public String createPageContentFolder() {
		File file = new File(pageContentFolderPath);
		if (!file.exists()) {
			FileUtils.createFolder(pageContentFolderPath);
			if (FileUtils.getStaticMessageID() == 51000) {
				if (isDebugMode)
					CommonLogger
						.log(this.getClass().getSimpleName(),
								"create page folder = " + pageContentFolderPath);
			} else {
				pageContentFolderPath = "";
			}
		}
		
		return pageContentFolderPath;
	}
	
	/**
	 * Deletes only the top-level entries before deleting the folder itself; if FileUtils reports
	 * any status other than 51009, the failure is logged and not thrown.
	 */
	public void deletePageContentFolder() {
		File dir = new File(pageContentFolderPath);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File tempFile : files) {
					tempFile.delete();
				}
			}
			
			FileUtils.deleteFile(pageContentFolderPath);
			
			if (FileUtils.getStaticMessageID() != 51009) {
				CommonLogger.log(this.getClass().getSimpleName(),
						"deletePageContentFolder : delete page content folder fail!");
			}
		}
		
	}
	
	/**
	 * Builds the folder path from its arguments the same way setPageContentFolderPath does, so it
	 * needs no instance; the page name must contain a dot.
	 */
	public static void deletePageContentFolder(String workbookFolderPath, String pageFileName) {
		String pageFileKey = pageFileName.substring(0, pageFileName.indexOf('.'));
		String pageContentFolderPath = workbookFolderPath + pageFileKey + "/";
		File dir = new File(pageContentFolderPath);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File tempFile : files) {
					tempFile.delete();
				}
			}
			
			FileUtils.deleteFile(pageContentFolderPath);
			
			if (FileUtils.getStaticMessageID() != 51009) {
				CommonLogger.log("PageSynchronizer",
						"deletePageContentFolder : delete page content folder fail!");
			}
		}
	}
	
	/**
	 * The new box becomes the current one, which removeCurrentTextBox,
	 * updateCurrentTextBoxPosition and saveCurrentTextViewToImage then act on.
	 */
	public void addTextBox(String text, float textSize, String viewResourceID) {
		currentTextBox = new TextBox(viewResourceID);
		currentTextBox.setText(text);
		currentTextBox.setTextSize(textSize);
		
		textBoxList.add(currentTextBox);
		allContentModified = true;
		
		if (isDebugMode) {
			CommonLogger.log(this.getClass().getSimpleName(),
					"addTextBox : metaID = " + currentTextBox.getViewMetaID()
							+ " MapSize = " + textBoxList.size());
		}
	}
	
	/**
	 * Stores the caller's own object, so later changes the caller makes to it are seen here and
	 * saved.
	 */
	public void addTextBox(TextBox textBox) {
		currentTextBox = textBox;
		textBoxList.add(currentTextBox);
		allContentModified = true;
		
		if (isDebugMode) {
			CommonLogger.log(this.getClass().getSimpleName(),
					"addTextBox : metaID = " + currentTextBox.getViewMetaID()
							+ " MapSize = " + textBoxList.size());
		}
	}

	/**
	 * Only takes the box out of the list; its .tbc file stays on disk.
	 */
	public void removeCurrentTextBox() {
		if (currentTextBox != null) {
			textBoxList.remove(currentTextBox);
			currentTextBox = null;
			allContentModified = true;
		}
	}

	/**
	 * A bad position throws IndexOutOfBoundsException before any flag changes. Unlike
	 * removeCurrentTextBox, this deletes the box's .tbc file at once, while the list file is
	 * rewritten only by the next save. currentTextBox is left unchanged, even when it is the box
	 * removed.
	 */
	public void removeTextBox(int position) {
		TextBox removedTextBox = textBoxList.remove(position);
		allContentModified = true;

		if (isDebugMode) {
			CommonLogger.log(this.getClass().getSimpleName(),
					"removeTextBox : textBoxMap size = " + textBoxList.size());
		}
		
		// remove textbox content file
		filePath = pageContentFolderPath + removedTextBox.getViewMetaID() 
				+ TEXTBOX_CONTENT_FILENAME_SUFFIX;
		
		FileUtils.deleteFile(filePath);
		
		if (FileUtils.getStaticMessageID() != 51009) {
			CommonLogger.log(this.getClass().getSimpleName(),
					"removeTextBox : delete textbox content file fail on " + filePath);
		}
		
		
	}

	public void updateTextBoxPosition(Matrix matrix, int index) {
		// not used in this implementation!
	}

	/**
	 * Only marks the page as modified when a current box exists; the matrix is not used, and the
	 * rect is read only for the debug log.
	 */
	public void updateCurrentTextBoxPosition(Matrix matrix,
			Rect newPositionRect) {
		if (currentTextBox != null) {
			allContentModified = true;
			
			if (isDebugMode) {
				CommonLogger.log(this.getClass().getSimpleName(),
						"update current textbox rect = "
								+ newPositionRect.toShortString());
			}
		}
	}

	/**
	 * Sets only the position flag, so unless content also changed, the next save rewrites the list
	 * file but not the content files.
	 */
	public void textBoxPositionChanged() {
		onlyPositionModified = true;
	}

	/**
	 * Read text box data from file into textbox list
	 * the text box data file reside on folder defined by pageContentFolderPath 
	 */
	public void loadTextBoxList() {
		// read textbox id list form page key text file
		if (pageFileKey != null) {
			filePath = pageContentFolderPath + pageFileKey + TEXTBOX_LIST_FILENAME_SUFFIX;
			BufferedReader reader = null;
			try {
				// A missing list file means the page has no saved boxes; that
				// FileNotFoundException is ignored and the list stays empty.
				reader = new BufferedReader(new FileReader(filePath)); 
				String line = "";
				String[] fieldArray;
				TextBox textBox;
				String[] rectangleStringArray;
				
				while((line = reader.readLine()) != null) {
					// create new textbox field has the following format
					// text id key = view resource ID = rect from left seperated by comma
					fieldArray = line.split(TEXTBOX_LIST_FIELD_SEPERATOR);
					// A line with fewer than three "=" fields, or fewer than four rectangle
					// numbers, throws ArrayIndexOutOfBoundsException, which only the generic catch
					// handles: reading stops there, and the boxes already added stay in the list.
					textBox = new TextBox(fieldArray[0]);
					// read detail text box properties from textbox content file
					filePath = pageContentFolderPath + fieldArray[0] + TEXTBOX_CONTENT_FILENAME_SUFFIX;
					// The content file is read before the list fields are applied; if the .tbc
					// file is missing this is only logged, and the box is still added.
					loadTextBoxContent(filePath, textBox);
					
					try {
						textBox.setStackViewResourceID(Integer.parseInt(fieldArray[1]));
					} catch (NumberFormatException ne) {
						CommonLogger.log(this.getClass().getSimpleName(),
								"Parse view resource ID error!");
					}
					
					// parse textbox rectangle
					rectangleStringArray = fieldArray[2].split(TEXTBOX_NUMBER_LIST_SEPERATOR);
					try {
						// For "10,20,110,70" the box is placed at (10, 20) with width 110 - 10 =
						// 100 and height 70 - 20 = 50, which reverses how saveTextBoxList writes
						// it.
						int left = Integer.parseInt(rectangleStringArray[0]);
						int top = Integer.parseInt(rectangleStringArray[1]);
						int right = Integer.parseInt(rectangleStringArray[2]);
						int bottom = Integer.parseInt(rectangleStringArray[3]);
						
						textBox.setPosition(left, top);
						textBox.setDimension((right - left), (bottom - top));
					} catch (NumberFormatException ne) {
						CommonLogger.log(this.getClass().getSimpleName(),
								"Parse view rectangle error!");
					}
					
					// put the new updated text box into the list
					textBoxList.add(textBox);
				}
				
				if (isDebugMode) {
					CommonLogger.log(this.getClass().getSimpleName(),
							"load " + textBoxList.size() + " text boxes!");
				}
				
			} catch (FileNotFoundException fe) {
				// ignore if no prior text box file
			} catch (IOException e) {
				CommonLogger.log(this.getClass().getSimpleName(), "loadTextBoxList error : " + e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				CommonLogger.log(this.getClass().getSimpleName(), "loadTextBoxList error : " + e.getMessage());
				e.printStackTrace();
			}
			finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						// ignore exception of closing reader
						e.printStackTrace();
					}
				}				
			}
			
		}
		
	}

	/**
	 * Write each text box data in to file 
	 * the text box data file should reside on folder defined by pageContentFolderPath 
	 */
	public void saveTextBoxList() {
		// Writes nothing when the list is empty, which leaves any existing list file untouched,
		// and nothing when neither flag is set. The flags are not reset here, so a later save
		// rewrites the same files again.
		if (pageFileKey != null) {
			if (this.textBoxList.size() > 0
					&& (allContentModified || onlyPositionModified)) {
				// only save text box content file if text list is not blank and
				// text box content is modified 
				filePath = pageContentFolderPath + pageFileKey
						+ TEXTBOX_LIST_FILENAME_SUFFIX;

				Iterator<TextBox> textBoxIterator = this.textBoxList.iterator();
				TextBox textBox;
				PrintWriter writer = null;
				// save textbox id list to page key text file
				try {
					// Passing false to FileWriter truncates the file, so the whole list is
					// rewritten each time. PrintWriter hides write errors, so the catch only sees
					// failures to open the file.
					writer = new PrintWriter(new FileWriter(filePath, false));
					while (textBoxIterator.hasNext()) {
						textBox = textBoxIterator.next();
						writer.print(textBox.getViewMetaID());
						writer.print(TEXTBOX_LIST_FIELD_SEPERATOR);
						writer.print(textBox.getStackViewResourceID());
						writer.print(TEXTBOX_LIST_FIELD_SEPERATOR);
						writer.print(textBox.getLeft());
						writer.print(TEXTBOX_NUMBER_LIST_SEPERATOR);
						writer.print(textBox.getTop());
						writer.print(TEXTBOX_NUMBER_LIST_SEPERATOR);
						// Right and bottom are stored as left + width and top + height: left 10
						// with width 100 is written as 110.
						writer.print(textBox.getLeft() + textBox.getWidth());
						writer.print(TEXTBOX_NUMBER_LIST_SEPERATOR);
						writer.print(textBox.getTop() + textBox.getHeight());
						writer.println();
					}
					
				} catch (IOException e) {
					CommonLogger.log(this.getClass().getSimpleName(),
							"saveTextBoxList : fail " + e.getMessage());
				} finally {
					if (writer != null) {
						writer.close();
					}
				}

				if (isDebugMode) {
					CommonLogger.log(this.getClass().getSimpleName(),
							"save " + textBoxList.size()
									+ " text boxes to " + filePath);
				}
				
				// save individual text box 
				if (allContentModified || onlyPositionModified == false) {
					// save individual text box if it's not modified by text box position change
					Iterator<TextBox> textBoxContentIterator = this.textBoxList.iterator();
					TextBox textBoxContent;
					while (textBoxContentIterator.hasNext()) {
						textBoxContent = textBoxContentIterator.next();
						saveTextBoxContent(textBoxContent);
					}
				} 
				
			}
		}
	}
	
	/**
	 * This function is for retrieving text box text and style from the text box content file
	 * @param contentFilePath	The content file path
	 * @param textBox			The text box object to be updated  
	 */
	public void loadTextBoxContent(String contentFilePath, TextBox textBox) {
		// The first line holds alpha, color, font index, size and three style strings, separated
		// by commas; every line after it is text.
		BufferedReader reader = null;
		StringBuffer buffer = new StringBuffer("");
		int lineCount = 0;
		try {
			reader = new BufferedReader(new FileReader(contentFilePath));
			
			int tempInt;
			float tempFloat;
			String[] aaa;
			
			String twoTime = reader.readLine();

			if(twoTime != null) {
				
				// Fields are optional from the right: a header of "255,0" sets only alpha and
				// color. Numbers that fail to parse fall back to alpha 255, color 0, font index 0
				// and size 30.
				aaa = twoTime.split(",");
				if (aaa.length > 0) {
					try {
						tempInt = Integer.parseInt(aaa[0]);
					} catch (NumberFormatException ne) {
						tempInt = 255; // default alpha
					}
					textBox.setTextAlpha(tempInt);
					if (isDebugMode) {
						CommonLogger.log(this.getClass().getSimpleName(),
								"loadTextBoxContent : text alpha = " + textBox.getTextAlpha());
					}
				}

				if (aaa.length > 1) {
					try {
						tempInt = Integer.parseInt(aaa[1]);
					} catch (NumberFormatException ne) {
						tempInt = 0; // default color
					}
					textBox.setTextColor(tempInt);
				}
				
				if (aaa.length > 2) {
					try {
						tempInt = Integer.parseInt(aaa[2]);
					} catch (NumberFormatException ne) {
						tempInt = 0; // default font index
					}
					textBox.setTextFontIndex(tempInt);
				}

				if (aaa.length > 3) {
					try {
						tempFloat = Float.parseFloat(aaa[3]);
					} catch (NumberFormatException ne) {
						tempFloat = 30; // default font size
					}
					textBox.setTextSize(tempFloat);
				}

				if (aaa.length > 4) {
					// The style keys 75001, 75002 and 75003 are the same ones saveTextBoxContent
					// passes to convertTextStyleToString, so each field comes back into the same
					// slot.
					textBox.setTextStyleFromString(75001, aaa[4]);
				}
				if (aaa.length > 5) {
					textBox.setTextStyleFromString(75002, aaa[5]);
				}
				if (aaa.length > 6) {
					textBox.setTextStyleFromString(75003, aaa[6]);
				}			
				
			}
			
			// The lines after the header are joined with "\n" and no trailing newline.
			// saveTextBoxContent ends the text with println, so "a\nb" is written as "a\nb\n" and
			// read back as "a\nb". An empty file, or one with only a header, sets the text to "".
			while ((twoTime = reader.readLine()) != null) {
				lineCount++;
				if (lineCount > 1)
					buffer.append("\n");
				buffer.append(twoTime);
			}
			
			textBox.setText(buffer.toString());
		} catch (FileNotFoundException e) {
			CommonLogger.log(this.getClass().getSimpleName(), "loadTextBoxContent : no textbox content file!");
		} catch (IOException e) {
			CommonLogger.log(this.getClass().getSimpleName(), "loadTextBoxContent : " + e.getMessage());
			e.printStackTrace();
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore exception of closing reader
					e.printStackTrace();
				}
			}				
		}
	}
	
	/**
	 * This function is for saving the text box text and style into a text box content file 
	 * @param textBox	The text box object
	 */
	public void saveTextBoxContent(TextBox textBox) {
		// Overwrites the box's .tbc file; the field order on the first line must match what
		// loadTextBoxContent parses.
		filePath = pageContentFolderPath + textBox.getViewMetaID() + TEXTBOX_CONTENT_FILENAME_SUFFIX;
		
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(filePath, false));
			writer.print(textBox.getTextAlpha());
			writer.print(TEXTBOX_NUMBER_LIST_SEPERATOR); 
			writer.print(textBox.getTextColor());
			writer.print(TEXTBOX_NUMBER_LIST_SEPERATOR);
			writer.print(textBox.getTextFontIndex());
			writer.print(TEXTBOX_NUMBER_LIST_SEPERATOR);
			writer.print(textBox.getTextSize());
			writer.print(TEXTBOX_NUMBER_LIST_SEPERATOR);
			writer.print(textBox.convertTextStyleToString(75001));
			writer.print(TEXTBOX_NUMBER_LIST_SEPERATOR);
			writer.print(textBox.convertTextStyleToString(75002));
			writer.print(TEXTBOX_NUMBER_LIST_SEPERATOR);
			writer.print(textBox.convertTextStyleToString(75003));
			writer.println();
			// Text with newlines spans several lines; loadTextBoxContent joins every line after
			// the header back together.
			writer.println(textBox.getText());

			if (isDebugMode) {
				CommonLogger.log(this
						.getClass()
						.getSimpleName(),
						"save textBox content to = "
								+ filePath);
			}

		} catch (IOException e) {
			CommonLogger.log(this.getClass().getSimpleName(),
					"saveTextBoxContent : fail " + e.getMessage());
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.velnedor.commonui.framework.TextViewInterface#saveCurrentTextViewToImage(android.widget.TextView, int)
	 */
	@Override
	public void saveCurrentTextViewToImage(TextView textView, int viewWidth) {
		// Draws only while a current box exists; the image is named after that box's meta id, not
		// after the TextView passed in.
		if (currentTextBox != null) {
			// create text view image for saving on user device
			// prepare TextView for getting text image file
			textView.setDrawingCacheEnabled(true);
			// The background is removed and the cursor hidden so that the captured bitmap shows
			// only the text.
			textView.setBackgroundColor(Color.TRANSPARENT);
			textView.setBackgroundResource(0);
			textView.setCursorVisible(false);
			textView.clearComposingText();
			
			// resizing textView to figure out whole TextView text
			textView.measure(View.MeasureSpec.makeMeasureSpec(0 /* or any */, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0 /* or any */, View.MeasureSpec.UNSPECIFIED));
			// Measuring with UNSPECIFIED lets the view take the full natural size of its text, and
			// laying it out at that size makes the cache cover all of the text, not just the
			// on-screen bounds; viewWidth is not used.
			textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
			
			if (textView.isDrawingCacheEnabled()) {
				textImageBitmap = textView.getDrawingCache(true);
				if (textImageBitmap != null) {
					if (isDebugMode) {
						CommonLogger.log("TextViewUtils : textImage width/height = " + textImageBitmap.getWidth() + "/" + textImageBitmap.getHeight());
					}
				}
			} else {
				textImageBitmap = null;
				if (isDebugMode) {
					CommonLogger.log("TextViewUtils : TextView must be drawing cache enabled to get text image!");
				}
				
			}
			
			Bitmap textViewImage = null;
			if (textImageBitmap != null) {
				try {
					// A copy is taken because the cache bitmap belongs to the view and is released
					// by destroyDrawingCache below; the crop spans the whole bitmap, so the size
					// does not change.
					textViewImage = Bitmap.createBitmap(textImageBitmap.copy(textImageBitmap.getConfig(), false), 0, 0, textImageBitmap.getWidth(), textImageBitmap.getHeight());
					if (isDebugMode) {
						CommonLogger.log("TextViewUtils : After crop, textImage width/height = " + textImageBitmap.getWidth() + "/" + textImageBitmap.getHeight());
					}
				} catch (Exception ee) {
					CommonLogger.log("TextViewUtils : get text image fail due to " + ee.getMessage());
					ee.printStackTrace();
				}							
			}

			// stop Drawing Cache
			textView.setDrawingCacheEnabled(false);
			textView.destroyDrawingCache();
			
			if (textViewImage != null) {
				textImageFileName = currentTextBox.getViewMetaID() + ".png";
				textImageFilePath = pageContentFolderPath + textImageFileName;
				// Any status other than 54003 is only logged; the caller gets no result.
				GraphicUtils.saveBitmapToFile(textViewImage, textImageFilePath, 2);
				if (GraphicUtils.getStaticMessageID() != 54003) {
					CommonLogger.log(this.getClass().getSimpleName(), "Failure on save text view image to file " + textImageFilePath);
				}
			} else {
				CommonLogger.log(this.getClass().getSimpleName(), "Fail to get text view image, No save text view image to file!");
			}
		} else {
			if (isDebugMode) {
				CommonLogger.log(this.getClass().getSimpleName(), "No save text view image to file!");
			}
		}
		
	}

	public boolean hasTextBox() {
		return !textBoxList.isEmpty();
	}

	/**
	 * Empties only the in-memory list; files, the current box and the modification flags are left
	 * unchanged.
	 */
	public void clearTextBoxList() {
		textBoxList.clear();
	}
	
}
