/*
 * Builds the cells of a grid of workbooks, each showing a name and a page count from two parallel
 * arrays. It highlights the workbook that was current when the adapter was created. Both setters
 * must be called before the grid draws. The count comes from the names array, so the page-count
 * array must be at least as long and use the same order.
 */
package com.velnedor.hiLearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnedor.hiLearning.HiLearningMainActivity;
import com.velnedor.hiLearning.R;

public class WorkbookGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private TextView cellSelectStroke;
    private String[] workbookNames;
    private int[] workbookPageCounts;
    private int currentWorkbookIndex;

    public WorkbookGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // The activity's workbook number starts at 1 and positions start at 0, so workbook 3 maps
        // to position 2.
        currentWorkbookIndex = ((HiLearningMainActivity) context).getCurrentWorkbookNo() - 1;
    }

    public void setWorkbookNames(String[] workbookNames) {
        this.workbookNames = workbookNames;
    }

    public void setWorkbookPageCount(int[] workbookPageCounts) {
        this.workbookPageCounts = workbookPageCounts;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View cellView = convertView;
        if (cellView == null) {
            cellView = inflater.inflate(R.layout.workbook_grid_cell, null);
        }

        TextView cellTextView = (TextView) cellView.findViewById(R.id.workbookName);
        cellTextView.setText(workbookNames[position]);

        cellTextView = (TextView) cellView.findViewById(R.id.workbookPageCount);
        cellTextView.setText(Integer.toString(workbookPageCounts[position]));

        // This field is overwritten on every call, so it only ever holds the stroke of the last
        // cell bound.
        cellSelectStroke = (TextView) cellView.findViewById(R.id.cellSelectStroke);

        // 0 is View.VISIBLE and 4 is View.INVISIBLE, so unselected cells keep the stroke's space.
        if (position == currentWorkbookIndex) {
            cellSelectStroke.setVisibility(0);
        } else {
            cellSelectStroke.setVisibility(4);
        }

        return cellView;
    }

    public int getCount() {
        return workbookNames.length;
    }

    public Object getItem(int position) {
        return workbookNames[position];
    }

    public long getItemId(int position) {
        return position;
    }
}
