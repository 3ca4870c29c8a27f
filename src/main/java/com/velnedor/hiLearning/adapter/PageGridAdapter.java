/*
 * Builds the cells of a grid of page thumbnails. Each cell shows the bitmap at its position, a
 * page number counted from 1, and a selection stroke on the page that was current when the adapter
 * was created. setImageBitmaps must be called before the grid asks for the count. cleanResources
 * recycles every bitmap and drops the array, so new bitmaps must be set before the grid draws
 * again.
 */
package com.velnedor.hiLearning.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnedor.hiLearning.HiLearningMainActivity;
import com.velnedor.hiLearning.R;

public class PageGridAdapter extends BaseAdapter {
    public static final int CELL_PADDING = 5;
    private LayoutInflater inflater;
    private int currentPageIndex;
    private Bitmap[] imageBitmaps;

    public PageGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // The current page is read once here and never updated. The context must be a
        // HiLearningMainActivity or the cast fails.
        currentPageIndex = ((HiLearningMainActivity) context).getCurrentPageIndex();
    }

    public void setImageBitmaps(Bitmap[] imageBitmaps) {
        this.imageBitmaps = imageBitmaps;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View cellView = convertView;
        if (cellView == null) {
            cellView = inflater.inflate(R.layout.page_grid_cell, null);
            // Padding is set only on newly inflated cells, and recycled cells keep it. The right
            // edge gets none.
            cellView.setPadding(CELL_PADDING, CELL_PADDING, 0, CELL_PADDING);
        }

        ImageView cellImageView = (ImageView) cellView.findViewById(R.id.cellImage);
        cellImageView.setImageBitmap(imageBitmaps[position]);

        TextView cellPageNumView = (TextView) cellView.findViewById(R.id.cellPageNum);
        // Converts the 0-based position to a 1-based label, so position 0 shows "1".
        cellPageNumView.setText(new Integer(position+1).toString());

        TextView selectFlag = (TextView) cellView.findViewById(R.id.selectFlag);
        TextView cellSelectStrokeView = (TextView) cellView.findViewById(R.id.cellSelectStroke);

        // Visibility 0 is View.VISIBLE and 4 is View.INVISIBLE, which hides the stroke but keeps
        // its space. selectFlag records the selection as "1" or "0" inside the cell itself.
        if (position == currentPageIndex) {
            cellSelectStrokeView.setVisibility(0);
            selectFlag.setText("1");
        } else {
            cellSelectStrokeView.setVisibility(4);
            selectFlag.setText("0");
        }

        return cellView;
    }

    public int getCount() {
        return imageBitmaps.length;
    }

    public Object getItem(int position) {
        return imageBitmaps[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public void cleanResources() {
        // Null entries are skipped. Recycling frees each bitmap's pixel memory, so none of them
        // may be drawn afterwards.
        if (imageBitmaps != null) {
            for (Bitmap bitmap : imageBitmaps) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            imageBitmaps = null;
        }
    }
}
