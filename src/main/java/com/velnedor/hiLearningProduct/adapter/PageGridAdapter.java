/*
 * Supplies a grid with one cell per page image. Each cell shows the bitmap and a 1-based page
 * number; the page that was current when the adapter was built also gets a visible outline and a
 * "1" flag, and every other page gets "0". setImageBitmaps must be called before the grid asks for
 * a count or views, and cleanResources recycles the bitmaps.
 */
package com.velnedor.hiLearningProduct.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnedor.hiLearningProduct.HiLearningMainActivity;
import com.velnedor.hiLearningProduct.R;

public class PageGridAdapter extends BaseAdapter {
	public static final int CELL_PADDING = 5;
	private Bitmap[] imageBitmaps;
	private LayoutInflater inflater;
	private int currentPageIndex;
	
	public PageGridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// The context must be a HiLearningMainActivity or this cast throws. The current page is
		// read only once here, so a later page change shows only in a new adapter.
		currentPageIndex = ((HiLearningMainActivity)context).getCurrentPageIndex();
	}
	
	public void setImageBitmaps(Bitmap[] imageBitmaps) {
		this.imageBitmaps = imageBitmaps;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = null;
		TextView textView = null;
		TextView cellSelectStroke = null;
		TextView selectFlag = null;
		
		if (convertView == null) {
			//設定cell
			convertView = (View)inflater.inflate(R.layout.page_grid_cell, null);
			/* set padding 5 pixel on left, top and bottom, none on the right */
			convertView.setPadding(CELL_PADDING, CELL_PADDING, 0, CELL_PADDING);
		}
		
		imageView = (ImageView)convertView.findViewById(R.id.cellImage);
		//set Image bitmap
		imageView.setImageBitmap(imageBitmaps[position]);
		//set page No text
		textView = (TextView)convertView.findViewById(R.id.cellPageNum);
		// Positions are 0-based and labels are 1-based, so position 0 shows "1".
		textView.setText(new Integer(position+1).toString());
		
		//set select stroke
		selectFlag = (TextView) convertView.findViewById(R.id.selectFlag);
		cellSelectStroke = (TextView) convertView.findViewById(R.id.cellSelectStroke);
		// Both branches reset the outline and the flag, because a recycled cell may still hold an
		// earlier position's state.
		if (position == currentPageIndex) {
			cellSelectStroke.setVisibility(View.VISIBLE);
			selectFlag.setText("1");
		} else {
			cellSelectStroke.setVisibility(View.INVISIBLE);
			selectFlag.setText("0");
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		return imageBitmaps.length;
	}

	@Override
	public Object getItem(int position) {
		return imageBitmaps[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void cleanResources() {
		if (imageBitmaps != null) {
			for (Bitmap b : imageBitmaps) {
				if (b != null)
					b.recycle();
			}
			imageBitmaps = null;
		}
	}
}
