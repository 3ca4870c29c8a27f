package com.velnedor.hiLearning.lockInternet;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.velnedor.reflection.ReflectionUtil;
import com.velnedor.utils.CommonLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;

/**
 * Reads and rewrites hidden WifiConfiguration fields through reflection. It keeps the prior IP
 * assignment and routes in app-private files named after the SSID so they can be restored. Changes
 * touch only this instance until the caller passes it to WifiManager.updateNetwork.
 */
public class WifiConfigurationUpdater {
	// Field names & constant strings
	public static final String FIELD_NAME_LINK_PROPERTIES = "linkProperties";
	public static final String FIELD_NAME_IP_ASSIGNMENT = "ipAssignment";
	
	public static final String FIELD_NAME_MROUTES = "mRoutes";
	public static final String LINK_ADDRESS_FIELD_SEPERATOR = "/";
	public static final String CLASS_NAME_LINK_ADDRESS = "android.net.LinkAddress";
	public static final String CLASS_NAME_ROUTE_INFO = "android.net.RouteInfo";
	
	public static final String UNASSIGNED_IP_ASSIGNMENT = "UNASSIGNED";
	public static final String DHCP_IP_ASSIGNMENT = "DHCP";
	public static final String STATIC_IP_ASSIGNMENT = "STATIC";
	
	public static final String ROUTE_FIELD_SEPERATOR = ">";
	public static final String ROUTE_INFO_FIELD_SEPERATOR = " -> ";
	/**
	 * While locked, this is the address of the only route.
	 */
	public static final String DUMMY_GATEWAY = "1.1.1.1";
	
	// File & Dir names
	public static final String WifiRoutesFileSuffix = ".routes";		 // file name : <SSID>.routes
	public static final String WifiIPAssignmentFileSuffix = ".ipAssignment"; // file name : <SSID>.ipAssignment
	
	private Context context;
	private WifiConfiguration wifiConf;
	
	public WifiConfigurationUpdater(Context context, WifiConfiguration wifiConf) {
		this.context = context;
		this.wifiConf = wifiConf;
	}
	
	/** About IPAssignment **/
	public Object getIpAssignment() {
		// Returns the enum constant. Its toString is what gets saved, such as "DHCP" or "STATIC".
		Object ipAssignment = (Object) ReflectionUtil.getEnumFieldValue(wifiConf, FIELD_NAME_IP_ASSIGNMENT);
		return ipAssignment;
	}
	
	public boolean setIpAssignment(String ipAssignment) {
		// The argument must be the name of a constant of the ipAssignment enum, such as "DHCP" or
		// "STATIC".
		return ReflectionUtil.setEnumField(wifiConf, FIELD_NAME_IP_ASSIGNMENT, ipAssignment);
	}
	
	/** About Gateway **/
	@SuppressWarnings("unchecked")
	public Route[] getGateway() {
		// This stays null when wifiConf or its linkProperties is null, and callers check for that.
		Route[] routeArray = null;

		int i = 0;
	
		if(wifiConf != null) {
			Object linkProperties = (Object) ReflectionUtil.getHiddenFieldValue(wifiConf, FIELD_NAME_LINK_PROPERTIES);
			if(linkProperties != null) {
				Collection<Object> rs = (Collection<Object>) ReflectionUtil.getHiddenFieldValue(linkProperties, FIELD_NAME_MROUTES);
				routeArray = new Route[rs.size()];
				for(Object r : rs) {
					String[] s = r.toString().split(ROUTE_INFO_FIELD_SEPERATOR);
					String[] s2 = s[0].split(LINK_ADDRESS_FIELD_SEPERATOR);
					String destination = s2[0];
					int prefixLength = Integer.parseInt(s2[1]);
					String gateway = s[1];
					
					// construct one RouteInfo instance
					Route route  = new Route(destination, prefixLength, gateway);
					
					// store one RouteInfo instance
					routeArray[i++] = route;
				}
			}
		}
		
		return routeArray;
	}
	
