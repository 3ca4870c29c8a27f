/*
 * Feeds a ListView with one row per HostServiceInfo. Each row gets the class, host and user names
 * in visible TextViews and the IP and port in hidden ones. The caller builds the adapter with its
 * row layout and list, then sets the five view IDs through the two setters before the list first
 * draws. The adapter reads the very list it was given, so changes the caller makes to it show once
 * the adapter is told the data changed.
 */
package com.velnedor.commonclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnedor.network.metadata.HostServiceInfo;

import java.util.List;

/**
 * Rows of the discovered classroom servers: class, host and user names shown, host IP and HTTP
 * port in hidden fields that a row tap reads back. Shows the caller's list as it changes.
 */
public class ServiceListAdapter extends ArrayAdapter<HostServiceInfo> {

	private int						serviceListItemLayoutResID;
	private	LayoutInflater			inflater;

	private int						classNameViewResID;
	private int						hostNameViewResID;
	private int						userNameViewResID;
	private int						hostIPViewResID;
	private int						servicePortViewResID;

	/**
	 * This is the same list object handed to super, not a copy; getCount and getView read it
	 * directly.
	 */
	private	List<HostServiceInfo>	serviceList;

	public ServiceListAdapter(Context context, int serviceListItemLayoutResId, List<HostServiceInfo> objects) {
		super(context, serviceListItemLayoutResId, objects);

		inflater = LayoutInflater.from(context);

		serviceListItemLayoutResID = serviceListItemLayoutResId;
		serviceList = objects;
	}

	public void setListItemFieldResourceID(int classNameViewResID, int hostNameViewResID, int userNameViewResID) {
		this.classNameViewResID = classNameViewResID;
		this.hostNameViewResID = hostNameViewResID;
		this.userNameViewResID = userNameViewResID;
	}

	public void setListItemHiddenFieldResourceID(int hostIPViewResID, int servicePortViewResID) {
		this.hostIPViewResID = hostIPViewResID;
		this.servicePortViewResID = servicePortViewResID;
	}

	@Override
	public int getCount() {
		return serviceList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItem;

		// A recycled row is reused when one is given, so findViewById below runs on an already
		// inflated layout.
		if (convertView == null) {
			listItem = inflater.inflate(serviceListItemLayoutResID, null);
		} else {
			listItem = convertView;
		}

		// This guards against a position past the current list size; such a row is returned as it
		// was, with no new text.
		if (position < serviceList.size()) {
			HostServiceInfo serviceInfo = serviceList.get(position);
			((TextView) listItem.findViewById(classNameViewResID)).setText(serviceInfo.getClassName());
			((TextView) listItem.findViewById(hostNameViewResID)).setText(serviceInfo.getHostName());
			((TextView) listItem.findViewById(userNameViewResID)).setText(serviceInfo.getLoginUser());
			((TextView) listItem.findViewById(hostIPViewResID)).setText(serviceInfo.getHostIP());
			((TextView) listItem.findViewById(servicePortViewResID)).setText(serviceInfo.getListenPort());
		}

		return listItem;
	}
}
