/*
 * Renders a list of group records as rows for a list or spinner, each showing the group number
 * padded to two digits and the group name. The caller builds it with a row layout and the list,
 * then calls setListItemFieldResourceID to name the two text views inside that layout. Both
 * getView and getDropDownView draw through the same private method, so the closed and the opened
 * spinner look alike.
 */
package com.velnedor.hiteachclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnedor.hiteach.metadata.GroupInfo;

import java.text.DecimalFormat;
import java.util.List;

public class ConfigGroupListAdapter extends ArrayAdapter<GroupInfo> {
	
	private int 					groupListItemLayoutResID;
	private	LayoutInflater			inflater;
	
	private int 					gidViewResID;
	private int						groupNameViewResID;
	
	private	List<GroupInfo>			groupList;
	
	public ConfigGroupListAdapter(Context context, int groupListItemLayoutResId, List<GroupInfo> objects) {
		super(context, groupListItemLayoutResId, objects);
	
		inflater = LayoutInflater.from(context);

		groupListItemLayoutResID = groupListItemLayoutResId;
		groupList = objects;		
	}

	/**
	 * Must run before any row is drawn, because both ids start at 0 and are looked up in every
	 * row.
	 */
	public void	setListItemFieldResourceID(int groupIDViewResid, int groupNameViewResID){
    	gidViewResID				= groupIDViewResid;    	
    	this.groupNameViewResID		= groupNameViewResID;    	
  	}
    
	@Override
	public int getCount(){
		// The size comes from the same list object passed to the constructor, so changes made to
		// that list show after the adapter is notified.
		return groupList.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
	
	private View getCustomView(int position, View convertView, ViewGroup parent){
		View		listItem;
		String		numberString = "";
		GroupInfo	groupInfo;
		
		// A recycled row is reused as is, and its old text is overwritten only when the position
		// is in range.
		if (convertView == null) {
			listItem	= inflater.inflate(groupListItemLayoutResID , null);
		} else {
			listItem 	= convertView;			
		}
		
		if (position < groupList.size()) {
			groupInfo = groupList.get(position);
			// Setup group identifier in list item
			{
				TextView	gidText = (TextView)listItem.findViewById(gidViewResID);
				// Pads to at least two digits: 5 shows "05", 12 stays "12" and 123 stays "123".
				DecimalFormat	formater = new DecimalFormat("00");
				gidText.setText(formater.format(groupInfo.getGroupID()));				
			}	
			// Setup group name or class name in list item
			{
				TextView	groupNameText = (TextView)listItem.findViewById(groupNameViewResID);
				groupNameText.setText(groupInfo.getGroupName() + numberString);
			}
		}	
		
	    return listItem;	    
	}

}
