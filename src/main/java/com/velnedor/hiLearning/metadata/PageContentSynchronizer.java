/*
 * Keeps the text boxes of one workbook page in memory and stores them in a per-page folder under
 * the workbook path. setWorkbookPath and then setPageContentFolderPath must run first, because
 * they fix the folder and page key that every load, save and delete builds its paths from.
 * loadTextBoxList reads the page's .tbl index, which has one line per box, and reads each box's
 * .tbc content file through loadTextBoxContent. saveTextBoxList writes both kinds of file back in
 * the same way. The add, remove and position methods only change the list and two modification
 * flags, and those flags decide at save time whether anything is written and which files.
 */
package com.velnedor.hiLearning.metadata;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.widget.TextView;

import com.velnedor.commonUI.framework.TextViewInterface;
import com.velnedor.commonUI.metadata.TextBox;
import com.velnedor.commonUI.textView.TextViewUtils;
import com.velnedor.file.FileUtils;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.utils.CommonLogger;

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

public class PageContentSynchronizer
	implements TextViewInterface, GraphicInterface
{
	public	static		final	String	TEXTBOX_CONTENT_FILENAME_SUFFIX = ".tbc";
	public	static		final	String	TEXTBOX_LIST_FILENAME_SUFFIX = ".tbl";
	public	static		final	String	TEXTBOX_RECTANGLE_DIGIT_SEPERATOR = ",\\[\\]";
	public	static		final	String	TEXTBOX_NUMBER_LIST_SEPERATOR = ",";
	public	static		final	String	TEXTBOX_LIST_FIELD_SEPERATOR = "=";
	/**
	 * Scratch path shared by the load, save and remove methods. Each of them overwrites it, so it
	 * holds only the last file touched.
	 */
	private		String	filePath;
	/**
	 * Page file name up to its first dot. It is null until setPageContentFolderPath runs, and
	 * loadTextBoxList and saveTextBoxList do nothing while it is null.
	 */
	private		String	pageFileKey = null;
	private		String	pageContentFolderPath;
	private		String	workbookPath;
	private		List<TextBox>	textBoxList = null;
	private		TextBox	currentTextBox = null;
	private		TextViewUtils	textViewUtils = null;
	private		Bitmap	textImageBitmap = null;
	private		String	textImageFileName = "";
	private		String	textImageFilePath = "";
	private		boolean isDebugMode = false;
	/**
	 * Set by any add, remove or current-box update. It makes the next save rewrite the list file
	 * and every content file.
	 */
	private		boolean	allContentModified = false;
	/**
	 * Set by textBoxPositionChanged. On its own it makes the next save rewrite only the list file.
	 */
	private		boolean	onlyPositionModified = false;
	
	public		PageContentSynchronizer()
	{
		textBoxList = new ArrayList<TextBox>();
	}
	
	public void setDebugMode(boolean debugMode)
	{
		isDebugMode = debugMode;
	}
	
	public void setWorkbookPath(String workbookPath)
	{
		this.workbookPath = workbookPath;
	}
	
	public 	List<TextBox>	getTextBoxList()
	{
		return textBoxList;
	}
	
	public 	TextBox	getCurrentTextBox()
	{
		return currentTextBox;
	}
	
	/**
	 * Switches to a new page: it drops the previous page's boxes and clears both flags. The key is
	 * the name up to the first dot, so "page3.jpg" gives key "page3" and folder workbookPath +
	 * "page3/". A name with no dot makes indexOf return -1, and substring then throws.
	 * workbookPath is joined as it is, so it needs its own trailing separator.
	 */
	public void setPageContentFolderPath(String pageFileName)
	{
		textBoxList.clear();
		pageFileKey = pageFileName.substring(0, pageFileName.indexOf('.'));
		pageContentFolderPath = workbookPath + pageFileKey + "/";
		allContentModified = false;
		onlyPositionModified = false;
	}
	
	public String getPageContentFolderPath()
	{
		return pageContentFolderPath;
	}

	/**
	 * Returns the folder path when the folder already exists, or when FileUtils reports message ID
	 * 51000 after creating it. On any other ID the field is blanked and "" is returned, and paths
	 * built from the field afterwards use that empty prefix.
	 */
	public String createPageContentFolder()
	{
		File pageContentPathFile = new File(pageContentFolderPath);
		if (!pageContentPathFile.exists())
		{
			//create content folder according to content filename
			FileUtils.createFolder(pageContentFolderPath);
			if( FileUtils.getStaticMessageID() == 51000)
			{
				if (isDebugMode == true)
				{
					CommonLogger.log(this.getClass().getSimpleName(), "create page folder = " + pageContentFolderPath);
				}
			}
			else
			{
				pageContentFolderPath = "";
			}
		}
		return pageContentFolderPath;
	}
	
	public void deletePageContentFolder()
	{
		File		pageContentPathFile;
		File[]		pageContentFiles;
		pageContentPathFile = new File(pageContentFolderPath);
		if (pageContentPathFile.exists())
		{
			// Files are deleted one by one first so the folder is empty when FileUtils.deleteFile
			// is asked to remove it. Nested folders are not descended into, and a null listing
			// skips the loop.
			pageContentFiles = pageContentPathFile.listFiles();
			if( pageContentFiles != null)
			{
				for( File file : pageContentFiles)
					file.delete();
			}
			FileUtils.deleteFile(pageContentFolderPath);
			if ((FileUtils.getStaticMessageID() != 51009))
				CommonLogger.log(this.getClass().getSimpleName(), "deletePageContentFolder : delete page content folder fail!");
		}
	}
	
	/**
	 * Same removal as the instance method, but it builds the folder path from the arguments, so it
	 * needs no instance and changes no instance state.
	 */
	public static void deletePageContentFolder(String workbookPath, String pageFileName)
	{
		String		pageFileKey;
		String		pageContentFolderPath;
		File		pageContentPathFile;
		File[]		pageContentFiles;
		pageFileKey = pageFileName.substring(0, pageFileName.indexOf('.'));
		pageContentFolderPath = workbookPath + pageFileKey + "/";
		pageContentPathFile = new File(pageContentFolderPath);
		if (pageContentPathFile.exists())
		{
			pageContentFiles = pageContentPathFile.listFiles();
			if( pageContentFiles != null)
			{
				for( File file : pageContentFiles)
					file.delete();
			}
			FileUtils.deleteFile(pageContentFolderPath);
			if ((FileUtils.getStaticMessageID() != 51009))
				CommonLogger.log("PageSynchronizer", "deletePageContentFolder : delete page content folder fail!");
		}
	}
	
	/**
	 * Creates a box, makes it the current one and flags the page as fully modified, so the next
	 * save writes the list and all content files.
	 */
	public void addTextBox(String text, float textSize, String viewMetaID)
	{
		currentTextBox = new TextBox(viewMetaID);
		currentTextBox.setText(text);
		currentTextBox.setTextSize(textSize);
		textBoxList.add(currentTextBox);
		allContentModified = true;
		if (isDebugMode == true)
		{
			CommonLogger.log(this.getClass().getSimpleName(), "addTextBox : metaID = " + currentTextBox.getViewMetaID() + " MapSize = " + textBoxList.size());
		}
	}
	
	public void addTextBox(TextBox textBox)
	{
		currentTextBox = textBox;
		textBoxList.add(textBox);
		allContentModified = true;
		if (isDebugMode == true)
		{
			CommonLogger.log(this.getClass().getSimpleName(), "addTextBox : metaID = " + textBox.getViewMetaID() + " MapSize = " + textBoxList.size());
		}
	}
	
	/**
	 * Removes the current box by identity and clears it. Unlike removeTextBox(int), it leaves the
	 * box's .tbc file on disk.
	 */
	public void removeCurrentTextBox()
	{
		if (currentTextBox != null)
		{
			textBoxList.remove(currentTextBox);
			currentTextBox = null;
			allContentModified = true;
		}
	}
	
	public void removeTextBox(int index)
	{
		TextBox removedTextBox;
		// List.remove throws IndexOutOfBoundsException for a bad index before any flag or file is
		// changed.
		removedTextBox = textBoxList.remove(index);
		allContentModified = true;
		if (isDebugMode == true)
		{
			CommonLogger.log(this.getClass().getSimpleName(), "removeTextBox : textBoxMap size = " + textBoxList.size());
		}
		// The content file name is the view meta ID plus .tbc, the same name saveTextBoxContent
		// writes.
		filePath = pageContentFolderPath + removedTextBox.getViewMetaID() + TEXTBOX_CONTENT_FILENAME_SUFFIX;
		FileUtils.deleteFile(filePath);
		if ((FileUtils.getStaticMessageID() != 51009))
			CommonLogger.log(this.getClass().getSimpleName(), "removeTextBox : delete textbox content file fail on " + filePath);
	}
	
	/**
	 * With no current box nothing changes, so this call then causes no later save.
	 */
	public void updateCurrentTextBoxPosition(Matrix mapMatrix, Rect sourceRect)
	{
		if (currentTextBox != null)
		{
			allContentModified = true;
			if (isDebugMode == true)
			{
				CommonLogger.log(this.getClass().getSimpleName(), "update current textbox rect = " + sourceRect.toShortString());
			}
		}
	}
	
	public void updateTextBoxPosition(Matrix mapMatrix, int index)
	{
	}

	/**
	 * Unless allContentModified is also set, the next save rewrites only the .tbl file and leaves
	 * content files alone.
	 */
	public void textBoxPositionChanged()
	{
		onlyPositionModified = true;
	}
	
	/**
	 * Appends the boxes read from <key>.tbl without clearing the list, so it is meant to follow
	 * setPageContentFolderPath. Each line has the form metaID=resourceID=left,top,right,bottom;
	 * for example, "t1=7=10,20,110,70" gives position (10,20) and size 100x50. A missing .tbl is
	 * treated as a page with no boxes.
	 */
	public void loadTextBoxList()
	{
		BufferedReader br = null;
		if (pageFileKey != null)
		{
			filePath = pageContentFolderPath + pageFileKey + TEXTBOX_LIST_FILENAME_SUFFIX;
			try
			{
				String line;
				br = new BufferedReader(new FileReader(filePath));
				while ((line = br.readLine()) != null)
				{
					String[] fields = line.split(TEXTBOX_LIST_FIELD_SEPERATOR);
					TextBox textBox = new TextBox(fields[0]);
					// The content file is loaded before the rest of the line is parsed. filePath
					// is reused here, so it no longer points at the list file.
					filePath = pageContentFolderPath + fields[0] + TEXTBOX_CONTENT_FILENAME_SUFFIX;
					loadTextBoxContent(filePath, textBox);
					
					//parse textView resourceID
					try
					{
						// A bad resource ID is only logged, and the box is still added without
						// that value being set.
						int resourceID = Integer.parseInt(fields[1]);
						textBox.setStackViewResourceID(resourceID);
					} catch (NumberFormatException e)
					{
						CommonLogger.log(this.getClass().getSimpleName(), "Parse view resource ID error!");
					}
					
					// Fewer than three fields or fewer than four numbers throw
					// ArrayIndexOutOfBoundsException, which the generic catch below handles. That
					// ends the whole loop, so boxes read before the bad line stay and later lines
					// are skipped.
					String[] rectDigits = fields[2].split(TEXTBOX_NUMBER_LIST_SEPERATOR);
					//parse rectangle of view
					try
					{
						int left = Integer.parseInt(rectDigits[0]);
						int top = Integer.parseInt(rectDigits[1]);
						int right = Integer.parseInt(rectDigits[2]);
						int bottom = Integer.parseInt(rectDigits[3]);
						textBox.setPosition(left, top);
						// Width and height come from right minus left and bottom minus top, which
						// undoes what saveTextBoxList writes.
						textBox.setDimension(right - left, bottom - top);
					} catch (NumberFormatException e)
					{
						CommonLogger.log(this.getClass().getSimpleName(), "Parse view rectangle error!");
					}
					textBoxList.add(textBox);
				}
				if (isDebugMode == true)
				{
					CommonLogger.log(this.getClass().getSimpleName(), "load " + textBoxList.size() + " text boxes!");
				}
			} catch (FileNotFoundException e)
			{
				//page has no text box list yet
			} catch (IOException e)
			{
				CommonLogger.log(this.getClass().getSimpleName(), "loadTextBoxList error : " + e.getMessage());
				e.printStackTrace();
			} catch (Exception e)
			{
				CommonLogger.log(this.getClass().getSimpleName(), "loadTextBoxList error : " + e.getMessage());
				e.printStackTrace();
			} finally
			{
				if (br != null)
				{
					try
					{
						br.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Writes nothing when the key is unset, the list is empty or neither flag is set. An empty
	 * list therefore leaves any earlier .tbl file as it was.
	 */
	public void saveTextBoxList()
	{
		PrintWriter writer = null;
		Iterator<TextBox> textBoxIterator;
		if (pageFileKey != null)
		{
			if (textBoxList.size() > 0)
			{
				if (allContentModified == true || onlyPositionModified == true)
				{
					filePath = pageContentFolderPath + pageFileKey + TEXTBOX_LIST_FILENAME_SUFFIX;
					textBoxIterator = textBoxList.iterator();
					try
					{
						writer = new PrintWriter(new FileWriter(filePath, false));
						while (textBoxIterator.hasNext())
						{
							TextBox textBox = textBoxIterator.next();
							writer.print(textBox.getViewMetaID());
							writer.print(TEXTBOX_LIST_FIELD_SEPERATOR);
							writer.print(textBox.getStackViewResourceID());
							writer.print(TEXTBOX_LIST_FIELD_SEPERATOR);
							writer.print(textBox.getLeft());
							writer.print(TEXTBOX_NUMBER_LIST_SEPERATOR);
							writer.print(textBox.getTop());
							writer.print(TEXTBOX_NUMBER_LIST_SEPERATOR);
							// Right and bottom are stored instead of width and height; for
							// example, left 10 and width 100 are written as 10 and 110.
							writer.print(textBox.getLeft() + textBox.getWidth());
							writer.print(TEXTBOX_NUMBER_LIST_SEPERATOR);
							writer.print(textBox.getTop() + textBox.getHeight());
							writer.println();
						}
					} catch (IOException e)
					{
						CommonLogger.log(this.getClass().getSimpleName(), "saveTextBoxList : fail " + e.getMessage());
					} finally
					{
						if (writer != null)
							writer.close();
					}
					if (isDebugMode == true)
					{
						CommonLogger.log(this.getClass().getSimpleName(), "save " + textBoxList.size() + " text boxes to " + filePath);
					}
					// Content files are rewritten unless only positions changed.
					// allContentModified false with onlyPositionModified true skips them, and
					// every other combination that reaches here rewrites them.
					if ((allContentModified == true) || (onlyPositionModified == false))
					{
						for (TextBox textBox : textBoxList)
							saveTextBoxContent(textBox);
					}
				}
			}
		}
	}

	/**
	 * Line one holds comma-separated alpha, color, font index, size and three style fields. A
	 * missing field leaves the box unchanged, and an unparsable number falls back to 255, 0, 0 or
	 * 30.0. All later lines form the text, joined with "\n", so lines "a" and "b" give "a\nb". A
	 * missing file is only logged and leaves the box as it was built.
	 */
	public void loadTextBoxContent(String textBoxContentFile, TextBox textBox)
	{
		BufferedReader br = null;
		int lineCount = 0;
		StringBuffer textStrBuffer = new StringBuffer("");
		try
		{
			String line;
			br = new BufferedReader(new FileReader(textBoxContentFile));
			if ((line = br.readLine()) != null)
			{
				String[] numberStringArray = line.split(TEXTBOX_NUMBER_LIST_SEPERATOR);
				//parse alpha, color, font index, size and styles of text
				int tempInt;
				float tempFloat;
				if (numberStringArray.length > 0)
				{
					try
					{
						tempInt = Integer.parseInt(numberStringArray[0]);
					} catch (NumberFormatException e)
					{
						tempInt = 255;
					}
					textBox.setTextAlpha(tempInt);
					if (isDebugMode == true)
						CommonLogger.log(this.getClass().getSimpleName(), "loadTextBoxContent : text alpha = " + textBox.getTextAlpha());
				}
				if (numberStringArray.length > 1)
				{
					try
					{
						tempInt = Integer.parseInt(numberStringArray[1]);
					} catch (NumberFormatException e)
					{
						tempInt = 0;
					}
					textBox.setTextColor(tempInt);
				}
				if (numberStringArray.length > 2)
				{
					try
					{
						tempInt = Integer.parseInt(numberStringArray[2]);
					} catch (NumberFormatException e)
					{
						tempInt = 0;
					}
					textBox.setTextFontIndex(tempInt);
				}
				if (numberStringArray.length > 3)
				{
					try
					{
						tempFloat = Float.parseFloat(numberStringArray[3]);
					} catch (NumberFormatException e)
					{
						tempFloat = 30.0F;
					}
					textBox.setTextSize(tempFloat);
				}
				if (numberStringArray.length > 4)
				{
					// The three style codes are passed straight to TextBox and pair with the same
					// codes in saveTextBoxContent.
					textBox.setTextStyleFromString(75001, numberStringArray[4]);
				}
				if (numberStringArray.length > 5)
				{
					textBox.setTextStyleFromString(75002, numberStringArray[5]);
				}
				if (numberStringArray.length > 6)
				{
					textBox.setTextStyleFromString(75003, numberStringArray[6]);
				}
			}
			while ((line = br.readLine()) != null)
			{
				// A newline goes only before the second and later text lines, so the text gets no
				// leading newline.
				if (++lineCount > 1)
				{
					textStrBuffer.append("\n");
				}
				textStrBuffer.append(line);
			}
			textBox.setText(textStrBuffer.toString());
		} catch (FileNotFoundException e)
		{
			CommonLogger.log(this.getClass().getSimpleName(), "loadTextBoxContent : no textbox content file!");
		} catch (IOException e)
		{
			CommonLogger.log(this.getClass().getSimpleName(), "loadTextBoxContent : " + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Writes the layout that loadTextBoxContent reads: the header line, then the text. println
	 * adds a final line break, which readLine drops on load, so the text comes back unchanged.
	 * Text that contains line breaks spreads over several lines and is joined again on load.
	 */
	public void saveTextBoxContent(TextBox textBox)
	{
		PrintWriter	writer = null;
		filePath = pageContentFolderPath + textBox.getViewMetaID() + TEXTBOX_CONTENT_FILENAME_SUFFIX;
		try
		{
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
			writer.println(textBox.getText());
			if (isDebugMode == true)
			{
				CommonLogger.log(this.getClass().getSimpleName(), "save textBox content to = " + filePath);
			}
		} catch (IOException e)
		{
			CommonLogger.log(this.getClass().getSimpleName(), "saveTextBoxContent : fail " + e.getMessage());
		} finally
		{
			if (writer != null)
				writer.close();
		}
	}

	/**
	 * Renders the given view through TextViewUtils and saves it as <metaID>.png in the page
	 * folder, named after the current box rather than the view. Without a current box nothing is
	 * rendered. A GraphicUtils message ID other than 54003 is only logged.
	 */
	public void saveCurrentTextViewToImage(TextView currentTextView, int viewMaxWidth)
	{
		if (currentTextBox != null)
		{
			textViewUtils = new TextViewUtils(currentTextView, viewMaxWidth, isDebugMode);
			textViewUtils.calculcateTextBoundary();
			textImageBitmap = textViewUtils.getTextImage();
			if (textImageBitmap != null)
			{
				textImageFileName = currentTextBox.getViewMetaID() + ".png";
				textImageFilePath = pageContentFolderPath + textImageFileName;
				GraphicUtils.saveBitmapToFile(textImageBitmap, textImageFilePath, 2);
				if (GraphicUtils.getStaticMessageID() != 54003)
					CommonLogger.log(this.getClass().getSimpleName(), "Failure on save text view image to file " + textImageFilePath);
			} else
			{
				CommonLogger.log(this.getClass().getSimpleName(), "Fail to get text view image, No save text view image to file!");
			}
			// Helper resources are released whether or not a bitmap came back.
			textViewUtils.cleanResources();
			textViewUtils = null;
		} else
		{
			if (isDebugMode == true)
				CommonLogger.log(this.getClass().getSimpleName(), "No save text view image to file!");
		}
	}
	
	public boolean	hasTextBox()
	{
		return !textBoxList.isEmpty();
	}

	/**
	 * Empties the list only. The flags and the files on disk stay as they are.
	 */
	public void clearTextBoxList()
	{
		textBoxList.clear();
	}
}