	public boolean setDummyGateway() {
		// Returns true only when the dummy route was installed. Every failure below happens before
		// routes is cleared, so the routes are left as they were.
		boolean result = false;
		
		if(wifiConf != null) { // get WifiConfiguration instance
			Object linkProperties = (Object) ReflectionUtil.getHiddenFieldValue(wifiConf, FIELD_NAME_LINK_PROPERTIES); // get LinkProperties instance from WifiConfiguration instance
			if(linkProperties != null) {
				@SuppressWarnings("unchecked")
				Collection<Object> routes = (Collection<Object>) ReflectionUtil.getHiddenFieldValue(linkProperties, FIELD_NAME_MROUTES);	// get all routes from LinkProperties instance
				try {
					Class<?> routeInfo_Class						 = Class.forName(CLASS_NAME_ROUTE_INFO);					// get RouteInfo class instance
					Constructor<?> routeInfo_Class_Constructor		 = (Constructor<?>) routeInfo_Class.getConstructor(InetAddress.class); // get RouteInfo single argument constructor for construct one invalid gateway
					// Builds a route from a gateway address alone. Below, it replaces every
					// existing route.
					Object gateway									 = (Object) routeInfo_Class_Constructor.newInstance(InetAddress.getByName(DUMMY_GATEWAY)); // construct one invalid gateway
					if(routes != null) { // set invalid gateway to only one route of LinkProperties instance
						routes.clear();		 // delete all routes from LinkProperties instance
						routes.add(gateway); // add invalid gateway into LinkProperties instance
						result = true;		 // set up return value
						CommonLogger.log(getClass().getSimpleName(), "setDummyGateway : success");
					}
				} catch (ClassNotFoundException e) {
					CommonLogger.log(getClass().getSimpleName(), "setDummyGateway : error : " + e.getMessage());
				} catch (SecurityException e) {
					CommonLogger.log(getClass().getSimpleName(), "setDummyGateway : error : " + e.getMessage());
				} catch (NoSuchMethodException e) {
					CommonLogger.log(getClass().getSimpleName(), "setDummyGateway : error : " + e.getMessage());
				} catch (IllegalArgumentException e) {
					CommonLogger.log(getClass().getSimpleName(), "setDummyGateway : error : " + e.getMessage());
				} catch (UnknownHostException e) {
					CommonLogger.log(getClass().getSimpleName(), "setDummyGateway : error : " + e.getMessage());
				} catch (InstantiationException e) {
					CommonLogger.log(getClass().getSimpleName(), "setDummyGateway : error : " + e.getMessage());
				} catch (IllegalAccessException e) {
					CommonLogger.log(getClass().getSimpleName(), "setDummyGateway : error : " + e.getMessage());
				} catch (InvocationTargetException e) {
					CommonLogger.log(getClass().getSimpleName(), "setDummyGateway : error : " + e.getMessage());
				}
			}
		}
		
		return result;
	}
	
