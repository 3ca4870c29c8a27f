/*
 * Supplies a grid with one cell per workbook, showing its name, its page count and an outline on
 * the workbook that was current when the adapter was built. setWorkbookNames and
 * setWorkbookPageCount take parallel arrays and must be called before the grid binds. The count
 * comes from the names array, so the page-count array must be at least as long.
 */
package com.velnedor.hiLearningProduct.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnedor.hiLearningProduct.HiLearningMainActivity;
import com.velnedor.hiLearningProduct.R;

public class WorkbookGridAdapter extends BaseAdapter 
{	
	private String[] workbookNames;		//課本名稱列表
	private int[] workbookPageCounts;	//課本頁數列表
	/** 畫面元件 */
	private TextView cellSelectStroke;
	
	private LayoutInflater inflater;
	private int currentWorkbookIndex;
	
	public WorkbookGridAdapter(Context context) 
	{
		inflater = LayoutInflater.from(context);
		// The activity's workbook number is 1-based and grid positions are 0-based, so workbook 3
		// maps to position 2. The cast requires a HiLearningMainActivity.
		currentWorkbookIndex = ((HiLearningMainActivity)context).getCurrentWorkbookNo() - 1;	//從課本列表中取得課本索引值
	}
	
	public void setWorkbookNames(String[] workbookNames) 
	{
		this.workbookNames = workbookNames;
	}
	
	public void setWorkbookPageCount(int[] workbookPageCounts) 
	{
		this.workbookPageCounts = workbookPageCounts;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{
			//設定cell
			convertView = (View)inflater.inflate(R.layout.workbook_grid_cell, null);
		}

		TextView textView;
		
		//Set workbook name text
		textView = (TextView)convertView.findViewById(R.id.workbookName);
		textView.setText(workbookNames[position]);			
		
		//Set page count text
		textView = (TextView)convertView.findViewById(R.id.workbookPageCount);
		textView.setText(Integer.toString(workbookPageCounts[position]));
			
		//set select outline
		cellSelectStroke = (TextView) convertView.findViewById(R.id.cellSelectStroke);	
		// The else branch is needed because a recycled cell may still show the outline from an
		// earlier position.
		if(position == currentWorkbookIndex)	//如果是目前課本，則加上外框
		{
			cellSelectStroke.setVisibility(View.VISIBLE);
		}
		else
		{
			cellSelectStroke.setVisibility(View.INVISIBLE);
		}		
		
		return convertView;
	}

	@Override
	public int getCount() 
	{
		return workbookNames.length;
	}

	@Override
	public Object getItem(int position) 
	{
		return workbookNames[position];
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
}
