/*
 * Builds the rows of a file browser for one folder, on one shared singleton. Icons and the row
 * layout are set first, because each Item keeps its icon id from load time. loadFileItemList then
 * fills the shared list: an optional Up item, then the sorted folders and files.
 * getFileItemAdapter copies that list into an ArrayAdapter that draws each icon left of the name.
 * Icon arrays default to zeros, which give rows without an icon.
 */
package com.velnedor.commonutils.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Builds the item list of a folder for the file browser: an "Up" item (when there is a parent
 * to go back to), then the folders and the files, each with its icon.
 */
public class FileItemAdapterBuilder
{
	public final static int LOAD_SUCCESS	= 31001;
	public final static int NO_FILE_ITEM	= 31004;	//The folder has no items

	/** Name of the item that goes back to the parent folder */
	public final static String UP_ITEM_NAME	= "Up";

	/**
	 * Created eagerly; all callers share its settings and item list.
	 */
	private static FileItemAdapterBuilder fileItemAdapterBuilder = new FileItemAdapterBuilder();

	/** file, folder, up */
	private int[] basicIconResIDs = new int[3];
	/** txt, image, pdf, zip, apk */
	private int[] mimeIconResIDs = new int[5];
	/**
	 * The platform dialog row and its text1 view are used until setListViewLayoutResID is called.
	 */
	private int layoutResID = android.R.layout.select_dialog_item;
	private int rowResID = android.R.id.text1;
	private List<Item> itemList = new ArrayList<Item>();

	/**
	 * A list entry; toString() gives the file name.
	 */
	public static class Item
	{
		public final String file;
		public final int icon;

		public Item(String file, int icon)
		{
			this.file = file;
			this.icon = icon;
		}

		@Override
		public String toString()
		{
			return file;
		}
	}

	private FileItemAdapterBuilder(){}

	public static FileItemAdapterBuilder getInstance() { return fileItemAdapterBuilder; }

	/**
	 * @param iconResIDs	icons of file, folder and up
	 */
	public void setBasicIconResources(int[] iconResIDs)
	{
		// The array is stored as given and must hold at least three ids, indexed file 0, folder 1,
		// up 2.
		basicIconResIDs = iconResIDs;
	}

	/**
	 * @param iconResIDs	icons of txt, image, pdf, zip and apk files
	 */
	public void setMIMEIconResources(int[] iconResIDs)
	{
		// The array must hold at least five ids, in the order of getFileIcon's checks.
		mimeIconResIDs = iconResIDs;
	}

	/**
	 * @param layoutResID	row layout
	 * @param rowResID		text view of the row layout
	 */
	public void setListViewLayoutResID(int layoutResID, int rowResID)
	{
		this.layoutResID = layoutResID;
		this.rowResID = rowResID;
	}

	/**
	 * @return	31004 when the folder has no (readable) items, else 31001
	 */
	public int loadFileItemList(File folder)
	{
		// A NO_FILE_ITEM result still leaves the Up item in the list, so an empty or unreadable
		// folder can be left.
		itemList.clear();
		// The browser goes up by dropping two entries of its visit list, so "Up" is offered only
		// below the second level ("/mnt/sdcard" but not "/mnt").
		File parent = folder.getAbsoluteFile().getParentFile();
		if ((parent != null) && (parent.getParentFile() != null))
			itemList.add(new Item(UP_ITEM_NAME, basicIconResIDs[2]));

		// listFiles gives null when the path is not a readable folder; both that and an empty
		// folder report NO_FILE_ITEM.
		File[] files = folder.listFiles();
		if ((files == null) || (files.length == 0))
			return NO_FILE_ITEM;
		// Folders come before files, then names follow case-insensitively: folder "zeta" precedes
		// file "Alpha.txt", and "apple" precedes "Banana".
		Arrays.sort(files, new Comparator<File>()
		{
			public int compare(File a, File b)
			{
				if (a.isDirectory() != b.isDirectory())
					return a.isDirectory() ? -1 : 1;
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		for (File file : files)
			itemList.add(new Item(file.getName(), file.isDirectory() ? basicIconResIDs[1] : getFileIcon(file.getName())));
		return LOAD_SUCCESS;
	}

	/**
	 * @return	an adapter over the loaded items; getItem(i) is an Item
	 */
	public ListAdapter getFileItemAdapter(Context context)
	{
		// Copying the list keeps a later loadFileItemList from changing an adapter already handed
		// out.
		return new ArrayAdapter<Item>(context, layoutResID, rowResID, new ArrayList<Item>(itemList))
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				// rowResID must name a TextView in the row layout, or the cast fails.
				TextView text = (TextView) view.findViewById(rowResID);
				// The icon goes left of the text; an id of 0 sets no drawable.
				text.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, 0, 0, 0);
				// This is 8 dp converted to pixels: density 2.0 gives 16 px.
				text.setCompoundDrawablePadding((int) (8 * context.getResources().getDisplayMetrics().density));
				return view;
			}
		};
	}

	private int getFileIcon(String name)
	{
		// Without a dot, lastIndexOf gives -1 and the whole name is the extension: "README"
		// matches nothing and gets the file icon, while "Photo.JPG" becomes "jpg".
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		if (ext.equals("txt"))
			return mimeIconResIDs[0];
		if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp"))
			return mimeIconResIDs[1];
		if (ext.equals("pdf"))
			return mimeIconResIDs[2];
		if (ext.equals("zip"))
			return mimeIconResIDs[3];
		if (ext.equals("apk"))
			return mimeIconResIDs[4];
		return basicIconResIDs[0];
	}
}