	/** About Storage Operation **/
	public String loadIPAssignmentFromFile() {
		// Stays "" if the file is missing or unreadable. If the file has several lines, the last
		// one wins.
		String ipAssignment = "";
		
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(wifiConf.SSID + WifiIPAssignmentFileSuffix)));
			String record;	// value for reading a line of file into reader
			while((record = reader.readLine()) != null) {
				ipAssignment = new StringBuffer(record).toString(); // keep the last line read
				CommonLogger.log("loadIPAssignmentFromFile : SSID/IPAssignment = " + wifiConf.SSID + "/" + record);
			}
			reader.close();
		} catch (FileNotFoundException e) {
			CommonLogger.log(getClass().getSimpleName(), "loadIPAssignmentFromFile : error : " + e.getMessage());
		} catch (IOException e) {
			CommonLogger.log(getClass().getSimpleName(), "loadIPAssignmentFromFile : error : " + e.getMessage());
		}
		
		return ipAssignment;
	}

	public void saveIPAssignmentToFile() {
		try {
			// Only the first save after an unlock is written. Later locks find the file and keep
			// the value from before the first lock.
			File wifiConfIPAssignment = context.getFileStreamPath(wifiConf.SSID + WifiIPAssignmentFileSuffix);
			if(!wifiConfIPAssignment.exists()) { // do not override existing file
				PrintWriter writer = new PrintWriter(context.openFileOutput(wifiConf.SSID + WifiIPAssignmentFileSuffix, Context.MODE_PRIVATE));
				// Writes the enum's toString. The unlock path reads it back and compares it with
				// "DHCP" and "STATIC".
				writer.println(getIpAssignment()); // one line
				writer.close();
				CommonLogger.log(getClass().getSimpleName(), "saveIPAssignmentToFile : success");
			}
		} catch (FileNotFoundException e) {
			CommonLogger.log(getClass().getSimpleName(), "saveIPAssignmentToFile : error : " + e.getMessage());
		}
	}
	
	public void deleteIPAssignmentFile() {
		// delete file from android private data folder
		context.deleteFile(wifiConf.SSID + WifiIPAssignmentFileSuffix);
	}
	
	@SuppressWarnings("unchecked")
	public void loadGatewayFromFile(boolean debug) {
		try {
			Constructor<?> routeInfo_Class_Constructor = null;			   // constructor of RouteInfo class
			Collection<Object> routes = null;							   // used to store routes from LinkProperties
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(wifiConf.SSID + WifiRoutesFileSuffix)));
			try {
				/** prepare data - start **/
				// get LinkAddress instance construction information
				Class<?> linkAddress_Class = Class.forName(CLASS_NAME_LINK_ADDRESS);  // get LinkAddress class instance
				Constructor<?> linkAddress_Class_Constructor = (Constructor<?>) linkAddress_Class.getConstructor(InetAddress.class, int.class); // get LinkAddress (address, prefix length) constructor
				
				// get RouteInfo instance construction information
				Class<?> routeInfo_Class = Class.forName(CLASS_NAME_ROUTE_INFO);			 // get RouteInfo class instance
				routeInfo_Class_Constructor = (Constructor<?>) routeInfo_Class.getConstructor(linkAddress_Class, InetAddress.class); // get RouteInfo (destination, gateway) constructor

				// Get all saved routes from wifiConf of parameter
				Object linkProperties = (Object) ReflectionUtil.getHiddenFieldValue(wifiConf, FIELD_NAME_LINK_PROPERTIES); // get LinkProperties instance from WifiConfiguration instance
				if(linkProperties != null) {
					routes = (Collection<Object>) ReflectionUtil.getHiddenFieldValue(linkProperties, FIELD_NAME_MROUTES);	// get all routes from LinkProperties instance
					if(routes != null && !debug) { // clear original data only when loading method is not debug
						routes.clear(); // clear all routes 
					}
				}
				/** prepare data - end **/
				
				// load data from file & restore to a collection
				String record;	// value for reading a line of file into reader
				while((record = reader.readLine()) != null) {
					if(debug) {
						CommonLogger.log("loadCurrentGateway : " + record);
					} else {
						String[] routeInfo = record.split(ROUTE_FIELD_SEPERATOR);
						if(routeInfo != null && routeInfo.length == 2) {
							try {
								String[] s1 = routeInfo[0].split(LINK_ADDRESS_FIELD_SEPERATOR); // LinkAddress 
								// A non-numeric prefix throws NumberFormatException, which is an
								// IllegalArgumentException and stops the loop. An unresolvable
								// address throws UnknownHostException, which ends the load in the
								// outer IOException handler.
								int prefixLength = Integer.parseInt(s1[1]); 
								Object linkAddress = (Object) linkAddress_Class_Constructor.newInstance(InetAddress.getByName(s1[0]), prefixLength); // new LinkAddress instance
								Object rir = (Object) routeInfo_Class_Constructor.newInstance(linkAddress, InetAddress.getByName(routeInfo[1])); // new RouteInfo instance
								if(routes != null) { // set up collection
								  routes.add(rir);
								}
							} catch (IllegalArgumentException e) {
								CommonLogger.log(getClass().getSimpleName(), "loadGatewayFromFile : break : " + e.getMessage());
								e.printStackTrace();
								break;
							} catch (InstantiationException e) {
								CommonLogger.log(getClass().getSimpleName(), "loadGatewayFromFile : break : " + e.getMessage());
								e.printStackTrace();
								break;
							} catch (IllegalAccessException e) {
								CommonLogger.log(getClass().getSimpleName(), "loadGatewayFromFile : break : " + e.getMessage());
								e.printStackTrace();
								break;
							} catch (InvocationTargetException e) {
								CommonLogger.log(getClass().getSimpleName(), "loadGatewayFromFile : break : " + e.getMessage());
								break;
							}
						}
					}
				}		
			} catch (ClassNotFoundException e) {
				CommonLogger.log(getClass().getSimpleName(), "loadGatewayFromFile : error : " + e.getMessage());
			} catch (SecurityException e) {
				CommonLogger.log(getClass().getSimpleName(), "loadGatewayFromFile : error : " + e.getMessage());
			} catch (NoSuchMethodException e) {
				CommonLogger.log(getClass().getSimpleName(), "loadGatewayFromFile : error : " + e.getMessage());
				e.printStackTrace();
			}
			reader.close();
		} catch (FileNotFoundException e) {
			CommonLogger.log(getClass().getSimpleName(), "loadGatewayFromFile : error : " + e.getMessage());
		} catch (IOException e) {
			CommonLogger.log(getClass().getSimpleName(), "loadGatewayFromFile : error : " + e.getMessage());
		}
	}
	
	public void saveGatewayToFile() {
		try {
			// As with the IP assignment file, the first save wins until deleteGatewayFile runs.
			File wifiConfRoutes = context.getFileStreamPath(wifiConf.SSID + WifiRoutesFileSuffix);
			if(!wifiConfRoutes.exists()) { // do not override existing file
				PrintWriter writer = new PrintWriter(context.openFileOutput(wifiConf.SSID + WifiRoutesFileSuffix, Context.MODE_PRIVATE));
				// Reads routes from the in-memory wifiConf, so this must run before
				// setDummyGateway replaces them.
				Route[] routeArray = getGateway(); // get all saved routes from wifiConf of parameter
				// With no linkProperties the file is still created, empty, so a later STATIC
				// restore leaves no routes.
				if(routeArray != null) {
					for(Route route : routeArray) {
						StringBuffer record = new StringBuffer();
						// Writes the "destination/prefix>gateway" form that loadGatewayFromFile
						// parses.
						record.append(route.getDestination()).append(LINK_ADDRESS_FIELD_SEPERATOR).append(route.getPrefixLength());
						record.append(ROUTE_FIELD_SEPERATOR).append(route.getGateway());
						writer.println(record); // file format: one line one route
					}
				}
				writer.close();
				CommonLogger.log(getClass().getSimpleName(), "saveGatewayToFile : success");
			}
		} catch (FileNotFoundException e) {
			CommonLogger.log(getClass().getSimpleName(), "saveGatewayToFile : error : " + e.getMessage());
		}
	}
	
	public void deleteGatewayFile() {
		// delete file from android private data folder
		context.deleteFile(wifiConf.SSID + WifiRoutesFileSuffix);
	}
	
	/**
	 * Only logs and changes nothing. displayCurrentGateway does the same.
	 */
	public void displayCurrentIPAssignment() {
		CommonLogger.log("SSID/networkId = " + wifiConf.SSID + "/" + wifiConf.networkId); // AP info
	
		Object ipAssignmentObject = getIpAssignment();
		if(ipAssignmentObject != null) {
			String ipAssignmentString = ipAssignmentObject.toString();
			CommonLogger.log("ipAssignment = " + ipAssignmentString);
		}
	}
	
	public void displayCurrentGateway() {
		Route[] routeArray = getGateway();
		if(routeArray != null) {
			CommonLogger.log("number of route = " + routeArray.length);
			for(Route route : routeArray) {
				CommonLogger.log("Destination=>Gateway = " + route.getDestination() + "/" + route.getPrefixLength() + "=>" + route.getGateway());
			}
		}
	}
}
