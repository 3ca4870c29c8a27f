/*
 * Renders a list of student records as rows, each showing the SID padded to two digits, a gender
 * icon and the student name. The caller passes the row layout and the list to the constructor,
 * then names the three views in that layout with setListItemFieldResourceID and the two icon
 * drawables with setResourceID, both before rows are drawn. getView and getDropDownView share one
 * drawing method, so a spinner shows the same row in both states.
 */
package com.velnedor.hiteachclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnedor.hiteach.metadata.StudentInfo;

import java.text.DecimalFormat;
import java.util.List;

public class ConfigStudentListAdapter extends ArrayAdapter<StudentInfo> {
	private	LayoutInflater				inflater;
	
	private int 						studentListItemLayoutResID;
	private	int							manSymbolResID;
	private	int							womanSymbolResID;		
	
	private	int							sidViewResID;
	private	int							genderViewResID;
	private	int							studentNameViewResID;
	
	private	List<StudentInfo>		studentList;
	
	public ConfigStudentListAdapter(Context context, int studentListItemLayoutResId, List<StudentInfo> objects) {
		super(context, studentListItemLayoutResId, objects);
	
		inflater = LayoutInflater.from(context);

		studentListItemLayoutResID = studentListItemLayoutResId;
		studentList = objects;		
	}
	
	public void	setListItemFieldResourceID(int studentIDViewResid, int studentGenderViewResID, int studentNameViewResID){
    	sidViewResID				= studentIDViewResid;
    	genderViewResID				= studentGenderViewResID;
    	this.studentNameViewResID	= studentNameViewResID;    	
    }
	
	/**
	 * Both drawable ids start at 0, so call this before the list is shown.
	 */
	public void	setResourceID(int manResourceID, int womanResourceID) {
	   	manSymbolResID 	 = manResourceID;
	   	womanSymbolResID = womanResourceID;
	}

	@Override
	public int getCount(){
		return studentList.size();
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
		View			listItem;
		StudentInfo 	studentInfo;
		
		// A recycled row keeps its earlier content wherever the code below does not overwrite it.
		if (convertView == null) {
			listItem	= inflater.inflate(studentListItemLayoutResID , null);
		} else {
			listItem 	= convertView;			
		}
		
		if (position < studentList.size()) {
			studentInfo = studentList.get(position);
			// Setup student identifier in list item
			{
				TextView		sidText = (TextView)listItem.findViewById(sidViewResID);				
				// Pads to at least two digits: SID 7 shows "07" and 23 stays "23".
				DecimalFormat	formater = new DecimalFormat("00");
				sidText.setText(formater.format(studentInfo.getStudentSID()));				
			}
			
			// Setup student gender identifier in list item
			{
				ImageView		gender = (ImageView)listItem.findViewById(genderViewResID);
				// An empty gender leaves the icon untouched, so a recycled row keeps the icon of
				// the student it showed before. The compare is exact and case-sensitive: "M" picks
				// the man icon, and any other non-empty value, such as "F" or "m", picks the woman
				// icon.
				if(!studentInfo.getGender().equals("")){
					gender.setImageResource(
							(studentInfo.getGender().equals("M"))?
							manSymbolResID : womanSymbolResID);
				}
			}
			
			// Setup student name 
			{
				TextView	studentName = (TextView)listItem.findViewById(studentNameViewResID);
				studentName.setText(studentInfo.getStudentName());
			}
		}
		
		return listItem;	
	}
}
